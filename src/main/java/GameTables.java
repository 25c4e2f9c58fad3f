/**
 * The game's fixed tables: trigonometry, the keyboard, riders, points, the score tables and the
 * nine tracks. Tables that a track reads are indexed by trackIndex (0 to 8), in the order of the
 * track names at texts 136 to 144.
 */
public class GameTables
{
    // sin and cos of 0 to 90 degrees, scaled so that 1.0 is 256
    public static short[] sinQuarter = new short[91];
    /**
     * Only 0 to 90 degrees inclusive are stored; any other angle is outside these 91 entries.
     */
    public static short[] cosQuarter = new short[91];

    // acos of i / 1000 in whole degrees, rounded down
    public static int[] acosTable = new int[1001];

    // Name entry grid: 0 to 35 are A to Z and 0 to 9, 36 to 39 are empty cells.
    public static String[] keyboardChars = new String[40];

    // The two action buttons of the name entry (space, delete), two for each language.
    public static String[] keyboardActions = { "空格", "删除" };

    // The eight riders of quick race, exhibition and time trial, with their stats in the order
    // of texts 176 to 179: turning, brakes, top speed, acceleration (0 to 100).
    public static String[] riderNames = {
        StringTable.labels[13], StringTable.labels[14], StringTable.labels[15], StringTable.labels[16],
        StringTable.labels[17], StringTable.labels[18], StringTable.labels[19], StringTable.labels[20]
    };
    /**
     * Row i belongs to riderNames[i], so both tables must keep eight entries in the same order.
     */
    public static int[][] riderStats = {
        { 80, 70, 90, 76 }, { 72, 84, 80, 88 }, { 90, 66, 84, 70 }, { 64, 90, 76, 92 },
        { 86, 80, 70, 80 }, { 70, 72, 94, 66 }, { 76, 88, 72, 84 }, { 60, 76, 88, 90 }
    };

    // Championship points by finishing place, also the exhibition place bonus (times 100).
    public static int[] positionPoints = { 25, 20, 16, 13, 11, 10, 9, 8 };

    // Colour of the ends of the start/finish banner on each track.
    public static int[] bannerColors = {
        0xC00000, 0x000080, 0xE0A000, 0x0060C0, 0x008000, 0x800080, 0xFF6000, 0x00A0A0, 0xC0C000
    };

    // Lap time in ms that stands in for the player's best lap while none has been set.
    public static int[] referenceTimes = { 90000 };

    // Qualifying: the best laps of the seven other riders on each track, 8 a track, ascending.
    public static int[] trackRecordTimes = new int[72];

    // High scores (exhibition) and best times (time trial): 8 entries for each of the 9 tracks.
    // The names are filled from defaultNames, or from the record store, by syncHighScores.
    public static int[] highScores = new int[72];
    /**
     * The static block below fills highScores and bestTimes but neither name array, so the names
     * stay null until syncHighScores runs.
     */
    public static String[] highScoreNames = new String[72];
    public static int[] bestTimes = new int[72];
    public static String[] bestTimeNames = new String[72];
    // Stored as 12 bytes each, so every name has 12 ASCII characters.
    public static String[] defaultNames = {
        "MARCO       ", "KENJI       ", "LUCA        ", "DANNY       ",
        "PIERRE      ", "CARLOS      ", "JAN         ", "TROY        "
    };

    // Track outlines on the map images: x,y corners walked in turn, the last one closing the
    // loop. One map point is 1500 units of distance, so the points of an outline make up the lap
    // length that updateRacers uses for each track.
    public static int[][] trackBounds = {
        { 2, 2, 81, 2, 81, 38, 2, 38, 2, 2 },
        { 2, 2, 2, 64, 92, 64, 92, 2, 2, 2 },
        { 2, 2, 71, 2, 71, 72, 2, 72, 2, 2 },
        { 2, 2, 2, 58, 74, 58, 74, 2, 2, 2 },
        { 2, 2, 94, 2, 94, 60, 2, 60, 2, 2 },
        { 2, 2, 2, 58, 68, 58, 68, 2, 2, 2 },
        { 2, 2, 57, 2, 57, 68, 2, 68, 2, 2 },
        { 2, 2, 90, 2, 90, 68, 56, 68, 56, 48, 36, 48, 36, 68, 2, 68, 2, 2 },
        { 2, 2, 2, 74, 84, 74, 84, 2, 2, 2 },
    };

