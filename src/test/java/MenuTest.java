/*
 * Tests the main menu screens on the single MIDlet each test JVM runs, so every test starts from
 * toMainMenu and returns to state 5 for whichever test runs next. Settings changed here are
 * written to the "lang" record store and then set back, so later tests see one lap and sound on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The screens of the main menu, through the real MIDlet and keys. */
public class MenuTest
{
    @Test
    public void helpScrollsWithinItsLimitsAndGoesBack() throws Exception
    {
        GameCanvas c = Game.toMainMenu();
        Game.menu(5);
        Game.waitFor(2, 2000);
        Game.keys(new int[] { Game.UP, Game.DOWN, Game.DOWN, Game.DOWN });
        // UP at the top keeps the scroll at 0, and each DOWN lowers it by one, giving -3 after
        // three.
        assertEquals(-3, c.helpScroll);
        Game.keys(new int[] { Game.UP, Game.UP, Game.UP, Game.UP });
        assertEquals("top", 0, c.helpScroll);
        // Starting one step above the bottom, two DOWNs stop at the limit of -40.
        c.helpScroll = -39;
        Game.keys(new int[] { Game.DOWN, Game.DOWN });
        assertEquals("bottom", -40, c.helpScroll);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(5, 2000);
    }

    @Test
    public void lapsAndSoundAreSavedInTheLangStoreAndReadBackAtStart() throws Exception
    {
        GameCanvas c = Game.toMainMenu();
        Game.menu(4);
        // Options is state 21; FIRE opens the laps list, state 23, where two DOWNs and FIRE choose
        // 3 laps.
        Game.waitFor(21, 2000);
        Game.press(Game.FIRE);
        Game.waitFor(23, 2000);
        Game.keys(new int[] { Game.DOWN, Game.DOWN, Game.FIRE });
        Game.waitFor(21, 2000);
        assertEquals(3, c.laps);
        Game.keys(new int[] { Game.DOWN, Game.FIRE });
        assertEquals("sound off", 0, c.soundOn);
        // Record 1 of "lang" keeps sound at byte 1 and laps at byte 3.
        RecordStore store = RecordStore.openRecordStore("lang", false);
        byte[] saved = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(0, saved[1]);
        assertEquals(3, saved[3]);
        // as showNotify does on the next start
        c.soundOn = 1;
        c.laps = 1;
        c.dataStore.syncSettings(c, 0);
        assertEquals(0, c.soundOn);
        assertEquals(3, c.laps);
        // The keys put laps back to 1 and sound back on, and leave options for state 5.
        Game.keys(new int[] { Game.FIRE, Game.UP, Game.FIRE, Game.UP, Game.UP, Game.FIRE, Game.SOFT_RIGHT });
        Game.waitFor(5, 2000);
        assertEquals(1, c.soundOn);
        assertEquals(1, c.laps);
    }

    @Test
    public void quickRaceSetUpKeepsTrackWeatherRiderAndDifficulty() throws Exception
    {
        GameCanvas c = Game.toMainMenu();
        Game.menu(0);
        Game.waitFor(6, 2000);
        Game.setUp(1);
        // Row 1 opens track and weather, state 7; the two DOWNs and RIGHT end on track 2 with
        // weather 1.
        Game.keys(new int[] { Game.DOWN, Game.DOWN, Game.RIGHT });
        assertEquals(7, GameCanvas.gameState);
        Game.press(Game.FIRE);
        Game.waitFor(6, 2000);
        assertEquals(2, c.trackIndex);
        assertEquals(1, c.weather);
        Game.setUp(2);
        // LEFT on the first rider wraps round to the last, index 7.
        Game.press(Game.LEFT);
        assertEquals(8, GameCanvas.gameState);
        assertEquals("wraps to the last rider", 7, c.riderIndex);
        Game.press(Game.FIRE);
        Game.setUp(3);
        Game.keys(new int[] { Game.DOWN, Game.FIRE });
        Game.waitFor(6, 2000);
        assertEquals(7, c.riderIndex);
        // rideStats[2] is half the rider's top speed: rider 7 has 88, and 88 >> 1 gives 44.
        assertEquals(GameTables.riderStats[7][2] >> 1, c.rideStats[2]);
        assertEquals(1, c.difficulty);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(5, 2000);
    }

    @Test
    public void exhibitionAndTimeTrialMenusOfferTheSetUpAndTheBestTimes() throws Exception
    {
        GameCanvas c = Game.toMainMenu();
        Game.menu(2);
        Game.waitFor(18, 2000);
        Game.setUp(1);
        Game.waitFor(7, 2000);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(18, 2000);
        Game.press(Game.SOFT_RIGHT);
        Game.menu(3);
        Game.waitFor(19, 2000);
        Game.setUp(3);
        // Row 3 of time trial shows the best times, state 20; with no time yet ridden on this
        // track, its first row keeps defaultNames[0].
        Game.waitFor(20, 2000);
        assertEquals(GameTables.defaultNames[0], GameTables.bestTimeNames[c.trackIndex * 8]);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(19, 2000);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(5, 2000);
    }

    @Test
    public void aPressActsOnceAndTheTitleSettles() throws Exception
    {
        GameCanvas c = Game.toMainMenu();
        Game.menu(0);
        Game.press(Game.SOFT_RIGHT);
        // Holding DOWN for 600 ms moves the menu only one row.
        Game.hold(Game.DOWN, 600);
        assertEquals("a held key moves one row", 1, c.gameMode);
        Game.menu(0);
        Thread.sleep(500);
        assertEquals("the press that opened the menu does not also start the race", 6, GameCanvas.gameState);
        // Half a second after opening the quick race menu, the title and menu slides have both
        // settled at 0.
        assertEquals(0, c.titleSlide);
        assertEquals(0, c.menuSlide[3]);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(5, 2000);
    }
}
