import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Canvas for the race screens: standings, pause menu, HUD and track map.
public class GameCanvas extends Canvas
{
   boolean dirty = false;

   public static int STATE_3 = 3;

   public static int STATE_5 = 5;

   public static int STATE_10 = 10;

   public static int STATE_23 = 23;

   public static int STATE_41 = 41;

   public static int STATE_84 = 84;

   public static int STATE_85 = 85;

   public static int STATE_90 = 90;

   public static int STATE_91 = 91;

   public static int STATE_92 = 92;

   public static int STATE_93 = 93;

   public static int STATE_94 = 94;

   public static int STATE_95 = 95;

   public static int STATE_110 = 110;

   public static int STATE_112 = 112;

   public static int STATE_114 = 114;

   public static int STATE_118 = 118;

   public static int STATE_119 = 119;

   public static int STATE_136 = 136;

   public static int STATE_220 = 220;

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

   byte flagByte = 0;

   int[] dirLookup = { 0, 0, 1, 2 };

   int horizonOffset = 400;

   int opponentCount = 8;

   int defaultRow = 8;

   int prevRow = 8;

   int gameMode = 0;

   int themeIndex = 0;

   int blinkIndex = 0;

   int activeIdx = 0;

   int difficulty = 0;

   int difficultyLevel = 1;

   long elapsedTicks = 0L;

   int raceState = 0;

   int autoSteer = 0;

   int collisionFlag = 0;

   int lastBonus = 18;

   int bonus = 18;

   int roundNo = 1;

   int editIndex = 0;

   int confirmChoice = 0;

   int bumpCount = 0;

   int[] scores = { 0, 0, 0, 0, 0, 0, 0, 0 };

   int[] carOrder = { 0, 1, 2, 3, 4, 5, 6, 7 };

   int cameraStep;

   int[] bonusTotals = new int[9];

   int[] penalties = new int[9];

   int[] laneX = new int[9];

   char[] playerName = new char[12];

   int[] eventScript;

   Image[] carImages = new Image[12];

   Image backgroundImage;

   Image footerImage;

   int[] hitCounts = new int[carCount];

   int[] carSpeed = new int[carCount];

   int[] carPosition = new int[carCount];

   int[] hudValues = new int[6];

   int[] bonusPoints = new int[6];

   int[] pointX = new int[1024];

   int[] pointY = new int[1024];

   int paletteIdx = 0;

   int cursorFlag = 0;

   int[] curveSpeeds = new int[9];

   int[] dotIndex = new int[8];

   int[] dotTimer = new int[8];

   int brakeFlag2 = 50;

   int adjustTimer = 5;

   int gameOverFlag = 0;

   int regionSide = 0;

   int damageLevel = 0;

   int offsetX = 0;

   int offsetY = 0;

   int eventPos = 0;

   static final byte PHASE_LIMIT = 15;

   Random random = new Random();

   Image carImage;

   Image[] gaugeSprites = new Image[6];

   Image[] carSprites = new Image[9];

   public static int gameState = 0;

   public static int keyState = 0;

   int keyCode = 0;

   int counter;

   public static int frameCounter2 = 0;

   short[] sinTable;

   short[] cosTable;

