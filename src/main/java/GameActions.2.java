public final class GameActions implements Config, ScreenLayout, Map {

    static Object[][] playerSlots = new Object[4][];
    static Object[] playerState;
    private static int[] slotKinds = new int[4];

    static Object[][] objectsByKind = new Object[25][];
    static Object[][] cachedObjects = new Object[25][];
    static int[] cachedSpriteKeys = new int[25];

    private static Object[] targetObject;

    static boolean paused = false;

    public static int defaultSpeed = 7;

    public static int marginX = 13;
    public static int brakeRate = 15;
    public static int baseWidth = 9;
    public static int defaultScale = 1;
    public static int baseRate = 6;

    public static boolean canDrag;

    public static boolean followEnabled;

    public static boolean boosting;

    public static boolean isEnabled;

    public static boolean hasPendingB;

    public static boolean activeMode;

    public static boolean crouching;

    public static boolean gameOver;

    public static boolean isMoving;

    public static boolean isAnimating;

    public static boolean finished;

    public static boolean lapDone;

    public static int currentIndex = -1;

    private static int allocCount;

    private static int peakCount;

    static Object[][][] layers = new Object[15][][];

    static int[] bucketCounts = new int[4];

    private static int[] cachedRoute = null;

    static byte[] byteBuffer;
    static int bufferIndex;

    static int centerKind;
    public static int frameTick;

    public static int offsetDelta;

    public static boolean smoothScroll = true;

    public static boolean debugOverlay = false;

    public static boolean horizontalMode = false;

    public static long pendingStart = -86065491L;

    public static boolean cameraLocked = false;

    public static int cameraDistance = 1280;

    private static boolean resetPending = false;

    static final int[] defaultBounds = { -86065491, -86065491, 5 };

    static int idCounter;

    static boolean flagged = false;

    static int baseY = 768;

    static Object[] currentPath = null;

    static Object[] lastTarget = null;

    static Object[][] activeObjects = new Object[15][];

    static Object[] commandArgs = null;

    public static byte[] bitmap = new byte[64];

    static final int[] rangeTable = { 3, 0, 30, 2, 30, 100, 1, 100, 160, 0, 160, 200 };

    static boolean hadScrollEvent = false;

    /**
     * When a restart is in progress the finished and lap flags are cleared before this frame's
     * update. The draw box is then rebuilt from the new position before event 0 runs, so handlers
     * see the current bounds.
     */
    static void updateState(Object[] obj) {
        if (Level.isRestarting()) {
            finished = false;
            lapDone = false;
        }

        ObjectEvents.updatePosition(obj);
        computeDrawBox(obj);
        ObjectEvents.handleEvent(obj, 0, -1, -1);
    }

    public static void setPhaseFour() {
        currentIndex = 4;
    }

    /**
     * Keeps the current group ([18]) and changes only the index.
     */
    static boolean setTargetX(Object[] obj, int index) {
        return tryMoveTo(obj, ((int[]) obj[0])[18], index, -1, -86065491);
    }

    static boolean moveTo(Object[] obj, int group, int index) {
        return tryMoveTo(obj, group, index, -1, -86065491);
    }

    /**
     * Returns false with nothing changed when the object is already at this group and index, or
     * when event 1 refuses the move. If event 2 returns false, the move has already been stored
     * and is not undone. Unchanged coordinates reach event 2 as -1.
     */
    private static boolean tryMoveTo(Object[] obj, int group, int index, int flags, int sentinel) {
        if (((int[]) obj[0])[18] == group && ((int[]) obj[0])[19] == index) {
            return false;
        }
        if (!ObjectEvents.handleEvent(obj, 1, group, index)) {
            return false;
        }
        int changedGroup = ((int[]) obj[0])[18] != group ? group : -1;
        int changedIndex = ((int[]) obj[0])[19] != index ? index : -1;
        ((int[]) obj[0])[20] = ((int[]) obj[0])[18] + ((int[]) obj[0])[19];
        ((int[]) obj[0])[18] = group;
        ((int[]) obj[0])[19] = index;
        ((int[]) obj[0])[21] = 0;
        ((int[]) obj[0])[22] = 0;
        // -86065491 marks "no pending move"
        ((int[]) obj[0])[4] = -86065491;
        if (!ObjectEvents.handleEvent(obj, 2, changedGroup, changedIndex)) {
            return false;
        }
        return true;
    }

    static void applyPendingMove(Object[] obj) {
        // Runs only for objects with a linked view, a stored pending move and canAdvance.
        if ((LinkedView) obj[10] != null && ((int[]) obj[0])[4] != -86065491 && canAdvance(obj)) {
            // the pending move packs the group in the high bits and the index in the low 16 bits
            int pending = ((int[]) obj[0])[4];
            // If the pending target equals the current position, the index is lowered by one so
            // that tryMoveTo does not reject it as "already there" and the move fires again. For
            // example, 0x30005 becomes group 0x30000 and index 5.
            if ((((int[]) obj[0])[4] & ~0xffff) == ((int[]) obj[0])[18]
                    && (((int[]) obj[0])[4] & 0xffff) == ((int[]) obj[0])[19]) {
                ((int[]) obj[0])[19]--;
            }

            ((int[]) obj[0])[4] = -86065491;
            moveTo(obj, pending & ~0xffff, pending & 0xffff);
        }

    }

    /**
     * The x component is mirrored while the object is busy, and the y component while it has state
     * 2.
     */
    static void moveByOffset(Object[] obj, int dx, int dy) {
        if (isBusy(obj)) {
            dx = -dx;
        }

        if (hasState(obj, 2)) {
            dy = -dy;
        }

        setSize(obj, dx, dy);
    }

    static void updateLinkedPosition(Object[] obj) {
        if ((LinkedView) obj[10] != null) {
            int x = ((int[]) obj[0])[7] - LinkedView.layout[0][13];
            int y = ((int[]) obj[0])[8] - LinkedView.topOffset();
            LinkedView view = (LinkedView) obj[10];
            view.x = x;
            view.y = y;
            ((LinkedView) obj[10]).update();
        }

    }

    /**
     * Bits 20 and up hold [9], bits 10–19 hold the y tile and bits 0–9 hold the x tile. A tile of
     * 1024 or more spills into the next field. For example, [9]=2, tileY=3 and tileX=5 give
     * 2100229.
     */
    private static int packPosition(Object[] obj) {
        return (((int[]) obj[0])[9] << 20) + (FixedMath.toTile(((int[]) obj[0])[8]) << 10)
                + FixedMath.toTile(((int[]) obj[0])[7]);
    }

    /**
     * setX and setY each rebuild the draw box, so a diagonal change rebuilds it twice.
     */
    static void setPosition(Object[] obj, int x, int y) {
        if (x != ((int[]) obj[0])[7] || y != ((int[]) obj[0])[8]) {
            setX(obj, x);
            setY(obj, y);
        }

    }

    static void shiftX(Object[] obj, int amount, int base) {
        setX(obj, ((int[]) obj[0])[7] - base + amount);
    }

    static void shiftY(Object[] obj, int amount, int base) {
        setY(obj, ((int[]) obj[0])[8] - base + amount);
    }

    /**
     * [7] and [0] hold whole units, and [14] holds the same x with 8 fractional bits, so x=10
     * stores 2560. All three must stay in step.
     */
    static void setX(Object[] obj, int x) {
        if (x != ((int[]) obj[0])[7]) {
            int[] state = (int[]) obj[0];
            ((int[]) obj[0])[7] = x;
            state[0] = x;
            ((int[]) obj[0])[14] = x << 8;
            notifyLinked(obj);
        }
    }

    static void setY(Object[] obj, int y) {
        if (y != ((int[]) obj[0])[8]) {
            int[] state = (int[]) obj[0];
            ((int[]) obj[0])[8] = y;
            state[1] = y;
            ((int[]) obj[0])[15] = y << 8;
            notifyLinked(obj);
        }
    }

    public static void centerHorizontally(Object[] obj, boolean unused) {
        // Addition binds tighter than the shift, so this is (left+right)/2. Left 10 and right 30
        // give 20. The y coordinate is kept.
        int[] box = computeHitBox(obj);
        setPosition(obj, box[0] + box[2] >> 1, ((int[]) obj[0])[8]);
    }

    static void setWidth(Object[] obj, int width) {
        ((int[]) obj[0])[12] = width;
    }

    static void setHeight(Object[] obj, int height) {
        ((int[]) obj[0])[13] = height;
    }

    /**
     * Takes values with 8 fractional bits and derives the whole-unit fields from them, so px=2600
     * gives [7]=10. The change test compares against [14] and [15], not the whole units.
     */
    private static void setPixelPosition(Object[] obj, int px, int py) {
        if (px != ((int[]) obj[0])[14] || py != ((int[]) obj[0])[15]) {
            ((int[]) obj[0])[7] = px;
            ((int[]) obj[0])[14] = px;
            ((int[]) obj[0])[15] = py;
            ((int[]) obj[0])[7] = px >> 8;
            ((int[]) obj[0])[0] = px >> 8;
            ((int[]) obj[0])[8] = py >> 8;
            ((int[]) obj[0])[1] = py >> 8;
            notifyLinked(obj);
        }
    }

    /**
     * Objects without a draw box ([9]) skip the rebuild.
     */
    private static void notifyLinked(Object[] obj) {
        if ((int[]) obj[9] != null) {
            computeDrawBox(obj);
        }

    }

    static void setSize(Object[] obj, int width, int height) {
        setWidth(obj, width);
        setHeight(obj, height);
    }

    static void setOffset(Object[] obj, int offsetX, int offsetY) {
        ((int[]) obj[0])[10] = offsetX;
        ((int[]) obj[0])[11] = offsetY;
    }

    static void setBaseOffset(Object[] obj) {
        setOffset(obj, ((int[]) obj[0])[10], ((int[]) obj[0])[11] + 768);
    }

    /**
     * Also zeroes the width ([12]), not only the x offset.
     */
    static void clearOffsetX(Object[] obj) {
        int[] state = (int[]) obj[0];
        ((int[]) obj[0])[10] = 0;
        state[12] = 0;
    }

    static void clearOffsetY(Object[] obj) {
        int[] state = (int[]) obj[0];
        ((int[]) obj[0])[11] = 0;
        state[13] = 0;
    }

    static void clearOffsets(Object[] obj) {
        int[] state = (int[]) obj[0];
        ((int[]) obj[0])[11] = 0;
        state[10] = 0;
        state[13] = 0;
        state[12] = 0;
    }

    static int getStepCount(Object[] obj) {
        return ((int[]) obj[0])[20] & 0xffff;
    }

    public static Object[] createObject(int[] params, Route route) {
        return createWithParams(-5, 1, params, route);
    }

    public static Object[] createObjectOfType(int kind, int[] params) {
        return createWithParams(kind, 1, params, null);
    }

    public static Object[] createDefault() {
        return acquireObject(-6, 0, 0, 0, 0, null);
    }

    /**
     * The id counter restarts at the current allocation count on the first call and whenever it
     * passes 1024, so ids run downward from -1000. Kind 32 shares layer 0 with kind 0. Every other
     * kind uses layer -kind, so kinds outside -14..0 fall outside the 15 layers.
     */
    public static Object[] acquireObject(int kind, int posX, int posY, int extra, int reserved, Route route) {
        if (allocCount == 0 || peakCount > 1024) {
            peakCount = allocCount;
        }

        int id = -1000 - peakCount;
        boolean shared = kind == 32;
        int layer = shared ? 0 : -kind;
        if (layers[layer] == null) {
            if (shared) {
                layers[0] = new Object[10][];
            } else {
                layers[layer] = new Object[10][];
            }
        }

        // reuse a killed object from the pool when one is available
        Object[] reusable = null;
        int used = 0;

        // Each layer pools 10 objects. Slots are filled only in order, so the count of used slots
        // is also the next free slot. The scan stops at the first killed (state 4096) object.
        for (int slot = 0; slot < 10; ++slot) {
            if (layers[layer][slot] != null) {
                ++used;
                if (hasState(layers[layer][slot], 4096)) {
                    reusable = layers[layer][slot];
                    break;
                }
            }
        }

        Object[] result;
        if (reusable == null) {
            if (used < 10) {
                Object[] created = createWithParams(kind, 3, new int[] { id, posX, posY, extra, 24576, 0 }, route);
                layers[layer][used] = created;
                result = created;
            } else {
                // With a full layer and nothing killed, the object is created outside the pool and
                // is never reused.
                result = createWithParams(kind, 3, new int[] { id, posX, posY, extra, 24576, 0 }, route);
            }
        } else {
            // A reused object is released before its params array is rewritten in place and before
            // it is set up again and reinserted with priority 3.
            ObjectEvents.releaseObject(reusable);
            int[] params = (int[]) reusable[7];
            params[0] = id;
            params[1] = posX;
            params[2] = posY;
            params[3] = extra;
            params[4] = 24576;
            params[5] = 0;
            setupObject(reusable, kind, params, route, false);
            ObjectEvents.insertSorted(reusable, 3);
            result = reusable;
        }

        ++allocCount;
        ++peakCount;
        return result;
    }

    private static Object[] createWithParams(int kind, int priority, int[] params, Route route) {
        Object[] obj = createTemplate();
        initObject(obj, kind, params, route);
        ObjectEvents.insertSorted(obj, priority);
        return obj;
    }

    public static boolean hasFlag(Object[] obj, int flag) {
        return (((int[]) obj[0])[17] & flag) != 0;
    }

    public static void setFlag(Object[] obj, int flag) {
        ((int[]) obj[0])[17] |= flag;
    }

    public static void clearFlag(Object[] obj, int flag) {
        ((int[]) obj[0])[17] &= ~flag;
    }

    public static boolean hasState(Object[] obj, int state) {
        return (((int[]) obj[0])[16] & state) != 0;
    }

    /**
     * Only an exact mask of 32 or 4096 raises event 3, so a combined mask raises nothing.
     */
    public static void addState(Object[] obj, int state) {
        ((int[]) obj[0])[16] |= state;
        if (state == 32) {
            ObjectEvents.handleEvent(obj, 3, state, 0);
        } else if (state == 4096) {
            ObjectEvents.handleEvent(obj, 3, state, 0);
        }

    }

    /**
     * Only an exact 32 raises event 4. Clearing 4096 raises no event.
     */
    public static void removeState(Object[] obj, int state) {
        ((int[]) obj[0])[16] &= ~state;
        if (state == 32) {
            ObjectEvents.handleEvent(obj, 4, state, 0);
        }

    }

    /**
     * Objects are killed before pools are emptied. The bitmap and the marked count are cleared
     * last.
     */
    static void resetAll() {
        resetState();
        resetPools();
        Level.markedCount = 0;

        for (int i = 0; i < bitmap.length; ++i) {
            bitmap[i] = 0;
        }

    }

    static void resetState() {
        Level.clear();
        Level.activeScene = null;
        Level.pendingScene = null;
        Level.eventTimer = 0;
        Level.eventStep = 0;
        Level.eventCount = 0;
        Level.eventRunning = false;
        Level.targetId = 0;
        Level.pendingKey = -86065491;
        currentPath = null;
        idCounter = 0;
        Level.resetView();
        smoothScroll = true;
        debugOverlay = false;
        horizontalMode = false;
        cameraLocked = false;
        cameraDistance = 1280;
        offsetDelta = 0;
        frameTick = 0;
        resetPending = false;
        Level.setFocus((Object[]) null);

        // Killed objects stay in their layer slots so acquireObject can reuse them.
        for (int layer = 0; layer < layers.length; ++layer) {
            if (layers[layer] != null) {
                for (int slot = 0; slot < layers[layer].length; ++slot) {
                    if (layers[layer][slot] != null) {
                        kill(layers[layer][slot]);
                    }
                }
            }
        }

        if (Level.overlay != null) {
            baseY = 768;
            flagged = false;
        }

    }

    static void resetPools() {
        for (int i = 0; i < activeObjects.length; ++i) {
            activeObjects[i] = null;
        }

        for (int i = 0; i < objectsByKind.length; ++i) {
            objectsByKind[i] = null;
        }

        commandArgs = null;
        playerState = null;
        Level.clearCache();
        Level.cachedTiles = null;
        Level.activeScene = null;

        // The layer arrays are kept. Each object is released but stays in place.
        for (int layer = 0; layer < layers.length; ++layer) {
            if (layers[layer] != null) {
                for (int slot = 0; slot < layers[layer].length; ++slot) {
                    if (layers[layer][slot] != null) {
                        kill(layers[layer][slot]);
                        ObjectEvents.releaseObject(layers[layer][slot]);
                    }
                }
            }
        }

    }

    /**
     * Only kinds 18 and 20 take params, storing params[0] in [6] and the array itself in [7].
     * Other kinds get a bare template.
     */
    public static Object[] createTyped(int kind, int[] params) {
        Object[] obj = createTemplate();
        switch (kind) {
            case 18:
            case 20:
                ((int[]) obj[0])[6] = params[0];
                obj[7] = params;
                break;
            default:
                break;
        }
        ObjectEvents.insertSorted(obj, 2);
        return obj;
    }

    public static boolean isActive(Object[] obj) {
        return hasState(obj, 1);
    }

    public static void setActive(Object[] obj, boolean active) {
        if (active) {
            addState(obj, 1);
        } else {
            removeState(obj, 1);
        }

    }

    public static void deactivate(Object[] obj) {
        removeState(obj, 1);
    }

    public static void activate(Object[] obj) {
        addState(obj, 1);
    }

    /**
     * For types 1, 10 and 59 the meaning of state 1 is inverted.
     */
    public static boolean isIdle(Object[] obj) {
        if (((int[]) obj[0])[5] != 1 && ((int[]) obj[0])[5] != 10 && ((int[]) obj[0])[5] != 59) {
            return !hasState(obj, 1);
        }
        return hasState(obj, 1);
    }

    public static boolean isBusy(Object[] obj) {
        return !isIdle(obj);
    }

    /**
     * Equal centers count as true in both cases.
     */
    public static boolean isCloserTo(Object[] obj, Object[] other) {
        if (isIdle(other) && getCenterX(other) <= getCenterX(obj)) {
            return true;
        }
        if (isBusy(other) && getCenterX(other) >= getCenterX(obj)) {
            return true;
        }
        return false;
    }

    public static boolean isBehind(Object[] obj, Object[] other) {
        return isCloserTo(other, obj);
    }

    static void updateFacing(Object[] obj, Object[] other) {
        if (!isCloserTo(other, obj)) {
            setActive(obj, !hasState(obj, 1));
        }

    }

    static void toggleActive(Object[] obj) {
        setActive(obj, !hasState(obj, 1));
    }

    public static void setPaused(Object[] obj, boolean pause) {
        if (pause) {
            addState(obj, 2048);
        } else {
            removeState(obj, 2048);
        }

    }

    public static boolean isPaused(Object[] obj) {
        return hasState(obj, 2048);
    }

    /**
     * State 4096 makes the object reusable by acquireObject. Killing does not remove it from its
     * layer.
     */
    public static void kill(Object[] obj) {
        addState(obj, 4096);
        addState(obj, 1024);
        switch (((int[]) obj[0])[5]) {
            case 11:
            case 27:
            case 29:
            case 30:
            case 54:
            case 59:
                spawnWanderer(obj, 15);
                break;
            default:
                break;
        }
    }

    public static void clearDirty(Object[] obj) {
        removeState(obj, 32);
    }

    public static void markDirty(Object[] obj) {
        addState(obj, 32);
    }

    public static void markReady(Object[] obj) {
        if (!hasState(obj, 4096)) {
            addState(obj, 16384);
        }

    }

    public static boolean isLocked(Object[] obj) {
        return hasState(obj, 65536);
    }

    private static boolean isWithinRange(int x, int y) {
        return cellAt(x, y) >= 12;
    }

    /**
     * When baseY is not negative, the cell just below the bottom edge ([3]) is tested. Otherwise
     * the cell just above the top edge ([1]) is tested.
     */
    public static boolean isBlockedVertically(Object[] obj) {
        if (baseY >= 0) {
            return isWithinRange(((int[]) obj[0])[7], ((int[]) obj[9])[3] + 1);
        }
        return isWithinRange(((int[]) obj[0])[7], ((int[]) obj[9])[1] - 1);
    }

    /**
     * Must run before hasRegionFlag, which reads cachedRoute without a null check. Bits are OR-ed
     * without clearing, so repeat calls with the same groups give the same masks. It always
     * returns false.
     */
    public static boolean buildRegionMask() {
        if (cachedRoute == null) {
            cachedRoute = new int[Map.N_SOUNDS + 14];
        }

        for (int type = -14; type < Map.N_SOUNDS; ++type) {
            // negative type ids are stored after the non-negative ones
            int slot = type >= 0 ? type : -type + Map.N_SOUNDS - 1;

            for (int group = 0; group < 16; ++group) {
                for (int entry = 0; entry < Map.TYPE_GROUPS[group].length; ++entry) {
                    if (Map.TYPE_GROUPS[group][entry] == type) {
                        cachedRoute[slot] |= 1 << group;
                    }
                }
            }
        }

        return false;
    }

    public static boolean hasRegionFlag(Object[] obj, int group) {
        int slot = ((int[]) obj[0])[5] >= 0 ? ((int[]) obj[0])[5] : -((int[]) obj[0])[5] + Map.N_SOUNDS - 1;
        // Types below -14 have no slot and report false.
        if (slot < Map.N_SOUNDS + 14) {
            return (cachedRoute[slot] & 1 << group) != 0;
        }
        return false;
    }

    /**
     * The result is about 246/256 of the larger component plus 102/256 of the smaller. (3,4) gives
     * (984+306)>>8 = 5. 246*max+102*min must stay below 2^31.
     */
    public static final int approxDistance(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }

        if (dy < 0) {
            dy = -dy;
        }

        // dx becomes the larger and smaller the smaller component
        int smaller;
        if (dx < dy) {
            smaller = dx;
            dx = dy;
        } else {
            smaller = dy;
        }

        return (dx << 8) + (dx << 3) - (dx << 4) - (dx << 1) + (smaller << 7) - (smaller << 5) + (smaller << 3)
                - (smaller << 1) >> 8;
    }

    static boolean moveWithSpeed(Object[] obj, int targetX, int targetY, int speed) {
        // The arrival radius is about 5/8 of the speed plus 1. Speed 10240 gives 6401.
        return moveCore(obj, targetX, targetY, speed, (Math.abs(speed) >> 1) + (Math.abs(speed) >> 3) + 1, true,
                true, ((int[]) obj[0])[14], ((int[]) obj[0])[15]);
    }

    static boolean moveToward(Object[] obj, int targetX, int targetY) {
        return moveCore(obj, targetX, targetY, 10240, 5120, true, true, ((int[]) obj[0])[14], ((int[]) obj[0])[15]);
    }

    static boolean moveWithRadius(Object[] obj, int targetX, int targetY, int speed, int fromX, int fromY) {
        return moveCore(obj, targetX, targetY, speed, (Math.abs(speed) >> 1) + (Math.abs(speed) >> 3) + 1, true,
                true, fromX, fromY);
    }

    private static boolean moveCore(Object[] obj, int targetX, int targetY, int speed, int radius, boolean moveX,
            boolean moveY, int fromX, int fromY) {
        int dx = targetX - fromX;
        int dy = targetY - fromY;
        int distance = approxDistance(dx, dy);
        boolean arrived = distance <= radius;
        if (!arrived) {
            // a negative dot product means the target was overshot since the last step
            if (hasState(obj, 524288) && ((fromX >> 8) - (targetX >> 8)) * (((int[]) obj[0])[0] - (((int[]) obj[0])[14] >> 8))
                    + ((fromY >> 8) - (targetY >> 8)) * (((int[]) obj[0])[1] - (((int[]) obj[0])[15] >> 8)) < 0) {
                arrived = true;
            }
            addState(obj, 524288);
        }

        if (arrived) {
            removeState(obj, 524288);
        }

        if (arrived) {
            // Type 6 keeps the remaining dx and dy as its size. Other types snap so that the start
            // point lands on the target, x first and then y, while keeping the offset between [14]
            // and fromX.
            switch (((int[]) obj[0])[5]) {
                case 6:
                    setWidth(obj, dx);
                    setHeight(obj, dy);
                    break;
                default:
                    clearOffsets(obj);
                    setPixelPosition(obj, targetX + ((int[]) obj[0])[14] - fromX, ((int[]) obj[0])[15]);
                    setPixelPosition(obj, ((int[]) obj[0])[14], targetY + ((int[]) obj[0])[15] - fromY);
                    break;
            }

            return true;
        }

        // Here distance exceeds radius, so it is positive. Each component is scaled so the step
        // length is about the speed.
        if (dx != 0) {
            setWidth(obj, FixedMath.div(FixedMath.mul(speed, dx), distance));
        }

        if (dy != 0) {
            setHeight(obj, FixedMath.div(FixedMath.mul(speed, dy), distance));
        }

        return false;
    }

    /**
     * Measures the gap between facing draw-box edges. Overlapping boxes give the overlap width as
     * a positive value. A null other gives 0.
     */
    static int distanceBetween(Object[] obj, Object[] other) {
        if (other == null) {
            return 0;
        }
        return Math.abs(getCenterX(other) > getCenterX(obj) ? ((int[]) other[9])[0] - ((int[]) obj[9])[2]
                : ((int[]) obj[9])[0] - ((int[]) other[9])[2]);
    }

    static void clampToBounds(Object[] obj) {
        // The limits are [7] and [8] of the params array, offset by params[1], the spawn x.
        if (((int[]) obj[0])[7] < ((int[]) obj[7])[7] + ((int[]) obj[7])[1]) {
            setX(obj, ((int[]) obj[7])[7] + ((int[]) obj[7])[1]);
        } else if (((int[]) obj[0])[7] > ((int[]) obj[7])[8] + ((int[]) obj[7])[1]) {
            setX(obj, ((int[]) obj[7])[8] + ((int[]) obj[7])[1]);
        }

    }

    static boolean isOutsideBounds(Object[] obj, int x) {
        // Both limits count as inside.
        if (x >= ((int[]) obj[7])[7] + ((int[]) obj[7])[1] && x <= ((int[]) obj[7])[8] + ((int[]) obj[7])[1]) {
            return false;
        }
        return true;
    }

}
