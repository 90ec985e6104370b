import javax.microedition.lcdui.Graphics;

public final class GameActions implements Config, ScreenLayout, Map
{

    static Object[][] playerSlots = new Object[4][];
    static Object[] playerState;
    private static int[] scratch = new int[4];
    static Object[][] cachedObjects = new Object[25][];
    static int[] cachedSpriteKeys = new int[25];
    public static int marginX = 13;
    public static int brakeRate = 15;
    public static int defaultScale = 1;
    public static int acceleration = 2;
    public static boolean isAnimating;
    public static boolean finished;
    static Object[][][] layers = new Object[15][][];
    static int[] bucketCounts = new int[4];
    static int[] costTable = new int[4 * 37 + 2];
    static byte[] pathData;
    static int[] bounds = new int[4];
    static boolean dirty;
    public static long pendingStart = -86065491L;
    static boolean flagged = false;
    public static boolean showHealth;
    static boolean dirtyX;
    static boolean dirtyY;
    static int baseY = 384 * 2;
    static boolean cursorMoved;
    static int c_y;
    public static boolean debugMode;
    static boolean isTimed;

    static boolean advanceState(Object[] param1) {
        updateFacing(param1, Game.hero);
        boolean result_a =
                isOnPath(param1, getCurrentPath(param1), 4);
        if (!result_a) {
            result_a =
                    rectsOverlap((int[]) param1[9],
                            ((int[]) playerState[9]));
        }
        boolean result_b =
                isOnPath(param1, getCurrentPath(param1), 4);
        // This check is skipped once [6][1] already holds 109, so that target is not set again.
        result_b = result_b & ((int[]) param1[6])[1] != 109;
        if (((int[]) param1[6])[0] > 30) {
            // When both checks hold, the 105 target wins over 109.
            if (result_a) {
                setTargetX(param1, 105);
            } else {
                if (result_b) {
                    setTargetX(param1, 109);
                }
            }
        }
        return result_a | result_b;
    }


    public static boolean hasArrived(Object[] param1) {
        // Only objects in state 56 can report arrival.
        if (((int[]) param1[0])[5] != 56) {
            return false;
        }
        if (getValueAt(param1) <= ((int[]) param1[7])[6]) {
            if (((int[]) param1[0])[19] == 106 ||
                    ((int[]) param1[0])[19] == 1001) {
                setTargetX(param1, 1002);
            }
            return true;
        }
        return false;
    }


    public static void drawHealthBar(Object[] param1) {
        int i = 0;
        // A negative value at [7][6] means no bar is drawn at all.
        if (((int[]) param1[7])[6] < 0) {
            return;
        }
        Graphics g = Screen.graphics;
        int i18;
        int i19;
        i = ScreenLayout.BAR_WIDTH;
        i18 = ScreenLayout.BAR_X;
        i19 = ScreenLayout.BAR_Y;
        g.setColor(65280);
        // The outer rectangle is 2 wider than the bar, leaving a one-pixel border around the
        // 8-pixel-high fill.
        g.fillRect(i18, i19, i + 2, 10);
        g.setColor(0xFF0000);
        // The fill width scales with getValueAt over getNextValue. For example, 30 of 60 on a
        // 40-pixel bar fills 20 pixels. getNextValue must not return zero.
        g.fillRect(i18 + 1, i19 + 1, getValueAt(param1) * i / getNextValue(param1), 8);
    }

    public static void drawShadow(Object[] param1) {
        int i25 = 0;
        if (!Game.skipShadows()) {
            // The shadow is centred under the horizontal midpoint of the bounding box at [9]. The
            // 60x20 ellipse is offset by half its size.
            i25 = (((int[]) param1[9])[0] + ((int[]) param1[9])[2]) >> 1;
            int i26 = (((int[]) param1[0])[8]);
            Screen.graphics.fillArc(i25 - SpriteView.frameData[0][13] - 30, i26 - SpriteView.getOffsetY() - 10, 60, 20, 0, 360);
        }
        // Rendering after the shadow keeps the sprite drawn on top of it.
        render(param1);
    }

