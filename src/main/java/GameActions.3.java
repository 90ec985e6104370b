public final class GameActions implements Config, ScreenLayout, Map {
    static Object[][] playerSlots = new Object[4][];
    static Object[] playerState;
    static Object[][] cachedObjects = new Object[25][];
    static int[] bucketCounts = new int[4];
    static int[] costTable = new int[150];
    static byte[] levelData;

    static int[] bounds = new int[4];
    static int pendingEvents = 0;
    private static int[] scratch = new int[4];
    private static int[] speedTable = {300, 400, 500};
    static boolean dirtyX = false;
    static boolean dirtyY = false;
    static int baseY = 768;
    static Object[] carriedObject = null;
    static Object[] focusedObject = null;
    static Object[][] activeObjects = new Object[15][];
    static final int[] rangeTable = {3, 0, 30, 2, 30, 100, 1, 100, 160, 0, 160, 200};
    static long lastUpdateTime = -1L;
    static boolean locked = false;

    public static int brakeRate = 15;
    public static int minRate = 1;
    public static int acceleration = 2;
    public static int baseRate = 6;
    public static boolean hasPendingB;
    public static boolean gameOver;
    public static boolean isMoving;
    public static boolean accelerating;
    public static boolean crouching;
    public static boolean jumping;
    public static boolean sliding;
    public static boolean firing;
    public static boolean invincible;
    public static int selectedIndex = -1;

    // Marker value meaning "not set"
    public static int defaultTicks = -86065491;

    public static final int[] defaultOffsets = {ScreenLayout.UNIT_SIZE * 18 / 10, ScreenLayout.UNIT_SIZE * 18 / 10, ScreenLayout.UNIT_SIZE * 18 / 10};

    static boolean isBehindTarget(Object[] obj) {
        // Returns false when obj[0][7] lies within obj[7][7]..obj[7][8] shifted by obj[7][1],
        // edges included. Anywhere outside returns true.
        if (((int[]) obj[0])[7] >= ((int[]) obj[7])[7] + ((int[]) obj[7])[1] && ((int[]) obj[0])[7] <= ((int[]) obj[7])[8] + ((int[]) obj[7])[1]) {
            return false;
        }

        return true;
    }

    public static int getValueAt(Object[] obj) {
        int index = 0;
        // The field sits at the base index getTileCost returns for the object's type and group 9.
        // getNextValue reads base+1.
        index += ObjectController.getTileCost(((int[]) obj[0])[5], 9);
        return ((int[]) obj[6])[index];
    }

    public static void setValueAt(Object[] obj, int value) {
        int index = 0;
        index += ObjectController.getTileCost(((int[]) obj[0])[5], 9);
        ((int[]) obj[6])[index] = value;
    }

    public static void addValueAt(Object[] obj, int delta) {
        int index = 0;
        index += ObjectController.getTileCost(((int[]) obj[0])[5], 9);
        if (obj != playerState) {
            ((int[]) obj[6])[index] += delta;
        } else {
            if (delta < 0) {
                ((int[]) obj[6])[34] = GameBoard.tick;

                // Scale the loss by the current speed level, keeping it from crossing -640 when the raw value did not
                int original = delta;
                // Worked numbers with pendingEvents 2 (factor 500/256): a raw -400 scales to -782,
                // which crosses -640, so it becomes -max(400, 560) = -560. A raw -600 scales to
                // -1172 and is held at -600. The shift floors, so -200 at factor 300 gives -235,
                // not -234. pendingEvents must stay 0 to 2 to index speedTable.
                if ((delta = delta * speedTable[pendingEvents] >> 8) <= -640 && original > -640) {
                    delta = -Math.max(-original, 560);
                }
            }

            ((int[]) obj[6])[index] += delta;
        }
    }

    public static int getNextValue(Object[] obj) {
        int index = 1;
        index += ObjectController.getTileCost(((int[]) obj[0])[5], 9);
        return ((int[]) obj[6])[index];
    }

    public static void setNextValue(Object[] obj, int value) {
        int index = 1;
        index += ObjectController.getTileCost(((int[]) obj[0])[5], 9);
        ((int[]) obj[6])[index] = value;
        // Also writes the value at the base index, so both slots hold it afterwards.
        setValueAt(obj, value);
    }

    public static int getTimer(Object[] obj) {
        int type;
        // Type 30 uses type 59's slot layout. setTimer repeats this remap, so the two must change
        // together.
        if ((type = ((int[]) obj[0])[5]) == 30) {
            type = 59;
        }

        int index = 0;
        index += ObjectController.getTileCost(type, 11);
        return ((int[]) obj[6])[index];
    }

    public static void setTimer(Object[] obj, int value) {
        int type;
        if ((type = ((int[]) obj[0])[5]) == 30) {
            type = 59;
        }

        int index = 0;
        index += ObjectController.getTileCost(type, 11);
        ((int[]) obj[6])[index] = value;
    }

    public static int getCounter(Object[] obj) {
        int index = 0;
        index += ObjectController.getTileCost(((int[]) obj[0])[5], 12);
        return ((int[]) obj[6])[index];
    }

    public static void setCounter(Object[] obj, int value) {
        int index = 0;
        index += ObjectController.getTileCost(((int[]) obj[0])[5], 12);
        ((int[]) obj[6])[index] = value;
    }

    public static void setPendingEffect(
            Object[] obj,
            int frameId,
            int effectOffset) {
        int timer = getTimer(obj);
        // An object that is not passable clears the offset without consuming the timer.
        if (!isPassable(obj) || timer <= 0) {
            ((Sprite) obj[10]).flashOffset = 0;
            return;
        }

        setTimer(obj, timer - 1);

        // Odd timer values show the offset and even ones clear it, so it blinks on every call. A
        // timer of 3 shows, 2 clears, 1 shows, and at 0 the offset is cleared and the countdown
        // stops.
        if (timer % 2 == 1) {
            ((Sprite) obj[10]).flashOffset = effectOffset;
        } else {
            ((Sprite) obj[10]).flashOffset = 0;
        }
    }

    public static void updateSpeed(Object[] obj) {
        // The sign of baseY picks the branch. Negative baseY moves objects without state 2 using
        // 119, and non-negative baseY moves state-2 objects using 120.
        if (baseY < 0) {
            if (hasState(obj, 2) == false &&
                    isPassable(obj)) {
                moveTo(obj, ((int[]) obj[0])[18], 119);
            }
        } else if (hasState(obj, 2) &&
                isPassable(obj)) {
            moveTo(obj, ((int[]) obj[0])[18], 120);
        }

        boolean hasPending = isInRange2(obj);
        // Probes the cell one unit past obj[0][1] in the direction of baseY's sign.
        boolean inRange = ObjectController.isAtLeastTwelve(cellAt(getCenterX(obj),
                ((int[]) obj[0])[1] + (baseY >= 0 ? 1 : -1)));

        if (!hasPending) {
            setOffset(obj, 0, baseY);
        } else {
            clearOffsetY(obj);
        }

        // Snaps when the cell 10 units past obj[0][8] passes isAtLeastTwelve, unless both checks
        // above held.
        if ((!hasPending || !inRange) &&
                ObjectController.isAtLeastTwelve(cellAt(getCenterX(obj),
                        ((int[]) obj[0])[8] + (baseY > 0 ? 10 : -10)))) {
            setY(obj, ((int[]) obj[0])[1]);

            if (baseY > 0) {
                scrollToBottom(obj);
            } else {
                scrollToTop(obj);
                // Runs after scrollToTop so that Y ends one below obj[0][8].
                setY(obj, ((int[]) obj[0])[8] - 1);
            }

            clearOffsetY(obj);
        }
    }

    static boolean rectsOverlap(int[] r1, int[] r2) {
        if (r1 == null || r2 == null) {
            return false;
        }

        if (r1[0] > r2[2]) {
            return false;
        }
        if (r1[2] < r2[0]) {
            return false;
        }
        if (r1[1] > r2[3]) {
            return false;
        }
        if (r1[3] < r2[1]) {
            return false;
        }
        // A box with zero width and height is a point and never overlaps, even inside the other.
        // Touching edges do overlap, because every test is inclusive.
        if (r1[0] == r1[2] && r1[1] == r1[3]) {
            return false;
        }
        if (r2[0] == r2[2] && r2[1] == r2[3]) {
            return false;
        }

        return true;
    }

    static boolean pointInRect(int x, int y, int[] r) {
        if (r == null) {
            return false;
        }
        if (x < r[0]) {
            return false;
        }
        if (x > r[2]) {
            return false;
        }
        if (y < r[1]) {
            return false;
        }
        if (y > r[3]) {
            return false;
        }
        return true;
    }

    static boolean isInsideBounds(int[] rect) {
        if (rect == null) {
            return false;
        }
        bounds[0] = GameBoard.cameraX;
        bounds[1] = GameBoard.cameraY;
        bounds[2] = bounds[0] + SCREEN_WIDTH;
        bounds[3] = bounds[1] + SCREEN_HEIGHT;
        // Writes the camera rectangle into the shared bounds array. computeHitBox also returns
        // that array, so an earlier hit box is overwritten here.
        return rectsOverlap(bounds, rect);
    }

    static boolean isRectInsideBounds(int[] rect) {
        if (rect == null) {
            return false;
        }
        bounds[0] = GameBoard.cameraX;
        bounds[1] = GameBoard.cameraY;
        bounds[2] = bounds[0] + SCREEN_WIDTH;
        bounds[3] = bounds[1] + SCREEN_HEIGHT;
        // Checking corners is enough, because a rectangle lies inside the screen exactly when all
        // four corners do. Edges count as inside.
        if (!pointInRect(rect[0], rect[1], bounds)) {
            return false;
        }
        if (!pointInRect(rect[0], rect[3], bounds)) {
            return false;
        }
        if (!pointInRect(rect[2], rect[1], bounds)) {
            return false;
        }
        if (!pointInRect(rect[2], rect[3], bounds)) {
            return false;
        }
        return true;
    }

    static boolean isBetween(int val, int a, int b) {
        // The order of a and b does not matter, and both ends are inclusive.
        if (val >= a && val <= b || val >= b && val <= a) {
            return true;
        }

        return false;
    }

    public static int computeAngle(int x1, int y1, int x2, int y2) {
        return approximateAngle(x2 - x1, y2 - y1);
    }

    // Inverse tangent by binary search over the tangent table, then mapped into the right quadrant
    static int approximateAngle(int dx, int dy) {
        // A zero dx is answered here to avoid dividing by zero. Both zero yields ANGLE_90.
        if (dx == 0) {
            if (dy >= 0) {
                return Canvas.ANGLE_90;
            } else {
                return Canvas.ANGLE_270;
            }
        }

        boolean flag1 = false;

        if (dx < 0) {
            flag1 = true;
            dx = -dx;
        }

        boolean flag2 = false;

        if (dy < 0) {
            flag2 = true;
            dy = -dy;
        }

        int ratio;
        // Slope is dy/dx scaled by 256, so dx 4 and dy 3 give 192. A dy above 8388607 overflows
        // the multiply.
        int slope = ratio = dy * 256 / dx;
        int low = 0;
        int high = Canvas.ANGLE_90;

        // The search keeps slope > tan(low) once low has moved, and slope <= tan(high). This
        // relies on Canvas.tan rising over 0..ANGLE_90. It ends with high = low + 1.
        while (low + 1 < high) {
            int mid = (low + high) >> 1;

            if (slope > Canvas.tan(mid)) {
                low = mid;
            } else {
                high = mid;
            }
        }

        int nearest;

        // After the loop, slope can reach tan(high) only on an exact match, so an inexact slope
        // rounds down to low.
        if (slope >= Canvas.tan(high)) {
            nearest = high;
        } else {
            nearest = low;
        }

        int angle = nearest;

        if (flag1) {
            angle = Canvas.ANGLE_180 - nearest;

            // Mirroring a rounded-down angle would round it up, so subtracting one keeps it
            // rounded down. A true angle between low and low+1 lands between ANGLE_180 - low - 1
            // and ANGLE_180 - low, and the lower one is returned.
            if (ratio != Canvas.tan(nearest)) {
                angle--;
            }
        }

        if (flag2) {
            angle = -angle;

            // Same correction for the negation, so the result stays rounded down in every
            // quadrant.
            if (ratio != Canvas.tan(nearest)) {
                angle--;
            }

            angle += Canvas.ANGLE_360;
        }

        return angle;
    }

    public static int[] computeVelocity(int speed, int angle) {
        // Returns the shared bucketCounts array, so the next call overwrites slots 0 and 1.
        int[] velocity = bucketCounts;
        int vx = speed * Canvas.cos(angle) >> 8;
        // cos(ANGLE_90 - angle) gives the sine. The sign flip happens before the shift, so vy
        // floors the flipped value rather than mirroring vx.
        int vy = -(speed * Canvas.cos(Canvas.ANGLE_90 - angle)) >> 8;
        velocity[0] = vx;
        velocity[1] = vy;
        return velocity;
    }

    static int getLayer(Object[] obj) {
        return ((Sprite) obj[10]).action;
    }

    private static int getOffsetY(Object[] obj) {
        return ((Sprite) obj[10]).frame;
    }

    static void setMode(Object[] obj, int mode) {
        // The marker for both last and flags leaves obj[0][4] unchanged.
        applyMode(obj, mode, -86065491, -86065491);
    }

    static void resetMode(Object[] obj, int mode) {
        ((Sprite) obj[10]).setAction(-1, -1);
        setMode(obj, mode);
        ObjectController.handleEvent(obj, 6, 0, 0);
    }

    public static void setModeFlags(Object[] obj, int mode, int flags) {
        if (flags != -86065491) {
            // The object's obj[0][18] is passed to applyMode as last.
            applyMode(obj, mode, ((int[]) obj[0])[18], flags);
        } else {
            setMode(obj, mode);
        }
    }

    public static void applyMode(Object[] obj, int mode, int last, int flags) {
        int oldMode = ((Sprite) obj[10]).action;
        int changed = -1;

        // Both arguments must differ from the marker. Then obj[0][4] becomes last OR'd with the
        // low 16 bits of flags, since & binds tighter than |.
        if (last != -86065491 && flags != -86065491) {
            ((Sprite) obj[10]).setAction(-1, -1);
            ((int[]) obj[0])[4] = last | flags & 0xFFFF;
            changed = 1;
        }

        // Repeating the current mode restarts the animation only when the previous call set
        // explicit flags, which left state 4194304 clear. After a plain setMode the bit is set,
        // and a repeat leaves the animation running.
        if (oldMode == mode && !hasState(obj, 4194304) && changed == -1) {
            ((Sprite) obj[10]).setAction(-1, -1);
        }

        if (changed == -1) {
            addState(obj, 4194304);
        } else {
            removeState(obj, 4194304);
        }

        ((Sprite) obj[10]).setAction(mode, changed);

        // Mode -1 and an unchanged mode skip both the frame delay and notifyLinked.
        if (oldMode != mode && mode != -1) {
            ((Sprite) obj[10]).setFrameDelay(ScreenLayout.PANEL_HEIGHT);
        }

        if (oldMode != mode && mode != -1) {
            notifyLinked(obj);
        }
    }

    public static void setFrameAndMode(Object[] obj, int newMode) {
        ((int[]) obj[0])[4] = -86065491;
        // Passing through -1 first makes oldMode differ, so the frame delay and notifyLinked run
        // for any newMode other than -1.
        setMode(obj, -1);
        setMode(obj, newMode);
    }

    public static void setModeFlagsAndReset(Object[] obj, int mode, int flags) {
        ((int[]) obj[0])[4] = -86065491;
        setMode(obj, -1);
        setModeFlags(obj, mode, flags);
    }

    public static Route getCurrentPath(Object[] obj) {
        if ((Sprite) obj[10] != null) {
            return ((Sprite) obj[10]).route;
        }

        return null;
    }

    public static int getCenterX(Object[] obj) {
        // + binds tighter than >>, so this floors the midpoint. -9 and 9 give 0, while -3 and 0
        // give -2.
        return ((int[]) obj[9])[0] + ((int[]) obj[9])[2] >> 1;
    }

    public static int getCenterY(Object[] obj) {
        return ((int[]) obj[9])[1] + ((int[]) obj[9])[3] >> 1;
    }

    public static int getRectCenterX(int[] rect) {
        return rect[0] + rect[2] >> 1;
    }

    public static int getRectCenterY(int[] rect) {
        return rect[1] + rect[3] >> 1;
    }

    private static int[] computeHitBox(Object[] obj) {
        switch (((int[]) obj[0])[5]) {
            case 9:
                if (((int[]) obj[0])[19] == 4 ||
                        ((int[]) obj[0])[19] == 3 ||
                        ((int[]) obj[0])[19] == 2) {
                    // Returns the shared GameBoard.fullHitBox for type 9 with subtype 2, 3 or 4,
                    // so a change to it affects every caller.
                    return GameBoard.fullHitBox;
                }
                break;
        }

        // Other types reuse the shared bounds array, and the box stays valid only until the next
        // write to bounds. The result is null when there is no route.
        int[] box = bounds;
        Object[] obj2 = obj;
        Route path;

        if ((path = getCurrentPath(obj)) != null) {
            computeCellRect(obj2, path, box, ((Sprite) obj2[10]).action,
                    ((Sprite) obj2[10]).frame, -1, ((int[]) obj2[0])[16] & 0x7);
            box[0] += ((int[]) obj2[0])[7];
            box[1] += ((int[]) obj2[0])[8];
            box[2] += ((int[]) obj2[0])[7];
            box[3] += ((int[]) obj2[0])[8];
            return box;
        }

        return null;
    }

    public static int[] computeDrawBox(Object[] obj) {
        boolean flag1 = false;
        boolean flag = false;
        Object[] obj2 = obj;

        // obj[9] is allocated once per object and reused, so the next call for the same object
        // overwrites the returned box.
        if ((int[]) obj2[9] == null) {
            obj2[9] = new int[4];
        }

        int offsetX;
        int offsetY;

        switch (((int[]) obj2[0])[5]) {
            case -2:
                ((int[]) obj2[9])[0] = ((int[]) obj2[6])[0];
                ((int[]) obj2[9])[1] = ((int[]) obj2[6])[1];
                ((int[]) obj2[9])[2] = ((int[]) obj2[6])[2];
                ((int[]) obj2[9])[3] = ((int[]) obj2[6])[3];
                flag1 = true;
                break;
            case 0:
                switch (((int[]) obj2[0])[18]) {
                    case 65536:
                    case 196608:
                        switch (((int[]) obj2[0])[19]) {
                            case 5:
                                break;
                            case 9:
                            case 10:
                                offsetX = ((Sprite) obj2[10]).action;
                                offsetY = ((Sprite) obj2[10]).frame;
                                computeCellRect(obj2, getCurrentPath(obj2),
                                        (int[]) obj2[9], offsetX, offsetY,
                                        -1, 0);
                                ((int[]) obj2[9])[1] = -24;
                                ((int[]) obj2[9])[3] = 0;
                                flag1 = true;
                                break;
                            case 301:
                            case 302:
                            case 304:
                            case 305:
                                // Subtypes 302 and 305 always take this box. Subtypes 301 and 304
                                // take it only in layer 65, otherwise they fall through to the
                                // default.
                                if (getLayer(obj2) == 65 ||
                                        ((int[]) obj2[0])[19] == 302 || ((int[]) obj2[0])[19] == 305) {
                                    ((int[]) obj2[9])[0] = -24;
                                    ((int[]) obj2[9])[1] = -58;
                                    ((int[]) obj2[9])[2] = -8;
                                    ((int[]) obj2[9])[3] = 0;
                                    flag1 = true;
                                    break;
                                }
                            default:
                                ((int[]) obj2[9])[0] = -9;
                                ((int[]) obj2[9])[1] = -58;
                                ((int[]) obj2[9])[2] = 9;
                                ((int[]) obj2[9])[3] = 0;
                                flag1 = true;
                                break;
                        }
                        break;
                    case 131072:
                        ((int[]) obj2[9])[0] = -9;
                        ((int[]) obj2[9])[1] = -58;
                        ((int[]) obj2[9])[2] = 9;
                        ((int[]) obj2[9])[3] = 0;
                        flag1 = true;
                        break;
                    default:
                        ((int[]) obj2[9])[0] = -9;
                        ((int[]) obj2[9])[1] = -58;
                        ((int[]) obj2[9])[2] = 9;
                        ((int[]) obj2[9])[3] = 0;
                        flag1 = true;
                        break;
                }
                break;
            case 1:
                // A frame with no parts gets an empty box. With parts, flag1 stays false and the
                // box comes from the frame below.
                if (getCurrentPath(obj2).partCount(
                        getCurrentPath(obj2).frameAt(((Sprite) obj2[10]).action,
                                ((Sprite) obj2[10]).frame)) == 0) {
                    ((int[]) obj2[9])[0] = 0;
                    ((int[]) obj2[9])[1] = 0;
                    ((int[]) obj2[9])[2] = 0;
                    ((int[]) obj2[9])[3] = 0;
                    flag1 = true;
                }
                break;
            case 2:
            case 3:
            case 4:
            case 10:
            case 57:
            case 76:
                ((int[]) obj2[9])[0] = 0;
                ((int[]) obj2[9])[1] = 0;
                ((int[]) obj2[9])[2] = ((int[]) obj2[7])[6];
                ((int[]) obj2[9])[3] = ((int[]) obj2[7])[7];
                flag1 = true;
                break;
            case 8:
            case 54:
                ((int[]) obj2[9])[0] = 0;
                ((int[]) obj2[9])[1] = 0;
                ((int[]) obj2[9])[2] = 1;
                ((int[]) obj2[9])[3] = 1;
                flag1 = true;
                break;
            case 9:
                ((int[]) obj2[9])[0] = -10;
                ((int[]) obj2[9])[1] = -10;
                ((int[]) obj2[9])[2] = 10;
                ((int[]) obj2[9])[3] = 10;
                flag1 = true;
                break;
            case 11:
                ((int[]) obj2[9])[0] = -9;
                ((int[]) obj2[9])[1] = -58;
                ((int[]) obj2[9])[2] = 9;
                ((int[]) obj2[9])[3] = 0;
                flag1 = true;
                break;
            case 12:
                ((int[]) obj2[9])[0] = ((int[]) obj2[7])[6];
                ((int[]) obj2[9])[1] = ((int[]) obj2[7])[7];
                ((int[]) obj2[9])[2] = ((int[]) obj2[7])[6] + ((int[]) obj2[7])[8];
                ((int[]) obj2[9])[3] = ((int[]) obj2[7])[7] + ((int[]) obj2[7])[9];

                // Shift by the attached object's offset from its origin
                if (((Object[][]) obj2[8])[1] != null) {
                    Object[] obj3;
                    offsetX = ((int[]) (obj3 =
                            ((Object[][]) obj2[8])[1])[0])[7] - ((int[]) obj3[7])[1];
                    offsetY = ((int[]) obj3[0])[8] - ((int[]) obj3[7])[2];
                    ((int[]) obj2[9])[0] += offsetX;
                    ((int[]) obj2[9])[1] += offsetY;
                    ((int[]) obj2[9])[2] += offsetX;
                    ((int[]) obj2[9])[3] += offsetY;
                }

                flag1 = true;
                break;
            case 17:
                ((int[]) obj2[9])[0] = ((int[]) obj2[7])[6];
                ((int[]) obj2[9])[1] = ((int[]) obj2[7])[7];
                ((int[]) obj2[9])[2] = ((int[]) obj2[7])[8];
                ((int[]) obj2[9])[3] = ((int[]) obj2[7])[9];
                flag1 = true;
                break;
            case 30:
                ((int[]) obj2[9])[0] = -26;
                ((int[]) obj2[9])[1] = -20;
                ((int[]) obj2[9])[2] = 26;
                ((int[]) obj2[9])[3] = 20;
                flag1 = true;
                break;
            case 56:
                // Subtype 1 gets an empty box, which ends as a single point that rectsOverlap
                // never reports.
                if (((int[]) obj2[0])[19] != 1) {
                    ((int[]) obj2[9])[0] = -16;
                    ((int[]) obj2[9])[1] = -68;
                    ((int[]) obj2[9])[2] = 16;
                    ((int[]) obj2[9])[3] = 5;
                } else {
                    ((int[]) obj2[9])[0] = 0;
                    ((int[]) obj2[9])[1] = 0;
                    ((int[]) obj2[9])[2] = 0;
                    ((int[]) obj2[9])[3] = 0;
                }

                flag1 = true;
                break;
            case 59:
                ((int[]) obj2[9])[0] = -15;
                ((int[]) obj2[9])[1] = -30;
                ((int[]) obj2[9])[2] = 15;
                ((int[]) obj2[9])[3] = 0;
                flag1 = true;
                break;
            case 63:
                ((int[]) obj2[9])[0] = -9;
                ((int[]) obj2[9])[1] = -58;
                ((int[]) obj2[9])[2] = 9;
                ((int[]) obj2[9])[3] = 0;
                flag1 = true;
        }

        if (flag1) {
            // Mirror the box for flipped objects
            if (((int[]) obj[0])[5] != 10 && hasState(obj, 1)) {
                // Swapping while negating keeps left <= right, so -24..-8 becomes 8..24. Type 10
                // is never mirrored horizontally.
                int swap = ((int[]) obj[9])[0];
                ((int[]) obj[9])[0] = -((int[]) obj[9])[2];
                ((int[]) obj[9])[2] = -swap;
            }

            // Vertical mirroring applies to every type, so -58..0 becomes 0..58.
            if (hasState(obj, 2)) {
                int swap = ((int[]) obj[9])[1];
                ((int[]) obj[9])[1] = -((int[]) obj[9])[3];
                ((int[]) obj[9])[3] = -swap;
            }
        } else {
            // No fixed box: take it from the current animation frame
            flag = (Sprite) (obj2 = obj)[10] == null;

            if (!flag) {
                if ((int[]) obj2[9] == null) {
                    obj2[9] = new int[4];
                }

                Route path = getCurrentPath(obj2);
                offsetX = ((Sprite) obj2[10]).action;
                offsetY = ((Sprite) obj2[10]).frame;

                if (path.partCount(path.frameAt(offsetX, offsetY)) <= 0) {
                    computeCellRect(obj2, path, (int[]) obj2[9], offsetX, offsetY,
                            -1, ((int[]) obj2[0])[16] & 0x7);
                } else {
                    computeCellRect(obj2, path, (int[]) obj2[9], offsetX, offsetY,
                            0, ((int[]) obj2[0])[16] & 0x7);
                }
            }

            // Only a missing sprite yields null here.
            if (flag) {
                return null;
            }
        }

        ((int[]) obj[9])[0] += ((int[]) obj[0])[7];
        ((int[]) obj[9])[1] += ((int[]) obj[0])[8];
        ((int[]) obj[9])[2] += ((int[]) obj[0])[7];
        ((int[]) obj[9])[3] += ((int[]) obj[0])[8];
        normalizeRect((int[]) obj[9]);
        return (int[]) obj[9];
    }
}
