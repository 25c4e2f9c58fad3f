import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas {

	public InputStream musicStream;

	public Player musicPlayer;

	String version = "v1.0";

	boolean dirty = false;

	public static int STATE_0 = 0;

	public static int STATE_1 = 1;

	public static int STATE_2 = 2;

	public static int STATE_3 = 3;

	public static int STATE_4 = 4;

	public static int STATE_5 = 5;

	public static int STATE_6 = 6;

	public static int STATE_7 = 7;

	public static int STATE_8 = 8;

	public static int STATE_9 = 9;

	public static int STATE_10 = 10;

	public static int STATE_11 = 11;

	public static int STATE_12 = 12;

	public static int STATE_13 = 13;

	public static int STATE_22 = 22;

	public static int STATE_23 = 23;

	public static int STATE_25 = 25;

	public static int STATE_27 = 27;

	public static int STATE_34 = 34;

	public static int STATE_41 = 41;

	public static int STATE_46 = 46;

	public static int STATE_49 = 49;

	public static int STATE_53 = 53;

	public static int STATE_59 = 59;

	public static int STATE_63 = 63;

	public static int STATE_67 = 67;

	public static int STATE_68 = 68;

	public static int STATE_69 = 69;

	public static int STATE_70 = 70;

	public static int STATE_71 = 71;

	public static int STATE_72 = 72;

	public static int STATE_73 = 73;

	public static int STATE_74 = 74;

	public static int STATE_75 = 75;

	public static int STATE_76 = 76;

	public static int STATE_77 = 77;

	public static int STATE_78 = 78;

	public static int STATE_79 = 79;

	public static int STATE_80 = 80;

	public static int STATE_81 = 81;

	public static int STATE_82 = 82;

	public static int STATE_83 = 83;

	public static int STATE_84 = 84;

	public static int STATE_85 = 85;

	public static int STATE_86 = 86;

	public static int STATE_87 = 87;

	public static int STATE_88 = 88;

	public static int STATE_89 = 89;

	public static int STATE_90 = 90;

	public static int STATE_91 = 91;

	public static int STATE_92 = 92;

	public static int STATE_93 = 93;

	public static int STATE_94 = 94;

	public static int STATE_95 = 95;

	public static int STATE_96 = 96;

	public static int STATE_97 = 97;

	public static int STATE_98 = 98;

	public static int STATE_99 = 99;

	public static int STATE_100 = 100;

	public static int STATE_101 = 101;

	public static int STATE_110 = 110;

	public static int STATE_112 = 112;

	public static int STATE_114 = 114;

	public static int STATE_117 = 117;

	public static int STATE_118 = 118;

	public static int STATE_119 = 119;

	public static int STATE_120 = 120;

	public static int STATE_123 = 123;

	public static int STATE_128 = 128;

	public static int STATE_132 = 132;

	public static int STATE_136 = 136;

	public static int STATE_145 = 145;

	public static int STATE_154 = 154;

	public static int STATE_163 = 163;

	public static int STATE_166 = 166;

	public static int STATE_172 = 172;

	public static int STATE_176 = 176;

	public static int STATE_180 = 180;

	public static int STATE_196 = 196;

	public static int STATE_220 = 220;

	public static int STATE_221 = 221;

	public static int STATE_222 = 222;

	public static int STATE_223 = 223;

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

	String[] texts = new String[400];

	long startTime;

	long startTime2;

	long lastTime;

	int pendingFlag = 0;

	int menuIndex = 0;

	int frameCounter = 0;

	int levelIndex = 0;

	int pauseFlag = 0;

	int drawMode = 1;

	long lastHitTime;

	long idleTime;

	long deadline;

	long bestCountdown;

	long bestCountdownTarget;

	long scoreA = 0;

	long scoreB = 0;

	int flagA = 0;

	byte flagByte = 0;

	int[] dirLookup = { 0, 0, 1, 2 };

	int laneIndex;

	int horizonY = 132;

	int horizonOffset = 400;

	int cameraAngle = 150;

	int cameraDepth = 500;

	int cameraHeight = 500;

	int bonusIndex = 0;

	int dirtyFlag = 0;

	int opponentCount = 8;

	int defaultRow = 8;

	int prevRow = 8;

	int playerOffset = 8;

	int gameMode = 0;

	int themeIndex = 0;

	int blinkIndex = 0;

	int crashFlag = 0;

	int crashFlag2 = 0;

	int activeIdx = 0;

	int difficulty = 0;

	int difficultyLevel = 1;

	long elapsedTicks = 0;

	int raceState = 0;

	int autoSteer = 0;

	int actionIndex = 0;

	int pitCount = 0;

	int boostCount = 0;

	int rankIndex = 0;

	int menuPending = 0;

	int collisionFlag = 0;

	int lastBonus = 18;

	int bonus = 18;

	int[] creditValues = { 0, 0, 0, 0 };

	int[] barWidths = { 0, 0, 0, 0 };

	int roundNo = 1;

	int pauseCount = 0;

	int editIndex = 0;

	int trialCount = 0;

	int bumpCount = 0;

	int[] scores = { 0, 0, 0, 0, 0, 0, 0, 0 };

	int[] carOrder = { 0, 1, 2, 3, 4, 5, 6, 7 };

	int[] carSpeeds = new int[9];

	int
		cameraStep,
		cameraIndex = 0,
		cameraOffset = 0,
		blinkA = 0,
		cameraFlag = 0,
		blinkB = 0,
		steerValue = 0;

	int[]
		bonusTotals = new int[9],
		penalties = new int[9],
		laneX = new int[9];

	char[] playerName = new char[12];

	char[] confirmName = new char[12];

	int gradeIndex = 0;

	int choiceIndex = 0;

	int advanceFlag = 0;

	int fadeOffset = 0;

	int cursorPos = 41;

	int gearIndex = 6;

	int gearMax = 6;

	int[] gearRatios = new int[9];

	int[] particleX = new int[8];

	int[] particleY = new int[8];

	int[] particleAge = new int[8];

	int[] particleSprite = new int[8];

	int[] eventScript;

	int[] scriptData;

	int nitroIndex = 0;

	int carCount = 30;

	long raceDeadline = 0L;

	short[] widthTable = { 600, 450, 300, 480 };

	Image[] edgeImages = new Image[6];

	Image[] carImages = new Image[12];

	Image[] roadImages = new Image[12];

	Image charSheet;

	Image buttonImage;

	Image arrowImage;

	Image carSelectImage;

	Image panelImage;

	Image backgroundImage;

	Image footerImage;

	short[][] trackTiles = new short[4][];

	short[] tileRow;

	int[] horizonX = { 0, 50, 50, 0 };

	int[] horizonY2 = { 80, 80, 130, 130 };

	int[] barX = { 50, 140, 10, 80 };

	int[] barY = { 50, 120, 70, 80 };

	int[] barSpeed = { 5, 2, 3, 4 };

	int[] barWidth = { 50, 80, 30, 60 };

	int[] barHeight = { 30, 50, 10, 40 };

	int[] barColors = { 0x303030, 0x404040, 0x484848, 0x505050 };

	int[]
		carState = new int[carCount],
		carScreenY = new int[carCount],
		carPrevY = new int[carCount],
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
		hitCounts = new int[carCount],
		carSpeed = new int[carCount],
		carDistance = new int[carCount],
		carPosition = new int[carCount],
		objectAngle = new int[carCount],
		carDistanceGap = new int[carCount],
		carSteer = new int[carCount];

	int[]
		hudValues = new int[6],
		hudLimits = new int[6],
		hudOffsets = new int[6],
		hudColors = new int[6],
		hudFlags = new int[6],
		bonusPoints = new int[6];

	int lapCounter = 0;

	int moveDir = 1;

	int replayFlag = 0;

	int replayIndex = 0;

	int replaySpeed = 1;

	int[] pointX = new int[1024];

	int[] pointY = new int[1024];

	int paletteIdx = 0;

	int curve = 310;

	int cursorIndex = 0;

	int roadColorSeed = 310;

	int cursorFlag = 0;

	int
		frameCountA,
		frameCountB,
		frameCountC,
		frameCountD;

	int[][] curveTable = new int[12][500];

	int[] curveFlags = new int[500];

	int[] curveSteps = new int[150];

	int[] curveOffsets = new int[150];

	int[] curveSpeeds = new int[9];

	int curveIndex = 0;

	int[]
		depthKinds = new int[140],
		sceneY = new int[140],
		sceneZ = new int[140];

	int sceneCount = 0;

	int[] curveBase = new int[720];

	int[] bounceTable = new int[720];

	int cameraY = -80;

	int[][] paletteRows = new int[8][13];

	int hitTimer = 0;

	int hitSpread = 0;

	int[] curveProfile = new int[1000];

	int textLength = 0;

	int textIndex = 0;

	int nearestEdge = 0;

	int firstVisibleRow = 0;

	int textScale = 0;

	int paletteIndex = 0;

	int steerFlag = 0;

	int[]
		markerPos = new int[4],
		markerOffset = new int[4];

	int[]
		dotIndex = new int[8],
		dotTimer = new int[8];

	int brakeFlag2 = 50;

	int adjustTimer = 5;

	int gameOverFlag = 0;

	int winFlag = 0;

	int lastResult = 0;

	int[] checkpointPositions = new int[32];

	int checkpointIndex = 0;

	int checkpointCount = 0;

	int checkpointFlag;

	int[] rowHeights = new int[150];

	int[] cameraBias = { 0, -80, 0 };

	int autoScroll = 0;

	int brakeFlag = 0;

	int brakeTimer = 0;

	int regionSide = 0;

	int regionStart = 0;

	int fuelLevel = 0;

	int damageLevel = 0;

	int offsetX = 0;

	int offsetY = 0;

	int eventPos = 0;

	int coinCount = 0;

	int scoreDisplay = 0;

	int bestTime = 0;

	int lapTimeA = 0;

	int lapTimeB = 0;

	int[]
		wheelOffsets = new int[4],
		wheelSpeeds = new int[4];

	int menuOption = 0;

	int trackCodes = 0;

	int pauseOption = 0;

	int optionCount;

	int exitFlag = 0;

	int playerSteer = 0;

	int edgeFlag = 0;

	int spawnX, spawnY;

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

	long lastSecondMs = 0L;

	int fpsValue, frameTally, scrollLimit = 200;

	long stateSince = 0L;

	Image[] bgImages = new Image[10];

	Image[] backdrops = new Image[2];

	Image[] iconImages = new Image[8];

	int[] iconOffsets = new int[16];

	DataStore controller = new DataStore();

	GameTables trackData = new GameTables();

	int languageChoice = 0;

	int loadingTimer = 0;

	Random random = new Random();

	Image logoBig;

	Image logoImage;

	Image titleImage;

	Image[] carFrames = new Image[9];

	Image shadowImage2;

	Image roadImage;

	Image carImage;

	Image shadowImage;

	Image wheelImage;

	Image hudImage;

	Image[] gaugeSprites = new Image[6];

	Image[] carSprites = new Image[9];

	public static int gameState = 0;

	int introFrame = 0;

	long sessionTime = 0;

	int resultIndex = 0;

	boolean musicStarted = false;

	public static int soundIndex = 0;

	int selectFlag = 0;

	int[] carAuxState = new int[carCount * 3];

	int cameraShift = 0;

	int bobOffset = 0;

	int distanceTravelled = 0;

	int sampleX, sampleY, sampleZ;

	int[] fadeLevels = { 0x8000, 0x6000 };

	int[] colors = { 0xff, 0xe0e0e0 };

	int[] fadeOffsets = new int[4];

	public static int keyState = 0;

	int gameAction = 0;

	int charCount = 0;

	int lastKey = 0;

	long frameStartMs, frameEndMs;

	final int screenWidth = 240, screenHeight2 = 320;

	int titleX = 0;

	int titleY = 0;

	int commandIndex = 0;

	public static int frameCounter2 = 0;

	int commandCount = 0;

	int commandValue = 0;

	long startMsB = 0L;

	long endMsB = 0L;

	short[]
		sinTable = new short[360],
		cosTable = new short[360];

	private boolean initialized = false;

	Image[] fontImages = new Image[32];

	Image[] hudImages = new Image[12];

	int hudIndex = 0;

	String cheatCode = "aaaaaa";

	long frameStart;

	public GameCanvas() {
		setFullScreenMode(true);
	}

	protected void showNotify() {
		// First showing builds the tables and loads saved settings once; later calls only mark a
		// pending menu. A failure returns before running is set, leaving the canvas uninitialised.
		if (!this.initialized) {
			try {
				gameState = 24;
				this.playerName = "PLAYER      ".toCharArray();
				this.confirmName = "PLAYER      ".toCharArray();
				this.titleX = 120;
				this.titleY = 160;

				// Trig tables are built before resetState, which indexes sinTable and cosTable
				// while tracing the outline.
				controller.buildTrigTables(this);
				initTables();
				resetState();
				controller.loadSettings(this, 0);
				controller.syncHighScores(this, 0);

				gameState = 24;
				this.initialized = true;
			} catch (Exception e) {
				return;
			}
		} else {
			this.menuPending = 1;
		}
		MotoGP2.running = true;
		// Music is restarted on return unless the state is 3 or the splash state 24.
		if (gameState != 3 && gameState != 24) {
			stopMusic();
			playMidi("/1.mid");
		}
		// Clears the two lowest key bits so a key held when the canvas was hidden is not seen as
		// still pressed.
		this.keyState &= 0xFD;
		this.keyState &= 0xFE;
	}

	protected void hideNotify() {
		// Hiding during state 3 with nothing pending starts or resets the slide depending on
		// dirty; other states stop music except the splash.
		if (gameState == 3) {
			if (this.pendingFlag == 0)
				if (!this.dirty) {
					startSlideIn();
				} else {
					resetSlide();
				}
		} else {
			if (gameState != 24)
				stopMusic();
		}
	}

	/**
	 * Drops image references so the garbage collector can reclaim them; later painting needs them
	 * reloaded first.
	 */
	public void freeResources() {
		MotoGP2.running = false;
		clearImages(this.fontImages);
		clearImages(this.bgImages);
		clearImages(this.backdrops);
		clearImages(this.edgeImages);
		clearImages(this.iconImages);
		clearImages(this.carImages);
		this.carFrames = null;
		this.shadowImage2 = null;
		this.roadImage = null;
		this.carImage = null;
		this.shadowImage = null;
		this.titleImage = null;
		System.gc();
	}

	public void clearImages(Image[] images) {
		for (int i = 0; i < images.length; i++)
			images[i] = null;
	}

	public void onIdle() {
	}

	private void resetCounters() {
		this.themeIndex = 0;
		this.roundNo = 1;
		this.lastBonus = 18;
		this.bonus = 18;
		for (int i = 0; i < 8; i++)
			this.scores[i] = 0;
		for (int i = 0; i < 4; i++) {
			this.creditValues[i] = 0;
			this.barWidths[i] = 0;
		}
		this.pauseCount = 0;
		this.editIndex = 0;
	}

	private void resetState2() {
		this.elapsedTicks = 0L;
		this.offsetY = 0;
		this.eventPos = 0;
		this.damageLevel = 0;
		this.raceState = 0;
		this.cameraStep = 4;
		this.steerValue = 0;
		this.textLength = 0;
		this.brakeFlag2 = 30;
		this.adjustTimer = 2;
		this.playerSteer = 0;
		this.autoScroll = 0;
		this.brakeTimer = 0;
		this.edgeFlag = 0;
		this.regionSide = 0;
		this.horizonOffset = 400;
		this.cameraAngle = 150;
		this.cameraDepth = 500;
		this.cameraHeight = 500;
		this.bonusIndex = 0;
		this.idleTime = 0L;
		this.hitTimer = 0;
		for (int i = 0; i < 4; i++) {
			// The shift binds after the addition, giving (280 + i*50) << 4; marker 0 starts at
			// 4480.
			this.markerPos[i] = 280 + i * 50 << 4;
			// The mask keeps 0..511, so the offset lies in -250..261.
			this.markerOffset[i] = -250 + (this.random.nextInt() & 0x1ff);
			this.curveSpeeds[i] = 4 * (20 + i * 20);
		}
		for (int i = 0; i < 6; i++) {
			this.bonusPoints[i] = 0;
			this.hudValues[i] = 0;
		}
		for (int i = 0; i < 8; i++) {
			this.dotIndex[i] = 0;
			this.dotTimer[i] = 0;
			this.particleAge[i] = i * 20 + 150;
		}
		this.eventScript = this.trackData.eventIndexes[this.themeIndex];
		this.scriptData = this.trackData.trackScripts[this.themeIndex];
		this.frameCountA = this.trackData.trackParams[this.themeIndex << 2];
		this.frameCountB = this.trackData.trackParams[(this.themeIndex << 2) + 1];
		this.frameCountC = this.trackData.trackParams[(this.themeIndex << 2) + 2];
		this.frameCountD = this.trackData.trackParams[(this.themeIndex << 2) + 3];
		int startX = this.trackData.trackBounds[this.themeIndex][0] << 8;
		int startY = this.trackData.trackBounds[this.themeIndex][1] << 8;
		int endX = this.trackData.trackBounds[this.themeIndex][2] << 8;
		int endY = this.trackData.trackBounds[this.themeIndex][3] << 8;
		int segIndex = 0;
		// The outline is walked in 8.8 fixed point: each corner from trackBounds is shifted left
		// by 8, and a step of one table entry moves a fraction of a pixel per iteration.
		int angle = bearingTo(startX, startY, endX, endY) + 0;
		if (angle >= 360)
			angle -= 360;
		short stepX = this.cosTable[angle];
		short stepY = this.sinTable[angle];
		int looping = 1;
		this.paletteIdx = 0;
		// Walk the track outline segment by segment in 8.8 fixed point, recording each point
		while (looping == 1) {
			this.pointX[this.paletteIdx] = startX >> 8;
			this.pointY[this.paletteIdx] = startY >> 8;
			// Each axis stops moving once its integer part reaches the target, so a segment that
			// finishes early on one axis slides along the other until both match.
			if ((startX >> 8) != (endX >> 8))
				startX += stepX;
			if ((startY >> 8) != (endY >> 8))
				startY += stepY;
			// A segment ends when both integer coordinates match its end point; the paletteIdx >
			// 500 test also forces the switch if a step never lands exactly on the corner.
			if (((startX >> 8) == (endX >> 8) && (startY >> 8) == (endY >> 8)) || this.paletteIdx > 500) {
				segIndex += 2;
				// trackBounds holds x,y pairs, so segIndex advances by 2; the walk stops once the
				// next pair would run past the last corner, leaving the final segment ending at
				// the last listed point.
				if (segIndex >= this.trackData.trackBounds[this.themeIndex].length - 2) {
					segIndex = 0;
					looping = 0;
				}
				endX = this.trackData.trackBounds[this.themeIndex][segIndex + 2] << 8;
				endY = this.trackData.trackBounds[this.themeIndex][segIndex + 3] << 8;
				int segAngle = bearingTo(startX, startY, endX, endY);
				stepX = this.cosTable[segAngle];
				stepY = this.sinTable[segAngle];
			}
			// pointX and pointY hold 1024 entries; the walk writes one point per iteration, so an
			// outline longer than that would index past the end.
			this.paletteIdx++;
		}
		this.objectVisible[0] = 1;
		this.carScreenY[0] = -180;
		this.paletteIndex = -180;
		for (int slot = 0; slot < this.carCount; slot++) {
			this.objectVisible[slot] = 7;
			this.carPosition[slot] = 0;
			this.carSpeed[slot] = 0;
			this.carState[slot] = -1;
			this.hitCounts[slot] = 0;
		}
		int[] rowOffsets = { 120, 118, 80, 78, 76, 40, 38, 36 };
		int[] rowLimits = { 50, 43, 30, 28, 26, 10, 8, 6 };
		int[] rowAngles = { 20, 240, -180, 20, 240, -180, 20, -50 };
		int extra = 0;
		// Fewer opponents move every grid row forward: below 6 by 20, below 3 by 40, with the
		// second test overriding the first.
		if (this.opponentCount < 6)
			extra = 20;
		if (this.opponentCount < 3)
			extra = 40;
		this.carState[0] = 0;
		// opponentCount is used as a 1-based row index here, so it must lie in 1..8; with 8 the
		// player takes rowLimits[7] = 6, shifted to 96.
		this.carPosition[0] = rowLimits[this.opponentCount - 1] << 4;
		this.carScreenY[0] = rowAngles[this.opponentCount - 1];
		// Opponents are placed except in mode 3, and in mode 1 only from the third trial on.
		if ((this.gameMode != 1 || this.trialCount >= 2) && this.gameMode != 3) {
			int nextSlot = 1;
			// Opponent slots 1..7 take grid rows in order, skipping the row that belongs to the
			// player; with opponentCount 3, rows 1,2,4,5,6,7,8 are used.
			for (int slotLoop = 1; slotLoop < 8; slotLoop++) {
				if (nextSlot == this.opponentCount)
					nextSlot++;
				// The subtraction binds before the shift, so the value is (rowOffsets - extra) <<
				// 4; row 1 with extra 20 gives 100 << 4 = 1600.
				this.carPosition[slotLoop] = rowOffsets[nextSlot - 1] - extra << 4;
				this.carSteer[slotLoop] = rowAngles[nextSlot - 1];
				this.carState[slotLoop] = 1;
				nextSlot++;
			}
		}
		int lookSlot = 0;
		// Each entry of the slot table is a triple (state, position, steer); positions are made
		// relative to the player's start by subtracting carPosition[0].
		for (int p = 0; p < this.trackData.slotTables[this.eventScript[0]].length; p += 3) {
			this.carState[this.playerOffset + lookSlot] = this.trackData.slotTables[this.eventScript[0]][p];
			this.carPosition[this.playerOffset + lookSlot] = (this.trackData.slotTables[this.eventScript[0]][p + 1] << 4) - this.carPosition[0];
			this.carSteer[this.playerOffset + lookSlot] = this.trackData.slotTables[this.eventScript[0]][p + 2];
			lookSlot++;
		}
		int lookBase = this.themeIndex * 9;
		// Difficulty 0 uses all nine colour values of the theme; higher settings replace the first
		// two colours with fixed greys and keep only the last three.
		if (this.difficulty == 0) {
			setCurve(this.trackData.trackLook[lookBase], this.trackData.trackLook[lookBase + 1], this.trackData.trackLook[lookBase + 2], this.trackData.trackLook[lookBase + 3], this.trackData.trackLook[lookBase + 4],
					this.trackData.trackLook[lookBase + 5], this.trackData.trackLook[lookBase + 6], this.trackData.trackLook[lookBase + 7], this.trackData.trackLook[lookBase + 8]);
		} else if (this.difficulty == 1) {
			setCurve(120, 120, 120, 140, 140, 140, this.trackData.trackLook[lookBase + 6], this.trackData.trackLook[lookBase + 7], this.trackData.trackLook[lookBase + 8]);
		} else {
			setCurve(30, 30, 30, 30, 30, 30, this.trackData.trackLook[lookBase + 6], this.trackData.trackLook[lookBase + 7], this.trackData.trackLook[lookBase + 8]);
		}
		for (int wheel = 0; wheel < 4; wheel++) {
			this.wheelOffsets[wheel] = 0;
			this.wheelSpeeds[wheel] = 0;
		}
	}

	// Fills a 13-step RGB gradient: start -> middle over the first six rows, then middle -> end
	private void setCurve(int x0, int y0, int z0, int x1, int y1, int z1, int x2, int y2, int z2) {
		int sX = x0 << 8;
		int sY = y0 << 8;
		int sZ = z0 << 8;
		int eX2 = x2 << 8;
		int eY2 = y2 << 8;
		int eZ2 = z2 << 8;
		int mX = x1 << 8;
		int mY = y1 << 8;
		int mZ = z1 << 8;
		// Each half of the gradient has six steps, computed in 8.8 fixed point so small
		// differences still change the colour; from 0 to 120 the step is 120*256/6 = 5120.
		int stepX = (mX - sX) / 6;
		int stepY = (mY - sY) / 6;
		int stepZ = (mZ - sZ) / 6;
		for (int row = 0; row < 13; row++) {
			// Channels are packed as 0xRRGGBB; the three inputs should stay in 0..255 or one
			// channel carries into the next.
			this.paletteRows[0][row] = (sX >> 8 << 16) + (sY >> 8 << 8) + (sZ >> 8);
			sX += stepX;
			sY += stepY;
			sZ += stepZ;
			// After row 5 the middle colour has been reached, so the step is recomputed toward the
			// end colour from the current value, which absorbs rounding from the first half.
			if (row == 5) {
				stepX = (eX2 - sX) / 6;
				stepY = (eY2 - sY) / 6;
				stepZ = (eZ2 - sZ) / 6;
			}
		}
	}

	private void initTables() {
		int[] offsets = { 0, 25, 50, 75, 100, 150, 200, 272 };
		int sumA = 0, sumB = 0, sumC = 0, sumD = 0;
		for (int row = 0; row < 110; row++) {
			// Each row widens by a running sum divided by a constant, so the edges spread linearly
			// with depth; by row 10 sumA is 3100, moving the left edge from 166 to 135.
			this.curveTable[0][row] = 166 - sumA / 100;
			this.curveTable[3][row] = 184 + sumA / 100;
			this.curveTable[1][row] = 158 - sumB / 100;
			this.curveTable[2][row] = 182 + sumB / 100;
			this.curveTable[4][row] = 170 - sumC / 100;
			this.curveTable[5][row] = 174 - sumD / 100;
			this.curveTable[6][row] = 166 - sumA / 100;
			this.curveTable[7][row] = 184 + sumA / 100;
			this.curveTable[8][row] = 158 - sumA / 70;
			this.curveTable[9][row] = 192 + sumA / 70;
			this.curveFlags[row] = 0;
			sumA += 310;
			sumB += 330;
			sumC += 80;
			sumD += 75;
		}
		for (int k = 0; k < 1000; k++)
			this.curveProfile[k] = 0;
		int textPos = 233;
		// Label codes are copied from index 233 onward, and textLength ends one past the last
		// code.
		for (int labelIndex = 0; labelIndex < this.trackData.labelCodes.length; labelIndex++) {
			this.curveProfile[textPos] = this.trackData.labelCodes[labelIndex];
			textPos++;
		}
		this.curveProfile[470] = 110;
		this.textLength = textPos;
		for (int k = 0; k < 16; k++)
			this.checkpointPositions[k] = k * (this.textLength / 16) << 4;
		int step = 6000;
		int value = 1000;
		for (int n = 0; n < 110; n++) {
			// Values grow by 60 per row starting at 10: 10, 70, 130, ...
			this.curveSteps[n] = value / 100;
			value += 1 * step;
		}
		for (int n = 0; n < 110; n++)
			this.depthKinds[n] = 0;
		for (int n = 0; n < this.curveBase.length; n++) {
			this.curveBase[n] = 0;
			this.bounceTable[n] = 0;
		}
	}

	public void runFrame() {
		this.frameStartMs = System.currentTimeMillis();
		switch (gameState) {
		case 24: {
			if (this.languageChoice == 0) {
				// Each splash screen stays up for about eleven frames before the next step, and
				// its images are released so the garbage collector can reclaim them.
				if (this.loadingTimer > 10) {
					this.languageChoice = 1;
					this.logoImage = null;
					this.logoBig = null;
					System.gc();
					this.loadingTimer = 5;
					break;
				}
				this.loadingTimer++;
				break;
			}
			if (this.languageChoice == 1)
				if (this.loadingTimer > 10) {
					this.languageChoice = 0;
					this.logoImage = null;
					System.gc();
					this.controller.loadSettings(this, 1);
					gameState = 1;
					playMidi("/1.mid");
					// Measured from startTime as set elsewhere, not from the time of this
					// transition.
					this.raceDeadline = this.startTime + 5000L;
				} else {
					this.loadingTimer++;
				}
		}
		default:
			break;
		}
		repaint();
		this.frameCounter2++;
		this.frameEndMs = System.currentTimeMillis();
		try {
			// Frames in state 3 sleep twice as long as others, halving that state's frame rate.
			Thread.yield();
			if (gameState == 3) {
				Thread.sleep(80L);
			} else {
				Thread.sleep(40L);
			}
		} catch (Exception exc) {} 
		// frameTally counts frames since the last one-second mark, and fpsValue keeps the last
		// full count.
		if (System.currentTimeMillis() - this.lastSecondMs >= 1000L) {
			this.lastSecondMs = System.currentTimeMillis();
			this.fpsValue = this.frameTally;
			this.frameTally = 0;
		} else {
			this.frameTally++;
		}
	}

	public void paint(Graphics graphics) {
		// Painting waits for initialisation, because the first paint can arrive before showNotify
		// finishes loading.
		if (this.initialized)
			paintScreen(graphics);
	}
}