    static boolean isNear(Object[] param1, int param2) {
        if (canReach(playerState, param1)) {
            // The horizontal gap must be strictly below param2, and only once canReach holds.
            if (Math.abs(((int[]) playerState[0])[7] - ((int[]) param1[0])[7]) < param2) {
                return true;
            }
        }
        return false;
    }

    // Velocities that carry the object by the given offset in param4 ticks under gravity 384.
    static void placeAt(Object[] param1, int param2, int param3, int param4) {
        param2 = (param2 << 8) / param4;
        // In 8.8 fixed point this solves dy = vy*t + 384*t*t/2 for vy. For example, a zero offset
        // over 4 ticks gives vy = -(384*16/2)/4 = -768, which rises and lands back at the start.
        // param4 must not be zero.
        param3 = ((param3 << 8) - (384 * param4 * param4) / 2) / param4;
        setVelocity(param1, param2, param3);
        setAcceleration(param1, 0, 384);
    }

    public static void finishTurn2(Object[] param1) {
        int i6 = 0;
        i6 = getFlashTimer(param1);
        if (((int[]) param1[0])[19] != 116) {
            render(param1);
        }
        // While the flash timer runs, animateStep with 128 replaces the normal animation.
        if (i6 > 0) {
            animateStep(param1, 128);
        } else {
            animate(param1);
        }
        // The attached object copies the parent's facing from bit 0 of [16], unless it carries
        // flag 4096.
        if (((Object[][]) param1[8])[0] != null) {
            if (!hasStateFlag(((Object[][])
                            param1[8])[0], 4096)) {
                ((SpriteView) (((Object[][]) param1[8])[0][10])).flip =
                        ((int[]) ((Object[][])
                                param1[8])[0][0])[16] & 1;
                render(((Object[][])
                        param1[8])[0]);
                animate(((Object[][])
                        param1[8])[0]);
            }
        }
    }

    static void moveTowards(Object[] param1, int param2, int param3) {
        int i6 = 0;
        int i7 = 0;
        // The fall distance is shifted into fixed point before dividing by gravity 384, so the
        // root approximates the tick count needed to drop param3 under that gravity.
        i7 = Screen.intSqrt((param3 << 8 << 9) / 384);
        // The +1 keeps the divisor at least 1 when the root is non-negative, so the horizontal
        // division cannot divide by zero.
        i6 = (i7 >> 4) + 1;
        param2 = (param2 << 8) / i6;
        // Vertical speed starts at zero, so only the gravity set below moves the object
        // vertically.
        param3 = 0;
        setVelocity(param1, param2, param3);
        setAcceleration(param1, 0, 384);
    }

    public static void updateSprite(Object[] param1) {
        // Objects on layer 1 are neither moved, animated nor rendered here.
        if (getLayer(param1) != 1) {
            // Screen position is only resynced when bucketCounts[2] is positive. The offsets come
            // from bucketCounts[0] and [1].
            if (bucketCounts[2] > 0) {
                SpriteView i2;
                i2 = (SpriteView) param1[10];
                int walkF;
                walkF = ((int[]) param1[0])[7] - Game.cameraX + bucketCounts[0];
                int walkY = ((int[]) param1[0])[8] - Game.cameraY + bucketCounts[1];
                SpriteView i25;
                i25 = i2;
                i25.x = walkF;
                i2.y = walkY;
                ((SpriteView) param1[10]).update();
            }
            animate(param1);
            render(param1);
        }
    }

