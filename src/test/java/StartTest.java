/*
 * Boots the game to its main menu, checks that loading finished, then moves through the menu with
 * key presses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void bootsThroughLogosTitleAndLoadingToTheMainMenu() throws Exception
    {
        GameCanvas c = Game.toMainMenu();
        // every image of the loading list was loaded on the way
        assertEquals(86, c.loadStep);
        assertTrue(c.trackBackgrounds[8] != null && c.bikeImages[31] != null && c.rivalImages[11] != null && c.treeImage != null);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        assertEquals(2, c.gameMode);
        Game.press(Game.UP);
        assertEquals(1, c.gameMode);
        // Two UP presses from entry 1 leave gameMode at 0, so the menu stops at its top instead of
        // wrapping.
        Game.keys(new int[] { Game.UP, Game.UP });
        assertEquals("stays on the first entry", 0, c.gameMode);
    }
}
