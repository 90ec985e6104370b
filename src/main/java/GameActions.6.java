/**
 * Unit movement, aiming and bullet dispatching.
 */
public final class GameActions implements Config, ScreenLayout, TileMap {

    static Object[][] playerSlots = new Object[4][];

    static Object[] playerState = null;

    static Object[][] objectsByKind = new Object[25][];

    static Object[][] cachedObjects = new Object[25][];
    static int[] cachedSpriteKeys = new int[25];

    static Object[][] unitList = new Object[40][];

    public static int marginX = 13;

    public static int brakeRate = 15;

    public static int baseWidth = 9;

    public static int defaultScale = 1;

    public static int acceleration = 2;

    public static boolean canDrag = false;

    public static boolean followEnabled = false;

    public static boolean hasPendingB = false;

    public static boolean isActive = false;

    public static boolean crouching = false;

    public static boolean gameOver = false;

    public static boolean needsRedraw = false;

    public static boolean isMoving = false;

    public static boolean isFinished = false;

    public static boolean isDamaged = false;

    public static boolean isAnimating = false;

    public static boolean finished = false;

    static Object[][][] layers = new Object[15][][];

    private static int[] cachedRoute = null;

    static byte pathData[];

    /**
     * Shared scratch rectangle: the view computations receive it and drawMarker writes into it, so
     * its contents last only until the next such call.
     */
    static int[] bounds = new int[4];

    static boolean cornerBlocked;

    public static boolean debugOverlay = false;

    /**
     * This is the same value drawMarker treats as the unset ground-position marker.
     */
    public static int defaultTicks = -86065491;

    public static boolean cameraLocked = false;

    public static int cameraDistance = 1280;

    static boolean isDirty = false;

    static int idCounter;

    /**
     * applyUpdateFlags switches this between 128 and 256 whenever bit 4 arrives and bit 8 is
     * clear.
     */
    private static int MAX_SPEED = 256;

    static int baseY = 768;

    static boolean cursorMoved = false;

    private static int inputMask;

    private static int lockMask;

    private static int phase;

    static Object[] currentPath = null;

    static Object[] lastTarget = null;

    static Object[] lastCar = null;

    static int commandX;

    public static byte bitmap[] = new byte[4096 / 64];

    static final int[] bounds2 = { 3, 0, 30, 2, 30, 100, 1, 100, 160, 0, 160, 200 };

    public static final int defaultOffsets[] = {
            (CELL_SIZE * 18 / 10),
            (CELL_SIZE * 18 / 10),
            (CELL_SIZE * 18 / 10) };

    static boolean isTimed = false;

    static final int rowLimits[];

    static final int colTable[];

    static final int colLimits[];

