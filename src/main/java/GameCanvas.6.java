import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {
    // index of the first popup label in texts
    public static int STATE_STARTING = 41;

    String[] texts = new String[400];

    byte flagByte = 0;

    int themeIndex = 0;

    int menuPending = 0;

    int[] bonusTotals = new int[9];
    int[] carScreenY = new int[carCount];

    int[] carSpeed = new int[carCount];
    int[] hudValues = new int[6];
    int[] hudLimits = new int[6];
    int[] hudOffsets = new int[6];
    int[] hudColors = new int[6];
    int[] hudFlags = new int[6];
    int[] bonusPoints = new int[6];

    int hitTimer = 0;

    int fuelLevel = 0;

    Random random = new Random();

    public static int gameState = 0;

    public static int soundIndex = 0;

    int selectFlag = 0;
    public static int keyState = 0;

    int gameAction = 0;
    int lastKey = 0;

    private void steerShip(int v0, int v1, int sign1, int v3, int speed) {
        if (v3 < 0) {
            v3 = -v3;
        }

        // Only pushes the car back when one of the two offsets exceeds 60; v7 leaves a margin of
        // 10 inside the limit |v3|.
        if (v1 > 60 || v0 > 60) {
            int v7 = 10;
            if (carScreenY[0] < -(v3 - v7) && sign1 < 0) {
                carScreenY[0] += speed;
                if (fuelLevel < 4) {
                    fuelLevel = 4;
                }
                // A push at speed above 150 starts hitTimer once, unless it is already running.
                if (carSpeed[0] > 150 && hitTimer == 0) {
                    hitTimer = 1;
                }
            }

            if (carScreenY[0] > v3 - v7 && sign1 > 0) {
                carScreenY[0] -= speed;
                if (fuelLevel > (-4)) {
                    fuelLevel = (-4);
                }
                if (carSpeed[0] > 150 && hitTimer == 0) {
                    hitTimer = 1;
                }
            }
        }
    }

    public void keyPressed(int keyCode) {
        lastKey = keyCode;
        gameAction = ((Canvas) this).getGameAction(lastKey);
        // Any key press clears a pending menu request unless in states 3 or 24.
        if (gameState != 3 && gameState != 24 && (menuPending == 1)) {
            menuPending = 0;
        }

        if (lastKey == 53) {
            soundIndex = 1;
            selectFlag = 1;
        }

        // Keypad digits and the negative codes share directions; bits 4, 8, 1, 2 are up, down,
        // left, right.
        if (lastKey == 50 || lastKey == -1) {
            keyState |= 4;
        } else if (lastKey == 56 || lastKey == -2) {
            keyState |= 8;
        } else if (lastKey == 52 || lastKey == -3) {
            keyState |= 1;
        } else if (lastKey == 54 || lastKey == -4) {
            keyState |= 2;
        }
    }

    public void keyReleased(int keyCode) {
        if (keyCode == 50 || keyCode == -1) {
            // Each mask clears only the released direction's bit and keeps keyState within the low
            // 8 bits.
            keyState &= 0xfb;
        } else if (keyCode == 56 || keyCode == -2) {
            keyState &= 0xf7;
        } else if (keyCode == 52 || keyCode == -3) {
            keyState &= 0xfe;
        } else if (keyCode == 54 || keyCode == -4) {
            keyState &= 0xfd;
        }

        lastKey = 0;
    }

    public void drawCentered(Graphics g, String text, int baseY, int variant) {
        if (gameState == 2) {
            // In state 2 text outside the 40..260 band is not drawn.
            if (baseY < 40 || baseY > 260) {
                return;
            }
        }

        Font f = g.getFont();
        int y = baseY;

        g.setColor(variant);
        // Centers horizontally on a 240-pixel-wide screen.
        g.drawString(text, (240 - f.stringWidth(text)) / 2, y, 0);
    }

    public static void drawText(Graphics g, String text, int x, int y, int color) {
        g.setColor(color);
        g.drawString(text, x, y, 0);
    }

    public static void drawShadowedText(Graphics g, String text, int x, int y, int color) {
        g.setColor(0);
        g.drawString(text, x - 1, y + 1, 0);
        g.setColor(color);
        g.drawString(text, x, y, 0);
    }

    public int getZeroValue() {
        return 0;
    }

    public void addPopup(int text, int amount) {
        int i5 = 60;
        int i0 = 0;
        while (i0 < 6) {
            // Picks the first slot that is empty or already shows a live popup for the same text;
            // if all six are busy with other texts the popup is dropped.
            if (hudValues[i0] != 0 && (hudValues[i0] <= 0 || hudLimits[i0] != text)) {
                i0++;
                continue;
            }

            // An empty slot starts a new popup; a live matching slot only accumulates amount.
            if (hudValues[i0] <= 0 || hudLimits[i0] != text) {
                hudValues[i0] = 1;
                hudFlags[i0] = 50;
                hudLimits[i0] = text;
                hudOffsets[i0] = amount;
                int index = 0;
                while (index < 6) {
                    if (i0 != index) {
                        if (hudValues[index] > 0 && hudColors[index] > i5) {
                            i5 = hudColors[index];
                        }
                    }
                    index++;
                }
                // Places the new popup 12 below the lowest live one, starting from 60 so it slides
                // up from below the list.
                hudColors[i0] = i5 + 12;
                break;
            } else {
                if (hudFlags[i0] > 0) {
                    hudOffsets[i0] += amount;
                    // For texts above 2 each repeat extends the hold time, and any repeat while
                    // hitTimer is running clears the popup.
                    if (text > 2) {
                        hudFlags[i0]++;
                        if (hitTimer > 0) {
                            hudValues[i0] = 0;
                        }
                    }
                }
                break;
            }
        }
    }

    public void drawPopups(Graphics g) {
        int yOffset = 0;
        if (flagByte == 2) {
            yOffset = -20;
        }

        for (int i0 = 0; i0 < 6; i0++) {
            int i3 = 0;
            if (hudValues[i0] > 0) {
                for (int i4 = 0; i4 < 6; i4++) {
                    // Target height is 21 pixels per live popup sitting above this one, so popups
                    // stack in arrival order.
                    if (i0 != i4 && hudValues[i4] > 0 && hudColors[i4] < hudColors[i0]) {
                        i3 += 21;
                    }
                }

                StringBuffer sb = new StringBuffer();
                sb.append(texts[STATE_STARTING + hudLimits[i0]]);
                sb.append(hudOffsets[i0]);
                int y = 60 + hudColors[i0];
                // Fades from white toward darker grey as the popup sits lower; hudColors must stay
                // small enough that no channel goes negative.
                int color = 16777215 - hudColors[i0] * 0x20202;
                drawText(g, sb.toString(), 80 + yOffset, y, color);

                if (hudColors[i0] > i3) {
                    hudColors[i0] -= 2;
                }

                if (hudColors[i0] != 0) {
                    continue;
                }

                // After reaching the top, hudFlags counts down the hold; when it hits zero the
                // shown amount is banked into bonusPoints.
                if (hudFlags[i0] > 0) {
                    hudFlags[i0]--;
                    if (hudFlags[i0] == 0) {
                        bonusPoints[hudLimits[i0]] += hudOffsets[i0];
                    }
                }
                if (hudFlags[i0] != 0) {
                    continue;
                }

                // Then the amount drains into the theme total in steps of 5, so amounts that are
                // not multiples of 5 never reach exactly zero and the slot stays live.
                hudOffsets[i0] -= 5;
                bonusTotals[themeIndex] += 5;
                if (hudOffsets[i0] == 0) {
                    hudValues[i0] = 0;
                }
            }
        }
    }

    public static int bearingTo(int v0, int v1, int v2, int v3) {
        int dist = 0;
        int dx = 0;
        int sign = 0;

        dist = approxDistance(v0, v1, v2, v3);
        if (dist != 0) {
            // Cosine of the bearing scaled by 1000, used directly as an index into acosTable;
            // clamped below when rounding pushes it past the table end.
            dx = (v0 - v2) * 1000 / dist;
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

        // acos alone only gives 0..180, so the sign of the z difference selects the lower or upper
        // half-circle.
        if (v1 - v3 < 0) {
            angle = 360 - angle;
        }

        // Turns the bearing around by 180 degrees and keeps the result in 0..359.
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
}