    public static boolean handleCommand(Object[] param1, int param2) {
        int i5;
        int i7;
        switch (param2) {
            case -1:
            case -2:
                ((int[]) param1[0])[9] = 50;
                setFlag(param1, 32768);
                setVelocityX(param1, ((int[]) param1[7])[7] << 8);
                if (!hasFlag(param1, -2147483648)) {
                    // number of extra segments needed to span the distance
                    i7 = Math.abs(((int[]) param1[7])[2] - ((int[]) param1[7])[8]) / ((int[]) param1[7])
                            [6] + (((Math.abs(((int[]) param1[7])[2] - ((int[]) param1[7])[8]) % ((int[]) param1[7])
                            [6]) == 0) ? 1 : 2);
                    for (i5 = 1; i5 < i7; ++i5) {
                        Object[] i2 = spawnEntity(67, 1, ((int[]) param1[7]), (
                                null));
                        setFlag(i2, 32768);
                        setFlag(i2, 2097152);
                        setVelocityX(i2, ((int[]) param1[7])[7] << 8);
                        // Each piece is placed i5 spacings from [7][2], on the side given by the
                        // sign of the horizontal speed.
                        setY(i2,
                                ((int[]) param1[7])[2] + ((((int[]) param1[7])
                                        [7] > 0) ? 1 : -1) * i5 * ((int[]) param1[7])[6]);
                        clearFlag(i2, -2147483648);
                        snapToGrid(i2);
                    }
                }
                break;
            // This case falls through into default, which only breaks.
            case 0:
                snapToGrid(param1);
                refresh(param1);
            default:
                break;
        }
        return true;
    }

    // Wraps the position back into the segment range when it passes the end in the moving direction.
    private static void snapToGrid(Object[] param1) {
        if (((int[]) param1[7])[7] < 0) {
            if (((int[]) param1[0])[8] <=
                    ((int[]) param1[7])[8]) {
                setY(param1, ((int[]) param1[7])[2] +
                        ((int[]) param1[7])[6] +
                        ((((((int[]) param1[7])[6] -
                                ((((int[]) param1[7])
                                        [2] -
                                        ((int[]) param1[0])[8]) % ((int[]) param1[7])[6])) %
                                ((int[]) param1[7])[6]))));
            }
        } else {
            if (((int[]) param1[7])[7] > 0) {
                if (((int[]) param1[0])[8] >=
                        ((int[]) param1[7])[8] +
                                ((int[]) param1[7])[6]) {
                    // For example, with start 0 and spacing 30, a y of 95 wraps to -30 + 5 = -25.
                    setY(param1, ((int[]) param1[7])[2] +
                            (-(((int[]) param1[7])[6]) +
                                    ((((int[]) param1[0])[8] -
                                            ((int[]) param1[7])[2]) % ((int[]) param1[7])[6])));
                }
            }
        }
    }

    public static void syncSpriteToCursor(Object[] param1) {
        if (((SpriteView) param1[10]) != null) {
            int i2;
            int i25;
            i2 = ((int[]) param1[0])[7] - SpriteView.frameData[0][13];
            i25 = ((int[]) param1[0])[8] - SpriteView.getOffsetY();
            SpriteView i6 = (SpriteView) param1[10];
            i6.x = i2;
            i6.y = i25;
            ((SpriteView) param1[10]).update();
        }
    }

    public static boolean handlePointer(Object[] param1, int param2) {
        int i8;
        switch (param2) {
            case -2:
            case -1:
                if (((int[]) param1[7])[6] != 0) {
                    ((SpriteView) param1[10]).frame =
                            0;
                } else {
                    ((SpriteView) param1[10]).frame =
                            1;
                }
                break;
            case 0:
                if (playerState != null) {
                    int heightDiff = (((int[]) playerState[9])[3] - ((int[]) playerState[9])[1]);
                    // Box height and the 384*10 offset are both in 8.8 units, to match the
                    // position fields [14] and [15].
                    heightDiff = (heightDiff << 8) - (384 * 10);
                    i8 = approxDistance(((int[]) playerState[0])[14] -
                            ((int[]) param1[0])[14],
                            ((int[]) playerState[0])[15] -
                                    ((int[]) param1[0])[15] - heightDiff);
                    // 12800 is 50 << 8, so contact means within 50 whole units.
                    if (i8 <= 12800) {
                        setMode(param1, 1);
                        destroy(param1);
                    }
                }
            default:
                break;
        }
        return true;
    }

