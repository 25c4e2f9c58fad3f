import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas {

	/**
	 * Resource stream that the current MIDI player reads from; playMidi opens it and stopMusic
	 * closes it and sets it back to null.
	 */
	public InputStream musicStream;

	/**
	 * Looping MIDI player, or null while no tune plays; playMidi always calls stopMusic first, so
	 * at most one tune is open at a time.
	 */
	public Player musicPlayer;

	/**
	 * Label drawn at the bottom left of the loading screen (state 0).
	 */
	String version = "v1.0";

	/**
	 * True while a results or score table is on screen; hideNotify reads it to reopen the pause
	 * menu through resetSlide rather than startSlideIn, which leaves the music, the prompt and the
	 * key bits as they are.
	 */
	boolean showingResults = false;

	public static int STATE_0 = 0;

	public static int STATE_1 = 1;

	/**
	 * Text indices: each TEXT_ value is a position in texts, and many are the first entry of a
	 * block read as base plus row, so the gap to the next value is the size of that block.
	 */
	public static int TEXT_BACK = 2;

	public static int TEXT_EXIT = 3;

	public static int STATE_4 = 4;

	public static int TEXT_SELECT = 5;

	public static int STATE_6 = 6;

	public static int STATE_7 = 7;

	public static int STATE_8 = 8;

	public static int STATE_9 = 9;

	public static int TEXT_EXHIBITION_RESULTS = 10;

	public static int TEXT_HELP = 11;

	public static int TEXT_HIGH_SCORES = 12;

	public static int STATE_13 = 13;

	public static int STATE_22 = 22;

	public static int TEXT_YES_NO = 23;

	public static int STATE_25 = 25;

	/**
	 * First of seven key names on the help screen; each is drawn above its action, read from the
	 * block at TEXT_KEY_ACTIONS (34 to 40).
	 */
	public static int TEXT_KEY_NAMES = 27;

	public static int TEXT_KEY_ACTIONS = 34;

	/**
	 * Five bonus names (41 to 45) listed on the exhibition results; a popup shows texts[41 +
	 * popupText], so popup text codes must stay inside this block.
	 */
	public static int TEXT_BONUS_NAMES = 41;

	public static int TEXT_OPTIONS_MENU = 46;

	/**
	 * Four lap counts (49 to 52); the chosen row gives laps as row + 1.
	 */
	public static int TEXT_LAP_CHOICES = 49;

	/**
	 * Seven main menu rows starting at 53; the chosen row becomes gameMode, and rows 0, 2 and 3
	 * also serve as titles of the mode menus in states 6, 18 and 19.
	 */
	public static int TEXT_MAIN_MENU = 53;

	/**
	 * Four rows of the race setup menu; rows 1 and 2 also title the track screen and the rider
	 * screen.
	 */
	public static int TEXT_RACE_MENU = 59;

	/**
	 * Four rows drawn in place of the race setup menu on state 19.
	 */
	public static int TEXT_TRIAL_MENU = 63;

	public static int TEXT_CREATE_RIDER = 67;

	public static int TEXT_RIDER_NAME = 68;

	public static int TEXT_TEAM_NAME = 69;

	public static int TEXT_CHOOSE_BIKE = 70;

	public static int TEXT_NATIONALITY = 71;

	public static int TEXT_DIFFICULTY = 72;

	public static int TEXT_ASSIGN_POINTS = 73;

	public static int TEXT_POINTS_WON = 74;

	public static int TEXT_POINTS_TO_ASSIGN = 75;

	public static int TEXT_STATUS = 76;

	public static int STATE_77 = 77;

	public static int TEXT_CURRENT_ROUND = 78;

	public static int STATE_79 = 79;

	public static int STATE_80 = 80;

	public static int STATE_81 = 81;

	public static int STATE_82 = 82;

	public static int STATE_83 = 83;

	public static int TEXT_RACE_RESULTS = 84;

	public static int TEXT_POINTS = 85;

	public static int TEXT_LOCKED = 86;

	public static int STATE_87 = 87;

	public static int STATE_88 = 88;

	public static int TEXT_SCHEDULE = 89;

	public static int TEXT_PAUSE_MENU = 90;

	public static int TEXT_TIME_LEFT = 91;

	public static int TEXT_CONTINUE = 92;

	public static int TEXT_STANDINGS = 93;

	public static int TEXT_SCORE = 94;

	public static int TEXT_TOTAL = 95;

	public static int TEXT_BEST_TIMES = 96;

	public static int TEXT_QUIT = 97;

	public static int TEXT_OPTIONS = 98;

	public static int STATE_99 = 99;

	public static int STATE_100 = 100;

	public static int STATE_101 = 101;

	public static int TEXT_QUALIFYING_PAUSE_MENU = 110;

	public static int TEXT_PRACTICE_PAUSE_MENU = 112;

	public static int TEXT_RACE_PAUSE_MENU = 114;

	public static int STATE_117 = 117;

	public static int TEXT_CONFIRM_QUIT = 118;

	public static int TEXT_CONFIRM_RESTART = 119;

	public static int TEXT_SESSIONS = 120;

	/**
	 * Five rows of the rider creation menu (state 9), which route in order to difficulty, name,
	 * team, bike and nationality.
	 */
	public static int TEXT_RIDER_MENU = 123;

	/**
	 * Four stat names on the point assignment screen (state 15), in the same order as creditValues
	 * and rideStats.
	 */
	public static int TEXT_BIKE_STATS = 128;

	/**
	 * Four labels that prefix the track, weather, rider and lap count in the summary box of the
	 * mode menus; the first also prefixes the track on the career panel.
	 */
	public static int TEXT_SUMMARY = 132;

	/**
	 * Nine track names, read as TEXT_TRACK_NAMES + trackIndex with trackIndex 0 to 8.
	 */
	public static int TEXT_TRACK_NAMES = 136;

	/**
	 * Country names; the track screen reads them by trackIndex and the nationality screen by
	 * nationality, 0 to 7.
	 */
	public static int TEXT_COUNTRIES = 145;

	public static int STATE_154 = 154;

	/**
	 * Three weather names, for weather 0 to 2.
	 */
	public static int TEXT_WEATHERS = 163;

	/**
	 * Read as TEXT_LAP_NUMERALS + laps, so laps 1 to 4 use entries 167 to 170.
	 */
	public static int TEXT_LAP_NUMERALS = 166;

	public static int TEXT_DIFFICULTIES = 172;

	public static int TEXT_RIDER_STATS = 176;

	public static int STATE_180 = 180;

	/**
	 * Three texts per rider or bike from here, read as 196 + 3 * index + n; the bike screen shows
	 * rows 1 and 2 of its triple.
	 */
	public static int TEXT_BIKES = 196;

	public static int TEXT_FINAL_STANDINGS = 220;

	public static int TEXT_CONTINUE_CAREER = 221;

	public static int TEXT_SAVE_CAREER = 222;

	/**
	 * Thirty-five credit lines drawn after the key help, one every 22 pixels of scroll.
	 */
	public static int TEXT_CREDITS = 223;

	// Device key codes
	static final byte
		KEY_SOFT_LEFT = -6,
		KEY_SOFT_RIGHT = -7,
		KEY_CODE_UP = -1,
		KEY_CODE_DOWN = -2,
		KEY_CODE_LEFT = -3,
		KEY_CODE_RIGHT = -4,
		KEY_CODE_FIRE = -5,
		KEY_CODE_STAR = 42,
		KEY_CODE_POUND = 35;

	/**
	 * Working copy of the labels, filled from StringTable.labels when the title screen (state 1)
	 * is left and before the loading screen reads it; StringTable.labels must hold no more than
	 * 400 entries.
	 */
	String[] texts = new String[400];

	/**
	 * Milliseconds since clockStart, recomputed at the start of every paint; race timers,
	 * blinking, the title timeout and the name cursor all compare against it.
	 */
	long clock;

	/**
	 * Reference point of clock; startRace sets it to the current time, and a resumed pause adds
	 * the paused span so clock continues where it stopped.
	 */
	long clockStart;

	/**
	 * clock value when the pause menu opened, used to move clockStart forward by the paused span.
	 */
	long pauseStart;

	/**
	 * 1 while the pause menu is open; the race screen then only calls paintFrame, so the road,
	 * bike and rivals do not move.
	 */
	int pauseMenuOpen = 0;

	/**
	 * Set when the left soft key toggles the pause menu and cleared once lastKey is back to 0, so
	 * one press toggles only once.
	 */
	int pauseKeyLatch = 0;

	/**
	 * Horizontal slide of the pause panels in pixels: 0 to 180 in steps of 20 while opening, then
	 * down by 60 per frame after closing.
	 */
	int pauseSlide = 0;

	/**
	 * Selected row of the pause menu, reset to 0 whenever the menu opens.
	 */
	int pauseMenuIndex = 0;

	/**
	 * Pause menu prompt: 0 none, 1 quit confirmation, 2 restart confirmation.
	 */
	int pausePrompt = 0;

	/**
	 * Row of a yes/no prompt. In the quit, restart, exit and save prompts row 0 acts and row 1
	 * backs out; in the continue-career prompt row 1 starts a new rider and row 0 loads the saved
	 * career. setPausePrompt resets it to 1.
	 */
	int yesNoIndex = 1;

	/**
	 * clock value at the start of the current lap; the current lap timer shows clock minus this.
	 */
	long lapStartTime;

	/**
	 * Shortest completed lap in milliseconds; 0 means no lap yet, which computeRank turns into
	 * rank 8 and setRivalTimes replaces with a reference time.
	 */
	long bestLap;

	/**
	 * clock value until which a new best lap blinks, 4000 ms after it was set.
	 */
	long bestLapBlinkEnd;

	/**
	 * Qualifying deadline on the race clock, 180000 ms at startRace; once passed it is overwritten
	 * with clock every frame, so the countdown then shows 0.
	 */
	long qualifyingTimeLimit;

	/**
	 * Exhibition deadline, 150000 ms at startRace, handled like qualifyingTimeLimit.
	 */
	long exhibitionTimeLimit;

	long scoreA = 0;

	long scoreB = 0;

	int flagA = 0;

	/**
	 * Language index: it picks rows of the help-screen tables (which have five entries), pairs of
	 * keyboard action labels and some layout shifts, and only language 0 shows the exit label on
	 * the loading screen.
	 */
	byte language = 0;

	/**
	 * Weather choices drawn with frameCount & 3, so weather 0 comes up twice as often as 1 or 2.
	 */
	int[] randomWeathers = { 0, 0, 1, 2 };

	/**
	 * Help screen scroll: 0 at the top and negative as the page moves up; each step moves the
	 * lines by 21 or 22 pixels.
	 */
	int helpScroll;

	/**
	 * Screen row of the horizon; the race screen sets it to 132 every frame, and road, scenery and
	 * sprite rows are offset from it.
	 */
	int horizonY = 132;

	/**
	 * Offset added to row numbers when objects read hillLift; resetRace sets 400 and updateHorizon
	 * sets 0 while a hill runs. At 400 the reads land on entries no code writes after initTables
	 * clears them, so objects stand on flat ground.
	 */
	int horizonOffset = 400;

	/**
	 * Phase in degrees (0 to 359) of the hill's sine profile; it drops by the hill step each frame
	 * and wraps by 360.
	 */
	int hillAngle = 150;

	/**
	 * Running depth of the profile row being built in updateHorizon; it starts at hillStart and
	 * rises by one per profile row.
	 */
	int hillDepth = 500;

	/**
	 * Position of the hill's start, 280 when advanceScript starts one; it falls with speed, and
	 * below -270 the hill ends.
	 */
	int hillStart = 500;

	/**
	 * Divisor that sets the hill's height; 0 means no hill. advanceScript takes it from a script
	 * value of 200 or more, so larger values give lower hills.
	 */
	int hillScale = 0;

	int dirtyFlag = 0;

	/**
	 * Player's place, 1 to 8; it also chooses the grid row in resetRace and the points entry
	 * positionPoints[playerRank - 1], so it must stay in that range.
	 */
	int playerRank = 8;

	/**
	 * Place from the last qualifying result, restored into playerRank before a career race or
	 * restart.
	 */
	int qualifyingRank = 8;

	/**
	 * playerRank of the previous frame, compared to raise the overtake popup.
	 */
	int previousRank = 8;

	/**
	 * First slot for road objects; slots below it hold the player (0) and the seven rivals.
	 */
	int firstObjectSlot = 8;

	/**
	 * Main menu row: 0 race, 1 career (the last branch of the main menu), 2 exhibition with
	 * scores, 3 lap records, 4 options, 5 help, 6 exit.
	 */
	int gameMode = 0;

	/**
	 * Current track, 0 to 8; several per-track tables hold exactly nine entries or nine blocks.
	 */
	int trackIndex = 0;

	/**
	 * Step of the look-back animation: 0 when idle, 1 to 15 while it plays.
	 */
	int lookStep = 0;

	/**
	 * Step of the second idle animation, started when a rival blocks the bike; 0 when idle.
	 */
	int shakeStep = 0;

	/**
	 * Set when the bike runs off the road at speed; it suppresses the next scripted bonus popup,
	 * and advanceScript clears it there.
	 */
	int offRoad = 0;

	/**
	 * Chosen rider, 0 to 7.
	 */
	int riderIndex = 0;

	/**
	 * Weather 0 to 2; it sets the sky colours, the number of rain drops and the lightning flash.
	 */
	int weather = 0;

	/**
	 * Race length in laps, 1 to 4.
	 */
	int laps = 1;

	/**
	 * 0 while the race runs; set to a later clock value when it ends, after which the bike coasts
	 * and the results appear once it has stopped.
	 */
	long finishTime = 0;

	/**
	 * In career scoring, 0 shows the race results and 1 the championship standings.
	 */
	int showStandings = 0;

	/**
	 * Difficulty row 0 to 3; at 0 a bend slows the rivals twice as much.
	 */
	int difficulty = 0;

	int raceMenuIndex = 0;

	int optionsIndex = 0;

	int lapsIndex = 0;

	int riderMenuIndex = 0;

	/**
	 * Set when the canvas is shown again after the first time, and cleared by the next key outside
	 * the race and the splash.
	 */
	int menuPending = 0;

	int statIndex = 0;

	/**
	 * Points given after the last round, shown on the point screen; both start at 18 for a new
	 * career.
	 */
	int lastBonus = 18;

	/**
	 * Points still to assign; confirm on the point screen needs it at 0.
	 */
	int bonus = 18;

	/**
	 * Points assigned to each of the four stats; the point screen copies them into rideStats every
	 * frame.
	 */
	int[] creditValues = { 0, 0, 0, 0 };

	/**
	 * Stats used by updateCar; the mode menus fill them with half the chosen rider's base stats,
	 * the career with creditValues.
	 */
	int[] rideStats = { 0, 0, 0, 0 };

	/**
	 * Career round, 1 to 9; the schedule only starts the race of track roundNo - 1.
	 */
	int roundNo = 1;

	int pauseCount = 0;

	/**
	 * Row in which the player was last drawn in the final standings.
	 */
	int finalPlace = 0;

	/**
	 * Career session picked on the round menu: 0 practice, 1 qualifying with its time limit, 2
	 * race with points.
	 */
	int session = 0;

	/**
	 * 1 once a qualifying time exists; the round menu then skips row 1, and the start grid ranks
	 * by rows.
	 */
	int qualified = 0;

	/**
	 * Championship points: 0 is the player, 1 to 7 the rivals by name index.
	 */
	int[] scores = { 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Standings after each scored race: carOrder[row] is the index into scores for that row,
	 * highest first.
	 */
	int[] carOrder = { 0, 1, 2, 3, 4, 5, 6, 7 };

	int[] carSpeeds = new int[9];

	/**
	 * overtakeCooldown delays overtake popups after the start; exitPrompt is 1 while the quit-game
	 * prompt is open; each wheelie and stoppie pair holds the frame shown and the animation step
	 * (0 idle); victoryStep walks the celebration.
	 */
	int
		overtakeCooldown,
		exitPrompt = 0,
		wheelieFrame = 0,
		wheelieStep = 0,
		stoppieFrame = 0,
		stoppieStep = 0,
		victoryStep = 0;

	/**
	 * Per-track totals of exhibition points, and nine rival lap times laid out around the player's
	 * time by setRivalTimes.
	 */
	int[]
		bonusTotals = new int[9],
		penalties = new int[9],
		rivalTimes = new int[9];

	/**
	 * Player name, 12 characters padded with spaces; only the first playerNameLength are typed.
	 */
	char[] playerName = new char[12];

	char[] teamName = new char[12];

	/**
	 * Chosen bike; the bike screen only offers 0 to 3 and 7.
	 */
	int bikeIndex = 0;

	/**
	 * Chosen country, 0 to 7.
	 */
	int nationality = 0;

	/**
	 * Non-zero while the continue-career prompt is open on the main menu.
	 */
	int continuePrompt = 0;

	/**
	 * Non-zero while the save prompt is open on the career schedule.
	 */
	int savePrompt = 0;

	/**
	 * Name-entry cursor: 0 to 35 is a key of the grid, 40 and 41 are the two action buttons.
	 */
	int cursorPos = 41;

	/**
	 * Typed lengths of the two names, 0 to 12; 6 matches the default text.
	 */
	int playerNameLength = 6;

	int teamNameLength = 6;

	/**
	 * Tracks marked 1 show the locked label on the track screen.
	 */
	int[] trackLocked = new int[9];

	/**
	 * Rain drops: screen x, screen y, height above the bottom edge, and a sprite field; eight
	 * slots cover the storm's count.
	 */
	int[] particleX = new int[8];

	int[] particleY = new int[8];

	int[] particleAge = new int[8];

	int[] particleSprite = new int[8];

	/**
	 * Current track's list of spawn patterns, one per stretch; entry 0 is placed at the start, and
	 * 0 in later entries means nothing to spawn.
	 */
	int[] eventScript;

	/**
	 * Current track's script: pairs of map point index and value, read by advanceScript.
	 */
	int[] scriptData;

	int nitroIndex = 0;

	/**
	 * Number of slots; the slot arrays below are sized from it, so it must stay declared above
	 * them, because field initialisers run in order.
	 */
	int carCount = 30;

	// index of the player's car
	final static byte PLAYER = 0;

	/**
	 * Clock value after which the title screen leaves by itself.
	 */
	long titleTimeout = 0L;

	short[] widthTable = { 600, 450, 300, 480 };

	/**
	 * Roadside sign images: 0 for object type 9, 1 for type 13.
	 */
	Image[] sceneryImages = new Image[6];

	/**
	 * Bend warning side images, chosen per track through leftBendImage and the other bend indices.
	 */
	Image[] bendImages = new Image[12];

	/**
	 * Overhead images indexed by roofOffset, plus one on alternate stripes.
	 */
	Image[] roofImages = new Image[12];

	/**
	 * Strip of rider portraits, 32 pixels per rider, shown through a clip.
	 */
	Image ridersImage;

	Image menuBikeImage;

	/**
	 * Strip of 32 by 22 flags, indexed by track or by nationality.
	 */
	Image flagsImage;

	/**
	 * Three weather icons 30 pixels apart; the selected one gets a 27 by 28 frame.
	 */
	Image weatherIcons;

	Image panelImage;

	Image headerImage;

	Image footerImage;

	Image treeImage;

	Image rainImage;

	short[][] trackTiles = new short[4][];

	short[] tileRow;

	/**
	 * Scratch corner points for object drawing; each use overwrites the values first.
	 */
	int[] cornerX = { 0, 50, 50, 0 };

	int[] cornerY = { 80, 80, 130, 130 };

	int[] barX = { 50, 140, 10, 80 };

	int[] barY = { 50, 120, 70, 80 };

	int[] barSpeed = { 5, 2, 3, 4 };

	int[] barWidth = { 50, 80, 30, 60 };

	int[] barHeight = { 30, 50, 10, 40 };

	int[] barColors = { 0x303030, 0x404040, 0x484848, 0x505050 };

	/**
	 * Slot arrays, one entry per slot: carState is the kind (-1 free, 0 player, 1 rival, larger
	 * values road objects), carPosition the distance in 1/16 units, carDistanceGap the gap ahead
	 * of the player in whole units, carSide the lateral offset, carX the lateral position of the
	 * player and the screen x of rivals, and depthKey with drawOrder the paint order.
	 */
	int[]
		carState = new int[carCount],
		carX = new int[carCount],
		carPrevX = new int[carCount],
		objectKind = new int[carCount],
		objectState = new int[carCount],
		objectTimer = new int[carCount],
		drawOrder = new int[carCount],
		objectVisible = new int[carCount],
		objectSpeed = new int[carCount],
		objectDistance = new int[carCount],
		objectHeight = new int[carCount],
		objectWidth = new int[carCount],
		objectFrame = new int[carCount],
		lineCrossings = new int[carCount],
		carSpeed = new int[carCount],
		carDistance = new int[carCount],
		carPosition = new int[carCount],
		depthKey = new int[carCount],
		carDistanceGap = new int[carCount],
		carSide = new int[carCount];

	// accumulated wheel turn of each car, for the spokes
	int[] wheelTurns = new int[carCount];

	/**
	 * Six score popups: live flag, text code, amount, height offset and hold frames; bonusPoints
	 * keeps the banked amount per text code.
	 */
	int[]
		popupLive = new int[6],
		popupText = new int[6],
		popupAmount = new int[6],
		popupY = new int[6],
		popupHold = new int[6],
		bonusPoints = new int[6];

	/**
	 * Player speed of the previous frame, compared to raise dust while accelerating.
	 */
	int lastSpeed = 0;

	int moveDir = 1;

	int replayFlag = 0;

	int replayIndex = 0;

	/**
	 * 1 when sound is on; playMidi starts nothing at 0.
	 */
	int soundOn = 1;

	/**
	 * Track map outline built by resetRace, one point per step along its segments; dotIndex
	 * entries index into it.
	 */
	int[] pointX = new int[1024];

	int[] pointY = new int[1024];

	/**
	 * Number of outline points; a dot reaching it wraps to point 0.
	 */
	int mapPointCount = 0;

	/**
	 * Half-width of the road in the units of carX: beyond it the bike is off the road. It eases
	 * toward targetRoadWidth.
	 */
	int roadWidth = 310;

	int lastRoadWidth = 0;

	/**
	 * Road width requested by the script.
	 */
	int targetRoadWidth = 310;

	/**
	 * 1 when the point screen was opened after a race rather than from rider creation.
	 */
	int pointsAfterRace = 0;

	/**
	 * Indices into bendImages for the current track, four per track in trackBends.
	 */
	int
		leftBendImage,
		rightBendImage,
		unusedBendImage,
		otherRightBendImage;

	/**
	 * Road x per row: columns 0 and 3 are the shoulders, 1 and 2 the inner lines used for overhead
	 * images and walls, 6 and 7 the lane used to size sprites; initTables fills columns 0 to 9 for
	 * rows 0 to 109.
	 */
	int[][] roadEdges = new int[12][500];

	/**
	 * Lateral shift per road row from steering and bends, rebuilt by drawRoad every frame.
	 */
	int[] rowShift = new int[500];

	int[] curveSteps = new int[150];

	int[] curveOffsets = new int[150];

	/**
	 * Slide-in offset of each menu row: setScreenState sets 80, 160, ... 720 and drawMenu lowers
	 * it by 40 per frame; screens also read an entry at 0 as the sign that a row has arrived.
	 */
	int[] menuSlide = new int[9];

	/**
	 * Slide of screen titles: 127 after setScreenState, halved by every drawBackground call (63,
	 * 31, ... 0). The title colour 16777215 - titleSlide * 131586 takes 2 per step off each
	 * channel, so it fades from nearly black to white as the slide ends.
	 */
	int titleSlide = 0;

	/**
	 * Per screen row: road marking flags set by objects 10, 11 and 23 (bit 1 left, bit 2 right),
	 * cleared once drawn; sceneY and sceneZ are sized with it.
	 */
	int[]
		rowMarks = new int[140],
		sceneY = new int[140],
		sceneZ = new int[140];

	int sceneCount = 0;

	/**
	 * Per-row bend offset and hill lift; the 720 entries leave room for the indices bendProgress -
	 * k + 1 and row plus horizonOffset.
	 */
	int[] bendShift = new int[720];

	int[] hillLift = new int[720];

	/**
	 * Horizontal camera offset added to every road x.
	 */
	int cameraX = -80;

	/**
	 * Sky gradient: row 0 holds 13 colours, one per 10-pixel band.
	 */
	int[][] skyColors = new int[8][13];

	/**
	 * 0 without a crash; otherwise the frames since the crash, which end at 30.
	 */
	int crashTimer = 0;

	/**
	 * Slide distance of the crash sprites, frozen once the bike has stopped.
	 */
	int crashSlide = 0;

	/**
	 * Maps a distance index to a screen row; 469 minus an object's gap in units gives its index.
	 * Entries from 233 come from screenRowTable and the rest stay 0.
	 */
	int[] screenRows = new int[1000];

	/**
	 * One past the last filled screenRows entry; stripes wrap at this value.
	 */
	int stripeCycle = 0;

	int textIndex = 0;

	/**
	 * Topmost screen row of the visible road; the backdrop is drawn from here.
	 */
	int roadTop = 0;

	/**
	 * First road row not hidden behind a hill crest.
	 */
	int firstVisibleRow = 0;

	int textScale = 0;

	int paletteIndex = 0;

	int steerFlag = 0;

	/**
	 * Four roadside marker posts: distance in 1/16 units and lateral offset.
	 */
	int[]
		markerPos = new int[4],
		markerOffset = new int[4];

	/**
	 * Per car 0 to 7: position on the track map outline and speed accumulated toward the next
	 * point.
	 */
	int[]
		dotIndex = new int[8],
		dotTimer = new int[8];

	/**
	 * Start light countdown in frames; the race clock runs from its end.
	 */
	int startLights = 50;

	/**
	 * Frames for which playerRank keeps its old value after the start.
	 */
	int rankHoldTimer = 5;

	/**
	 * Input latch: 0 while the current key may still act, 1 once a handler has used it.
	 */
	int keyHandled = 0;

	int winFlag = 0;

	int lastResult = 0;

	/**
	 * Stripe positions in 1/16 units; 16 are in use, each wrapping at stripeCycle.
	 */
	int[] stripePositions = new int[32];

	int checkpointIndex = 0;

	int checkpointCount = 0;

	/**
	 * Lift of the road row being drawn, stepped one pixel at a time toward the next row's lift.
	 */
	int currentLift;

	/**
	 * Lift at each road row as drawn this frame; paintScene places sprites with it.
	 */
	int[] rowLift = new int[150];

	/**
	 * Sky scroll: 0 is the background offset in (-480, 0], 1 the derived sky position.
	 */
	int[] skyScroll = { 0, -80, 0 };

	/**
	 * Rows the current bend has reached, up to 140; from 90 on it pushes the bike and pans the
	 * scenery.
	 */
	int bendProgress = 0;

	/**
	 * Distance in 1/16 units since the current bend started.
	 */
	int bendTravel = 0;

	/**
	 * Bend sign band: between the near and far values the warning images replace the roadside
	 * images.
	 */
	int bendStripsNear = 0;

	/**
	 * Bend warning from the script: its sign gives the side and its size picks one of three
	 * arrows.
	 */
	int bendWarning = 0;

	int bendStripsFar = 0;

	/**
	 * Steering lean, -16 to 16 in steps of 2; it picks the bike sprite and moves the bike
	 * sideways.
	 */
	int leanAngle = 0;

	/**
	 * Index of the current stretch in eventScript, advanced each time stripe 0 wraps.
	 */
	int stretchIndex = 0;

	/**
	 * Distance 300 units ahead of the player where new objects are spawned.
	 */
	int spawnBase = 0;

	/**
	 * Next pair in scriptData to trigger, and next pair to check for a warning.
	 */
	int scriptPos = 0;

	int warningPos = 0;

	/**
	 * Reset every frame by drawRoad.
	 */
	int coinCount = 0;

	int scoreDisplay = 0;

	int bestTime = 0;

	int lapTimeA = 0;

	int lapTimeB = 0;

	/**
	 * Per-quarter x and y offsets for drawing a rival sprite in four clipped parts.
	 */
	int[]
		quarterX = new int[4],
		quarterY = new int[4];

	int menuOption = 0;

	int trackCodes = 0;

	int pauseOption = 0;

	int optionCount;

	int exitFlag = 0;

	/**
	 * Bend strength: its sign is the direction; it pans the scenery, pushes the bike and is eased
	 * back to 0 after a bend.
	 */
	int bendStrength = 0;

	int tiltLevel = 0;

	/**
	 * 1 while a script bend is active.
	 */
	int inBend = 0;

	int spawnX, spawnY;

	/**
	 * Reset when stretch 63 is reached.
	 */
	int flashTimer = 0;

	static final byte
		OP_0 = 0,
		OP_1 = 1,
		OP_2 = 2,
		OP_3 = 3,
		OP_4 = 4,
		OP_5 = 5,
		OP_6 = 6,
		OP_7 = 7,
		OP_8 = 8,
		OP_9 = 9,
		OP_10 = 10,
		OP_11 = 11,
		OP_12 = 12,
		OP_13 = 13,
		OP_14 = 14,
		PHASE_LIMIT = 15,
		OP_16 = 16,
		OP_17 = 17,
		OP_18 = 18,
		OP_19 = 19,
		OP_20 = 20,
		OP_21 = 21,
		OP_23 = 23,
		OP_24 = 24;

	static final int
		CMD_2 = 2,
		CMD_3 = 3,
		CMD_4 = 4,
		CMD_5 = 5,
		CMD_6 = 6,
		CMD_7 = 7,
		CMD_8 = 8,
		CMD_9 = 9,
		CMD_10 = 10,
		CMD_11 = 11,
		CMD_12 = 12,
		CMD_13 = 13,
		CMD_14 = 14,
		CMD_15 = 15,
		CMD_16 = 16,
		CMD_17 = 17,
		CMD_18 = 18,
		CMD_19 = 19,
		CMD_20 = 20,
		CMD_21 = 21,
		CMD_22 = 22,
		CMD_23 = 23,
		CMD_24 = 24,
		CMD_25 = 25,
		CMD_26 = 26,
		CMD_27 = 27,
		CMD_28 = 28,
		CMD_29 = 29,
		CMD_30 = 30,
		CMD_31 = 31,
		CMD_32 = 32,
		CMD_33 = 33,
		CMD_34 = 34,
		CMD_35 = 35,
		CMD_36 = 36;

	int horizonLimit = 330;

	/**
	 * Start of the current one-second frame count.
	 */
	long lastSecondMs = 0L;

	int fpsValue, frameTally, scrollLimit = 200;

	long stateSince = 0L;

	/**
	 * Roadside scenery images, selected per track through bgFrames.
	 */
	Image[] bgImages = new Image[10];

	/**
	 * Two road backdrop frames, alternated every frame while the bike moves.
	 */
	Image[] backdrops = new Image[2];

	Image[] iconImages = new Image[8];

	int[] iconOffsets = new int[16];

	/**
	 * Loads images step by step and keeps settings, scores and the career.
	 */
	DataStore dataStore = new DataStore();

	/**
	 * Per-track data: outline bounds, scripts, spawn patterns and colours.
	 */
	GameTables trackData = new GameTables();

	/**
	 * Splash step, 0 or 1, and its frame timer.
	 */
	int splashStep = 0;

	int splashTimer = 0;

	Random random = new Random();

	Image logoBig;

	Image logoImage;

	Image titleImage;

	/**
	 * One background per track, tiled across the sky band.
	 */
	Image[] trackBackgrounds = new Image[9];

	Image sunImage;

	Image roadImage;

	Image dialImage;

	Image shadowImage;

	Image wheelImage;

	Image hudImage;

	/**
	 * Image 0 is a strip of six 12-pixel bend warning arrows.
	 */
	Image[] arrowImages = new Image[6];

	/**
	 * One track map per track, used in menus and in the race HUD.
	 */
	Image[] trackMaps = new Image[9];

	/**
	 * Current screen, shared by the class; runFrame and paintScreen both switch on it.
	 */
	public static int gameState = 0;

	/**
	 * Loading step, 0 to 86; one resource loads per step.
	 */
	int loadStep = 0;

	long sessionTime = 0;

	int resultIndex = 0;

	boolean musicStarted = false;

	/**
	 * soundIndex and selectFlag are set when the 5 key is pressed.
	 */
	public static int soundIndex = 0;

	int selectFlag = 0;

	/**
	 * Three auxiliary values per slot; the first is cleared when an object leaves.
	 */
	int[] carAuxState = new int[carCount * 3];

	/**
	 * Lean as drawn, moved one step per frame toward leanAngle.
	 */
	int drawnLean = 0;

	/**
	 * Random bounce of 0 to 3 pixels while off the road.
	 */
	int bobOffset = 0;

	int distanceTravelled = 0;

	int sampleX, sampleY, sampleZ;

	/**
	 * The two stripe colours; drawRoad uses the first, 0xff, to choose between two roadside image
	 * sets.
	 */
	int[] stripeColors = { 0xff, 0xe0e0e0 };

	int[] fadeOffsets = new int[4];

	/**
	 * Held directions: bit 1 left, 2 right, 4 up, 8 down.
	 */
	public static int keyState = 0;

	int gameAction = 0;

	int charCount = 0;

	int lastKey = 0;

	/**
	 * Times taken at the start and end of runFrame.
	 */
	long frameStartMs, frameEndMs;

	final int screenWidth = 240, screenHeight = 320;

	int titleX = 0;

	int titleY = 0;

	int commandIndex = 0;

	/**
	 * Frames since launch; its low bits drive blinking, lightning and random picks.
	 */
	public static int frameCount = 0;

	int commandCount = 0;

	/**
	 * Sum of player speed over the frames in which the backdrop was drawn.
	 */
	int commandValue = 0;

	long startMsB = 0L;

	long endMsB = 0L;

	/**
	 * Sine and cosine per whole degree, filled by dataStore.buildTrigTables; callers divide the
	 * values by 256 or 16 to scale them.
	 */
	short[]
		sinTable = new short[360],
		cosTable = new short[360];

	/**
	 * Set once showNotify has built the tables; paint draws nothing before that.
	 */
	private boolean initialized = false;

	/**
	 * Bike and rider sprites; the highest index drawn is 31.
	 */
	Image[] bikeImages = new Image[32];

	/**
	 * Rival sprites: four base images, then four leaning one way and four the other.
	 */
	Image[] rivalImages = new Image[12];

	int hudIndex = 0;

	String cheatCode = "aaaaaa";

	long frameStart;

	public GameCanvas() {
		// Full-screen mode matches the fixed 240 by 320 layout used by all drawing.
		setFullScreenMode(true);
	}

	/**
	 * Called each time the canvas becomes visible. The first time it builds the trig and road
	 * tables, lays out a race, loads settings and high scores and leaves the splash (state 24) as
	 * the screen; later times only mark menuPending. It then sets the running flag, restarts the
	 * menu tune outside the race and splash, and clears the left and right key bits.
	 */
	protected void showNotify() {
		if (!this.initialized) {
			try {
				gameState = 24;
				// Both names start as 12 characters, the length the name screens write into.
				this.playerName = "PLAYER      ".toCharArray();
				this.teamName = "PLAYER      ".toCharArray();
				this.titleX = 120;
				this.titleY = 160;

				// buildTrigTables must run first, since resetRace reads cosTable and sinTable to
				// walk the track outline.
				dataStore.buildTrigTables(this);
				initTables();
				resetRace();
				dataStore.syncSettings(this, 0);
				dataStore.syncHighScores(this, 0);

				gameState = 24;
				this.initialized = true;
			} catch (Exception e) {
				// On failure initialized stays false, so paint draws nothing, the running flag is
				// not set, and the next show tries again.
				return;
			}
		} else {
			this.menuPending = 1;
		}
		MotoGP2.running = true;
		// The race keeps its music state because hideNotify paused it, and the splash has no tune
		// yet.
		if (gameState != 3 && gameState != 24) {
			stopMusic();
			playMidi("/1.mid");
		}
		// Drops left and right bits that may still be set from before the canvas was hidden, so
		// the bike does not keep steering.
		this.keyState &= 0xFD;
		this.keyState &= 0xFE;
	}

	protected void hideNotify() {
		// Hiding during state 3 with the pause menu closed opens it, keeping its choice while
		// showingResults; other states stop music except the splash.
		if (gameState == 3) {
			if (this.pauseMenuOpen == 0)
				if (!this.showingResults) {
					startSlideIn();
				} else {
					resetSlide();
				}
		} else {
			if (gameState != 24)
				stopMusic();
		}
	}

	public void freeResources() {
		// Clears the running flag and drops image references so the garbage collector can reclaim
		// them.
		MotoGP2.running = false;
		clearImages(this.bikeImages);
		clearImages(this.bgImages);
		clearImages(this.backdrops);
		clearImages(this.sceneryImages);
		clearImages(this.iconImages);
		clearImages(this.bendImages);
		this.trackBackgrounds = null;
		this.sunImage = null;
		this.roadImage = null;
		this.dialImage = null;
		this.shadowImage = null;
		this.titleImage = null;
		System.gc();
	}

	/**
	 * Sets every entry to null but keeps the array itself, so later loads can refill it.
	 */
	public void clearImages(Image[] images) {
		for (int i = 0; i < images.length; i++)
			images[i] = null;
	}

	public void onIdle() {
	}

	/**
	 * Starts a new championship: round 1 on track 0, 18 points to assign, all scores and stat
	 * points at 0.
	 */
	private void resetCareer() {
		this.trackIndex = 0;
		this.roundNo = 1;
		this.lastBonus = 18;
		this.bonus = 18;
		for (int i = 0; i < 8; i++)
			this.scores[i] = 0;
		for (int i = 0; i < 4; i++) {
			this.creditValues[i] = 0;
			this.rideStats[i] = 0;
		}
		this.pauseCount = 0;
		this.finalPlace = 0;
	}

	/**
	 * Lays out a race on trackIndex: clears race counters, builds the track map outline, puts the
	 * player and rivals on the grid, spawns the first stretch's objects and sets the sky colours
	 * for the weather. It leaves the clock alone; startRace sets it afterwards.
	 */
	private void resetRace() {
		this.finishTime = 0L;
		this.scriptPos = 0;
		this.warningPos = 0;
		this.stretchIndex = 0;
		this.showStandings = 0;
		this.overtakeCooldown = 4;
		this.victoryStep = 0;
		this.stripeCycle = 0;
		this.startLights = 30;
		this.rankHoldTimer = 2;
		this.bendStrength = 0;
		this.bendProgress = 0;
		this.bendStripsNear = 0;
		this.inBend = 0;
		this.bendWarning = 0;
		this.horizonOffset = 400;
		this.hillAngle = 150;
		this.hillDepth = 500;
		this.hillStart = 500;
		this.hillScale = 0;
		this.bestLap = 0L;
		this.crashTimer = 0;
		for (int i = 0; i < 4; i++) {
			// Markers start at distances 280, 330, 380 and 430 units (the sum is shifted, since +
			// binds before <<), each at a random lateral offset of -250 to 261.
			this.markerPos[i] = 280 + i * 50 << 4;
			this.markerOffset[i] = -250 + (this.random.nextInt() & 0x1ff);
			this.menuSlide[i] = 4 * (20 + i * 20);
		}
		for (int i = 0; i < 6; i++) {
			this.bonusPoints[i] = 0;
			this.popupLive[i] = 0;
		}
		for (int i = 0; i < 8; i++) {
			this.dotIndex[i] = 0;
			this.dotTimer[i] = 0;
			// Rain heights are staggered 150, 170, ... 290 so the drops do not start as one row.
			this.particleAge[i] = i * 20 + 150;
		}
		// Per-track data; trackBends holds four image indices per track, read from trackIndex * 4.
		this.eventScript = this.trackData.eventIndexes[this.trackIndex];
		this.scriptData = this.trackData.trackScripts[this.trackIndex];
		this.leftBendImage = this.trackData.trackBends[this.trackIndex << 2];
		this.rightBendImage = this.trackData.trackBends[(this.trackIndex << 2) + 1];
		this.unusedBendImage = this.trackData.trackBends[(this.trackIndex << 2) + 2];
		this.otherRightBendImage = this.trackData.trackBends[(this.trackIndex << 2) + 3];
		// Outline corners are stored as x, y pairs; shifting by 8 puts them in 8.8 fixed point so
		// fractional sine and cosine steps accumulate.
		int startX = this.trackData.trackBounds[this.trackIndex][0] << 8;
		int startY = this.trackData.trackBounds[this.trackIndex][1] << 8;
		int endX = this.trackData.trackBounds[this.trackIndex][2] << 8;
		int endY = this.trackData.trackBounds[this.trackIndex][3] << 8;
		int segIndex = 0;
		int angle = bearingTo(startX, startY, endX, endY) + 0;
		if (angle >= 360)
			angle -= 360;
		short stepX = this.cosTable[angle];
		short stepY = this.sinTable[angle];
		int looping = 1;
		this.mapPointCount = 0;
		// Walk the track outline segment by segment in 8.8 fixed point, recording each point
		while (looping == 1) {
			this.pointX[this.mapPointCount] = startX >> 8;
			this.pointY[this.mapPointCount] = startY >> 8;
			if ((startX >> 8) != (endX >> 8))
				startX += stepX;
			if ((startY >> 8) != (endY >> 8))
				startY += stepY;
			// A segment ends when both integer coordinates match its end point; the mapPointCount >
			// 500 test also forces the switch if a step never lands exactly on the corner.
			if (((startX >> 8) == (endX >> 8) && (startY >> 8) == (endY >> 8)) || this.mapPointCount > 500) {
				segIndex += 2;
				if (segIndex >= this.trackData.trackBounds[this.trackIndex].length - 2) {
					segIndex = 0;
					looping = 0;
				}
				endX = this.trackData.trackBounds[this.trackIndex][segIndex + 2] << 8;
				endY = this.trackData.trackBounds[this.trackIndex][segIndex + 3] << 8;
				int segAngle = bearingTo(startX, startY, endX, endY);
				stepX = this.cosTable[segAngle];
				stepY = this.sinTable[segAngle];
			}
			this.mapPointCount++;
		}
		this.objectVisible[0] = 1;
		this.carX[0] = -180;
		this.paletteIndex = -180;
		// Every slot is freed (-1) first; the player, the rivals and the first objects are then
		// placed again.
		for (int slot = 0; slot < this.carCount; slot++) {
			this.objectVisible[slot] = 7;
			this.carPosition[slot] = 0;
			this.carSpeed[slot] = 0;
			this.carState[slot] = -1;
			this.lineCrossings[slot] = 0;
		}
		// Grid rows, row 1 at index 0: rival distance (rowOffsets), player distance (rowLimits)
		// and lateral spot (rowAngles).
		int[] rowOffsets = { 120, 118, 80, 78, 76, 40, 38, 36 };
		int[] rowLimits = { 50, 43, 30, 28, 26, 10, 8, 6 };
		int[] rowAngles = { 20, 240, -180, 20, 240, -180, 20, -50 };
		int extra = 0;
		// extra pulls the rivals back when the player starts near the front: 20 from row 5 up, 40
		// from row 2 up. With playerRank 2 the rival in row 1 starts at (120 - 40) << 4 = 1280 and
		// the player at 43 << 4 = 688.
		if (this.playerRank < 6)
			extra = 20;
		if (this.playerRank < 3)
			extra = 40;
		this.carState[0] = 0;
		// playerRank is used as a 1-based row index here, so it must lie in 1..8; with 8 the
		// player takes rowLimits[7] = 6, shifted to 96.
		this.carPosition[0] = rowLimits[this.playerRank - 1] << 4;
		this.carX[0] = rowAngles[this.playerRank - 1];
		// Rivals are placed in every mode except lap records (3) and career sessions 0 and 1,
		// where the player rides alone.
		if ((this.gameMode != 1 || this.session >= 2) && this.gameMode != 3) {
			int nextSlot = 1;
			// Opponent slots 1..7 take grid rows in order, skipping the row that belongs to the
			// player; with playerRank 3, rows 1,2,4,5,6,7,8 are used.
			for (int slotLoop = 1; slotLoop < 8; slotLoop++) {
				if (nextSlot == this.playerRank)
					nextSlot++;
				this.carPosition[slotLoop] = rowOffsets[nextSlot - 1] - extra << 4;
				this.carSide[slotLoop] = rowAngles[nextSlot - 1];
				this.carState[slotLoop] = 1;
				nextSlot++;
			}
		}
		int lookSlot = 0;
		// Stretch 0's pattern is placed at once, relative to the player's start; its triples take
		// slots from firstObjectSlot on, so at most 22 fit.
		for (int p = 0; p < this.trackData.spawnPatterns[this.eventScript[0]].length; p += 3) {
			this.carState[this.firstObjectSlot + lookSlot] = this.trackData.spawnPatterns[this.eventScript[0]][p];
			this.carPosition[this.firstObjectSlot + lookSlot] = (this.trackData.spawnPatterns[this.eventScript[0]][p + 1] << 4) - this.carPosition[0];
			this.carSide[this.firstObjectSlot + lookSlot] = this.trackData.spawnPatterns[this.eventScript[0]][p + 2];
			lookSlot++;
		}
		int lookBase = this.trackIndex * 9;
		// Weather 0 uses all nine colour values of the track; higher settings replace the first
		// two colours with fixed greys and keep only the last three.
		if (this.weather == 0) {
			setSkyColors(this.trackData.trackLook[lookBase], this.trackData.trackLook[lookBase + 1], this.trackData.trackLook[lookBase + 2], this.trackData.trackLook[lookBase + 3], this.trackData.trackLook[lookBase + 4],
					this.trackData.trackLook[lookBase + 5], this.trackData.trackLook[lookBase + 6], this.trackData.trackLook[lookBase + 7], this.trackData.trackLook[lookBase + 8]);
		} else if (this.weather == 1) {
			setSkyColors(120, 120, 120, 140, 140, 140, this.trackData.trackLook[lookBase + 6], this.trackData.trackLook[lookBase + 7], this.trackData.trackLook[lookBase + 8]);
		} else {
			setSkyColors(30, 30, 30, 30, 30, 30, this.trackData.trackLook[lookBase + 6], this.trackData.trackLook[lookBase + 7], this.trackData.trackLook[lookBase + 8]);
		}
		// Clears the rival sprite quarter offsets.
		for (int wheel = 0; wheel < 4; wheel++) {
			this.quarterX[wheel] = 0;
			this.quarterY[wheel] = 0;
		}
	}

	// Fills a 13-step RGB gradient: start -> middle over the first six rows, then middle -> end
	private void setSkyColors(int x0, int y0, int z0, int x1, int y1, int z1, int x2, int y2, int z2) {
		int sX = x0 << 8;
		int sY = y0 << 8;
		int sZ = z0 << 8;
		int eX2 = x2 << 8;
		int eY2 = y2 << 8;
		int eZ2 = z2 << 8;
		int mX = x1 << 8;
		int mY = y1 << 8;
		int mZ = z1 << 8;
		// Channels run in 8.8 fixed point. For a start of 0 and a middle of 60 the step is (60 <<
		// 8) / 6 = 2560, adding 10 per row; row 6 gets the middle colour and row 12 the end
		// colour.
		int stepX = (mX - sX) / 6;
		int stepY = (mY - sY) / 6;
		int stepZ = (mZ - sZ) / 6;
		for (int row = 0; row < 13; row++) {
			// Each colour is packed as 0xRRGGBB from the integer parts.
			this.skyColors[0][row] = (sX >> 8 << 16) + (sY >> 8 << 8) + (sZ >> 8);
			sX += stepX;
			sY += stepY;
			sZ += stepZ;
			if (row == 5) {
				stepX = (eX2 - sX) / 6;
				stepY = (eY2 - sY) / 6;
				stepZ = (eZ2 - sZ) / 6;
			}
		}
	}

	/**
	 * Builds the road tables that do not depend on the track: edge columns for 110 rows, the
	 * distance-to-row map from screenRowTable, stripe spacing, and cleared marks, bend shifts and
	 * hill lifts. startRace calls it after resetRace.
	 */
	private void initTables() {
		int sumA = 0, sumB = 0, sumC = 0, sumD = 0;
		for (int row = 0; row < 110; row++) {
			// Edges widen by a fixed amount per row; at row 10 the shoulders are 166 - 31 = 135
			// and 184 + 31 = 215, and columns 8 and 9, which divide by 70, are 114 and 236.
			this.roadEdges[0][row] = 166 - sumA / 100;
			this.roadEdges[3][row] = 184 + sumA / 100;
			this.roadEdges[1][row] = 158 - sumB / 100;
			this.roadEdges[2][row] = 182 + sumB / 100;
			this.roadEdges[4][row] = 170 - sumC / 100;
			this.roadEdges[5][row] = 174 - sumD / 100;
			this.roadEdges[6][row] = 166 - sumA / 100;
			this.roadEdges[7][row] = 184 + sumA / 100;
			this.roadEdges[8][row] = 158 - sumA / 70;
			this.roadEdges[9][row] = 192 + sumA / 70;
			this.rowShift[row] = 0;
			sumA += 310;
			sumB += 330;
			sumC += 80;
			sumD += 75;
		}
		// Entries outside the copied range stay 0.
		for (int k = 0; k < 1000; k++)
			this.screenRows[k] = 0;
		int textPos = 233;
		// Screen rows are copied from index 233 onward, and stripeCycle ends one past the last
		// code.
		for (int labelIndex = 0; labelIndex < this.trackData.screenRowTable.length; labelIndex++) {
			this.screenRows[textPos] = this.trackData.screenRowTable[labelIndex];
			textPos++;
		}
		// Entry 470 is set to 110 after the copy.
		this.screenRows[470] = 110;
		this.stripeCycle = textPos;
		// Sixteen stripes are spread evenly over the cycle; with stripeCycle 320 they start 20
		// units apart, stored as 320 in 1/16 units.
		for (int k = 0; k < 16; k++)
			this.stripePositions[k] = k * (this.stripeCycle / 16) << 4;
		// curveSteps grows by 60 per row from 10: 10, 70, 130 and so on.
		int step = 6000;
		int value = 1000;
		for (int n = 0; n < 110; n++) {
			this.curveSteps[n] = value / 100;
			value += 1 * step;
		}
		for (int n = 0; n < 110; n++)
			this.rowMarks[n] = 0;
		// Both 720-entry tables start flat.
		for (int n = 0; n < this.bendShift.length; n++) {
			this.bendShift[n] = 0;
			this.hillLift[n] = 0;
		}
	}

	/**
	 * One tick: runs the splash timing, requests a repaint, sleeps so the race runs one frame per
	 * about 80 ms and other screens per 40 ms, and counts frames per second.
	 */
	public void runFrame() {
		this.frameStartMs = System.currentTimeMillis();
		switch (gameState) {
		case 24: {
			// Step 0 shows the first logos while the timer counts to 11; they are then dropped and
			// the timer restarts at 5, so the second logo shows for about 6 frames.
			if (this.splashStep == 0) {
				if (this.splashTimer > 10) {
					this.splashStep = 1;
					this.logoImage = null;
					this.logoBig = null;
					System.gc();
					this.splashTimer = 5;
					break;
				}
				this.splashTimer++;
				break;
			}
			// Step 1 ends the splash, loads settings and opens the title screen with the menu
			// tune.
			if (this.splashStep == 1)
				if (this.splashTimer > 10) {
					this.splashStep = 0;
					this.logoImage = null;
					System.gc();
					this.dataStore.syncSettings(this, 1);
					gameState = 1;
					playMidi("/1.mid");
					// Measured from clock as set elsewhere, not from the time of this
					// transition.
					this.titleTimeout = this.clock + 5000L;
				} else {
					this.splashTimer++;
				}
		}
		default:
			break;
		}
		// repaint only requests the paint; paintScreen runs when the platform delivers it.
		repaint();
		this.frameCount++;
		this.frameEndMs = System.currentTimeMillis();
		// Yields first so the paint can run, then sleeps 80 ms in a race and 40 ms elsewhere.
		try {
			Thread.yield();
			if (gameState == 3) {
				Thread.sleep(80L);
			} else {
				Thread.sleep(40L);
			}
		} catch (Exception exc) {} 
		// Once per second the frame tally becomes fpsValue and restarts.
		if (System.currentTimeMillis() - this.lastSecondMs >= 1000L) {
			this.lastSecondMs = System.currentTimeMillis();
			this.fpsValue = this.frameTally;
			this.frameTally = 0;
		} else {
			this.frameTally++;
		}
	}

	public void paint(Graphics graphics) {
		if (this.initialized)
			paintScreen(graphics);
	}

  /**
   * Draws one frame for the current gameState and consumes at most one key press per frame.
   * Screens run on two inputs: lastKey, the raw key code of the latest press, and keyState, the
   * held directions (bit 0x1 left, 0x2 right, 0x4 up, 0x8 down). keyHandled acts as an "input
   * already handled" latch: a handler sets it to 1 once it has acted, and every handler checks it
   * is still 0 first.
   */
  private void paintScreen(Graphics graphics)
  {
    //第一步 刷新画面
    graphics.setClip(0, 0, screenWidth, screenHeight);

    // Clears the whole screen to black before any state draws.
    graphics.setColor(0);
    graphics.fillRect(0, 0, screenWidth, screenHeight);

    Font font = graphics.getFont();
    int i = 0;

    if (!this.initialized) {
      return;
    }

    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    // clock is the time in ms since clockStart. The title timeout and the name-entry cursor
    // blink both read it.
    this.clock = (System.currentTimeMillis() - this.clockStart);

    switch (gameState)
    {
    case 0:
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

      graphics.setColor(16711680);
      // Bar width is loadStep * 1.75 + 9 in integer steps: 9 at the start and 86 + 9 + 43 + 21 =
      // 159 at step 86.
      graphics.fillRect(40, 107, this.loadStep + 9 + (this.loadStep >> 1) + (this.loadStep >> 2), 18);

      drawText(graphics, "机车", 78, 60, 12582912);
      drawText(graphics, "狂飙", 130, 60, 0);

      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      drawCentered(graphics, "云帆工作室荣誉出品", 140, 0);

      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      drawText(graphics, this.version, 2, 290, 0);
      if (this.language == 0) {
        drawText(graphics, this.texts[TEXT_EXIT], screenWidth - font.stringWidth(this.texts[TEXT_EXIT]) - 2, 290, 0);
      }

      graphics.drawRect(39, 106, 158, 18);
      graphics.drawRect(38, 105, 160, 20);

      // The right soft key can clear the shared running flag while loading goes on.
      if (this.lastKey == KEY_SOFT_RIGHT) {
        MotoGP2.running = false;
      }
      // One resource is loaded per frame, indexed by loadStep, so the bar shows real loading
      // progress. Once 86 steps are done, the next frame moves to the main menu (state 5).
      if (this.loadStep < 86) {
        this.dataStore.loadImage(this, this.loadStep);

        this.loadStep += 1;
      }
      else if (this.loadStep == 86) {
        try {
          gameState = 5;
        }
        catch (Exception e)
        {
        }
      }

      break;
    // Title screen: the image loads on first draw and is dropped on leaving, which also copies
    // every label into texts before the loading screen (state 0) reads them.
    case 1:
      if (this.titleImage == null) {
        try {
          this.titleImage = Image.createImage("/gfx/title.png");
        }
        catch (Exception e)
        {
        }

      }

      graphics.drawImage(this.titleImage, 0, 0, 0);

      // leave the title on a key press or once the timeout has passed
      if (((this.keyHandled == 0) && (this.lastKey != 0)) || (this.titleTimeout < this.clock)) {
        this.titleImage = null;
        System.gc();
        for (int k = 0; k < StringTable.labels.length; k++) {
          this.texts[k] = StringTable.labels[k];
        }
        setScreenState(0);
      }

      break;
    // Help and credits: key help and credits scroll together under helpScroll, and drawCentered
    // skips lines outside rows 40 to 260.
    case 2:
    {
      // Per-language start offset of the key help and lowest scroll value, both indexed by
      // language.
      int[] textOffsets = {490, 530, 600, 580, 580};
      int[] scrollLimits = {-40, -45, -50, -50, -50};
      drawBackground(graphics, 1, 0, 0);
      drawText(graphics, this.texts[TEXT_HELP], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);
      for (int line = 0; line < 7; line++) {
        // helpScroll is the scroll offset of the credits/help page. It runs from 0 down to
        // scrollLimits[language], so language must stay within 0..4 for these tables.
        drawCentered(graphics, this.texts[(TEXT_KEY_NAMES + line)], 304 + textOffsets[this.language] + this.helpScroll * 21 + line * 42, 14737632);
        drawCentered(graphics, this.texts[(TEXT_KEY_ACTIONS + line)], 326 + textOffsets[this.language] + this.helpScroll * 21 + line * 42, 16777215);
      }
      for (int line = 0; line < 35; line++) {
        drawCentered(graphics, this.texts[(TEXT_CREDITS + line)], 50 + this.helpScroll * 22 + line * 22, 16777215);
      }
      // The latch closes every frame here, key or not, so a held up or down key scrolls only one
      // step per press.
      if (this.keyHandled == 0) {
        this.keyHandled = 1;
        if (this.lastKey == KEY_SOFT_RIGHT) {
          setScreenState(5);
        }
        if (((keyState & 0x4) == 4) && (this.helpScroll < 0)) {
          this.helpScroll += 1;
        }
        if (((keyState & 0x8) == 8) && (this.helpScroll > scrollLimits[this.language])) {
          System.out.println("iscroll=" + this.helpScroll);
          this.helpScroll -= 1;
        }
      }
      // The arrows show which scroll directions remain: no up arrow at the top, no down arrow at
      // the limit.
      if (this.helpScroll == 0) {
        drawScrollArrows(graphics, 20, 0, 1);
        break;
      }
      if (this.helpScroll == scrollLimits[this.language]) {
        drawScrollArrows(graphics, 20, 1, 0);
        break;
      }
      drawScrollArrows(graphics, 20, 1, 1);
      break;
    }
    case 3:
    {
      this.horizonY = 132;
      // lift raises the scenery according to the road height near the horizon. For example, with
      // hillLift[80]=0: (132+30)/3-45 = 9 px.
      int lift = (this.horizonY + 30 + this.hillLift[80]) / 3 - 45;
      int wrapWidth = 480;
      // While paused only the overlay is drawn, and none of the race updates below run.
      if (this.pauseMenuOpen == 1) {
        paintFrame(graphics);
        break;
      }
      int colorRow = 12;
      int dim = 0;
      if (this.weather == 0) {
        // On weather 0 the sky body follows the scenery scroll, wrapped by 352 px. Its distance
        // from y=88, folded so both sides count as positive, becomes dim, which darkens the sky
        // bands.
        this.skyScroll[1] = this.skyScroll[0];
        if (this.skyScroll[1] < -194) {
          this.skyScroll[1] = this.skyScroll[1] + 352;
        }
        this.skyScroll[1] = 110 - this.skyScroll[1] + 20;
        int skyPos = this.skyScroll[1];
        if (skyPos < 88) {
          skyPos = 88 - skyPos + 88;
        }
        dim = skyPos - 88;
      }
      // sky gradient bands, darkened by the sky position
      for (int bandY = 110; bandY >= -2; bandY -= 10) {
        // 65793 is 0x010101, so dim / 4 is taken off every channel of the band.
        graphics.setColor(this.skyColors[0][colorRow] - (dim >> 2) * 65793);
        graphics.fillRect(0, bandY, screenWidth, 10);
        graphics.drawLine(0, bandY + 11, screenWidth, bandY + 11);
        graphics.drawLine(0, bandY + 13, screenWidth, bandY + 13);
        colorRow--;
      }
      // Both positions share the camera offset: the background follows skyScroll[0], the sky
      // decoration skyScroll[1].
      int bgX = this.skyScroll[0] + 80 + this.cameraX;
      int skyX = this.skyScroll[1] + 80 + this.cameraX;
      // The background is drawn again at +wrapWidth (480) so the image always covers the screen as
      // skyScroll[0] wraps. Tracks above 0 also fill the 240-px gap between the two copies.
      graphics.drawImage(this.trackBackgrounds[this.trackIndex], bgX, this.horizonY - lift - this.trackBackgrounds[this.trackIndex].getHeight() + 9, 0);
      graphics.drawImage(this.trackBackgrounds[this.trackIndex], bgX + wrapWidth, this.horizonY - lift - this.trackBackgrounds[this.trackIndex].getHeight() + 9, 0);
      if (this.trackIndex > 0) {
        graphics.drawImage(this.trackBackgrounds[this.trackIndex], bgX + 240, this.horizonY - lift - this.trackBackgrounds[this.trackIndex].getHeight() + 9, 0);
        graphics.drawImage(this.trackBackgrounds[this.trackIndex], bgX + 240 + wrapWidth, this.horizonY - lift - this.trackBackgrounds[this.trackIndex].getHeight() + 9, 0);
      }
      // On weather 1 the sky decoration shows only inside fixed scroll windows. On weather 0
      // it always shows.
      if ((this.weather == 0) || ((this.weather == 1) && (((bgX > -325) && (bgX < -313)) || ((bgX > -238) && (bgX < -218)) || ((bgX > -70) && (bgX < -50))))) {
        if (((bgX > -52) && (bgX <= 0)) || (bgX < -194)) {
          // 1048576 is 0x100000, adding 16 to the red channel, while dim / 2 darkens every
          // channel.
          graphics.setColor(this.skyColors[0][12] - (dim >> 1) * 65793 + 1048576);
          graphics.drawArc(skyX, 70, 40, 40, 0, 360);
        }
        graphics.fillArc(skyX + (skyX + (skyX >> 1)) - 90, 70, 8, 8, 0, 360);
        int[] skyOffsets = {0, 0, 0, 0, -8, -4, 0, -4, 0};
        // skyOffsets moves the sun image per track, with nine entries for tracks 0 to 8.
        graphics.drawImage(this.sunImage, bgX + 20, this.horizonY - 36 - lift + skyOffsets[this.trackIndex], 0);
        graphics.drawImage(this.sunImage, bgX + wrapWidth + 20, this.horizonY - 36 - lift + skyOffsets[this.trackIndex], 0);
      }
      // The scenery pans only after 90 race ticks and while the player is moving. The shift is
      // bendStrength*speed/2000 per frame, and the result is kept within (-480, 0].
      if ((this.bendProgress >= 90) && (this.carSpeed[0] > 0)) {
        int shift = this.bendStrength * this.carSpeed[0] / 2000;
        this.skyScroll[0] += shift;
        if (this.skyScroll[0] < -wrapWidth) {
          this.skyScroll[0] += wrapWidth;
        }
        if (this.skyScroll[0] > 0) {
          this.skyScroll[0] -= wrapWidth;
        }
      }
      // The script runs first so new bends and hills apply this frame, then the bike, road, rivals
      // and sprites; updateHorizon runs after the road is drawn, so hill changes show on the next
      // frame.
      advanceScript();
      updateCar();
      drawRoad(graphics);
      // lightning flash
      if ((this.weather == 2) && (((frameCount & 0x7f) == 10) || ((frameCount & 0x7f) == 12))) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, 132);
      }
      updateRacers(graphics);
      paintScene(graphics, 0, this.screenHeight);
      updateHorizon();
      // tiltLevel follows right and left within 0 to 24.
      if (((keyState & 0x2) == 2) && (this.tiltLevel < 24)) {
        this.tiltLevel += 1;
      }
      if (((keyState & 0x1) == 1) && (this.tiltLevel > 0)) {
        this.tiltLevel -= 1;
      }
      graphics.setColor(65280);
      // Rain only falls when weather is above 0.
      if (this.weather > 0) {
        drawParticles(graphics);
      }
      paintFrame(graphics);
      break;
    }
    // Score tables: state 4 shows high scores and 20 best times of the current track; the right
    // soft key saves them and returns to the exhibition (18) or lap record (19) menu.
    case 20:
    case 4:
      drawScoreTable(graphics);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

      font = graphics.getFont();
      if (gameState == 4)
      {
        drawShadowedText(graphics, this.texts[TEXT_HIGH_SCORES], 10, 2, 16777215);
        this.showingResults = true;
      }
      else
      {
        drawShadowedText(graphics, this.texts[TEXT_BEST_TIMES], 10, 2, 16777215);
        this.showingResults = true;
      }

      drawText(graphics, this.texts[(TEXT_TRACK_NAMES + this.trackIndex)], 10, 24, 16777215);
      drawText(graphics, this.texts[TEXT_CONTINUE], screenWidth - font.stringWidth(this.texts[TEXT_CONTINUE]) - 2, 290, 16777215);
      if ((this.lastKey != KEY_SOFT_RIGHT) || (this.keyHandled != 0)) break;
      this.dataStore.syncHighScores(this, 1);

      if (gameState == 4) {
        setScreenState(18);
        this.showingResults = false;
      }
      else
      {
        setScreenState(19);
        this.showingResults = false;
      }

      break;
    // Main menu; the continue-career and exit prompts are drawn in its place while open.
    case 5:
      if ((this.keyHandled == 0) && ((this.lastKey == KEY_NUM5) || (this.lastKey == KEY_CODE_FIRE) || (this.lastKey == KEY_SOFT_LEFT)))
      {
        // A confirm on the main menu resolves its sub-dialogs first: the advance prompt
        // (continuePrompt), then the exit prompt (exitPrompt), and only then the selected gameMode.
        if (this.continuePrompt > 0) {
          // Row 1 starts a new rider; row 0 loads the saved career and opens the schedule (16)
          // with the player at the back of the grid.
          if (this.yesNoIndex == 1) {
            setScreenState(9);
            this.qualified = 0;

            resetCareer();
          } else {
            this.qualified = 0;
            this.playerRank = 8; this.qualifyingRank = 8;

            this.dataStore.syncCareer(this, 0);

            setScreenState(16);
          }
        } else if (this.exitPrompt == 1) {
          if (this.yesNoIndex == 1) {
            this.exitPrompt = 0;
          } else {
            MotoGP2.running = false;
          }
          this.keyHandled = 1;
        } else if (this.gameMode == 0) {
          setScreenState(6);
        } else if (this.gameMode == 2) {
          setScreenState(18);
        } else if (this.gameMode == 3) {
          setScreenState(19);
        } else if (this.gameMode == 4) {
          setScreenState(21);
        } else if (this.gameMode == 5) {
          setScreenState(2);
          this.helpScroll = 0;
        }
        else if (this.gameMode == 6) {
          this.exitPrompt = 1; this.yesNoIndex = 1; this.keyHandled = 1;
        } else if (this.dataStore.hasSavedCareer(this)) {
          this.continuePrompt = 1;

          this.keyHandled = 1;
        }
        else {
          setScreenState(9);
          this.qualified = 0;

          resetCareer();
        }

      }

      // The key is handled before drawing, so after a screen change this frame still draws the
      // main menu once.
      drawBackground(graphics, 0, 0, 1);

      if (this.continuePrompt > 0) {
        drawCentered(graphics, this.texts[TEXT_CONTINUE_CAREER], 54, 16777200);
        this.yesNoIndex = drawMenu(graphics, this.yesNoIndex, TEXT_YES_NO, 2, 94, 90, 16);
      } else if (this.exitPrompt > 0) {
        drawCentered(graphics, this.texts[TEXT_CONFIRM_QUIT], 64, 16777215);
        this.yesNoIndex = drawMenu(graphics, this.yesNoIndex, TEXT_YES_NO, 2, 94, 96, 22);
      } else {
        graphics.getFont();
        this.gameMode = drawMenu(graphics, this.gameMode, TEXT_MAIN_MENU, 7, 16, 58, 18);
      }

      break;
    // Mode menus of race (6), exhibition (18) and lap records (19) share one layout; confirm acts
    // on the selected row.
    case 6:
    case 18:
    case 19:
      drawBackground(graphics, 1, 0, 1);

      for (int m = 0; m < 4; m++) {
        // Half of the rider's base stats become rideStats for races outside the career.
        this.rideStats[m] = (GameTables.riderStats[this.riderIndex][m] >> 1);
      }

      if (gameState == 6) {
        drawText(graphics, this.texts[(TEXT_MAIN_MENU + 0)], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);
      }
      else if (gameState == 18) {
        drawText(graphics, this.texts[(TEXT_MAIN_MENU + 2)], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);
      }
      else {
        drawText(graphics, this.texts[(TEXT_MAIN_MENU + 3)], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);
      }

      if (gameState == 19)
        this.raceMenuIndex = drawMenu(graphics, this.raceMenuIndex, TEXT_TRIAL_MENU, 4, 16, 42, 16);
      else {
        this.raceMenuIndex = drawMenu(graphics, this.raceMenuIndex, TEXT_RACE_MENU, 4, 16, 42, 16);
      }
      if ((this.lastKey == KEY_SOFT_RIGHT) && (this.keyHandled == 0)) {
        setScreenState(5);
      }

      // menuSlide[3] doubles as a hide flag for the summary box while it is non-zero.
      if (this.menuSlide[3] == 0) {
        graphics.setColor(0);
        graphics.fillRect(16, 140, 204, 98);

        drawText(graphics, this.texts[TEXT_SUMMARY] + this.texts[(TEXT_TRACK_NAMES + this.trackIndex)], 20, 144, 16777215);
        drawText(graphics, this.texts[(TEXT_SUMMARY + 1)] + this.texts[(TEXT_WEATHERS + this.weather)], 20, 166, 16777215);
        drawText(graphics, this.texts[(TEXT_SUMMARY + 2)] + GameTables.riderNames[this.riderIndex], 20, 188, 16777215);

        if ((gameState != 19) && (gameState != 18)) {
          drawText(graphics, this.texts[(TEXT_SUMMARY + 3)] + this.texts[(TEXT_LAP_NUMERALS + this.laps)], 20, 210, 16777215);
        }
      }
      if ((this.keyHandled == 0) && ((this.lastKey == KEY_NUM5) || (this.lastKey == KEY_CODE_FIRE) || (this.lastKey == KEY_SOFT_LEFT)))
      {
        switch (this.raceMenuIndex) {
        case 0:
          // Row 0 starts the race from the back of the grid and clears this track's exhibition
          // total.
          this.playerRank = 8; this.qualifyingRank = 8;

          this.bonusTotals[this.trackIndex] = 0;

          startRace(graphics);
          break;
        case 1:
          setScreenState(7);
          break;
        case 2:
          setScreenState(8);
          break;
        // Row 3 opens the best-times table in state 19 and the difficulty menu elsewhere.
        case 3:
          if (gameState == 19)
            setScreenState(20);
          else
            setScreenState(14);
          break;
        }
      }
      break;
    // Track screen (7) and career schedule (16) share a nine-row track list; 16 adds the career
    // panel and a save prompt on leaving.
    case 7:
    case 16:
      drawBackground(graphics, 0, 0, 1);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

      if (gameState == 7) {
        this.trackIndex = drawMenu(graphics, this.trackIndex, TEXT_TRACK_NAMES, 9, 1, 40, 16);
        drawText(graphics, this.texts[TEXT_BACK], screenWidth - font.stringWidth(this.texts[TEXT_BACK]) - 4, 290, 16777215);

        drawText(graphics, this.texts[(TEXT_RACE_MENU + 1)], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);
      }
      else {
        if (this.savePrompt == 0) {
          this.trackIndex = drawMenu(graphics, this.trackIndex, TEXT_TRACK_NAMES, 9, 1, 40, 16);
          drawText(graphics, this.texts[TEXT_QUIT], screenWidth - font.stringWidth(this.texts[TEXT_QUIT]) - 4, 290, 16777215);

          drawText(graphics, this.texts[TEXT_STATUS], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);
        }

      }

      // While open, the save prompt replaces the list and the panel.
      if (this.savePrompt > 0) {
        drawBackground(graphics, 0, 0, 1);
        drawCentered(graphics, this.texts[TEXT_SAVE_CAREER], 54, 16777200);
        this.yesNoIndex = drawMenu(graphics, this.yesNoIndex, TEXT_YES_NO, 2, 74, 90, 16);
      } else if (this.menuSlide[8] == 0) {
        if (gameState == 7) {
          // Tracks 2 and 8 draw their map at a different origin.
          if ((this.trackIndex != 2) && (this.trackIndex != 8)) {
            graphics.drawImage(this.trackMaps[this.trackIndex], 144, 40, 0); } else {
            graphics.drawImage(this.trackMaps[this.trackIndex], 150, 33, 0);
          }
          graphics.setClip(120, 88, 32, 22);
          // The clip shows one 32-pixel flag from the strip.
          graphics.drawImage(this.flagsImage, 120 - 32 * this.trackIndex, 88, 0);
          graphics.setClip(0, 0, screenWidth, screenHeight);
          drawText(graphics, this.texts[(TEXT_TRACK_NAMES + this.trackIndex)], 120, 112, 16777215);
          drawText(graphics, this.texts[(TEXT_COUNTRIES + this.trackIndex)], 120, 134, 12632256);
          graphics.drawImage(this.weatherIcons, 120, 156, 0);
          graphics.setColor(16776960);
          graphics.drawRect(120 + this.weather * 30, 156, 27, 28);
          if (this.trackLocked[this.trackIndex] == 1) {
            drawText(graphics, this.texts[TEXT_LOCKED], 120, 50, 16776960);
          }
        }
        else {
          drawCareerPanel(graphics);
        }
      }
      // Career confirm: with the save prompt open, row 0 saves before returning to the main menu;
      // otherwise only the current round's track opens the round menu (17).
      if (((this.lastKey == KEY_CODE_FIRE) || (this.lastKey == KEY_SOFT_LEFT) || (this.lastKey == KEY_NUM5)) && (this.keyHandled == 0) && (this.gameMode == 1))
      {
        if (this.savePrompt > 0) {
          if (this.yesNoIndex == 0)
          {
            this.dataStore.syncCareer(this, 1);
          }
          setScreenState(5);
          this.qualified = 0;

          resetCareer();
        }
        else if (this.roundNo == this.trackIndex + 1)
          setScreenState(17);
      }
      // On the track screen (7), any confirm or back key returns to the mode's menu. On state 16,
      // only back works, and it opens the confirm dialog (savePrompt) instead of leaving.
      if (((this.lastKey == KEY_SOFT_RIGHT) || ((this.lastKey == KEY_SOFT_LEFT) && (gameState == 7)) || ((this.lastKey == KEY_NUM5) && (gameState == 7)) || ((this.lastKey == KEY_CODE_FIRE) && (gameState == 7))) && (this.keyHandled == 0)) {
        if (gameState == 16) {
          this.savePrompt = 1;
        } else if (this.gameMode < 2)
          setScreenState(6);
        else if (this.gameMode == 2)
          setScreenState(18);
        else
          setScreenState(19);
      }
      // Left/right changes weather within 0..2, one step per press.
      if (this.keyHandled == 0) {
        if ((keyState & 0x2) == 2) {
          if (this.weather < 2) {
            this.weather += 1;
          }
          this.keyHandled = 1;
        }
        if ((keyState & 0x1) == 1) {
          if (this.weather > 0) {
            this.weather -= 1;
          }
          this.keyHandled = 1;
        }
      }

      break;
    // Rider screen: left and right cycle through the eight riders, and any confirm or back key
    // returns to the mode menu.
    case 8:
      drawBackground(graphics, 1, 0, 1);

      drawText(graphics, this.texts[(TEXT_RACE_MENU + 2)], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);
      graphics.setClip(8, 42, 32, 32);
      graphics.drawImage(this.ridersImage, 8 - 32 * this.riderIndex, 42, 0);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      drawText(graphics, GameTables.riderNames[this.riderIndex], 50, 42, 16777215);
      graphics.drawImage(this.menuBikeImage, 130 + this.titleSlide, 130, 0);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

      i = 0;
      // The stat bars move 56 px right when language > 0, which leaves room for longer labels.
      if (this.language > 0) i = 56;

      if (this.titleSlide == 0) {
        for (int n = 0; n < 4; n++) {
          drawText(graphics, this.texts[(TEXT_RIDER_STATS + n)], 4, 130 + n * 22, 12632256);

          graphics.setColor(4210752);
          graphics.fillRect(109 + i, 139 + n * 22, 50, 8);

          graphics.setColor(15790080);
          // Bars show half the base stat, so a stat of 100 fills the 50-pixel track.
          graphics.fillRect(110 + i, 140 + n * 22, GameTables.riderStats[this.riderIndex][n] >> 1, 6);
        }

      }

      for (int n = 0; n < 3; n++) {
        drawShadowedText(graphics, this.texts[(TEXT_BIKES + this.riderIndex * 3 + n)], 50, 62 + n * 22, 16777215);
      }

      if (((this.lastKey == KEY_SOFT_RIGHT) || (this.lastKey == KEY_SOFT_LEFT) || (this.lastKey == KEY_NUM5) || (this.lastKey == KEY_CODE_FIRE)) && (this.keyHandled == 0)) {
        if (this.gameMode < 2)
          setScreenState(6);
        else if (this.gameMode == 2) {
          setScreenState(18);
        }
        else {
          setScreenState(19);
        }
      }
      drawSideArrows(graphics, 125);

      if (this.keyHandled == 0) {
        if ((keyState & 0x2) == 2) {
          this.riderIndex += 1;
          this.keyHandled = 1;
        }

        if ((keyState & 0x1) == 1) {
          this.riderIndex -= 1;
          this.keyHandled = 1;
        }
      }

      // riderIndex wraps through 0..7 with &7, so stepping left from 0 gives 7 and there are
      // exactly 8 riders.
      this.riderIndex &= 7;

      break;
    // Career rider creation menu.
    case 9:
      drawBackground(graphics, 1, 0, 1);
      drawText(graphics, this.texts[TEXT_CREATE_RIDER], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);
      graphics.drawImage(this.menuBikeImage, 105 + this.titleSlide, 150, 0);

      this.riderMenuIndex = drawMenu(graphics, this.riderMenuIndex, TEXT_RIDER_MENU, 5, 1, 40, 35);

      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      if ((this.lastKey == KEY_SOFT_RIGHT) && (this.keyHandled == 0)) {
        setScreenState(5);
      }
      if ((this.keyHandled == 0) && ((this.lastKey == KEY_CODE_FIRE) || (this.lastKey == KEY_SOFT_LEFT) || (this.lastKey == KEY_NUM5))) {
        // The name screens open with the cursor on button 41.
        this.cursorPos = 41;

        if (this.riderMenuIndex == 0)
          setScreenState(14);
        else if (this.riderMenuIndex == 1)
          setScreenState(10);
        else if (this.riderMenuIndex == 2)
          setScreenState(11);
        else if (this.riderMenuIndex == 3)
          setScreenState(12);
        else {
          setScreenState(13);
        }
      }

      this.riderIndex &= 7;

      break;
    // Name entry for the rider (10) or team (11); both edit a 12-character array and its typed
    // length.
    case 10:
    case 11:
      drawBackground(graphics, 1, 0, 1);

      Font keyFont = graphics.getFont();
      int nameLength;
      if (gameState == 10) {
        nameLength = this.playerNameLength;
        drawText(graphics, this.texts[TEXT_RIDER_NAME], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);
        drawText(graphics, String.valueOf(this.playerName), 20, 160, 16711680);
      } else {
        nameLength = this.teamNameLength;
        drawText(graphics, this.texts[TEXT_TEAM_NAME], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);
        drawText(graphics, String.valueOf(this.teamName), 20, 160, 16711680);
      }
      // A grid of 36 keys: three full rows of 10 and six in the fourth, indices 0 to 35 in
      // keyboardChars.
      for (int col = 0; col < 10; col++)
      {
        graphics.setColor(0);

        graphics.fillRect(18 + col * 14, 50, 12, 16);
        graphics.fillRect(18 + col * 14, 70, 12, 16);
        graphics.fillRect(18 + col * 14, 90, 12, 16);

        if (col < 6) graphics.fillRect(18 + col * 14, 110, 12, 16);

        drawText(graphics, GameTables.keyboardChars[col], 19 + col * 14, 48, 16777215);
        drawText(graphics, GameTables.keyboardChars[(col + 10)], 19 + col * 14, 68, 16777215);
        drawText(graphics, GameTables.keyboardChars[(col + 20)], 19 + col * 14, 88, 16777215);
        drawText(graphics, GameTables.keyboardChars[(col + 30)], 19 + col * 14, 108, 16777215);
      }

      // Two action labels per language, at 2 * language and 2 * language + 1.
      drawText(graphics, GameTables.keyboardActions[(0 + (this.language << 1))], 19, 128, 16777215);

      drawText(graphics, GameTables.keyboardActions[(1 + (this.language << 1))], 19 + keyFont.stringWidth(GameTables.keyboardActions[(0 + (this.language << 1))]) + 6, 128, 16777215);

      graphics.setColor(16711680);

      // cursor 40 and 41 are the two action buttons, 0..35 the character grid
      if (this.cursorPos == 40) {
        graphics.drawRect(17, 128, keyFont.stringWidth(GameTables.keyboardActions[(0 + (this.language << 1))]) + 2, 21);
      }
      else if (this.cursorPos == 41) {
        graphics.drawRect(17 + keyFont.stringWidth(GameTables.keyboardActions[(0 + (this.language << 1))]) + 6, 128, keyFont.stringWidth(GameTables.keyboardActions[(1 + (this.language << 1))]) + 2, 21);
      }
      else
      {
        // Cursor 23 lies in column 23 - 20 = 3 and row 2, so its box is at x 18 + 42 = 60 and y 51
        // + 40 = 91.
        graphics.drawRect(18 + (this.cursorPos - this.cursorPos / 10 * 10) * 14, 51 + this.cursorPos / 10 * 20, 11, 16);
      }
      if (this.keyHandled == 0)
      {
        if ((this.lastKey == KEY_CODE_FIRE) || (this.lastKey == KEY_SOFT_LEFT) || (this.lastKey == KEY_NUM5)) {
          this.keyHandled = 1;
          char[] chosen = new char[1];
          // Button 40 appends a space and button 41 deletes the last character by blanking it,
          // blanking index 0 when nothing is typed; keys add their character while fewer than 12
          // are typed.
          if (this.cursorPos == 40) {
            if (nameLength < 12) {
              if (gameState == 10) this.playerName[nameLength] = ' '; else
                this.teamName[nameLength] = ' ';
              nameLength++;
            }
          } else if (this.cursorPos == 41) {
            if (nameLength > 0) nameLength--;
            if (gameState == 10) this.playerName[nameLength] = ' '; else
              this.teamName[nameLength] = ' ';
          }
          else {
            chosen = GameTables.keyboardChars[this.cursorPos].toCharArray();
            if (nameLength < 12)
              if (gameState == 10) this.playerName[nameLength] = chosen[0]; else
                this.teamName[nameLength] = chosen[0];
            if (nameLength < 12) nameLength++;
          }
        }

        // Right from key 35 jumps to button 40 and left from 40 returns to 35; down from the last
        // rows lands on 40, and up from 40 or 41 goes to 30 or 31.
        if ((keyState & 0x2) == 2) {
          if (this.cursorPos < 41) this.cursorPos += 1;
          if (this.cursorPos == 36) {
            this.cursorPos = 40;
          }
          this.keyHandled = 1;
        }

        if ((keyState & 0x1) == 1) {
          if (this.cursorPos > 0) this.cursorPos -= 1;
          if (this.cursorPos == 39) {
            this.cursorPos = 35;
          }
          this.keyHandled = 1;
        }

        if ((keyState & 0x8) == 8) {
          if (this.cursorPos < 40) this.cursorPos += 10;
          if (this.cursorPos > 35) {
            this.cursorPos = 40;
          }
          this.keyHandled = 1;
        }

        if ((keyState & 0x4) == 4) {
          if (this.cursorPos >= 10) this.cursorPos -= 10;
          this.keyHandled = 1;
        }

      }

      // The text cursor blinks with a 512 ms period, visible in the first half.
      if ((this.clock & 0x1FF) < 256L) {
        if (gameState == 10) {
          drawText(graphics, "_", 20 + font.stringWidth(String.valueOf(this.playerName).substring(0, nameLength)), 160, 16776960);
        }
        else {
          drawText(graphics, "_", 20 + font.stringWidth(String.valueOf(this.teamName).substring(0, nameLength)), 160, 16776960);
        }
      }

      // The edited length is stored back into whichever name this screen edits.
      if (gameState == 10) this.playerNameLength = nameLength; else {
        this.teamNameLength = nameLength;
      }
      if ((this.lastKey == KEY_SOFT_RIGHT) && (this.keyHandled == 0)) {
        setScreenState(9);
      }
      break;
    // Bike choice; any confirm or back key returns to rider creation.
    case 12:
      drawBackground(graphics, 1, 0, 1);
      drawText(graphics, this.texts[TEXT_CHOOSE_BIKE], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);
      if (this.titleSlide == 0) {
        graphics.setColor(16776960);
        graphics.drawRect(20, 45, 196, 54);
        graphics.drawRect(21, 46, 194, 52);
        for (int m = 1; m < 3; m++) {
          drawCentered(graphics, this.texts[(TEXT_BIKES + this.bikeIndex * 3 + m)], 33 + m * 20, 16777215);
        }
      }

      graphics.drawImage(this.menuBikeImage, 40 + (this.titleSlide << 1), 92, 0);
      if (((this.lastKey == KEY_SOFT_RIGHT) || (this.lastKey == KEY_SOFT_LEFT) || (this.lastKey == KEY_NUM5) || (this.lastKey == KEY_CODE_FIRE)) && (this.keyHandled == 0)) {
        setScreenState(9);
      }
      drawSideArrows(graphics, 125);

      if (this.keyHandled == 0) {
        if ((keyState & 0x2) == 2) {
          // Bikes 4..6 are skipped in both directions: right goes from 3 to 7, left goes from 7
          // to 3.
          if (this.bikeIndex < 7) {
            this.bikeIndex += 1;
          }
          if (this.bikeIndex == 4) {
            this.bikeIndex = 7;
          }
          this.keyHandled = 1;
        }
        if ((keyState & 0x1) == 1) {
          if (this.bikeIndex > 0) {
            this.bikeIndex -= 1;
          }
          if (this.bikeIndex == 6) {
            this.bikeIndex = 3;
          }
          this.keyHandled = 1;
        }
      }

      break;
    // Nationality choice, showing the flag and the country name.
    case 13:
      drawBackground(graphics, 1, 0, 1);

      drawText(graphics, this.texts[TEXT_NATIONALITY], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);

      graphics.setClip(32, 55, 32, 22);
      graphics.drawImage(this.flagsImage, 32 - 32 * this.nationality, 55, 0);
      graphics.setClip(0, 0, screenWidth, screenHeight);

      drawText(graphics, this.texts[(TEXT_COUNTRIES + this.nationality)], 72, 60, 16776960);

      if (this.titleSlide == 0) {
        graphics.setColor(16776960);
        graphics.drawRect(20, 45, 182, 44);
        graphics.drawRect(21, 46, 180, 42);
      }

      graphics.drawImage(this.menuBikeImage, 40 + (this.titleSlide << 1), 88, 0);

      if (((this.lastKey == KEY_SOFT_RIGHT) || (this.lastKey == KEY_SOFT_LEFT) || (this.lastKey == KEY_NUM5) || (this.lastKey == KEY_CODE_FIRE)) && (this.keyHandled == 0)) {
        setScreenState(9);
      }
      drawSideArrows(graphics, 125);

      if (this.keyHandled == 0) {
        if ((keyState & 0x2) == 2) {
          this.nationality += 1;
          this.keyHandled = 1;
        }

        if ((keyState & 0x1) == 1) {
          this.nationality -= 1;
          this.keyHandled = 1;
        }
      }

      // nationality wraps through 0..7, like the rider index.
      this.nationality &= 7;

      break;
    // Difficulty menu, reached from the race and exhibition menus and from career rider creation.
    case 14:
      drawBackground(graphics, 1, 0, 1);
      drawText(graphics, this.texts[TEXT_DIFFICULTY], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);
      this.difficulty = drawMenu(graphics, this.difficulty, TEXT_DIFFICULTIES, 4, 40, 56, 20);

      if (((this.lastKey != KEY_CODE_FIRE) && (this.lastKey != KEY_SOFT_RIGHT) && (this.lastKey != KEY_SOFT_LEFT) && (this.lastKey != KEY_NUM5)) || (this.keyHandled != 0))
        break;
      // Race and exhibition return to their menu on any of these keys; in the career confirm opens
      // point assignment before the first race and back returns to rider creation.
      if ((this.gameMode == 0) || (this.gameMode == 2)) {
        if (this.gameMode == 0)
          setScreenState(6);
        else
          setScreenState(18);
      }
      else if ((this.lastKey == KEY_CODE_FIRE) || (this.lastKey == KEY_SOFT_LEFT) || (this.lastKey == KEY_NUM5)) {
        this.pointsAfterRace = 0;
        setScreenState(15);
      }
      else {
        setScreenState(9);
      }

      break;
    // Point assignment: right moves a point from the pool (bonus) to the selected stat and left
    // moves it back.
    case 15:
      try {
        if (this.pointsAfterRace == 0)
        {
          drawBackground(graphics, 1, 0, 0);
        }
        else {
          drawBackground(graphics, 0, 0, 0);
        }

        // The continue label shows only when the pool is empty, the same rule confirm uses below.
        if (this.bonus == 0) drawText(graphics, this.texts[TEXT_CONTINUE], 8, 290, 16777215);

        drawText(graphics, this.texts[TEXT_ASSIGN_POINTS], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);

        drawText(graphics, this.texts[TEXT_POINTS_WON], 10, 42, 16777215);

        drawText(graphics, this.texts[TEXT_POINTS_TO_ASSIGN], 10, 64, 16777215);

        drawText(graphics, "" + this.lastBonus, 200, 42, 16777215);

        drawText(graphics, "" + this.bonus, 200, 64, 16777215);

        this.statIndex = drawMenu(graphics, this.statIndex, TEXT_BIKE_STATS, 4, 1, 96, 18);

        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // Bars wait until row 3 has slid in, and are not drawn for language 3.
        if (this.menuSlide[3] == 0) {
          for (int row = 0; row < 4; row++) {
            if (this.language != 3) {
              graphics.setColor(16776960);
              // Each stat bar fills creditValues[row] of 50 pixels and blacks out the rest.
              graphics.fillRect(153, 105 + 22 * row, this.creditValues[row], 12);

              graphics.setColor(0);
              graphics.fillRect(153 + this.creditValues[row], 105 + 22 * row, 50 - this.creditValues[row], 13);

              graphics.setColor(16711680);
              graphics.drawRect(151, 104 + 22 * row, 51, 14);
            }

            drawText(graphics, "" + this.creditValues[row], 212, 100 + 22 * row, 16777215);
          }

        }

        // Back works only before the first race (pointsAfterRace 0), returning to difficulty.
        if ((this.lastKey == KEY_SOFT_RIGHT) && (this.keyHandled == 0))
          if (this.pointsAfterRace == 0) setScreenState(14);

        // Confirm starts the game only once every bonus point has been spent. weather is then
        // picked from the frame counter's low two bits: 0,0,1,2.
        if (((this.lastKey == KEY_SOFT_LEFT) && (this.keyHandled == 0) && (this.bonus == 0)) || ((this.lastKey == KEY_NUM5) && (this.keyHandled == 0) && (this.bonus == 0)) || ((this.lastKey == KEY_CODE_FIRE) && (this.keyHandled == 0) && (this.bonus == 0)))
        {
          this.playerRank = 8;
          this.weather = this.randomWeathers[(frameCount & 0x3)];
          setScreenState(16);
        }

        if (this.keyHandled == 0) {
          if (((keyState & 0x2) == 2) &&
            (this.bonus > 0)) {
            this.creditValues[this.statIndex] += 1; this.bonus -= 1;
            this.keyHandled = 1;
          }

          if ((keyState & 0x1) == 1) {
            if (this.creditValues[this.statIndex] > 0) {
              this.creditValues[this.statIndex] -= 1; this.bonus += 1;
            }
            this.keyHandled = 1;
          }

        }

        drawSideArrows(graphics, 125);

        // The assigned points become the career stats, copied every frame.
        for (int row = 0; row < 4; row++) {
          this.rideStats[row] = this.creditValues[row];
        }
      } catch (Exception e) {
        System.out.println("in DISTRIBUTECREDITS:::" + e.toString()); } break;
    // Career round menu: choose a session for the current track, or go back to the schedule.
    case 17:
      drawBackground(graphics, 1, 0, 1);

      drawText(graphics, this.texts[TEXT_SCHEDULE], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);
      this.session = drawMenu(graphics, this.session, TEXT_SESSIONS, 3, 4, 120, 16);
      // When qualified is 1, option 1 cannot stay selected and is pushed to 2.
      if ((this.session == 1) && (this.qualified == 1)) this.session = 2;
      // Map and panel wait until the third row has slid in.
      if (this.menuSlide[2] == 0) {
        graphics.drawImage(this.trackMaps[this.trackIndex], 2, 47, 0);
        drawCareerPanel(graphics);
      }

      if (((this.lastKey == KEY_CODE_FIRE) || (this.lastKey == KEY_SOFT_LEFT) || (this.lastKey == KEY_NUM5)) && (this.keyHandled == 0))
      {
        if (this.session == 1)
        {
          this.qualified = 0;
          this.bestLap = 0L;
        }

        startRace(graphics);
      }

      if ((this.lastKey == KEY_SOFT_RIGHT) && (this.keyHandled == 0)) {
        setScreenState(16);
      }
      break;
    // Options: row 0 opens the lap count, row 1 toggles sound.
    case 21:
      drawBackground(graphics, 1, 0, 1);

      drawText(graphics, this.texts[TEXT_OPTIONS], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);

      this.optionsIndex = drawMenu(graphics, this.optionsIndex, TEXT_OPTIONS_MENU, 2, 16, 62, 16);
      if ((this.keyHandled == 0) && ((this.lastKey == KEY_CODE_FIRE) || (this.lastKey == KEY_SOFT_LEFT) || (this.lastKey == KEY_NUM5)))
      {
        if (this.optionsIndex == 0) {
          setScreenState(23);
        }
        else if (this.optionsIndex == 1)
        {
          // soundOn switches between 0 and 1 and is saved right away. 0 stops the music and 1
          // restarts it.
          this.soundOn = (1 - this.soundOn);
          this.dataStore.syncSettings(this, 1);

          if (this.soundOn == 0) {
            stopMusic();
          } else {
            playMidi("/1.mid");
          }
          this.keyHandled = 1;
        }

      }

      if ((this.lastKey == KEY_SOFT_RIGHT) && (this.keyHandled == 0)) {
        setScreenState(5);
      }
      break;
    // Lap count menu; any confirm or back key saves settings and returns to options.
    case 23:
      drawBackground(graphics, 1, 0, 1);
      drawText(graphics, this.texts[(TEXT_OPTIONS_MENU + 0)], 16 + this.titleSlide, 20, 16777215 - this.titleSlide * 131586);

      this.lapsIndex = drawMenu(graphics, this.lapsIndex, TEXT_LAP_CHOICES, 4, 16, 62, 16);
      // laps runs from 1 and is one more than the menu row.
      this.laps = (this.lapsIndex + 1);
      if (((this.lastKey == KEY_SOFT_RIGHT) || (this.lastKey == KEY_SOFT_LEFT) || (this.lastKey == KEY_NUM5) || (this.lastKey == KEY_CODE_FIRE)) && (this.keyHandled == 0)) {
        setScreenState(21);
        this.dataStore.syncSettings(this, 1);
      }

      break;
    // Splash drawing; runFrame switches the steps and drops the images.
    case 24:
      try
      {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        if (this.splashStep == 0) {
          if (this.logoImage == null) {
            try {
              this.logoImage = Image.createImage("/gfx/logo1.png");
            }
            catch (Exception e)
            {
            }
          }

          // The first step's two logos are anchored at their bottom centre.
          graphics.drawImage(this.logoImage, 120, 160, Graphics.HCENTER | Graphics.BOTTOM);

          if (this.logoBig == null) {
            try {
              this.logoBig = Image.createImage("/gfx/logo.png");
            }
            catch (Exception e)
            {
            }
          }

          graphics.drawImage(this.logoBig, 120, 190, Graphics.HCENTER | Graphics.BOTTOM);
        } else if (this.splashStep == 1)
        {
          if (this.logoImage == null) {
            try {
              this.logoImage = Image.createImage("/gfx/logo2.png");
            }
            catch (Exception e)
            {
            }
          }

          // This logo is centred on the point, while the two of the first step stand on theirs.
          graphics.drawImage(this.logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
      }
      catch (Exception e)
      {
        System.out.println("in SELECTLANGUAGE::" + e.toString());
      }
      break;
    default:
      break;
    }
    // A frame that starts with no pending key reopens the latch; since a handled press sets
    // lastKey to 0 below, each press is acted on at most once and the following frame reopens the
    // latch.
    if (this.lastKey == 0) {
      this.keyHandled = 0;
    }
    // once a key press has been handled, clear its direction bit
    if (this.keyHandled != 0)
    {
      if ((this.lastKey == KEY_NUM2) || (this.lastKey == KEY_CODE_UP)) {
        keyState &= 0xfb;
      } else if ((this.lastKey == KEY_NUM8) || (this.lastKey == KEY_CODE_DOWN)) {
        keyState &= 0xf7;
      } else if ((this.lastKey == KEY_NUM4) || (this.lastKey == KEY_CODE_LEFT)) {
        keyState &= 0xfe;
      } else if ((this.lastKey == KEY_NUM6) || (this.lastKey == KEY_CODE_RIGHT))
      {
        keyState &= 0xfd;
      }
      // Clearing lastKey also keeps screens that test lastKey without the latch from acting again
      // next frame.
      this.lastKey = 0;
    }
  }

   /**
    * Race overlay drawn after the scene: the results screens once the race is over and the bike
    * has stopped, else the pause menu while open or sliding out, else the HUD with rank counting,
    * speedometer, lap and session timers, start lights, track map dots and the bend warning. The
    * results and pause branches return early, so the HUD is not drawn under them.
    */
   private void paintFrame(Graphics g)
   {
      // Race finished: results and standings screens
      if (finishTime > 0L && carSpeed[0] == 0)
      {
         // Mode 1 before confirmation goes straight to screen 17. The rank shown there is restored
         // from qualifyingRank, the rank computed at the last finish.
         if (gameMode == 1 && session == 0)
         {
            setScreenState(17);
            playerRank = qualifyingRank;
            return;
         }
         // Lap records: the best lap enters this track's best-time table before the table is
         // shown.
         if (gameMode == 3)
         {
            insertRecord(String.valueOf(playerName), (int) bestLap);
            setScreenState(20);
            return;
         }
         g.drawImage(headerImage, 0, 0, 0);
         g.drawImage(footerImage, 0, screenHeight - footerImage.getHeight(), 0);
         g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         // Exhibition results: the five bonus rows and the track total; the right soft key enters
         // the total into the high scores.
         if (gameMode == 2)
         {
            Font f = g.getFont();
            g.setColor(0x000000);
            g.fillRect(0, 0 + 0x30, screenWidth, 0xec);
            drawShadowedText(g, texts[TEXT_EXHIBITION_RESULTS], 0x0a, 2, 0xffffff);
            showingResults = true;
            drawText(g, texts[TEXT_TRACK_NAMES + trackIndex], 0x0a, 0x18, 0xffffff);
            drawText(g, texts[TEXT_CONTINUE], screenWidth - f.stringWidth(texts[TEXT_CONTINUE]) - 2, screenHeight
                  - 30, 0xffffff);
            for (int k = 0; k < 5; k++)
            {
               drawText(g, texts[TEXT_BONUS_NAMES + k], 0x06, 0x36 + k * 0x16, 0xffffff);
               drawText(g, "" + bonusPoints[k], 0xba, 0x36
                     + k * 0x16, 0xffffff);
            }
            drawText(g, texts[TEXT_TOTAL], 0x1a, 0xae, 0xffffff);
            drawText(g, "" + bonusTotals[trackIndex], 0xba,
                  0xae, 0xffffff);
            // The Right soft key (-7) is honoured only when keyHandled is clear, which debounces
            // the key until it is released elsewhere.
            if (lastKey == KEY_SOFT_RIGHT && keyHandled == 0)
            {
               insertScore(String.valueOf(playerName), bonusTotals[trackIndex]);
               setScreenState(4);
            }
            return;
         }
         else
         {
            // Header: standings after the first confirm of a scored career race, points after
            // qualifying, race results otherwise.
            if (showStandings > 0)
            {
               if (trackIndex == 8)
               {
                  drawShadowedText(g, texts[TEXT_FINAL_STANDINGS], 10, 2, 0xffffff);
               }
               else
               {
                  drawShadowedText(g, texts[TEXT_STANDINGS], 10, 2, 0xffffff);
               }
            }
            else if (gameMode == 1 && session == 1)
            {
               drawShadowedText(g, texts[TEXT_POINTS], 10, 2, 0xffffff);
               showingResults = true;
            }
            else
            {
               drawShadowedText(g, texts[TEXT_RACE_RESULTS], 10, 2, 0xffffff);
               showingResults = true;
            }
            Font f = g.getFont();
            drawText(g, texts[TEXT_TRACK_NAMES + trackIndex], 10, 24, 0xffffff);
            // Career races continue to the next step; other results exit.
            if (gameMode == 1
                  && session == 2)
            {
               drawText(g, texts[TEXT_CONTINUE], screenWidth - f.stringWidth(texts[TEXT_CONTINUE]) - 2, screenHeight - 30,
                     0xffffff);
            }
            else
            {
               drawText(g, texts[TEXT_EXIT], screenWidth - f.stringWidth(texts[TEXT_EXIT]) - 2, screenHeight - 30,
                     0xffffff);
            }
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            int item = 0;
            // Eight rows 26 pixels apart from y 63, each with a place number, a name, and a time
            // or points.
            for (int row = 1; row < 9; row++)
            {
               g.setColor(0x800000);
               g.fillRect(2, 0x25 + row * 0x1a, 14, 22);
               drawText(g, "" + row, 0x06, 0x28 + row * 0x1a, 0xffffff);
               g.setColor(0x000000);
               g.fillRect(20, 0x25 + row * 0x1a, 0x8a, 22);
               g.fillRect(0xa4, 0x25 + row * 0x1a, 0x44, 22);
               if (showStandings > 0)
               {
                  if (carOrder[row - 1] == 0)
                  {
                     drawText(g, String.valueOf(playerName), 23, 0x26 + row * 0x1a, 0xffffff);
                     finalPlace = row;
                  }
                  else
                  {
                     // In the final standings, carOrder maps a standings row to a car index, and
                     // car 0 is the player. finalPlace records the row where the player landed.
                     drawText(g, GameTables.riderNames[carOrder[row - 1]], 23, 0x26 + row * 0x1a, 0xffffff);
                  }
                  drawText(g, "" + scores[carOrder[row - 1]], 0xa6, 0x26 + row * 0x1a, 0xffff00);
               }
               else if (row == playerRank)
               {
                  // Player row blinks
                  if (((clock & 0x00FF)) < 0x80)
                  {
                     if (gameMode == 0)
                        {
                        drawText(g, GameTables.riderNames[riderIndex], 23, 0x26 + row * 0x1a, 0xffffff);
                     }
                     else
                     {
                        drawText(g, String.valueOf(playerName), 23, 0x26 + row * 0x1a, 0xffffff);
                     }
                     if (gameMode == 1 && session == 2)
                     {
                        drawText(g, "" + GameTables.positionPoints[playerRank - 1], 0xa6, 0x26 + row * 0x1a, 0xffff00);
                     }
                     else
                     {
                        drawText(g, "" + formatTime(bestLap), 0xa6, 0x26 + row * 0x1a, 0xffff00);
                     }
                  }
               }
               else
               {
                  // This skips the driver name that the player's row already represents: the
                  // chosen driver riderIndex in mode 0, or name 0 in mode 1. It relies on &&
                  // binding tighter than ||.
                  if (riderIndex == item && gameMode == 0 || gameMode == 1
                        && item == 0)
                  {
                     item++;
                  }
                  drawText(g, GameTables.riderNames[item], 23, 0x26 + row * 0x1a, 0xffffff);
                  if (gameMode == 1 && session == 2)
                  {
                     drawText(g, "" + GameTables.positionPoints[row - 1], 0xa6, 0x26 + row * 0x1a, 0xffff00);
                  }
                  else
                  {
                     drawText(g, "" + formatTime(rivalTimes[row - 1]), 0xa6, 0x26 + row * 0x1a, 0xffff00);
                  }
                  item++;
               }
            }
            // Right soft key: mode 0 returns to the main menu, career qualifying goes back to the
            // round menu, and a career race first shows the standings and then awards points.
            if (lastKey == KEY_SOFT_RIGHT && keyHandled == 0)
            {
               keyHandled = 1;
               if (gameMode == 0)
               {
                  setScreenState(5);
               }
               else if (gameMode == 1
                     && session == 2)
               {
                  // The first confirm in championship scoring shows the standings (showStandings).
                  // The second confirm awards the bonus and moves to the next round.
                  if (showStandings == 0)
                  {
                     showStandings = 1;
                  }
                  else
                  {
                     bonus = 0;
                     // Top-three places earn stat points: place 1 gives 3, place 2 gives 2, place
                     // 3 gives 1; with none the point screen is skipped.
                     if (playerRank < 4)
                     {
                        bonus = 4 - playerRank;
                     }
                     lastBonus = bonus;
                     statIndex = 0;
                     if (bonus > 0)
                     {
                        pointsAfterRace = 1;
                        setScreenState(15);
                     }
                     else
                     {
                        setScreenState(17);
                     }
                     // weather is picked from randomWeathers using the low two bits of
                     // frameCount, which yields 0, 0, 1 or 2.
                     trackIndex++;
                     roundNo++;
                     weather = randomWeathers[frameCount & 3];
                     qualified = 0;
                     session = 0;
                     qualifyingRank = 8;
                     playerRank = 8;
                     // After track 8 the championship is over: counters reset and control returns
                     // to screen 5.
                     if (trackIndex > 8)
                     {
                        resetCareer();
                        setScreenState(5);
                     }
                  }
               }
               else if (gameMode == 1
                     && session == 1)
               {
                  setScreenState(17);
               }
               showingResults = false;
            }
            return;
         }
      }
      // Left soft key (-6) toggles the pause menu once per press. pauseKeyLatch latches until
      // lastKey returns to 0.
      if (gameState != 17 && pauseMenuOpen != 1 && lastKey == KEY_SOFT_LEFT && pauseKeyLatch == 0
            && keyHandled == 0)
      {
         // Opens the menu, since the test above needs it closed.
         pauseMenuOpen = 1 - pauseMenuOpen;
         pauseKeyLatch = 1;
         if (pauseMenuOpen == 1)
         {
            startSlideIn();
         }
         else
         {
            endPause();
         }
      }
      if (lastKey == 0)
      {
         pauseKeyLatch = 0;
      }
      // Pause menu slides in from the right
      if (pauseMenuOpen == 1)
      {
         // The menu slides in 20 px per frame until pauseSlide reaches 180. It then shows the
         // items, and on close slides back out 60 px per frame.
         g.drawImage(headerImage, 0xb4 - pauseSlide, 0, 0);
         g.drawImage(footerImage, 0xb4 - pauseSlide, screenHeight - footerImage.getHeight(), 0);
         g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         drawText(g, texts[TEXT_PAUSE_MENU], 0xbe - pauseSlide, 0x14, 0xffffff);
         drawText(g, texts[TEXT_SELECT], 0xb9 - pauseSlide, screenHeight - 30, 0xffffff);
         if (pauseSlide < 180)
         {
            pauseSlide += 0x14;
         }
         else
         {
            // Once fully in, the area below the header is blacked out and the items drawn.
            g.setColor(0x000000);
            g.fillRect(0, 0x36, screenWidth, 230);
            // maxLevel is the last row index: 1 for the two-row menus, 2 for the race menu.
            int maxLevel = 1;
            if (pausePrompt > 0)
            {
               // Quit prompt: yes leaves according to the mode; career qualifying instead finishes
               // the session with the best time so far.
               if (pausePrompt == 1)
               {
                  // Accepted confirm keys are Fire (-5), Left soft (-6) and the '5' key (53).
                  // keyHandled is set so that one press acts only once.
                  if ((lastKey == KEY_CODE_FIRE || lastKey == KEY_SOFT_LEFT || lastKey == KEY_NUM5)
                        && keyHandled == 0)
                  {
                     if (yesNoIndex == 0)
                     {
                        if (gameMode == 0)
                        {
                           setScreenState(6);
                           playMidi("/1.mid");
                        }
                        else if (session == 1)
                        {
                           // Retiring from a qualifying run ends it as finished. finishTime goes
                           // nonzero 5 s ahead and the rank is computed from the best time so far.
                           finishTime = clock + 5000L;
                           pauseMenuOpen = 0;
                           computeRank();
                           setRivalTimes();
                           playMidi("/1.mid");
                        }
                        else if (gameMode == 3)
                        {
                           insertRecord(String.valueOf(playerName), (int) bestLap);
                           setScreenState(20);
                           playMidi("/1.mid");
                        }
                        else if (gameMode == 2)
                        {
                           setScreenState(18);
                           playMidi("/1.mid");
                        }
                        else
                        {
                           // The remaining career sessions return to the round menu with the
                           // qualifying place.
                           playerRank = qualifyingRank;
                           setScreenState(17);
                           playMidi("/1.mid");
                        }
                     }
                     else
                     {
                        pausePrompt = 0;
                        keyHandled = 1;
                     }
                  }
                  drawCentered(g, texts[TEXT_CONFIRM_QUIT], 0x40, 0xffffff);
               }
               else
               {
                  // Restart prompt: yes restarts the race from the back in mode 0, otherwise from
                  // the qualifying place.
                  if ((lastKey == KEY_CODE_FIRE || lastKey == KEY_SOFT_LEFT || lastKey == KEY_NUM5)
                        && keyHandled == 0)
                  {
                     keyHandled = 1;
                     if (yesNoIndex == 0)
                     {
                        if (gameMode == 0)
                        {
                           playerRank = 8;
                        }
                        else
                        {
                           playerRank = qualifyingRank;
                        }
                        // startRace closes the pause state, so returning at once skips the rest of
                        // this overlay.
                        startRace(g);
                        playMidi("/1.mid");
                        return;
                     }
                     pausePrompt = 0;
                     keyHandled = 1;
                  }
                  drawCentered(g, texts[TEXT_CONFIRM_RESTART], 0x40, 0xffffff);
               }
               yesNoIndex = drawMenu(g, yesNoIndex, TEXT_YES_NO, 2, 0x4a, 0x5a, 16);
            }
            else if (gameMode == 1 && session == 0)
            {
               pauseMenuIndex = drawMenu(g, pauseMenuIndex, TEXT_PRACTICE_PAUSE_MENU, 2, 8, 0x48, 16);
            }
            else if (gameMode == 1 && session == 1)
            {
               pauseMenuIndex = drawMenu(g, pauseMenuIndex, TEXT_QUALIFYING_PAUSE_MENU, 2, 8, 0x48, 16);
            }
            else if (gameMode == 1 && session == 2 || gameMode == 0
                  || gameMode >= 2)
            {
               pauseMenuIndex = drawMenu(g, pauseMenuIndex, TEXT_RACE_PAUSE_MENU, 3, 8, 0x40, 16);
               maxLevel = 2;
            }
            if (keyHandled == 0)
            {
               if ((keyState & 4) == 4)
               {
                  if (pauseMenuIndex < maxLevel)
                  {
                     pauseMenuIndex++;
                  }
                  keyHandled = 1;
               }
               if ((keyState & 8) == 8)
               {
                  if (pauseMenuIndex > 0)
                  {
                     pauseMenuIndex--;
                  }
                  keyHandled = 1;
               }
               // Confirm acts on the row: 0 resumes; in practice and qualifying row 1 asks to
               // quit; in races row 1 asks to restart and row 2 to quit.
               if (lastKey == KEY_CODE_FIRE || lastKey == KEY_SOFT_LEFT || lastKey == KEY_NUM5)
               {
                  if (pauseMenuIndex == 0)
                  {
                     // On resume the paused span is added to clockStart so race timing excludes
                     // the pause. endPause does the same on the soft-key toggle.
                     clockStart += clock - pauseStart;
                     pauseMenuOpen = 0;
                     playMidi("/1.mid");
                  }
                  if (pauseMenuIndex == 1 && gameMode == 1 && session < 2)
                  {
                     pausePrompt = 1;
                  }
                  if (pauseMenuIndex == 2
                        && (gameMode == 1 && session == 2 || gameMode == 0 || gameMode >= 2))
                  {
                     pausePrompt = 1;
                  }
                  if (pauseMenuIndex == 1
                        && (gameMode == 1 && session == 2 || gameMode == 0 || gameMode >= 2))
                  {
                     pausePrompt = 2;
                  }
                  keyHandled = 1;
               }
            }
            // Reopens the latch once the key is released, as paintScreen also does.
            if (lastKey == 0)
            {
               keyHandled = 0;
            }
         }
         return;
      }
      else if (pauseSlide > 0)
      {
         // After closing, the panels slide back out 60 pixels per frame, with no HUD drawn.
         g.drawImage(headerImage, 0xb4 - pauseSlide, 0, 0);
         g.drawImage(footerImage, 0xb4 - pauseSlide, screenHeight - footerImage.getHeight(), 0);
         pauseSlide -= 60;
         return;
      }
      else
      {
         // For rank counting, a rival counts as ahead only from 500 units past carPosition[0],
         // since the bike is drawn 320 units (gap 20) past it; a qualified grid then ranks by its
         // rows. That margin drops to zero only early in the race (position below 1000) without
         // a qualifying time, so the starting grid ranks strictly by position.
         int threshold = -500;
         if (carPosition[0] < 1000 && qualified == 0)
         {
            threshold = 0;
         }
         // Once the lights are out the rank is counted and the HUD drawn; before that the lights
         // are drawn instead.
         if (startLights == 0)
         {
            previousRank = playerRank;
            if (finishTime == 0L)
            {
               int rank = 1;
               for (int j = 1; j < 8; j++)
               {
                  if (carPosition[j] + threshold >= carPosition[0])
                  {
                     rank++;
                  }
               }
               // The shown rank holds its old value until rankHoldTimer has counted down, so the
               // standings do not flicker right after the start.
               if (rankHoldTimer == 0)
               {
                  playerRank = rank;
               }
               else
               {
                  rankHoldTimer--;
               }
               // An overtake popup is raised only when the rank improves (the number falls) and
               // overtakeCooldown has reached zero. It spaces the popups out.
               if (overtakeCooldown == 0)
               {
                  if (playerRank < previousRank)
                  {
                     addPopup(2, 25);
                  }
               }
               else
               {
                  overtakeCooldown--;
               }
            }
            // Speedometer
            g.drawImage(dialImage, 200, 0x104, 0);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // Speed is shown halved.
            drawText(g, "" + (carSpeed[0] >> 1), 202, 298, 0xffb400);
            // Needle angle is 150 plus half the speed, wrapped and capped at 30: half-speed 190
            // gives 340, and 250 gives 400 - 360 = 40, capped to 30.
            int idx = 150 + (carSpeed[0] >> 1);
            if (idx >= 360)
            {
               idx -= 360;
               if (idx > 30)
               {
                  idx = 30;
               }
            }
            g.setColor(0xff4040);
            // The needle runs from (218, 278) with a length of the table value divided by 16.
            g.drawLine(40 + 178, 140 + 138, 40 + 178 + cosTable[idx] / 16, 140 + 138
                  + sinTable[idx] / 16);
            // Career practice (session 0) shows no timer or header.
            if (gameMode != 1 || session != 0)
            {
               if (gameMode == 1 && session == 1 || gameMode == 2)
               {
                  g.setColor(0x000000);
                  g.fillRect(1, 2, 124, 37);
                  g.setColor(255, 255, 255);
                  g.drawString(texts[TEXT_TIME_LEFT], 1, 3, Graphics.TOP | Graphics.LEFT);
                  if (gameMode == 2)
                  {
                     // The challenge timer keeps the latest clock in exhibitionTimeLimit. The
                     // first time it is passed while not yet finished, it schedules the finish 2 s
                     // ahead and clears this round's points.
                     if (clock > exhibitionTimeLimit)
                     {
                        exhibitionTimeLimit = clock;
                        if (finishTime == 0L)
                        {
                           finishTime = clock + 2000L;
                           for (int k = 0; k < 6; k++)
                           {
                              bonusPoints[k] = 0;
                              popupLive[k] = 0;
                           }
                           bonusTotals[trackIndex] = 0;
                        }
                     }
                     drawText(g, "" + formatTime(exhibitionTimeLimit - clock), 3, 20, 0xffff00);
                     drawHeader(g, 0x26);
                     g.setColor(0x000000);
                     g.fillRect(126, 2, 0x70, 37);
                     drawText(g, texts[TEXT_SCORE], 128, 3, 0xffffff);
                     drawText(g, "" + bonusTotals[trackIndex], 128, 20, 0xffff00);
                     if (finishTime == 0L)
                     {
                        drawPopups(g);
                     }
                  }
                  else
                  {
                     // Likewise for timed qualifying: once the time limit stored in
                     // qualifyingTimeLimit passes, the finish is scheduled and the rank is fixed
                     // from the best time.
                     if (clock > qualifyingTimeLimit)
                     {
                        qualifyingTimeLimit = clock;
                        if (finishTime == 0L)
                        {
                           finishTime = clock + 2000L;
                           computeRank();
                           setRivalTimes();
                        }
                     }
                     drawText(g, "" + formatTime(qualifyingTimeLimit - clock), 3, 20, 0xffff00);
                  }
               }
               else if (gameMode != 3)
               {
                  drawHeader(g, 0);
               }
            }
            // Current and best lap panels, except in exhibition.
            if (gameMode != 2)
            {
               g.setColor(36, 57, 73);
               g.fillRect(125, 2, 0x72, 37);
               g.fillRect(125, 41, 0x72, 36);
               if (language != 1)
               {
                  drawText(g, "当前", 126, 3, 0xffffff);
                  drawText(g, "最好", 126, 41, 0xffffff);
               }
               if (startLights == 0)
               {
                  drawText(g, "" + formatTime(clock - lapStartTime), 166, 20, 0xffff00);
               }
               else
               {
                  drawText(g, "" + formatTime(0L), 166, 20, 0xffff00);
               }
               if (bestLap > 0L)
               {
                  // Right after a new best (bestLapBlinkEnd still ahead) the best time blinks with
                  // a 512 ms period. Otherwise it shows steadily.
                  if (bestLapBlinkEnd <= clock || ((clock & 0x01FF)) >= 256)
                  {
                     drawText(g, "" + formatTime(bestLap), 166, 56, 0xffff00);
                  }
               }
               else
               {
                  drawText(g, "--:--:--", 163, 58, 0xffff00);
               }
            }
         }
         else
         {
            // Start lights countdown
            g.setColor(0xffffff);
            g.fillRect(60, 60, 56, 56);
            g.setColor(6316128);
            g.fillRect(62, 62, 52, 52);
            g.setColor(0);
            g.fillRect(76, 64, 26, 48);
            int idx = 0;
            // Start lights. startLights counts down frames. Above 10 the top and bottom lamps use
            // brightened tones, and at zero the race clock starts from lapStartTime.
            if (startLights > 10)
            {
               idx = 6;
            }
            g.setColor(6291456 + idx * 1048576);
            g.fillArc(82, 66, 14, 14, 0, 360);
            g.setColor(10420224 + idx * 1048576);
            g.fillArc(85, 68, 8, 8, 0, 360);
            g.setColor(6299648);
            g.fillArc(82, 82, 14, 14, 0, 360);
            g.setColor(8404992);
            g.fillArc(85, 84, 8, 8, 0, 360);
            g.setColor(45056 - idx * 4096);
            g.fillArc(82, 98, 14, 14, 0, 360);
            g.setColor(61440 - idx * 4096);
            g.fillArc(85, 100, 8, 8, 0, 360);
            // lapStartTime is set as the countdown ends, so the first lap is timed from then.
            startLights--;
            if (startLights == 0)
            {
               lapStartTime = clock;
            }
         }
         // Track map with car dots
         int[] mapOrigins = { 4, 277, 4, 249, 4, 231, 4, 255, 4, 255, 4, 255, 4, 240, 4, 246, 4,
               234 };
         // mapOrigins holds (x,y) pairs per track, so trackIndex must stay in 0..8. The map origin
         // is read from index 2*track and 2*track+1.
         g.drawImage(trackMaps[trackIndex], mapOrigins[trackIndex << 1], mapOrigins[(trackIndex << 1)
               + 1], 0);
         int[] dotColors = { 0xff0000, 0xff00, 0xff, 0xffcc00, 0x80ff, 0xff00ff, 0x808080,
               0xe0a060 };
         // Dots are drawn from car 7 down to 0 so the player's dot ends on top.
         for (int dot = 7; dot >= 0; dot--)
         {
            g.setColor(0x000000);
            g.fillRect(mapOrigins[trackIndex << 1] + pointX[dotIndex[dot]] - 2, mapOrigins[(trackIndex << 1)
                  + 1]
                  + pointY[dotIndex[dot]] - 2,
                  5,
                  5);
            g.setColor(dotColors[dot]);
            // The player's dot blinks. It is drawn 5x5 during the low half of each 256 ms window
            // of clock and 3x3 otherwise, while the black 5x5 fill underneath stays constant.
            if (((clock & 0x00FF)) < 0x80 && dot == 0)
            {
               g.fillRect(mapOrigins[trackIndex << 1] + pointX[dotIndex[dot]] - 2, mapOrigins[(trackIndex << 1)
                     + 1]
                     + pointY[dotIndex[dot]] - 2,
                     5,
                     5);
            }
            else
            {
               g.fillRect(mapOrigins[trackIndex << 1] + pointX[dotIndex[dot]] - 1, mapOrigins[(trackIndex << 1)
                     + 1]
                     + pointY[dotIndex[dot]] - 1,
                     3,
                     3);
            }
            // Each dot moves along the track map once it has built up 1500 units of speed, and it
            // can move at most one point per frame. When it wraps to the start at mapPointCount,
            // the player's dot (0) also reloads the first event script for the new lap.
            dotTimer[dot] += carSpeed[dot];
            if (dotTimer[dot] >= 1500)
            {
               dotTimer[dot] -= 1500;
               dotIndex[dot]++;
               if (dotIndex[dot] == mapPointCount)
               {
                  dotIndex[dot] = 0;
                  if (dot == 0)
                  {
                     scriptPos = 0;
                     stretchIndex = 0;
                     warningPos = 0;
                     // spawnPatterns rows are triples (a, x, b). The shift applies to spawnBase
                     // plus x, because + binds tighter than <<.
                     for (int j = 0; j < GameTables.spawnPatterns[eventScript[stretchIndex]].length; j += 3)
                     {
                        addSlot(GameTables.spawnPatterns[eventScript[stretchIndex]][j], spawnBase + GameTables.spawnPatterns[eventScript[stretchIndex]][j + 1] << 4, GameTables.spawnPatterns[eventScript[stretchIndex]][j + 2]);
                     }
                  }
               }
            }
         }
         // Bend warning arrow: the further the value from 0, the further out the frame; -100 picks
         // frame 0, 100 frame 5, with steps at ±60.
         if (bendWarning != 0)
         {
            g.setColor(0x000000);
            g.fillRect(79, 67, 18, 22);
            g.setColor(0xffffff);
            g.fillRect(80, 68, 16, 20);
            int idx = 0;
            if (bendWarning <= -100)
            {
               idx = 0;
            }
            else if (bendWarning <= -60)
            {
               idx = 1;
            }
            else if (bendWarning < 0)
            {
               idx = 2;
            }
            else if (bendWarning >= 100)
            {
               idx = 5;
            }
            else if (bendWarning >= 60)
            {
               idx = 4;
            }
            else if (bendWarning > 0)
            {
               idx = 3;
            }
            // The clip shows one 12-pixel frame of the arrow strip.
            g.setClip(82, 70, 12, 16);
            g.drawImage(arrowImages[0], 82 - idx * 12, 70, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
         }
      }
   }

   /**
    * Opens the pause menu. It records the pause start in pauseStart, clears the first four menu
    * slides and the low two key bits so no input carries over, and stops music.
    */
   private void startSlideIn()
   {
      pauseMenuOpen = 1;
      pauseStart = clock;
      for (int k = 0; k < 4; k++)
      {
         menuSlide[k] = 0;
      }
      pauseSlide = 0;
      pauseMenuIndex = 0;
      setPausePrompt(0);
      keyState &= 0xfd;
      keyState &= 0xfe;
      stopMusic();
   }

   /**
    * Opens the pause menu like startSlideIn, but keeps the prompt, the key bits and the music as
    * they are.
    */
   private void resetSlide()
   {
      pauseMenuOpen = 1;
      pauseStart = clock;
      for (int k = 0; k < 4; k++)
      {
         menuSlide[k] = 0;
      }
      pauseSlide = 0;
      pauseMenuIndex = 0;
   }

   /**
    * Closes a pause: moves clockStart by the paused span and restarts the tune.
    */
   private void endPause()
   {
      clockStart += clock - pauseStart;
      playMidi("/1.mid");
   }

   /**
    * Lap and place box at height top: lap number, slash, lap count, then playerRank.
    */
   private void drawHeader(Graphics g, int top)
   {
      int offset = 0;

      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      g.setColor(36, 57, 73);
      g.fillRect(1, 2 + top, 75, 21);
      g.setColor(0xffffff);
      g.fillRect(32 + offset, 2 + top, 12, 21);
      g.setColor(99, 1, 14);
      g.fillRect(75, 2 + top, 16, 21);
      drawText(g, "圈", 1, 2 + top, 0xffffff);
      // The lap shown is capped at laps so a lap counter past the final lap still reads
      // as the last lap. Challenge mode (2) always shows 1/1.
      if (lineCrossings[0] >= 1 && gameMode != 2)
      {
         if (lineCrossings[0] > laps)
         {
            drawText(g, "" + laps, 32 + offset, 2 + top, 0x000000);
         }
         else
         {
            drawText(g, "" + lineCrossings[0], 32 + offset, 2 + top, 0x000000);
         }
      }
      else
      {
         drawText(g, "1", 32 + offset, 2 + top, 0x000000);
      }
      drawText(g, "/", 48, 2 + top, 0xffffff);
      if (gameMode == 2)
      {
         drawText(g, "1", 66, 2 + top, 0xffffff);
      }
      else
      {
         drawText(g, "" + laps, 66, 2 + top, 0xffffff);
      }
      drawText(g, "" + playerRank, 80, 2 + top, 0xffffff);
   }

   /**
    * Rank from best time against the seven record times of this track (8 entries per track). Each
    * record beaten lowers the number. No time yet gives rank 8 with qualified cleared.
    */
   private void computeRank()
   {
      playerRank = 1;
      if (bestLap == 0L)
      {
         playerRank = 8;
         qualified = 0;
         qualifyingRank = 8;
         return;
      }
      for (int k = 0; k < 7; k++)
      {
         // trackRecordTimes has eight entries per track but only the first seven count; a tie
         // counts as beating the record, since only a longer time adds a place.
         if (bestLap > GameTables.trackRecordTimes[k + trackIndex * 8]) playerRank++;
      }
      qualified = 1;
      qualifyingRank = playerRank;
   }

   /**
    * Formats milliseconds as minutes:seconds:hundredths, where min holds the seconds and sec the
    * hundredths. For 83450 ms: secs 8345, mins 1, min 83 - 60 = 23, sec 8345 - 2300 - 6000 = 45,
    * giving 1:23:45. Beyond 60000 hundredths (10 minutes) the hundredths are left off.
    */
   String formatTime(long t)
   {
      long secs = t / 10L;
      long mins = secs / 6000L;
      long min = secs / 100L - mins * 60L;
      long sec = secs - min * 100L - mins * 6000L;
      String minStr;
      if (min >= 10L)
      {
         minStr = new StringBuffer().append(":").append(min).toString();
      }
      else
      {
         minStr = new StringBuffer().append(":0").append(min).toString();
      }
      String secStr;
      if (sec >= 10L)
      {
         secStr = new StringBuffer().append(":").append(sec).toString();
      }
      else
      {
         secStr = new StringBuffer().append(":0").append(sec).toString();
      }
      if (secs > 60000L)
      {
         return new StringBuffer().append("").append(mins).append(minStr).toString();
      }
      else
      {
         return new StringBuffer().append("").append(mins).append(minStr).append(secStr).toString();
      }
   }

    /**
     * Draws the road scenery row by row from the horizon down: the backdrop once at roadTop,
     * roadside and overhead images at each row's shoulders, and marker posts, using roadEdges
     * moved by rowShift and cameraX and lifted by hillLift. It then advances the markers, rebuilds
     * rowShift from bendShift and the player's lateral position, and steps bend and road width
     * state for the next frame.
     */
    private void drawRoad(Graphics g) {
        // Stays 0, so hillLift is read at the row itself.
        int movementDistance = 0;
        int stripeColor = stripeColors[0];
        // Colour change per screen row, 0 meaning no change; screenRows values reached by stripes
        // must stay below 210.
        int segmentColors[] = new int[210];
        currentLift = hillLift[0 + movementDistance];
        int horizonHits = 0;
        int skipDrawing = 0;
        // Rows at which the terrain color changes
        for (int entry = 0; entry < 16; entry++) {
            // Each stripe maps to a screen row through screenRows, and entry&1 alternates the two
            // colors. Rows with no entry keep the last color that was set, through stripeColor.
            segmentColors[screenRows[stripePositions[entry] >> 4]] = stripeColors[entry & 1];
        }
        int i;
        // Stops at 140 rows or at the bottom of the screen.
        for (i = 0; i < 140 && horizonY + i + currentLift < screenHeight; i++) {

            // The backdrop is drawn at the first row whose lifted position meets roadTop; later
            // matches are only counted.
            if (horizonY + i + hillLift[i + movementDistance] == roadTop) {
                // The backdrop is drawn once, at the first row reaching the horizon line
                if (horizonHits == 0) {

                    if (carSpeed[PLAYER] > 0) {
                        g.drawImage(backdrops[frameCount & 1], 0, roadTop, 0);
                    } else {
                        g.drawImage(backdrops[0], 0, roadTop, 0);
                    }
                    commandValue += carSpeed[PLAYER];
                }
                horizonHits++;
            }
            if (segmentColors[i] != 0) {

                stripeColor = segmentColors[i];
            }

            rowLift[i] = currentLift;
            int rowDone = 0;
            int leftSlope = 0;
            int leftShift = 0;
            int rightSlope = 0;
            int rightShift = 0;
            // Slopes spread the edge change between this row and the next over the pixels of lift
            // difference, in 8.8 fixed point.
            if (currentLift - hillLift[i + movementDistance] != 0) {
                leftSlope = (((roadEdges[0][i] + rowShift[i]) - (roadEdges[0][i + 1] + rowShift[i + 1])) << 8) / (currentLift - hillLift[i + movementDistance]);
                rightSlope = (((roadEdges[3][i] + rowShift[i]) - (roadEdges[3][i + 1] + rowShift[i + 1])) << 8) / (currentLift - hillLift[i + movementDistance]);
            }

            // Per-track first images of the roadside and overhead sets.
            int bgOffset = GameTables.bgFrames[trackIndex];

            int roofOffset = GameTables.roofFrames[trackIndex];
            // Shoulder columns 0 and 3 are rebuilt only when roadWidth changed since the last frame
            // (lastRoadWidth is set to roadWidth at the end of drawRoad). With roadWidth 310 and
            // row 10 the left edge is 175 - 31 - 10 = 134, since -310>>5 rounds down to -10, and
            // the right edge is 175 + 31 + 9 = 215.
            if (roadWidth != lastRoadWidth) {
                roadEdges[0][i] = 175 + (i * -roadWidth) / 100 + (-roadWidth >> 5);  // 路肩1
                roadEdges[3][i] = 175 + (i * roadWidth) / 100 + (roadWidth >> 5);    // 路肩2
            }

            // Row 0 and rows hidden behind a hill crest (before firstVisibleRow) draw no scenery.
            if (i > 0 && i >= firstVisibleRow) {

                // A row is drawn again for each pixel that currentLift steps toward this row's
                // hill lift, so vertical gaps left by the lift get filled. The loop ends
                // only when the two are equal.
                while (rowDone == 0) {
                    if (skipDrawing == 0) {
                        int leftEdgeX = roadEdges[0][i] + rowShift[i] + cameraX + (leftShift >> 8);
                        int rightEdgeX = roadEdges[3][i] + rowShift[i] + cameraX + (rightShift >> 8);
                        // Rows of the first stripe colour use one image set (right
                        // bgImages[bgOffset], left bgImages[2]) and the others the second set
                        // (right bgImages[1 + bgOffset], left bgImages[3]), so the roadside
                        // alternates.
                        if (255 == stripeColor) {
                            if (rightEdgeX < 240) {
                                if ((rowMarks[i] & 2) == 2) {
                                    int dividerX = roadEdges[2][i] + rowShift[i] + cameraX + (leftShift >> 8);
                                    g.drawImage(roofImages[0 + roofOffset], dividerX, 91 - (104 - horizonY + i + currentLift), 0);
                                }
                                // Inside the bend sign band and on the bend's side, warning images
                                // replace the roadside images.
                                if (bendStripsNear > 0 && bendWarning > 0
                                        && i < screenRows[bendStripsNear]
                                        && i > screenRows[bendStripsFar]) {
                                    // With the edge off the left of the screen, a second copy 160
                                    // pixels right keeps the side filled.
                                    if (rightEdgeX + 240 < 240) {
                                        g.drawImage(bendImages[rightBendImage], rightEdgeX + 160, horizonY + i + currentLift, 0);
                                    }
                                    g.drawImage(bendImages[rightBendImage], rightEdgeX, horizonY + i + currentLift, 0);
                                } else {
                                    if (rightEdgeX + 240 < 240) {
                                        g.drawImage(bgImages[0 + bgOffset], rightEdgeX + 160, horizonY + i + currentLift, 0);
                                    }
                                    g.drawImage(bgImages[0 + bgOffset], rightEdgeX, horizonY + i + currentLift, 0);
                                }
                            }
                            if (leftEdgeX >= 0) {
                                if ((rowMarks[i] & 1) == 1) {
                                    int dividerX = roadEdges[1][i] + rowShift[i] + cameraX + (leftShift >> 8);
                                    g.drawImage(roofImages[0 + roofOffset], dividerX - 240, 90 - (104 - horizonY + i + currentLift), 0);
                                }
                                if (bendStripsNear > 0 && bendWarning < 0
                                        && i < screenRows[bendStripsNear]
                                        && i > screenRows[bendStripsFar]) {
                                    if (leftEdgeX - 240 > 0) {
                                        g.drawImage(bendImages[leftBendImage], leftEdgeX - 340, horizonY + i + currentLift, 0);
                                    }
                                    g.drawImage(bendImages[leftBendImage], leftEdgeX - 240, horizonY + i + currentLift, 0);
                                } else {
                                    if (leftEdgeX - 240 > 0) {
                                        g.drawImage(bgImages[2], leftEdgeX - 340, horizonY + i + currentLift, 0);
                                    }
                                    g.drawImage(bgImages[2], leftEdgeX - 240, horizonY + i + currentLift, 0);
                                }
                            }
                        } else {
                            if (leftEdgeX >= 0) {
                                if ((rowMarks[i] & 1) == 1) {
                                    int dividerX = roadEdges[1][i] + rowShift[i] + cameraX + (leftShift >> 8);
                                    g.drawImage(roofImages[0 + roofOffset], dividerX - 240, 90 - (104 - horizonY + i + currentLift), 0);
                                }
                                if (bendStripsNear > 0 && bendWarning < 0
                                        && i < screenRows[bendStripsNear]
                                        && i > screenRows[bendStripsFar]) {
                                    if (leftEdgeX - 240 > 0) {
                                        g.drawImage(bendImages[leftBendImage], leftEdgeX - 340, horizonY + i + currentLift, 0);
                                    }
                                    g.drawImage(bendImages[leftBendImage], leftEdgeX - 240, horizonY + i + currentLift, 0);
                                } else {
                                    if (leftEdgeX - 240 > 0) {
                                        g.drawImage(bgImages[3], leftEdgeX - 340, horizonY + i + currentLift, 0);
                                    }
                                    g.drawImage(bgImages[3], leftEdgeX - 240, horizonY + i + currentLift, 0);
                                }
                            }
                            if (rightEdgeX < 240) {
                                if ((rowMarks[i] & 2) == 2) {
                                    int dividerX = roadEdges[2][i] + rowShift[i] + cameraX + (leftShift >> 8);
                                    g.drawImage(roofImages[1 + roofOffset], dividerX, 91 - (104 - horizonY + i + currentLift), 0);
                                }
                                if (bendStripsNear > 0 && bendWarning > 0
                                        && i < screenRows[bendStripsNear]
                                        && i > screenRows[bendStripsFar]) {
                                    if (rightEdgeX + 240 < 240) {
                                        g.drawImage(bendImages[otherRightBendImage], rightEdgeX + 160, horizonY + i + currentLift, 0);
                                    }
                                    g.drawImage(bendImages[otherRightBendImage], rightEdgeX, horizonY + i + currentLift, 0);
                                } else {
                                    if (rightEdgeX + 240 < 340) {
                                        g.drawImage(bgImages[1 + bgOffset], rightEdgeX + 160, horizonY + i + currentLift, 0);
                                    }
                                    g.drawImage(bgImages[1 + bgOffset], rightEdgeX, horizonY + i + currentLift, 0);
                                }
                            }
                        }
                    }
                    // Step the row offset toward the next segment's, one pixel per pass
                    if (currentLift - hillLift[i + movementDistance] == 0) {
                        rowDone = 1;
                    } else {
                        if (currentLift < hillLift[i + movementDistance]) {
                            currentLift++;
                        } else if (currentLift > hillLift[i + movementDistance]) {
                            currentLift--;
                        }
                        leftShift += leftSlope;
                        rightShift += rightSlope;
                    }
                    rowMarks[i] = 0;
                }
            }
            currentLift = hillLift[i + movementDistance];
            if (weather == 0) {
                g.setColor(0);
            } else {
                g.setColor(6316144);
            }
            for (int markerIndex = 0; markerIndex < 4; markerIndex++) {

                if (i > 1 && i == screenRows[markerPos[markerIndex] >> 4]) { // 判断画反光柱高度
                    // Marker length grows by one row every 4 rows and is capped at 106. Rows
                    // i+markerLength are read from rowShift and hillLift, which must cover
                    // that reach.
                    int markerLength = (i >> 2) + 1;
                    if (markerLength > 106) {
                        markerLength = 106;
                    }

                    // Post tops follow the marker's lateral line at this row, bottoms the line
                    // markerLength rows further.
                    int markerStartX = 175 + i * markerOffset[markerIndex] / 100;
                    int markerEndX = 175 + (i + markerLength) * markerOffset[markerIndex] / 100;
                    // Thickness grows with the row: (i >> 3) + 1 columns, stepped by 2.
                    for (int j = 0; j < (i >> 3) + 1; j += 2) {
                        g.drawLine(markerStartX + rowShift[i] + cameraX + (leftShift >> 8) + j - (j >> 1), horizonY + i + currentLift,
                                markerEndX + rowShift[i + markerLength] + cameraX + (leftShift >> 8) + j - (j >> 1),
                                horizonY + i + markerLength + hillLift[i + movementDistance + markerLength]);
                    }
                }
            }
        }

        // Clear the flags of rows that were not drawn
        for (; i < 140; i++) {
            rowMarks[i] = 0;
        }

        // Markers move toward the player with its speed; past 460 units one is put back at 280
        // (4480 >> 4) with a new lateral offset.
        for (int m = 0; m < 4; m++) {
            markerPos[m] += carSpeed[PLAYER];
            if ((markerPos[m] >> 4) >= 460) {
                markerPos[m] = 4480;
                markerOffset[m] = -256 + (random.nextInt() & 511);
            }
        }

        // Adjusts the curvature
        int k = 0;
        // The lateral shift grows by carX[PLAYER] for each row further away, scaled by 1/100.
        // With carX 50, row 2 is shifted by -100/100 = -1.
        for (int row = 0; row < 140; row++) {
            rowShift[row] = bendShift[row] + (k / 100);
            k -= carX[PLAYER];
        }

        // Bend band speed: speed / 16, at least 1 while moving.
        int accelSpeed = (carSpeed[PLAYER] >> 4);
        if (carSpeed[PLAYER] > 0 && accelSpeed == 0) {
            accelSpeed = 1;
        }

        if (bendStrength != 0) {
            // While steering, bendStripsNear advances and is pinned at 470 once it reaches 460.
            if (bendStripsNear < 460) {
                bendStripsNear += accelSpeed;
            } else {
                bendStripsNear = 460 + 10;
            }
        } else if (bendStripsFar < 460) {
            bendStripsFar += accelSpeed;
        } else {
            bendStripsNear = bendStripsFar = 0;
        }
        // While a bend is active and below 90, bendProgress follows the screen row of bendTravel;
        // from 440 units it is set straight to 140.
        if (inBend == 1 && bendProgress < 90) {
            // At 440 or more, bendProgress is forced to 140, the full row count.
            bendProgress = (screenRows[(bendTravel >> 4)]);
            if ((bendTravel >> 4) >= 440) {
                bendProgress = 140;
            }
        } else if (inBend == 0) { // 自动转向
            // Outside a bend, bendStrength shrinks toward 0 by speed / 16 per frame, clamped so it
            // never changes sign.
            if (bendStrength > 0) {
                bendStrength += -(carSpeed[PLAYER] >> 4);
                if (bendStrength < 0) {
                    bendStrength = 0;
                }
            } else if (bendStrength < 0) {
                bendStrength += (carSpeed[PLAYER] >> 4);
                if (bendStrength > 0) {
                    bendStrength = 0;
                }
            }
        }

        coinCount = 0;

        // Remembers the road width for the rebuild check at the top of the next frame.
        lastRoadWidth = roadWidth;
        // The road width eases toward targetRoadWidth by speed/16 per frame, at least 1 while
        // moving, and is clamped so it never overshoots.
        if (roadWidth != targetRoadWidth) {
            int widthStep = (carSpeed[PLAYER] >> 4);  // 改变弯道
            if (widthStep == 0 && carSpeed[PLAYER] > 0) {
                widthStep = 1;
            }
            if (roadWidth > targetRoadWidth) {
                roadWidth -= widthStep;
                if (roadWidth < targetRoadWidth) {
                    roadWidth = targetRoadWidth;
                }
            }
            if (roadWidth < targetRoadWidth) {
                roadWidth += widthStep;
                if (roadWidth > targetRoadWidth) {
                    roadWidth = targetRoadWidth;
                }
            }
        }
    }

    /**
     * Puts a car in the first free slot (state -1) from firstObjectSlot upward. Lower slots are
     * never used here. If no slot is free, the car is dropped without notice.
     */
    private void addSlot(int carStateValue, int position, int steer) {
        for (int slot = this.firstObjectSlot; slot < carCount; slot++) {
            if (carState[slot] == -1) {
                carState[slot] = carStateValue;
                carPosition[slot] = position;
                carSide[slot] = steer;
                return;
            }
        }
    }

  /**
   * Draws every visible object for one frame, back to front in the order listed in drawOrder; each
   * object's row on screen comes from its distance via screenRows, and slots whose state is -1 are
   * skipped.
   */
  private void paintScene(Graphics graphics,
    int screenWidth, int screenHeight)
  {
    for (int i = 0; i < carCount; ++i)
    {
      // drawOrder is sorted by updateRacers, farthest first.
      int slot = drawOrder[i];
      if (carState[slot] == -1)
        continue;

      // Distances under 20 or at 300 and above leave curve at -1 and the object is not drawn, so
      // screenRows is only read at indices 170 to 449.
      int depth = carDistanceGap[slot];
      int curve = -1;
      if (slot < 5)
      {
        if (depth >= 20 && depth < 300)
          curve = screenRows[469 - depth];
      }
      else
      if (depth >= 20 && depth < 300)
        curve = screenRows[469 - depth];

      if (curve == -1)
        continue;

      // w is the road lift at the object's row, so sprites ride the hill.
      int w = rowLift[curve];

      switch (carState[slot])
      {
        case 0: // Player
        {
          // The bike sits higher at speed: 320 lifts it by 10 pixels.
          int y = horizonY + 4
              - (carSpeed[0] >> 5);

          // Ease the drawn rotation towards the steering rotation
          if (drawnLean > leanAngle)
              --drawnLean; else
            if (drawnLean < leanAngle)
              ++drawnLean;

          // Shadow
          graphics.setColor(0x202020);
          // The shadow's x depends on leanAngle minus drawnLean, so it trails the sprite
          // while the drawn rotation eases towards the steering rotation.
          graphics.fillArc(75 - drawnLean + leanAngle,
            y + 17 + hillLift[80] + 40, 36, 16, 0, 360);

            // Sprite index for each steering frame; a 0 entry selects the centred frames, where
            // idle, wheelie and stoppie animations may play.
            int[] leanSprites
              = new int[]
            { 14, 13, 12, 11, 10, 9, 8, 16, 0, 15, 1, 2, 3, 4, 5, 6, 7, 0,
              0, 0, 20, 21, 22, 23, 24 };
            // Screen x per steering frame, also read by sprite index for the animation sprites.
            int[] spriteX
              = new int[]{ 46, 48, 51, 56, 62, 67, 73, 78, 80, 82, 82,
                84, 86, 88, 88, 88, 88, 0, 0, 0, 78, 78, 78, 78, 78, 80,
                80, 78, 78, 78, 80, 80 };

          // Wheelie animation frames, added to 19 to pick the sprite; wheelieStep walks this array
          // and wraps back to 0 at its end.
          int[] wheelieFrames
          = new int[]{ 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 2,
            2, 1, 1 };
          // Stoppie animation frames, added to 22 to pick the sprite.
          int[] stoppieFrames
          = new int[]{ 1, 1, 1, 1, 2, 2, 2, 2, 1, 1 };

          // Sprite indices for the look-back animation, stepped by lookStep, which is masked to 0
          // to 15 so it never leaves these 16 entries.
          int[] lookSprites
          = new int[]{ 25, 25, 25, 25, 25, 26, 26, 26, 26, 26, 26, 26,
            26, 26, 25, 25 };

          // Victory sprite indices, stepped by victoryStep; the celebration stops once
          // victoryStep reaches the array length.
          int[] victorySprites
          = new int[]{27, 27, 27, 28, 28, 28, 28, 28, 28, 28, 28, 28,
            28, 28, 28, 28, 27, 27 };

          // Sprite indices for the second idle animation, stepped by shakeStep and masked to 0 to
          // 15, so entries 16 and 17 are never reached.
          int[] shakeSprites
          = new int[]{25, 25, 26, 26, 30, 30, 31, 31, 30, 30, 31, 31,
            30, 30, 26, 26, 25, 25 };

          // Maps a leanAngle of -16 to 16 onto frame indices 0 to 16; for example leanAngle 0 gives
          // frame 8, and leanAngle -4 gives frame 6.
          int frameIndex = (leanAngle + 16) >> 1;

          // Victory celebration after a top-three finish
          if (finishTime > 0L && victoryStep < victorySprites.length && playerRank < 4)
          {
            // While the celebration runs, the body is lifted 33 pixels above its usual base and
            // the overlay sprite 29 is drawn at the base.
            graphics.drawImage(bikeImages[victorySprites[victoryStep]],
              spriteX[victorySprites[victoryStep]] - drawnLean,
              y + 72 + hillLift[80] + bobOffset
                    - bikeImages[
                        victorySprites[victoryStep]].getHeight() - 33, 0);
            graphics.drawImage(bikeImages[29],
              spriteX[lookSprites[lookStep]] - drawnLean,
              y + 72 + hillLift[80] + bobOffset
                    - bikeImages[
                        29].getHeight(), 0);
            // The method returns here instead of breaking, so nothing that would sort after the
            // player is drawn during the celebration.
            ++victoryStep;

            return;
          }

          // Crash: sprites 18 and 19 slide apart toward the side the bike was on, speed drops 10
          // per frame, and after 29 frames the crash ends with the bike stopped and carX pulled
          // within ±200.
          if (crashTimer > 0)
          {
            wheelieStep = 0;
            stoppieStep = 0;

            // crashSlide only follows crashTimer while the player is still moving, so the sprites
            // stop sliding once speed reaches 0.
            if (carSpeed[0] > 0)
              crashSlide = crashTimer;

            if (carX[0] > 0)
            {
              graphics.drawImage(bikeImages[18], 50 - crashSlide,
                y + 72 + hillLift[80] + bobOffset
                    - bikeImages[
                        18].getHeight(), 0);
              graphics.drawImage(
                bikeImages[19], 100 - (crashSlide >> 1),
                y - crashSlide + 52 + hillLift[80] + bobOffset
                    - bikeImages[
                        19].getHeight(), 0);
            }
            else
            {
              graphics.drawImage(bikeImages[18], 50 + crashSlide,
              y + 72 + hillLift[80] + bobOffset
                    - bikeImages[
                        18].getHeight(), 0);
              graphics.drawImage(
              bikeImages[19], 100 + (crashSlide >> 1),
              y - crashSlide + 52 + hillLift[80] + bobOffset
                  - bikeImages[19].getHeight(), 0);
            }

            if (carSpeed[0] > 0)
              carSpeed[0] -= 10;
            if (carSpeed[0] < 0)
              carSpeed[0] = 0;

            ++crashTimer;

            if (crashTimer == 30)
            {
              crashTimer = 0;
              carSpeed[0] = 0;
              if (carX[0] < -200)
                carX[0] = -200;
              if (carX[0] > 200)
                carX[0] = 200;
            }

            break;
          }

          // Centred frames choose, in this order, among stopped, wheelie, stoppie and the two idle
          // animations.
          if (leanSprites[frameIndex] == 0)
          {
            if (carSpeed[0] == 0)
            {
              graphics.drawImage(bikeImages[17], 80 - drawnLean,
              y + 72 + hillLift[80] + bobOffset
                    - bikeImages[
                        17].getHeight(), 0);
            }
            else
            if (wheelieStep > 0)
            {
              // Wheelie frames 1 to 3 pick sprites 20 to 22.
              wheelieFrame = wheelieFrames[wheelieStep];
              graphics.drawImage(
                bikeImages[19 + wheelieFrame],
                spriteX[19 + wheelieFrame] - drawnLean,
                y + 72 + hillLift[80] + bobOffset
                    - bikeImages[19
                        + wheelieFrame].getHeight(), 0);
              ++wheelieStep;
              if (wheelieStep >= wheelieFrames.length)
              {
                wheelieStep = 0;
              }
            }
            else
            if (stoppieStep > 0)
            {
              // Stoppie frames 1 and 2 pick sprites 23 and 24.
              stoppieFrame = stoppieFrames[stoppieStep];
              graphics.drawImage(
                bikeImages[22 + stoppieFrame],
                spriteX[22 + stoppieFrame] - drawnLean,
                y + 72 + hillLift[80] + bobOffset
                    - bikeImages[22
                        + stoppieFrame].getHeight(), 0);
              ++stoppieStep;
              if (stoppieStep >= stoppieFrames.length)
              {
                stoppieStep = 0;
              }
            }
            else
            if (leanAngle == 0 && shakeStep > 0)
            {
              graphics.drawImage(bikeImages[shakeSprites[shakeStep]],
              spriteX[shakeSprites[shakeStep]] - drawnLean,
              y + 72 + hillLift[80] + bobOffset
                    - bikeImages[
                        shakeSprites[shakeStep]].getHeight() - 33, 0);
              graphics.drawImage(bikeImages[29],
              spriteX[shakeSprites[shakeStep]] - drawnLean,
              y + 72 + hillLift[80] + bobOffset
                    - bikeImages[
                        29].getHeight(), 0);
              ++shakeStep;
              // Wraps from 16 back to 0, which also ends the animation, since it only runs while
              // shakeStep is above 0.
              shakeStep &= 0xF;
            }
            else
            if (leanAngle == 0 && lookStep > 0)
            {
              graphics.drawImage(bikeImages[lookSprites[lookStep]],
                spriteX[lookSprites[lookStep]] - drawnLean,
                y + 72 + hillLift[80] + bobOffset
                      - bikeImages[
                          lookSprites[lookStep]].getHeight() - 33, 0);
              graphics.drawImage(bikeImages[29],
                spriteX[lookSprites[lookStep]] - drawnLean,
                y + 72 + hillLift[80] + bobOffset
                      - bikeImages[
                          29].getHeight(), 0);
              ++lookStep;
              // Same wrap as shakeStep: the look-back plays once through 16 steps and then stops at
              // 0.
              lookStep &= 0xF;
            }
            else
            {
              graphics.drawImage(bikeImages[leanSprites[frameIndex]],
                spriteX[frameIndex] - drawnLean,
                y + 72 + hillLift[80] + bobOffset
                      - bikeImages[
                          leanSprites[frameIndex]].getHeight(), 0);
            }
          }
          else
          {
            graphics.drawImage(bikeImages[leanSprites[frameIndex]],
            spriteX[frameIndex] - drawnLean,
            y + 72 + hillLift[80] + bobOffset
                  - bikeImages[
                      leanSprites[frameIndex]].getHeight(), 0);
          }

          // Randomly start the idle animation
          if (lookStep == 0 && shakeStep == 0
            && (random.nextInt() & 0x3F) == 0)
            lookStep = 1;

          // Dust
          if (bobOffset > 0 && carSpeed[0] > 10
            || carSpeed[0] < 80 && bobOffset == 0 && carSpeed[0] > lastSpeed
            || offRoad > 0 && carSpeed[0] > 10)
          {
            // Brown dust when bouncing off the road, grey otherwise; eight random specks under the
            // rear.
            if (bobOffset > 0)
              graphics.setColor(0xC08000);
            else
              graphics.setColor(0xA0A0A0);
            for (int k = 0; k < 8; ++k)
            {
              int xx = random.nextInt() & 0xF,
                yy = random.nextInt() & 0xF;
              graphics.fillRect(xx
                + spriteX[frameIndex] - drawnLean + 7,
                yy + y + 112 + hillLift[80] + bobOffset
                  - bikeImages[leanSprites[frameIndex]].getHeight(), 1, 2);
            }
          }

          lastSpeed = carSpeed[0];

          // Bits 6 to 8 of the accumulated wheel turn give a 0 to 7 phase that sets the spoke's
          // shade and offset.
          int sub = wheelTurns[0] >> 6 & 7;
          graphics.setColor(0x404040 + sub * 0x101010);

          int absRotation = leanAngle;
          if (absRotation < 0)
            absRotation = -absRotation;
          // Wraps leanAngle + 270 into 0 to 359 so it is a valid index into sinTable.
          int angle = leanAngle + 270;
          if (angle >= 360)
            angle -= 360;
          if (angle < 0)
            angle += 360;
          graphics.drawLine(
            93 + (leanAngle >> 1) - drawnLean + (sinTable[angle] >> 6) * sub,
            horizonY + 14 + hillLift[80] + 42 - sub + (absRotation >> 1),
            93 + (leanAngle >> 1) - drawnLean - (leanAngle >> 2)
            + (sinTable[angle] >> 6) * sub,
            horizonY + 14 + hillLift[80] + 42 - sub + (absRotation >> 1) + 2);

          wheelTurns[0] += carSpeed[0];
          break;
        }
        case 1: // Vehicle
        {
          // slot & 3 picks one of four rival looks; a bend adds 4 or 8 for the leaning images,
          // with a wider and shorter box.
          int x = slot & 3,
            ww = 28,
            hh = 60;

          if (bendProgress > 0)
          {
            if (bendStrength < 0)
            {
              x += 4;
              ww = 33;
              hh = 55;
            }
            else
            if (bendStrength > 0)
            {
              x += 8;
              ww = 33;
              hh = 55;
            }
          }

          int w2 = ww >> 1, imageHalf = w2, h2 = hh >> 1,
            xx = 0;
          // size2 is the lane width at the row scaled toward 0 to 30: at row 20 the lane is 18 +
          // 124 = 142, giving (142 + 50) / 16 = 12. Negative values skip the rival.
          int size2 = (roadEdges[7][curve]
                      - roadEdges[6][curve] + 50) / 16;

          if (size2 > 30)
            size2 = 30;
          else
          if (size2 < 0)
            break;
          // Smaller sizes push the quarters further into the image, so a distant rival shows less
          // of it; at size2 30 every offset is 0 and the whole image shows.
          for (int k = 0; k < 4; ++k)
          {
            quarterX[k] = (30 - size2) >> 2;
            quarterY[k] = (30 - size2);
          }

          // Left/right turn
          if (x >= 4 && x < 8)
          {
            quarterX[0] = (36 - size2) >> 3;
            quarterX[1] = (30 - size2) >> 1;
            quarterY[1] = ((36 - size2) >> 1) + ((36 - size2) >> 2);
            quarterY[0] = (36 - size2) >> 1;
            quarterX[3] = (30 - size2) >> 4;
            quarterX[2] = (30 - size2) >> 1;
            xx = curve >> 3;
          }
          else
          if (x >= 8)
          {
            quarterX[1] = (36 - size2) >> 3;
            quarterX[0] = (30 - size2) >> 1;
            quarterY[0] = ((36 - size2) >> 1) + ((36 - size2) >> 2);
            quarterY[1] = (36 - size2) >> 1;
            quarterX[2] = (30 - size2) >> 4;
            quarterX[3] = (30 - size2) >> 1;
            xx = -(curve >> 3);
          }

          int y = horizonY + curve + w - (30 - quarterY[3]);
          int cx = carX[slot] + xx;

          /*
           * Drawn in four clipped quarters:
           * 0 1
           * 2 3
           */

          // 3
          graphics.setClip(cx, y, w2, h2);
          graphics.drawImage(rivalImages[x],
            cx - imageHalf - quarterX[3],
            y - h2 - quarterY[3],
            0);

          // 2
          graphics.setClip(cx - w2, y, w2, h2);
          graphics.drawImage(rivalImages[x],
            cx - imageHalf + quarterX[2],
            y - h2 - quarterY[2],
            0);

          // 1
          graphics.setClip(cx, y - h2, w2, h2);
          graphics.drawImage(rivalImages[x],
            cx - imageHalf - quarterX[1],
            y - h2 + quarterY[1],
            0);

          // 0
          graphics.setClip(cx - w2, y - h2,
            w2, h2);
          graphics.drawImage(rivalImages[x],
            cx - imageHalf + quarterX[0],
            y - h2 + quarterY[0],
            0);

          graphics.setClip(0, 0, 240, 320);

          break;
        }
        case 4: // Board
        case 24:
        {
          String[] s
            = new String[]
          { "ACME MOBILE", "studio.example", "partner.example", "ACME" };
          // Maps track and slot & 3 to a colour set; every track uses sets 0 to 3 in slot order.
          int color[][]
            =
          new int[][]
          {
            { 0, 1, 2, 3 }, {0,1,2,3}, {0, 1, 2, 3 }, {0, 1, 2, 3 },
            {0, 1, 2, 3}, {0, 1, 2, 3}, {0,1,2,3},
              {0,1,2,3}, {0, 1, 2, 3 }
          };
          // Colour sets: a for the border, aa for the background, b for the text.
          int a[] =
          { 0xFFFFFF, 0x6080A0, 0xFFFFFF, 0xFFFFFF, 0x6080A0, 0xFFFFFF };
          int aa[] =
          { 0, 0xA0C0E0, 0, 0xFF, 0xA0C0E0, 0xFF };
          int b[] =
          { 0xF8F8F8, 0x6080A0, 0xF8F8F8, 0xFFFF00, 0x6080A0, 0xFFFF00 };
          // Boards stand at ±700 lateral units, one post on each side of the road.
          int size = 700;
          int t = slot & 3;
          // On track 0, slot type 2 uses the text of type 1.
          if (t == 2 && trackIndex == 0)
            t = 1;

          int x1 = 175 + curve * -size / 100 + (-size >> 4),
          x2 = 175 + curve * size / 100 + (size >> 4);

          // Sticks
          graphics.setColor(0x404040);
          graphics.fillRect(
          x1 + cameraX + rowShift[curve],
          horizonY + curve
            + w - (curve << 1) - 10,
          2 + (curve >> 3),
          (curve << 1) + 10);
           graphics.fillRect(
           x2 + cameraX + rowShift[curve],
           horizonY + curve + w - (curve
             << 1) - 10,
           2 + (curve >> 3),
           (curve << 1) + 10);
           graphics.setColor(0x808080);
           graphics.fillRect(
           x1 + cameraX + rowShift[curve] + 2,
           horizonY + curve + w
             - (curve << 1) - 10,
           curve >> 3,
           (curve << 1) + 10);
           graphics.fillRect(
           x2 + cameraX + rowShift[curve] + 2,
           horizonY + curve + w
             - (curve << 1) - 10,
           curve >> 3,
           (curve << 1) + 10);

          // Board
          if (carState[slot] == 24)
          {
            // Border
            graphics.setColor(0xA0A0A0);
            // Type 24 is the line updateRacers counts for laps; it shows the track name between
            // track-coloured ends.
            graphics.fillRect(x1 + cameraX + rowShift[curve] - 16 / 2,
              horizonY + curve + w - (curve << 1) - 10
                  - (curve >> 1)
                  - (curve >> 1) - 4,
              x2 - x1 + 2 + (curve >> 4) + 16,
              curve + 8);

            graphics.setColor(0xD0D0D0);
            graphics.fillRect(
              x1 + cameraX + rowShift[curve] - 3 * 2,
              horizonY + curve + w - (curve << 1) - 8
                  - (curve >> 1)
                  - (curve >> 1) - 4, x2 - x1 + 2 + (curve >> 4) + 6 * 2,
              curve + 4);

            // Track colored ends
            graphics.setColor(GameTables.bannerColors[trackIndex]);
            // Each track-coloured end takes a seventh of the board width.
            int w1 = (x2 - x1 + 2 + (curve >> 4) + 6 * 2) / 7;
            graphics.fillRect(x1 + cameraX + rowShift[curve]
            - 3 * 2,
            horizonY + curve + w
              - (curve << 1) - 8
              - (curve >> 1)
              - (curve >> 1) - 4
            , w1, curve + 4);

            graphics.fillRect(x2 + cameraX + rowShift[curve]
            - 3 * 2 - w1 + 16,
            horizonY + curve + w
              - (curve << 1) - 8
              - (curve >> 1)
              - (curve >> 1) - 4
            , w1, curve + 4);

            graphics.setColor(0xE0E0E0);
            graphics.fillRect(x1 + cameraX + rowShift[curve] - 3 * 2
            ,
            horizonY + curve + w,
            x2 - x1 + 2 + (curve >> 4) + 6 * 2
            , (curve >> 3) + 1
            );

            // Text
            dataStore.drawBitmapText(this, graphics,
              texts[TEXT_TRACK_NAMES + trackIndex],
              curve, (x2 - x1 + 2 + (curve >> 4) + 6 * 2) >> 1,
              x1 + cameraX + rowShift[curve] - 3 * 2,
            horizonY + curve + w
              - (curve << 1) - 8
              - (curve >> 1)
              - (curve >> 1) - 4,
              0);
            break;
          }

          // Border
          graphics.setColor(a[color[trackIndex][slot & 3]]);
          graphics.fillRect(x1 + cameraX + rowShift[curve] - 16 / 2,
            horizonY + curve + w - (curve << 1) - 10
                  - (curve >> 1)
                  - (curve >> 1) - 4,
            x2 - x1 + 2 + (curve >> 4) + 16,
            curve + 8);

          // Background
          graphics.setColor(aa[color[trackIndex][slot & 3]]);
          graphics.fillRect(x1 + cameraX + rowShift[curve] - 3 * 2,
              horizonY + curve + w - (curve << 1) - 8 - (curve >> 1)
                  - (curve >> 1)
                  - 4,
            x2 - x1 + 2 + (curve >> 4) + 6 * 2,
            curve + 4);

          // Text
          dataStore.drawBitmapText(this, graphics, s[color[trackIndex]
          [t]],
            curve, (x2 - x1 + 2 + (curve >> 4) + 6 * 2) >> 1,
            x1 + cameraX + rowShift[curve] - 3 * 2,
          horizonY + curve + w - (curve << 1) - 8 - (curve >> 1)
              - (curve >> 1) - 4, b[color[trackIndex][slot & 3]]);

          // Base
          graphics.setColor(0);
          graphics.fillRect(x1 + cameraX + rowShift[curve] - 3 * 2,
          horizonY + curve + w,
          x2 - x1 + 2 + (curve >> 4) +
            6 * 2,
          (curve >> 3) + 1);

          break;
        }
        case 7:
        case 8:
        case 12:
        case 30:
        case 31:
        {
          int direction = 0;
          // x3 is the row 100 units further, so the object spans from its own row to that one.
          int offset = carDistanceGap[slot] - 100;
          if (offset < 10)
            offset = 10;
          // x3 is the screen row 100 distance units further away than the object, with the
          // distance floored at 10 so the screenRows index stays in bounds.
          int x3 = screenRows[469 - offset];
          // Rows above firstVisibleRow are not drawn or steered.
          if (curve < firstVisibleRow)
            break;
          direction = carSide[slot];
          int x1 = 175 + curve * direction / 100 + (direction >> 4),
            x2 = 175 + x3 * direction / 100 + (direction >> 4);
          /*
           * 0 1
           * 2 3
           */
          cornerX[0] = x1 + rowShift[curve] + cameraX;
          cornerX[1] = x1 + rowShift[curve] + cameraX;
          cornerX[2] = x2 + rowShift[x3] + cameraX;
          cornerX[3] = x2 + rowShift[x3] + cameraX;
          cornerY[0] = horizonY + curve + hillLift[curve + horizonOffset];
          cornerY[3] = horizonY + x3 + hillLift[x3 + horizonOffset];
          cornerY[1] = cornerY[0] - (curve >> 1) - 2;
          cornerY[2] = cornerY[3] - (x3 >> 1) - 2;

          // Types 30 and 31 add three fading lines above, each 1.5 times higher than the last.
          if (carState[slot] == 30 || carState[slot] == 31)
          {
            int r1 = curve + 4,
                r2 = x3 + 4;

            for (int k = 0; k < 3; ++k)
            {
              graphics.setColor(0xffffff - k * (0x202020));
              graphics.drawLine(cornerX[0], cornerY[1] - r1, cornerX[2], cornerY[2]
                      - r2);
              r1 += (r1 >> 1);
              r2 += (r2 >> 1);
            }

            r1 = curve + 4;
          }

          // These objects also push the bike back if it rides into their side.
          steerAway(curve, x3, carSide[slot], carSide[slot], 30);
          break;
        }
        case 9: // Signs
        case 13:
        {
          // The sign's right edge follows its lateral line, and the clip cuts the image to 2 *
          // curve + 16 pixels.
          int x = 175 + curve * carSide[slot] / 100
            + (carSide[slot] >> 5);

          x += rowShift[curve] + cameraX;
          int x1 = x - curve
              - 16 - curve,
            x2 = x;
          if (x1 == 0)
            x1 = 1;
          graphics.clipRect(x1,
          horizonY + curve + w - curve - curve,
          x2 - x1,
          320);

          if (carState[slot] == 9)
          {
            graphics.drawImage(
              sceneryImages[0],
              x - sceneryImages[0].getWidth(),
              horizonY + curve + w - sceneryImages[0].getHeight(),
              0);
          }
          else
          {
            // Type 13 draws sceneryImages[1] but is placed using the size of sceneryImages[0].
            graphics.drawImage(
              sceneryImages[1],
              x - sceneryImages[0].getWidth(),
              horizonY + curve + w - sceneryImages[0].getHeight(),
              0);
          }

          graphics.setClip(0, 0, 240, 320);
          break;
        }
        case 10: // Road markings
        case 11:
        case 23:
        {
          // Marks rows from the object's row to 100 units further: 1 left line, 2 right line, 3
          // both; drawRoad reads and clears them on the next frame.
          int offset = carDistanceGap[slot] - 100;
          if (offset < 10)
            offset = 10;
          int x3 = screenRows[469 - offset];

          if (carState[slot] == 10)
          {
            for (int k = curve; k < x3; ++k)
              rowMarks[k] = 1;
            break;
          }
          if (carState[slot] == 11)
          {
            for (int k = curve; k < x3; ++k)
              rowMarks[k] = 2;
            break;
          }

          for (int k = curve; k < x3; ++k)
            rowMarks[k] = 3;

          break;
        }
        case 19:
        case 20:
        {
          int direction = 1;
          if (carState[slot] == 20)
            direction = 2;

          int offset = carDistanceGap[slot] - 50;
          if (offset < 10)
            offset = 10;
          int x3 = screenRows[469 - offset];
          int x1 = roadEdges[direction][curve] + rowShift[curve] + cameraX;
          int a = curve * 3,
          b = x3 * 3,
          w2 = x3 + 10,
          h2 = (a + 16) / 8,
          h3 = (b + 16) / 8,
          h4 = horizonY + curve + hillLift[curve + horizonOffset],
          h5 = horizonY + x3
                + hillLift[x3 + horizonOffset];
          cornerX[0] = x1;
          cornerX[1] = x1;
          cornerX[2] = roadEdges[direction][x3] + rowShift[x3] + cameraX;
          cornerX[3] = cornerX[2];
          cornerY[0] = h4;
          cornerY[1] = h4 - 16 - a;
          cornerY[3] = horizonY + x3
              + hillLift[x3 + horizonOffset];
          cornerY[2] = cornerY[3] - b - 16;

          graphics.setColor(237, 237, 218);

          int edge;
          if (carState[slot] == 20)
          {
            graphics.fillRect(cornerX[2], h5 - b - 16, w2, b + 16);
            graphics.setColor(60, 60, 60);
            graphics.fillRect(cornerX[2], h5 - ((b + 16) >> 2), w2, (b + 16) >> 2);
            edge = w2;
            if (cornerX[2] < x1)
              break;
          }
          else
          {
            graphics.fillRect(cornerX[2] - w2, h5 - b - 16, w2, b + 16);
            graphics.setColor(60, 60, 60);
            graphics.fillRect(cornerX[2] - w2, h5 - ((b + 16) >> 2), w2, (b + 16) >> 2);
            edge = -w2;
            if (cornerX[2] > x1)
              break;
          }
          graphics.setColor(
            0x8080FF - curve * 0x10100);

          // Lines from the far end back to the near end, spaced by the far height / 8.
          for (int k = h5; k > h5 - b - 16; k -= h3)
          {
            graphics.drawLine(
            cornerX[2] + edge, k,
            cornerX[2], k);
            graphics.drawLine(cornerX[2], k,
            x1, h4);
            h4 -= h2;
          }

          break;
        }
        case 22:
        {
          int[] shifts = new int[] { 1, 1, 1, 1, 3, 1, 3, 1, 2 };
          int offset = carDistanceGap[slot] - 50;
          if (offset < 10)
            offset = 10;
          int x3 = screenRows[469 - offset];
          // Post height shift for each track; track must be between 0 and 8.
          int shift = shifts[trackIndex];
          int direction = carSide[slot];
          int x1 = 175 + curve * direction / 100 + (direction >> 4),
            x2 = 175 + x3 * direction / 100 + (direction >> 4);
          cornerX[0] = x1 + rowShift[curve] + cameraX;
          cornerX[1] = x1 + rowShift[curve] + cameraX;
          cornerX[2] = x2 + rowShift[x3] + cameraX;
          cornerX[3] = x2 + rowShift[x3] + cameraX;
          cornerY[0] = horizonY + curve + hillLift[curve + horizonOffset];
          cornerY[3] = horizonY + x3 + hillLift[x3 + horizonOffset];
          cornerY[1] = cornerY[0] - (curve << shift) - 2;
          cornerY[2] = cornerY[3] - (x3 << shift) - 2;

          if ((cornerX[0] >= 0 || cornerX[2] >= 0)
            && (cornerX[0] < 240 || cornerX[2] < 240))
          {
            // Posts
            graphics.setColor(0xFFFFFF);
            // Six posts every 10 units along the object.
            for (int k = 0; k < 60; k += 10)
            {
              int z = carDistanceGap[slot] - k;
              if (z < 10)
                z = 10;
              x3 = screenRows[469 - z];
              int px = 175 + x3 * carSide[slot] / 100 + (carSide[slot] >> 4);
              cornerX[0] = px + rowShift[x3] + cameraX;
              cornerY[0] = horizonY + x3 + hillLift[x3 + horizonOffset];
              cornerY[1] = cornerY[0] - (x3 << shift) - 2;
              graphics.drawLine(cornerX[0], cornerY[0], cornerX[0], cornerY[1]);
            }
            cornerX[0] = x1 + rowShift[curve] + cameraX;
            cornerY[0] = horizonY + curve + hillLift[curve + horizonOffset];
            cornerY[3] = horizonY + x3 + hillLift[x3 + horizonOffset];
            cornerY[1] = cornerY[0] - (curve >> 1) - 2;
            cornerY[2] = cornerY[3] - (x3 >> 1) - 2;
            cornerY[0] = cornerY[0] - (curve << shift) - 2;
            cornerY[3] = cornerY[3] - (x3 << shift) - 2;
            cornerY[1] = cornerY[0] - (curve >> 1) - 2;
            cornerY[2] = cornerY[3] - (x3 >> 1) - 2;
            graphics.setColor(0xC0C0C0);
            if (carSide[slot] < 0)
              graphics.fillRect(cornerX[3] - x3, cornerY[2], x3,
                horizonY + x3 + hillLift[x3 + horizonOffset] - cornerY[2]);
            else
              graphics.fillRect(cornerX[3], cornerY[2], x3,
                horizonY + x3 + hillLift[x3 + horizonOffset] - cornerY[2]);
          }

          steerAway(curve, x3, carSide[slot], carSide[slot], 30);
          break;
        }
        case 25:
        {
          // Tree drawn as four clipped quarters, pulled inward more the narrower the lane
          // (roadEdges 7 minus 6) is.
          int w2 = 63 >> 1, h2 = 79 >> 1;
          int w3 = 28
                 - ((roadEdges[7][curve]
                 - roadEdges[6][curve] + 0) / 9);
          int h3 = 20
                 - ((roadEdges[7][curve]
                 - roadEdges[6][curve] + 0) / 9);
          int h4 = 28
                 - ((roadEdges[7][curve]
                 - roadEdges[6][curve] + 0) / 10);
          if (w3 < 0)
            w3 = 0;
          if (h3 < 0)
            h3 = 0;
          if (h4 < 0)
            h4 = 0;

          int y = horizonY + curve + w - (28 - h4) - curve;
          int x0 = 175 + curve * carSide[slot] / 100 +
            (carSide[slot] >> 4);
          int x;
          if (carSide[slot] == 0)
            x = x0 + rowShift[curve] + cameraX;
          else
            x = x0 + rowShift[curve] + cameraX;

          graphics.setClip(x, y, w2, h2);
          graphics.drawImage(treeImage,
            x - w2 - w3,
            y - h2 - h4,
            0);
          graphics.setClip(x - w2, y, w2, h2);
          graphics.drawImage(treeImage,
            x - w2 + w3,
            y - h2 - h4,
            0);
          graphics.setClip(x, y - h2,
          w2, h2);
          graphics.drawImage(treeImage,
            x - w2 - h3,
            y - h2 + h4,
            0);
          graphics.setClip(x - w2, y - h2,
          w2, h2);
          graphics.drawImage(treeImage,
            x - w2 + h3,
            y - h2 + h4,
            0);

          graphics.setClip(0, 0, 240, 320);

          break;
        }
        case 27:
        {
          int x = 175 + curve * carSide[slot] / 100 +
            (carSide[slot] >> 4) + rowShift[curve] + cameraX;

          graphics.setColor(0xFFFFFF);
          graphics.fillRect(x, horizonY + curve + w - curve - curve - 4,
              curve >> 2, curve + curve + 4);
          graphics.drawLine(x,
          horizonY + curve + w - curve,
          x - curve,
          horizonY + curve + w - curve - curve);
          graphics.setColor(0xE0E0E0);
          graphics.fillRect(x - curve - curve,
          horizonY + curve + w - curve - curve - 4,
          curve + curve, curve >> 3);
          graphics.setColor(0xC000C0);
          graphics.fillRect(x - curve - curve - curve,
            horizonY + curve + w - curve - curve - 4, curve, curve >> 2);
          break;
        }
        case 29: // Cross lines
        {
          graphics.setColor(0xE0E0E0);
          // Three lines at lateral -200, 0 and 200, each four units deep.
          for (int k = -200; k < 400; k += 200)
          {
            for (int ii = 0; ii < 4; ++ii)
            {
              int z = carDistanceGap[slot] - ii;
              if (z < 10)
                z = 10;
              int row = screenRows[469 - z];
              graphics.fillRect(
                175 + row * k / 100 + (k >> 5) + cameraX + rowShift[row],
                horizonY + row + w,
                row >> 1, 1);
            }
          }
          break;
        }
        case 32:
        case 36:
        {
          // A structure across the road from -600 to +600; type 36 stretches its front to the
          // screen edges.
          int offset = carDistanceGap[slot] - 38;
          if (offset < 10)
            offset = 10;
          int x3 = screenRows[469 - offset];
          int x1 = 175 + x3 * -600 / 100 - 38,
            x2 = 175 + curve * 600 / 100 + 37;

          graphics.setColor(0x202020);
          graphics.fillRect(x1 + cameraX + rowShift[x3],
          horizonY + curve + w, x2 - x1 + x3 * 3, curve + 4
            );

          // Twenty slices over 40 units; the last (k 38) is drawn as the lit front.
          for (int k = 0; k < 40; k += 2)
          {
            int z = carDistanceGap[slot] - k;
            if (z < 10)
              z = 10;
            x3 = screenRows[469 - z];
            offset = x3 * 2 + 4;

            int hh = x3 + 4;

            x1 = 175 + x3 * -600 / 100 - 38;
            x2 = 175 + x3 * 600 / 100 + 37;
            if (k < 38)
            {
              graphics.setColor(0x808080);
              graphics.fillRect(x1 + cameraX + rowShift[x3] - hh, horizonY + x3
                      + w - offset - offset,
                hh,
                offset + offset);
            }
            else
            {
              graphics.setColor(0x808080 + 0x030303 * k);
              if (carState[slot] == 36)
                graphics.fillRect(0, horizonY + x3
                  + w - offset - offset,
                  x1 + cameraX + rowShift[x3],
                  offset + offset);
              else
                graphics.fillRect(x1 + cameraX + rowShift[x3] - hh, horizonY + x3
                  + w - offset - offset,
                  hh,
                  offset + offset);
            }
            if (k < 38)
            {
              graphics.setColor(0x606060);
              graphics.fillRect(x2 + cameraX + rowShift[x3],
              horizonY + x3 + w - offset - offset, hh, offset + offset
                );
            }
            else
            {
              graphics.setColor(0x808080 + 0x030303 * k);
              if (carState[slot] == 36)
                graphics.fillRect(x2 + cameraX + rowShift[x3],
                  horizonY + x3 + w - offset - offset,
                  240,
                  offset + offset);
              else
                graphics.fillRect(x2 + cameraX + rowShift[x3],
                  horizonY + x3 + w - offset - offset,
                  hh,
                  offset + offset);
            }
            if (k < 38)
            {
              graphics.setColor(0x404040);
              graphics.fillRect(x1 + cameraX + rowShift[x3],
              horizonY + x3
                + w - offset - offset,
              x2 - x1,
              x3 + 4);
            }
            else
            {
                graphics.setColor(0xE0E0E0);
              if (carState[slot] == 36)
                graphics.fillRect(0,
                  horizonY + x3
                    + w - offset - offset,
                    240,
                      x3 + 4);
              else
                graphics.fillRect(x1 + cameraX + rowShift[x3],
                horizonY + x3
                  + w - offset - offset,
                x2 - x1,
                  x3 + 4);
            }

          }

            dataStore.drawBitmapText(this, graphics, "ACME",
              x3,
              (x2 - x1 + 2 + (x3 >> 4) +
              12) >> 1, x1 + cameraX + rowShift[x3] - 6 - (offset >> 2)
            , horizonY + x3 + w
              - offset - offset, 0xA0C0E0
            );

            // Blocks the bike on both sides at ±450.
            steerAway(curve, x3, -450, 450, 30);
            steerAway(curve, x3, 450, 450, 30);

          break;
        }
        case 33:
        case 34:
        {
          // Eight colours per track (from trackIndex * 8), 72 in all; each column uses four
          // shades.
          int[] columnColors
          = new int[]
            {
              0x400000, 0x800000, 0xC00000, 0x400000,
              0x404040, 0x808080, 0xC0C0C0, 0x404040,
                0x400000, 0x800000, 0xC00000, 0x400000,
                0x404040, 0x808080, 0xC0C0C0, 0x404040,

              0x000040, 0x000080, 0x0000C0, 0x000040,
              0x404040, 0x808080, 0xC0C0C0, 0x404040,

                0x101010, 0x202020, 0x303030, 0x202020,
                0x101010, 0x202020, 0x303030, 0x202020,

              0x400000, 0x800000, 0xC00000, 0x400000,
              0x404000, 0x808000, 0xC0C000, 0x404000,
                0x004040, 0x008080, 0x00C0C0, 0x004040,
                0x404040, 0x808080, 0xC0C0C0, 0x404040,

              0x400000, 0x800000, 0xC00000, 0x400000,
              0x404040, 0x808080, 0xC0C0C0, 0x404040,
              0x004000, 0x008000, 0x00C000, 0x004000,
              0x404000, 0x808000, 0xC0C000, 0x404000,
              0x004000, 0x008000, 0x00C000, 0x004000,
              0x404040, 0x808080, 0xC0C0C0, 0x404040,
          };
                          int xx = 0;

                          int x3 = 0;

          if (curve < firstVisibleRow)
            break;

           // Type 34 uses the second group of four colours in each track's block of eight.
           if (carState[slot] == 34)
             xx = 4;

           // Five columns every 10 units; those off screen are skipped.
           for (int k = 0; k < 50; k += 10)
           {
             int z = carDistanceGap[slot] - k;
             if (z < 10)
               z = 10;
             x3 = screenRows[469 - z];
             int x1 = 175 + x3 * carSide[slot]
             / 100 + (carSide[slot] >> 4);
             int h3 = (x3 >> 2) + 2;
             int w2 = (x3 >> 1) + 2;

             if ((x1 + cameraX + rowShift[x3] - w2 > 240)
              || (x1 + cameraX + rowShift[x3] - w2 - (w2 >> 3) < 0))
               continue;

             graphics.setColor(columnColors[xx + 0 + (trackIndex << 3)]);
             graphics.fillRect(x1 + cameraX + rowShift[x3]
               - w2,
             horizonY + x3 + w - h3 - h3 - h3,
             w2,
             h3 + h3 + h3);

             graphics.setColor(columnColors[xx + 1 + (trackIndex << 3)]);
             graphics.fillRect(x1 + cameraX + rowShift[x3]
               - w2 + (w2 >> 3),
               horizonY + x3 + w - h3 - h3 - h3 + 1,
               w2 - (w2 >> 2),
             h3 + h3 + h3);

             graphics.setColor(columnColors[xx + 2 + (trackIndex << 3)]);
             graphics.fillRect(x1 + cameraX + rowShift[x3]
               - w2
               + (w2 >> 2),
               horizonY + x3 + w - h3 - h3 - h3 + 2,
               w2
               - (w2 >> 1),
             h3 + h3 + h3);
             graphics.setColor(columnColors[xx + 3 + (trackIndex << 3)]);

             graphics.drawLine(
             x1 + cameraX + rowShift[x3]
             - w2,
             horizonY + x3
               + w - h3 - h3,
             x1 + cameraX + rowShift[x3]
             , horizonY + x3
             + w - h3 - h3);

             graphics.drawLine(x1 + cameraX + rowShift[x3]
             - w2,
             horizonY + x3
               + w - h3,
             x1 + cameraX + rowShift[x3]
             , horizonY + x3
               + w - h3);

           }

          // The blocking limit lies 50 inside the column's lateral position.
          int s = carSide[slot];
          if (s < 0)
            s = -s;
          s -= (50); steerAway(curve, x3, carSide[slot],
            s, 30);

          break;
        }
        case 35:
        {
          int offset = carDistanceGap[slot] - 100;
          if (offset < 10)
            offset = 10;
          int x3 = screenRows[469 - offset];
          int direction = carSide[slot];
          int x1 = 175 + curve * direction / 100 + (direction >> 4),
            x2 = 175 + x3 * direction / 100 + (direction >> 4);
          int outer;
          if (direction < 0)
            outer = direction - 450;
          else
            outer = direction + 450;
          int x4 = 175 + curve * outer / 100 + (outer >> 4),
            x5 = 175 + x3 * outer / 100 + (outer >> 4);
          cornerX[0] = x1 + rowShift[curve] + cameraX;
          cornerX[1] = x4 + rowShift[curve] + cameraX;
          cornerX[2] = x5 + rowShift[x3] + cameraX;
          cornerX[3] = x2 + rowShift[x3] + cameraX;
          cornerY[0] = horizonY + curve + hillLift[curve + horizonOffset];
          cornerY[3] = horizonY + x3 + hillLift[x3 + horizonOffset];
          cornerY[1] = cornerY[0] - ((curve + 2) << 1) - 2;
          cornerY[2] = cornerY[3] - ((x3 + 2) << 1) - 2;

          if ((cornerX[0] < 0 && cornerX[3] < 0)
          ||
          (cornerX[0] >= 240 && cornerX[3] >= 240))
            break;
          break;
        }
        default:
          break;
      }
    }
  }

    /**
     * Keeps the bike out of an object at lateral position limit: when the object is near (a row
     * over 60) and the bike is beyond limit on the object's side, the bike is pushed back by push
     * and leaned away, and above speed 150 a crash starts.
     */
    private void steerAway(int nearRow, int farRow, int side, int limit, int push) {
        if (limit < 0) {
            limit = -limit;
        }

        // Only pushes the car back when one of the two rows exceeds 60; margin keeps it 10 inside
        // |limit|.
        if (farRow > 60 || nearRow > 60) {
            int margin = 10;
            if (carX[0] < -(limit - margin) && side < 0) {
                carX[0] += push;
                if (leanAngle < 4) {
                    leanAngle = 4;
                }
                // A push at speed above 150 starts crashTimer once, unless it is already running.
                if (carSpeed[0] > 150 && crashTimer == 0) {
                    crashTimer = 1;
                }
            }

            if (carX[0] > limit - margin && side > 0) {
                carX[0] -= push;
                if (leanAngle > (-4)) {
                    leanAngle = (-4);
                }
                if (carSpeed[0] > 150 && crashTimer == 0) {
                    crashTimer = 1;
                }
            }
        }
    }

    /**
     * Records the key for the next paint and sets its direction bit; number keys 2, 8, 4 and 6 act
     * as up, down, left and right.
     */
    public void keyPressed(int keyCode) {
        lastKey = keyCode;
        gameAction = getGameAction(lastKey);
        // Any key outside the race and splash clears menuPending.
        if (gameState != 3 && gameState != 24 && (menuPending == 1)) {
            menuPending = 0;
        }

        if (lastKey == KEY_NUM5) {
            soundIndex = 1;
            selectFlag = 1;
        }

        if (lastKey == KEY_NUM2 || lastKey == KEY_CODE_UP) {
            keyState |= 4;
        } else if (lastKey == KEY_NUM8 || lastKey == KEY_CODE_DOWN) {
            keyState |= 8;
        } else if (lastKey == KEY_NUM4 || lastKey == KEY_CODE_LEFT) {
            keyState |= 1;
        } else if (lastKey == KEY_NUM6 || lastKey == KEY_CODE_RIGHT) {
            keyState |= 2;
        }
    }

    /**
     * Clears the released direction bit; any release clears lastKey, even when another key was
     * pressed after.
     */
    public void keyReleased(int keyCode) {
        if (keyCode == KEY_NUM2 || keyCode == KEY_CODE_UP) {
            keyState &= 0xfb;
        } else if (keyCode == KEY_NUM8 || keyCode == KEY_CODE_DOWN) {
            keyState &= 0xf7;
        } else if (keyCode == KEY_NUM4 || keyCode == KEY_CODE_LEFT) {
            keyState &= 0xfe;
        } else if (keyCode == KEY_NUM6 || keyCode == KEY_CODE_RIGHT) {
            keyState &= 0xfd;
        }

        lastKey = 0;
    }

    /**
     * Centres text at baseY in colour variant; on the help screen lines outside 40 to 260 are
     * skipped so scrolled text stays between the arrows.
     */
    public void drawCentered(Graphics g, String text, int baseY, int variant) {
        if (gameState == 2) {
            if (baseY < 40 || baseY > 260) {
                return;
            }
        }

        Font f = g.getFont();
        int y = baseY;

        g.setColor(variant);
        g.drawString(text, (screenWidth - f.stringWidth(text)) / 2, y, 0);
    }

    public static void drawText(Graphics g, String text, int x, int y, int color) {
        g.setColor(color);
        g.drawString(text, x, y, 0);
    }

    /**
     * Black shadow one pixel left and down, then the text in colour.
     */
    public static void drawShadowedText(Graphics g, String text, int x, int y, int color) {
        g.setColor(0);
        g.drawString(text, x - 1, y + 1, 0);
        g.setColor(color);
        g.drawString(text, x, y, 0);
    }

    public int getZeroValue() {
        return 0;
    }

    /**
     * Adds or grows a score popup. It takes the first of six slots that is free or shows the same
     * text: a free slot gets a new popup 12 pixels below the lowest live one (at least 72) with a
     * 50-frame hold, and a matching one still holding adds the amount. With all six busy with
     * other texts the popup is dropped.
     */
    public void addPopup(int text, int amount) {
        int lowestY = 60;
        int slot = 0;
        while (slot < 6) {
            if (popupLive[slot] != 0 && (popupLive[slot] <= 0 || popupText[slot] != text)) {
                slot++;
                continue;
            }

            if (popupLive[slot] <= 0 || popupText[slot] != text) {
                popupLive[slot] = 1;
                popupHold[slot] = 50;
                popupText[slot] = text;
                popupAmount[slot] = amount;
                int other = 0;
                while (other < 6) {
                    if (slot != other) {
                        if (popupLive[other] > 0 && popupY[other] > lowestY) {
                            lowestY = popupY[other];
                        }
                    }
                    other++;
                }
                popupY[slot] = lowestY + 12;
                break;
            } else {
                if (popupHold[slot] > 0) {
                    popupAmount[slot] += amount;
                    // For texts above 2 each repeat extends the hold time, and any repeat while
                    // crashTimer is running clears the popup.
                    if (text > 2) {
                        popupHold[slot]++;
                        if (crashTimer > 0) {
                            popupLive[slot] = 0;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Draws live popups and moves them: each rises 2 pixels per frame toward 21 pixels per live
     * popup above it; only one at 0 counts down its hold, banks its amount into bonusPoints, then
     * drains it into the track total 5 at a time.
     */
    public void drawPopups(Graphics g) {
        int yOffset = 0;
        if (language == 2) {
            yOffset = -20;
        }

        for (int slot = 0; slot < 6; slot++) {
            int targetY = 0;
            if (popupLive[slot] > 0) {
                for (int other = 0; other < 6; other++) {
                    if (slot != other && popupLive[other] > 0 && popupY[other] < popupY[slot]) {
                        targetY += 21;
                    }
                }

                StringBuffer sb = new StringBuffer();
                sb.append(texts[TEXT_BONUS_NAMES + popupText[slot]]);
                sb.append(popupAmount[slot]);
                // Popups are drawn 60 pixels below their offset.
                int y = 60 + popupY[slot];
                // Fades from white toward darker grey as the popup sits lower; popupY must stay
                // small enough that no channel goes negative.
                int color = 16777215 - popupY[slot] * 0x20202;
                drawText(g, sb.toString(), 80 + yOffset, y, color);

                if (popupY[slot] > targetY) {
                    popupY[slot] -= 2;
                }

                if (popupY[slot] != 0) {
                    continue;
                }

                // After reaching the top, popupHold counts down the hold; when it hits zero the
                // shown amount is banked into bonusPoints.
                if (popupHold[slot] > 0) {
                    popupHold[slot]--;
                    if (popupHold[slot] == 0) {
                        bonusPoints[popupText[slot]] += popupAmount[slot];
                    }
                }
                if (popupHold[slot] != 0) {
                    continue;
                }

                // Then the amount drains into the track total in steps of 5, and the slot frees
                // once nothing is left.
                popupAmount[slot] -= 5;
                bonusTotals[trackIndex] += 5;
                if (popupAmount[slot] <= 0) {
                    popupLive[slot] = 0;
                }
            }
        }
    }

    /**
     * Heading in whole degrees (0 to 359) from the first point to the second: the x difference
     * over the distance, times 1000, indexes acosTable, clamped to its last entry; the angle is
     * mirrored for the sign of x and of z, then turned by 180. Equal points give distance 0 and
     * index 0.
     */
    public static int bearingTo(int x1, int z1, int x2, int z2) {
        int dist = 0;
        int dx = 0;
        int sign = 0;

        dist = approxDistance(x1, z1, x2, z2);
        if (dist != 0) {
            dx = (x1 - x2) * 1000 / dist;
        }

        if (dx < 0) {
            dx = -dx;
            sign = 1;
        }

        if (dx >= GameTables.acosTable.length) {
            dx = GameTables.acosTable.length - 1;
        }

        int angle = GameTables.acosTable[dx];
        if (sign == 1) {
            angle = 180 - angle;
        }

        if (z1 - z2 < 0) {
            angle = 360 - angle;
        }

        int result = angle - 180;
        if (result < 0) {
            result += 360;
        }

        return result;
    }

    // integer square root of the squared distance, rounded up
    public static int approxDistance(int x1, int z1, int x2, int z2) {
        int dz = (z1 - z2) * (z1 - z2);
        int dx = (x1 - x2) * (x1 - x2);
        int sum = dz + dx;

        // Starts from the larger absolute difference, a lower bound of the root, and counts up;
        // for differences 3 and 4 it starts at 4 and stops at 5. The loop runs once per unit
        // between that start and the result.
        int i = 0;
        if (dz > dx) {
            i = z1 - z2;
        } else {
            i = x1 - x2;
        }
        if (i < 0) {
            i = -i;
        }

        while (i * i < sum) {
            i++;
        }

        return i;
    }

    /**
     * Rebuilds hillLift for the 110 road rows while a hill runs (hillScale above 0) from a sine
     * profile that moves with speed, then finds roadTop and firstVisibleRow, and always rebuilds
     * bendShift from bendStrength and bendProgress.
     */
    private void updateHorizon() {
        int k;
        int l;
        int i;
        // scale is read before hillScale may be cleared below, so this frame still uses it.
        int scale = this.hillScale;
        int lastProfile = -999;
        int angle2 = -1;
        int direction = 0;
        if (this.hillScale > 0) {
            for (i = 0; i < 110; ++i) {
                this.hillLift[i] = 0;
            }
            // The hill advances by the player speed divided by 64; any positive speed below 64
            // still moves it by 1 so the hill never stalls while the car is moving.
            i = this.carSpeed[0] >> 6;
            if (i == 0 && this.carSpeed[0] > 0) {
                i = 1;
            }
            this.horizonOffset = 0;
            this.hillAngle -= i;
            if (this.hillAngle < 0) {
                this.hillAngle += 360;
            }
            this.hillStart -= i;
            // Once hillStart has dropped under -270 the hill has passed the screen, and
            // clearing hillScale ends it from the next frame on.
            if (this.hillStart < -270) {
                this.hillScale = 0;
            }
            this.hillDepth = this.hillStart;
            // angle and depth advance on every profile row, also on repeated ones
            for (i = this.hillAngle, l = 230; l < 470; ++i, ++l, ++this.hillDepth) {
                if (this.screenRows[l] == lastProfile) continue;
                int sinIndex = i - 90;
                if (sinIndex < 0) {
                    sinIndex += 360;
                }
                if (sinIndex >= 360) {
                    sinIndex -= 360;
                }
                if (sinIndex >= 360) {
                    sinIndex -= 360;
                }
                // Profile rows map to road rows through screenRows; rows of 110 and beyond lie
                // outside the road and are skipped.
                int row = this.screenRows[l] + this.horizonOffset;
                if (row >= 510) {
                    row -= 510;
                }
                if (row < 110) {
                    // Rows are bent only while hillDepth lies in 0..330; outside that window the
                    // rows go flat at 0.
                    if (this.hillDepth <= 330 && this.hillDepth >= 0) {
                        // Each new profile row fills three hillLift slots; for row 108 or 109
                        // this writes to index 110 or 111, which are beyond the 110 rows cleared
                        // and scanned here but still inside the 720 array.
                        this.hillLift[row] = -this.sinTable[sinIndex] * 100 / scale - 25600 / scale;
                        // For a table value of 128 and scale 256 each slot gets -50 - 100 = -150.
                        this.hillLift[row + 1] = -this.sinTable[sinIndex] * 100 / scale - 25600 / scale;
                        this.hillLift[row + 2] = -this.sinTable[sinIndex] * 100 / scale - 25600 / scale;
                        if (row == 3) {
                            angle2 = i;
                        }
                    } else {
                        this.hillLift[row] = 0;
                        this.hillLift[row + 1] = 0;
                        this.hillLift[row + 2] = 0;
                    }
                }
                lastProfile = this.screenRows[l];
            }
            // Rows 0 to 2 are set from the angle found at row 3, stepped back 5, 10 and 15
            // degrees.
            if (angle2 != 0) {
                for (l = 2; l >= 0; --l) {
                    angle2 -= 5;
                    int sinIndex = angle2 - 90;
                    if (sinIndex < 0) {
                        sinIndex += 360;
                    }
                    if (sinIndex >= 360) {
                        sinIndex -= 360;
                    }
                    if (sinIndex >= 360) {
                        sinIndex -= 360;
                    }
                    this.hillLift[l] = -this.sinTable[sinIndex] * 100 / scale - 25600 / scale;
                }
            }
        }
        this.roadTop = 132;
        this.firstVisibleRow = 0;
        // The smallest horizonY + lift + row over the 110 rows gives the topmost visible road
        // row; with no hill the edge stays at the flat horizon, 132.
        if (this.hillScale > 0) {
            this.roadTop = 1000;
            for (i = 0; i < 110; ++i) {
                if (this.horizonY + this.hillLift[i] + i >= this.roadTop) continue;
                this.roadTop = this.horizonY + this.hillLift[i] + i;
                this.firstVisibleRow = i;
            }
        }
        // bendShift is indexed by bendProgress - k, so bendProgress must be at least as large as
        // the largest cosTable[i] * bendProgress / 256, and bendProgress - k + 1 must stay below
        // 720.
        for (i = 0; i < 90; ++i) {
            // The offset starts at -bendStrength at angle 0 and changes with the sine along the
            // rows the cosine spreads it over.
            direction = this.sinTable[i] * this.bendStrength / 256;
            k = this.cosTable[i] * this.bendProgress / 256;
            this.bendShift[this.bendProgress - k] = direction - this.bendStrength;
            this.bendShift[this.bendProgress - k + 1] = direction - this.bendStrength;
        }
    }

    /**
     * Runs the track script once per frame: when the player's map dot reaches the next scripted
     * point it may raise a bonus popup and start a bend, a hill or a road width change; a warning
     * is posted a point early; and stripe 0 wrapping moves to the next stretch and spawns its
     * objects.
     */
    private void advanceScript() {
        int speed = this.carSpeed[0];
        this.spawnBase = (this.carPosition[0] >> 4) + 300;
        // scriptData holds pairs of (dot index, value); warningPos and scriptPos each step by 2 so
        // they always point at the first member of a pair.
        if (this.warningPos < this.scriptData.length && this.scriptData[this.warningPos] == this.dotIndex[0] + 1) {
            // The warning is posted with the dot one point before the scripted point; values of
            // 200 or more are hills and post none.
            if (this.scriptData[this.warningPos + 1] < 200) {
                this.bendWarning = -this.scriptData[this.warningPos + 1];
            }
            this.warningPos += 2;
        }
        // scriptPos is not bounds-checked here, so once it reaches scriptData.length the next read
        // throws; the end of the script must be reached only through the branch below that sets
        // bendStripsNear.
        if (this.scriptData[this.scriptPos] == this.dotIndex[0]) {
            // A popup is shown only on every other pair (scriptPos / 2 even), and not when
            // offRoad was set since the last such pair.
            if ((this.scriptPos >> 1 & 1) == 0) {
                if (this.offRoad == 0) {
                    this.addPopup(1, 75);
                }
                this.offRoad = 0;
            }
            // A value of 0 ends the current bend.
            if (this.scriptData[this.scriptPos + 1] != 0) {
                // Values of 65536 and above also carry a road width in their low 12 bits;
                // they are then also 200 or more, so the hill below starts as well.
                if (this.scriptData[this.scriptPos + 1] >= 65536) {
                    this.targetRoadWidth = this.scriptData[this.scriptPos + 1] & 0xFFF;
                }
                // 200 and above starts a hill, with the value as the divisor in
                // updateHorizon; smaller nonzero values set a steering curve.
                if (this.scriptData[this.scriptPos + 1] >= 200) {
                    this.hillStart = 280;
                    this.hillAngle = 290;
                    this.hillScale = this.scriptData[this.scriptPos + 1];
                } else {
                    this.inBend = 1;
                    this.bendStrength = this.scriptData[this.scriptPos + 1];
                    this.bendProgress = 0;
                    this.bendTravel = 0;
                    this.bendStripsNear = 100;
                    this.bendStripsFar = 270;
                }
            } else {
                this.inBend = 0;
            }
            this.scriptPos += 2;
            if (this.scriptPos >= this.scriptData.length) {
                this.bendStripsNear = 100;
                this.bendStripsFar = 270;
            }
        }
        // Stripes move with the player speed, in the same 1/16 units as carSpeed.
        this.bendTravel += speed;
        for (int i = 0; i < 16; ++i) {
            this.stripePositions[i] += speed;
            // stripePositions are kept in 1/16 units; when one passes stripeCycle it wraps by
            // stripeCycle * 16, so each counter is a lap position modulo stripeCycle.
            if (this.stripePositions[i] >> 4 < this.stripeCycle) continue;
            this.stripePositions[i] -= this.stripeCycle << 4;
            // Only counter 0 advances stretchIndex and spawns the matching event pattern.
            if (i != 0) continue;
            ++this.stretchIndex;
            if (this.stretchIndex == 63) {
                this.flashTimer = 0;
            }
            if (this.stretchIndex >= this.eventScript.length || this.eventScript[this.stretchIndex] == 0) continue;
            // Each spawn pattern is a flat list of triples: the slot kind, an X offset added to
            // spawnBase before the shift by 4, and a third argument.
            for (int j = 0; j < GameTables.spawnPatterns[this.eventScript[this.stretchIndex]].length; j += 3) {
                this.addSlot(GameTables.spawnPatterns[this.eventScript[this.stretchIndex]][j], this.spawnBase + GameTables.spawnPatterns[this.eventScript[this.stretchIndex]][j + 1] << 4, GameTables.spawnPatterns[this.eventScript[this.stretchIndex]][j + 2]);
            }
        }
    }

    /**
     * Moves every live slot and prepares drawing: the player advances, rivals chase target speeds,
     * drift with bends and block the player, objects measure their gap and are freed once behind,
     * and the type 24 line counts laps and ends the race. Finally drawOrder is sorted farthest
     * first.
     */
    private void updateRacers(Graphics graphics) {
        int i = 0;
        int slot = 0;
        int value = 0;
        int obj = 0;
        for (slot = 0; slot < this.carCount; ++slot) {
            obj = slot;
            if (this.carState[obj] == -1) continue;
            switch (this.carState[obj]) {
                case 0: {
                    this.carPosition[obj] += this.carSpeed[obj];
                    // objectVisible[0] records the lean frame (leanAngle + 28) / 4, from 3 to 11.
                    this.objectVisible[0] = (this.leanAngle + 28) / 4;
                    // The player always has gap 20, drawn at screenRows[449].
                    this.carDistanceGap[obj] = 20;
                    this.carDistance[0] += this.carSpeed[0];
                    break;
                }
                case 1: {
                    // Track length per track in 1/16 units, used to wrap gaps when a rival is
                    // lapped or laps ahead.
                    int[] trackLengths = new int[]{345000, 455700, 416500, 384000, 451000, 367000, 361700, 521500, 463500};
                    this.carDistanceGap[obj] = this.carPosition[obj] - this.carPosition[0] >> 4;
                    if (this.carPosition[0] - this.carPosition[obj] >= trackLengths[this.trackIndex]) {
                        // Lapped by the player: with length 345000 and the player 345100 ahead,
                        // the gap is (2000 - 100) >> 4 = 118.
                        this.carDistanceGap[obj] = 2000 - (this.carPosition[0] - this.carPosition[obj] - trackLengths[this.trackIndex]) >> 4;
                    }
                    if (this.carPosition[obj] - this.carPosition[0] >= trackLengths[this.trackIndex]) {
                        this.carDistanceGap[obj] = this.carPosition[obj] - this.carPosition[0] - trackLengths[this.trackIndex] >> 4;
                    }
                    if (this.carPosition[obj] - this.carPosition[0] >= trackLengths[this.trackIndex] << 1) {
                        this.carDistanceGap[obj] = this.carPosition[obj] - this.carPosition[0] - (trackLengths[this.trackIndex] << 1) >> 4;
                    }
                    // Clamped to 0 to 300 so screenRows is read at 169 to 469.
                    int gap = this.carDistanceGap[obj];
                    if (gap < 0) {
                        gap = 0;
                    } else if (gap > 300) {
                        gap = 300;
                    }
                    int profile = this.screenRows[469 - gap];
                    value = 175 + profile * this.carSide[obj] / 100 + (this.carSide[obj] >> 5);
                    this.carX[obj] = value + this.rowShift[profile] + this.cameraX;
                    // More than 50 units ahead, rivals drift against the bend's sign by 10 per
                    // frame, up to ±250.
                    if (this.carDistanceGap[obj] >= 50 && this.bendProgress > 0) {
                        if (this.bendStrength < 0) {
                            if (this.carSide[obj] < 250) {
                                this.carSide[obj] += 10;
                            }
                        } else if (this.bendStrength > 0 && this.carSide[obj] > -250) {
                            this.carSide[obj] -= 10;
                        }
                    }
                    // A racer counts as close when it is 1..49 ahead, braking is off, and it sits
                    // within 26 pixels of the player's screen line 88 + drawnLean.
                    if (this.carDistanceGap[obj] > 0 && this.carDistanceGap[obj] < 50 && this.startLights == 0 && this.carX[obj] - (88 + this.drawnLean) < 26 && this.carX[obj] - (88 + this.drawnLean) > -26) {
                        // Closer than 20 the rival steps 60 across, away from its side.
                        if (this.carDistanceGap[obj] < 20) {
                            if (this.carSide[obj] < 0) {
                                this.carSide[obj] += 60;
                            } else {
                                this.carSide[obj] -= 60;
                            }
                        } else if (this.carSpeed[0] > this.carSpeed[obj]) {
                            this.carSpeed[0] = this.carSpeed[obj] - 16;
                            this.wheelieStep = 0;
                            this.stoppieStep = 0;
                            if ((this.random.nextInt() & 0xF) == 0 && this.shakeStep == 0) {
                                this.shakeStep = 1;
                            }
                        }
                        // When the rival has just moved into the player's line, the player is
                        // knocked 40 plus its own last sideways move to the other side.
                        if ((this.carPrevX[obj] - (88 + this.drawnLean) >= 26 || this.carPrevX[obj] - (88 + this.drawnLean) <= -26) && this.carDistanceGap[obj] >= 20) {
                            this.wheelieStep = 0;
                            this.stoppieStep = 0;
                            int diff = this.carPrevX[0] - this.carX[0];
                            if (diff < 0) {
                                diff = -diff;
                            }
                            if (this.carX[obj] - (88 + this.drawnLean) >= 0) {
                                this.carX[0] -= 40 + diff;
                                this.leanAngle = -4;
                            } else {
                                this.carX[0] += 40 + diff;
                                this.leanAngle = 4;
                            }
                        }
                    }
                    this.carPosition[obj] += this.carSpeed[obj];
                    // Speed change per frame, larger the slower the rival: at 300 it is 5, and
                    // never 0.
                    int step = (450 - this.carSpeed[obj]) / 30;
                    if (step == 0) {
                        step = 1;
                    }
                    value = this.bendStrength;
                    if (this.difficulty == 0) {
                        value = this.bendStrength * 2;
                    }
                    if (value < 0) {
                        value = -value;
                    }
                    // When rival 7 is more than 200 ahead the penalty grows by 200.
                    if (this.carDistanceGap[7] > 200) {
                        value += 200;
                    }
                    if (value > 250) {
                        value = 250;
                    }
                    // Target speed: 350 less the bend penalty (at most 250) plus 15 per slot
                    // before 8; with no bend slot 1 aims for 455 and slot 7 for 365.
                    value = 350 - value + (8 - obj) * 15;
                    if (this.startLights == 0) {
                        if (this.carSpeed[obj] < value) {
                            this.carSpeed[obj] += step;
                        } else if (this.carSpeed[obj] > value) {
                            this.carSpeed[obj] -= step;
                        }
                    }
                    this.carPrevX[obj] = this.carX[obj];
                    break;
                }
                case 2: 
                case 3: 
                case 4: 
                case 5: 
                case 6: 
                case 9: 
                case 10: 
                case 11: 
                case 13: 
                case 14: 
                case 15: 
                case 16: 
                case 17: 
                case 18: 
                case 19: 
                case 20: 
                case 21: 
                case 22: 
                case 23: 
                case 24: 
                case 25: 
                case 26: 
                case 27: 
                case 28: 
                case 29: 
                case 32: 
                case 33: 
                case 34: 
                case 36: {
                    value = this.carDistanceGap[obj];
                    this.carDistanceGap[obj] = this.carPosition[obj] - this.carPosition[0] >> 4;
                    // Passing a type 24 line counts a crossing when its gap goes from 20 or more
                    // to under 20.
                    if (this.carState[obj] == 24 && this.carDistanceGap[obj] < 20 && value >= 20) {
                        this.lineCrossings[0]++;
                        if (this.lineCrossings[0] > 1) {
                            // bestLap keeps the shortest interval between passes after the first;
                            // a value of 0 means none has been recorded yet.
                            if (this.clock - this.lapStartTime < this.bestLap || this.bestLap == 0L) {
                                this.bestLap = this.clock - this.lapStartTime;
                            }
                            this.lapStartTime = this.clock;
                            this.bestLapBlinkEnd = this.clock + 4000L;
                        }
                        if (this.gameMode != 1 || this.session != 1) {
                            // The race ends after laps + 1 crossings, the first being the start,
                            // or 2 in exhibition; career qualifying ends by its timer instead.
                            if (this.lineCrossings[0] == this.laps + 1 || this.lineCrossings[0] == 2 && this.gameMode == 2) {
                                this.setRivalTimes();
                                this.finishTime = this.clock + 5000L;
                                if ((this.gameMode != 1 || this.session != 0) && this.gameMode != 3) {
                                    if (this.gameMode == 2) {
                                        // Exhibition points are 100 times the place's points.
                                        this.bonusPoints[0] = GameTables.positionPoints[this.playerRank - 1] * 100;
                                        this.bonusTotals[this.trackIndex] += this.bonusPoints[0];
                                    } else {
                                        this.showStandings = 0;
                                        this.scores[0] += GameTables.positionPoints[this.playerRank - 1];
                                        int source = 0;
                                        // Position points go to the seven other racers in order,
                                        // skipping the entry the player took at playerRank - 1.
                                        for (int j = 1; j < 8; ++j) {
                                            if (source == this.playerRank - 1) {
                                                ++source;
                                            }
                                            this.scores[j] += GameTables.positionPoints[source];
                                            ++source;
                                        }
                                        for (int j = 0; j < 8; ++j) {
                                            this.carOrder[j] = j;
                                        }
                                        // rank the racers by total score, highest first
                                        for (int pass = 0; pass < 8; ++pass) {
                                            for (int j = 0; j < 7; ++j) {
                                                if (this.scores[this.carOrder[j]] >= this.scores[this.carOrder[j + 1]]) continue;
                                                int tmp = this.carOrder[j];
                                                this.carOrder[j] = this.carOrder[j + 1];
                                                this.carOrder[j + 1] = tmp;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Objects behind the player are freed, which gives addSlot room for new ones.
                    if (this.carDistanceGap[obj] >= 0) break;
                    this.carState[obj] = -1;
                    this.carAuxState[obj * 3] = 0;
                    break;
                }
                case 7: 
                case 8: 
                case 12: 
                case 30: 
                case 31: 
                case 35: {
                    this.carDistanceGap[obj] = this.carPosition[obj] - this.carPosition[0] >> 4;
                    if (this.carDistanceGap[obj] >= 0) break;
                    this.carState[obj] = -1;
                }
            }
        }
        for (slot = 0; slot < this.carCount; ++slot) {
            this.depthKey[slot] = this.carPosition[slot];
            this.drawOrder[slot] = slot;
        }
        // The player's key is raised by its speed plus 100, so objects less than that far ahead
        // still sort after it and are drawn over the bike.
        this.depthKey[0] += this.carSpeed[0] + 100;
        // draw order: farthest objects first
        for (slot = 0; slot < this.carCount; ++slot) {
            // Bubble sort, descending: carCount passes of carCount - 1 comparisons every frame.
            for (i = 0; i < this.carCount - 1; ++i) {
                if (this.depthKey[this.drawOrder[i]] > this.depthKey[this.drawOrder[i + 1]]) continue;
                int tmp = this.drawOrder[i];
                this.drawOrder[i] = this.drawOrder[i + 1];
                this.drawOrder[i + 1] = tmp;
            }
        }
    }

    private void setRivalTimes() {
        // Spacing is 238 times 1..4, from the low two bits of frameCount; the player's slot i =
        // playerRank - 1 gets the base time exactly.
        int spacing = 238 * ((frameCount & 3) + 1);
        // With bestLap 90000, rank 3 and spacing 476, rivalTimes[0] is 90000 - 952 = 89048 and
        // rivalTimes[3] is 90476.
        long baseTime = this.bestLap;
        if (baseTime == 0L) {
            baseTime = GameTables.referenceTimes[0];
        }
        // Nine entries are filled; the result rows read the first eight.
        for (int i = 0; i < 9; ++i) {
            int offset = i - (this.playerRank - 1);
            this.rivalTimes[i] = (int)baseTime + offset * spacing;
        }
    }

    /**
     * Inserts a score into this track's eight-entry high score table, highest first: an equal
     * score goes after the existing one, lower entries shift down and the last drops off, and a
     * score below all eight is not entered.
     */
    private void insertScore(String name, int score) {
        int slot = 0;
        int base = this.trackIndex * 8;
        for (int i = 0; i < 8; ++i) {
            if (GameTables.highScores[base + i] >= score) continue;
            for (slot = base + 7; slot >= base + i + 1; --slot) {
                GameTables.highScores[slot] = GameTables.highScores[slot - 1];
                GameTables.highScoreNames[slot] = GameTables.highScoreNames[slot - 1];
            }
            GameTables.highScores[base + i] = score;
            GameTables.highScoreNames[base + i] = name;
            break;
        }
    }

    /**
     * Same for best times, lowest first; a time of 0 (no lap) is not entered.
     */
    private void insertRecord(String name, int record) {
        int slot = 0;
        int base = this.trackIndex * 8;
        if (record == 0) {
            return;
        }
        for (int i = 0; i < 8; ++i) {
            if (GameTables.bestTimes[base + i] <= record) continue;
            for (slot = base + 7; slot >= base + i + 1; --slot) {
                GameTables.bestTimes[slot] = GameTables.bestTimes[slot - 1];
                GameTables.bestTimeNames[slot] = GameTables.bestTimeNames[slot - 1];
            }
            GameTables.bestTimes[base + i] = record;
            GameTables.bestTimeNames[base + i] = name;
            break;
        }
    }

    /**
     * Draws the current track's table in eight rows 26 pixels apart.
     */
    private void drawScoreTable(Graphics graphics) {
        int base = this.trackIndex * 8;
        this.drawBackground(graphics, 0, 0, 0);
        for (int i = 0; i < 8; ++i) {
            graphics.setColor(8388608);
            graphics.fillRect(2, 47 + i * 26, 14, 22);
            GameCanvas.drawText(graphics, "" + (i + 1), 6, 48 + i * 26, 16777215);
            graphics.setColor(0);
            graphics.fillRect(20, 47 + i * 26, 120, 22);
            graphics.fillRect(144, 47 + i * 26, 68, 22);
            // State 20 shows the best times table for the current track; any other state shows the
            // high scores.
            if (gameState == 20) {
                GameCanvas.drawText(graphics, GameTables.bestTimeNames[i + base], 23, 48 + i * 26, 16777215);
                GameCanvas.drawText(graphics, "" + this.formatTime(GameTables.bestTimes[i + base]), 145, 48 + i * 26, 16776960);
                continue;
            }
            GameCanvas.drawText(graphics, GameTables.highScoreNames[i + base], 23, 48 + i * 26, 16777215);
            GameCanvas.drawText(graphics, "" + GameTables.highScores[i + base], 145, 48 + i * 26, 16776960);
        }
    }

	/**
	 * Moves to another screen. The latch is closed, so the key that switched screens does not act
	 * again on the new one; the title (titleSlide) and the menu rows (menuSlide) slide in again,
	 * and the prompts of the old screen (continuePrompt, savePrompt) are closed. Menu selections
	 * are kept.
	 */
	void setScreenState(int state) {
		gameState = state;
		this.keyHandled = 1;
		this.titleSlide = 127;
		for (int i = 0; i < this.menuSlide.length; i++)
			this.menuSlide[i] = 4 * (20 + i * 20);
		this.continuePrompt = 0;
		this.savePrompt = 0;
	}

	/**
	 * Menu backdrop: a dark fill with the header and footer panels. It moves the sliding title
	 * (titleSlide) on towards 0. a == 1 labels the right soft key with "back" (texts[2]) and
	 * c == 1 the left soft key with "select" (texts[5]); b is not used.
	 */
	void drawBackground(Graphics g, int a, int b, int c) {
		g.setColor(0x102040);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(this.headerImage, 0, 0, 0);
		g.drawImage(this.footerImage, 0, screenHeight - this.footerImage.getHeight(), 0);
		this.titleSlide >>= 1;
		Font f = g.getFont();
		if (a == 1)
			drawText(g, this.texts[TEXT_BACK], screenWidth - f.stringWidth(this.texts[TEXT_BACK]) - 4, 290, 16777215);
		if (c == 1)
			drawText(g, this.texts[TEXT_SELECT], 4, 290, 16777215);
	}

	/**
	 * Draws count menu rows, texts[firstText] on, lineHeight apart from (x, y), with row sel
	 * highlighted, and returns sel moved by up or down. A key moves it only while the latch is
	 * open, and then closes it. Each row slides in from the right by its menuSlide entry.
	 */
	int drawMenu(Graphics g, int sel, int firstText, int count, int x, int y, int lineHeight) {
		if (this.keyHandled == 0) {
			if ((keyState & 0x4) == 4) {
				if (sel > 0)
					sel--;
				this.keyHandled = 1;
			}
			if ((keyState & 0x8) == 8) {
				if (sel < count - 1)
					sel++;
				this.keyHandled = 1;
			}
		}
		Font f = g.getFont();
		for (int row = 0; row < count; row++) {
			String text = this.texts[firstText + row];
			int rowX = x + this.menuSlide[row];
			int rowY = y + row * lineHeight;
			if (row == sel) {
				g.setColor(0x800000);
				// The selected row gets a dark red box the width of its text.
				g.fillRect(rowX - 2, rowY, f.stringWidth(text) + 4, f.getHeight());
				drawText(g, text, rowX, rowY, 16776960);
			} else {
				drawText(g, text, rowX, rowY, 16777215);
			}
			this.menuSlide[row] -= 40;
			if (this.menuSlide[row] < 0)
				this.menuSlide[row] = 0;
		}
		return sel;
	}

	// Left and right arrow hints at the screen edges, at height y.
	void drawSideArrows(Graphics g, int y) {
		g.setColor(16776960);
		g.fillTriangle(2, y, 10, y - 8, 10, y + 8);
		g.fillTriangle(237, y, 229, y - 8, 229, y + 8);
	}

	// Up and down arrow hints at x, above and below the text band 40..260 of the help screen.
	void drawScrollArrows(Graphics g, int x, int up, int down) {
		g.setColor(16776960);
		if (up == 1)
			g.fillTriangle(x, 28, x - 8, 36, x + 8, 36);
		if (down == 1)
			g.fillTriangle(x, 282, x - 8, 274, x + 8, 274);
	}

	/**
	 * Career panel of the schedule (state 16) and of the round menu (state 17): the current round
	 * and its track, the player's place in the championship and the player's points.
	 */
	void drawCareerPanel(Graphics g) {
		int place = 1;
		// Counts rivals with strictly more points, so a tie keeps the player's place.
		for (int i = 1; i < 8; i++)
			if (this.scores[i] > this.scores[0])
				place++;
		g.setColor(0);
		g.fillRect(16, 192, 208, 86);
		g.setColor(16776960);
		g.drawRect(16, 192, 208, 86);
		drawText(g, this.texts[TEXT_CURRENT_ROUND] + " " + this.roundNo + "/9", 22, 196, 16777215);
		// Round n's track is texts[TEXT_TRACK_NAMES + n - 1].
		drawText(g, this.texts[TEXT_SUMMARY] + this.texts[TEXT_TRACK_NAMES + this.roundNo - 1], 22, 216, 16777215);
		drawText(g, this.texts[TEXT_STANDINGS] + " " + place, 22, 236, 16777215);
		drawText(g, this.texts[TEXT_POINTS] + " " + this.scores[0], 22, 256, 16776960);
	}

	/**
	 * Starts a race on track trackIndex (state 3). resetRace puts the riders on the grid and the
	 * road objects out, and initTables then sets the distance counters again, which resetRace
	 * clears with stripeCycle. The race clock (clockStart) starts now, with the time limits of the
	 * exhibition (exhibitionTimeLimit) and of qualifying (qualifyingTimeLimit), and the pause menu
	 * is closed.
	 */
	void startRace(Graphics g) {
		setScreenState(3);
		resetRace();
		initTables();
		this.clockStart = System.currentTimeMillis();
		this.clock = 0L;
		this.bestLapBlinkEnd = 0L;
		// Both limits count from the new clock of 0: 150 s and 180 s.
		this.exhibitionTimeLimit = 150000L;
		this.qualifyingTimeLimit = 180000L;
		this.pauseMenuOpen = 0;
		this.pauseSlide = 0;
		this.pauseKeyLatch = 0;
		setPausePrompt(0);
	}

	// Resets the pause menu's prompt (pausePrompt 1: quit, 2: restart), with "no" chosen.
	void setPausePrompt(int option) {
		this.pausePrompt = option;
		this.yesNoIndex = 1;
	}

	/**
	 * The player's bike, once a frame before the road is drawn: up accelerates, down brakes, left
	 * and right lean and steer, '*' starts a wheelie and brake with '#' a stoppie (texts 27 to 33).
	 * There is no throttle before the start lights are out (startLights) or during a crash
	 * (crashTimer), and after the finish (finishTime) the bike rolls to a stop, which the results
	 * wait for. A bend that has reached the bike pushes it outwards, and off the road (past
	 * roadWidth, the road edge) it slows and shakes. The rider's stats (rideStats: turning, brakes,
	 * top speed, acceleration) set its limits.
	 */
	private void updateCar() {
		int speed = this.carSpeed[PLAYER];
		// Top speed is 380 plus the top-speed stat.
		int topSpeed = 380 + this.rideStats[2];
		int lean = 0;
		this.carPrevX[PLAYER] = this.carX[PLAYER];
		// After the finish the bike coasts down by 8 per frame.
		if (this.finishTime > 0L) {
			speed -= 8;
		} else if (this.startLights == 0 && this.crashTimer == 0) {
			if ((keyState & 0x4) == 4) {
				// Acceleration is 4 plus stat / 8, so a stat of 16 gives 6 per frame; braking is
				// 10 plus stat / 4; otherwise drag takes 2.
				speed += 4 + (this.rideStats[3] >> 3);
			} else if ((keyState & 0x8) == 8) {
				speed -= 10 + (this.rideStats[1] >> 2);
			} else {
				speed -= 2;
			}
			if ((keyState & 0x1) == 1)
				lean = -16;
			if ((keyState & 0x2) == 2)
				lean = 16;
			// Tricks need speed over 100 and no trick running; '#' makes a stoppie only while
			// braking.
			if (this.wheelieStep == 0 && this.stoppieStep == 0 && speed > 100) {
				if (this.lastKey == KEY_CODE_STAR) {
					this.wheelieStep = 1;
					addPopup(3, 50);
				} else if (this.lastKey == KEY_CODE_POUND && (keyState & 0x8) == 8) {
					this.stoppieStep = 1;
					addPopup(4, 50);
				}
			}
		}
		// Off the road the bike is held to 160 and bounces, which also costs the bend bonus.
		this.bobOffset = 0;
		if (this.carX[PLAYER] > this.roadWidth || this.carX[PLAYER] < -this.roadWidth) {
			topSpeed = 160;
			if (speed > 10) {
				this.bobOffset = this.random.nextInt() & 3;
				this.offRoad = 1;
			}
		}
		// Above the limit, for example after leaving the road, speed falls by 12 per frame until
		// it meets the limit.
		if (speed > topSpeed)
			speed = speed - 12 < topSpeed ? topSpeed : speed - 12;
		if (speed < 0)
			speed = 0;
		// During a crash paintScene controls the speed, so the result is not stored.
		if (this.crashTimer == 0)
			this.carSpeed[PLAYER] = speed;
		// The lean follows the keys two steps a frame, and the bike moves sideways with lean and
		// speed.
		if (this.leanAngle < lean)
			this.leanAngle += 2;
		else if (this.leanAngle > lean)
			this.leanAngle -= 2;
		// Full lean 16 at speed 320 (320 >> 4 = 20) with turning stat 0 moves 16 * 20 * 8 / 128 =
		// 20 per frame.
		this.carX[PLAYER] += this.leanAngle * (this.carSpeed[PLAYER] >> 4) * (8 + (this.rideStats[0] >> 3)) / 128;
		// A bend past row 90 pushes by bendStrength * speed / 1200; 60 at 320 gives 16.
		if (this.bendProgress >= 90)
			this.carX[PLAYER] += this.bendStrength * this.carSpeed[PLAYER] / 1200;
		// Lateral position is kept within ±700.
		if (this.carX[PLAYER] > 700)
			this.carX[PLAYER] = 700;
		if (this.carX[PLAYER] < -700)
			this.carX[PLAYER] = -700;
	}

	/**
	 * Rain in weather 1 (drizzle) and 2 (storm, twice as many drops): each particle is the rain
	 * image, falling faster with the bike's speed, and starting again at a new place at the top
	 * once it has left the screen. particleAge is its height above the screen's bottom edge.
	 */
	private void drawParticles(Graphics g) {
		int count = 4 * this.weather;
		for (int i = 0; i < count; i++) {
			// Drops fall 20 plus speed / 32 pixels per frame.
			this.particleAge[i] -= 20 + (this.carSpeed[PLAYER] >> 5);
			if (this.particleAge[i] < 0) {
				// A drop past the bottom restarts 0 to 63 pixels above the top at a random x of 0
				// to 255.
				this.particleAge[i] = screenHeight + (this.random.nextInt() & 0x3f);
				this.particleX[i] = this.random.nextInt() & 0xff;
			}
			this.particleY[i] = screenHeight - this.particleAge[i];
			// i * 30 spreads the drops across the width, wrapped at 240.
			g.drawImage(this.rainImage, (this.particleX[i] + i * 30) % screenWidth, this.particleY[i], 0);
		}
	}

	/**
	 * Plays a MIDI resource in a loop, in place of any tune already playing. Nothing plays with
	 * sound off (soundOn 0), and a phone without a sound device stays quiet.
	 */
	void playMidi(String name) {
		stopMusic();
		if (this.soundOn == 0)
			return;
		try {
			// A loop count of -1 repeats the tune until the player is closed.
			this.musicStream = getClass().getResourceAsStream(name);
			this.musicPlayer = Manager.createPlayer(this.musicStream, "audio/midi");
			this.musicPlayer.setLoopCount(-1);
			this.musicPlayer.start();
			this.musicStarted = true;
		} catch (Exception e) {
			// Any failure, such as a phone without MIDI playback, leaves no player behind.
			stopMusic();
		}
	}

	/**
	 * Closes the player and its stream, ignoring errors, and always clears both references so
	 * playMidi can start afresh.
	 */
	void stopMusic() {
		try {
			if (this.musicPlayer != null)
				this.musicPlayer.close();
			if (this.musicStream != null)
				this.musicStream.close();
		} catch (Exception e) {
		}
		this.musicPlayer = null;
		this.musicStream = null;
		this.musicStarted = false;
	}
}