    // Track scripts: (map point, value) pairs in the order they are reached. A value below 200
    // starts a bend of that strength (positive bends left, negative right) and 0 ends it; 200 and
    // above starts a hill whose height is 25600 / value. The last pair is never reached.
    public static int[][] trackScripts = {
        { 30, 700, 31, 0, 69, -60, 85, 0, 105, -60, 121, 0, 184, -60, 200, 0, 208, -60, 224, 0, 9999, 0 },
        { 40, 700, 41, 0, 52, 50, 68, 0, 142, 50, 158, 0, 204, 50, 220, 0, 282, 50, 298, 0, 9999, 0 },
        { 35, 700, 36, 0, 59, -70, 75, 0, 129, -70, 145, 0, 198, -70, 214, 0, 256, -70, 272, 0, 9999, 0 },
        { 30, 700, 31, 0, 46, 45, 62, 0, 118, 45, 134, 0, 174, 45, 190, 0, 234, 45, 250, 0, 9999, 0 },
        { 50, 700, 51, 0, 82, -65, 98, 0, 140, -65, 156, 0, 232, -65, 248, 0, 278, -65, 294, 0, 9999, 0 },
        { 30, 700, 31, 0, 46, 55, 62, 0, 112, 55, 128, 0, 168, 55, 184, 0, 222, 55, 238, 0, 9999, 0 },
        { 30, 700, 31, 0, 45, -75, 61, 0, 111, -75, 127, 0, 166, -75, 182, 0, 220, -75, 236, 0, 9999, 0 },
        { 40, 700, 41, 0, 78, -50, 94, 0, 144, -50, 160, 0, 178, -50, 194, 0, 198, 50, 214, 0, 218, 50, 234, 0,
          238, -50, 254, 0, 272, -50, 288, 0, 326, -50, 342, 0, 9999, 0 },
        { 35, 700, 36, 0, 62, 60, 78, 0, 144, 60, 160, 0, 216, 60, 232, 0, 286, 60, 302, 0, 9999, 0 },
    };

    // Roadside objects: flat (kind, distance ahead, side) triples, where side is the distance
    // from the road centre (the road edge is at 310). Pattern 1 is the start of every lap, with
    // the start/finish gantry (kind 24); patterns 2 to 8 stand beside the rest of the lap.
    public static int[][] spawnPatterns = {
        { },
        { 24, 130, 0, 29, 131, 0, 4, 200, 0, 22, 60, -450, 22, 60, 450, 19, 90, 0, 20, 150, 0,
          22, 180, -450, 22, 180, 450, 25, 220, -560, 25, 260, 560 },
        { 25, 0, -560, 25, 40, 560, 25, 80, -600, 25, 120, 600, 25, 160, -560 },
        { 4, 0, 0, 22, 0, -450, 22, 0, 450, 22, 100, -450, 22, 100, 450 },
        { 32, 0, 0 },
        { 30, 0, -430, 31, 0, 430, 30, 80, -430, 31, 80, 430 },
        { 19, 0, 0, 20, 30, 0, 19, 60, 0, 20, 90, 0 },
        { 33, 0, -520, 34, 0, 520, 33, 100, -520, 34, 100, 520 },
        { 27, 0, -480, 27, 60, 480, 9, 120, 520, 13, 160, -520 },
    };

