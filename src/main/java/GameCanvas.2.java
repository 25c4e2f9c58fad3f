import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {

  String version = "v1.0";
  boolean dirty = false;
  public static int STATE_2 = 2;
  public static int STATE_3 = 3;
  public static int STATE_11 = 11;
  public static int STATE_12 = 12;
  public static int STATE_23 = 23;
  public static int STATE_27 = 27;
  public static int STATE_34 = 34;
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
  public static int STATE_86 = 86;
  public static int STATE_89 = 89;
  public static int STATE_92 = 92;
  public static int STATE_96 = 96;
  public static int STATE_97 = 97;
  public static int STATE_98 = 98;
  public static int STATE_118 = 118;
  public static int STATE_120 = 120;
  public static int STATE_123 = 123;
  public static int STATE_128 = 128;
  public static int STATE_132 = 132;
  public static int STATE_136 = 136;
  public static int STATE_145 = 145;
  public static int STATE_163 = 163;
  public static int STATE_166 = 166;
  public static int STATE_172 = 172;
  public static int STATE_176 = 176;
  public static int STATE_196 = 196;
  public static int STATE_221 = 221;
  public static int STATE_222 = 222;
  public static int STATE_223 = 223;
  static final byte SOFT_KEY_LEFT = -6;
  String[] texts = new String[400];
  long startTime;
  long startTime2;
  int pauseState = 0;
  int drawMode = 1;
  long idleTime;
  byte flagByte = 0;
  int[] dirLookup = {0, 0, 1, 2};
  int laneIndex;
  int horizonY = 132;
  int maxDistance = 400;
  int opponentCount = 8;
  int defaultRow = 8;
  int gameMode = 0;
  int themeIndex = 0;
  int activeIdx = 0;
  int difficulty = 0;
  int difficultyLevel = 1;
  int autoSteer = 0;
  int actionIndex = 0;
  int pitCount = 0;
  int boostCount = 0;
  int rankIndex = 0;
  int collisionFlag = 0;
  int lastBonus = 18;
  int bonus = 18;
  int[] creditValues = {0, 0, 0, 0};
  int[] barWidths = {0, 0, 0, 0};
  int roundNo = 1;
  int confirmChoice = 0;
  int bumpCount = 0;
  int cameraIndex = 0;
  int[] bonusTotals = new int[9];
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
  long raceDeadline = 0L;
  Image[] spriteImages = new Image[12];
  Image charSheet;
  Image buttonImage;
  Image arrowImage;
  Image carSelectImage;
  int[] carSpeeds = new int[carCount];
  int replaySpeed = 1;
  int cursorFlag = 0;
  int[] curveSpeeds = new int[9];
  int curveIndex = 0;
  int[] roadProfile = new int[720];
  int backgroundOffset = -80;
  int[][] skyColors = new int[8][13];
  int gameOverFlag = 0;
  int sceneY;
  int[] scrollPositions = {0, -80, 0};
  int raceTicks = 0;
  int tiltLevel = 0;
  int roadCurve = 0;
  static final byte LOW_BITS_MASK = 15;
  Image[] extraImages = new Image[2];
  GameController controller = new GameController();
  int languageChoice = 0;
  Random random = new Random();
  Image logoBig;
  Image logoImage;
  Image titleImage;
  Image[] backgrounds = new Image[9];
  Image skyImage;
  Image[] carSprites = new Image[9];
  public static int gameState = 0;
  int introFrame = 0;
  public static int keyState = 0;
  int tickCount = 0;
  int lastKey = 0;
  public static int frameCounter2 = 0;
  long lastTick;
  private boolean initialized;

  /**
   * Draws one frame for the current gameState and consumes at most one key press per frame.
   * Screens run on two inputs: lastKey, the raw key code of the latest press, and keyState, the
   * held directions (bit 0x1 left, 0x2 right, 0x4 up, 0x8 down). gameOverFlag acts as an "input
   * already handled" latch: a handler sets it to 1 once it has acted, and every handler checks it
   * is still 0 first.
   */
  private void paintScreen(Graphics graphics)
  {
    //第一步 刷新画面
    graphics.setClip(0, 0, 240, 320);

    graphics.setColor(0);
    graphics.fillRect(0, 0, 240, 320);

    Font font = graphics.getFont();
    int i = 0;

    // Until initialization has finished, only the black clear is shown, because images and texts
    // may not be ready yet.
    if (!this.initialized) {
      return;
    }

    graphics.setFont(Font.getFont(0, 0, 8));
    // startTime is the time in ms since startTime2. The title timeout and the name-entry cursor
    // blink both read it.
    this.startTime = (System.currentTimeMillis() - this.startTime2);

    switch (gameState)
    {
    case 0:
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setFont(Font.getFont(0, 1, 8));

      graphics.setColor(16711680);
      // The loading bar grows by about 1.75 px per intro frame: 9 + f + f/2 + f/4. At the final
      // frame f=86 that gives 9+86+43+21 = 159 px, which just fills the 158-px frame drawn at
      // x=39.
      graphics.fillRect(40, 107, this.introFrame + 9 + (this.introFrame >> 1) + (this.introFrame >> 2), 18);

      drawText(graphics, "机车", 78, 60, 12582912);
      drawText(graphics, "狂飙", 130, 60, 0);

      graphics.setFont(Font.getFont(0, 0, 8));
      drawCentered(graphics, "云帆工作室荣誉出品", 140, 0);

      graphics.setFont(Font.getFont(0, 0, 8));
      drawText(graphics, this.version, 2, 290, 0);
      if (this.flagByte == 0) {
        drawText(graphics, this.texts[STATE_3], 240 - font.stringWidth(this.texts[STATE_3]) - 2, 290, 0);
      }

      graphics.drawRect(39, 106, 158, 18);
      graphics.drawRect(38, 105, 160, 20);

      if (this.lastKey == -7) {
        MotoGP2.running = false;
      }
      // One resource is loaded per frame, indexed by introFrame, so the bar shows real loading
      // progress. Once 86 steps are done, the next frame moves to the main menu (state 5).
      if (this.introFrame < 86) {
        this.controller.loadImage(this, this.introFrame);

        this.introFrame += 1;
      }
      else if (this.introFrame == 86) {
        try {
          gameState = 5;
        }
        catch (Exception e)
        {
        }
      }

      break;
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
      if (((this.gameOverFlag == 0) && (this.lastKey != 0)) || (this.raceDeadline < this.startTime)) {
        // The title image is dropped and the GC is asked to run to free its memory before the
        // menus load their own images.
        this.titleImage = null;
        System.gc();
        for (int k = 0; k < StringTable.labels.length; k++) {
          this.texts[k] = StringTable.labels[k];
        }
        setScreenState(0);
      }

      break;
    case 2:
    {
      int[] textOffsets = {490, 530, 600, 580, 580};
      int[] scrollLimits = {-40, -45, -50, -50, -50};
      int[] columnWidths = {36, 36, 42, 42, 42};
      drawBackground(graphics, 1, 0, 0);
      drawText(graphics, this.texts[STATE_11], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);
      int lineCount = 0;
      for (int line = 0; line < 7; line++) {
        // laneIndex is the scroll offset of the credits/help page. It runs from 0 down to
        // scrollLimits[flagByte], so flagByte must stay within 0..4 for these tables.
        drawCentered(graphics, this.texts[(STATE_27 + line)], 304 + textOffsets[this.flagByte] + this.laneIndex * 21 + line * 42, 14737632);
        drawCentered(graphics, this.texts[(STATE_34 + line)], 326 + textOffsets[this.flagByte] + this.laneIndex * 21 + line * 42, 16777215);
        lineCount++;
      }
      for (int line = 0; line < 35; line++) {
        drawCentered(graphics, this.texts[(STATE_223 + line)], 50 + this.laneIndex * 22 + line * 22, 16777215);
      }
      // Scrolling is handled only while the latch is open, and the latch is set first. This limits
      // scrolling to one step per frame, even without a key press.
      if (this.gameOverFlag == 0) {
        this.gameOverFlag = 1;
        if (this.lastKey == -7) {
          setScreenState(5);
        }
        if (((keyState & 0x4) == 4) && (this.laneIndex < 0)) {
          this.laneIndex += 1;
        }
        if (((keyState & 0x8) == 8) && (this.laneIndex > scrollLimits[this.flagByte])) {
          System.out.println("iscroll=" + this.laneIndex);
          this.laneIndex -= 1;
        }
      }
      // The arrow hints show which directions can still scroll: at the top only down, at the
      // bottom only up, otherwise both.
      if (this.laneIndex == 0) {
        drawArrowHighlights(graphics, 20, 0, 1);
        break;
      }
      if (this.laneIndex == scrollLimits[this.flagByte]) {
        drawArrowHighlights(graphics, 20, 1, 0);
        break;
      }
      drawArrowHighlights(graphics, 20, 1, 1);
      break;
    }
    case 3:
    {
      this.horizonY = 132;
      // lift raises the scenery according to the road height near the horizon. For example, with
      // roadProfile[80]=0: (132+30)/3-45 = 9 px.
      int lift = (this.horizonY + 30 + this.roadProfile[80]) / 3 - 45;
      int wrapWidth = 480;
      if (this.pauseState == 1) {
        paintFrame(graphics);
        break;
      }
      int colorRow = 12;
      int dim = 0;
      if (this.difficulty == 0) {
        // On difficulty 0 the sky body follows the scenery scroll, wrapped by 352 px. Its distance
        // from y=88, folded so both sides count as positive, becomes dim, which darkens the sky
        // bands.
        this.scrollPositions[1] = this.scrollPositions[0];
        if (this.scrollPositions[1] < -194) {
          this.scrollPositions[1] = this.scrollPositions[1] + 352;
        }
        this.scrollPositions[1] = 110 - this.scrollPositions[1] + 20;
        int skyPos = this.scrollPositions[1];
        if (skyPos < 88) {
          skyPos = 88 - skyPos + 88;
        }
        dim = skyPos - 88;
      }
      // sky gradient bands, darkened by the sky position
      for (int bandY = 110; bandY >= -2; bandY -= 10) {
        // 65793 is 0x010101, so subtracting (dim>>2)*65793 lowers R, G and B equally. dim must
        // stay small enough that no channel goes below zero and borrows from the next channel.
        graphics.setColor(this.skyColors[0][colorRow] - (dim >> 2) * 65793);
        graphics.fillRect(0, bandY, 240, 10);
        graphics.drawLine(0, bandY + 11, 240, bandY + 11);
        graphics.drawLine(0, bandY + 13, 240, bandY + 13);
        colorRow--;
      }
      int bgX = this.scrollPositions[0] + 80 + this.backgroundOffset;
      int skyX = this.scrollPositions[1] + 80 + this.backgroundOffset;
      // The background is drawn again at +wrapWidth (480) so the image always covers the screen as
      // scrollPositions[0] wraps. Themes above 0 also fill the 240-px gap between the two copies.
      graphics.drawImage(this.backgrounds[this.themeIndex], bgX, this.horizonY - lift - this.backgrounds[this.themeIndex].getHeight() + 9, 0);
      graphics.drawImage(this.backgrounds[this.themeIndex], bgX + wrapWidth, this.horizonY - lift - this.backgrounds[this.themeIndex].getHeight() + 9, 0);
      if (this.themeIndex > 0) {
        graphics.drawImage(this.backgrounds[this.themeIndex], bgX + 240, this.horizonY - lift - this.backgrounds[this.themeIndex].getHeight() + 9, 0);
        graphics.drawImage(this.backgrounds[this.themeIndex], bgX + 240 + wrapWidth, this.horizonY - lift - this.backgrounds[this.themeIndex].getHeight() + 9, 0);
      }
      // On difficulty 1 the sky decoration shows only inside fixed scroll windows. On difficulty 0
      // it always shows.
      if ((this.difficulty == 0) || ((this.difficulty == 1) && (((bgX > -325) && (bgX < -313)) || ((bgX > -238) && (bgX < -218)) || ((bgX > -70) && (bgX < -50))))) {
        if (((bgX > -52) && (bgX <= 0)) || (bgX < -194)) {
          graphics.setColor(this.skyColors[0][12] - (dim >> 1) * 65793 + 1048576);
          graphics.drawArc(skyX, 70, 40, 40, 0, 360);
        }
        graphics.fillArc(skyX + (skyX + (skyX >> 1)) - 90, 70, 8, 8, 0, 360);
        int[] skyOffsets = {0, 0, 0, 0, -8, -4, 0, -4, 0};
        graphics.drawImage(this.skyImage, bgX + 20, this.horizonY - 36 - lift + skyOffsets[this.themeIndex], 0);
        graphics.drawImage(this.skyImage, bgX + wrapWidth + 20, this.horizonY - 36 - lift + skyOffsets[this.themeIndex], 0);
      }
      // The scenery pans only after 90 race ticks and while the player is moving. The shift is
      // roadCurve*speed/2000 per frame, and the result is kept within (-480, 0].
      if ((this.raceTicks >= 90) && (this.carSpeeds[0] > 0)) {
        int shift = this.roadCurve * this.carSpeeds[0] / 2000;
        this.scrollPositions[0] += shift;
        if (this.scrollPositions[0] < -wrapWidth) {
          this.scrollPositions[0] += wrapWidth;
        }
        if (this.scrollPositions[0] > 0) {
          this.scrollPositions[0] -= wrapWidth;
        }
      }
      // Order matters: the script and car state advance before the road is drawn, and racers and
      // the scene are drawn over the road.
      advanceScript();
      updateCar();
      drawRoad(graphics);
      // lightning flash
      if ((this.difficulty == 2) && (((frameCounter2 & 0x7f) == 10) || ((frameCounter2 & 0x7f) == 12))) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 132);
      }
      updateRacers(graphics);
      paintScene(graphics, 0, this.sceneY);
      updateHorizon();
      int tiltDelta = 0;
      // tiltLevel is kept within 0..24 and changes by one per frame while left or right is held.
      // The latch does not apply here.
      if (((keyState & 0x2) == 2) && (this.tiltLevel < 24)) {
        this.tiltLevel += 1;
      }
      if (((keyState & 0x1) == 1) && (this.tiltLevel > 0)) {
        this.tiltLevel -= 1;
      }
      graphics.setColor(65280);
      if (this.difficulty > 0) {
        drawParticles(graphics);
      }
      paintFrame(graphics);
      break;
    }
    case 20:
    case 4:
      drawScoreTable(graphics);
      graphics.setFont(Font.getFont(0, 0, 8));

      font = graphics.getFont();
      if (gameState == 4)
      {
        drawShadowedText(graphics, this.texts[STATE_12], 10, 2, 16777215);
        this.dirty = true;
      }
      else
      {
        drawShadowedText(graphics, this.texts[STATE_96], 10, 2, 16777215);
        this.dirty = true;
      }

      drawText(graphics, this.texts[(STATE_136 + this.themeIndex)], 10, 24, 16777215);
      drawText(graphics, this.texts[STATE_92], 240 - font.stringWidth(this.texts[STATE_92]) - 2, 290, 16777215);
      // From the score table, only an unhandled back key leaves. High scores are synced first,
      // then the screen returns to the menu it came from: state 4 goes to 18, state 20 goes to 19.
      if ((this.lastKey != -7) || (this.gameOverFlag != 0)) break;
      this.controller.syncHighScores(this, 1);

      if (gameState == 4) {
        setScreenState(18);
        this.dirty = false;
      }
      else
      {
        setScreenState(19);
        this.dirty = false;
      }

      break;
    case 5:
      if ((this.gameOverFlag == 0) && ((this.lastKey == 53) || (this.lastKey == -5) || (this.lastKey == -6)))
      {
        // A confirm on the main menu resolves its sub-dialogs first: the advance prompt
        // (advanceFlag), then the exit prompt (cameraIndex), and only then the selected gameMode.
        if (this.advanceFlag > 0) {
          if (this.drawMode == 1) {
            setScreenState(9);
            this.bumpCount = 0;

            resetCounters();
          } else {
            this.bumpCount = 0;
            // Both counters are reset before the page table is synced and the next screen is
            // entered.
            this.opponentCount = 8; this.defaultRow = 8;

            this.controller.syncPageTable(this, 0);

            setScreenState(16);
          }
        } else if (this.cameraIndex == 1) {
          if (this.drawMode == 1) {
            this.cameraIndex = 0;
          } else {
            MotoGP2.running = false;
          }
          this.gameOverFlag = 1;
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
          this.laneIndex = 0;
        }
        else if (this.gameMode == 6) {
          this.cameraIndex = 1; this.drawMode = 1; this.gameOverFlag = 1;
        } else if (this.controller.hasPageTable(this)) {
          this.advanceFlag = 1;

          this.gameOverFlag = 1;
        }
        else {
          setScreenState(9);
          this.bumpCount = 0;

          resetCounters();
        }

      }

      drawBackground(graphics, 0, 0, 1);

      if (this.advanceFlag > 0) {
        drawCentered(graphics, this.texts[STATE_221], 54, 16777200);
        this.drawMode = drawMenu(graphics, this.drawMode, STATE_23, 2, 94, 90, 16);
      } else if (this.cameraIndex > 0) {
        drawCentered(graphics, this.texts[STATE_118], 64, 16777215);
        this.drawMode = drawMenu(graphics, this.drawMode, STATE_23, 2, 94, 96, 22);
      } else {
        graphics.getFont();
        this.gameMode = drawMenu(graphics, this.gameMode, STATE_53, 7, 16, 58, 18);
      }

      break;
    case 6:
    case 18:
    case 19:
      drawBackground(graphics, 1, 0, 1);

      for (int m = 0; m < 4; m++) {
        // The stat bars are half of each rider stat, matching the 50-px bar frames (stats up to
        // about 100).
        this.barWidths[m] = (GameTables.riderStats[this.activeIdx][m] >> 1);
      }

      if (gameState == 6) {
        drawText(graphics, this.texts[(STATE_53 + 0)], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);
      }
      else if (gameState == 18) {
        drawText(graphics, this.texts[(STATE_53 + 2)], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);
      }
      else {
        drawText(graphics, this.texts[(STATE_53 + 3)], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);
      }

      if (gameState == 19)
        this.actionIndex = drawMenu(graphics, this.actionIndex, STATE_63, 4, 16, 42, 16);
      else {
        this.actionIndex = drawMenu(graphics, this.actionIndex, STATE_59, 4, 16, 42, 16);
      }
      if ((this.lastKey == -7) && (this.gameOverFlag == 0)) {
        setScreenState(5);
      }

      // curveSpeeds[3] doubles as a hide flag for the summary box while it is non-zero.
      if (this.curveSpeeds[3] == 0) {
        graphics.setColor(0);
        graphics.fillRect(16, 140, 204, 98);

        drawText(graphics, this.texts[STATE_132] + this.texts[(STATE_136 + this.themeIndex)], 20, 144, 16777215);
        drawText(graphics, this.texts[(STATE_132 + 1)] + this.texts[(STATE_163 + this.difficulty)], 20, 166, 16777215);
        drawText(graphics, this.texts[(STATE_132 + 2)] + GameTables.riderNames[this.activeIdx], 20, 188, 16777215);

        if ((gameState != 19) && (gameState != 18)) {
          drawText(graphics, this.texts[(STATE_132 + 3)] + this.texts[(STATE_166 + this.difficultyLevel)], 20, 210, 16777215);
        }
      }
      if ((this.gameOverFlag == 0) && ((this.lastKey == 53) || (this.lastKey == -5) || (this.lastKey == -6)))
      {
        switch (this.actionIndex) {
        case 0:
          this.opponentCount = 8; this.defaultRow = 8;

          this.bonusTotals[this.themeIndex] = 0;

          initScreen(graphics);
          break;
        case 1:
          setScreenState(7);
          break;
        case 2:
          setScreenState(8);
          break;
        case 3:
          if (gameState == 19)
            setScreenState(20);
          else
            setScreenState(14);
          break;
        }
      }
      break;
    case 7:
    case 16:
      drawBackground(graphics, 0, 0, 1);
      graphics.setFont(Font.getFont(0, 0, 8));

      if (gameState == 7) {
        this.themeIndex = drawMenu(graphics, this.themeIndex, STATE_136, 9, 1, 40, 16);
        drawText(graphics, this.texts[STATE_2], 240 - font.stringWidth(this.texts[STATE_2]) - 4, 290, 16777215);

        drawText(graphics, this.texts[(STATE_59 + 1)], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);
      }
      else {
        if (this.fadeOffset == 0) {
          this.themeIndex = drawMenu(graphics, this.themeIndex, STATE_136, 9, 1, 40, 16);
          drawText(graphics, this.texts[STATE_97], 240 - font.stringWidth(this.texts[STATE_97]) - 4, 290, 16777215);

          drawText(graphics, this.texts[STATE_76], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);
        }

      }

      if (this.fadeOffset > 0) {
        drawBackground(graphics, 0, 0, 1);
        drawCentered(graphics, this.texts[STATE_222], 54, 16777200);
        this.drawMode = drawMenu(graphics, this.drawMode, STATE_23, 2, 74, 90, 16);
      } else if (this.curveSpeeds[8] == 0) {
        if (gameState == 7) {
          if ((this.themeIndex != 2) && (this.themeIndex != 8)) {
            graphics.drawImage(this.carSprites[this.themeIndex], 144, 40, 0); } else {
            graphics.drawImage(this.carSprites[this.themeIndex], 150, 33, 0);
          }
          graphics.setClip(120, 88, 32, 22);
          graphics.drawImage(this.arrowImage, 120 - 32 * this.themeIndex, 88, 0);
          graphics.setClip(0, 0, 240, 320);
          drawText(graphics, this.texts[(STATE_136 + this.themeIndex)], 120, 112, 16777215);
          drawText(graphics, this.texts[(STATE_145 + this.themeIndex)], 120, 134, 12632256);
          graphics.drawImage(this.carSelectImage, 120, 156, 0);
          graphics.setColor(16776960);
          graphics.drawRect(120 + this.difficulty * 30, 156, 27, 28);
          if (this.gearRatios[this.themeIndex] == 1) {
            drawText(graphics, this.texts[STATE_86], 120, 50, 16776960);
          }
        }
        else {
          drawLevelSelect(graphics);
        }
      }
      if (((this.lastKey == -5) || (this.lastKey == -6) || (this.lastKey == 53)) && (this.gameOverFlag == 0) && (this.gameMode == 1))
      {
        if (this.fadeOffset > 0) {
          if (this.drawMode == 0)
          {
            this.controller.syncPageTable(this, 1);
          }
          setScreenState(5);
          this.bumpCount = 0;

          resetCounters();
        }
        else if (this.roundNo == this.themeIndex + 1)
          setScreenState(17);
      }
      // On the theme screen (7), any confirm or back key returns to the mode's menu. On state 16,
      // only back works, and it opens the confirm dialog (fadeOffset) instead of leaving.
      if (((this.lastKey == -7) || ((this.lastKey == -6) && (gameState == 7)) || ((this.lastKey == 53) && (gameState == 7)) || ((this.lastKey == -5) && (gameState == 7))) && (this.gameOverFlag == 0)) {
        if (gameState == 16) {
          this.fadeOffset = 1;
        } else if (this.gameMode < 2)
          setScreenState(6);
        else if (this.gameMode == 2)
          setScreenState(18);
        else
          setScreenState(19);
      }
      // Left/right changes difficulty within 0..2, one step per press.
      if (this.gameOverFlag == 0) {
        if ((keyState & 0x2) == 2) {
          if (this.difficulty < 2) {
            this.difficulty += 1;
          }
          this.gameOverFlag = 1;
        }
        if ((keyState & 0x1) == 1) {
          if (this.difficulty > 0) {
            this.difficulty -= 1;
          }
          this.gameOverFlag = 1;
        }
      }

      break;
    case 8:
      drawBackground(graphics, 1, 0, 1);

      drawText(graphics, this.texts[(STATE_59 + 2)], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);
      graphics.setClip(8, 42, 32, 32);
      graphics.drawImage(this.charSheet, 8 - 32 * this.activeIdx, 42, 0);
      graphics.setClip(0, 0, 240, 320);
      drawText(graphics, GameTables.riderNames[this.activeIdx], 50, 42, 16777215);
      graphics.drawImage(this.buttonImage, 130 + this.curveIndex, 130, 0);
      graphics.setFont(Font.getFont(0, 0, 8));

      i = 0;
      // The stat bars move 56 px right when flagByte > 0, which leaves room for longer labels.
      if (this.flagByte > 0) i = 56;

      if (this.curveIndex == 0) {
        for (int n = 0; n < 4; n++) {
          drawText(graphics, this.texts[(STATE_176 + n)], 4, 130 + n * 22, 12632256);

          graphics.setColor(4210752);
          graphics.fillRect(109 + i, 139 + n * 22, 50, 8);

          graphics.setColor(15790080);
          graphics.fillRect(110 + i, 140 + n * 22, GameTables.riderStats[this.activeIdx][n] >> 1, 6);
        }

      }

      for (int n = 0; n < 3; n++) {
        drawShadowedText(graphics, this.texts[(STATE_196 + this.activeIdx * 3 + n)], 50, 62 + n * 22, 16777215);
      }

      if (((this.lastKey == -7) || (this.lastKey == -6) || (this.lastKey == 53) || (this.lastKey == -5)) && (this.gameOverFlag == 0)) {
        if (this.gameMode < 2)
          setScreenState(6);
        else if (this.gameMode == 2) {
          setScreenState(18);
        }
        else {
          setScreenState(19);
        }
      }
      drawLeftArrows(graphics, 125);

      if (this.gameOverFlag == 0) {
        if ((keyState & 0x2) == 2) {
          this.activeIdx += 1;
          this.gameOverFlag = 1;
        }

        if ((keyState & 0x1) == 1) {
          this.activeIdx -= 1;
          this.gameOverFlag = 1;
        }
      }

      // activeIdx wraps through 0..7 with &7, so stepping left from 0 gives 7 and there are
      // exactly 8 riders.
      this.activeIdx &= 7;

      break;
    case 9:
      drawBackground(graphics, 1, 0, 1);
      drawText(graphics, this.texts[STATE_67], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);
      graphics.drawImage(this.buttonImage, 105 + this.curveIndex, 150, 0);

      this.rankIndex = drawMenu(graphics, this.rankIndex, STATE_123, 5, 1, 40, 35);

      graphics.setFont(Font.getFont(0, 0, 8));
      if ((this.lastKey == -7) && (this.gameOverFlag == 0)) {
        setScreenState(5);
      }
      if ((this.gameOverFlag == 0) && ((this.lastKey == -5) || (this.lastKey == -6) || (this.lastKey == 53))) {
        this.cursorPos = 41;

        if (this.rankIndex == 0)
          setScreenState(14);
        else if (this.rankIndex == 1)
          setScreenState(10);
        else if (this.rankIndex == 2)
          setScreenState(11);
        else if (this.rankIndex == 3)
          setScreenState(12);
        else {
          setScreenState(13);
        }
      }

      this.activeIdx &= 7;

      break;
    case 10:
    case 11:
      drawBackground(graphics, 1, 0, 1);

      Font keyFont = graphics.getFont();
      int nameLength;
      if (gameState == 10) {
        nameLength = this.gearIndex;
        drawText(graphics, this.texts[STATE_68], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);
        drawText(graphics, String.valueOf(this.playerName), 20, 160, 16711680);
      } else {
        nameLength = this.gearMax;
        drawText(graphics, this.texts[STATE_69], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);
        drawText(graphics, String.valueOf(this.confirmName), 20, 160, 16711680);
      }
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

      drawText(graphics, GameTables.keyboardActions[(0 + (this.flagByte << 1))], 19, 128, 16777215);

      drawText(graphics, GameTables.keyboardActions[(1 + (this.flagByte << 1))], 19 + keyFont.stringWidth(GameTables.keyboardActions[(0 + (this.flagByte << 1))]) + 6, 128, 16777215);

      graphics.setColor(16711680);

      // cursor 40 and 41 are the two action buttons, 0..35 the character grid
      if (this.cursorPos == 40) {
        graphics.drawRect(17, 128, keyFont.stringWidth(GameTables.keyboardActions[(0 + (this.flagByte << 1))]) + 2, 21);
      }
      else if (this.cursorPos == 41) {
        graphics.drawRect(17 + keyFont.stringWidth(GameTables.keyboardActions[(0 + (this.flagByte << 1))]) + 6, 128, keyFont.stringWidth(GameTables.keyboardActions[(1 + (this.flagByte << 1))]) + 2, 21);
      }
      else
      {
        // Grid cursor: column = cursorPos mod 10, row = cursorPos / 10. For example, cursorPos 23
        // is drawn at column 3, row 2: x=60, y=91.
        graphics.drawRect(18 + (this.cursorPos - this.cursorPos / 10 * 10) * 14, 51 + this.cursorPos / 10 * 20, 11, 16);
      }
      if (this.gameOverFlag == 0)
      {
        if ((this.lastKey == -5) || (this.lastKey == -6) || (this.lastKey == 53)) {
          this.gameOverFlag = 1;
          char[] chosen = new char[1];
          // Cursor 40 appends a space and 41 deletes the last character. The name is kept at 0..12
          // characters, and deleting on an empty name only overwrites slot 0.
          if (this.cursorPos == 40) {
            if (nameLength < 12) {
              if (gameState == 10) this.playerName[nameLength] = ' '; else
                this.confirmName[nameLength] = ' ';
              nameLength++;
            }
          } else if (this.cursorPos == 41) {
            if (nameLength > 0) nameLength--;
            if (gameState == 10) this.playerName[nameLength] = ' '; else
              this.confirmName[nameLength] = ' ';
          }
          else {
            chosen = GameTables.keyboardChars[this.cursorPos].toCharArray();
            if (nameLength < 12)
              if (gameState == 10) this.playerName[nameLength] = chosen[0]; else
                this.confirmName[nameLength] = chosen[0];
            if (nameLength < 12) nameLength++;
          }
        }

        // Moving right from 35 skips the unused 36..39 and goes to 40. Moving left from 40 goes
        // back to 35, so the cursor never rests in that gap.
        if ((keyState & 0x2) == 2) {
          if (this.cursorPos < 41) this.cursorPos += 1;
          if (this.cursorPos == 36) {
            this.cursorPos = 40;
          }
          this.gameOverFlag = 1;
        }

        if ((keyState & 0x1) == 1) {
          if (this.cursorPos > 0) this.cursorPos -= 1;
          if (this.cursorPos == 39) {
            this.cursorPos = 35;
          }
          this.gameOverFlag = 1;
        }

        // Moving down from the last grid row lands on the first action button (40). Moving up from
        // the buttons subtracts 10, which lands in row 3.
        if ((keyState & 0x8) == 8) {
          if (this.cursorPos < 40) this.cursorPos += 10;
          if (this.cursorPos > 35) {
            this.cursorPos = 40;
          }
          this.gameOverFlag = 1;
        }

        if ((keyState & 0x4) == 4) {
          if (this.cursorPos >= 10) this.cursorPos -= 10;
          this.gameOverFlag = 1;
        }

      }

      // The text cursor blinks on a 512-ms cycle and is shown for the first 256 ms.
      if ((this.startTime & 0x1FF) < 256L) {
        if (gameState == 10) {
          drawText(graphics, "_", 20 + font.stringWidth(String.valueOf(this.playerName).substring(0, nameLength)), 160, 16776960);
        }
        else {
          drawText(graphics, "_", 20 + font.stringWidth(String.valueOf(this.confirmName).substring(0, nameLength)), 160, 16776960);
        }
      }

      // The edited length is written back so it carries into the next frame.
      if (gameState == 10) this.gearIndex = nameLength; else {
        this.gearMax = nameLength;
      }
      if ((this.lastKey == -7) && (this.gameOverFlag == 0)) {
        setScreenState(9);
      }
      break;
    case 12:
      drawBackground(graphics, 1, 0, 1);
      drawText(graphics, this.texts[STATE_70], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);
      if (this.curveIndex == 0) {
        graphics.setColor(16776960);
        graphics.drawRect(20, 45, 196, 54);
        graphics.drawRect(21, 46, 194, 52);
        for (int m = 1; m < 3; m++) {
          drawCentered(graphics, this.texts[(STATE_196 + this.gradeIndex * 3 + m)], 33 + m * 20, 16777215);
        }
      }

      graphics.drawImage(this.buttonImage, 40 + (this.curveIndex << 1), 92, 0);
      if (((this.lastKey == -7) || (this.lastKey == -6) || (this.lastKey == 53) || (this.lastKey == -5)) && (this.gameOverFlag == 0)) {
        setScreenState(9);
      }
      drawLeftArrows(graphics, 125);

      if (this.gameOverFlag == 0) {
        if ((keyState & 0x2) == 2) {
          // Grades 4..6 are skipped in both directions: right goes from 3 to 7, left goes from 7
          // to 3.
          if (this.gradeIndex < 7) {
            this.gradeIndex += 1;
          }
          if (this.gradeIndex == 4) {
            this.gradeIndex = 7;
          }
          this.gameOverFlag = 1;
        }
        if ((keyState & 0x1) == 1) {
          if (this.gradeIndex > 0) {
            this.gradeIndex -= 1;
          }
          if (this.gradeIndex == 6) {
            this.gradeIndex = 3;
          }
          this.gameOverFlag = 1;
        }
      }

      break;
    case 13:
      drawBackground(graphics, 1, 0, 1);

      drawText(graphics, this.texts[STATE_71], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);

      graphics.setClip(32, 55, 32, 22);
      graphics.drawImage(this.arrowImage, 32 - 32 * this.choiceIndex, 55, 0);
      graphics.setClip(0, 0, 240, 320);

      drawText(graphics, this.texts[(STATE_145 + this.choiceIndex)], 72, 60, 16776960);

      if (this.curveIndex == 0) {
        graphics.setColor(16776960);
        graphics.drawRect(20, 45, 182, 44);
        graphics.drawRect(21, 46, 180, 42);
      }

      graphics.drawImage(this.buttonImage, 40 + (this.curveIndex << 1), 88, 0);

      if (((this.lastKey == -7) || (this.lastKey == -6) || (this.lastKey == 53) || (this.lastKey == -5)) && (this.gameOverFlag == 0)) {
        setScreenState(9);
      }
      drawLeftArrows(graphics, 125);

      if (this.gameOverFlag == 0) {
        if ((keyState & 0x2) == 2) {
          this.choiceIndex += 1;
          this.gameOverFlag = 1;
        }

        if ((keyState & 0x1) == 1) {
          this.choiceIndex -= 1;
          this.gameOverFlag = 1;
        }
      }

      // choiceIndex wraps through 0..7, like the rider index.
      this.choiceIndex &= 7;

      break;
    case 14:
      drawBackground(graphics, 1, 0, 1);
      drawText(graphics, this.texts[STATE_72], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);
      this.autoSteer = drawMenu(graphics, this.autoSteer, STATE_172, 4, 40, 56, 20);

      if (((this.lastKey != -5) && (this.lastKey != -7) && (this.lastKey != -6) && (this.lastKey != 53)) || (this.gameOverFlag != 0))
        break;
      if ((this.gameMode == 0) || (this.gameMode == 2)) {
        if (this.gameMode == 0)
          setScreenState(6);
        else
          setScreenState(18);
      }
      else if ((this.lastKey == -5) || (this.lastKey == -6) || (this.lastKey == 53)) {
        this.cursorFlag = 0;
        setScreenState(15);
      }
      else {
        setScreenState(9);
      }

      break;
    case 15:
      try {
        if (this.cursorFlag == 0)
        {
          drawBackground(graphics, 1, 0, 0);
        }
        else {
          drawBackground(graphics, 0, 0, 0);
        }

        if (this.bonus == 0) drawText(graphics, this.texts[STATE_92], 8, 290, 16777215);

        drawText(graphics, this.texts[STATE_73], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);

        drawText(graphics, this.texts[STATE_74], 10, 42, 16777215);

        drawText(graphics, this.texts[STATE_75], 10, 64, 16777215);

        drawText(graphics, "" + this.lastBonus, 200, 42, 16777215);

        drawText(graphics, "" + this.bonus, 200, 64, 16777215);

        this.collisionFlag = drawMenu(graphics, this.collisionFlag, STATE_128, 4, 1, 96, 18);

        graphics.setFont(Font.getFont(0, 0, 8));

        if (this.curveSpeeds[3] == 0) {
          for (int row = 0; row < 4; row++) {
            if (this.flagByte != 3) {
              graphics.setColor(16776960);
              graphics.fillRect(153, 105 + 22 * row, this.creditValues[row], 12);

              graphics.setColor(0);
              graphics.fillRect(153 + this.creditValues[row], 105 + 22 * row, 50 - this.creditValues[row], 13);

              graphics.setColor(16711680);
              graphics.drawRect(151, 104 + 22 * row, 51, 14);
            }

            drawText(graphics, "" + this.creditValues[row], 212, 100 + 22 * row, 16777215);
          }

        }

        if ((this.lastKey == -7) && (this.gameOverFlag == 0))
          if (this.cursorFlag == 0) setScreenState(14);

        // Confirm starts the game only once every bonus point has been spent. difficulty is then
        // picked from the frame counter's low two bits: 0,0,1,2.
        if (((this.lastKey == -6) && (this.gameOverFlag == 0) && (this.bonus == 0)) || ((this.lastKey == 53) && (this.gameOverFlag == 0) && (this.bonus == 0)) || ((this.lastKey == -5) && (this.gameOverFlag == 0) && (this.bonus == 0)))
        {
          this.opponentCount = 8;
          this.difficulty = this.dirLookup[(frameCounter2 & 0x3)];
          setScreenState(16);
        }

        if (this.gameOverFlag == 0) {
          // Right moves one point from the pool to the selected stat and left moves it back, so
          // the stats plus the pool always total the same.
          if (((keyState & 0x2) == 2) &&
            (this.bonus > 0)) {
            this.creditValues[this.collisionFlag] += 1; this.bonus -= 1;
            this.gameOverFlag = 1;
          }

          if ((keyState & 0x1) == 1) {
            if (this.creditValues[this.collisionFlag] > 0) {
              this.creditValues[this.collisionFlag] -= 1; this.bonus += 1;
            }
            this.gameOverFlag = 1;
          }

        }

        drawLeftArrows(graphics, 125);

        for (int row = 0; row < 4; row++) {
          this.barWidths[row] = this.creditValues[row];
        }
      } catch (Exception e) {
        System.out.println("in DISTRIBUTECREDITS:::" + e.toString()); } break;
    case 17:
      drawBackground(graphics, 1, 0, 1);

      drawText(graphics, this.texts[STATE_89], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);
      this.confirmChoice = drawMenu(graphics, this.confirmChoice, STATE_120, 3, 4, 120, 16);
      // When bumpCount is 1, option 1 cannot stay selected and is pushed to 2.
      if ((this.confirmChoice == 1) && (this.bumpCount == 1)) this.confirmChoice = 2;
      if (this.curveSpeeds[2] == 0) {
        graphics.drawImage(this.carSprites[this.themeIndex], 2, 47, 0);
        drawLevelSelect(graphics);
      }

      if (((this.lastKey == -5) || (this.lastKey == -6) || (this.lastKey == 53)) && (this.gameOverFlag == 0))
      {
        if (this.confirmChoice == 1)
        {
          this.bumpCount = 0;
          this.idleTime = 0L;
        }

        initScreen(graphics);
      }

      if ((this.lastKey == -7) && (this.gameOverFlag == 0)) {
        setScreenState(16);
      }
      break;
    case 21:
      drawBackground(graphics, 1, 0, 1);

      drawText(graphics, this.texts[STATE_98], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);

      this.pitCount = drawMenu(graphics, this.pitCount, STATE_46, 2, 16, 62, 16);
      if ((this.gameOverFlag == 0) && ((this.lastKey == -5) || (this.lastKey == -6) || (this.lastKey == 53)))
      {
        if (this.pitCount == 0) {
          setScreenState(23);
        }
        else if (this.pitCount == 1)
        {
          // replaySpeed switches between 0 and 1 and is saved right away. 0 stops the music and 1
          // restarts it.
          this.replaySpeed = (1 - this.replaySpeed);
          this.controller.loadSettings(this, 1);

          if (this.replaySpeed == 0) {
            stopMusic();
          } else {
            playMidi("/1.mid");
          }
          this.gameOverFlag = 1;
        }

      }

      if ((this.lastKey == -7) && (this.gameOverFlag == 0)) {
        setScreenState(5);
      }
      break;
    case 23:
      drawBackground(graphics, 1, 0, 1);
      drawText(graphics, this.texts[(STATE_46 + 0)], 16 + this.curveIndex, 20, 16777215 - this.curveIndex * 131586);

      this.boostCount = drawMenu(graphics, this.boostCount, STATE_49, 4, 16, 62, 16);
      // difficultyLevel runs from 1 and is one more than the menu row.
      this.difficultyLevel = (this.boostCount + 1);
      if (((this.lastKey == -7) || (this.lastKey == -6) || (this.lastKey == 53) || (this.lastKey == -5)) && (this.gameOverFlag == 0)) {
        setScreenState(21);
        this.controller.loadSettings(this, 1);
      }

      break;
    case 24:
      try
      {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 320);

        if (this.languageChoice == 0) {
          if (this.logoImage == null) {
            try {
              this.logoImage = Image.createImage("/gfx/logo1.png");
            }
            catch (Exception e)
            {
            }
          }

          graphics.drawImage(this.logoImage, 120, 160, 33);

          if (this.logoBig == null) {
            try {
              this.logoBig = Image.createImage("/gfx/logo.png");
            }
            catch (Exception e)
            {
            }
          }

          graphics.drawImage(this.logoBig, 120, 190, 33);
        } else if (this.languageChoice == 1)
        {
          if (this.logoImage == null) {
            try {
              this.logoImage = Image.createImage("/gfx/logo2.png");
            }
            catch (Exception e)
            {
            }
          }

          // The anchor 1|2 is HCENTER|VCENTER. The English logo is centered on the point, while
          // the other branch uses 33 (HCENTER|TOP).
          graphics.drawImage(this.logoImage, 120, 160, 1 | 0x2);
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
    // The latch opens again only on a frame with no pending key, so one press can never fire twice
    // across frames.
    if (this.lastKey == 0) {
      this.gameOverFlag = 0;
    }
    // once a key press has been handled, clear its direction bit
    if (this.gameOverFlag != 0)
    {
      if ((this.lastKey == 50) || (this.lastKey == -1)) {
        keyState &= 0xfb;
      } else if ((this.lastKey == 56) || (this.lastKey == -2)) {
        keyState &= 0xf7;
      } else if ((this.lastKey == 52) || (this.lastKey == -3)) {
        keyState &= 0xfe;
      } else if ((this.lastKey == 54) || (this.lastKey == -4))
      {
        keyState &= 0xfd;
      }
      // lastKey is reset only when a handler consumed it. An unhandled key stays pending until the
      // latch closes or a later press replaces it.
      this.lastKey = 0;
    }
  }
}
