import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas
extends Canvas {
    static final byte CODE_42 = 42;
    long startTime;
    long lastHitTime;
    long idleTime;
    long deadline;
    int horizonY = 132;
    int horizonOffset = 400;
    int cameraAngle = 150;
    int cameraDepth = 500;
    int cameraHeight = 500;
    int bonusIndex = 0;
    int opponentCount = 8;
    int gameMode = 0;
    int themeIndex = 0;
    int crashFlag = 0;
    int crashFlag2 = 0;
    int difficultyLevel = 1;
    long elapsedTicks = 0L;
    int raceState = 0;
    int autoSteer = 0;
    int confirmChoice = 0;
    int[] scores = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    int[] carOrder = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
    int blinkA = 0;
    int blinkB = 0;
    int[] bonusTotals = new int[9];
    int[] laneX = new int[9];
    int[] eventScript;
    int[] scriptData;
    int carCount = 30;
    int[] carState = new int[this.carCount];
    int[] carScreenY = new int[this.carCount];
    int[] carPrevY = new int[this.carCount];
    int[] drawOrder = new int[this.carCount];
    int[] objectVisible = new int[this.carCount];
    int[] hitCounts = new int[this.carCount];
    int[] carSpeed = new int[this.carCount];
    int[] carDistance = new int[this.carCount];
    int[] carPosition = new int[this.carCount];
    int[] objectAngle = new int[this.carCount];
    int[] carDistanceGap = new int[this.carCount];
    int[] carSteer = new int[this.carCount];
    int[] bonusPoints = new int[6];
    int roadColorSeed = 310;
    int[] curveFlags = new int[500];
    int[] curveBase = new int[720];
    int[] bounceTable = new int[720];
    int cameraY = -80;
    int[] curveProfile = new int[1000];
    int textLength = 0;
    int nearestEdge = 0;
    int firstVisibleRow = 0;
    int[] dotIndex = new int[8];
    int brakeFlag2 = 50;
    int[] checkpointTimes = new int[32];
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
    int playerSteer = 0;
    int edgeFlag = 0;
    int flashTimer = 0;
    Random random = new Random();
    public static int gameState = 0;
    int[] carAuxState = new int[this.carCount * 3];
    int cameraShift = 0;
    int charCount = 0;
    int commandIndex;
    public static int frameCounter2 = 0;
    short[] sinTable;
    short[] cosTable;

    private void updateHorizon() {
        int k;
        int l;
        int i;
        int _curve = 1;
        int angle = 0;
        int startTime = -1;
        int _curveAngle = 0;
        int maxDepth = this.commandIndex;
        int min = 232;
        int scale = this.bonusIndex;
        int lastProfile = -999;
        int angle2 = -1;
        int direction = 0;
        if (this.bonusIndex > 0) {
            for (i = 0; i < 110; ++i) {
                this.bounceTable[i] = 0;
            }
            // The camera advances by the player speed divided by 64; any positive speed below 64
            // still moves it by 1 so the sweep never stalls while the car is moving.
            i = this.carSpeed[0] >> 6;
            if (i == 0 && this.carSpeed[0] > 0) {
                i = 1;
            }
            this.horizonOffset = 0;
            this.cameraAngle -= i;
            if (this.cameraAngle < 0) {
                this.cameraAngle += 360;
            }
            this.cameraHeight -= i;
            // Once cameraHeight has dropped under -270 the sweep has passed the screen, and
            // clearing bonusIndex ends it from the next frame on.
            if (this.cameraHeight < -270) {
                this.bonusIndex = 0;
            }
            this.cameraDepth = this.cameraHeight;
            // angle and depth advance on every profile row, also on repeated ones
            for (i = this.cameraAngle, l = 230; l < 470; ++i, ++l, ++this.cameraDepth) {
                if (this.curveProfile[l] == lastProfile) continue;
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
                int row = this.curveProfile[l] + this.horizonOffset;
                if (row >= 510) {
                    row -= 510;
                }
                if (row < 110) {
                    // Rows are bent only while cameraDepth lies in 0..330; outside that window the
                    // rows go flat at 0.
                    if (this.cameraDepth <= 330 && this.cameraDepth >= 0) {
                        // Each new profile row fills three bounceTable slots; for row 108 or 109
                        // this writes to index 110 or 111, which are beyond the 110 rows cleared
                        // and scanned here but still inside the 720 array.
                        this.bounceTable[row] = -this.sinTable[sinIndex] * 100 / scale - 25600 / scale;
                        this.bounceTable[row + 1] = -this.sinTable[sinIndex] * 100 / scale - 25600 / scale;
                        this.bounceTable[row + 2] = -this.sinTable[sinIndex] * 100 / scale - 25600 / scale;
                        if (row == 3) {
                            angle2 = i;
                        }
                    } else {
                        this.bounceTable[row] = 0;
                        this.bounceTable[row + 1] = 0;
                        this.bounceTable[row + 2] = 0;
                    }
                }
                lastProfile = this.curveProfile[l];
            }
            // angle2 keeps -1 when no profile row landed on row 3, so this back-fill also runs
            // then, with angles -6, -11 and -16 brought into range by the +360 wrap.
            if (angle2 != 0) {
                // Rows 2, 1 and 0 are back-filled at 5-degree steps below the angle found at row
                // 3, so the top of the table continues the same curve.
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
                    this.bounceTable[l] = -this.sinTable[sinIndex] * 100 / scale - 25600 / scale;
                }
            }
        }
        this.nearestEdge = 132;
        this.firstVisibleRow = 0;
        // The smallest horizonY + bounce + row over the 110 rows gives the topmost visible road
        // row; with no bonus sweep the edge stays at the flat horizon, 132.
        if (this.bonusIndex > 0) {
            this.nearestEdge = 1000;
            for (i = 0; i < 110; ++i) {
                if (this.horizonY + this.bounceTable[i] + i >= this.nearestEdge) continue;
                this.nearestEdge = this.horizonY + this.bounceTable[i] + i;
                this.firstVisibleRow = i;
            }
        }
        // curveBase is indexed by autoScroll - k, so autoScroll must be at least as large as the
        // largest cosTable[i] * autoScroll / 256, and autoScroll - k + 1 must stay below 720.
        for (i = 0; i < 90; ++i) {
            direction = this.sinTable[i] * this.playerSteer / 256;
            k = this.cosTable[i] * this.autoScroll / 256;
            this.curveBase[this.autoScroll - k] = direction - this.playerSteer;
            this.curveBase[this.autoScroll - k + 1] = direction - this.playerSteer;
        }
    }

    private void advanceScript() {
        int speed = this.carSpeed[0];
        this.offsetX = (this.carPosition[0] >> 4) + 300;
        // scriptData holds pairs of (dot index, value); eventPos and offsetY each step by 2 so
        // they always point at the first member of a pair.
        if (this.eventPos < this.scriptData.length && this.scriptData[this.eventPos] == this.dotIndex[0] + 1) {
            if (this.scriptData[this.eventPos + 1] < 200) {
                this.regionSide = -this.scriptData[this.eventPos + 1];
            }
            this.eventPos += 2;
        }
        // offsetY is not bounds-checked here, so once it reaches scriptData.length the next read
        // throws; the end of the script must be reached only through the branch below that sets
        // brakeTimer.
        if (this.scriptData[this.offsetY] == this.dotIndex[0]) {
            // A popup is shown only on every other pair (offsetY / 2 even), and not when
            // crashFlag2 was set since the last such pair.
            if ((this.offsetY >> 1 & 1) == 0) {
                if (this.crashFlag2 == 0) {
                    this.addPopup(1, 75);
                }
                this.crashFlag2 = 0;
            }
            if (this.scriptData[this.offsetY + 1] != 0) {
                // Values of 65536 and above also carry a road colour seed in their low 12 bits;
                // they are then also 200 or more, so the bonus sweep below starts as well.
                if (this.scriptData[this.offsetY + 1] >= 65536) {
                    this.roadColorSeed = this.scriptData[this.offsetY + 1] & 0xFFF;
                }
                // 200 and above starts the bonus sweep, with the value as the divisor in
                // updateHorizon; smaller nonzero values set a steering curve.
                if (this.scriptData[this.offsetY + 1] >= 200) {
                    this.cameraHeight = 280;
                    this.cameraAngle = 290;
                    this.bonusIndex = this.scriptData[this.offsetY + 1];
                } else {
                    this.edgeFlag = 1;
                    this.playerSteer = this.scriptData[this.offsetY + 1];
                    this.autoScroll = 0;
                    this.brakeFlag = 0;
                    this.brakeTimer = 100;
                    this.regionStart = 270;
                }
            } else {
                this.edgeFlag = 0;
            }
            this.offsetY += 2;
            if (this.offsetY >= this.scriptData.length) {
                this.brakeTimer = 100;
                this.regionStart = 270;
            }
        }
        this.brakeFlag += speed;
        for (int i = 0; i < 16; ++i) {
            this.checkpointTimes[i] += speed;
            // checkpointTimes are kept in 1/16 units; when one passes textLength it wraps by
            // textLength * 16, so each counter is a lap position modulo textLength.
            if (this.checkpointTimes[i] >> 4 < this.textLength) continue;
            this.checkpointTimes[i] -= this.textLength << 4;
            // Only counter 0 advances damageLevel and spawns the matching event pattern.
            if (i != 0) continue;
            ++this.damageLevel;
            if (this.damageLevel == 63) {
                this.flashTimer = 0;
            }
            if (this.damageLevel >= this.eventScript.length || this.eventScript[this.damageLevel] == 0) continue;
            // Each spawn pattern is a flat list of triples: the slot kind, an X offset added to
            // offsetX before the shift by 4, and a third argument.
            for (int j = 0; j < GameTables.spawnPatterns[this.eventScript[this.damageLevel]].length; j += 3) {
                this.addSlot(GameTables.spawnPatterns[this.eventScript[this.damageLevel]][j], this.offsetX + GameTables.spawnPatterns[this.eventScript[this.damageLevel]][j + 1] << 4, GameTables.spawnPatterns[this.eventScript[this.damageLevel]][j + 2]);
            }
        }
    }

    private void updateRacers(Graphics graphics) {
        int i = 0;
        int curve = 0;
        int value = 0;
        int obj = 0;
        int playSFX = 0;
        int bounce = this.bounceTable[3];
        int[] xOffsets = new int[]{-11, -8, -6, -4};
        int[] yOffsets = new int[]{-15, -10, -6, -6};
        int[] heightOffsets = new int[]{-66, -46, -36, -26};
        for (curve = 0; curve < this.carCount; ++curve) {
            obj = curve;
            if (this.carState[obj] == -1) continue;
            switch (this.carState[obj]) {
                case 0: {
                    this.carPosition[obj] += this.carSpeed[obj];
                    // Case 0 is the player car; its distance gap is pinned at 20 so it is never
                    // removed as behind the player.
                    this.objectVisible[0] = (this.fuelLevel + 28) / 4;
                    this.carDistanceGap[obj] = 20;
                    this.carDistance[0] += this.carSpeed[0];
                    break;
                }
                case 1: {
                    int[] trackLengths = new int[]{345000, 455700, 416500, 384000, 451000, 367000, 361700, 521500, 463500};
                    // Gaps are in 1/16 position units; the track length checks wrap the gap once
                    // or twice around the lap so racers a lap ahead or behind are placed relative
                    // to the player's lap.
                    this.carDistanceGap[obj] = this.carPosition[obj] - this.carPosition[0] >> 4;
                    if (this.carPosition[0] - this.carPosition[obj] >= trackLengths[this.themeIndex]) {
                        this.carDistanceGap[obj] = 2000 - (this.carPosition[0] - this.carPosition[obj] - trackLengths[this.themeIndex]) >> 4;
                    }
                    if (this.carPosition[obj] - this.carPosition[0] >= trackLengths[this.themeIndex]) {
                        this.carDistanceGap[obj] = this.carPosition[obj] - this.carPosition[0] - trackLengths[this.themeIndex] >> 4;
                    }
                    if (this.carPosition[obj] - this.carPosition[0] >= trackLengths[this.themeIndex] << 1) {
                        this.carDistanceGap[obj] = this.carPosition[obj] - this.carPosition[0] - (trackLengths[this.themeIndex] << 1) >> 4;
                    }
                    int gap = this.carDistanceGap[obj];
                    // The gap is clamped to 0..300 so the profile read at 469 - gap stays within
                    // rows 169..469.
                    if (gap < 0) {
                        gap = 0;
                    } else if (gap > 300) {
                        gap = 300;
                    }
                    int profile = this.curveProfile[469 - gap];
                    value = 175 + profile * this.carSteer[obj] / 100 + (this.carSteer[obj] >> 5);
                    this.carScreenY[obj] = value + this.curveFlags[profile] + this.cameraY;
                    if (this.carDistanceGap[obj] >= 50 && this.autoScroll > 0) {
                        if (this.playerSteer < 0) {
                            if (this.carSteer[obj] < 250) {
                                this.carSteer[obj] += 10;
                            }
                        } else if (this.playerSteer > 0 && this.carSteer[obj] > -250) {
                            this.carSteer[obj] -= 10;
                        }
                    }
                    // A racer counts as close when it is 1..49 ahead, braking is off, and it sits
                    // within 26 pixels of the player's screen line 88 + cameraShift.
                    if (this.carDistanceGap[obj] > 0 && this.carDistanceGap[obj] < 50 && this.brakeFlag2 == 0 && this.carScreenY[obj] - (88 + this.cameraShift) < 26 && this.carScreenY[obj] - (88 + this.cameraShift) > -26) {
                        if (this.carDistanceGap[obj] < 20) {
                            if (this.carSteer[obj] < 0) {
                                this.carSteer[obj] += 60;
                            } else {
                                this.carSteer[obj] -= 60;
                            }
                        } else if (this.carSpeed[0] > this.carSpeed[obj]) {
                            this.carSpeed[0] = this.carSpeed[obj] - 16;
                            this.blinkA = 0;
                            this.blinkB = 0;
                            if ((this.random.nextInt() & 0xF) == 0 && this.crashFlag == 0) {
                                this.crashFlag = 1;
                            }
                        }
                        // The sideways shove happens only on the frame the racer enters the
                        // 26-pixel band, taken from its previous screen Y, so it does not repeat
                        // while the two stay side by side.
                        if ((this.carPrevY[obj] - (88 + this.cameraShift) >= 26 || this.carPrevY[obj] - (88 + this.cameraShift) <= -26) && this.carDistanceGap[obj] >= 20) {
                            this.blinkA = 0;
                            this.blinkB = 0;
                            int diff = this.carPrevY[0] - this.carScreenY[0];
                            if (diff < 0) {
                                diff = -diff;
                            }
                            if (this.carScreenY[obj] - (88 + this.cameraShift) >= 0) {
                                this.carScreenY[0] -= 40 + diff;
                                this.fuelLevel = -4;
                            } else {
                                this.carScreenY[0] += 40 + diff;
                                this.fuelLevel = 4;
                            }
                        }
                    }
                    this.carPosition[obj] += this.carSpeed[obj];
                    // The speed step shrinks as the speed rises toward 450; for example speed 300
                    // gives a step of 5, and it is held at 1 or more so speed always moves.
                    int step = (450 - this.carSpeed[obj]) / 30;
                    if (step == 0) {
                        step = 1;
                    }
                    value = this.playerSteer;
                    if (this.autoSteer == 0) {
                        value = this.playerSteer * 2;
                    }
                    if (value < 0) {
                        value = -value;
                    }
                    if (this.carDistanceGap[7] > 200) {
                        value += 200;
                    }
                    if (value > 250) {
                        value = 250;
                    }
                    // Target speed: 350 less the steering penalty, capped at 250, plus 15 per
                    // place ahead of slot 8; for example slot 1 with no steering targets 350 + 105
                    // = 455.
                    value = 350 - value + (8 - obj) * 15;
                    if (this.brakeFlag2 == 0) {
                        if (this.carSpeed[obj] < value) {
                            this.carSpeed[obj] += step;
                        } else if (this.carSpeed[obj] > value) {
                            this.carSpeed[obj] -= step;
                        }
                    }
                    this.carPrevY[obj] = this.carScreenY[obj];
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
                    // Object type 24 is counted when its gap crosses from 20 or more to below 20,
                    // so each pass counts once.
                    if (this.carState[obj] == 24 && this.carDistanceGap[obj] < 20 && value >= 20) {
                        this.hitCounts[0]++;
                        if (this.hitCounts[0] > 1) {
                            // idleTime keeps the shortest interval between passes after the first;
                            // a value of 0 means none has been recorded yet.
                            if (this.startTime - this.lastHitTime < this.idleTime || this.idleTime == 0L) {
                                this.idleTime = this.startTime - this.lastHitTime;
                            }
                            this.lastHitTime = this.startTime;
                            this.deadline = this.startTime + 4000L;
                        }
                        if (this.gameMode != 1 || this.confirmChoice != 1) {
                            if (this.hitCounts[0] == this.difficultyLevel + 1 || this.hitCounts[0] == 2 && this.gameMode == 2) {
                                this.updateTrackPositions();
                                this.elapsedTicks = this.startTime + 5000L;
                                if ((this.gameMode != 1 || this.confirmChoice != 0) && this.gameMode != 3) {
                                    if (this.gameMode == 2) {
                                        this.bonusPoints[0] = GameTables.positionPoints[this.opponentCount - 1] * 100;
                                        this.bonusTotals[this.themeIndex] += this.bonusPoints[0];
                                    } else {
                                        this.raceState = 0;
                                        this.scores[0] += GameTables.positionPoints[this.opponentCount - 1];
                                        int source = 0;
                                        // Position points go to the seven other racers in order,
                                        // skipping the entry the player took at opponentCount - 1.
                                        for (int j = 1; j < 8; ++j) {
                                            if (source == this.opponentCount - 1) {
                                                ++source;
                                            }
                                            this.scores[j] += GameTables.positionPoints[source];
                                            ++source;
                                        }
                                        for (int j = 0; j < 8; ++j) {
                                            this.carOrder[j] = j;
                                        }
                                        // rank the racers by total score, highest first
                                        for (obj = 0; obj < 8; ++obj) {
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
                    // Objects that fall behind the player are freed by setting their state to -1
                    // and are skipped from then on.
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
        for (curve = 0; curve < this.carCount; ++curve) {
            this.objectAngle[curve] = this.carPosition[curve];
            this.drawOrder[curve] = curve;
        }
        // The player gets a bias of its speed plus 100 in the depth sort, so it draws after
        // objects close to it.
        this.objectAngle[0] += this.carSpeed[0] + 100;
        // draw order: farthest objects first
        for (curve = 0; curve < this.carCount; ++curve) {
            for (i = 0; i < this.carCount - 1; ++i) {
                if (this.objectAngle[this.drawOrder[i]] > this.objectAngle[this.drawOrder[i + 1]]) continue;
                int tmp = this.drawOrder[i];
                this.drawOrder[i] = this.drawOrder[i + 1];
                this.drawOrder[i + 1] = tmp;
            }
        }
    }

    private void updateTrackPositions() {
        // Spacing is 238 times 1..4, from the low two bits of frameCounter2; the player's slot i =
        // opponentCount - 1 gets the base time exactly.
        int spacing = 238 * ((frameCounter2 & 3) + 1);
        long baseTime = this.idleTime;
        if (baseTime == 0L) {
            baseTime = GameTables.referenceTimes[0];
        }
        for (int i = 0; i < 9; ++i) {
            int offset = i - (this.opponentCount - 1);
            this.laneX[i] = (int)baseTime + offset * spacing;
        }
    }

    private void insertScore(String name, int score) {
        int slot = 0;
        int count = 0;
        int base = this.themeIndex * 8;
        for (int i = 0; i < 8; ++i) {
            // Higher scores rank first; a score equal to an entry goes below it, and the last of
            // the 8 entries is dropped.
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

    private void insertRecord(String name, int record) {
        int slot = 0;
        int count = 0;
        int base = this.themeIndex * 8;
        // A time of 0 is never recorded; smaller times rank first, and equal times go below the
        // entry already held.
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

    private void drawScoreTable(Graphics graphics) {
        int base = this.themeIndex * 8;
        this.drawBackground(graphics, 0, 0, 0);
        for (int i = 0; i < 8; ++i) {
            graphics.setColor(8388608);
            graphics.fillRect(2, 47 + i * 26, 14, 22);
            GameCanvas.drawText(graphics, "" + (i + 1), 6, 48 + i * 26, 16777215);
            graphics.setColor(0);
            graphics.fillRect(20, 47 + i * 26, 120, 22);
            graphics.fillRect(144, 47 + i * 26, 68, 22);
            int row = i;
            // State 20 shows the best times table for the current theme; any other state shows the
            // high scores.
            if (gameState == 20) {
                GameCanvas.drawText(graphics, GameTables.bestTimeNames[i + base], 23, 48 + i * 26, 16777215);
                GameCanvas.drawText(graphics, "" + this.formatTime((long)GameTables.bestTimes[i + base]), 145, 48 + i * 26, 16776960);
                continue;
            }
            GameCanvas.drawText(graphics, GameTables.highScoreNames[i + base], 23, 48 + i * 26, 16777215);
            GameCanvas.drawText(graphics, "" + GameTables.highScores[i + base], 145, 48 + i * 26, 16776960);
        }
    }

}