   private void paintFrame(Graphics g)
   {
      // Race finished: results and standings screens
      if (elapsedTicks > 0L && carSpeed[0] == 0)
      {
         // Mode 1 before confirmation goes straight to screen 17. The rank shown there is restored
         // from defaultRow, the rank computed at the last finish.
         if (gameMode == 1 && confirmChoice == 0)
         {
            setScreenState(17);
            opponentCount = defaultRow;
            return;
         }
         if (gameMode == 3)
         {
            // Mode 3 stores the best time as a record, truncating the long to int, before leaving.
            insertRecord(String.valueOf(playerName), (int) idleTime);
            setScreenState(20);
            return;
         }
         g.drawImage(backgroundImage, 0, 0, 0);
         g.drawImage(footerImage, 0, 320 - footerImage.getHeight(), 0);
         g.setFont(Font.getFont(0, 0, 0x08));
         if (gameMode == 2)
         {
            Font f = g.getFont();
            g.setColor(0x000000);
            g.fillRect(0, 0 + 0x30, 0xf0, 0xec);
            drawShadowedText(g, texts[STATE_10], 0x0a, 2, 0xffffff);
            dirty = true;
            drawText(g, texts[STATE_136 + themeIndex], 0x0a, 0x18, 0xffffff);
            drawText(g, texts[STATE_92], 0xf0 - f.stringWidth(texts[STATE_92]) - 2, 320
                  - 30, 0xffffff);
            for (int k = 0; k < 5; k++)
            {
               drawText(g, texts[STATE_41 + k], 0x06, 0x36 + k * 0x16, 0xffffff);
               drawText(g, "" + bonusPoints[k], 0xba, 0x36
                     + k * 0x16, 0xffffff);
            }
            drawText(g, texts[STATE_95], 0x1a, 0xae, 0xffffff);
            drawText(g, "" + bonusTotals[themeIndex], 0xba,
                  0xae, 0xffffff);
            // The Right soft key (-7) is honoured only when gameOverFlag is clear, which debounces
            // the key until it is released elsewhere.
            if (keyCode == -7 && gameOverFlag == 0)
            {
               insertScore(String.valueOf(playerName), bonusTotals[themeIndex]);
               setScreenState(4);
            }
            return;
         }
         else
         {
            if (raceState > 0)
            {
               if (themeIndex == 8)
               {
                  drawShadowedText(g, texts[STATE_220], 10, 2, 0xffffff);
               }
               else
               {
                  drawShadowedText(g, texts[STATE_93], 10, 2, 0xffffff);
               }
            }
            else if (gameMode == 1 && confirmChoice == 1)
            {
               drawShadowedText(g, texts[STATE_85], 10, 2, 0xffffff);
               dirty = true;
            }
            else
            {
               drawShadowedText(g, texts[STATE_84], 10, 2, 0xffffff);
               dirty = true;
            }
            Font f = g.getFont();
            drawText(g, texts[STATE_136 + themeIndex], 10, 24, 0xffffff);
            if (gameMode == 1
                  && confirmChoice == 2)
            {
               drawText(g, texts[STATE_92], 0xf0 - f.stringWidth(texts[STATE_92]) - 2, 320 - 30,
                     0xffffff);
            }
            else
            {
               drawText(g, texts[STATE_3], 0xf0 - f.stringWidth(texts[STATE_3]) - 2, 320 - 30,
                     0xffffff);
            }
            g.setFont(Font.getFont(0, 0, 0x08));
            int item = 0;
            for (int row = 1; row < 9; row++)
            {
               g.setColor(0x800000);
               g.fillRect(2, 0x25 + row * 0x1a, 14, 22);
               drawText(g, "" + row, 0x06, 0x28 + row * 0x1a, 0xffffff);
               g.setColor(0x000000);
               g.fillRect(20, 0x25 + row * 0x1a, 0x8a, 22);
               g.fillRect(0xa4, 0x25 + row * 0x1a, 0x44, 22);
               if (raceState > 0)
               {
                  if (carOrder[row - 1] == 0)
                  {
                     drawText(g, String.valueOf(playerName), 23, 0x26 + row * 0x1a, 0xffffff);
                     editIndex = row;
                  }
                  else
                  {
                     // In the final standings, carOrder maps a standings row to a car index, and
                     // car 0 is the player. editIndex records the row where the player landed.
                     drawText(g, GameData.driverNames[carOrder[row - 1]], 23, 0x26 + row * 0x1a, 0xffffff);
                  }
                  drawText(g, "" + scores[carOrder[row - 1]], 0xa6, 0x26 + row * 0x1a, 0xffff00);
               }
               else if (row == opponentCount)
               {
                  // Player row blinks
                  if (((startTime & 0x00FF)) < 0x80)
                  {
                     if (gameMode == 0)
                        {
                        drawText(g, GameData.driverNames[activeIdx], 23, 0x26 + row * 0x1a, 0xffffff);
                     }
                     else
                     {
                        drawText(g, String.valueOf(playerName), 23, 0x26 + row * 0x1a, 0xffffff);
                     }
                     if (gameMode == 1 && confirmChoice == 2)
                     {
                        drawText(g, "" + GameData.positionPoints[opponentCount - 1], 0xa6, 0x26 + row * 0x1a, 0xffff00);
                     }
                     else
                     {
                        drawText(g, "" + formatTime(idleTime), 0xa6, 0x26 + row * 0x1a, 0xffff00);
                     }
                  }
               }
               else
               {
                  // This skips the driver name that the player's row already represents: the
                  // chosen driver activeIdx in mode 0, or name 0 in mode 1. It relies on &&
                  // binding tighter than ||.
                  if (activeIdx == item && gameMode == 0 || gameMode == 1
                        && item == 0)
                  {
                     item++;
                  }
                  drawText(g, GameData.driverNames[item], 23, 0x26 + row * 0x1a, 0xffffff);
                  if (gameMode == 1 && confirmChoice == 2)
                  {
                     drawText(g, "" + GameData.positionPoints[row - 1], 0xa6, 0x26 + row * 0x1a, 0xffff00);
                  }
                  else
                  {
                     drawText(g, "" + formatTime(laneX[row - 1]), 0xa6, 0x26 + row * 0x1a, 0xffff00);
                  }
                  item++;
               }
            }
            if (keyCode == -7 && gameOverFlag == 0)
            {
               gameOverFlag = 1;
               if (gameMode == 0)
               {
                  setScreenState(5);
               }
               else if (gameMode == 1
                     && confirmChoice == 2)
               {
                  // The first confirm in championship scoring shows the raceState standings. The
                  // second confirm awards the bonus and moves to the next round.
                  if (raceState == 0)
                  {
                     raceState = 1;
                  }
                  else
                  {
                     bonus = 0;
                     // Bonus is 4 minus the finishing rank for the top three, e.g. rank 1 gives 3
                     // and rank 4 or lower gives 0.
                     if (opponentCount < 4)
                     {
                        bonus = 4 - opponentCount;
                     }
                     lastBonus = bonus;
                     collisionFlag = 0;
                     if (bonus > 0)
                     {
                        cursorFlag = 1;
                        setScreenState(15);
                     }
                     else
                     {
                        setScreenState(17);
                     }
                     // difficulty is picked from dirLookup using the low two bits of
                     // frameCounter2, which yields 0, 0, 1 or 2.
                     themeIndex++;
                     roundNo++;
                     difficulty = dirLookup[frameCounter2 & 3];
                     bumpCount = 0;
                     confirmChoice = 0;
                     defaultRow = 8;
                     opponentCount = 8;
                     // After theme 8 the championship is over: counters reset and control returns
                     // to screen 5.
                     if (themeIndex > 8)
                     {
                        resetCounters();
                        setScreenState(5);
                     }
                  }
               }
               else if (gameMode == 1
                     && confirmChoice == 1)
               {
                  setScreenState(17);
               }
               dirty = false;
            }
            return;
         }
      }
      // Left soft key (-6) toggles the pause menu once per press. menuIndex latches until keyCode
      // returns to 0.
      if (gameState != 17 && pendingFlag != 1 && keyCode == -6 && menuIndex == 0
            && gameOverFlag == 0)
      {
         pendingFlag = 1 - pendingFlag;
         menuIndex = 1;
         if (pendingFlag == 1)
         {
            startSlideIn();
         }
         else
         {
            stopRound();
         }
      }
      if (keyCode == 0)
      {
         menuIndex = 0;
      }
      // Pause menu slides in from the right
      if (pendingFlag == 1)
      {
         // The menu slides in 20 px per frame until frameCounter reaches 180. It then shows the
         // items, and on close slides back out 60 px per frame.
         g.drawImage(backgroundImage, 0xb4 - frameCounter, 0, 0);
         g.drawImage(footerImage, 0xb4 - frameCounter, 320 - footerImage.getHeight(), 0);
         g.setFont(Font.getFont(0, 0, 0x08));
         drawText(g, texts[STATE_90], 0xbe - frameCounter, 0x14, 0xffffff);
         drawText(g, texts[STATE_5], 0xb9 - frameCounter, 320 - 30, 0xffffff);
         if (frameCounter < 180)
         {
            frameCounter += 0x14;
         }
         else
         {
            g.setColor(0x000000);
            g.fillRect(0, 0x36, 0xf0, 230);
            // Cursor range limit: the two-item menus stop at index 1, and the three-item menu
            // raises this to 2.
            int maxLevel = 1;
            if (pauseFlag > 0)
            {
               if (pauseFlag == 1)
               {
                  // Accepted confirm keys are Fire (-5), Left soft (-6) and the '5' key (53).
                  // gameOverFlag is set so that one press acts only once.
                  if ((keyCode == -5 || keyCode == -6 || keyCode == 53)
                        && gameOverFlag == 0)
                  {
                     if (drawMode == 0)
                     {
                        if (gameMode == 0)
                        {
                           setScreenState(6);
                           playMidi("/1.mid");
                        }
                        else if (confirmChoice == 1)
                        {
                           // Retiring from a qualifying run ends it as finished. elapsedTicks goes
                           // nonzero 5 s ahead and the rank is computed from the best time so far.
                           elapsedTicks = startTime + 5000L;
                           pendingFlag = 0;
                           computeRank();
                           updateTrackPositions();
                           playMidi("/1.mid");
                        }
                        else if (gameMode == 3)
                        {
                           insertRecord(String.valueOf(playerName), (int) idleTime);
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
                           opponentCount = defaultRow;
                           setScreenState(17);
                           playMidi("/1.mid");
                        }
                     }
                     else
                     {
                        pauseFlag = 0;
                        gameOverFlag = 1;
                     }
                  }
                  drawCentered(g, texts[STATE_118], 0x40, 0xffffff);
               }
               else
               {
                  if ((keyCode == -5 || keyCode == -6 || keyCode == 53)
                        && gameOverFlag == 0)
                  {
                     gameOverFlag = 1;
                     if (drawMode == 0)
                     {
                        if (gameMode == 0)
                        {
                           opponentCount = 8;
                        }
                        else
                        {
                           opponentCount = defaultRow;
                        }
                        initScreen(g);
                        playMidi("/1.mid");
                        return;
                     }
                     pauseFlag = 0;
                     gameOverFlag = 1;
                  }
                  drawCentered(g, texts[STATE_119], 0x40, 0xffffff);
               }
               drawMode = drawMenu(g, drawMode, STATE_23, 2, 0x4a, 0x5a, 16);
            }
            else if (gameMode == 1 && confirmChoice == 0)
            {
               levelIndex = drawMenu(g, levelIndex, STATE_112, 2, 8, 0x48, 16);
            }
            else if (gameMode == 1 && confirmChoice == 1)
            {
               levelIndex = drawMenu(g, levelIndex, STATE_110, 2, 8, 0x48, 16);
            }
            else if (gameMode == 1 && confirmChoice == 2 || gameMode == 0
                  || gameMode >= 2)
            {
               levelIndex = drawMenu(g, levelIndex, STATE_114, 3, 8, 0x40, 16);
               maxLevel = 2;
            }
            if (gameOverFlag == 0)
            {
               if ((keyState & 4) == 4)
               {
                  if (levelIndex < maxLevel)
                  {
                     levelIndex++;
                  }
                  gameOverFlag = 1;
               }
               if ((keyState & 8) == 8)
               {
                  if (levelIndex > 0)
                  {
                     levelIndex--;
                  }
                  gameOverFlag = 1;
               }
               if (keyCode == -5 || keyCode == -6 || keyCode == 53)
               {
                  if (levelIndex == 0)
                  {
                     // On resume the paused span is added to startTime2 so race timing excludes
                     // the pause. stopRound does the same on the soft-key toggle.
                     startTime2 += startTime - lastTime;
                     pendingFlag = 0;
                     playMidi("/1.mid");
                  }
                  if (levelIndex == 1 && gameMode == 1 && confirmChoice < 2)
                  {
                     pauseFlag = 1;
                  }
                  if (levelIndex == 2
                        && (gameMode == 1 && confirmChoice == 2 || gameMode == 0 || gameMode >= 2))
                  {
                     pauseFlag = 1;
                  }
                  if (levelIndex == 1
                        && (gameMode == 1 && confirmChoice == 2 || gameMode == 0 || gameMode >= 2))
                  {
                     pauseFlag = 2;
                  }
                  gameOverFlag = 1;
               }
            }
            if (keyCode == 0)
            {
               gameOverFlag = 0;
            }
         }
         return;
      }
      else if (frameCounter > 0)
      {
         g.drawImage(backgroundImage, 0xb4 - frameCounter, 0, 0);
         g.drawImage(footerImage, 0xb4 - frameCounter, 320 - footerImage.getHeight(), 0);
         frameCounter -= 60;
         return;
      }
      else
      {
         // For rank counting, a rival counts as ahead if it is within 500 units behind the player.
         // That margin drops to zero only early in the race (position below 1000) before any bump,
         // so the starting grid ranks strictly by position.
         int threshold = -500;
         if (carPosition[0] < 1000 && bumpCount == 0)
         {
            threshold = 0;
         }
         if (brakeFlag2 == 0)
         {
            prevRow = opponentCount;
            if (elapsedTicks == 0L)
            {
               int rank = 1;
               for (int j = 1; j < 8; j++)
               {
                  if (carPosition[j] + threshold >= carPosition[0])
                  {
                     rank++;
                  }
               }
               // The shown rank holds its old value until adjustTimer has counted down, so the
               // standings do not flicker right after the start.
               if (adjustTimer == 0)
               {
                  opponentCount = rank;
               }
               else
               {
                  adjustTimer--;
               }
               // An overtake popup is raised only when the rank improves (the number falls) and
               // cameraStep has reached zero. cameraStep acts as a cooldown between popups.
               if (cameraStep == 0)
               {
                  if (opponentCount < prevRow)
                  {
                     addPopup(2, 25);
                  }
               }
               else
               {
                  cameraStep--;
               }
            }
            // Speedometer
            g.drawImage(carImage, 200, 0x104, 0);
            g.setFont(Font.getFont(0, 0, 0x08));
            drawText(g, "" + (carSpeed[0] >> 1), 202, 298, 0xffb400);
            // The needle angle index starts at 150 and adds half the speed. When it passes 360 it
            // wraps to the start of the table, clamped to 30, so the needle stops just past the
            // wrap and never sweeps on around the dial.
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
            // The needle pivots at (218,278). The table entries are divided by 16 to give the
            // needle length in pixels, and idx must stay in 0..359 for these lookups.
            g.drawLine(40 + 178, 140 + 138, 40 + 178 + cosTable[idx] / 16, 140 + 138
                  + sinTable[idx] / 16);
            if (gameMode != 1 || confirmChoice != 0)
            {
               if (gameMode == 1 && confirmChoice == 1 || gameMode == 2)
               {
                  g.setColor(0x000000);
                  g.fillRect(1, 2, 124, 37);
                  g.setColor(255, 255, 255);
                  g.drawString(texts[STATE_91], 1, 3, 20);
                  if (gameMode == 2)
                  {
                     // The challenge timer keeps the latest startTime in bestCountdownTarget. The
                     // first time it is passed while not yet finished, it schedules the finish 2 s
                     // ahead and clears this round's points.
                     if (startTime > bestCountdownTarget)
                     {
                        bestCountdownTarget = startTime;
                        if (elapsedTicks == 0L)
                        {
                           elapsedTicks = startTime + 2000L;
                           for (int k = 0; k < 6; k++)
                           {
                              bonusPoints[k] = 0;
                              hudValues[k] = 0;
                           }
                           bonusTotals[themeIndex] = 0;
                        }
                     }
                     drawText(g, "" + formatTime(bestCountdownTarget - startTime), 3, 20, 0xffff00);
                     drawHeader(g, 0x26);
                     g.setColor(0x000000);
                     g.fillRect(126, 2, 0x70, 37);
                     drawText(g, texts[STATE_94], 128, 3, 0xffffff);
                     drawText(g, "" + bonusTotals[themeIndex], 128, 20, 0xffff00);
                     if (elapsedTicks == 0L)
                     {
                        drawPopups(g);
                     }
                  }
                  else
                  {
                     // Likewise for timed qualifying: once the deadline stored in bestCountdown
                     // passes, the finish is scheduled and the rank is fixed from the best time.
                     if (startTime > bestCountdown)
                     {
                        bestCountdown = startTime;
                        if (elapsedTicks == 0L)
                        {
                           elapsedTicks = startTime + 2000L;
                           computeRank();
                           updateTrackPositions();
                        }
                     }
                     drawText(g, "" + formatTime(bestCountdown - startTime), 3, 20, 0xffff00);
                  }
               }
               else if (gameMode != 3)
               {
                  drawHeader(g, 0);
               }
            }
            if (gameMode != 2)
            {
               g.setColor(36, 57, 73);
               g.fillRect(125, 2, 0x72, 37);
               g.fillRect(125, 41, 0x72, 36);
               if (flagByte != 1)
               {
                  drawText(g, "当前", 126, 3, 0xffffff);
                  drawText(g, "最好", 126, 41, 0xffffff);
               }
               if (brakeFlag2 == 0)
               {
                  drawText(g, "" + formatTime(startTime - lastHitTime), 166, 20, 0xffff00);
               }
               else
               {
                  drawText(g, "" + formatTime(0L), 166, 20, 0xffff00);
               }
               if (idleTime > 0L)
               {
                  // Right after a new best (deadline still ahead) the best time blinks with a 512
                  // ms period. Otherwise it shows steadily.
                  if (deadline <= startTime || ((startTime & 0x01FF)) >= 256)
                  {
                     drawText(g, "" + formatTime(idleTime), 166, 56, 0xffff00);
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
            // Start lights. brakeFlag2 counts down frames. Above 10 the top and bottom lamps use
            // brightened tones, and at zero the race clock starts from lastHitTime.
            if (brakeFlag2 > 10)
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
            brakeFlag2--;
            if (brakeFlag2 == 0)
            {
               lastHitTime = startTime;
            }
         }
         // Track map with car dots
         int[] slotPos = { 4, 277, 4, 249, 4, 231, 4, 255, 4, 255, 4, 255, 4, 240, 4, 246, 4,
               234 };
         // slotPos holds (x,y) pairs per theme, so themeIndex must stay in 0..8. The map origin is
         // read from index 2*theme and 2*theme+1.
         g.drawImage(carSprites[themeIndex], slotPos[themeIndex << 1], slotPos[(themeIndex << 1)
               + 1], 0);
         int[] dotColors = { 0xff0000, 0xff00, 0xff, 0xffcc00, 0x80ff, 0xff00ff, 0x808080,
               0xe0a060 };
         for (int dot = 7; dot >= 0; dot--)
         {
            g.setColor(0x000000);
            g.fillRect(slotPos[themeIndex << 1] + pointX[dotIndex[dot]] - 2, slotPos[(themeIndex << 1)
                  + 1]
                  + pointY[dotIndex[dot]] - 2,
                  5,
                  5);
            g.setColor(dotColors[dot]);
            // The player's dot blinks. It is drawn 5x5 during the low half of each 256 ms window
            // of startTime and 3x3 otherwise, while the black 5x5 fill underneath stays constant.
            if (((startTime & 0x00FF)) < 0x80 && dot == 0)
            {
               g.fillRect(slotPos[themeIndex << 1] + pointX[dotIndex[dot]] - 2, slotPos[(themeIndex << 1)
                     + 1]
                     + pointY[dotIndex[dot]] - 2,
                     5,
                     5);
            }
            else
            {
               g.fillRect(slotPos[themeIndex << 1] + pointX[dotIndex[dot]] - 1, slotPos[(themeIndex << 1)
                     + 1]
                     + pointY[dotIndex[dot]] - 1,
                     3,
                     3);
            }
            // Each dot moves along the track map once it has built up 1500 units of speed, and it
            // can move at most one point per frame. When it wraps to the start at paletteIdx, the
            // player's dot (0) also reloads the first event script for the new lap.
            dotTimer[dot] += carSpeed[dot];
            if (dotTimer[dot] >= 1500)
            {
               dotTimer[dot] -= 1500;
               dotIndex[dot]++;
               if (dotIndex[dot] == paletteIdx)
               {
                  dotIndex[dot] = 0;
                  if (dot == 0)
                  {
                     offsetY = 0;
                     damageLevel = 0;
                     eventPos = 0;
                     // trackEvents rows are triples (a, x, b). The shift applies to offsetX plus
                     // x, because + binds tighter than <<.
                     for (int j = 0; j < GameData.trackEvents[eventScript[damageLevel]].length; j += 3)
                     {
                        addSlot(GameData.trackEvents[eventScript[damageLevel]][j], offsetX + GameData.trackEvents[eventScript[damageLevel]][j + 1] << 4, GameData.trackEvents[eventScript[damageLevel]][j + 2]);
                     }
                  }
               }
            }
         }
         if (regionSide != 0)
         {
            g.setColor(0x000000);
            g.fillRect(79, 67, 18, 22);
            g.setColor(0xffffff);
            g.fillRect(80, 68, 16, 20);
            int idx = 0;
            // The sideways value maps to six gauge frames (0..5) by thresholds ±60 and ±100.
            // Frames are cut from the strip at 12 px each through the clip, and the clip is
            // restored to the full 240x320 screen after.
            if (regionSide <= -100)
            {
               idx = 0;
            }
            else if (regionSide <= -60)
            {
               idx = 1;
            }
            else if (regionSide < 0)
            {
               idx = 2;
            }
            else if (regionSide >= 100)
            {
               idx = 5;
            }
            else if (regionSide >= 60)
            {
               idx = 4;
            }
            else if (regionSide > 0)
            {
               idx = 3;
            }
            g.setClip(82, 70, 12, 16);
            g.drawImage(gaugeSprites[0], 82 - idx * 12, 70, 0);
            g.setClip(0, 0, 240, 320);
         }
      }
   }

   /**
    * Opens the pause menu. It records the pause start in lastTime, clears the first four curve
    * speeds and the low two key bits so no input carries over, and stops music.
    */
   private void startSlideIn()
   {
      pendingFlag = 1;
      lastTime = startTime;
      for (int k = 0; k < 4; k++)
      {
         curveSpeeds[k] = 0;
      }
      frameCounter = 0;
      levelIndex = 0;
      selectOption(0);
      keyState &= 0xfd;
      keyState &= 0xfe;
      stopMusic();
   }

   /**
    * Same as startSlideIn without resetting the menu choice, the key bits or the music.
    */
   private void resetSlide()
   {
      pendingFlag = 1;
      lastTime = startTime;
      for (int k = 0; k < 4; k++)
      {
         curveSpeeds[k] = 0;
      }
      frameCounter = 0;
      levelIndex = 0;
   }

   private void stopRound()
   {
      startTime2 += startTime - lastTime;
      playMidi("/1.mid");
   }

   private void drawHeader(Graphics g, int top)
   {
      int offset = 0;

      g.setFont(Font.getFont(0, 0, 0x08));
      g.setColor(36, 57, 73);
      g.fillRect(1, 2 + top, 75, 21);
      g.setColor(0xffffff);
      g.fillRect(32 + offset, 2 + top, 12, 21);
      g.setColor(99, 1, 14);
      g.fillRect(75, 2 + top, 16, 21);
      drawText(g, "圈", 1, 2 + top, 0xffffff);
      // The lap shown is capped at difficultyLevel so a lap counter past the final lap still reads
      // as the last lap. Challenge mode (2) always shows 1/1.
      if (hitCounts[0] >= 1 && gameMode != 2)
      {
         if (hitCounts[0] > difficultyLevel)
         {
            drawText(g, "" + difficultyLevel, 32 + offset, 2 + top, 0x000000);
         }
         else
         {
            drawText(g, "" + hitCounts[0], 32 + offset, 2 + top, 0x000000);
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
         drawText(g, "" + difficultyLevel, 66, 2 + top, 0xffffff);
      }
      drawText(g, "" + opponentCount, 80, 2 + top, 0xffffff);
   }

   /**
    * Rank from best time against the seven record times of this theme (8 entries per theme). Each
    * record beaten lowers the number. No time yet gives rank 8 with bumpCount cleared.
    */
   private void computeRank()
   {
      opponentCount = 1;
      if (idleTime == 0L)
      {
         opponentCount = 8;
         bumpCount = 0;
         defaultRow = 8;
         return;
      }
      for (int k = 0; k < 7; k++)
      {
         if (idleTime > GameData.trackRecordTimes[k + themeIndex * 8]) opponentCount++;
      }
      bumpCount = 1;
      defaultRow = opponentCount;
   }

   /**
    * Converts milliseconds to "m:ss:cc" (minutes, seconds, hundredths). Example: t=83450 gives
    * secs=8345 (hundredths), mins=1, min=23, sec=45, so "1:23:45". The local names are shifted:
    * "secs" holds hundredths, "min" holds seconds and "sec" holds hundredths.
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
      // Past 60000 hundredths (ten minutes) the hundredths part is dropped and only "m:ss" is
      // shown.
      if (secs > 60000L)
      {
         return new StringBuffer().append("").append(mins).append(minStr).toString();
      }
      else
      {
         return new StringBuffer().append("").append(mins).append(minStr).append(secStr).toString();
      }
   }
}