    // The spawn pattern of each stretch of a lap: [0] at the start line, [k] once the road has
    // moved on k stretches of 7520 units; 0 leaves a stretch empty.
    public static int[][] eventIndexes = {
        { 1, 2, 0, 5, 0, 3, 0, 7, 0, 6, 0, 8, 0, 4, 0, 2, 0, 5, 0, 3, 0, 7, 0, 6, 0, 8, 0, 4, 0, 2, 0, 5, 0, 3, 0, 7,
          0, 6, 0, 8, 0, 4, 0, 2, 0, 0 },
        { 1, 5, 0, 2, 0, 8, 0, 3, 0, 7, 0, 6, 0, 2, 0, 5, 0, 2, 0, 8, 0, 3, 0, 7, 0, 6, 0, 2, 0, 5, 0, 2, 0, 8, 0, 3,
          0, 7, 0, 6, 0, 2, 0, 5, 0, 2, 0, 8, 0, 3, 0, 7, 0, 6, 0, 2, 0, 5, 0, 0, 0 },
        { 1, 3, 0, 2, 0, 7, 0, 5, 0, 8, 0, 4, 0, 6, 0, 3, 0, 2, 0, 7, 0, 5, 0, 8, 0, 4, 0, 6, 0, 3, 0, 2, 0, 7, 0, 5,
          0, 8, 0, 4, 0, 6, 0, 3, 0, 2, 0, 7, 0, 5, 0, 8, 0, 4, 0, 0 },
        { 1, 2, 0, 8, 0, 5, 0, 6, 0, 3, 0, 7, 0, 2, 0, 2, 0, 8, 0, 5, 0, 6, 0, 3, 0, 7, 0, 2, 0, 2, 0, 8, 0, 5, 0, 6,
          0, 3, 0, 7, 0, 2, 0, 2, 0, 8, 0, 5, 0, 6, 0, 0 },
        { 1, 7, 0, 3, 0, 2, 0, 5, 0, 8, 0, 6, 0, 4, 0, 7, 0, 3, 0, 2, 0, 5, 0, 8, 0, 6, 0, 4, 0, 7, 0, 3, 0, 2, 0, 5,
          0, 8, 0, 6, 0, 4, 0, 7, 0, 3, 0, 2, 0, 5, 0, 8, 0, 6, 0, 4, 0, 7, 0, 0 },
        { 1, 5, 0, 8, 0, 2, 0, 3, 0, 6, 0, 2, 0, 7, 0, 5, 0, 8, 0, 2, 0, 3, 0, 6, 0, 2, 0, 7, 0, 5, 0, 8, 0, 2, 0, 3,
          0, 6, 0, 2, 0, 7, 0, 5, 0, 8, 0, 0, 0 },
        { 1, 2, 0, 3, 0, 6, 0, 7, 0, 5, 0, 8, 0, 4, 0, 2, 0, 3, 0, 6, 0, 7, 0, 5, 0, 8, 0, 4, 0, 2, 0, 3, 0, 6, 0, 7,
          0, 5, 0, 8, 0, 4, 0, 2, 0, 3, 0, 0 },
        { 1, 8, 0, 2, 0, 5, 0, 7, 0, 3, 0, 6, 0, 2, 0, 8, 0, 2, 0, 5, 0, 7, 0, 3, 0, 6, 0, 2, 0, 8, 0, 2, 0, 5, 0, 7,
          0, 3, 0, 6, 0, 2, 0, 8, 0, 2, 0, 5, 0, 7, 0, 3, 0, 6, 0, 2, 0, 8, 0, 2, 0, 5, 0, 7, 0, 3, 0, 6, 0, 0 },
        { 1, 3, 0, 7, 0, 2, 0, 8, 0, 5, 0, 6, 0, 4, 0, 3, 0, 7, 0, 2, 0, 8, 0, 5, 0, 6, 0, 4, 0, 3, 0, 7, 0, 2, 0, 8,
          0, 5, 0, 6, 0, 4, 0, 3, 0, 7, 0, 2, 0, 8, 0, 5, 0, 6, 0, 4, 0, 3, 0, 7, 0, 0 },
    };

    // For each track, the bend strip images of its curves (left side, right side, unused, right
    // side on the other colour), as indexes into bendImages.
    public static int[] trackBends = {
        0, 1, 0, 2,  3, 4, 0, 5,  6, 7, 0, 8,  9, 0, 0, 1,  2, 3, 0, 4,  5, 6, 0, 7,  8, 9, 0, 0,  1, 2, 0, 3,  4, 5, 0, 6
    };

