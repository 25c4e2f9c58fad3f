import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws a pseudo-3D road row by row, with scenery, center markers and roadside
 * sprites, and advances the road state each frame from the player car's speed (index car).
 */
public class GameCanvas extends Canvas {

    final static byte car = 0;
    int horizonY = 132;
    int INIT_WIDTH = 8;
    int themeIndex = 0;
    int markerColorMode = 0;
    int optionValue = 1;
    int mCarCount = 30;
    Image[] carImages = new Image[12];
    Image[] roadImages = new Image[12];
    int[] carState = new int[mCarCount];
    int[] carScreenY = new int[mCarCount];
    int[] carSpeed = new int[mCarCount];
    int[] carPosition = new int[mCarCount];
    int[] carSteer = new int[mCarCount];
    int curve = 310;
    int cursorIndex = 0;
    int roadColorSeed = 310;
    int frameCountA;
    int frameCountB;
    int frameCountD;
    int[][] curveTable = new int[12][500];                       // 0：左路肩x轴，1：左隔离带x轴，2：右隔离带x轴，3：右路肩x轴
    int[] curveFlags = new int[500];                      // 位移累加值
    int[] depthKinds = new int[140];                      // 位标志：1左隔离带，2右隔离带
    int[] curveBase = new int[720];          // 弯道值
    int[] bounceTable = new int[720];
    int cameraY = -80;
    int[] curveProfile = new int[1000];
    int nearestEdge = 0;
    int firstVisibleRow = 0;
    int[] markerPos = new int[4];                    // 中间反光柱
    int[] markerOffset = new int[4];
    int[] checkpointTimes = new int[32];
    int checkpointFlag;
    int[] rowHeights = new int[150];
    int autoScroll = 0;
    int brakeFlag = 0;
    int brakeTimer = 0;
    int regionSide = 0;
    int regionStart = 0;
    int coinCount = 0;
    int playerSteer = 0;    // 玩家转向数据
    int edgeFlag = 0;
    final static byte tileSize = 8;
    Image[] bgImages = new Image[10];    // 背景图片
    Image[] backdrops = new Image[2];    // 背景图片

    Random random = new Random();
    // ------------颜色取值------------
    int fadeLevels[] = {32768, 24576};
    int colors[] = {255, 14737632};
    public static int frameCounter2 = 0;
    int commandValue;

