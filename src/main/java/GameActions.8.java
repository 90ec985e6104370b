public final class GameActions implements Config, ScreenLayout, Map {

    static Object[][] playerSlots = new Object[4][];
    static Object[] playerState;
    static Object[][] cachedObjects = new Object[25][];
    static int[] cachedSpriteKeys = new int[25];
    static boolean paused = false;

    public static boolean boosting;
    public static boolean crashing;
    public static boolean isActive;
    public static boolean gameOver;
    public static boolean isMoving;
    public static boolean accelerating;
    public static boolean dirty;
    public static boolean waiting;
    public static int currentIndex = -1;
    static Object[][][] layers = new Object[15][][];
    static int[] bucketCounts = new int[4];
    static int[] bounds = new int[4];
    static int bufferIndex;
    static int leftEdgeTile;
    static int downKind;
    static boolean initialized = false;
    public static boolean hintsEnabled = true;
    public static boolean vibrationEnabled = false;
    public static boolean soundMuted = false;
    // -86065491 marks a value that has not been set
    public static int unsetValue = -86065491;
    public static boolean demoMode = false;
    public static int viewRange = 1280;
    private static boolean zoneCheckEnabled = false;
    static int stepIndex = 0;
    static int stepSize = 1;
    /**
     * The first two entries start unset.
     */
    static final int[] defaultParams = {-86065491, -86065491, 5};
    static boolean actionsLocked = false;
    static Object[] currentTarget = null;
    static Object[] previousTarget = null;
    static Object[] pendingTarget = null;
    static Object[] heldObject = null;
    static int anchorX;
    static int anchorY;
    public static int triggerMask = -1;
    // Triples of (result, lower bound, upper bound)
    static final int[] zoneTable = {3, 0, 30, 2, 30, 100, 1, 100, 160, 0, 160, 200};
    /**
     * Multiplying before dividing keeps precision in integer math. For example, a BASE_UNIT of 16
     * gives 16 * 18 / 10 = 28.
     */
    public static final int[] scaledUnits = {ScreenLayout.BASE_UNIT * 18 / 10, ScreenLayout.BASE_UNIT * 18 / 10,
            ScreenLayout.BASE_UNIT * 18 / 10};

    static void finishTurnAll() {
        // Already in action 62: returning keeps the start below from restarting it each call.
        if (getActionId(playerState) == 62) {
            return;
        }
        Object[] slot = GameBoard.hero;
        // triggerMask defaults to -1, so every bit test passes until it is set. Bit 1 tests slot
        // 13 and, unlike the others, leaves speed X unchanged.
        if ((triggerMask & 1) != 0 && ((int[]) slot[0])[13] >= 0) {
            setVelocity(slot, 0, 768);
            setFlaggedState(slot, 0x20000, 204);
        }
        if ((triggerMask & 2) != 0 && ((int[]) slot[0])[12] <= 0) {
            setSpeedX(slot, 0);
            setVelocity(slot, 0, 768);
            setFlaggedState(slot, 0x20000, 204);
        }
        if ((triggerMask & 4) != 0 && ((int[]) slot[0])[12] <= 0) {
            setSpeedX(slot, 0);
            setVelocity(slot, 0, 768);
            setFlaggedState(slot, 0x20000, 204);
        }
        if ((triggerMask & 0x40) != 0 && ((int[]) slot[0])[12] >= 0) {
            setSpeedX(slot, 0);
            setVelocity(slot, 0, 768);
            setFlaggedState(slot, 0x20000, 204);
        }
        if ((triggerMask & 0x80) != 0 && ((int[]) slot[0])[12] >= 0) {
            setSpeedX(slot, 0);
            setVelocity(slot, 0, 768);
            setFlaggedState(slot, 0x20000, 204);
        }
        if (isOnGround(slot) && ((int[]) slot[0])[12] != 0 && ((int[]) slot[0])[13] != 0) {
            stopMovement(slot);
        } else {
            // The limit is the bottom of the bounds, slot 3, plus 41.
            if (isPastLimit(((int[]) slot[0])[7], ((int[]) slot[9])[3] + 1 + 40)) {
                startAction(slot, 62, 65536, 0);
            }
        }
    }

    static void chooseFacing(Object[] obj) {
        int m = ObjectController.angleBetween(
                getCenterX(playerState),
                getCenterY(playerState),
                ((int[]) obj[0])[7],
                ((int[]) obj[0])[8]);

        // When flag 1 is set, the angle is mirrored to half a circle minus m.
        if (hasFlag(playerState, 1)) {
            m = (Canvas.fullCircle * 180) / 360 - m;
        }

        // The thresholds are 60, 45 and 30 degrees as fractions of Canvas.fullCircle. The
        // comparisons are strict, so exactly 60 degrees selects 68.
        if (m > (Canvas.fullCircle * 60) / 360) {
            setMode(playerState, 67);
        } else if (m > (Canvas.fullCircle * 45) / 360) {
            setMode(playerState, 68);
        } else if (m > (Canvas.fullCircle * 30) / 360) {
            setMode(playerState, 69);
        } else {
            setMode(playerState, 65);
        }

    }

    public static int defaultSpeed = 7;
    public static int brakeRate = 15;
    public static int baseWidth = 9;
    public static int defaultScale = 1;
    public static int acceleration = 2;
    public static int baseRate = 6;

    public static void showMovePath(Object[] obj) {
        Sprite sp;

        // obj[10] may be null, in which case only the path is drawn.
        if (obj[10] != null) {
            final int screenX = (((int[]) obj[0])[7] - Sprite.layerOffsets[0][13]);
            final int screenY = (((int[]) obj[0])[8] - Sprite.getOffsetY());

            (sp = (Sprite) obj[10]).x = screenX;
            sp.y = screenY;
            ((Sprite) obj[10]).update();

        }

        // Precedence makes this (not final and state 4) or state 3 or state 2, so the isFinalState
        // check only gates state 4.
        if (!isFinalState() && ((int[]) obj[0])[19] == 4
                || ((int[]) obj[0])[19] == 3
                || ((int[]) obj[0])[19] == 2) {
            Object[] tgt;
            int targetX;
            int targetY;
            int startX;
            int startY;

            tgt = GameBoard.hero;
            startX = getCenterX(tgt);
            startY = getCenterY(tgt);
            targetX = ((int[]) obj[0])[7];
            targetY = ((int[]) obj[0])[8];

            if (((int[]) obj[0])[19] == 2) {
                int[] rect = findZoneRect(tgt, bounds, 0);
                // Midpoint of the zone rectangle, (x0 + x1) / 2, used as the path origin in state
                // 2.
                startX = (rect[0] + rect[2]) >> 1;
                startY = (rect[1] + rect[3]) >> 1;
            }

            final int originX = startX;
            final int originY = startY;
            final int angle = directionTo(startX, startY, targetX, targetY);
            if (((int[]) obj[0])[19] == 2) {
                // Path length grows in steps of 24. For example, 0 in slot 21 gives 24 and 2 gives
                // 72.
                final int l = (((int[]) obj[0])[21] + 1) * 24;
                final int[] pos = ObjectController.polarToVector(l, angle);
                final int endX = originX + pos[0];
                // Clamps the end point so the path never runs past the object's own position on
                // either axis.
                targetX = (endX > originX) ? Math.min(endX, ((int[]) obj[0])[7])
                        : Math.max(endX, ((int[]) obj[0])[7]);
                final int endY = originY + pos[1];
                targetY = (endY > originY) ? Math.min(endY, ((int[]) obj[0])[8])
                        : Math.max(endY, ((int[]) obj[0])[8]);
            }

            // 8.8 fixed point
            final int fromX = originX << 8;
            final int toY = targetY << 8;
            final int toX = targetX << 8;
            final int fromY = originY << 8;

            final int pathAngle = directionTo(fromX, fromY, toX, toY);
            final int TW = GameBoard.tileLayers[9].frameWidth(
                    0);
            final int TH = GameBoard.tileLayers[9].frameHeight(
                    0);

            int v0 = fromX, v1 = fromY;

            int left;
            int right;
            if (fromX < toX) {
                left = (fromX >> 8) - GameBoard.cameraX;
                right = (toX >> 8) - GameBoard.cameraX;
            } else {
                right = (fromX >> 8) - GameBoard.cameraX;
                left = (toX >> 8) - GameBoard.cameraX;
            }

            int top;
            int bottom;
            if (fromY < toY) {
                top = (fromY >> 8) - GameBoard.cameraY;
                bottom = (toY >> 8) - GameBoard.cameraY;
            } else {
                bottom = (fromY >> 8) - GameBoard.cameraY;
                top = (toY >> 8) - GameBoard.cameraY;
            }

            // Every saveClip here is paired with the restoreClip after the loop. The clip keeps
            // the tiles inside the path's bounding box.
            GameBoard.saveClip();

            Canvas.setClip(Canvas.graphics, left, top,
                    right - left, bottom - top);

            int i = 0;
            // The +1 keeps steps at least 1, so the divisions below never divide by zero and the
            // do-while draws at least one tile. For example, a 100 by 40 box with 16 by 16 tiles
            // gives max(6, 2) + 1 = 7 steps.
            final int steps = (
                    Math.max(
                            (right - left) / TW,
                            (bottom - top) / TH))
                    + 1;

            final int ddx;
            final int ddy;
            // Per-step deltas are in 8.8 fixed point, like v0 and v1. pathAngle, taken from the
            // fixed-point endpoints, picks the sign pair used.
            if (pathAngle > 768) {
                ddx = ((right - left)
                        << 8)
                        / steps;
                ddy = -((bottom - top)
                        << 8)
                        / steps;
            } else {
                ddx = (-((right - left)
                        << 8)
                        / steps);
                ddy = (-((bottom - top)
                        << 8)
                        / steps);
            }

            do {
                GameBoard.tileLayers[9].drawFrame(Canvas.graphics, 0,
                        (v0 >> 8) - GameBoard.cameraX,
                        (v1 >> 8) - GameBoard.cameraY, 0, 0, 0);
                i++;
                v0 += ddx;
                v1 += ddy;

            } while (i < steps);

            GameBoard.restoreClip();
        }
    }

    static boolean isSolidCheck(Object[] obj) {
        // False only for a solid type in state 114 or 115.
        return !isSolidType(obj)
                || (((int[]) obj[0])[19] != 114 && ((int[]) obj[0])[19] != 115);
    }

    static boolean isSolidType(Object[] obj) {
        return (((int[]) obj[0])[5] == 11
                || ((int[]) obj[0])[5] == 27
                || ((int[]) obj[0])[5] == 29
                || ((int[]) obj[0])[5] == 30
                || ((int[]) obj[0])[5] == 35
                || ((int[]) obj[0])[5] == 54
                || ((int[]) obj[0])[5] == 56
                || ((int[]) obj[0])[5] == 59
                || ((int[]) obj[0])[5] == 63);
    }

    static boolean canAct(Object[] obj) {
        // Type 56 in state 1 cannot act, whatever its capabilities.
        return !(((int[]) obj[0])[5] == 56
                && ((int[]) obj[0])[19] == 1)
                && hasCapability(obj, 2);
    }

    static void resetPrimaryValue(Object[] aa) {
        // Resets the primary value to 4.
        setPrimaryValue(aa, 0, 4);
    }

    private static void setPrimaryValue(Object[] aa, final int t, final int nm) {
        // Primary and secondary values sit side by side at the type's int offset for group 14, at
        // +0 and +1.
        final int index = 0 + ObjectController.intSlotOffset(((int[]) aa[0])[5], 14);
        ((int[]) aa[6])[index] = nm;
    }

    public static int getSecondaryValue(Object[] aa) {
        final int index = 1 + ObjectController.intSlotOffset(((int[]) aa[0])[5], 14);
        return ((int[]) aa[6])[index];
    }

    public static void setSecondaryValue(Object[] aa, final int nm) {
        final int index = 1 + ObjectController.intSlotOffset(((int[]) aa[0])[5], 14);
        ((int[]) aa[6])[index] = nm;
    }

    static void handleAction(Object[] obj, int s, boolean k) {

        stopMovement(obj);

        if (!k) {
            if (s < 0) {
                setFlaggedState(obj, 0, 1);
            } else {
                faceTowards(obj, playerState);
            }
            return;
        }
        // Unless slot 6 is 1, requests 2 and 110 fall back to 1.
        if (((int[]) obj[7])[6] != 1
                && (s == 2 || s == 110)) {
            s = 1;
        }
        // The lock is checked first and overrides every request, including slot 6 being 2.
        if (actionsLocked) {
            changeState(obj, 111);
        } else if (((int[]) obj[7])[6] == 2) {
            setFlaggedState(obj, 65536, 121);
        } else if (s == 3) {
            // Request 3 does nothing until more than 10 state ticks have passed.
            if (GameBoard.stateTicks > 10) {
                if (getCenterY(obj) == getCenterY(playerState)) {
                    changeState(obj, 105);
                } else {
                    changeState(obj, 109);
                }
            }
        } else if (s == 2) {
            // Request 2 probes one unit on the opposite side from request 0.
            if (isBlockedAt(obj,
                    (isFlipped(obj)
                            ? (((int[]) obj[0])[7] + 1)
                            : (((int[]) obj[0])[7] - 1)))) {
                changeState(obj, 109);
            } else {
                changeState(obj, 107);
                final int[] rect = findZoneRect(obj, bounds, 0);
                // The projectile starts at the zone centre and is aimed at half a circle when
                // flipped, otherwise 0.
                spawnProjectile(obj, 0, 2560,
                        (rect[0] + rect[2]) >> 1,
                        (rect[1] + rect[3]) >> 1, isFlipped(obj) ? Canvas.halfCircle : 0);
            }
        } else if (s == 1) {
            final int lastState = getLastState(obj);
            if (lastState != 110 && lastState != 107) {
                changeState(obj, 109);
            } else {
                changeState(obj, 106);
            }
        } else if (s == 0) {
            if (isBlockedAt(obj,
                    (isFlipped(obj)
                            ? (((int[]) obj[0])[7] - 1)
                            : (((int[]) obj[0])[7] + 1)))) {
                changeState(obj, 109);
            } else {
                changeState(obj, 110);
            }
        }
    }

    /**
     * Scans the (result, lower, upper) triples in order and the first match wins. Ranges are
     * half-open. With zoneTable, a distance of 30 gives 2 and a distance of 200 or more gives -1.
     */
    static int findZoneIndex(Object[] obj, int[] zones) {
        final int pos = distanceBetween(obj, GameBoard.hero);

        for (int i = 0; i < zones.length / 3; i++) {
            if (pos >= zones[i * 3 + 1] && pos < zones[i * 3 + 2]) {
                return zones[i * 3];
            }
        }
        return -1;
    }

    private static void drawUnit(Object[] obj, int v) {
        final int screenX = (((int[]) obj[0])[7] - Sprite.layerOffsets[0][13]);
        final int screenY = (((int[]) obj[0])[8] - Sprite.getOffsetY());

        if (((Sprite) obj[10]).paletteIndex != -1) {

            // The animation's palette is swapped for the sprite's override and restored after
            // drawing. -1 means no override.
            final int num = getAnimation(obj).getPalette();

            getAnimation(obj).setPalette(((Sprite) obj[10]).paletteIndex);
            getAnimation(obj).draw(
                    Canvas.graphics,
                    getActionId(obj),
                    getActionFrame(obj),
                    screenX,
                    screenY,
                    ((Sprite) obj[10]).orientation, 0, 0);
            getAnimation(obj).setPalette(num);

        } else {
            getAnimation(obj).draw(
                    Canvas.graphics,
                    getActionId(obj),
                    getActionFrame(obj),
                    screenX,
                    screenY,
                    ((Sprite) obj[10]).orientation, 0, 0);
        }

    }

    static boolean handleEvent(Object[] obj, int eventType) {
        switch (eventType) {
            case -2:
            case -1: {
                setFlag(obj, 0x80);
                // The primary target is looked up only for a positive id. It falls back to the
                // hero whenever the slot is still null.
                if (((int[]) obj[7])[10] > 0)
                    ((Object[][]) obj[8])[0] = findObjectById(((int[]) obj[7])[10]);
                if (((Object[][]) obj[8])[0] == null)
                    ((Object[][]) obj[8])[0] = GameBoard.hero;
                // The secondary target and flag 0x02 are set only when id 11 is positive.
                if (((int[]) obj[7])[11] > 0) {
                    ((Object[][]) obj[8])[1] = findObjectById(((int[]) obj[7])[11]);
                    setFlagValue(obj, 0x02);
                }
            }
                break;
            case 0: {

                final Object[] entity = ((Object[][]) obj[8])[0];
                final boolean v = rectsOverlap((int[]) obj[9], (int[]) entity[9]);

                // State flow here is 0 to 1, then 1 to 2 on overlap, then 2 either back to 1 or on
                // to 3.
                switch (((int[]) obj[0])[19]) {
                    case 0:
                        changeState(obj, 1);
                        break;
                    case 1:

                        // An overlap with the player does not count while the player is in state
                        // 5.
                        if (v && (entity != playerState || ((int[]) playerState[0])[19] != 5)) {
                            clearFlag(obj, 0x80);
                            changeState(obj, 2);
                        }
                        break;
                    case 2:
                        if (v) {
                            clearFlag(obj, 0x80);
                            if (zoneCheckEnabled && GameBoard.stageModes[GameBoard.stageIndex] == 2
                                    && !isOnTargetState(obj)) {
                                changeState(obj, 3);
                                setFlag(obj, 4096);
                            }
                        } else {
                            setFlag(obj, 0x80);
                            // Bit 0 of slot 13 sends the object to state 3 when overlap is lost,
                            // instead of back to 1.
                            if ((((int[]) obj[7])[13] & 1) != 0) {
                                changeState(obj, 3);
                                setFlag(obj, 4096);
                            } else {
                                changeState(obj, 1);
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
                break;
            case 6: {
                clearFlag(obj, 0x80);
            }
                break;
            default:
                break;
        }
        // Every event type reports handled.
        return true;

    }

    public static void centerCursor(Object[] obj) {
        final int screenX = (((int[]) obj[0])[7] - Sprite.layerOffsets[0][13]);
        final int screenY = (((int[]) obj[0])[8] - Sprite.getOffsetY());

        Sprite sp;
        (sp = (Sprite) obj[10]).x = screenX;
        sp.y = screenY;
        ((Sprite) obj[10]).update();
    }

    /**
     * Returns the shared bucketCounts array, which the next call overwrites. Callers that keep the
     * pair must copy it.
     */
    public static int[] getScratchPos(Object[] obj) {
        final int[] ss = bucketCounts;
        final int u = 0 + ObjectController.intSlotOffset(((int[]) obj[0])[5], 10);

        ss[0] = ((int[]) obj[6])[u];
        ss[1] = ((int[]) obj[6])[u + 1];

        return ss;
    }

    public static void addPosition(Object[] obj, int x, int y) {
        // Once a position is stored, later calls are relative to it
        if (hasFlag(obj, 0x100000) && GameBoard.stageModes[GameBoard.stageIndex] != 2) {
            x += getScratchPos(obj)[0];
            y += getScratchPos(obj)[1];
        }

        final int u = 0 + ObjectController.intSlotOffset(((int[]) obj[0])[5], 10);

        ((int[]) obj[6])[u] = x;
        ((int[]) obj[6])[u + 1] = y;
        // Set after the store, so the very first call is absolute.
        setFlag(obj, 0x100000);
    }

    static boolean isFreeCell(int x, int y) {
        // With no obstacle every cell is free.
        if (GameBoard.obstacle != null
                && pointInRect(x, y, ((int[]) GameBoard.obstacle[9]))) {
            return false;
        }
        return true;
    }

    static boolean isOnTarget(Object[] obj) {
        if (GameBoard.obstacle != null
                && rectsOverlap(
                        ((int[]) obj[9]),
                        ((int[]) GameBoard.obstacle[9]))) {
            return true;
        }
        return false;
    }

    static Object[] getLayerObject(Object[] obj, int index) {
        // Layer object slots start at group 6 of the type's object offsets.
        final int slot = 0 + ObjectController.objectSlotOffset(((int[]) obj[0])[5], index + 6);
        return ((Object[][]) obj[8])[slot];
    }

    static void setLayerObject(Object[] obj, int type, Object[] entity) {
        final int slot = 0 + ObjectController.objectSlotOffset(((int[]) obj[0])[5], type + 6);
        ((Object[][]) obj[8])[slot] = entity;
    }

    public static Object[] createSprite(Object[] aa, int x, int y, int defaultSeq, int slot) {
        return createSpriteAt(aa, x, y, 13, defaultSeq, slot);
    }

    public static Object[] createSpriteAt(Object[] aa, int posX, int posY,
            int layer, int seq, int slot) {
        final Object[] target = acquireObject(-5,
                posX, posY, seq, 0,
                GameBoard.tileLayers[layer]);
        setLayerObject(aa,
                slot,
                target);
        ((int[]) target[0])[9] = 400;
        return target;
    }

    static void applyZoneEffect(Object[] obj, int[] t) {
        applyZoneEffectWith(obj, t, -86065491, -86065491);
    }

    static void applyZoneEffectTimed(Object[] obj, int[] t, int value) {
        applyZoneEffectWith(obj, t, -86065491, value);
    }

    // t holds triples of (state, mode, options)
    private static void applyZoneEffectWith(Object[] obj, int[] t, int value, int value2) {

        for (int i = 0; i < t.length / 3; i++) {
            if (((int[]) obj[0])[19] == t[i * 3]) {
                // -86065491 means no timed value was given, so the plain mode is set.
                if (value2 != -86065491) {
                    setModeTimed(obj, t[i * 3 + 1], value2);
                } else {
                    setMode(obj, t[i * 3 + 1]);
                }
                // Bit 0 of the options keeps the object moving. Only the first triple whose state
                // matches is applied.
                if ((t[i * 3 + 2] & 1) == 0)
                    stopMovement(obj);
                return;
            }
        }
    }

    public static void resetTargetState(Object[] aa) {

        switch (((int[]) aa[0])[19]) {
            case 114: {

                // Spawns the marker on the frame two before the last, once per pass through the
                // animation.
                if (((Sprite) aa[10]).frameIndex == ((Sprite) aa[10]).frameCount() - 2) {
                    final Object[] marker;

                    marker = acquireObject(-4,
                            ((int[]) aa[0])[7],
                            ((int[]) aa[0])[8], 2, 0,
                            GameBoard.tileLayers[21]);
                    ((int[]) marker[0])[9] = 401;

                    final int[] zrect;

                    zrect = lastTargetRect(aa);

                    setPosition(marker,
                            (zrect[0] + zrect[2]) >> 1,
                            (zrect[1] + zrect[3]) >> 1);
                }

            }
                break;
            default:
                break;
        }

        getAnimation(aa).advance(1);

        {
            final int maxRate = 4;
            final Object[] hz = aa;

            int value = ((int[]) hz[6])[0
                    + ObjectController.intSlotOffset(((int[]) hz[0])[5], 14)];

            // Counts the primary value down by one per call and stops at 0. drawUnit runs either
            // way.
            if (value > 0 && (maxRate - value) < maxRate) {
                value--;
                drawUnit(hz, 0);
                setPrimaryValue(hz,
                        0, value);
            } else {
                drawUnit(hz, 0);
            }
        }

        // The timer decrements except in state 112, and it never goes below 0.
        if (((int[]) aa[0])[19] != 112
                && getTimer(aa) > 0) {
            setTimer(aa,
                    getTimer(aa) - 1);
        }
    }

    private static boolean containsValue(int value, int[] array) {
        for (int j = 0; j < array.length; j++) {
            if (array[j] == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean dispatchAction(Object[] obj, int eventType, int action, int[] scripts,
            int[] codes, int frame) {
        switch (eventType) {
            case 0: {

                // Event 0 is handled only when the current state is listed in scripts, and event 2
                // only when the action is listed. Otherwise the result is false.
                if (!containsValue(((int[]) obj[0])[19], scripts)) {
                    return false;
                }
                switch (((int[]) obj[0])[19]) {
                    case 6:
                        if (canAdvance(obj)) {
                            // After finishing the turn, a busy object goes to state 3 and any
                            // other object resumes idle.
                            finishTurn(obj, true);
                            if (isBusy(obj)) {
                                changeState(obj, 3);
                                break;
                            }
                            resumeIdle(obj);
                        }
                        break;

                    case 2: {
                        // Probe the cell just ahead in the direction of travel
                        final boolean val = ((((int[]) obj[0])[12] > 0)
                                ? cellValueAt(
                                        ((int[]) obj[9])[2] + 1,
                                        getCenterY(obj))
                                : cellValueAt(
                                        ((int[]) obj[9])[0] - 1,
                                        getCenterY(obj))) >= 20;

                        if (isBusy(obj) || val) {
                            clearTarget(obj);
                            changeState(obj, 3);
                        }

                    }
                        break;
                    default:
                        resumeIdle(obj);
                        break;
                }
            }
                return true;
            case 2: {
                if (!containsValue(action, scripts)) {
                    return false;
                }
                switch (action) {
                    case 4:
                        resetFlagsAll(obj);

                        // Action 4 goes to state 2 only if scripts also lists 2, otherwise to
                        // state 6.
                        if (containsValue(2, scripts)) {
                            changeState(obj, 2);

                        } else {
                            changeState(obj, 6);
                        }

                        break;
                    case 3: {
                        stopMovement(obj);
                        // Timed values differ by action: 3 uses 4, 7 uses 6 and 6 uses 7.
                        applyZoneEffectTimed(obj, codes, 4);
                    }
                        break;
                    case 2: {
                        applyZoneEffect(obj, codes);
                        setTimerValue(obj, frame, 0);
                    }
                        break;

                    case 7:
                        applyZoneEffectTimed(obj, codes, 6);
                        break;
                    case 6:

                        applyZoneEffectTimed(obj, codes, 7);
                        break;
                    default:
                        applyZoneEffect(obj, codes);

                        break;
                }

            }
                return true;
            default:
                break;
        }

        return false;
    }

    static Object[] createDefaultMarker(Object[] obj) {
        return createMarker(obj, 2);
    }

    static Object[] createMarker(Object[] obj, int inspector) {
        final Object[] marker;

        marker = acquireObject(-4,
                ((int[]) obj[0])[7],
                ((int[]) obj[0])[8], 2, 0, GameBoard.tileLayers[21]);

        ((int[]) marker[0])[9] = 401;

        int[] zrect;

        zrect = lastTargetRect(obj);
        // With no last target rectangle, the marker is centred on the object's own bounds.
        if (zrect == null)
            zrect = ((int[]) obj[9]);

        setPosition(marker,
                (zrect[0] + zrect[2]) >> 1,
                (zrect[1] + zrect[3]) >> 1);

        int num = 7;
        // Type 7 triggers effect 9 and all other types trigger effect 7.
        if (((int[]) obj[0])[5] == 7)
            num = 9;

        GameBoard.triggerEffect(num);

        return marker;
    }

    public static void resetTargetPlain(Object[] obj) {
        resetTarget(obj);
    }
}
