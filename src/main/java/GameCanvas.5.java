import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
{
  public static int STATE_136
  = 136;
  String[] strings
    = new String[400];
  int horizonY
    = 132;
  int horizonOffset
    = 400;
  int tick
    = 8;
  int theme
    = 0;
  int shakeTimer
    = 0;
  int shakeFrame
    = 0;
  int shakeIntensity
    = 0;
  long stateTimer
    = 0L;
  int bumpFrame
    = 0;
  int bumpStep
    = 0;
  int skidFrame
    = 0;
  int skidStep
    = 0;
  int startFrame
    = 0;
  int slices
    = 30;
  Image[] images
    = new Image[6];
  int[] bounds
    = { 0, 50, 50, 0 };
  int[] boundsY
    = { 80, 80, 130, 130 };
  int[] objectsState
    = new int[slices];
  int[] positionsX
    = new int[slices];
  int[] depths
    = new int[slices];
  int[] wheelTurns
    = new int[slices];
  int[] speeds
    = new int[slices];
  int[] positionsY
    = new int[slices];
  int[] steers
    = new int[slices];
  int lastSpeed
    = 0;
  int[][] curveTables
    = new int[12][500];
  int[] curveOffsets
    = new int[500];
  int[] nearSteers
    = new int[140];
  int[] nearStates
    = new int[720];
  int nearPos
    = -80;
  int crashTimer
    = 0;
  int crashOffset
    = 0;
  int[] range5
    = new int[1000];
  int minRow
    = 0;
  int range7
    = 0;
  int[] range8
    = new int[150];
  int turnActive
    = 0;
  int rotation
    = 0;
  int[] range11
    = new int[4];
  int[] range12
    = new int[4];
  int turnDirection
    = 0;
  DataStore gfx
    = new DataStore();
  Random random
    = new Random();
  Image image;
  int displayRotation
    = 0;
  int liftOffset
    = 0;
  short[] sineTable;
  Image[] playerImages;
  Image[] vehicleImages;

  /**
   * Draws every visible object for one frame, back to front in the order listed in depths; each
   * object's row on screen comes from its distance via range5, and slots whose state is -1 are
   * skipped.
   */
  private void paintScene(Graphics graphics,
    int screenWidth, int screenHeight)
  {
    for (int i = 0; i < slices; ++i)
    {
      int slice = depths[i];
      if (objectsState[slice] == -1)
        continue;

      // Distances under 20 or at 300 and above leave curve at -1 and the object is not drawn, so
      // range5 is only read at indices 170 to 449.
      int depth = positionsY[slice];
      int curve = -1;
      // Both branches apply the same distance window, so the first five slots are culled exactly
      // like the rest.
      if (slice < 5)
      {
        if (depth >= 20 && depth < 300)
          curve = range5[469 - depth];
      }
      else
      if (depth >= 20 && depth < 300)
        curve = range5[469 - depth];

      if (curve == -1)
        continue;

      // w is the vertical shift for this row and is added to horizonY + curve in every case below.
      int w = range8[curve];

      switch (objectsState[slice])
      {
        case 0: // Player
        {
          // The player rides higher as speed grows: a speed of 64 lifts the sprite 2 pixels.
          int y = horizonY + 4
              - (speeds[0] >> 5);

          // Ease the drawn rotation towards the steering rotation
          if (displayRotation > rotation)
              --displayRotation; else
            if (displayRotation < rotation)
              ++displayRotation;

          // Shadow
          graphics.setColor(0x202020);
          // The shadow's x depends on rotation minus displayRotation, so it trails the sprite
          // while the drawn rotation eases towards the steering rotation.
          graphics.fillArc(75 - displayRotation + rotation,
            y + 17 + nearStates[80] + 40, 36, 16, 0, 360);

            // Sprite index for each steering frame; a 0 entry selects the centred frames, where
            // idle, bump and skid animations may play.
            int[] gapOffsets
              = new int[]
            { 14, 13, 12, 11, 10, 9, 8, 16, 0, 15, 1, 2, 3, 4, 5, 6, 7, 0,
              0, 0, 20, 21, 22, 23, 24 };
            // Screen x for each sprite index, also indexed by frameIndex for the body; it needs at
            // least as many entries as the largest index used, 29 for the overlay.
            int[] gapOffsets2
              = new int[]{ 46, 48, 51, 56, 62, 67, 73, 78, 80, 82, 82,
                84, 86, 88, 88, 88, 88, 0, 0, 0, 78, 78, 78, 78, 78, 80,
                80, 78, 78, 78, 80, 80 };

          // Bump animation frames, added to 19 to pick the sprite; bumpStep walks this array and
          // wraps back to 0 at its end.
          int[] seq6
          = new int[]{ 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 2,
            2, 1, 1 };
          // Skid animation frames, added to 22 to pick the sprite.
          int[] seq7
          = new int[]{ 1, 1, 1, 1, 2, 2, 2, 2, 1, 1 };

          // Sprite indices for the shake animation, stepped by shakeTimer, which is masked to 0 to
          // 15 so it never leaves these 16 entries.
          int[] sparkXOffsets
          = new int[]{ 25, 25, 25, 25, 25, 26, 26, 26, 26, 26, 26, 26,
            26, 26, 25, 25 };

          // Start sequence sprite indices, stepped by startFrame; the sequence stops once
          // startFrame reaches the array length.
          int[] sparkYOffsets
          = new int[]{27, 27, 27, 28, 28, 28, 28, 28, 28, 28, 28, 28,
            28, 28, 28, 28, 27, 27 };

          // Sprite indices for the second idle animation, stepped by shakeFrame and masked to 0 to
          // 15, so entries 16 and 17 are never reached.
          int[] sparkYStuck
          = new int[]{25, 25, 26, 26, 30, 30, 31, 31, 30, 30, 31, 31,
            30, 30, 26, 26, 25, 25 };

          // Maps a rotation of -16 to 16 onto frame indices 0 to 16; for example rotation 0 gives
          // frame 8, and rotation -4 gives frame 6.
          int frameIndex = (rotation + 16) >> 1;

          // Start sequence
          if (stateTimer > 0L && startFrame < sparkYOffsets.length && tick < 4)
          {
            // While the start sequence runs, the body is lifted 33 pixels above its usual base and
            // the overlay sprite 29 is drawn at the base.
            graphics.drawImage(playerImages[sparkYOffsets[startFrame]],
              gapOffsets2[sparkYOffsets[startFrame]] - displayRotation,
              y + 72 + nearStates[80] + liftOffset
                    - playerImages[
                        sparkYOffsets[startFrame]].getHeight() - 33, 0);
            graphics.drawImage(playerImages[29],
              gapOffsets2[sparkXOffsets[shakeTimer]] - displayRotation,
              y + 72 + nearStates[80] + liftOffset
                    - playerImages[
                        29].getHeight(), 0);
            // The method returns here instead of breaking, so nothing that would sort after the
            // player is drawn during the start sequence.
            ++startFrame;

            return;
          }

          // The crash animation lasts 29 frames; the sprites slide away from the side the player
          // is on and then slow down.
          if (crashTimer > 0)
          {
            bumpStep = 0;
            skidStep = 0;

            // crashOffset only follows crashTimer while the player is still moving, so the sprites
            // stop sliding once speed reaches 0.
            if (speeds[0] > 0)
              crashOffset = crashTimer;

            if (positionsX[0] > 0)
            {
              graphics.drawImage(playerImages[18], 50 - crashOffset,
                y + 72 + nearStates[80] + liftOffset
                    - playerImages[
                        18].getHeight(), 0);
              graphics.drawImage(
                playerImages[19], 100 - (crashOffset >> 1),
                y - crashOffset + 52 + nearStates[80] + liftOffset
                    - playerImages[
                        19].getHeight(), 0);
            }
            else
            {
              graphics.drawImage(playerImages[18], 50 + crashOffset,
              y + 72 + nearStates[80] + liftOffset
                    - playerImages[
                        18].getHeight(), 0);
              graphics.drawImage(
              playerImages[19], 100 + (crashOffset >> 1),
              y - crashOffset + 52 + nearStates[80] + liftOffset
                  - playerImages[19].getHeight(), 0);
            }

            // Speed drops by 10 every crash frame and is clamped at 0.
            if (speeds[0] > 0)
              speeds[0] -= 10;
            if (speeds[0] < 0)
              speeds[0] = 0;

            ++crashTimer;

            // When the crash ends, speed is set to 0 and x is clamped to between -200 and 200, so
            // the player restarts near the road.
            if (crashTimer == 30)
            {
              crashTimer = 0;
              speeds[0] = 0;
              if (positionsX[0] < -200)
                positionsX[0] = -200;
              if (positionsX[0] > 200)
                positionsX[0] = 200;
            }

            break;
          }

          // The special animations only play on centred frames; any other steering frame draws the
          // plain turning sprite.
          if (gapOffsets[frameIndex] == 0)
          {
            // A standing player always uses sprite 17, whatever animation is in progress.
            if (speeds[0] == 0)
            {
              graphics.drawImage(playerImages[17], 80 - displayRotation,
              y + 72 + nearStates[80] + liftOffset
                    - playerImages[
                        17].getHeight(), 0);
            }
            else
            if (bumpStep > 0)
            {
              bumpFrame = seq6[bumpStep];
              graphics.drawImage(
                playerImages[19 + bumpFrame],
                gapOffsets2[19 + bumpFrame] - displayRotation,
                y + 72 + nearStates[80] + liftOffset
                    - playerImages[19
                        + bumpFrame].getHeight(), 0);
              ++bumpStep;
              if (bumpStep >= seq6.length)
              {
                bumpStep = 0;
              }
            }
            else
            if (skidStep > 0)
            {
              skidFrame = seq7[skidStep];
              graphics.drawImage(
                playerImages[22 + skidFrame],
                gapOffsets2[22 + skidFrame] - displayRotation,
                y + 72 + nearStates[80] + liftOffset
                    - playerImages[22
                        + skidFrame].getHeight(), 0);
              ++skidStep;
              if (skidStep >= seq7.length)
              {
                skidStep = 0;
              }
            }
            else
            if (rotation == 0 && shakeFrame > 0)
            {
              graphics.drawImage(playerImages[sparkYStuck[shakeFrame]],
              gapOffsets2[sparkYStuck[shakeFrame]] - displayRotation,
              y + 72 + nearStates[80] + liftOffset
                    - playerImages[
                        sparkYStuck[shakeFrame]].getHeight() - 33, 0);
              graphics.drawImage(playerImages[29],
              gapOffsets2[sparkYStuck[shakeFrame]] - displayRotation,
              y + 72 + nearStates[80] + liftOffset
                    - playerImages[
                        29].getHeight(), 0);
              ++shakeFrame;
              // Wraps from 16 back to 0, which also ends the animation, since it only runs while
              // shakeFrame is above 0.
              shakeFrame &= 0xF;
            }
            else
            if (rotation == 0 && shakeTimer > 0)
            {
              graphics.drawImage(playerImages[sparkXOffsets[shakeTimer]],
                gapOffsets2[sparkXOffsets[shakeTimer]] - displayRotation,
                y + 72 + nearStates[80] + liftOffset
                      - playerImages[
                          sparkXOffsets[shakeTimer]].getHeight() - 33, 0);
              graphics.drawImage(playerImages[29],
                gapOffsets2[sparkXOffsets[shakeTimer]] - displayRotation,
                y + 72 + nearStates[80] + liftOffset
                      - playerImages[
                          29].getHeight(), 0);
              ++shakeTimer;
              // Same wrap as shakeFrame: the shake plays once through 16 steps and then stops at
              // 0.
              shakeTimer &= 0xF;
            }
            else
            {
              graphics.drawImage(playerImages[gapOffsets[frameIndex]],
                gapOffsets2[frameIndex] - displayRotation,
                y + 72 + nearStates[80] + liftOffset
                      - playerImages[
                          gapOffsets[frameIndex]].getHeight(), 0);
            }
          }
          else
          {
            graphics.drawImage(playerImages[gapOffsets[frameIndex]],
            gapOffsets2[frameIndex] - displayRotation,
            y + 72 + nearStates[80] + liftOffset
                  - playerImages[
                      gapOffsets[frameIndex]].getHeight(), 0);
          }

          // Randomly start the idle animation
          if (shakeTimer == 0 && shakeFrame == 0
            && (random.nextInt() & 0x3F) == 0)
            shakeTimer = 1;

          // Dust
          if (liftOffset > 0 && speeds[0] > 10
            || speeds[0] < 80 && liftOffset == 0 && speeds[0] > lastSpeed
            || shakeIntensity > 0 && speeds[0] > 10)
          {
            if (liftOffset > 0)
              graphics.setColor(0xC08000);
            else
              graphics.setColor(0xA0A0A0);
            for (int k = 0; k < 8; ++k)
            {
              // Each dust speck lands at a random offset of 0 to 15 pixels in x and y, taken from
              // the low 4 bits.
              int xx = random.nextInt() & 0xF,
                yy = random.nextInt() & 0xF;
              graphics.fillRect(xx
                + gapOffsets2[frameIndex] - displayRotation + 7,
                yy + y + 112 + nearStates[80] + liftOffset
                  - playerImages[gapOffsets[frameIndex]].getHeight(), 1, 2);
            }
          }

          // Kept so the next frame can tell whether the player is speeding up, which the dust test
          // needs.
          lastSpeed = speeds[0];

          int bodyY = y + 72 + nearStates[80] + liftOffset
            - playerImages[gapOffsets[frameIndex]].getHeight();

          // Wheel phase from 0 to 7, taken from bits 6 to 8 of the accumulated wheel turn; it sets
          // both the spoke shade and its length.
          int sub = wheelTurns[0] >> 6 & 7;
          graphics.setColor(0x404040 + sub * 0x101010);

          int absRotation = rotation;
          if (absRotation < 0)
            absRotation = -absRotation;
          // Wraps rotation + 270 into 0 to 359 so it is a valid index into sineTable.
          int angle = rotation + 270;
          if (angle >= 360)
            angle -= 360;
          if (angle < 0)
            angle += 360;
          graphics.drawLine(
            93 + (rotation >> 1) - displayRotation + (sineTable[angle] >> 6) * sub,
            horizonY + 14 + nearStates[80] + 42 - sub + (absRotation >> 1),
            93 + (rotation >> 1) - displayRotation - (rotation >> 2)
            + (sineTable[angle] >> 6) * sub,
            horizonY + 14 + nearStates[80] + 42 - sub + (absRotation >> 1) + 2);

          wheelTurns[0] += speeds[0];
          break;
        }
        case 1: // Vehicle
        {
          // The low two bits of the slot choose the vehicle sprite; the turning sprites follow at
          // 4 to 7 and 8 to 11.
          int x = slice & 3,
            ww = 28,
            hh = 60;

          if (turnActive > 0)
          {
            if (turnDirection < 0)
            {
              x += 4;
              ww = 33;
              hh = 55;
            }
            else
            if (turnDirection > 0)
            {
              x += 8;
              ww = 33;
              hh = 55;
            }
          }

          int w2 = ww >> 1, imageHalf = w2, h2 = hh >> 1,
            xx = 0;
          // Grows as curveTables[7] approaches curveTables[6]; a difference of 90 gives 20 - 10 =
          // 10.
          int size = 20
                 - ((curveTables[7][curve]
                 - curveTables[6][curve] + 10) / 10);
          int height = 20
                 - ((curveTables[7][curve]
                 - curveTables[6][curve] + 10) / 10);

          int w3 = size, h3 = size >> 1,
            h4 = size;

          if (size < 0)
          {
            size = 0;
          }

          if (h3 < 0)
          {
            h3 = 0;
          }

          if (height < 0)
          {
            height = 0;
          }

          if (w3 < 0)
          {
            w3 = 0;
          }

          if (h4 < 0)
          {
            h4 = 0;
          }

          // Per-quarter offset scale, capped at 30; a negative value skips drawing this vehicle
          // entirely.
          int size2 = (curveTables[7][curve]
                      - curveTables[6][curve] + 50) / 16;

          if (size2 > 30)
            size2 = 30;
          else
          if (size2 < 0)
            break;
          // When not turning, all quarters get the same offsets: for size2 10, x offset 5 and y
          // offset 20.
          for (int k = 0; k < 4; ++k)
          {
            range11[k] = (30 - size2) >> 2;
            range12[k] = (30 - size2);
          }

          // Left/right turn
          if (x >= 4 && x < 8)
          {
            range11[0] = (36 - size2) >> 3;
            range11[1] = (30 - size2) >> 1;
            range12[1] = ((36 - size2) >> 1) + ((36 - size2) >> 2);
            range12[0] = (36 - size2) >> 1;
            range11[3] = (30 - size2) >> 4;
            range11[2] = (30 - size2) >> 1;
            xx = curve >> 3;
          }
          else
          if (x >= 8)
          {
            range11[1] = (36 - size2) >> 3;
            range11[0] = (30 - size2) >> 1;
            range12[0] = ((36 - size2) >> 1) + ((36 - size2) >> 2);
            range12[1] = (36 - size2) >> 1;
            range11[2] = (30 - size2) >> 4;
            range11[3] = (30 - size2) >> 1;
            xx = -(curve >> 3);
          }

          // The base row is raised by 30 minus quarter 3's y offset.
          int y = horizonY + curve + w - (30 - range12[3]);
          int cx = positionsX[slice] + xx;

          /*
           * Drawn in four clipped quarters:
           * 0 1
           * 2 3
           */

          // 3
          graphics.setClip(cx, y, w2, h2);
          graphics.drawImage(vehicleImages[x],
            cx - imageHalf - range11[3],
            y - h2 - range12[3],
            0);

          // 2
          graphics.setClip(cx - w2, y, w2, h2);
          graphics.drawImage(vehicleImages[x],
            cx - imageHalf + range11[2],
            y - h2 - range12[2],
            0);

          // 1
          graphics.setClip(cx, y - h2, w2, h2);
          graphics.drawImage(vehicleImages[x],
            cx - imageHalf - range11[1],
            y - h2 + range12[1],
            0);

          // 0
          graphics.setClip(cx - w2, y - h2,
            w2, h2);
          graphics.drawImage(vehicleImages[x],
            cx - imageHalf + range11[0],
            y - h2 + range12[0],
            0);

          // Resets the clip to the full 240 by 320 screen, which later drawing relies on.
          graphics.setClip(0, 0, 240, 320);

          break;
        }
        case 4: // Board
        case 24:
        {
          String[] s
            = new String[]
          { "ACME MOBILE", "studio.example", "partner.example", "ACME" };
          int color[][]
            =
          new int[][]
          {
            { 0, 1, 2, 3 }, {0,1,2,3}, {0, 1, 2, 3 }, {0, 1, 2, 3 },
            {0, 1, 2, 3}, {0, 1, 2, 3}, {0,1,2,3},
              {0,1,2,3}, {0, 1, 2, 3 }
          };
          int a[] =
          { 0xFFFFFF, 0x6080A0, 0xFFFFFF, 0xFFFFFF, 0x6080A0, 0xFFFFFF };
          int aa[] =
          { 0, 0xA0C0E0, 0, 0xFF, 0xA0C0E0, 0xFF };
          int b[] =
          { 0xF8F8F8, 0x6080A0, 0xF8F8F8, 0xFFFF00, 0x6080A0, 0xFFFF00 };
          int size = 700;
          int t = slice & 3;
          // In theme 0, slot type 2 uses the text of type 1.
          if (t == 2 && theme == 0)
            t = 1;

          // Post x positions at -700 and +700 lateral units, scaled by the row; for example curve
          // 100 gives 175 - 700 - 44 = -569.
          int x1 = 175 + curve * -size / 100 + (-size >> 4),
          x2 = 175 + curve * size / 100 + (size >> 4);

          // Sticks
          graphics.setColor(0x404040);
          graphics.fillRect(
          x1 + nearPos + curveOffsets[curve],
          horizonY + curve
            + w - (curve << 1) - 10,
          2 + (curve >> 3),
          (curve << 1) + 10);
           graphics.fillRect(
           x2 + nearPos + curveOffsets[curve],
           horizonY + curve + w - (curve
             << 1) - 10,
           2 + (curve >> 3),
           (curve << 1) + 10);
           graphics.setColor(0x808080);
           graphics.fillRect(
           x1 + nearPos + curveOffsets[curve] + 2,
           horizonY + curve + w
             - (curve << 1) - 10,
           curve >> 3,
           (curve << 1) + 10);
           graphics.fillRect(
           x2 + nearPos + curveOffsets[curve] + 2,
           horizonY + curve + w
             - (curve << 1) - 10,
           curve >> 3,
           (curve << 1) + 10);

          // Board
          if (objectsState[slice] == 24)
          {
            // Border
            graphics.setColor(0xA0A0A0);
            graphics.fillRect(x1 + nearPos + curveOffsets[curve] - 16 / 2,
              horizonY + curve + w - (curve << 1) - 10
                  - (curve >> 1)
                  - (curve >> 1) - 4,
              x2 - x1 + 2 + (curve >> 4) + 16,
              curve + 8);

            graphics.setColor(0xD0D0D0);
            graphics.fillRect(
              x1 + nearPos + curveOffsets[curve] - 3 * 2,
              horizonY + curve + w - (curve << 1) - 8
                  - (curve >> 1)
                  - (curve >> 1) - 4, x2 - x1 + 2 + (curve >> 4) + 6 * 2,
              curve + 4);

            // Theme colored ends
            graphics.setColor(GameTables.themeColors[theme]);
            // Each theme-coloured end takes a seventh of the board width.
            int w1 = (x2 - x1 + 2 + (curve >> 4) + 6 * 2) / 7;
            graphics.fillRect(x1 + nearPos + curveOffsets[curve]
            - 3 * 2,
            horizonY + curve + w
              - (curve << 1) - 8
              - (curve >> 1)
              - (curve >> 1) - 4
            , w1, curve + 4);

            graphics.fillRect(x2 + nearPos + curveOffsets[curve]
            - 3 * 2 - w1 + 16,
            horizonY + curve + w
              - (curve << 1) - 8
              - (curve >> 1)
              - (curve >> 1) - 4
            , w1, curve + 4);

            graphics.setColor(0xE0E0E0);
            graphics.fillRect(x1 + nearPos + curveOffsets[curve] - 3 * 2
            ,
            horizonY + curve + w,
            x2 - x1 + 2 + (curve >> 4) + 6 * 2
            , (curve >> 3) + 1
            );

            // Text
            gfx.drawBitmapText(this, graphics,
              strings[STATE_136 + theme],
              curve, (x2 - x1 + 2 + (curve >> 4) + 6 * 2) >> 1,
              x1 + nearPos + curveOffsets[curve] - 3 * 2,
            horizonY + curve + w
              - (curve << 1) - 8
              - (curve >> 1)
              - (curve >> 1) - 4,
              0);
            break;
          }

          // Border
          graphics.setColor(a[color[theme][slice & 3]]);
          graphics.fillRect(x1 + nearPos + curveOffsets[curve] - 16 / 2,
            horizonY + curve + w - (curve << 1) - 10
                  - (curve >> 1)
                  - (curve >> 1) - 4,
            x2 - x1 + 2 + (curve >> 4) + 16,
            curve + 8);

          // Background
          graphics.setColor(aa[color[theme][slice & 3]]);
          graphics.fillRect(x1 + nearPos + curveOffsets[curve] - 3 * 2,
              horizonY + curve + w - (curve << 1) - 8 - (curve >> 1)
                  - (curve >> 1)
                  - 4,
            x2 - x1 + 2 + (curve >> 4) + 6 * 2,
            curve + 4);

          // Text
          gfx.drawBitmapText(this, graphics, s[color[theme]
          [t]],
            curve, (x2 - x1 + 2 + (curve >> 4) + 6 * 2) >> 1,
            x1 + nearPos + curveOffsets[curve] - 3 * 2,
          horizonY + curve + w - (curve << 1) - 8 - (curve >> 1)
              - (curve >> 1) - 4, b[color[theme][slice & 3]]);

          // Base
          graphics.setColor(0);
          graphics.fillRect(x1 + nearPos + curveOffsets[curve] - 3 * 2,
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
          int offset = positionsY[slice] - 100;
          if (offset < 10)
            offset = 10;
          // x3 is the screen row 100 distance units further away than the object, with the
          // distance floored at 10 so the range5 index stays in bounds.
          int x3 = range5[469 - offset];
          // Rows above minRow are not drawn or steered.
          if (curve < minRow)
            break;
          direction = steers[slice];
          int x1 = 175 + curve * direction / 100 + (direction >> 4),
            x2 = 175 + x3 * direction / 100 + (direction >> 4);
          /*
           * 0 1
           * 2 3
           */
          bounds[0] = x1 + curveOffsets[curve] + nearPos;
          bounds[1] = x1 + curveOffsets[curve] + nearPos;
          bounds[2] = x2 + curveOffsets[x3] + nearPos;
          bounds[3] = x2 + curveOffsets[x3] + nearPos;
          boundsY[0] = horizonY + curve + nearStates[curve + horizonOffset];
          boundsY[3] = horizonY + x3 + nearStates[x3 + horizonOffset];
          boundsY[1] = boundsY[0] - (curve >> 1) - 2;
          boundsY[2] = boundsY[3] - (x3 >> 1) - 2;

          if ((bounds[0] >= 0 || bounds[2] >= 0)
            && (bounds[0] < 240 || bounds[2] < 240)
            && curve * 0x10101 > 0x3F3F3F)
          {
            int shade = 0x3F3F3F;
          }

          if (objectsState[slice] == 30 || objectsState[slice] == 31)
          {
            int r1 = curve + 4,
                r2 = x3 + 4;

            for (int k = 0; k < 3; ++k)
            {
              graphics.setColor(0xffffff - k * (0x202020));
              graphics.drawLine(bounds[0], boundsY[1] - r1, bounds[2], boundsY[2]
                      - r2);
              r1 += (r1 >> 1);
              r2 += (r2 >> 1);
            }

            r1 = curve + 4;
          }

          // Called even when the strip is off screen, so steering is still applied.
          steerShip(curve, x3, steers[slice], steers[slice], 30);
          break;
        }
        case 9: // Signs
        case 13:
        {
          int[] colors = new int[]
            { 0xC00000, 0xC000, 0xC0, 0xC0C0, 0xC0C000, 0xC000C0, 0xC0C0C0,
              0xC08000 };
          int x = 175 + curve * steers[slice] / 100
            + (steers[slice] >> 5);
          int size = 0;

          x += curveOffsets[curve] + nearPos;
          // The sign's clip spans 2*curve + 16 pixels to the left of x.
          int x1 = x - curve
              - 16 - curve,
            x2 = x;
          // A left clip edge of exactly 0 is moved to 1.
          if (x1 == 0)
            x1 = 1;
          graphics.clipRect(x1,
          horizonY + curve + w - curve - curve,
          x2 - x1,
          320);

          if (objectsState[slice] == 9)
          {
            graphics.drawImage(
              images[0],
              x - images[0].getWidth(),
              horizonY + curve + w - images[0].getHeight(),
              0);
          }
          else
          {
            // Type 13 draws images[1] but is placed using the size of images[0].
            graphics.drawImage(
              images[1],
              x - images[0].getWidth(),
              horizonY + curve + w - images[0].getHeight(),
              0);
          }

          graphics.setClip(0, 0, 240, 320);
          break;
        }
        case 10: // Road markings
        case 11:
        case 23:
        {
          int offset = positionsY[slice] - 100;
          if (offset < 10)
            offset = 10;
          int x3 = range5[469 - offset];

          if (objectsState[slice] == 10)
          {
            // Marks the rows from this object to 100 units further away; 1, 2 and 3 select the
            // marking style for those rows.
            for (int k = curve; k < x3; ++k)
              nearSteers[k] = 1;
            break;
          }
          if (objectsState[slice] == 11)
          {
            for (int k = curve; k < x3; ++k)
              nearSteers[k] = 2;
            break;
          }

          for (int k = curve; k < x3; ++k)
            nearSteers[k] = 3;

          break;
        }
        case 19:
        case 20:
        {
          int[] colors = new int[]
            { -6251392, -16192, -16727872, -8355712, -8339328, -16776961 };
          int direction = 1;
          if (objectsState[slice] == 20)
            direction = 2;

          int offset = positionsY[slice] - 50;
          if (offset < 10)
            offset = 10;
          int x3 = range5[469 - offset];
          int x1 = curveTables[direction][curve] + curveOffsets[curve] + nearPos;
          int a = curve * 3,
          b = x3 * 3,
          w2 = x3 + 10,
          h2 = (a + 16) / 8,
          h3 = (b + 16) / 8,
          h4 = horizonY + curve + nearStates[curve + horizonOffset],
          h5 = horizonY + x3
                + nearStates[x3 + horizonOffset];
          bounds[0] = x1;
          bounds[1] = x1;
          bounds[2] = curveTables[direction][x3] + curveOffsets[x3] + nearPos;
          bounds[3] = bounds[2];
          boundsY[0] = h4;
          boundsY[1] = h4 - 16 - a;
          boundsY[3] = horizonY + x3
              + nearStates[x3 + horizonOffset];
          boundsY[2] = boundsY[3] - b - 16;

          graphics.setColor(237, 237, 218);

          int edge;
          if (objectsState[slice] == 20)
          {
            graphics.fillRect(bounds[2], h5 - b - 16, w2, b + 16);
            graphics.setColor(60, 60, 60);
            graphics.fillRect(bounds[2], h5 - ((b + 16) >> 2), w2, (b + 16) >> 2);
            edge = w2;
            // Shown only when the far edge is on the expected side of the near edge; otherwise the
            // lines are skipped.
            if (bounds[2] < x1)
              break;
          }
          else
          {
            graphics.fillRect(bounds[2] - w2, h5 - b - 16, w2, b + 16);
            graphics.setColor(60, 60, 60);
            graphics.fillRect(bounds[2] - w2, h5 - ((b + 16) >> 2), w2, (b + 16) >> 2);
            edge = -w2;
            if (bounds[2] > x1)
              break;
          }
          graphics.setColor(
            0x8080FF - curve * 0x10100);

          // Draws lines from the far face to the near point, stepping down h3 pixels on the far
          // side and h2 on the near side.
          for (int k = h5; k > h5 - b - 16; k -= h3)
          {
            graphics.drawLine(
            bounds[2] + edge, k,
            bounds[2], k);
            graphics.drawLine(bounds[2], k,
            x1, h4);
            h4 -= h2;
          }

          break;
        }
        case 22:
        {
          int[] colors = new int[]
            { -16744256, -1, -16744256, -1, -16744256, -6237984, -16744256,
              -1, -16744256, -1, -16744256, -1, -16744256, -522133280,
              -16744256, -1, -12558256, -4339758 };
          int[] shifts = new int[] { 1, 1, 1, 1, 3, 1, 3, 1, 2 };
          int offset = positionsY[slice] - 50;
          if (offset < 10)
            offset = 10;
          int x3 = range5[469 - offset];
          // Post height shift for each theme; theme must be between 0 and 8.
          int shift = shifts[theme];
          int direction = steers[slice];
          int x1 = 175 + curve * direction / 100 + (direction >> 4),
            x2 = 175 + x3 * direction / 100 + (direction >> 4);
          bounds[0] = x1 + curveOffsets[curve] + nearPos;
          bounds[1] = x1 + curveOffsets[curve] + nearPos;
          bounds[2] = x2 + curveOffsets[x3] + nearPos;
          bounds[3] = x2 + curveOffsets[x3] + nearPos;
          boundsY[0] = horizonY + curve + nearStates[curve + horizonOffset];
          boundsY[3] = horizonY + x3 + nearStates[x3 + horizonOffset];
          boundsY[1] = boundsY[0] - (curve << shift) - 2;
          boundsY[2] = boundsY[3] - (x3 << shift) - 2;

          if ((bounds[0] >= 0 || bounds[2] >= 0)
            && (bounds[0] < 240 || bounds[2] < 240))
          {
            // Posts
            graphics.setColor(0xFFFFFF);
            // Six posts, 10 distance units apart, going back from the object.
            for (int k = 0; k < 60; k += 10)
            {
              int z = positionsY[slice] - k;
              if (z < 10)
                z = 10;
              x3 = range5[469 - z];
              int px = 175 + x3 * steers[slice] / 100 + (steers[slice] >> 4);
              bounds[0] = px + curveOffsets[x3] + nearPos;
              boundsY[0] = horizonY + x3 + nearStates[x3 + horizonOffset];
              boundsY[1] = boundsY[0] - (x3 << shift) - 2;
              graphics.drawLine(bounds[0], boundsY[0], bounds[0], boundsY[1]);
            }
            bounds[0] = x1 + curveOffsets[curve] + nearPos;
            boundsY[0] = horizonY + curve + nearStates[curve + horizonOffset];
            boundsY[3] = horizonY + x3 + nearStates[x3 + horizonOffset];
            boundsY[1] = boundsY[0] - (curve >> 1) - 2;
            boundsY[2] = boundsY[3] - (x3 >> 1) - 2;
            boundsY[0] = boundsY[0] - (curve << shift) - 2;
            boundsY[3] = boundsY[3] - (x3 << shift) - 2;
            boundsY[1] = boundsY[0] - (curve >> 1) - 2;
            boundsY[2] = boundsY[3] - (x3 >> 1) - 2;
            graphics.setColor(0xC0C0C0);
            // The barrier face extends x3 pixels away from the road: leftward when the object is
            // on the left.
            if (steers[slice] < 0)
              graphics.fillRect(bounds[3] - x3, boundsY[2], x3,
                horizonY + x3 + nearStates[x3 + horizonOffset] - boundsY[2]);
            else
              graphics.fillRect(bounds[3], boundsY[2], x3,
                horizonY + x3 + nearStates[x3 + horizonOffset] - boundsY[2]);
          }

          steerShip(curve, x3, steers[slice], steers[slice], 30);
          break;
        }
        case 25:
        {
          int w2 = 63 >> 1, h2 = 79 >> 1;
          int w3 = 28
                 - ((curveTables[7][curve]
                 - curveTables[6][curve] + 0) / 9);
          int h3 = 20
                 - ((curveTables[7][curve]
                 - curveTables[6][curve] + 0) / 9);
          int h4 = 28
                 - ((curveTables[7][curve]
                 - curveTables[6][curve] + 0) / 10);
          if (w3 < 0)
            w3 = 0;
          if (h3 < 0)
            h3 = 0;
          if (h4 < 0)
            h4 = 0;

          // The sprite is split into quarters the same way as the vehicles, with offsets that grow
          // as the object comes closer.
          int y = horizonY + curve + w - (28 - h4) - curve;
          int x0 = 175 + curve * steers[slice] / 100 +
            (steers[slice] >> 4);
          int x;
          if (steers[slice] == 0)
            x = x0 + curveOffsets[curve] + nearPos;
          else
            x = x0 + curveOffsets[curve] + nearPos;

          int height = horizonY + curve + w - y;

          graphics.setClip(x, y, w2, h2);
          graphics.drawImage(image,
            x - w2 - w3,
            y - h2 - h4,
            0);
          graphics.setClip(x - w2, y, w2, h2);
          graphics.drawImage(image,
            x - w2 + w3,
            y - h2 - h4,
            0);
          graphics.setClip(x, y - h2,
          w2, h2);
          graphics.drawImage(image,
            x - w2 - h3,
            y - h2 + h4,
            0);
          graphics.setClip(x - w2, y - h2,
          w2, h2);
          graphics.drawImage(image,
            x - w2 + h3,
            y - h2 + h4,
            0);

          graphics.setClip(0, 0, 240, 320);

          break;
        }
        case 27:
        {
          int x = 175 + curve * steers[slice] / 100 +
            (steers[slice] >> 4) + curveOffsets[curve] + nearPos;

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
          // Three lines at lateral -200, 0 and 200, each four rows thick.
          for (int k = -200; k < 400; k += 200)
          {
            for (int ii = 0; ii < 4; ++ii)
            {
              int z = positionsY[slice] - ii;
              if (z < 10)
                z = 10;
              int row = range5[469 - z];
              graphics.fillRect(
                175 + row * k / 100 + (k >> 5) + nearPos + curveOffsets[row],
                horizonY + row + w,
                row >> 1, 1);
            }
          }
          break;
        }
        case 32:
        case 36:
        {
          int offset = positionsY[slice] - 38;
          if (offset < 10)
            offset = 10;
          int x3 = range5[469 - offset];
          // Outer walls at -600 and 600 lateral units, about 38 pixels beyond.
          int x1 = 175 + x3 * -600 / 100 - 38,
            x2 = 175 + curve * 600 / 100 + 37;

          graphics.setColor(0x202020);
          graphics.fillRect(x1 + nearPos + curveOffsets[x3],
          horizonY + curve + w, x2 - x1 + x3 * 3, curve + 4
            );

          for (int k = 0; k < 40; k += 2)
          {
            int z = positionsY[slice] - k;
            if (z < 10)
              z = 10;
            x3 = range5[469 - z];
            offset = x3 * 2 + 4;

            int hh = x3 + 4;

            x1 = 175 + x3 * -600 / 100 - 38;
            x2 = 175 + x3 * 600 / 100 + 37;
            // The last step, k = 38, draws the far face: type 36 fills to the screen edges, type
            // 32 draws only the wall width.
            if (k < 38)
            {
              graphics.setColor(0x808080);
              graphics.fillRect(x1 + nearPos + curveOffsets[x3] - hh, horizonY + x3
                      + w - offset - offset,
                hh,
                offset + offset);
            }
            else
            {
              graphics.setColor(0x808080 + 0x030303 * k);
              if (objectsState[slice] == 36)
                graphics.fillRect(0, horizonY + x3
                  + w - offset - offset,
                  x1 + nearPos + curveOffsets[x3],
                  offset + offset);
              else
                graphics.fillRect(x1 + nearPos + curveOffsets[x3] - hh, horizonY + x3
                  + w - offset - offset,
                  hh,
                  offset + offset);
            }
            if (k < 38)
            {
              graphics.setColor(0x606060);
              graphics.fillRect(x2 + nearPos + curveOffsets[x3],
              horizonY + x3 + w - offset - offset, hh, offset + offset
                );
            }
            else
            {
              graphics.setColor(0x808080 + 0x030303 * k);
              if (objectsState[slice] == 36)
                graphics.fillRect(x2 + nearPos + curveOffsets[x3],
                  horizonY + x3 + w - offset - offset,
                  240,
                  offset + offset);
              else
                graphics.fillRect(x2 + nearPos + curveOffsets[x3],
                  horizonY + x3 + w - offset - offset,
                  hh,
                  offset + offset);
            }
            if (k < 38)
            {
              graphics.setColor(0x404040);
              graphics.fillRect(x1 + nearPos + curveOffsets[x3],
              horizonY + x3
                + w - offset - offset,
              x2 - x1,
              x3 + 4);
            }
            else
            {
                graphics.setColor(0xE0E0E0);
              if (objectsState[slice] == 36)
                graphics.fillRect(0,
                  horizonY + x3
                    + w - offset - offset,
                    240,
                      x3 + 4);
              else
                graphics.fillRect(x1 + nearPos + curveOffsets[x3],
                horizonY + x3
                  + w - offset - offset,
                x2 - x1,
                  x3 + 4);
            }

          }

            gfx.drawBitmapText(this, graphics, "ACME",
              x3,
              (x2 - x1 + 2 + (x3 >> 4) +
              12) >> 1, x1 + nearPos + curveOffsets[x3] - 6 - (offset >> 2)
            , horizonY + x3 + w
              - offset - offset, 0xA0C0E0
            );

            // Steers the player away from both walls, at -450 and 450.
            steerShip(curve, x3, -450, 450, 30);
            steerShip(curve, x3, 450, 450, 30);

          break;
        }
        case 33:
        case 34:
        {
          int[] rivers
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

          if (curve < minRow)
            break;

           // Type 34 uses the second group of four colours in each theme's block of eight.
           if (objectsState[slice] == 34)
             xx = 4;

           for (int k = 0; k < 50; k += 10)
           {
             int z = positionsY[slice] - k;
             if (z < 10)
               z = 10;
             x3 = range5[469 - z];
             int x1 = 175 + x3 * steers[slice]
             / 100 + (steers[slice] >> 4);
             int h3 = (x3 >> 2) + 2;
             int w2 = (x3 >> 1) + 2;

             // Columns that would reach off either screen edge are skipped.
             if ((x1 + nearPos + curveOffsets[x3] - w2 > 240)
              || (x1 + nearPos + curveOffsets[x3] - w2 - (w2 >> 3) < 0))
               continue;

             graphics.setColor(rivers[xx + 0 + (theme << 3)]);
             graphics.fillRect(x1 + nearPos + curveOffsets[x3]
               - w2,
             horizonY + x3 + w - h3 - h3 - h3,
             w2,
             h3 + h3 + h3);

             graphics.setColor(rivers[xx + 1 + (theme << 3)]);
             graphics.fillRect(x1 + nearPos + curveOffsets[x3]
               - w2 + (w2 >> 3),
               horizonY + x3 + w - h3 - h3 - h3 + 1,
               w2 - (w2 >> 2),
             h3 + h3 + h3);

             graphics.setColor(rivers[xx + 2 + (theme << 3)]);
             graphics.fillRect(x1 + nearPos + curveOffsets[x3]
               - w2
               + (w2 >> 2),
               horizonY + x3 + w - h3 - h3 - h3 + 2,
               w2
               - (w2 >> 1),
             h3 + h3 + h3);
             graphics.setColor(rivers[xx + 3 + (theme << 3)]);

             graphics.drawLine(
             x1 + nearPos + curveOffsets[x3]
             - w2,
             horizonY + x3
               + w - h3 - h3,
             x1 + nearPos + curveOffsets[x3]
             , horizonY + x3
             + w - h3 - h3);

             graphics.drawLine(x1 + nearPos + curveOffsets[x3]
             - w2,
             horizonY + x3
               + w - h3,
             x1 + nearPos + curveOffsets[x3]
             , horizonY + x3
               + w - h3);

           }

          int s = steers[slice];
          if (s < 0)
            s = -s;
          // The steering width is the object's lateral distance minus 50.
          s -= (50); steerShip(curve, x3, steers[slice],
            s, 30);

          break;
        }
        case 35:
        {
          int offset = positionsY[slice] - 100;
          if (offset < 10)
            offset = 10;
          int x3 = range5[469 - offset];
          int direction = steers[slice];
          int x1 = 175 + curve * direction / 100 + (direction >> 4),
            x2 = 175 + x3 * direction / 100 + (direction >> 4);
          int outer;
          if (direction < 0)
            outer = direction - 450;
          else
            outer = direction + 450;
          int x4 = 175 + curve * outer / 100 + (outer >> 4),
            x5 = 175 + x3 * outer / 100 + (outer >> 4);
          bounds[0] = x1 + curveOffsets[curve] + nearPos;
          bounds[1] = x4 + curveOffsets[curve] + nearPos;
          bounds[2] = x5 + curveOffsets[x3] + nearPos;
          bounds[3] = x2 + curveOffsets[x3] + nearPos;
          boundsY[0] = horizonY + curve + nearStates[curve + horizonOffset];
          boundsY[3] = horizonY + x3 + nearStates[x3 + horizonOffset];
          boundsY[1] = boundsY[0] - ((curve + 2) << 1) - 2;
          boundsY[2] = boundsY[3] - ((x3 + 2) << 1) - 2;

          // Skipped when both near corners are off the same screen side.
          if ((bounds[0] < 0 && bounds[3] < 0)
          ||
          (bounds[0] >= 240 && bounds[3] >= 240))
            break;

          int scaled = x3 * 256;
          break;
        }
        default:
          break;
      }
    }
  }
}