    /**
     * Within this class inputMask is only ever ORed into, so once bit 4 arrives this stays true.
     */
    static boolean isStateBit4Set() {
        if ((inputMask & 4) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Records the code in inputMask first; the facing and row changes below apply only when no bit
     * of the code is in lockMask.
     */
    static void applyUpdateFlags(int code) {
        inputMask |= code;
        if ((code & lockMask) == 0) {
            Object[] s = playerState;
            if ((code & 0x80) != 0) {
                cursorMoved = true;
            }
            // Entering state 2 moves the unit one pixel above its box top, and leaving it moves
            // the unit one pixel below its box bottom. The draw box is recomputed after each move.
            if ((code & 2) != 0) {
                if (commandX < 0) {
                    if (!hasState(s, 2)) {
                        setY(s, ((int[]) s[9])[1] - 1);
                        addState(s, 2);
                        computeDrawBox(s);
                    }
                } else if (hasState(s, 2)) {
                    setY(s, ((int[]) s[9])[3] + 1);
                    removeState(s, 2);
                    computeDrawBox(s);
                }
                // Magnitudes up to 32 are scaled by 256, and larger ones are scaled by 256/100.
                // For example, 20 gives 5120 and 50 gives 128.
                baseY = Math.abs(commandX) <= 32 ? commandX << 8 : (commandX << 8) / 100;
                if (baseY < 0) {
                    GameBoard.faceBackward();
                } else {
                    GameBoard.faceForward();
                }
                if (((int[]) s[0])[18] == 131072) {
                    setOffset(s, 0, baseY);
                } else if (((int[]) s[0])[19] == 3) {
                    setTargetX(s, 0);
                }
            }
        }
        // Bit 8 ends the call before the speed limit is touched, and this happens even when the
        // code was locked.
        if ((code & 8) != 0) {
            return;
        }
        if ((code & 4) != 0) {
            if (((int[]) playerState[0])[18] == 327680 ||
                    ((int[]) playerState[0])[19] == 1 ||
                    ((int[]) playerState[0])[19] == 0 ||
                    ((int[]) playerState[0])[19] == 9 ||
                    ((int[]) playerState[0])[19] == 10 ||
                    ((int[]) playerState[0])[19] == 11) {
                MAX_SPEED = 128;
                return;
            }
            MAX_SPEED = 256;
        }
    }

    /**
     * Aims at lastTarget when there is one; otherwise it aims at a point 200 pixels ahead or
     * behind on the same row. computeStep runs only when a target exists.
     */
    private static void aimTowardTarget(Object[] p_s, int p_flags, int p_flags0) {
        int x = getCenterX(p_s);
        int y = getOriginY(p_s);
        int tx = isIdle(p_s) ? x + 200 : x - 200;
        int ty = y;
        if (p_s == playerState) {
            Targeting.pickNearestRival(p_s, true);
        }
        if (lastTarget != null) {
            currentPath = lastTarget;
            tx = ObjectController.getTargetX(lastTarget);
            ty = computeTargetY(lastTarget);
        }
        int steps;
        // keep the requested row unless the aimed row is close to it
        if (lastTarget == null ||
                Math.abs((steps = computeStep(tx - x, ty - y, p_flags,
                        15 * MainCanvas.fullTurn / 360)) - p_flags) > 3) {
            steps = p_flags;
        }
        setModeFlags(p_s, steps, p_flags0);
    }

    /**
     * Fires a bullet from the centre of the current view box, but only on frames whose duration is
     * non-zero.
     */
    private static void alignToTrack(Object[] p_s, int p_flags, int p_flags0) {
        if (p_s == playerState) {
            Targeting.pickNearestRival(p_s, true);
        }
        if (((SpriteModel) p_s[10]).animation
                .getDuration(((SpriteModel) p_s[10]).animation.getFrameIndex(getLayer(p_s),
                        ((SpriteModel) p_s[10]).frame)) > 0) {
            int[] t = computeView(p_s, bounds, 0);
            int x = (t[0] + t[2]) >> 1;
            int y = (t[1] + t[3]) >> 1;
            // The angle is one 15-degree step per layer away from 108. It is forced to 0 with no
            // target and mirrored when the muzzle lies left of centre.
            int angle = (108 - getLayer(p_s)) *
                    (15 * MainCanvas.fullTurn / 360);
            if (baseY < 0) {
                angle = -angle;
            }
            boolean h = x >= getCenterX(p_s);
            if (lastTarget == null) {
                angle = 0;
            }
            if (!h) {
                angle = MainCanvas.halfTurn - angle;
            }
            // Java's % keeps the sign of the dividend, so a negative angle stays negative here.
            angle = angle % MainCanvas.turnModulus;
            int[] d = ObjectController.computeVelocity(35, angle);
            // The bullet starts 35 units back along its own direction from the muzzle point.
            Object[] obj = createBullet(p_s, x - d[0], y - d[1],
                    angle, 0);
            setRotation(obj, 6, angle, 15 * MainCanvas.fullTurn / 360);
            scanForEnemies(obj);
        }
    }

    /**
     * Only targets of kind 11 count. The result is true when the gap between facing edges is at
     * most 45 and the box bottoms differ by at most 20.
     */
    private static boolean isApproachingTarget(Object[] p_s) {
        if (lastTarget != null && ((int[]) lastTarget[0])[5] == 11) {
            Object[] target = lastTarget;
            Object[] self = p_s;
            Object[] other = target;
            int gap;
            if (self == null) {
                gap = 0;
            } else {
                int dist;
                // When both units have equal field 7, the gap stays 0.
                if ((dist = ((int[]) other[0])[7] - ((int[]) self[0])[7]) > 0) {
                    dist = ((int[]) other[9])[0] - ((int[]) self[9])[2];
                } else if (dist < 0) {
                    int otherRight = ((int[]) other[9])[2];
                    dist = ((int[]) self[9])[0] - otherRight;
                }
                gap = dist;
            }
            if (gap + (getCenterX(lastTarget) > getCenterX(p_s)
                    ? (((int[]) p_s[0])[12] >> 8) - (((int[]) p_s[0])[12] >> 8)
                    : -((((int[]) p_s[0])[12] >> 8) - (((int[]) p_s[0])[12] >> 8))) <= 45
                    && Math.abs(((int[]) lastTarget[9])[3] - ((int[]) p_s[9])[3]) <= 20) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFinalState() {
        if (((int[]) playerState[0])[18] == 458752) {
            return true;
        }
        return false;
    }

    static boolean isSpecialCode(int code) {
        switch (code) {
            case 200:
            case 201:
                return true;
            default:
                return false;
        }
    }

    /**
     * For kind 1 the row snaps to the 20-pixel grid. A bottom of 47 gives 40 when in range and 60
     * otherwise. The player's origin offset from its own box bottom is then added.
     */
    public static int computeTargetY(Object[] sprite) {
        switch (((int[]) sprite[0])[5]) {
            case 1:
                // snap to the 20-pixel row grid
                return (isWithinRange(((int[]) sprite[0])[7], ((int[]) sprite[9])[3])
                        ? ((int[]) sprite[9])[3]
                        : ((int[]) sprite[9])[3] + 20) / 20
                        * 20 + (getOriginY(playerState) - ((int[]) playerState[9])[3]);
            default:
                if (((int[]) playerState[0])[18] == 524288) {
                    return getCenterY(sprite);
                }
                if (baseY >= 0) {
                    return ((int[]) sprite[9])[1] + 14;
                }
                return ((int[]) sprite[9])[3] - 14;
        }
    }

    static int getOriginX(Object[] sprite) {
        return getCenterX(sprite);
    }

    /**
     * Ten pixels inside the top edge while baseY is non-negative, otherwise ten pixels inside the
     * bottom edge.
     */
    static int getOriginY(Object[] p_s) {
        if (baseY >= 0) {
            return ((int[]) p_s[9])[1] + 10;
        }
        return ((int[]) p_s[9])[3] - 10;
    }

    /**
     * Layers 34..46 are shifted down by 13 into the 27-based numbering, so layer 36 becomes 23.
     * Layers 21..33 are kept as they are.
     */
    static void steerUnit(Object[] p_s, int p_flags, int p_flags0) {
        int x = getCenterX(p_s);
        int o = getOriginY(p_s);
        int tx = isIdle(p_s) ? x + 200 : x - 200;
        int ty = o;
        if (lastTarget != null) {
            currentPath = lastTarget;
            tx = ObjectController.getTargetX(lastTarget);
            ty = computeTargetY(lastTarget);
        }
        if ((((int[]) p_s[0])[18] == 65536 ||
                ((int[]) p_s[0])[18] == 393216) && !finished) {
            if (getLayer(p_s) >= 34 &&
                    getLayer(p_s) <= 46) {
                int t;
                if ((t = getLayer(p_s)) >= 34 &&
                        t <= 39) {
                    t = findBestRow(p_s, t);
                }
                setModeFlags(p_s, t + 27 - 40, p_flags0);
                return;
            }
            if (getLayer(p_s) >= 21 &&
                    getLayer(p_s) <= 33) {
                setModeFlags(p_s, getLayer(p_s), p_flags0);
                return;
            }
        }
        int steps = computeStep(tx - x, ty - o, p_flags,
                15 * MainCanvas.fullTurn / 360);
        int mapped = steps + 40 - 27;
        if (mapped >= 34 &&
                mapped <= 39) {
            steps = findBestRow(p_s, mapped) - 40 + 27;
        }
        // A downward step on the target's own 20-pixel row is lifted by 27. A bottom of 39 rounds
        // to 40, while 38 rounds to 20.
        if (p_flags == 27 && steps < 27 && lastTarget != null
                && (((int[]) lastTarget[9])[3] + 1) / 20 * 20 == (((int[]) p_s[9])[3] + 1) / 20 * 20) {
            steps += 27;
        }
        setModeFlags(p_s, steps, p_flags0);
    }

    /**
     * The muzzle point comes from the player's view even when p_s is another unit.
     */
    private static void dispatchMove(Object[] p_s, int threshold, int targetRow, int layer, int frame,
            int bulletType) {
        // While the cursor has moved and the unit is not finished, firing happens only on even
        // frames.
        if (cursorMoved &&
                (GameBoard.frameCount & 1) == 1 && !finished) {
            return;
        }
        // Layers 48..53 always aim relative to row 54.
        if (layer >= 48 && layer <= 53) {
            targetRow = 54;
        }
        if (((SpriteModel) p_s[10]).animation
                .getDuration(((SpriteModel) p_s[10]).animation.getFrameIndex(layer, frame)) > threshold) {
            int[] t = computeViewAt(playerState, bounds, layer, frame, threshold);
            int x = (t[0] + t[2]) >> 1;
            int y = (t[1] + t[3]) >> 1;
            int angle = (targetRow - layer) * (15 * MainCanvas.fullTurn / 360);
            if (baseY < 0) {
                angle = -angle;
            }
            boolean h = x >= getCenterX(p_s);
            if (!h) {
                angle = MainCanvas.halfTurn - angle;
            }
            int[] d = ObjectController.computeVelocity(35, angle);
            Object[] obj = createBullet(p_s, x - d[0], y - d[1],
                    angle, bulletType);
            ((int[]) p_s[6])[37] = GameBoard.frameCount;
            int weapon = ((int[]) p_s[6])[35];
            int pr = 11;
            if (weapon == 3) {
                pr = 12;
            } else if (weapon == 1) {
                pr = 12;
            }
            GameBoard.playSound(pr);
            switch (((int[]) p_s[6])[35]) {
                case 1:
                    decrementTimer();
                    break;
                case 3:
                    setMode(obj, 5);
                    decrementTimer();
                    // Weapon 3 switches the bullet to mode 5 and leaves without setting its
                    // rotation.
                    return;
                default:
                    break;
            }
            setRotation(obj, 6, angle, 15 * MainCanvas.fullTurn / 360);
        }
    }

    /**
     * Always spends from the player's counter, whichever unit fired. At zero or below, phase
     * becomes 5 and command 1034 is issued.
     */
    private static void decrementTimer() {
        ((int[]) playerState[6])[36]--;
        if (((int[]) playerState[6])[36] <= 0) {
            phase = 5;
            applyCommand(playerState, 1034, -1, -1, -1,
                    playerState);
        }
    }

    static void dispatchAt(Object[] p_s, int p_layer, int p_flags) {
        dispatchMove(p_s, p_layer, p_flags, getLayer(p_s),
                ((SpriteModel) p_s[10]).frame, 0);
    }

    /**
     * Returns the newly created control object, or null when an existing one was reused and
     * re-flagged.
     */
    static Object[] getOrCreateSlot(Object[] p_s, Object[] p_s0, boolean p_flag) {
        int controlSlot = ObjectController
                .getTileFlag(((int[]) p_s0[0])[5], 2);
        // An entry in state 4096 is dropped so that a fresh control object replaces it.
        if (((Object[][]) p_s0[8])[controlSlot] != null &&
                hasState(
                        ((Object[][]) p_s0[8])[controlSlot],
                        4096)) {
            ((Object[][]) p_s0[8])[controlSlot] = null;
        }
        if (((Object[][]) p_s0[8])[controlSlot] == null) {
            int controlType = ((int[]) p_s0[0])[5] == 1 ? 11 : 5;
            Object[] controlObj;
            setModeFlags(
                    controlObj = createObject(-3,
                            ObjectController.getTargetX(p_s0),
                            computeTargetY(p_s0), controlType, 0,
                            GameBoard.templates[6]),
                    controlType, 1);
            ((Object[][]) controlObj[8])[0] = p_s0;
            if (isBusy(p_s)) {
                addState(controlObj, 1);
            }
            setFlag(controlObj, 2);
            markReady(controlObj);
            ((Object[][]) p_s0[8])[
                    ObjectController.getTileFlag(((int[]) p_s0[0])[5], 2)] = controlObj;
            ((int[]) controlObj[0])[9] = 400;
            return controlObj;
        }
        setFlag(((Object[][]) p_s0[8])[controlSlot], 2);
        markReady(((Object[][]) p_s0[8])[controlSlot]);
        return null;
    }

    /**
     * Needs lastTarget to be set. The expected angle per row is (40 - row) steps, mirrored for
     * busy units.
     */
    private static int findBestRow(Object[] p_s, int startRow) {
        int bestDiff = Integer.MAX_VALUE;
        int bestRow = startRow;
        // The upper bound is re-read from bestRow on every pass, so while each row improves on the
        // last, the scan keeps climbing toward 39.
        for (int row = Math.max(34, startRow - 1); row <= Math
                .min(39, bestRow + 1); row++) {
            int[] t = computeViewAt(playerState, bounds, row + 27 - 40, 0, 0);
            int actual = computeAngle((t[0] + t[2]) >> 1,
                    (t[1] + t[3]) >> 1,
                    ObjectController.getTargetX(lastTarget),
                    computeTargetY(lastTarget));
            int expected = (40 - row) *
                    (15 * MainCanvas.fullTurn / 360);
            if (isBusy(p_s)) {
                expected = MainCanvas.halfTurn - expected;
                if (actual > MainCanvas.threeQuarterTurn) {
                    actual = MainCanvas.halfTurn;
                }
            } else {
                if (actual > MainCanvas.halfTurn) {
                    actual = 0;
                }
            }
            // The comparison is strict, so on a tie the lower row wins.
            if (Math.abs(actual - expected) < bestDiff) {
                bestDiff = Math.abs(actual - expected);
                bestRow = row;
            }
        }
        return bestRow;
    }

    /**
     * Converts a direction into an offset of whole maxStep steps from rowRadius, positive meaning
     * up on screen.
     */
    static int computeStep(int dx, int dy, int rowRadius, int maxStep) {
        // Screen y grows downward, so the sign is flipped. It is flipped back while baseY is
        // negative.
        int y = -dy;
        if (baseY < 0) {
            y = -y;
        }
        boolean neg = false;
        if (y < 0) {
            y = -y;
            neg = true;
        }
        int angle = 0;
        if (dx != 0) {
            if (y > 0) {
                angle = angleFromDelta(dx, y);
            }
        } else {
            angle = y >= 0 ? MainCanvas.quarterTurn : MainCanvas.threeQuarterTurn;
        }
        // Angles pointing behind are mirrored into the front half.
        if (angle >= MainCanvas.quarterTurn + maxStep) {
            angle = MainCanvas.halfTurn - angle;
        }
        // round to the nearest step
        int dir = angle + (angle > 0 ? maxStep >> 1 : -maxStep >> 1);
        // With a 360-unit turn and maxStep 15, an angle of 40 gives (40 + 7) / 15 = 3.
        dir /= maxStep;
        // One step past vertical is clamped back to vertical.
        if (dir == MainCanvas.quarterTurn / maxStep + 1) {
            dir = MainCanvas.quarterTurn / maxStep;
        }
        if (neg) {
            dir = -dir;
        }
        return rowRadius + dir;
    }

    /**
     * Draws the shadow ellipse, at least 2 wide and 10 high, under the unit's box centre.
     */
    static void drawMarker(Object[] p_s) {
        int width = ((int[]) p_s[9])[2] - ((int[]) p_s[9])[0] + 15;
        int startX = ((int[]) p_s[9])[0] + ((int[]) p_s[9])[2] >> 1;
        if (width < 2) {
            width = 2;
        }
        int y = (((int[]) p_s[0])[8] + 1) / 20 * 20;
        boolean hidden = false;
        // -86065491 marks an unset ground position
        if (((int[]) p_s[6])[11] != -86065491) {
            y = ((int[]) p_s[6])[11] + 5;
            ((int[]) p_s[6])[11] = -86065491;
        } else if (!isOnGround(p_s) || ((int[]) p_s[0])[18] == 131072
                || ((int[]) p_s[0])[18] == 196608 || baseY < 0) {
            // search downward for the ground
            while (cellAt(startX, y) < 12) {
                y += 20;
                // The search stops once it leaves the view's vertical span, and the shadow is then
                // not drawn.
                if (!isBetween(y, GameBoard.viewRect[1],
                        GameBoard.viewRect[3])) {
                    hidden = true;
                    break;
                }
            }
            int tid;
            // Cells 12..17 also leave their 20-pixel cell rectangle in bounds.
            if ((tid = cellAt(startX, y)) >= 12 &&
                    tid <= 17) {
                int[] tt;
                (tt = bounds)[0] = startX / 20 * 20;
                tt[1] = y - 1;
                tt[2] = tt[0] + 20;
                tt[3] = y + 20;
            }
        } else {
            y = ((int[]) p_s[0])[8];
        }
        if (!hidden) {
            MainCanvas.graphics.setColor(0);
            // While timed and not in state 131072, the unit's own y is used instead of the ground
            // found above.
            MainCanvas.graphics.fillArc(
                    startX - SpriteModel.frameOffsets[0][13] - width / 2,
                    ((((int[]) p_s[0])[18] != 131072 && isTimed)
                            ? ((int[]) p_s[0])[8]
                            : y) - SpriteModel.getBaseline() - 5,
                    width, 10, 0, 360);
        }
    }

    static boolean isFlagged256(Object[] p_s) {
        return hasFlag(p_s, 256);
    }

    static void handleState(Object[] p_s) {
        switch (((int[]) p_s[0])[19]) {
            case 0:
                clearOffsets(p_s);
                setMode(p_s, 101);
                return;
            case 1:
                if (lastTarget != null) {
                    aimTowardTarget(p_s, 121, 1);
                    return;
                }
                setMode(p_s, 101);
                return;
            case 3:
                aimTowardTarget(p_s, 108, 0);
                alignToTrack(p_s, 0, 108);
                return;
            case 6:
                setModeFlagsAndReset(p_s, 133, 0);
                clearOffsets(p_s);
                idCounter = 32;
                addValueAt(p_s, -commandX);
                // Reaching zero moves the unit to 458752, the state isFinalState checks for.
                if (getValueAt(p_s) <= 0) {
                    moveTo(p_s, 458752, 701);
                }
                GameBoard.playSound(13);
                ((int[]) createDefault()[0])[18] = 6;
                break;
            case 17:
                if (lastTarget != null) {
                    aimTowardTarget(p_s, 121, 0);
                    return;
                }
                setModeFlags(p_s, 101, 0);
                return;
            default:
                break;
        }
    }

    /**
     * Returns whether any selected flag was set. When flag is true, each selected flag is also
     * cleared.
     */
    static boolean clearFlags(int mask, boolean flag) {
        boolean result = false;
        if ((mask & 0x1) != 0) {
            result |= needsRedraw;
            needsRedraw &= !flag;
        }
        if ((mask & 0x2) != 0) {
            result |= canDrag;
            canDrag &= !flag;
        }
        if ((mask & 0x4) != 0) {
            result |= isMoving;
            isMoving &= !flag;
        }
        if ((mask & 0x8) != 0) {
            result |= crouching;
            crouching &= !flag;
        }
        if ((mask & 0x10) != 0) {
            result |= finished;
            finished &= !flag;
        }
        if ((mask & 0x20) != 0) {
            result |= gameOver;
            gameOver &= !flag;
        }
        if ((mask & 0x40) != 0) {
            result |= isDamaged;
            isDamaged &= !flag;
        }
        if ((mask & 0x80) != 0) {
            result |= followEnabled;
            followEnabled &= !flag;
        }
        if ((mask & 0x100) != 0) {
            result |= isAnimating;
            isAnimating &= !flag;
        }
        // Key bits are only read and never cleared.
        if ((mask & 0x400) != 0) {
            result |= MainCanvas.isKeyPressed(16);
        }
        if ((mask & 0x200) != 0) {
            result |= MainCanvas.isKeyPressed(6);
        }
        return result;
    }

    /**
     * Kind 17 is blocked only when no live, solid, passable unit stands inside its box.
     */
    static boolean isBlocked(Object[] p_s) {
        boolean result;
        if (((int[]) p_s[0])[5] == 17) {
            computeDrawBox(p_s);
            int count = 0;
            // The scan stops at the first null entry, so units after a gap are ignored.
            for (int i = 0; i < unitList.length &&
                    unitList[i] != null; i++) {
                Object[] t;
                if (isSolidType(t = unitList[i]) && !hasState(t, 4096) &&
                        !hasState(t, 32) && isPassable(t)
                        && pointInRect(((int[]) t[0])[7], ((int[]) t[0])[8], (int[]) p_s[9])) {
                    count++;
                }
            }
            result = count == 0;
        } else {
            result = hasState(p_s, 4096) ||
                    (isSolidType(p_s) && !isPassable(p_s)) ||
                    hasState(p_s, 32);
        }
        return result;
    }
}
