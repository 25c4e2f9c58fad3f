/*
 * Races through the running MIDlet in each mode, with riders driven by Game.rideToFinish, which
 * cuts each lap short. startRace opens a mode from the main menu and starts the race on row 0;
 * each test then goes back to the menus. A race of one lap crosses the line twice, and the laps
 * test sets laps back to 1 when it ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Races through the real MIDlet: one in each mode, the pause menu, the laps setting. */
public class RaceTest
{
    /**
     * mode is the main menu entry and menuState the state of its race menu, 6 for quick race, 18
     * for exhibition, 19 for time trial.
     */
    static GameCanvas startRace(int mode, int menuState) throws Exception
    {
        GameCanvas c = Game.toMainMenu();
        Game.menu(mode);
        Game.waitFor(menuState, 2000);
        Game.setUp(0);
        Game.waitFor(3, 2000);
        return c;
    }

    @Test
    public void quickRaceIsRiddenToTheResultsOfAllEightRiders() throws Exception
    {
        GameCanvas c = startRace(0, 6);
        // Throttle held while the lights are on leaves the speed at 0.
        c.keyPressed(Game.UP);
        Thread.sleep(1000);
        assertTrue("lights still on", c.startLights > 0);
        assertEquals("no throttle before the lights", 0, c.carSpeed[0]);
        Game.waitForLights();
        Thread.sleep(2000);
        assertTrue(c.carSpeed[0] > 100);
        Game.rideToFinish();
        // One lap means two crossings: the start line, then the finish.
        assertEquals(2, c.lineCrossings[0]);
        assertEquals("results stay up", 3, GameCanvas.gameState);
        assertTrue(c.bestLap > 0);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(5, 2000);
    }

    @Test
    public void exhibitionScoreGoesIntoTheTracksHighScoresAndTheRecordStore() throws Exception
    {
        GameCanvas c = startRace(2, 18);
        Game.waitForLights();
        Game.hold(Game.UP, 2500);
        c.keyPressed(Game.UP);
        // STAR pressed while UP is held starts a wheelie, shown as popup text 3 in one of the six
        // popup slots.
        Game.hold(Game.STAR, 300);
        boolean wheelie = false;
        for(int k = 0; k < 6; k++)
            wheelie |= c.popupLive[k] > 0 && c.popupText[k] == 3;
        assertTrue("wheelie popup", wheelie);
        Game.rideToFinish();
        int score = c.bonusTotals[0];
        // Place points are positionPoints times 100: first place 2500, eighth 800.
        assertEquals("place points", GameTables.positionPoints[c.playerRank - 1] * 100, c.bonusPoints[0]);
        Game.press(Game.SOFT_RIGHT);
        // Only the first eight rows of highScoreNames are searched for the player's name.
        Game.waitFor(4, 2000);
        int row = 0;
        while(row < 8 && !GameTables.highScoreNames[row].equals(String.valueOf(c.playerName)))
            row++;
        assertTrue(row < 8);
        assertEquals(score, GameTables.highScores[row]);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(18, 2000);
        Game.press(Game.SOFT_RIGHT);
        // what a restart reads back from "hstable"
        GameTables.highScores[row] = 0;
        c.dataStore.syncHighScores(c, 0);
        assertEquals(score, GameTables.highScores[row]);
    }

    @Test
    public void timeTrialIsRiddenAloneAndItsBestLapIsListed() throws Exception
    {
        GameCanvas c = startRace(3, 19);
        // Every rider slot but the player's, 1 to 7, is empty in time trial.
        for(int k = 1; k < 8; k++)
            assertEquals(-1, c.carState[k]);
        Game.rideToFinish();
        Game.waitFor(20, 3000);
        // Row 0 of bestTimes starts at 68000 ms (68000 / 100 × 100), and the shortened lap is
        // expected to take that row with the player's name.
        assertEquals((int)c.bestLap, GameTables.bestTimes[0]);
        assertEquals(String.valueOf(c.playerName), GameTables.bestTimeNames[0]);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(19, 2000);
        Game.press(Game.SOFT_RIGHT);
    }

    @Test
    public void pauseMenuContinuesWithoutCountingThePauseRestartsAndQuits() throws Exception
    {
        GameCanvas c = startRace(0, 6);
        Game.waitForLights();
        Game.hold(Game.UP, 1000);
        Game.press(Game.SOFT_LEFT);
        assertEquals(1, c.pauseMenuOpen);
        // The clock may move less than 1500 ms across a 2000 ms pause plus 300 ms of riding, so
        // paused time is not counted.
        long paused = c.clock;
        Thread.sleep(2000);
        Game.press(Game.FIRE);
        assertEquals(0, c.pauseMenuOpen);
        Thread.sleep(300);
        assertTrue("clock " + paused + " then " + c.clock, c.clock - paused < 1500);
        // restart, asked and answered yes
        Game.pause();
        // The second pause entry asks before it restarts (pausePrompt 2); yes gives fresh start
        // lights above 20 and a clock under 1000.
        Game.keys(new int[] { Game.DOWN, Game.FIRE });
        assertEquals(2, c.pausePrompt);
        Game.keys(new int[] { Game.UP, Game.FIRE });
        assertEquals(0, c.pauseMenuOpen);
        assertTrue(c.startLights > 20 && c.clock < 1000);
        // quit, asked and answered yes, back to the quick race menu
        Game.pause();
        // The third entry is quit: its yes leaves for the quick race menu, state 6.
        Game.keys(new int[] { Game.DOWN, Game.DOWN, Game.FIRE, Game.UP, Game.FIRE });
        Game.waitFor(6, 2000);
        Game.press(Game.SOFT_RIGHT);
    }

    @Test
    public void theLapsSettingSetsHowOftenTheLineIsCrossed() throws Exception
    {
        GameCanvas c = Game.toMainMenu();
        Game.menu(4);
        // Two laps set here mean three crossings; laps go back to 1 at the end.
        Game.keys(new int[] { Game.FIRE, Game.DOWN, Game.FIRE, Game.SOFT_RIGHT });
        assertEquals(2, c.laps);
        c = startRace(0, 6);
        Game.rideToFinish();
        assertEquals(3, c.lineCrossings[0]);
        Game.press(Game.SOFT_RIGHT);
        Game.menu(4);
        Game.keys(new int[] { Game.FIRE, Game.UP, Game.FIRE, Game.SOFT_RIGHT });
        assertEquals(1, c.laps);
    }

    @Test
    public void stormRaceRains() throws Exception
    {
        GameCanvas c = Game.toMainMenu();
        Game.menu(0);
        Game.setUp(1);
        // Two RIGHTs on the weather row choose storm, weather 2, whose rain particles move down
        // the screen.
        Game.keys(new int[] { Game.RIGHT, Game.RIGHT, Game.FIRE });
        assertEquals(2, c.weather);
        Game.setUp(0);
        Game.waitFor(3, 2000);
        int y = c.particleY[7];
        Thread.sleep(500);
        assertTrue(c.particleY[7] != y);
        Game.pause();
        Game.keys(new int[] { Game.DOWN, Game.DOWN, Game.FIRE, Game.UP, Game.FIRE });
        Game.waitFor(6, 2000);
        Game.setUp(1);
        // Weather goes back to 0 so the other tests race dry.
        Game.keys(new int[] { Game.LEFT, Game.LEFT, Game.FIRE, Game.SOFT_RIGHT });
        assertEquals(0, c.weather);
    }
}
