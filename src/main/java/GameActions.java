public final class GameActions implements Config, ScreenLayout, Map {

    //Global Variables
    static Object[][] playerSlots = new Object[4][];
    private static Object[][] pendingLists = new Object[4][];
    static Object playerState[];
    private static int scratch[] = new int[4];
    /**
     * cachedObjects is null-terminated and cachedSpriteKeys is -1-terminated, so every fill must
     * leave room for the terminator.
     */
    static Object[][] objectsByKind = new Object[25][];
    static Object[][] cachedObjects = new Object[25][];
    static int[] cachedSpriteKeys = new int[25];
    static Object[][] unitList = new Object[40][];
    private static Object targetObject[];

    static boolean paused = false;
    public static int defaultSpeed = 7;
    public static int marginX = 13;
    public static int brakeRate = 15;
    public static int baseWidth = 9;
    public static int defaultScale = 1;
    public static int acceleration = 2;
    public static int baseRate = 6;
    public static boolean canDrag;

    public static boolean followEnabled;

    public static boolean boosting;

    public static boolean isEnabled;
    public static boolean crashing;
    public static boolean bounds2;
    public static boolean hasBonus;
    public static boolean isActive;
    public static boolean crouching;
    public static boolean gameOver;
    public static boolean needsRedraw;
    public static boolean isMoving;
    public static boolean accelerating;
    public static boolean braking;
    public static boolean drifting;
    public static boolean isFinished;
    public static boolean isDamaged;
    public static boolean isAnimating;
    public static boolean finished;
    public static boolean lapDone;
    public static int currentIndex = -1;

    private static int allocCount;
    private static int peakCount;
    static Object[][][] layers = new Object[15][][];

    static int []bucketCounts = new int[4];
    static int costTable[] = new int[150];

    private static int cachedRoute[] = null;


    static byte[] byteBuffer;
    static byte[] pathData;

    static int[] bounds = new int[4];
    private static int[] bounds3 = new int[4];

    static int bufferIndex;
    static int queuedCount;
    static int leftEdgeTile;
    static int downKind;
    static int centerKind;
    static int bottomEdgeTile;
    static boolean dirty;
    static boolean rearBlocked;
    static boolean frontBlocked;
    static boolean cornerBlocked;
    static boolean isRunning = false;

    public static int frameTick;
    public static int offsetDelta;

    public static boolean smoothScroll = true;
    public static boolean debugOverlay = false;
    public static boolean horizontalMode = false;
    public static int defaultTicks = -86065491;
    public static long pendingStart = -86065491;
    public static boolean cameraLocked = false;
    public static int cameraDistance = 1280;
    private static boolean skipFlag = false;
    private static int queuedX = -86065491;
    private static int queuedY = -86065491;
    private static int queuedPath = -86065491;
    static int pendingEvents = 0;
    private static int[] speedTable = {300,400,500};
    static int stepSize = 1;
    static final int defaultBounds[] = {-86065491, -86065491, 5};

    private static boolean eventBlocked = false;
    static boolean isDirty = false;
    private static boolean jumpRequested = false;
    private static boolean resetRequested = false;
    static int idCounter;
    static boolean hasTarget = false;

    private static int MAX_SPEED = 256;
    static boolean flagged = false;
    public static boolean showHealth = false;
    static boolean dirtyX = false;
    static boolean dirtyY = false;
    static int baseY = 768;
    private static int lastRightTile;

    static boolean cursorMoved = false;
    private static int inputMask;
    private static int lockMask;
    private static boolean introShown = false;
    private static int gearCooldown;
    private static int pitTimer;
    private static int phase;
    static Object currentPath[] = null;
    static Object lastTarget[] = null;
    static Object lastCar[] = null;
    static Object[][] activeObjects = new Object[15][];
    static Object commandArgs[] = null;
    static int commandType;
    static int commandX;
    static int commandY;
    static int commandZ;
    public static byte[] bitmap = new byte[64];
    static int[] sortedFlags = new int[4];
    public static int pendingFlags = -1;
    static int pendingDirection = -1;
    /**
     * 15/360 of the display width, so a 240-wide display gives 10.
     */
    static final int SIDE_MARGIN = 15 * Display.WIDTH / 360;
    static final int[] spawnTable = {3, 0, 30, 2, 30, 100, 1, 100, 160, 0, 160, 200};
    public static boolean debugMode;
    /**
     * 1.8 tiles, so a 20-unit tile gives 36.
     */
    public static int tileSpan = ScreenLayout.TILE_SIZE * 18 / 10;
    public static final int[] defaultOffsets = {ScreenLayout.TILE_SIZE*18/10,ScreenLayout.TILE_SIZE*18/10,ScreenLayout.TILE_SIZE*18/10};
    static int scoreDelta;
    static long lastTapTime = -1;
    static boolean pendingA = false;
    static boolean wasOnRoad = false;
    static boolean ignoreOverride = false;


    static final int[] rowLimits = new int[] {2,1,0,3,3,0,4,1,0,1,0,0};
    static final int[] colTable = new int[] {2,3,4};
    static final int[] colLimits = new int[] {1001,1,0,1002,0,0};
    private static int auxCounter;
    private static boolean suspended;
    public static boolean autoMode;

    static {
        // Unused tables
        int[] spawnStart = {3, 0, 0, 1, 0, 160};
        int[] startOffset = {0, 0, 150};
        int[] pickupSpawns = {1, 0, 0, 5, 4, 0, 110, 33, 0, 112, 24, 0, 114, 25, 0};
        suspended = false;
        int[] altSpawnStart = {3, 0, 100, 1, 0, 240};
        autoMode = false;
    }

    /**
     * Builds the object record: slot 0 holds the int state (slot 0 starts at 1), slot 1 holds one
     * boolean, and the remaining slots start empty.
     */
    public static Object[] createTemplate() {
        Object[] template = new Object[11];
        template[0] = new int[23];
        ((int[]) template[0])[0] = 1;
        template[1] = new boolean[1];

        Object[] result = template;
        ((int[]) template[0])[4] = -86065491;
        result[7] = null;
        result[8] = null;
        ((boolean[]) result[1])[0] = false;
        return result;
    }




    static void clearTarget() {
        if (GameBoard.selectedObject != null) {
            // Deselects once the player's position leaves the selected object's box.
            if (!pointInRect((((int[]) GameBoard.player[0])[7]), (((int[]) GameBoard.player[0])[8]), (int[]) GameBoard.selectedObject[9])) {
                resetTarget();
                GameBoard.selectedObject = null;
            }
        }

        dirtyX = false;

        clearFlag(GameBoard.uiState, 16);

    }


    static void updateLists(){
        if(hasFlag(GameBoard.selectedObject, 4)){
            ((int[])createDefault()[0])[18] = 0;
        }

        if(hasFlag(GameBoard.selectedObject, 64)){
            GameBoard.enableTargetAction();
        }else{
            GameBoard.disableTargetAction();
        }

        for (Object[] obj = playerSlots[1]; obj != null; obj = (Object[]) obj[2]) {

            // Objects with states 16 and 4096 whose position is inside the selected box are reset
            // to their init record. This happens between events 9 and -1, and a new Sprite is
            // created for them.
            if (hasState(obj, 16) && pointInRect((((int[]) obj[7])[1]), (((int[]) obj[7])[2]), ((int[]) GameBoard.selectedObject[9]))) {
                if (hasState(obj, 4096)) {
                    ObjectController.handleEvent(obj, 9, 0, 0);

                    ((int[]) obj[0])[19] =0;

                    ((int[]) obj[0])[18] = 0;



                    initObject(obj, ((int[]) obj[0])[5], (int[]) obj[7], null);
                    ObjectController.handleEvent(obj, -1, 0, 0);
                }
            }
        }

    }



    static void resetTarget() {
        if(hasFlag(GameBoard.selectedObject, 4)){
            ((int[])createDefault()[0])[18] = 0;
        }
        clearFlag(GameBoard.uiState, 2);

        clearFlag(GameBoard.uiState, 4);
        GameBoard.targetTimer = 0;
    }

    /**
     * Reads the rect from scratch, so the caller must fill scratch first. Returns true when the
     * object's position lies inside it. Types 2, 17 and 57 also count when their box overlaps it.
     */
    private static boolean isCulled(Object[] obj) {
        int[] rect = scratch;
        if (pointInRect((((int[]) obj[0]) [7]), (((int[]) obj[0]) [8]), rect)) {
            return true;
        }
        int type;
        boolean spawnType = ((type = ((int[])obj[0])[5]) == 2
                || type == 17
                || type == 57);
        if (spawnType &&
                rectsOverlap(rect, ((int[]) obj[9]))){
            return true;
        }

        return false;
    }
    /**
     * Overwrites scratch with the exact screen rect, which disturbs any rect a caller left there
     * for isCulled.
     */
    public static boolean isInRange(Object[] obj){
        int[] rect;
        rect = scratch;
        rect[0] = GameBoard.cameraX;
        rect[1] = GameBoard.cameraY;
        rect[2] = GameBoard.cameraX + ScreenLayout.SCREEN_WIDTH;
        rect[3] = GameBoard.cameraY + ScreenLayout.SCREEN_HEIGHT;

        int[] hitBox = computeHitBox(obj);
        // Falls back to the stored box in slot 9 when no hit box is computed. With neither box the
        // object is out of range.
        if (hitBox == null && (int[]) obj[9] != null) {
            hitBox = ((int[]) obj[9]);
        }
        if (hitBox == null) {
            return false;
        }
        return rectsOverlap(rect, hitBox);
    }


    /**
     * Rebuilds pendingLists[1] as a list sorted by packPosition, linked through slots 4 (next) and
     * 5 (prev), then runs postUpdate in that order. The insertion stops at the first entry whose
     * key is not smaller. Among equal keys, later cachedObjects entries therefore end up before
     * earlier ones.
     */
    static void sortPending() {
        pendingLists[1] = null;
        for (int index = 0; index < cachedObjects.length && cachedObjects[index] != null; index++) {
            Object[] obj;
            // State 1024 skips this pass once and is cleared. Objects with state 128 are never
            // inserted.
            if (hasState((obj = cachedObjects[index]), 1024)) {
                removeState(obj, 1024);
            } else if (!hasState(obj, 128)) {
                obj[5] = null;
                obj[4] = null;
                Object[] prev = null;
                Object[] next;
                for (next = pendingLists[1]; next != null && packPosition(obj) > packPosition(next); next = (Object[]) next[4]) {
                    prev = next;
                }
                obj[5] = prev;
                obj[4] = next;
                if (prev == null) {
                    pendingLists[1] = obj;
                } else {
                    prev[4] = obj;
                }
                if (next != null) {
                    next[5] = obj;
                }
            }
        }
        for (Object[] obj = pendingLists[1]; obj != null; obj = (Object[]) obj[4]) {
            ObjectController.postUpdate(obj);
        }

        // The slot 3 list is updated in its own link order, with the same one-pass 1024 skip.
        for (Object[] obj = playerSlots[3]; obj != null; obj = (Object[]) obj[2]) {
            if (hasState(obj, 1024)) {
                removeState(obj, 1024);
            } else {
                ObjectController.postUpdate(obj);
            }
        }
    }

    static void releaseSelection(Object[] object) {
        // The player uses MAX_SPEED once as its volume, which then drops back to 256.
        if (object == GameActions.playerState) {
            setVolume(object, MAX_SPEED);
            MAX_SPEED = 256;
            return;
        }
        setVolume(object, 256);
    }

    /**
     * A volume of 256 means full scale. Other levels scale MAX_VOLUME by level/256, so 128 gives
     * half of MAX_VOLUME. A moved cursor forces 128.
     */
    private static void setVolume(Object[] object, int volume) {

        int level = volume;
        if (cursorMoved) {
            level = 128;
        }

        if (((Sprite) object[10]) != null) {
            level = level == 256 ? ScreenLayout.MAX_VOLUME : (ScreenLayout.MAX_VOLUME * level) >> 8;
            ((Sprite) object[10]).setVolume(level);
        }
    }

    static void flushLists() {
        for (int index = 0; index < 4; index++) {
            int list = index;
            // Each unlink of a head advances that head, so these loops end once both lists of the
            // index are empty.
            while (playerSlots[list] != null) {
                unlink(playerSlots[list], list);
            }
            while (pendingLists[list] != null) {
                unlink(pendingLists[list], list);
            }
        }
    }


    public static Object[] findById(int id) {
        int target = id;
        // Negative ids never match. Only the playerSlots[1] list is searched.
        if (id >= 0) {
            for (Object[] obj = playerSlots[1]; obj != null; obj = (Object[]) obj[2]) {
                if (((int[]) obj[0])[6] == target) {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Every object sits on two doubly linked lists per index. The first uses slots 2/3 with head
     * playerSlots[list], the second uses slots 4/5 with head pendingLists[list]. Event 9 fires
     * before any link changes.
     */
    static void unlink(Object[] obj, int list) {
        ObjectController.handleEvent(obj, 9, 0, 0);

        // Only objects with state 8192 and an id below -1000 are counted in allocCount.
        if (hasState(obj, 8192) && ((int[]) obj[0])[6] < -1000) {
            allocCount--;
        }

        ((int[]) obj[0])[16] |= 4096;
        if ((Object[]) obj[3] != null) {
            ((Object[]) obj[3])[2] = (Object[]) obj[2];
        } else {
            playerSlots[list] = (Object[]) obj[2];
        }
        if ((Object[]) obj[2] != null) {
            ((Object[]) obj[2])[3] = (Object[]) obj[3];
        }
        // Links are cleared so the object can be relinked without stale neighbours.
        obj[2] = null;
        obj[3] = null;
        if ((Object[]) obj[5] != null) {
            ((Object[]) obj[5])[4] = (Object[]) obj[4];
        } else {
            pendingLists[list] = (Object[]) obj[4];
        }

        if ((Object[]) obj[4] != null) {
            ((Object[]) obj[4])[5] = (Object[]) obj[5];
        }

        obj[4] = null;
        obj[5] = null;
    }

    /**
     * Fills cachedObjects and ends it with null, so at most 24 entries fit. The scratch rect
     * extends a quarter screen on each side. With a 240-wide screen, that covers cameraX-60 to
     * cameraX+300.
     */
    public static void collectVisible() {
        int count = 0;
        Object[] obj = playerSlots[1];

        scratch[0] = GameBoard.cameraX - ScreenLayout.SCREEN_WIDTH / 4;

        scratch[1] = GameBoard.cameraY - ScreenLayout.SCREEN_HEIGHT / 4;
        scratch[2] = GameBoard.cameraX + (5 * ScreenLayout.SCREEN_WIDTH / 4);
        scratch[3] = GameBoard.cameraY + (5 * ScreenLayout.SCREEN_HEIGHT / 4);

        if (!GameBoard.isFrozen() && GameBoard.levelModes[GameBoard.levelIndex] != 2 && !ignoreOverride) {
            // This branch walks unitList, which buildVisibleList must have filled and
            // null-terminated beforehand.
            for (int index = 0; index < unitList.length && unitList[index] != null; index++) {
                Object[] unit;

                if ((((int[]) (unit = unitList[index])[0] ))[5] == 17 && rectsOverlap(scratch, (int[]) unit[9]) || ((int[]) unit[0])[5] == 56) {

                    cachedObjects[count++] = unit;
                } else if (((int[]) unit[0])[5] != 0 && !isCulled(unit) && ((int[]) unit[0])[5] != 501 && ((int[]) unit[0])[5] != 500 && ((int[]) unit[0])[5] != 5 && (((int[]) unit[0])[5] != 3 || ((int[]) unit[7])[10] != 41 && ((int[]) unit[7])[10] != 42)) {
                    // A type 59 unit left out here kills the object in its first slot, unless that
                    // object already has state 4096.
                    if (((int[]) unit[0])[5] == 59 && ((Object[][]) unit[8])[0] != null) {
                        if (!hasState(((Object[][]) unit[8])[0], 4096)) {
                            kill(((Object[][]) unit[8])[0]);
                        }
                    }
                } else {
                    cachedObjects[count++] = unit;
                }
            }
        } else {
            while (obj != null) {
                if (isCulled(obj) || ((int[]) obj[0])[5] == 0 || ((int[]) obj[0])[5] == 13 || ((int[]) obj[0])[5] == 501 || ((int[]) obj[0])[5] == 500 || (((int[]) obj[0])[5] == 3 && (((int[]) obj[7])[10] == 41 || ((int[]) obj[7])[10] == 42))) {

                    cachedObjects[count++] = obj;
                }
                obj = (Object[]) obj[2];
            }
        }
        cachedObjects[count] = null;
    }


    static void processAll() {
        Object[] next;
        for (Object[] obj = playerSlots[3]; obj != null; obj = next) {
            // The next link is read first because unlink clears slot 2.
            next = (Object[]) obj[2];
            if (isInRange(obj) || ((int[]) obj[0])[5] == -7) {
                updateState(obj);
            }

            // Type -13 is never unlinked here. When in range it is updated twice in one pass.
            if (((int[]) obj[0])[5] != -13) {

                // State 16384 keeps the object for one more pass. Otherwise it is marked 4096 and
                // removed from list 3.
                if (hasState(obj, 16384)) {

                    removeState(obj, 16384);
                } else {
                    addState(obj, 4096);
                    unlink(obj, 3);
                }
            } else {
                updateState(obj);
            }

        }
    }

    static void findTarget() {
        // cachedSpriteKeys ends at the first -1, and the first match wins.
        for (int index = 0; index < cachedSpriteKeys.length && cachedSpriteKeys[index] != -1; index++) {
            Object[] obj;
            if ((obj = findById(cachedSpriteKeys[index])) != null && pointInRect((((int[]) GameBoard.player[0])[7]), (((int[]) GameBoard.player[0])[8]), (int[]) obj[9])) {
                targetObject = obj;
                return;
            }
        }
    }


    static void findAt(int x, int y) {
        for (int index = 0; index < cachedSpriteKeys.length && cachedSpriteKeys[index] != -1; index++) {
            Object[] obj;
            if ((obj = findById(cachedSpriteKeys[index])) != null && pointInRect(x, y, (int[]) obj[9])) {
                targetObject = obj;
                GameBoard.selectedObject = obj;
                return;
            }
        }
    }


    /**
     * targetObject must be set before this runs. unitList is null-terminated, so at most 39
     * entries fit.
     */
    static void buildVisibleList() {
        int count = 0;

        for (Object[] obj = playerSlots[1]; obj != null; obj = (Object[]) obj[2]) {
            if (((((int[]) obj[0])[5] == 17) && rectsOverlap(((int[]) targetObject[9]), computeDrawBox(obj))) || pointInRect((((int[]) obj[0])[7]), (((int[]) obj[0])[8]), ((int[]) targetObject[9]))) {
                unitList[count] = obj;
                count++;
            } else if (((int[]) obj[0])[5] == 501 || ((int[]) obj[0])[5] == 500 || ((int[]) obj[0])[5] == 0) {

                unitList[count++] = obj;
            } else if (((int[]) obj[0])[5] == 13) {
                // Type 13 is tested as a one-unit-wide column at x, spanning init[7]+init[2] to
                // init[9]+init[2].
                scratch[0] = (((int[]) obj[0])[7]);
                scratch[1] = (((int[]) obj[7])[7]) + (((int[]) obj[7])[2]);
                scratch[2] = (((int[]) obj[0])[7]) + 1;
                scratch[3] = (((int[]) obj[7])[9]) + (((int[]) obj[7])[2]);


                if (rectsOverlap(((int[]) targetObject[9]), scratch)) {
                    unitList[count] = obj;
                    count++;
                }
            }
        }

        unitList[count] = null;
    }


    public static void initObject(Object[] obj, int type, int[] init, Route route) {
        setupObject(obj, type, init, route, true);
    }

    /**
     * Resets a unit from an init record: [0] id, [1] x, [2] y, [3] mode, [4] and [5] copied into
     * [16] and [17]. With create false, unit[10] must already hold a Sprite whenever a route is
     * found, because only setRoute is called on it.
     */
    private static void setupObject(Object[] unit, int type, int[] init, Route route, boolean create) {

        int slotCount;
        int bufferCount;
        ((int[]) unit[0])[5] = type;
        ((int[]) unit[0])[6] = init[0];
        ((int[]) unit[0])[0] = ((int[]) unit[0])[7] = init[1];
        ((int[]) unit[0])[1] = ((int[]) unit[0])[8] = init[2];
        ((int[]) unit[0])[14] = ((int[]) unit[0])[7] << 8;
        ((int[]) unit[0])[15] = ((int[]) unit[0])[8] << 8;
        clearOffsets(unit);
        ((int[]) unit[0])[16] = init[4];
        ((int[]) unit[0])[17] = init[5];
        ((int[]) unit[0])[9] = 200;
        unit[7] = init;
        // Slot and buffer arrays are only allocated when the looked-up count is positive.
        // Otherwise obj[8] and obj[6] keep whatever they held.
        if (create) {
            Object[] obj = unit;
            slotCount = ObjectController.getTileFlag(((int[]) unit[0])[5], 16);
            bufferCount = ObjectController.getTileCost(((int[]) obj[0])[5], 16);
            if (slotCount > 0) {
                obj[8] = new Object[slotCount][];
            }
            if (bufferCount > 0) {
                obj[6] = new int[bufferCount];
            }
        }


        Route activeRoute = route;
        short routeIndex;
        // A route comes from the table only for types 0 to 499, and only when the table entry is
        // not -1. An explicit route argument always wins.
        if (route == null && ((int[]) unit[0])[5] > -1 && ((int[]) unit[0])[5] < 500 && (routeIndex = Map.routeIndexByType[((int[]) unit[0])[5]]) != -1) {
            activeRoute = GameBoard.routes[routeIndex];
        }
        if (activeRoute != null) {
            if (create) {
                unit[10] = (new Sprite(activeRoute, ((int[]) unit[0])[7], ((int[]) unit[0])[8]));
            } else {
                ((Sprite) unit[10]).setRoute(activeRoute);
            }

            if ((Sprite) unit[10] != null) {
                setMode(unit, init[3]);
            }
        }

        computeDrawBox(unit);
        // Negative types and types of 500 or more skip the initial moveTo.
        if (((int[])unit[0])[5] > -1 && ((int[])unit[0])[5] < 500) {
            moveTo(unit, 0,0);
        }

        switch (((int[]) unit[0])[5]) {
            case -11:
            case -8:
            case -2:{
                addState(unit, 32768);
                ((int[])unit[0])[9] = 202;

                break;
            }
            case -6:{
                addState(unit, 768);
                ((int[])unit[0])[9] = 1000;

                break;

            }
            case -4:{

                addState(unit, 512);
                setModeFlags(unit, getLayer(unit), -1);

                break;

            }
            case 0:{

                // Type 0 becomes the player, for both GameBoard.player and playerState.
                GameBoard.player = unit;
                playerState = unit;
                ((int[])unit[0])[9] = 201;

                ((int[])unit[0])[16] |= 0x100;

                // In level mode 2 this returns before the tutorial placement and before
                // scrollToBottom.
                if (GameBoard.levelModes[GameBoard.levelIndex] == 2) {
                    moveTo(unit, 524288, 0);
                    return;
                }
                moveTo(unit, 65536, 0);

                if (GameBoard.tutorial && (GameBoard.levelIndex == 0)) {
                    ((int[])unit[0])[7] = 138;
                    ((int[])unit[0])[8] = 245;
                }

                scrollToBottom(unit);


                break;
            }
            case 1:{

                ((int[])unit[0])[9] = 30;
                break;
            }
            case 9:{

                // Snap to the 20-unit grid when only one side of the box lies on tiles of the checked kind
                computeDrawBox(unit);
                boolean isTopLeft = cellAt(((int[])unit[9])[0], ((int[])unit[9])[1]) == 20
                        &&
                        cellAt(((int[])unit[9])[0], ((int[])unit[9])[3])== 20;


                boolean isTopRight = cellAt(((int[])unit[9])[2], ((int[])unit[9])[1]) == 20
                        &&
                        cellAt(((int[])unit[9])[2], ((int[])unit[9])[3])== 20;

                boolean isLeft = cellAt(((int[])unit[9])[0], ((int[])unit[9])[1]) == 20
                        &&
                        cellAt(((int[])unit[9])[2], ((int[])unit[9])[1])== 20;

                boolean isBottom = cellAt(((int[])unit[9])[0], ((int[])unit[9])[3]) == 20
                        &&
                        cellAt(((int[])unit[9])[2], ((int[])unit[9])[3])== 20;


                // Level mode 2 tests cell kind 1 instead of 20 for the same four edges.
                if (GameBoard.levelModes[GameBoard.levelIndex] == 2){
                    isTopLeft = cellAt(((int[])unit[9])[0], ((int[])unit[9])[1]) == 1
                            &&
                            cellAt(((int[])unit[9])[0], ((int[])unit[9])[3])== 1;


                    isTopRight = cellAt(((int[])unit[9])[2], ((int[])unit[9])[1]) == 1
                            &&
                            cellAt(((int[])unit[9])[2], ((int[])unit[9])[3])== 1;

                    isLeft = cellAt(((int[])unit[9])[0], ((int[])unit[9])[1]) == 1
                            &&
                            cellAt(((int[])unit[9])[2], ((int[])unit[9])[1])== 1;

                    isBottom = cellAt(((int[])unit[9])[0], ((int[])unit[9])[3]) == 1
                            &&
                            cellAt(((int[])unit[9])[2], ((int[])unit[9])[3])== 1;

                }

                // Snapping rounds down to the 20 grid, plus 20 for the right-hand case. For
                // example, x = 47 becomes 60 when only the left edge is covered, and 40 when only
                // the right edge is.
                if(isTopLeft && !isTopRight){
                    setX(unit, ((int[])unit[0])[7] / 20 * 20 + 20);
                }else if(!isTopLeft && isTopRight){
                    setX(unit, ((int[])unit[0])[7] / 20 * 20);
                }else if(isLeft && !isBottom){
                    setFlag(unit, 2);
                    setY(unit, ((int[])unit[0])[8] / 20 * 20 + 20);
                }


                break;
            }
            case 12:{


                ((int[])unit[0])[9] = ((int[])unit[7])[12];
                break;

            }
            case 44:{

                ((int[])unit[0])[9] = 1000;
                break;
            }
            case 48:{

                ((int[])unit[0])[9] = 50;
                break;

            }
            case 60:{

                ((int[])unit[0])[9] = 11;

                break;
            }
            case 76:{
                ((int[])unit[0])[9] = 31;

                addState(unit, 32768);

                break;
            }
            case 500:
                ((int[])unit[0])[9] = 0;

                break;
            case 501:{

                ((int[])unit[0])[9] = 20;

                Sprite.addMarker(0, ((int[]) unit[0])[7], ((int[]) unit[0])[8]);
                break;
            }
            case 503:{

                ((int[])unit[0])[9] = 31;

                Sprite.addMarker(1,((int[])unit[0])[7], ((int[])unit[0])[8]);
                break;
            }

        }
    }

}