    private void drawRoad(Graphics g) {
        int movementDistance = 0;
        int startIndex = 0;
        int ct = colors[0];
        int bt = fadeLevels[0];
        int segmentColors[] = new int[210];
        int blurSegments[] = new int[210];
        int totalAccumulatedDistance = 0;
        int screenRow = 0;
        int deltaX = 0;
        int deltaT = 1000000;
        checkpointFlag = bounceTable[0 + movementDistance];
        int spriteIndex = (320 - nearestEdge) / 10;
        int lastMoveDown = 0;
        int accumulatedDistance = 0;
        int dAccumulatedDistanceX = 0;
        int horizonHits = 0;
        int nextIndex = curveTable[0][0] + curveFlags[0] + cameraY;
        int yPosition = horizonY + checkpointFlag;
        int blurStep = 4;
        int skipDrawing = 0;
        // Rows at which the terrain color changes
        for (int entry = 0; entry < 16; entry++) {
            // Each checkpoint maps to a screen row through curveProfile, and entry&1 alternates
            // the two colors. Rows with no entry keep the last color that was set, through ct and
            // bt.
            segmentColors[curveProfile[checkpointTimes[entry] >> 4]] = colors[entry & 1];
            blurSegments[curveProfile[checkpointTimes[entry] >> 4]] = fadeLevels[entry & 1];
            if (entry == 0) {
                int firstEntry = 0;
            }
        }
        int i;
        // Stops at 140 rows or once the row's screen y reaches 320, whichever comes first. Row i+1
        // is read below, so the tables must hold at least 141 entries.
        for (i = 0; i < 140 && horizonY + i + checkpointFlag < 320; i++) {

            if (horizonY + i + bounceTable[i + movementDistance] == nearestEdge) {
                int edgeRow = 0;
                // The backdrop is drawn once, at the first row reaching the horizon line
                if (horizonHits == 0) {

                    if (carSpeed[car] > 0) {
                        g.drawImage(backdrops[frameCounter2 & 1], 0, nearestEdge, 0);
                    } else {
                        g.drawImage(backdrops[0], 0, nearestEdge, 0);
                    }
                    commandValue += carSpeed[car];
                }
                horizonHits++;
            }
            if (segmentColors[i] != 0) {

                ct = segmentColors[i];
            }
            if (blurSegments[i] != 0) {
                bt = blurSegments[i];
            }

            rowHeights[i] = checkpointFlag;
            int rowDone = 0;
            int accumulatedXBetweenTwoSegments = 0;
            int leftShift = 0;
            int accumulatedYBetweenTwoSegments = 0;
            int rightShift = 0;
            if (checkpointFlag - bounceTable[i + movementDistance] != 0) {
                // Edge slope per pixel of vertical offset change, in fixed point with 8 fraction
                // bits; a 3 px edge shift over a 2 px offset step gives (3<<8)/2 = 384, so
                // leftShift>>8 reaches 1 after one step. The guard above keeps the divisor from
                // being zero.
                accumulatedXBetweenTwoSegments = (((curveTable[0][i] + curveFlags[i]) - (curveTable[0][i + 1] + curveFlags[i + 1])) << 8) / (checkpointFlag - bounceTable[i + movementDistance]);
                accumulatedYBetweenTwoSegments = (((curveTable[3][i] + curveFlags[i]) - (curveTable[3][i + 1] + curveFlags[i + 1])) << 8) / (checkpointFlag - bounceTable[i + movementDistance]);
            }

            int bgOffset = Theme.bgFrames[themeIndex];

            int roadOffset = Theme.roadFrames[themeIndex];
            // Shoulder columns 0 and 3 are rebuilt only when curve changed since the last frame
            // (cursorIndex is set to curve at the end of drawRoad). With curve 310 and row 10 the
            // left edge is 175 - 31 - 10 = 134, since -310>>5 rounds down to -10, and the right
            // edge is 175 + 31 + 9 = 215.
            if (curve != cursorIndex) {
                curveTable[0][i] = 175 + (i * -curve) / 100 + (-curve >> 5);  // 路肩1
                curveTable[3][i] = 175 + (i * curve) / 100 + (curve >> 5);    // 路肩2
            }

            if (i > 0 && i >= firstVisibleRow) {

                // A row is drawn again for each pixel that checkpointFlag steps toward this row's
                // bounce offset, so vertical gaps left by the bounce get filled. The loop ends
                // only when the two are equal.
                while (rowDone == 0) {
                    if (skipDrawing == 0) {
                        int leftEdgeX = curveTable[0][i] + curveFlags[i] + cameraY + (leftShift >> 8);
                        int rightEdgeX = curveTable[3][i] + curveFlags[i] + cameraY + (rightShift >> 8);
                        // The color value picks the scenery set and the draw order. With 255 the
                        // right side is drawn before the left.
                        if (255 == ct) {
                            if (rightEdgeX < 240) {
                                if ((depthKinds[i] & 2) == 2) {
                                    int dividerX = curveTable[2][i] + curveFlags[i] + cameraY + (leftShift >> 8);
                                    g.drawImage(roadImages[0 + roadOffset], dividerX, 91 - (104 - horizonY + i + checkpointFlag), 0);
                                }
                                if (brakeTimer > 0 && regionSide > 0
                                        && i < curveProfile[brakeTimer]
                                        && i > curveProfile[regionStart]) {
                                    if (rightEdgeX + 240 < 240) {
                                        g.drawImage(carImages[frameCountB], rightEdgeX + 160, horizonY + i + checkpointFlag, 0);
                                    }
                                    g.drawImage(carImages[frameCountB], rightEdgeX, horizonY + i + checkpointFlag, 0);
                                } else {
                                    if (rightEdgeX + 240 < 240) {
                                        g.drawImage(bgImages[0 + bgOffset], rightEdgeX + 160, horizonY + i + checkpointFlag, 0);
                                    }
                                    g.drawImage(bgImages[0 + bgOffset], rightEdgeX, horizonY + i + checkpointFlag, 0);
                                }
                            }
                            if (leftEdgeX >= 0) {
                                if ((depthKinds[i] & 1) == 1) {
                                    int dividerX = curveTable[1][i] + curveFlags[i] + cameraY + (leftShift >> 8);
                                    g.drawImage(roadImages[0 + roadOffset], dividerX - 240, 90 - (104 - horizonY + i + checkpointFlag), 0);
                                }
                                if (brakeTimer > 0 && regionSide < 0
                                        && i < curveProfile[brakeTimer]
                                        && i > curveProfile[regionStart]) {
                                    if (leftEdgeX - 240 > 0) {
                                        g.drawImage(carImages[frameCountA], leftEdgeX - 340, horizonY + i + checkpointFlag, 0);
                                    }
                                    g.drawImage(carImages[frameCountA], leftEdgeX - 240, horizonY + i + checkpointFlag, 0);
                                } else {
                                    if (leftEdgeX - 240 > 0) {
                                        g.drawImage(bgImages[2], leftEdgeX - 340, horizonY + i + checkpointFlag, 0);
                                    }
                                    g.drawImage(bgImages[2], leftEdgeX - 240, horizonY + i + checkpointFlag, 0);
                                }
                            }
                        } else {
                            if (leftEdgeX >= 0) {
                                if ((depthKinds[i] & 1) == 1) {
                                    int dividerX = curveTable[1][i] + curveFlags[i] + cameraY + (leftShift >> 8);
                                    g.drawImage(roadImages[0 + roadOffset], dividerX - 240, 90 - (104 - horizonY + i + checkpointFlag), 0);
                                }
                                if (brakeTimer > 0 && regionSide < 0
                                        && i < curveProfile[brakeTimer]
                                        && i > curveProfile[regionStart]) {
                                    if (leftEdgeX - 240 > 0) {
                                        g.drawImage(carImages[frameCountA], leftEdgeX - 340, horizonY + i + checkpointFlag, 0);
                                    }
                                    g.drawImage(carImages[frameCountA], leftEdgeX - 240, horizonY + i + checkpointFlag, 0);
                                } else {
                                    if (leftEdgeX - 240 > 0) {
                                        g.drawImage(bgImages[3], leftEdgeX - 340, horizonY + i + checkpointFlag, 0);
                                    }
                                    g.drawImage(bgImages[3], leftEdgeX - 240, horizonY + i + checkpointFlag, 0);
                                }
                            }
                            if (rightEdgeX < 240) {
                                if ((depthKinds[i] & 2) == 2) {
                                    int dividerX = curveTable[2][i] + curveFlags[i] + cameraY + (leftShift >> 8);
                                    g.drawImage(roadImages[1 + roadOffset], dividerX, 91 - (104 - horizonY + i + checkpointFlag), 0);
                                }
                                if (brakeTimer > 0 && regionSide > 0
                                        && i < curveProfile[brakeTimer]
                                        && i > curveProfile[regionStart]) {
                                    if (rightEdgeX + 240 < 240) {
                                        g.drawImage(carImages[frameCountD], rightEdgeX + 160, horizonY + i + checkpointFlag, 0);
                                    }
                                    g.drawImage(carImages[frameCountD], rightEdgeX, horizonY + i + checkpointFlag, 0);
                                } else {
                                    if (rightEdgeX + 240 < 340) {
                                        g.drawImage(bgImages[1 + bgOffset], rightEdgeX + 160, horizonY + i + checkpointFlag, 0);
                                    }
                                    g.drawImage(bgImages[1 + bgOffset], rightEdgeX, horizonY + i + checkpointFlag, 0);
                                }
                            }
                        }
                    }
                    // Step the row offset toward the next segment's, one pixel per pass
                    if (checkpointFlag - bounceTable[i + movementDistance] == 0) {
                        rowDone = 1;
                    } else {
                        if (checkpointFlag < bounceTable[i + movementDistance]) {
                            checkpointFlag++;
                        } else if (checkpointFlag > bounceTable[i + movementDistance]) {
                            checkpointFlag--;
                        }
                        leftShift += accumulatedXBetweenTwoSegments;
                        rightShift += accumulatedYBetweenTwoSegments;
                    }
                    // Divider flags are consumed on the first pass, so each divider image is drawn
                    // once per row even when the row repeats.
                    depthKinds[i] = 0;
                }
            }
            // Resync to this row's offset so the markers and the next row start from the exact
            // value, not the stepped one.
            checkpointFlag = bounceTable[i + movementDistance];
            if (markerColorMode == 0) {
                g.setColor(0);
            } else {
                g.setColor(6316144);
            }
            for (int markerIndex = 0; markerIndex < 4; markerIndex++) {

                if (i > 1 && i == curveProfile[markerPos[markerIndex] >> 4]) { // 判断画反光柱高度
                    // Marker length grows by one row every 4 rows and is capped at 106. Rows
                    // i+markerLength are read from curveFlags and bounceTable, which must cover
                    // that reach.
                    int markerLength = (i >> 2) + 1;
                    if (markerLength > 106) {
                        markerLength = 106;
                    }

                    int markerStartX = 175 + i * markerOffset[markerIndex] / 100;
                    int trackW1CurveWise = 175 + (i + markerLength) * markerOffset[markerIndex] / 100;
                    // The marker thickens with depth: (i>>3)+1 columns, drawn on every second one.
                    for (int j = 0; j < (i >> 3) + 1; j += 2) {
                        g.drawLine(markerStartX + curveFlags[i] + cameraY + (leftShift >> 8) + j - (j >> 1), horizonY + i + checkpointFlag,
                                trackW1CurveWise + curveFlags[i + markerLength] + cameraY + (leftShift >> 8) + j - (j >> 1),
                                horizonY + i + markerLength + bounceTable[i + movementDistance + markerLength]);
                    }
                }
            }
        }

        // Clear the flags of rows that were not drawn
        for (; i < 140; i++) {
            depthKinds[i] = 0;
        }

        for (int m = 0; m < 4; m++) {
            markerPos[m] += carSpeed[car];
            // A marker past row index 460 (in >>4 units) is recycled at 4480, with a new sideways
            // slope between -256 and 255.
            if ((markerPos[m] >> 4) >= 460) {
                markerPos[m] = 4480;
                markerOffset[m] = -256 + (random.nextInt() & 511);
            }
        }

        // Adjusts the curvature
        int k = 0;
        // The lateral shift grows by carScreenY[car] for each row further away, scaled by 1/100.
        // With carScreenY 50, row 2 is shifted by -100/100 = -1.
        for (int row = 0; row < 140; row++) {
            curveFlags[row] = curveBase[row] + (k / 100);
            k -= carScreenY[car];
        }

        // Speed is in 1/16 units. Any nonzero speed still advances by at least 1.
        int accelSpeed = (carSpeed[car] >> 4);
        if (carSpeed[car] > 0 && accelSpeed == 0) {
            accelSpeed = 1;
        }

        if (playerSteer != 0) {
            // While steering, brakeTimer advances and is pinned at 470 once it reaches 460.
            if (brakeTimer < 460) {
                brakeTimer += accelSpeed;
            } else {
                brakeTimer = 460 + 10;
            }
        } else if (regionStart < 460) {
            regionStart += accelSpeed;
        } else {
            brakeTimer = regionStart = 0;
        }
        if (edgeFlag == 1 && autoScroll < 90) {
            // At 440 or more, autoScroll is forced to 140, the full row count.
            autoScroll = (curveProfile[(brakeFlag >> 4)]);
            if ((brakeFlag >> 4) >= 440) {
                autoScroll = 140;
            }
        } else if (edgeFlag == 0) { // 自动转向
            // When no edge is hit, steering decays toward zero by speed/16 per frame and is
            // clamped so it never crosses zero.
            if (playerSteer > 0) {
                playerSteer += -(carSpeed[car] >> 4);
                if (playerSteer < 0) {
                    playerSteer = 0;
                }
            } else if (playerSteer < 0) {
                playerSteer += (carSpeed[car] >> 4);
                if (playerSteer > 0) {
                    playerSteer = 0;
                }
            }
        }

        coinCount = 0;

        // Remembers the curve for the rebuild check at the top of the next frame.
        cursorIndex = curve;
        // The curve eases toward roadColorSeed by speed/16 per frame, at least 1 while moving, and
        // is clamped so it never overshoots.
        if (curve != roadColorSeed) {
            int curveChanger = (carSpeed[car] >> 4);  // 改变弯道
            if (curveChanger == 0 && carSpeed[car] > 0) {
                curveChanger = 1;
            }
            if (curve > roadColorSeed) {
                curve -= curveChanger;
                if (curve < roadColorSeed) {
                    curve = roadColorSeed;
                }
            }
            if (curve < roadColorSeed) {
                curve += curveChanger;
                if (curve > roadColorSeed) {
                    curve = roadColorSeed;
                }
            }
        }
    }

    /**
     * Puts a car in the first free slot (state -1) from INIT_WIDTH upward. Lower slots are never
     * used here. If no slot is free, the car is dropped without notice.
     */
    private void addSlot(int carStateValue, int position, int steer) {
        for (int slot = this.INIT_WIDTH; slot < mCarCount; slot++) {
            if (carState[slot] == -1) {
                carState[slot] = carStateValue;
                carPosition[slot] = position;
                carSteer[slot] = steer;
                return;
            }
        }
    }

}