    // Sky of each track: top, middle and horizon colour as RGB triples (each channel 60 or more).
    public static int[] trackLook = {
        60, 100, 200,  110, 160, 230,  200, 225, 250,
        70, 110, 190,  120, 160, 220,  210, 220, 240,
        80, 130, 220,  140, 180, 240,  240, 230, 200,
        60, 90, 180,   100, 140, 210,  190, 210, 240,
        70, 120, 210,  130, 170, 235,  230, 230, 220,
        60, 80, 160,   110, 130, 190,  200, 200, 220,
        80, 110, 200,  140, 170, 230,  220, 220, 230,
        90, 140, 230,  150, 190, 245,  250, 235, 190,
        70, 120, 200,  130, 170, 220,  240, 220, 180
    };

    // The first roadside strip image (bgImages) and the first divider image (roofImages) of
    // each track.
    public static int[] bgFrames = { 0, 0, 4, 0, 0, 0, 0, 4, 4 };
    public static int[] roofFrames = { 0, 1, 2, 0, 1, 2, 0, 1, 2 };

    // Screen row of each distance ahead of the player, far to near: copied into screenRows at
    // 233, so distance d is drawn on row screenRows[469 - d].
    public static int[] screenRowTable = new int[237];

    // Typical lap of each track in ms, the base of the record and best time tables.
    private static int[] lapTimes = { 68000, 90000, 82000, 76000, 89000, 72000, 71000, 103000, 91000 };

    /**
     * Static fields are set in source order, so lapTimes, declared above, already holds its values
     * here. Declared below this block, it would still be null and the track loop would throw.
     */
    static
    {
        for(int i = 0; i <= 90; i++)
        {
            // Adding 0.5 before floor rounds to the nearest value: sin 30 gives 128, sin 90 gives
            // 256, and cos 90, a tiny positive double, gives 0.
            sinQuarter[i] = (short)Math.floor(Math.sin(Math.toRadians(i)) * 256 + 0.5);
            cosQuarter[i] = (short)Math.floor(Math.cos(Math.toRadians(i)) * 256 + 0.5);
        }
        for(int i = 0; i < acosTable.length; i++)
        {
            int degrees = 0;
            // Counts up while the next degree still has a cosine of at least i / 1000. That gives
            // the largest whole degree not above acos: i = 500 gives 60, i = 1000 gives 0, and i =
            // 0 stops at the cap of 90.
            while(degrees < 90 && Math.cos(Math.toRadians(degrees + 1)) >= i / 1000.0)
                degrees++;
            acosTable[i] = degrees;
        }
        // Indexes 26 to 35 become the digits '0' to '9'; the last four are empty strings rather
        // than null.
        for(int i = 0; i < 40; i++)
        {
            if(i < 26)
                keyboardChars[i] = String.valueOf((char)('A' + i));
            else if(i < 36)
                keyboardChars[i] = String.valueOf((char)('0' + i - 26));
            else
                keyboardChars[i] = "";
        }
        // Rows grow as 1 / (distance + 43), from 0 at distance 236 to 109 at distance 0.
        for(int i = 0; i < screenRowTable.length; i++)
            screenRowTable[i] = 5529 / (236 - i + 43) - 5529 / 279;
        // Each track owns slots t * 8 to t * 8 + 7 of the three 72-entry tables.
        for(int t = 0; t < 9; t++)
        {
            for(int k = 0; k < 8; k++)
            {
                // lapTimes are whole hundreds, so dividing first loses nothing. Track 0 runs from
                // 680 * 92 = 62560 ms for the fastest rival up to 680 * 120 = 81600 ms, rising by
                // 2720 each place.
                trackRecordTimes[t * 8 + k] = lapTimes[t] / 100 * (92 + k * 4);
                // Default best times start at the typical lap and rise: on track 0, 68000 to 91800
                // ms in steps of 3400.
                bestTimes[t * 8 + k] = lapTimes[t] / 100 * (100 + k * 5);
                // Scores fall instead, 4000 down to 500, so both tables hold the best entry first.
                highScores[t * 8 + k] = 4000 - k * 500;
            }
        }
    }
}
