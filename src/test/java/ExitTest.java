/*
 * Opens the exit entry (gameMode 6): FIRE on the prompt as it opens means no and stays on state 5,
 * while UP then FIRE answers yes and stops the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest
{
    @Test
    public void exitAsksFirstAndYesEndsTheMidlet() throws Exception
    {
        GameCanvas c = Game.toMainMenu();
        Game.menu(6);
        assertEquals(1, c.exitPrompt);
        Game.press(Game.FIRE);
        assertEquals("no", 0, c.exitPrompt);
        assertEquals(5, GameCanvas.gameState);
        Game.menu(6);
        Game.keys(new int[] { Game.UP, Game.FIRE });
        assertFalse(MotoGP2.running);
    }
}
