import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator without a window, once in each test JVM (surefire starts
 * one for each test class), and drives its canvas with key presses as the phone would.
 */
class Game
{
    /**
     * Key codes as passed to keyPressed; 42 and 35 are the codes of * and #.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
        STAR = 42, POUND = 35;

    static GameCanvas canvas;

    /** Starts the MIDlet, skips the title with a key, and waits for the main menu. */
    static GameCanvas toMainMenu() throws Exception
    {
        // The MIDlet is started once per JVM. Later calls only wait for the main menu, so each
        // test must leave the game able to get back there within 15 s.
        if(canvas == null)
        {
            System.setProperty("java.awt.headless", "true");
            // In-memory record stores start empty in each JVM, so tables read back from them show
            // their defaults.
            Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "MotoGP2" });
            long end = System.currentTimeMillis() + 10000;
            while(canvas == null && System.currentTimeMillis() < end)
            {
                Thread.sleep(50);
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                if(midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas)
                    canvas = (GameCanvas)Display.getDisplay(midlet).getCurrent();
            }
            // The title screen (state 1) needs one key before the menu appears.
            waitFor(1, 10000);
            press(FIRE);
        }
        waitFor(5, 15000);
        return canvas;
    }

    /** Opens a main menu entry (gameMode 0 to 6). */
    static void menu(int entry) throws Exception
    {
        toMainMenu();
        while(canvas.gameMode != entry)
            press(canvas.gameMode < entry ? DOWN : UP);
        press(FIRE);
    }

    /** Chooses a row of the quick race, exhibition or time trial menu (raceMenuIndex) and opens it. */
    static void setUp(int row) throws Exception
    {
        while(canvas.raceMenuIndex != row)
            press(canvas.raceMenuIndex < row ? DOWN : UP);
        press(FIRE);
    }

    /** Waits until the game is in state, or fails after ms. */
    static void waitFor(int state, long ms) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        while(GameCanvas.gameState != state)
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("state " + GameCanvas.gameState + ", waited for " + state);
            Thread.sleep(20);
        }
    }

    /** One short press: held over a few frames, then released. */
    static void press(int key) throws Exception
    {
        // 200 ms spans several frames, so the game sees the key down.
        hold(key, 200);
    }

    static void hold(int key, long ms) throws Exception
    {
        canvas.keyPressed(key);
        Thread.sleep(ms);
        canvas.keyReleased(key);
        // This gap lets the game see the key up, so the next press counts as a new one rather than
        // a held key.
        Thread.sleep(150);
    }

    /** Opens the pause menu of a race and waits until it has slid in. */
    static void pause() throws Exception
    {
        press(SOFT_LEFT);
        Thread.sleep(1000);
    }

    /** Presses the keys in turn. */
    static void keys(int[] keys) throws Exception
    {
        for(int i = 0; i < keys.length; i++)
            press(keys[i]);
    }

    /**
     * Rides the race to its finish: up held, left and right keeping the bike near the middle of
     * the road. To keep tests short, each lap is cut to its last map points once the start line
     * is behind (dotIndex); the start/finish line is still ridden over.
     */
    static void rideToFinish() throws Exception
    {
        long end = System.currentTimeMillis() + 120000;
        while(canvas.finishTime == 0L && System.currentTimeMillis() < end)
            rideOn();
        // Nothing stays held into the results or the next screen.
        canvas.keyReleased(LEFT);
        canvas.keyReleased(RIGHT);
        canvas.keyReleased(UP);
        // Waits for the bike to stop before results are read.
        while(canvas.carSpeed[0] > 0 && System.currentTimeMillis() < end)
            Thread.sleep(50);
        Thread.sleep(300);
    }

    /** One step of riding: up held, the lap cut short once the start line is behind, steering. */
    static void rideOn() throws Exception
    {
        canvas.keyPressed(UP);
        // The jump happens only between the seventh point and the last four. The start area and
        // the line itself are still ridden, so the crossing is counted.
        if(canvas.lineCrossings[0] >= 1 && canvas.dotIndex[0] > 6 && canvas.dotIndex[0] < canvas.mapPointCount - 4)
            canvas.dotIndex[0] = canvas.mapPointCount - 2;
        steer();
        Thread.sleep(50);
    }

    /** Waits until the start lights are out. */
    static void waitForLights() throws Exception
    {
        for(int i = 0; i < 60 && canvas.startLights > 0; i++)
            Thread.sleep(100);
    }

    // Leans towards the middle of the road when the bike is more than 60 from it.
    static void steer()
    {
        int side = canvas.carX[0];
        // Only the key not needed is released, so a steering key pressed on the last step stays
        // down. Within 60 of the middle, both are released.
        canvas.keyReleased(side > 60 ? RIGHT : LEFT);
        canvas.keyReleased(side < -60 ? LEFT : RIGHT);
        if(side > 60)
            canvas.keyPressed(LEFT);
        else if(side < -60)
            canvas.keyPressed(RIGHT);
    }
}