    static boolean handleMenuAction(Object[] param1, int param2) {
        switch (param2) {
            case 0:
                switch (((int[]) param1[0])[19] - 0) {
                    case 2:
                        move(param1);
                        // State 2 keeps moving until [22] exceeds 2000, then advances to state 3.
                        if (((int[]) param1[0])[22] > 2000) {
                            setTargetX(param1, 2 + 1);
                        }
                        break;
                    case 5:
                        destroy(param1);
                        break;
                    default:
                        move(param1);
                        step(param1);
                        break;
                }
                break;
            case 2:
                // States 0, 1, 3 and 4 each advance to the next state. States 2 and 5 are left
                // unchanged here.
                switch (((int[]) param1[0])[19] - 0) {
                    case 0:
                        setTargetX(param1, 0 + 1);
                        break;
                    case 1:
                        setTargetX(param1, 1 + 1);
                        break;
                    case 3:
                        setTargetX(param1, 3 + 1);
                        break;
                    case 4:
                        setTargetX(param1, 4 + 1);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public static void drawMessageBox(Object[] param1) {
        int i6;
        int i7;
        Graphics g10;
        if (((int[]) param1[0])[19] != 2) {
            return;
        }

        String text = Game.getString(1 + Game.textBank, ((int[]) param1[6])[0]).toUpperCase();
        short sa2[] = Game.fonts[69].wrap(text, ScreenLayout.TEXT_WIDTH, false);
        int i2 = sa2[0];
        i6 = ScreenLayout.TEXT_WIDTH + 2 * 2;
        // Each wrapped line takes 18 pixels, plus room for two more lines for the title and
        // padding.
        i7 = 18 * (i2 + 2);
        int d3 = (ScreenLayout.SCREEN_WIDTH - i6) / 2;
        d3--;
        int d4 = 31;

        g10 = Screen.graphics;
        g10.setColor(0);
        // The fill is 3 larger than i6 so it covers both outlines drawn inside it.
        g10.fillRect(d3, d4, i6 + 3, i7 + 3);
        Screen.graphics.setColor(0xf8e8);
        Screen.graphics.drawRect(d3 + 1, d4 + 1, i6, i7);
        g10.setColor(0xffffff);
        Screen.graphics.drawRect(d3 + 2, d4 + 2, i6 - 2, i7 - 2);

        Game.fonts[69].drawString(Screen.graphics,
                Screen.getText(72),
                ScreenLayout.CENTER_X, 59, 33);

        // The wrap result holds the line count at [0] and three entries per line. This reads the
        // second entry of the last line.
        i2 = sa2[(i2 - 1) * 3 + 1];
        ((int[]) param1[6])[1] = i2;
        Game.fonts[69].drawWrapped(Screen.graphics,
                text, sa2, ScreenLayout.CENTER_X, 68,
                0,
                5, 17,
                ((int[]) param1[6])[1]);
    }

    public static boolean handleTouch(Object[] param1, int param2) {
        switch (param2) {
            case -1:
                ((int[]) param1[0])[9] =
                        ((int[]) param1[7])[7];
                ((SpriteView) param1[10]).frame =
                        ((int[]) param1[7])[6];
                break;
            case 0:
                step(param1);
                break;
            case 2:
                // The chain runs 114 to 115 to 116, and the object is destroyed on the step after
                // 116.
                switch (((int[]) param1[0])[19] - 0) {
                    case 114:
                        changeState(param1,
                                25, 115);
                        break;
                    case 115:
                        changeState(param1,
                                68, 116);
                        spawnChild(param1, 2);
                        break;
                    case 116:
                        destroy(param1);
                    default:
                        break;
                }
                break;
        }
        return true;
    }

}
