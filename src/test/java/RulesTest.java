/*
 * Checks the game's race rules on a canvas brought to the main menu by Game.toMainMenu: lap
 * lengths, event scripts and start patterns for each track, wall contact in steerAway, text
 * drawing on boards, and lap-time formatting. Private canvas methods are reached through method,
 * which makes them accessible before invoke. Several tests set canvas fields directly and put them
 * back at the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules that the races rest on, checked on the running game's canvas. */
public class RulesTest
{
    static Method method(String name, Class[] types) throws Exception
    {
        // getDeclaredMethod searches only members declared on GameCanvas itself, and the parameter
        // types must match exactly.
        Method m = GameCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m;
    }

    @Test
    public void everyTrackHasALapOfItsLengthAScriptThatEndsAndOneStartLine() throws Exception
    {
        GameCanvas c = Game.toMainMenu();
        // the lap lengths of updateRacers, in distance units: one map point is 1500
        int[] lengths = { 345000, 455700, 416500, 384000, 451000, 367000, 361700, 521500, 463500 };
        Method reset = method("resetRace", new Class[0]);
        for(int t = 0; t < 9; t++)
        {
            c.trackIndex = t;
            reset.invoke(c, new Object[0]);
            // Each track must be within one map point of its listed length; for track 0, 345000 /
            // 1500 gives 230 points.
            assertTrue("track " + t + ": " + c.mapPointCount, Math.abs(c.mapPointCount * 1500 - lengths[t]) <= 1500);
            int[] script = GameTables.trackScripts[t];
            assertTrue(script[0] >= 1);
            // The script is read as pairs at even indexes, and each pair's first value must be
            // strictly greater than the one before it.
            for(int i = 2; i < script.length; i += 2)
                assertTrue("track " + t + " pair " + i, script[i] > script[i - 2]);
            assertTrue("the last pair is never reached", script[script.length - 2] >= c.mapPointCount);
            int[] start = GameTables.spawnPatterns[GameTables.eventIndexes[t][0]];
            int lines = 0;
            // Spawn patterns are triples. The first pattern may hold at most 22 of them, and
            // exactly one must have 24 first and 120 or more second. No triple in any later
            // pattern of the track may start with 24.
            for(int i = 0; i < start.length; i += 3)
                if(start[i] == 24 && start[i + 1] >= 120)
                    lines++;
            assertEquals(1, lines);
            assertTrue(start.length <= 22 * 3);
            for(int k = 1; k < GameTables.eventIndexes[t].length; k++)
                for(int i = 0; i < GameTables.spawnPatterns[GameTables.eventIndexes[t][k]].length; i += 3)
                    assertTrue(GameTables.spawnPatterns[GameTables.eventIndexes[t][k]][i] != 24);
        }
        // Leaves the canvas on the first track again.
        c.trackIndex = 0;
    }

    @Test
    public void wallsPushTheBikeBackAndAHardHitCrashesIt() throws Exception
    {
        GameCanvas c = Game.toMainMenu();
        Method steerAway = method("steerAway", new Class[] { int.class, int.class, int.class, int.class, int.class });
        c.crashTimer = 0;
        c.carX[0] = -445;
        c.carSpeed[0] = 100;
        // With 40 and 50 as the first two arguments, the bike at -445 stays put; with 70 and 80 it
        // moves 30 inward to -415, the size of the last argument.
        steerAway.invoke(c, new Object[] { new Integer(40), new Integer(50), new Integer(-450), new Integer(450), new Integer(30) });
        assertEquals("a wall far ahead does not touch the bike", -445, c.carX[0]);
        steerAway.invoke(c, new Object[] { new Integer(70), new Integer(80), new Integer(-450), new Integer(450), new Integer(30) });
        assertEquals(-415, c.carX[0]);
        assertEquals(0, c.crashTimer);
        c.carX[0] = 445;
        c.carSpeed[0] = 200;
        // The same contact at speed 200 instead of 100 also sets crashTimer to 1.
        steerAway.invoke(c, new Object[] { new Integer(70), new Integer(80), new Integer(450), new Integer(450), new Integer(30) });
        assertEquals(415, c.carX[0]);
        assertEquals("crash", 1, c.crashTimer);
        // Clears the crash and the speed so the canvas is not left crashed or moving.
        c.crashTimer = 0;
        c.carSpeed[0] = 0;
    }

    /** The pixels of a board's text as drawBitmapText draws it, black on white. */
    static int[] board(GameCanvas c, String text)
    {
        Image image = Image.createImage(120, 20);
        c.dataStore.drawBitmapText(c, image.getGraphics(), text, 4, 0, 60, 4, 0);
        // getRGB fills the array row by row with a scan length of 120, so equal arrays mean
        // identical pictures.
        int[] rgb = new int[120 * 20];
        image.getRGB(rgb, 0, 120, 0, 0, 120, 20);
        return rgb;
    }

    @Test
    public void boardsDrawTheTextTheyAreGivenAndSkipLettersTheirFontLacks() throws Exception
    {
        GameCanvas c = Game.toMainMenu();
        // Different pictures for different words show that the board draws its argument.
        assertTrue("ACME and MOBILE look alike", !Arrays.equals(board(c, "ACME"), board(c, "MOBILE")));
        // the start line's board carries the track's name, in letters past the font's 'A' to 'Z'
        assertTrue(Arrays.equals(board(c, ""), board(c, c.texts[GameCanvas.TEXT_TRACK_NAMES])));
    }

    @Test
    public void lapTimesShowMinutesSecondsAndHundredths() throws Exception
    {
        GameCanvas c = Game.toMainMenu();
        // Times are in milliseconds: 83450 is 1 minute, 23 seconds and 45 hundredths.
        assertEquals("1:23:45", c.formatTime(83450L));
        assertEquals("0:05:07", c.formatTime(5070L));
        // 605000 is 10 minutes and 5 seconds; here the hundredths field is dropped.
        assertEquals("past ten minutes without hundredths", "10:05", c.formatTime(605000L));
    }
}
