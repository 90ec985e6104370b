/*
 * Holds the game's shared object model and most of its per-frame rules, all as static state and
 * methods. Each object is an Object[] record: slot 0 holds its core ints (type [5], id [6],
 * position [7]/[8] with 8.8 copies [14]/[15], acceleration [10]/[11], velocity [12]/[13], state
 * bits [16], flags [17], state group [18] and index [19]), slot 6 its per-type ints, 7 its init
 * params, 8 its links, 9 its box and 10 its Sprite, while slots 2 to 5 chain it into objectLists
 * and drawLists. Records come from createTemplate and setupObject, often through the pools of
 * acquireObject, and ObjectController.insertSorted links them in. Each frame runs updateState
 * (move, rebuild box, event 0), then collectVisible and drawObjects, while handlePlayerEvent turns
 * the input flags into player states and updateCamera moves the view. Scratch arrays (scratch,
 * bounds, scratchVector, viewRect) are shared, so a result held in one lasts only until the next
 * call that writes it.
 */
import javax.microedition.lcdui.Graphics;
public final class GameActions implements Config, ScreenLayout, Map {

    //Global Variables
    static Object[][] objectLists = new Object[4][];
    /**
     * Heads of the second chain of each list index, threaded through slots 4 (next) and 5 (prev).
     * drawObjects clears index 1 and rebuilds it every frame in draw order, so whatever order that
     * chain had before is discarded.
     */
    private static Object[][] drawLists = new Object[4][];
    /**
     * The player record. setupObject sets it together with GameBoard.player when it builds a
     * type-0 object, and resetPools sets it back to null, so code that reads it between a reset
     * and the next player setup gets null.
     */
    static Object playerObject[];
    /**
     * Shared four-int rectangle (left, top, right, bottom) used by isInScratchRect, isOnScreen,
     * collectVisible, buildRoomList and updateCamera. Each of them writes it before reading, and a
     * call to one of the others in between replaces the rectangle.
     */
    private static int scratch[] = new int[4];
    /**
     * visibleObjects is null-terminated and roomIds is -1-terminated, so every fill must
     * leave room for the terminator.
     */
    static Object[][] liveActors = new Object[40][];
    static Object[][] visibleObjects = new Object[40][];
    static int[] roomIds = new int[25];
    /**
     * Filled and null-terminated by buildRoomList from the objects in or near enteredRoom;
     * collectVisible walks it when rooms are not picked by view, and isCleared counts the live
     * objects in it.
     */
    static Object[][] roomObjects = new Object[40][];
    /**
     * The room object whose box [9] buildRoomList uses as its bounds. findPlayerRoom and
     * findRoomAt set it and leave it unchanged when no room matches.
     */
    private static Object enteredRoom[];

    static boolean paused = false;
    public static int maxRunSpeed = 7;
    public static int marginX = 13;
    public static int brakeRate = 15;
    public static int baseWidth = 9;
    public static int defaultScale = 1;
    public static int acceleration = 2;
    public static int baseRate = 6;
    /**
     * The input flags come in two kinds: the Held ones describe keys down this frame, and the
     * Latched ones are reported by takeLatchedKeys, which can also clear them when asked to
     * consume. The player handler reads both kinds directly.
     */
    public static boolean upLatched;

    public static boolean downLatched;

    public static boolean upOnlyHeld;

    public static boolean downOnlyHeld;
    public static boolean leftHeld;
    /**
     * The same twelve values as zoneTable. Read as findZoneIndex triples of (result, lower, upper)
     * they give 3 for 0 to 30, 2 for 30 to 100, 1 for 100 to 160 and 0 for 160 to 200.
     */
    static final int[] bounds2 = {3, 0, 30, 2, 30, 100, 1, 100, 160, 0, 160, 200};
    public static boolean upHeld;
    public static boolean isActive;
    public static boolean leftLatched;
    public static boolean rightLatched;
    public static boolean upLeftLatched;
    public static boolean upRightLatched;
    public static boolean upLeftHeld;
    public static boolean upRightHeld;
    public static boolean downLeftHeld;
    public static boolean downRightHeld;
    public static boolean downLeftLatched;
    public static boolean downRightLatched;
    public static boolean fireLatched;
    public static boolean fireHeld;
    /**
     * setPhaseFour sets this to 4 and clearCurrent puts it back to -1.
     */
    public static int currentIndex = -1;

    /**
     * Counts objects handed out by acquireObject. unlink lowers it again for pooled objects, and
     * when it is 0 acquireObject restarts the id counter.
     */
    private static int allocCount;
    /**
     * Offset for the next pooled id; ids are -1000 minus this value, so pooled ids are all
     * negative and findById never finds them.
     */
    private static int poolIdCounter;
    /**
     * Pools of at most ten records each, indexed by the negated kind (kind -6 uses pool 6). Kind
     * 32 shares pool 0. A pool array is allocated on first use and stays allocated through resets.
     */
    static Object[][][] objectPools = new Object[15][][];

    /**
     * Shared result vector: computeVelocity and getScrollStep write slots 0 and 1 and return the
     * array itself, and updateSprite reads slots 0 to 2 as a screen offset and a switch.
     */
    static int []scratchVector = new int[4];
    static int costTable[] = new int[150];

    /**
     * Indexed by type for types 0 and above, and by TYPE_COUNT - 1 - type for negative types, so
     * -1 lands at TYPE_COUNT and -14 at TYPE_COUNT + 13; bit g is set when the type appears in
     * Map.TYPE_GROUPS[g].
     */
    private static int typeGroupMasks[] = null;


    static byte[] byteBuffer;
    static byte[] pathData;

    /**
     * Shared scratch rectangle: the view computations receive it and drawPlayerShadow writes into it, so
     * its contents last only until the next such call.
     */
    static int[] bounds = new int[4];
    private static int[] bounds3 = new int[4];

    /**
     * Tile values around the player's box. The 524288 branch of the player update refreshes the
     * head, foot and edge tiles, and playerTouchesTile and the slope checks of event 1 and
     * sub-states 9 to 11 read them.
     */
    static int headTile;
    static int footTile;
    static int leftEdgeTile;
    static int rightEdgeTile;
    static int centerKind;
    static int bottomEdgeTile;
    static boolean dirty;
    /**
     * Read by group-65536 sub-states 3 and 9 to 11 for the side the player faces: a blocked side
     * stops the walk or ends the climb with sub-state 11.
     */
    static boolean leftBlocked;
    static boolean rightBlocked;
    static boolean ceilingBlocked;
    static boolean isRunning = false;

    /**
     * Used only by the smooth-scroll path of updateCamera: lastScrollTarget is the last centred
     * cross-axis target, and offsetDelta is the remaining gap the camera eases out by one unit per
     * call. Zero in lastScrollTarget means no target recorded yet.
     */
    public static int lastScrollTarget;
    public static int offsetDelta;

    /**
     * Flight-scroll switches. Commands 49 and 69 toggle smoothScroll, 50 toggles debugOverlay and
     * sets scrollSpeed, and updateCamera flips verticalScroll once a turn delay runs out.
     */
    public static boolean smoothScroll = true;
    public static boolean debugOverlay = false;
    public static boolean verticalScroll = false;
    /**
     * This is the same value drawPlayerShadow treats as the unset ground-position marker.
     */
    public static int scrollTurnDelay = GameActions.unsetValue;
    /**
     * Time from GameBoard.currentTime at which updateCamera started waiting out scrollTurnDelay;
     * it is rewritten on every call while no delay is pending.
     */
    public static long scrollTurnStart = GameActions.unsetValue;
    /**
     * While set, updateCamera moves the flight camera at speed 0 and the player and bullets get a
     * zero scroll step. Command 52 toggles it, and a finished turn delay clears it.
     */
    public static boolean cameraLocked = false;
    /**
     * Scroll speed in 8.8 units: 1280 >> 8 moves 5 pixels per update. Its sign gives the direction
     * (command 51), and commands 50 and 69 set it to a whole number shifted left by 8.
     */
    public static int scrollSpeed = 1280;
    private static boolean skipFlag = false;
    /**
     * State of the flight scroll loop set by command 65: once the camera has moved loopLength from
     * loopStart, the camera jumps back and loopsLeft goes down by one.
     */
    private static int loopsLeft = GameActions.unsetValue;
    private static int loopLength = GameActions.unsetValue;
    private static int loopStart = GameActions.unsetValue;
    /**
     * Difficulty index 0 to 2, used for damageScales and ScreenLayout.REGEN_DELAYS; a value
     * outside that range would index past the three entries.
     */
    static int skillLevel = 0;
    /**
     * Player damage multipliers over 256: 300, 400 and 500 scale a hit by about 1.17, 1.56 and
     * 1.95.
     */
    private static int[] damageScales = {300,400,500};
    static int stepSize = 1;
    static final int defaultBounds[] = {GameActions.unsetValue, GameActions.unsetValue, 5};

    /**
     * Set by requestStop and cleared at the end of each player frame; while set, event 1 refuses
     * sub-event 9.
     */
    private static boolean eventBlocked = false;
    /**
     * Set by takePlayerControl; for that frame the player skips regeneration and its state logic,
     * and the flag is cleared at the end of the frame update.
     */
    static boolean isDirty = false;
    /**
     * A FIRE press for this frame only: requestFire sets it and releaseFire clears it. Frame
     * updates fold it into fireQueued.
     */
    private static boolean fireTapped = false;
    /**
     * When set at the start of a player frame, moveWithCollision is skipped for that frame;
     * skipPlayerPhysics and several sub-states set it.
     */
    private static boolean resetRequested = false;
    /**
     * Frames left during which the player refuses hits; handleState sets 32 after a hit, and each
     * player frame lowers it by one down to 0.
     */
    static int hitCooldown;
    /**
     * Holds a FIRE tap until a firing sequence takes it. It collects fireTapped every frame and
     * only the firing branches clear it.
     */
    static boolean fireQueued = false;

    /**
     * Player animation rate for the next advance (256 is normal). applyUpdateFlags lowers it to
     * 128 under effect bit 4, and advanceAnimation uses it once and puts it back to 256.
     */
    private static int playerAnimRate = 256;
    static boolean flagged = false;
    public static boolean showHealth = false;
    /**
     * Cleared by checkRoomExit on every call.
     */
    static boolean dirtyX = false;
    static boolean dirtyY = false;
    /**
     * Vertical gravity in 8.8 units per tick: 768 pulls down 3 pixels per tick per tick. A
     * negative value makes the ceiling the floor for isBlockedVertically, isLanding, getOriginY
     * and the rest.
     */
    static int gravityY = 768;
    /**
     * Foot tile of the previous frame: it is copied from footTile after the state update, so the
     * walking sub-state reads last frame's value.
     */
    private static int lastFootTile;

    /**
     * While set, every animation advances at half rate and auto-fire skips odd frames. Effect bit
     * 0x80 sets it, and releasing bit 4 or 0x80 clears it.
     */
    static boolean slowMotion = false;
    /**
     * effectBits collects this frame's effect bits; lastEffectBits holds the previous frame's bits for
     * release detection.
     */
    private static int effectBits;
    private static int lastEffectBits;
    private static boolean introShown = false;
    // 3: the flight speed ramp period; the up-diagonals read it before any branch has set it.
    private static int rampPeriodX = 3;
    private static int rampPeriodY;
    /**
     * Idle countdown. spendAmmo sets it to 5 when ammunition runs out; the idle sub-states lower
     * it by one per frame and move to sub-state 3 only once it reaches 0.
     */
    private static int phase;
    /**
     * aimedTarget remembers the target the last aim used; lastTarget is the target chosen this
     * frame and is cleared at the start of every player frame update.
     */
    static Object aimedTarget[] = null;
    static Object lastTarget[] = null;
    static Object lockOnMarker[] = null;
    /**
     * Cleared entry by entry by resetPools.
     */
    static Object[][] activeObjects = new Object[15][];
    /**
     * Arguments of the applyCommand call now running: they are stored before dispatch so the
     * handlers it reaches (takeHit, handleState, applyUpdateFlags, the 1002 damage case) can read
     * commandX. A nested applyCommand overwrites them.
     */
    static Object commandArgs[] = null;
    static int commandType;
    static int commandX;
    static int commandY;
    static int commandZ;
    /**
     * One byte per area, all zeroed by resetAll together with GameBoard.visitedAreaCount.
     */
    public static byte[] visitedAreas = new byte[64];
    static int[] probeBox = new int[4];
    public static int pendingFlags = -1;
    static int launchAngle = -1;
    /**
     * A 15-degree angle step: 15/360 of a full turn of 1024 units gives 42.
     */
    static final int ANGLE_STEP = 15 * MainCanvas.fullTurn / 360;
    static final int[] spawnTable = {3, 0, 30, 2, 30, 100, 1, 100, 160, 0, 160, 200};
    public static boolean debugMode;
    /**
     * 1.8 times TICKS_PER_SECOND, so 14 gives 25.
     */
    public static int tileSpan = ScreenLayout.TICKS_PER_SECOND * 18 / 10;
    public static final int[] defaultOffsets = {ScreenLayout.TICKS_PER_SECOND*18/10,ScreenLayout.TICKS_PER_SECOND*18/10,ScreenLayout.TICKS_PER_SECOND*18/10};
    static int scoreDelta;
    /**
     * System time in milliseconds of a blocked jump: for 300 ms after it the up latches do not
     * start a jump from the idle sub-states.
     */
    static long jumpBlockedAt = -1;
    static boolean pendingA = false;
    static boolean wasOnRoad = false;
    /**
     * While set, the idle and walking sub-states do not start crouching or walking, and
     * collectVisible scans list 1 instead of the room list.
     */
    static boolean liftMoving = false;


    static final int[] rowLimits = new int[] {2,1,0,3,3,0,4,1,0,1,0,0};
    static final int[] colTable = new int[] {2,3,4};
    static final int[] colLimits = new int[] {1001,1,0,1002,0,0};
    private static int auxCounter;
    private static boolean suspended;
    public static boolean autoMode;

    static {
        suspended = false;
        autoMode = false;
    }

    /**
     * Builds an empty record: 11 slots, a core int[23] with [0] = 1 and no pending state in [4],
     * and a one-element boolean array in slot 1. Links, box, sprite and per-type arrays stay null
     * until setupObject fills them; [0] is overwritten there with the x position.
     */
    public static Object[] createTemplate() {
        Object[] template = new Object[11];
        template[0] = new int[23];
        ((int[]) template[0])[0] = 1;
        template[1] = new boolean[1];

        ((int[]) template[0])[4] = unsetValue;
        template[7] = null;
        template[8] = null;
        ((boolean[]) template[1])[0] = false;
        return template;
    }




    /**
     * Leaves GameBoard.currentRoom once the player's position point is outside the room's box.
     * dirtyX and camera flag 16 are cleared on every call, whether or not a room was left.
     */
    static void checkRoomExit() {
        if (GameBoard.currentRoom != null) {
            if (!pointInRect((((int[]) GameBoard.player[0])[7]), (((int[]) GameBoard.player[0])[8]), (int[]) GameBoard.currentRoom[9])) {
                exitRoom();
                // The room is cleared only after exitRoom, which still reads the room's flags.
                GameBoard.currentRoom = null;
            }
        }

        dirtyX = false;

        // Clears flag 16 of the camera record on every call.
        clearFlag(GameBoard.camera, 16);

    }


    /**
     * Runs when GameBoard.currentRoom is entered. Room flag 4 sets group [18] of a fresh default
     * object to 0, and flag 64 decides whether rooms are picked by view. Each list-1 object with
     * state 16 whose init position (params 1 and 2) lies inside the room and that has state 4096
     * is then rebuilt in place.
     */
    static void initRoom(){
        if(hasFlag(GameBoard.currentRoom, 4)){
            ((int[])createDefault()[0])[18] = 0;
        }

        // Flag 64 on the room switches GameBoard into picking rooms by view, which also changes
        // which branch collectVisible takes.
        if(hasFlag(GameBoard.currentRoom, 64)){
            GameBoard.enableRoomByView();
        }else{
            GameBoard.disableRoomByView();
        }

        // Walks list 1 through the next links in slot 2; the links themselves are not touched by
        // the rebuild.
        for (Object[] obj = objectLists[1]; obj != null; obj = (Object[]) obj[2]) {

            if (hasState(obj, 16) && pointInRect((((int[]) obj[7])[1]), (((int[]) obj[7])[2]), ((int[]) GameBoard.currentRoom[9]))) {
                // Only records carrying 4096, the bit kill sets, are rebuilt. Event 9 runs first,
                // then group and index are zeroed, so the enterState(0, 0) inside setupObject is
                // refused as already there and fires no state events. setupObject also resets [16]
                // from params[4], which drops the 4096 bit.
                if (hasState(obj, 4096)) {
                    ObjectController.handleEvent(obj, 9, 0, 0);

                    ((int[]) obj[0])[19] =0;

                    ((int[]) obj[0])[18] = 0;



                    // initObject creates new link and int arrays and a new Sprite, so whatever the
                    // record held in them before is replaced.
                    initObject(obj, ((int[]) obj[0])[5], (int[]) obj[7], null);
                    // Event -1 is sent after the rebuild, as for a newly placed object.
                    ObjectController.handleEvent(obj, -1, 0, 0);
                }
            }
        }

    }



    /**
     * Undoes the room settings: flag 4 again sets group [18] of a default object to 0, camera
     * flags 2 and 4 (the direction bits command 14 sets) are cleared, and the room frame counter
     * restarts at 0.
     */
    static void exitRoom() {
        if(hasFlag(GameBoard.currentRoom, 4)){
            ((int[])createDefault()[0])[18] = 0;
        }
        clearFlag(GameBoard.camera, 2);

        clearFlag(GameBoard.camera, 4);
        GameBoard.roomFrames = 0;
    }

    /**
     * Uses whatever rectangle is in scratch; collectVisible fills it with the widened view first.
     * The position point is tried first, then the box for types 2, 17 and 57, whose boxes come
     * from their params and can reach far from their position.
     */
    private static boolean isInScratchRect(Object[] obj) {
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
     * for isInScratchRect.
     */
    public static boolean isOnScreen(Object[] obj){
        int[] rect;
        rect = scratch;
        rect[0] = GameBoard.cameraX;
        rect[1] = GameBoard.cameraY;
        rect[2] = GameBoard.cameraX + ScreenLayout.SCREEN_WIDTH;
        rect[3] = GameBoard.cameraY + ScreenLayout.SCREEN_HEIGHT;

        // The box of the current animation frame comes first; without a route, the stored box [9]
        // is used. With neither, the object counts as off screen.
        int[] hitBox = computeHitBox(obj);
        if (hitBox == null && obj[9] != null) {
            hitBox = ((int[]) obj[9]);
        }
        if (hitBox == null) {
            return false;
        }
        return rectsOverlap(rect, hitBox);
    }


    /**
     * Rebuilds drawLists[1] as a list sorted by drawSortKey, linked through slots 4 (next) and
     * 5 (prev), then runs drawObject in that order. The insertion stops at the first entry whose
     * key is not smaller. Among equal keys, later visibleObjects entries therefore end up before
     * earlier ones.
     */
    static void drawObjects() {
        // The chain is rebuilt from nothing each frame, so an object that left visibleObjects is
        // no longer drawn.
        drawLists[1] = null;
        for (int index = 0; index < visibleObjects.length && visibleObjects[index] != null; index++) {
            Object[] obj;
            // State 1024 hides an object for exactly one frame: the bit is cleared here and the
            // object skips this frame's draw. kill sets 1024 so a killed object is not drawn in
            // the frame it dies.
            if (hasState((obj = visibleObjects[index]), 1024)) {
                removeState(obj, 1024);
            } else if (!hasState(obj, 128)) {
                // The old links are dropped before insertion, since a record can still carry links
                // from the previous frame's chain.
                obj[5] = null;
                obj[4] = null;
                Object[] prev = null;
                Object[] next;
                // Walks forward past every entry with a smaller key, so the list stays in
                // ascending key order: lower priority [9] first, then the upper rows, then left to
                // right.
                for (next = drawLists[1]; next != null && drawSortKey(obj) > drawSortKey(next); next = (Object[]) next[4]) {
                    prev = next;
                }
                obj[5] = prev;
                obj[4] = next;
                if (prev == null) {
                    drawLists[1] = obj;
                } else {
                    prev[4] = obj;
                }
                if (next != null) {
                    next[5] = obj;
                }
            }
        }
        // Drawing follows the chain order, so later entries are painted over earlier ones.
        for (Object[] obj = drawLists[1]; obj != null; obj = (Object[]) obj[4]) {
            ObjectController.drawObject(obj);
        }

        // List 3 is the list acquireObject's records are passed to insertSorted with. It is drawn
        // after the sorted chain in list order, with the same one-frame skip for state 1024.
        for (Object[] obj = objectLists[3]; obj != null; obj = (Object[]) obj[2]) {
            if (hasState(obj, 1024)) {
                removeState(obj, 1024);
            } else {
                ObjectController.drawObject(obj);
            }
        }
    }

    /**
     * Advances the sprite of object by one tick at the normal rate, or once at playerAnimRate for
     * the player.
     */
    static void advanceAnimation(Object[] object) {
        // The player uses playerAnimRate once as its rate, which then drops back to 256.
        if (object == GameActions.playerObject) {
            animateAtRate(object, playerAnimRate);
            playerAnimRate = 256;
            return;
        }
        animateAtRate(object, 256);
    }

    /**
     * A rate of 256 means full scale. Other levels scale ANIM_TICK_MS (the 71 ms of one tick)
     * by level/256, so 128 gives half of it. slowMotion forces 128.
     */
    private static void animateAtRate(Object[] object, int rate) {

        int level = rate;
        if (slowMotion) {
            level = 128;
        }

        if (object[10] != null) {
            // For example, level 128 with a 71 ms tick advances the sprite by (71 * 128) >> 8 = 35
            // ms. Objects without a sprite are skipped.
            level = level == 256 ? ScreenLayout.ANIM_TICK_MS : (ScreenLayout.ANIM_TICK_MS * level) >> 8;
            ((Sprite) object[10]).advanceTime(level);
        }
    }

    /**
     * Empties all four object chains and all four draw chains by unlinking the current head until
     * it is null. unlink detaches an object from both chains of its index at once, so the second
     * loop only meets objects that were on the draw chain alone. Each unlink fires event 9 first.
     */
    static void flushLists() {
        for (int list = 0; list < 4; list++) {
            while (objectLists[list] != null) {
                unlink(objectLists[list], list);
            }
            while (drawLists[list] != null) {
                unlink(drawLists[list], list);
            }
        }
    }


    /**
     * Linear scan of list 1; pooled objects carry negative ids and can never match.
     */
    public static Object[] findById(int id) {
        // Negative ids never match. Only the objectLists[1] list is searched.
        if (id >= 0) {
            for (Object[] obj = objectLists[1]; obj != null; obj = (Object[]) obj[2]) {
                if (((int[]) obj[0])[6] == id) {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Every object sits on two doubly linked lists per index. The first uses slots 2/3 with head
     * objectLists[list], the second uses slots 4/5 with head drawLists[list]. Event 9 fires
     * before any link changes.
     */
    static void unlink(Object[] obj, int list) {
        // The handler still sees the object fully linked during event 9.
        ObjectController.handleEvent(obj, 9, 0, 0);

        // Pooled records start with state 8192 and 16384 (acquireObject passes 24576 as params[4])
        // and carry ids below -1000, so unlinking them gives their count back to allocCount.
        if (hasState(obj, 8192) && ((int[]) obj[0])[6] < -1000) {
            allocCount--;
        }

        ((int[]) obj[0])[16] |= 4096;
        // The prev/next links of list index list are spliced around obj; a null prev means obj was
        // the head, so the head moves on to obj's next.
        if (obj[3] != null) {
            ((Object[]) obj[3])[2] = obj[2];
        } else {
            objectLists[list] = (Object[]) obj[2];
        }
        if (obj[2] != null) {
            ((Object[]) obj[2])[3] = obj[3];
        }
        obj[2] = null;
        obj[3] = null;
        if (obj[5] != null) {
            ((Object[]) obj[5])[4] = obj[4];
        } else {
            drawLists[list] = (Object[]) obj[4];
        }

        if (obj[4] != null) {
            ((Object[]) obj[4])[5] = obj[5];
        }

        obj[4] = null;
        obj[5] = null;
    }

    /**
     * Fills visibleObjects and ends it with null; it holds as many as roomObjects. The scratch rect
     * extends a quarter screen on each side. With a 240-wide screen, that covers cameraX-60 to
     * cameraX+300.
     */
    public static void collectVisible() {
        int count = 0;
        Object[] obj = objectLists[1];

        // The scratch rectangle grows by a quarter of the screen on each side, so objects just off
        // screen are still updated and drawn.
        scratch[0] = GameBoard.cameraX - ScreenLayout.SCREEN_WIDTH / 4;

        scratch[1] = GameBoard.cameraY - ScreenLayout.SCREEN_HEIGHT / 4;
        scratch[2] = GameBoard.cameraX + (5 * ScreenLayout.SCREEN_WIDTH / 4);
        scratch[3] = GameBoard.cameraY + (5 * ScreenLayout.SCREEN_HEIGHT / 4);

        // The room list is used only when rooms are not picked by view, the level mode is not 2
        // and nothing sets liftMoving; otherwise every object of list 1 is tested against the
        // widened view.
        if (!GameBoard.isRoomByView() && GameBoard.levelModes[GameBoard.levelIndex] != 2 && !liftMoving) {
            // This branch walks roomObjects, which buildRoomList must have filled and
            // null-terminated beforehand.
            for (int index = 0; index < roomObjects.length && roomObjects[index] != null; index++) {
                Object[] unit;

                // Type 17 counts when its box touches the widened view, and type 56 counts
                // wherever it is.
                if ((((int[]) (unit = roomObjects[index])[0] ))[5] == 17 && rectsOverlap(scratch, (int[]) unit[9]) || ((int[]) unit[0])[5] == 56) {

                    visibleObjects[count++] = unit;
                } else if (((int[]) unit[0])[5] != 0 && !isInScratchRect(unit) && ((int[]) unit[0])[5] != 501 && ((int[]) unit[0])[5] != 500 && ((int[]) unit[0])[5] != 5 && (((int[]) unit[0])[5] != 3 || ((int[]) unit[7])[10] != 41 && ((int[]) unit[7])[10] != 42)) {
                    // A dropped type 59 also kills the record linked in its first link slot,
                    // unless that record is already killed.
                    if (((int[]) unit[0])[5] == 59 && ((Object[][]) unit[8])[0] != null) {
                        if (!hasState(((Object[][]) unit[8])[0], 4096)) {
                            kill(((Object[][]) unit[8])[0]);
                        }
                    }
                } else {
                    visibleObjects[count++] = unit;
                }
            }
        } else {
            // In this branch the array bound is not checked, so list 1 must hold fewer than 40
            // objects that pass the test.
            while (obj != null) {
                if (isInScratchRect(obj) || ((int[]) obj[0])[5] == 0 || ((int[]) obj[0])[5] == 13 || ((int[]) obj[0])[5] == 501 || ((int[]) obj[0])[5] == 500 || (((int[]) obj[0])[5] == 3 && (((int[]) obj[7])[10] == 41 || ((int[]) obj[7])[10] == 42))) {

                    visibleObjects[count++] = obj;
                }
                obj = (Object[]) obj[2];
            }
        }
        visibleObjects[count] = null;
    }


    /**
     * Updates list 3 once per frame. Each object on screen, or of type -7, gets updateState; type
     * -13 is updated without the screen test and is never dropped. The others stay only if
     * keepAlive set 16384 since the last pass; that bit is consumed here, otherwise the record is
     * killed and unlinked but stays in its pool slot.
     */
    static void updatePooled() {
        Object[] next;
        for (Object[] obj = objectLists[3]; obj != null; obj = next) {
            // The next link is read first because unlink below clears obj's links.
            next = (Object[]) obj[2];
            if (isOnScreen(obj) || ((int[]) obj[0])[5] == -7) {
                updateState(obj);
            }

            if (((int[]) obj[0])[5] != -13) {

                // New pooled records begin with 16384 set (params[4] 24576 holds it), so each
                // survives its first pass even without keepAlive.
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

    static void findPlayerRoom() {
        // roomIds ends at the first -1, and the first match wins.
        for (int index = 0; index < roomIds.length && roomIds[index] != -1; index++) {
            Object[] obj;
            if ((obj = findById(roomIds[index])) != null && pointInRect((((int[]) GameBoard.player[0])[7]), (((int[]) GameBoard.player[0])[8]), (int[]) obj[9])) {
                enteredRoom = obj;
                return;
            }
        }
    }


    /**
     * Like findPlayerRoom for an arbitrary point, but it also makes the found room
     * GameBoard.currentRoom; nothing changes when no room contains the point.
     */
    static void findRoomAt(int x, int y) {
        for (int index = 0; index < roomIds.length && roomIds[index] != -1; index++) {
            Object[] obj;
            if ((obj = findById(roomIds[index])) != null && pointInRect(x, y, (int[]) obj[9])) {
                enteredRoom = obj;
                GameBoard.currentRoom = obj;
                return;
            }
        }
    }


    /**
     * enteredRoom must be set before this runs. roomObjects is null-terminated, so at most 39
     * entries fit.
     */
    static void buildRoomList() {
        int count = 0;

        for (Object[] obj = objectLists[1]; obj != null; obj = (Object[]) obj[2]) {
            // Type 17 is tested by box, using computeDrawBox to refresh it; other types are tested
            // by their position point against the room's box.
            if (((((int[]) obj[0])[5] == 17) && rectsOverlap(((int[]) enteredRoom[9]), computeDrawBox(obj))) || pointInRect((((int[]) obj[0])[7]), (((int[]) obj[0])[8]), ((int[]) enteredRoom[9]))) {
                roomObjects[count] = obj;
                count++;
            } else if (((int[]) obj[0])[5] == 501 || ((int[]) obj[0])[5] == 500 || ((int[]) obj[0])[5] == 0) {

                roomObjects[count++] = obj;
            } else if (((int[]) obj[0])[5] == 13) {
                scratch[0] = (((int[]) obj[0])[7]);
                scratch[1] = (((int[]) obj[7])[7]) + (((int[]) obj[7])[2]);
                scratch[2] = (((int[]) obj[0])[7]) + 1;
                scratch[3] = (((int[]) obj[7])[9]) + (((int[]) obj[7])[2]);


                if (rectsOverlap(((int[]) enteredRoom[9]), scratch)) {
                    roomObjects[count] = obj;
                    count++;
                }
            }
        }

        roomObjects[count] = null;
    }


    /**
     * Builds a new record's contents; create is true, so arrays and the Sprite are allocated
     * fresh.
     */
    public static void initObject(Object[] obj, int type, int[] init, Route route) {
        setupObject(obj, type, init, route, true);
    }

    /**
     * Fills a record from init params laid out as id, x, y, animation, state bits, flags (the
     * first six entries), with [0]/[1] and [7]/[8] both set to the position and [14]/[15] set to
     * the 8.8 copies. Priority [9] starts at 200. The init array is kept in [7] by reference, so
     * later changes to it are seen through the record.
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
        stopMotion(unit);
        ((int[]) unit[0])[16] = init[4];
        ((int[]) unit[0])[17] = init[5];
        ((int[]) unit[0])[9] = 200;
        unit[7] = init;
        // Only on create are the link array [8] and int array [6] sized from ObjectController's
        // group-16 counts; on reuse the arrays already in the record are kept, with their old
        // contents.
        if (create) {
            slotCount = ObjectController.linkIndex(((int[]) unit[0])[5], 16);
            bufferCount = ObjectController.intIndex(((int[]) unit[0])[5], 16);
            if (slotCount > 0) {
                unit[8] = new Object[slotCount][];
            }
            if (bufferCount > 0) {
                unit[6] = new int[bufferCount];
            }
        }


        Route activeRoute = route;
        short routeIndex;
        // Without an explicit route, types 0 to 499 take the route Map.routeIndexByType names,
        // where -1 means none. Negative types and types of 500 or more need an explicit route to
        // get a sprite.
        if (route == null && ((int[]) unit[0])[5] > -1 && ((int[]) unit[0])[5] < 500 && (routeIndex = Map.routeIndexByType[((int[]) unit[0])[5]]) != -1) {
            activeRoute = GameBoard.routes[routeIndex];
        }
        if (activeRoute != null) {
            // A reused record keeps its Sprite and only points it at the new route.
            if (create) {
                unit[10] = (new Sprite(activeRoute, ((int[]) unit[0])[7], ((int[]) unit[0])[8]));
            } else {
                ((Sprite) unit[10]).setRoute(activeRoute);
            }

            if (unit[10] != null) {
                // The starting animation is params[3].
                setAnim(unit, init[3]);
            }
        }

        // The box is built before enterState so the state handlers see correct bounds.
        computeDrawBox(unit);
        // Negative types and types of 500 or more skip the initial enterState.
        if (((int[])unit[0])[5] > -1 && ((int[])unit[0])[5] < 500) {
            enterState(unit, 0,0);
        }

        // Per-type setup after the common part: mostly the draw priority [9] and extra state bits.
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
                // With flags -1, the pending value becomes [18] | 0xFFFF, so once the animation
                // ends applyPendingState enters index 65535 of the current group.
                setAnimThenState(unit, getAnim(unit), -1);

                break;

            }
            case 0:{

                // Type 0 becomes the player, for both GameBoard.player and playerObject.
                GameBoard.player = unit;
                playerObject = unit;
                ((int[])unit[0])[9] = 201;

                ((int[])unit[0])[16] |= 0x100;

                // In level mode 2 this returns before the tutorial placement and before
                // dropToFloor.
                if (GameBoard.levelModes[GameBoard.levelIndex] == 2) {
                    enterState(unit, 524288, 0);
                    return;
                }
                enterState(unit, 65536, 0);

                if (GameBoard.tutorial && (GameBoard.levelIndex == 0)) {
                    ((int[])unit[0])[7] = 138;
                    ((int[])unit[0])[8] = 245;
                }

                // The tutorial position is written straight into [7]/[8]; dropToFloor then
                // rebuilds the box and stands the player on the floor below that point.
                dropToFloor(unit);


                break;
            }
            case 1:{

                ((int[])unit[0])[9] = 30;
                break;
            }
            case 9:{

                // Snap to the 20-unit grid when only one side of the box lies on tiles of the checked kind
                computeDrawBox(unit);
                // The four pairs test the left column, right column, top row and bottom row of the
                // box for tile value 20 (tile value 1 in level mode 2).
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

                // Snaps to the 20-pixel grid: a left column of matching tiles moves x to the next
                // boundary, e.g. 47 becomes 60, and a right column moves it down to the boundary,
                // 47 becomes 40. Only when neither column matches, a matching top row without a
                // matching bottom row sets flag 2 and moves y to the next boundary.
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

                // Types 501 and 503 also register markers 0 and 1 at their position with
                // Sprite.addMarker.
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


    private static int[] slotKinds = new int[4];

    public static boolean rightHeld;

    public static boolean activeMode;


    private static boolean resetPending = false;

    static final int[] rangeTable = { 3, 0, 30, 2, 30, 100, 1, 100, 160, 0, 160, 200 };

    static boolean hadScrollEvent = false;

    /**
     * When a restart is in progress the fireLatched and fireHeld flags are cleared before this frame's
     * update. The draw box is then rebuilt from the new position before event 0 runs, so handlers
     * see the current bounds.
     */
    static void updateState(Object[] obj) {
        if (GameBoard.isRestarting()) {
            fireLatched = false;
            fireHeld = false;
        }

        ObjectController.updatePosition(obj);
        computeDrawBox(obj);
        ObjectController.handleEvent(obj, 0, -1, -1);
    }

    public static void setPhaseFour() {
        currentIndex = 4;
    }

    /**
     * Changes only the index; the group stays [18].
     */
    static boolean setStateIndex(Object[] obj, int index) {
        return tryEnterState(obj, ((int[]) obj[0])[18], index, -1, unsetValue);
    }

    static boolean enterState(Object[] obj, int group, int index) {
        return tryEnterState(obj, group, index, -1, unsetValue);
    }

    /**
     * Refuses a change to the same group and index, and any change that event 1 rejects. Then [20]
     * stores the old group plus index (the packed pair, e.g. 65536 + 3 = 65539), the new pair is
     * written, the tick counters [21]/[22] and any pending state are cleared, and event 2 is sent.
     * The flags and sentinel arguments are not read.
     */
    private static boolean tryEnterState(Object[] obj, int group, int index, int flags, int sentinel) {
        if (((int[]) obj[0])[18] == group && ((int[]) obj[0])[19] == index) {
            return false;
        }
        if (!ObjectController.handleEvent(obj, 1, group, index)) {
            return false;
        }
        // Event 2 gets -1 for whichever of group or index stayed the same, so a handler can tell a
        // group change from an index change.
        int changedGroup = ((int[]) obj[0])[18] != group ? group : -1;
        int changedIndex = ((int[]) obj[0])[19] != index ? index : -1;
        ((int[]) obj[0])[20] = ((int[]) obj[0])[18] + ((int[]) obj[0])[19];
        ((int[]) obj[0])[18] = group;
        ((int[]) obj[0])[19] = index;
        ((int[]) obj[0])[21] = 0;
        ((int[]) obj[0])[22] = 0;
        // unsetValue marks "no pending state"
        ((int[]) obj[0])[4] = unsetValue;
        // The new state is kept even when event 2 returns false; only the result reports it.
        if (!ObjectController.handleEvent(obj, 2, changedGroup, changedIndex)) {
            return false;
        }
        return true;
    }

    static void applyPendingState(Object[] obj) {
        // Runs only for objects with a linked view, a stored pending state and hasAnimEnded.
        if (obj[10] != null && ((int[]) obj[0])[4] != unsetValue && hasAnimEnded(obj)) {
            // the pending state packs the group in the high bits and the index in the low 16 bits
            int pending = ((int[]) obj[0])[4];
            // If the pending target equals the current position, the index is lowered by one so
            // that tryEnterState does not reject it as "already there" and the state change happens again. For
            // example, 0x30005 becomes group 0x30000 and index 5.
            if ((((int[]) obj[0])[4] & ~0xffff) == ((int[]) obj[0])[18]
                    && (((int[]) obj[0])[4] & 0xffff) == ((int[]) obj[0])[19]) {
                ((int[]) obj[0])[19]--;
            }

            ((int[]) obj[0])[4] = unsetValue;
            enterState(obj, pending & ~0xffff, pending & 0xffff);
        }

    }

    /**
     * The x component is mirrored while the object faces left, and the y component while it has state
     * 2.
     */
    static void setFacingVelocity(Object[] obj, int dx, int dy) {
        if (isFacingLeft(obj)) {
            dx = -dx;
        }

        if (hasState(obj, 2)) {
            dy = -dy;
        }

        setVelocity(obj, dx, dy);
    }

    /**
     * Puts the sprite at the world position less Sprite.layerOffsets[0][13] horizontally and
     * Sprite.getOffsetY vertically, then draws it; objects without a sprite draw nothing.
     */
    static void drawSprite(Object[] obj) {
        if (obj[10] != null) {
            int x = ((int[]) obj[0])[7] - Sprite.layerOffsets[0][13];
            int y = ((int[]) obj[0])[8] - Sprite.getOffsetY();
            Sprite view = (Sprite) obj[10];
            view.x = x;
            view.y = y;
            ((Sprite) obj[10]).draw();
        }

    }

    /**
     * Priority [9] fills bits 20 and up, the tile row bits 10 to 19 and the tile column bits 0 to
     * 9. Priority 200 at tile column 3, row 5 gives (200 << 20) + (5 << 10) + 3. Rows and columns
     * of 1024 or more would spill into the next field.
     */
    private static int drawSortKey(Object[] obj) {
        return (((int[]) obj[0])[9] << 20) + (MainCanvas.toTile(((int[]) obj[0])[8]) << 10)
                + MainCanvas.toTile(((int[]) obj[0])[7]);
    }

    /**
     * Nothing happens when the position is unchanged, so the box is not rebuilt needlessly.
     */
    static void setPosition(Object[] obj, int x, int y) {
        if (x != ((int[]) obj[0])[7] || y != ((int[]) obj[0])[8]) {
            setX(obj, x);
            setY(obj, y);
        }

    }

    /**
     * Moves obj so that the coordinate base ends up at amount, e.g. a box right edge at 58 with
     * amount 60 adds 2 to x. The offset is applied to the position, not to the box directly.
     */
    static void shiftX(Object[] obj, int amount, int base) {
        setX(obj, ((int[]) obj[0])[7] - base + amount);
    }

    static void shiftY(Object[] obj, int amount, int base) {
        setY(obj, ((int[]) obj[0])[8] - base + amount);
    }

    /**
     * Keeps [0], [7] and the 8.8 copy [14] in step, then rebuilds the box if the record has one.
     */
    static void setX(Object[] obj, int x) {
        if (x != ((int[]) obj[0])[7]) {
            int[] state = (int[]) obj[0];
            ((int[]) obj[0])[7] = x;
            state[0] = x;
            ((int[]) obj[0])[14] = x << 8;
            refreshDrawBox(obj);
        }
    }

    static void setY(Object[] obj, int y) {
        if (y != ((int[]) obj[0])[8]) {
            int[] state = (int[]) obj[0];
            ((int[]) obj[0])[8] = y;
            state[1] = y;
            ((int[]) obj[0])[15] = y << 8;
            refreshDrawBox(obj);
        }
    }

    public static void centerHorizontally(Object[] obj, boolean unused) {
        int[] box = computeHitBox(obj);
        // The + binds tighter than >>, so this is the midpoint of the current frame's box; y is
        // kept. computeHitBox returns null for an object without a route.
        setPosition(obj, box[0] + box[2] >> 1, ((int[]) obj[0])[8]);
    }

    static void setVelocityX(Object[] obj, int width) {
        ((int[]) obj[0])[12] = width;
    }

    static void setVelocityY(Object[] obj, int height) {
        ((int[]) obj[0])[13] = height;
    }

    /**
     * Takes 8.8 coordinates. The whole-pixel fields [7]/[8] and [0]/[1] are derived from them by
     * shifting right by 8, and the box is rebuilt only when either value differs.
     */
    private static void setFixedPosition(Object[] obj, int px, int py) {
        if (px != ((int[]) obj[0])[14] || py != ((int[]) obj[0])[15]) {
            ((int[]) obj[0])[7] = px;
            ((int[]) obj[0])[14] = px;
            ((int[]) obj[0])[15] = py;
            ((int[]) obj[0])[7] = px >> 8;
            ((int[]) obj[0])[0] = px >> 8;
            ((int[]) obj[0])[8] = py >> 8;
            ((int[]) obj[0])[1] = py >> 8;
            refreshDrawBox(obj);
        }
    }

    private static void refreshDrawBox(Object[] obj) {
        if (obj[9] != null) {
            computeDrawBox(obj);
        }

    }

    static void setVelocity(Object[] obj, int width, int height) {
        setVelocityX(obj, width);
        setVelocityY(obj, height);
    }

    static void setAcceleration(Object[] obj, int offsetX, int offsetY) {
        ((int[]) obj[0])[10] = offsetX;
        ((int[]) obj[0])[11] = offsetY;
    }

    /**
     * Adds 768 to the y acceleration on each call, so repeated calls in one frame add up.
     */
    static void addGravity(Object[] obj) {
        setAcceleration(obj, ((int[]) obj[0])[10], ((int[]) obj[0])[11] + 768);
    }

    /**
     * Also zeroes the x velocity ([12]), not only the x acceleration.
     */
    static void stopMotionX(Object[] obj) {
        int[] state = (int[]) obj[0];
        ((int[]) obj[0])[10] = 0;
        state[12] = 0;
    }

    static void stopMotionY(Object[] obj) {
        int[] state = (int[]) obj[0];
        ((int[]) obj[0])[11] = 0;
        state[13] = 0;
    }

    static void stopMotion(Object[] obj) {
        int[] state = (int[]) obj[0];
        ((int[]) obj[0])[11] = 0;
        state[10] = 0;
        state[13] = 0;
        state[12] = 0;
    }

    /**
     * The low 16 bits of [20], which tryEnterState fills with the old group plus index, give the
     * index the object had before its last change.
     */
    static int getPreviousIndex(Object[] obj) {
        return ((int[]) obj[0])[20] & 0xffff;
    }

    /**
     * Kind -5, linked through insertSorted with list index 1.
     */
    public static Object[] createObject(int[] params, Route route) {
        return createWithParams(-5, 1, params, route);
    }

    public static Object[] createObjectOfType(int kind, int[] params) {
        return createWithParams(kind, 1, params, null);
    }

    /**
     * A fresh pooled kind -6 record at the origin; initRoom, exitRoom and handleState write only
     * its group [18].
     */
    public static Object[] createDefault() {
        return acquireObject(-6, 0, 0, 0, 0, null);
    }

    /**
     * The id counter restarts at the current allocation count on the first call and whenever it
     * passes 1024, so ids run downward from -1000. Kind 32 shares pool 0 with kind 0. Every other
     * kind uses pool -kind, so kinds outside -14..0 fall outside the 15 objectPools.
     */
    public static Object[] acquireObject(int kind, int posX, int posY, int extra, int reserved, Route route) {
        if (allocCount == 0 || poolIdCounter > 1024) {
            poolIdCounter = allocCount;
        }

        // Ids count down from -1000: with the counter at 3 the record gets id -1003.
        int id = -1000 - poolIdCounter;
        boolean shared = kind == 32;
        int layer = shared ? 0 : -kind;
        if (objectPools[layer] == null) {
            if (shared) {
                objectPools[0] = new Object[10][];
            } else {
                objectPools[layer] = new Object[10][];
            }
        }

        // reuse a killed object from the pool when one is available
        Object[] reusable = null;
        int used = 0;

        // Each pool holds 10 objects. Slots are filled only in order, so the count of used slots
        // is also the next free slot. The scan stops at the first killed (state 4096) object.
        for (int slot = 0; slot < 10; ++slot) {
            if (objectPools[layer][slot] != null) {
                ++used;
                if (hasState(objectPools[layer][slot], 4096)) {
                    reusable = objectPools[layer][slot];
                    break;
                }
            }
        }

        Object[] result;
        if (reusable == null) {
            if (used < 10) {
                // The new record's params are id, x, y, extra (the starting animation), state
                // 24576 (8192 | 16384) and flags 0.
                Object[] created = createWithParams(kind, 3, new int[] { id, posX, posY, extra, 24576, 0 }, route);
                objectPools[layer][used] = created;
                result = created;
            } else {
                // With a full pool and nothing killed, the object is created outside the pool and
                // is never reused.
                result = createWithParams(kind, 3, new int[] { id, posX, posY, extra, 24576, 0 }, route);
            }
        } else {
            // The reused record is handed to ObjectController.releaseObject first, then refilled
            // through its own params array, so the same array object keeps serving as [7].
            ObjectController.releaseObject(reusable);
            int[] params = (int[]) reusable[7];
            params[0] = id;
            params[1] = posX;
            params[2] = posY;
            params[3] = extra;
            params[4] = 24576;
            params[5] = 0;
            setupObject(reusable, kind, params, route, false);
            // Reused records go back onto list 3, since updatePooled unlinked them when they died.
            ObjectController.insertSorted(reusable, 3);
            result = reusable;
        }

        // Counters rise for every path, including records made outside a full pool.
        ++allocCount;
        ++poolIdCounter;
        return result;
    }

    private static Object[] createWithParams(int kind, int priority, int[] params, Route route) {
        Object[] obj = createTemplate();
        initObject(obj, kind, params, route);
        ObjectController.insertSorted(obj, priority);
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
     * Setting state 32 or 4096 also sends event 3 with that bit; the other bits change silently.
     */
    public static void addState(Object[] obj, int state) {
        ((int[]) obj[0])[16] |= state;
        if (state == 32) {
            ObjectController.handleEvent(obj, 3, state, 0);
        } else if (state == 4096) {
            ObjectController.handleEvent(obj, 3, state, 0);
        }

    }

    /**
     * Only removing state 32 sends event 4; clearing 4096 sends nothing.
     */
    public static void removeState(Object[] obj, int state) {
        ((int[]) obj[0])[16] &= ~state;
        if (state == 32) {
            ObjectController.handleEvent(obj, 4, state, 0);
        }

    }

    /**
     * Objects are killed before pools are emptied. The visitedAreas and the marked count are cleared
     * last.
     */
    static void resetAll() {
        resetState();
        resetPools();
        GameBoard.visitedAreaCount = 0;

        for (int i = 0; i < visitedAreas.length; ++i) {
            visitedAreas[i] = 0;
        }

    }

    /**
     * Resets event, scroll and camera settings to their defaults, clears the focus and kills every
     * pooled record. gravityY is reset to 768 only while a level is loaded.
     */
    static void resetState() {
        GameBoard.clear();
        GameBoard.activeScene = null;
        GameBoard.pendingScene = null;
        GameBoard.eventTimer = 0;
        GameBoard.eventStep = 0;
        GameBoard.eventCount = 0;
        GameBoard.eventRunning = false;
        GameBoard.targetId = 0;
        GameBoard.pendingKey = unsetValue;
        aimedTarget = null;
        hitCooldown = 0;
        GameBoard.resetView();
        smoothScroll = true;
        debugOverlay = false;
        verticalScroll = false;
        cameraLocked = false;
        scrollSpeed = 1280;
        offsetDelta = 0;
        lastScrollTarget = 0;
        resetPending = false;
        GameBoard.setFocus((Object[]) null);

        // Killed objects stay in their pool slots so acquireObject can reuse them.
        for (int layer = 0; layer < objectPools.length; ++layer) {
            if (objectPools[layer] != null) {
                for (int slot = 0; slot < objectPools[layer].length; ++slot) {
                    if (objectPools[layer][slot] != null) {
                        kill(objectPools[layer][slot]);
                    }
                }
            }
        }

        if (GameBoard.level != null) {
            gravityY = 768;
            flagged = false;
        }

    }

    /**
     * Clears the actor tables, the player and command references and GameBoard's caches, then
     * kills and releases every pooled record in place.
     */
    static void resetPools() {
        for (int i = 0; i < activeObjects.length; ++i) {
            activeObjects[i] = null;
        }

        for (int i = 0; i < liveActors.length; ++i) {
            liveActors[i] = null;
        }

        commandArgs = null;
        playerObject = null;
        GameBoard.clearCache();
        GameBoard.cachedTiles = null;
        GameBoard.activeScene = null;

        // The pool arrays are kept. Each object is released but stays in place.
        for (int layer = 0; layer < objectPools.length; ++layer) {
            if (objectPools[layer] != null) {
                for (int slot = 0; slot < objectPools[layer].length; ++slot) {
                    if (objectPools[layer][slot] != null) {
                        kill(objectPools[layer][slot]);
                        ObjectController.releaseObject(objectPools[layer][slot]);
                    }
                }
            }
        }

    }

    /**
     * Kinds 18 and 20 take their id from params[0] and keep params in [7]; every other kind gets
     * neither. The node goes onto list index 2.
     */
    public static Object[] createScriptNode(int kind, int[] params) {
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
        ObjectController.insertSorted(obj, 2);
        return obj;
    }

    public static boolean isActive(Object[] obj) {
        return hasState(obj, 1);
    }

    public static void setMirrored(Object[] obj, boolean active) {
        if (active) {
            addState(obj, 1);
        } else {
            removeState(obj, 1);
        }

    }

    public static void clearMirrored(Object[] obj) {
        removeState(obj, 1);
    }

    public static void markMirrored(Object[] obj) {
        addState(obj, 1);
    }

    /**
     * State 1 means facing left for most types, but for types 1, 10 and 59 it means facing right.
     */
    public static boolean isFacingRight(Object[] obj) {
        if (((int[]) obj[0])[5] != 1 && ((int[]) obj[0])[5] != 10 && ((int[]) obj[0])[5] != 59) {
            return !hasState(obj, 1);
        }
        return hasState(obj, 1);
    }

    public static boolean isFacingLeft(Object[] obj) {
        return !isFacingRight(obj);
    }

    /**
     * True when other faces toward obj. Equal centres count for both directions.
     */
    public static boolean isFacedBy(Object[] obj, Object[] other) {
        if (isFacingRight(other) && getCenterX(other) <= getCenterX(obj)) {
            return true;
        }
        if (isFacingLeft(other) && getCenterX(other) >= getCenterX(obj)) {
            return true;
        }
        return false;
    }

    public static boolean isFacing(Object[] obj, Object[] other) {
        return isFacedBy(other, obj);
    }

    /**
     * Turns obj around unless it already faces other, so it ends up facing other; with equal
     * centres it is left as it is.
     */
    static void updateFacing(Object[] obj, Object[] other) {
        if (!isFacedBy(other, obj)) {
            setMirrored(obj, !hasState(obj, 1));
        }

    }

    static void turnAround(Object[] obj) {
        setMirrored(obj, !hasState(obj, 1));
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
     * Marks the record dead (4096, so pools can reuse it) and hidden for one frame (1024). Types
     * 11, 27, 29, 30, 54 and 59 also drop orbs with value 15.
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
                dropOrbs(obj, 15);
                break;
            default:
                break;
        }
    }

    public static void clearDisabled(Object[] obj) {
        removeState(obj, 32);
    }

    public static void markDisabled(Object[] obj) {
        addState(obj, 32);
    }

    /**
     * A dead record is not kept, so updatePooled can still drop it.
     */
    public static void keepAlive(Object[] obj) {
        if (!hasState(obj, 4096)) {
            addState(obj, 16384);
        }

    }

    public static boolean isInvincible(Object[] obj) {
        return hasState(obj, 65536);
    }

    /**
     * Tile values of 12 and above count as solid.
     */
    static boolean isSolidAt(int x, int y) {
        return cellAt(x, y) >= 12;
    }

    /**
     * When gravityY is not negative, the cell just below the bottom edge ([3]) is tested. Otherwise
     * the cell just above the top edge ([1]) is tested.
     */
    public static boolean isBlockedVertically(Object[] obj) {
        if (gravityY >= 0) {
            return isSolidAt(((int[]) obj[0])[7], ((int[]) obj[9])[3] + 1);
        }
        return isSolidAt(((int[]) obj[0])[7], ((int[]) obj[9])[1] - 1);
    }

    /**
     * Must run before isInTypeGroup, which reads typeGroupMasks without a null check. Bits are OR-ed
     * without clearing, so repeat calls with the same groups give the same masks. It always
     * returns false.
     */
    public static boolean buildTypeGroupMasks() {
        if (typeGroupMasks == null) {
            typeGroupMasks = new int[Map.TYPE_COUNT + 14];
        }

        for (int type = -14; type < Map.TYPE_COUNT; ++type) {
            // negative type ids are stored after the non-negative ones
            int slot = type >= 0 ? type : -type + Map.TYPE_COUNT - 1;

            for (int group = 0; group < 16; ++group) {
                for (int entry = 0; entry < Map.TYPE_GROUPS[group].length; ++entry) {
                    if (Map.TYPE_GROUPS[group][entry] == type) {
                        typeGroupMasks[slot] |= 1 << group;
                    }
                }
            }
        }

        return false;
    }

    public static boolean isInTypeGroup(Object[] obj, int group) {
        // Same slot mapping as buildTypeGroupMasks; types below -14 map past the table and are
        // reported as not in the group.
        int slot = ((int[]) obj[0])[5] >= 0 ? ((int[]) obj[0])[5] : -((int[]) obj[0])[5] + Map.TYPE_COUNT - 1;
        if (slot < Map.TYPE_COUNT + 14) {
            return (typeGroupMasks[slot] & 1 << group) != 0;
        }
        return false;
    }

    /**
     * Approximates sqrt(dx*dx + dy*dy) as (246 * larger + 102 * smaller) >> 8, about 0.96 of the
     * larger plus 0.40 of the smaller. For (3, 4) it gives (984 + 306) >> 8 = 5.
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

        // The shifts add up to 256 + 8 - 16 - 2 = 246 times the larger component and 128 - 32 + 8
        // - 2 = 102 times the smaller.
        return (dx << 8) + (dx << 3) - (dx << 4) - (dx << 1) + (smaller << 7) - (smaller << 5) + (smaller << 3)
                - (smaller << 1) >> 8;
    }

    /**
     * Moves toward an 8.8 target from the 8.8 position [14]/[15]. The arrival radius is speed/2 +
     * speed/8 + 1, so speed 2560 gives 1280 + 320 + 1 = 1601, about 6 pixels.
     */
    static boolean moveWithSpeed(Object[] obj, int targetX, int targetY, int speed) {
        return moveCore(obj, targetX, targetY, speed, (Math.abs(speed) >> 1) + (Math.abs(speed) >> 3) + 1, true,
                true, ((int[]) obj[0])[14], ((int[]) obj[0])[15]);
    }

    static boolean moveToward(Object[] obj, int targetX, int targetY) {
        // A fixed speed of 10240 (40 pixels per tick) with an arrival radius of 5120 (20 pixels).
        return moveCore(obj, targetX, targetY, 10240, 5120, true, true, ((int[]) obj[0])[14], ((int[]) obj[0])[15]);
    }

    static boolean moveFromPoint(Object[] obj, int targetX, int targetY, int speed, int fromX, int fromY) {
        return moveCore(obj, targetX, targetY, speed, (Math.abs(speed) >> 1) + (Math.abs(speed) >> 3) + 1, true,
                true, fromX, fromY);
    }

    /**
     * Returns true on arrival. Inside the radius, or after overshooting, the object arrives;
     * otherwise velocity is set along the line to the target. The moveX and moveY arguments are
     * not read.
     */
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
            // State 524288 marks a move in progress, so the overshoot test runs only from the
            // second step on.
            addState(obj, 524288);
        }

        if (arrived) {
            removeState(obj, 524288);
        }

        if (arrived) {
            // Type 6 keeps moving with the remaining offset as its velocity. Other types stop and
            // are shifted by target minus from, so that the from point lands exactly on the
            // target.
            switch (((int[]) obj[0])[5]) {
                case 6:
                    setVelocityX(obj, dx);
                    setVelocityY(obj, dy);
                    break;
                default:
                    stopMotion(obj);
                    setFixedPosition(obj, targetX + ((int[]) obj[0])[14] - fromX, ((int[]) obj[0])[15]);
                    setFixedPosition(obj, ((int[]) obj[0])[14], targetY + ((int[]) obj[0])[15] - fromY);
                    break;
            }

            return true;
        }

        if (dx != 0) {
            // Each velocity component is speed * d / distance through MainCanvas.mul and div; a
            // zero component keeps its old velocity.
            setVelocityX(obj, MainCanvas.div(MainCanvas.mul(speed, dx), distance));
        }

        if (dy != 0) {
            setVelocityY(obj, MainCanvas.div(MainCanvas.mul(speed, dy), distance));
        }

        return false;
    }

    /**
     * Horizontal gap between the facing edges of the two boxes, taken as an absolute value; with
     * obj at 0..20 and other at 30..50 it is 10. Boxes that overlap also give a positive value,
     * e.g. 0..20 and 15..35 give 5. A null other gives 0.
     */
    static int distanceBetween(Object[] obj, Object[] other) {
        if (other == null) {
            return 0;
        }
        return Math.abs(getCenterX(other) > getCenterX(obj) ? ((int[]) other[9])[0] - ((int[]) obj[9])[2]
                : ((int[]) obj[9])[0] - ((int[]) other[9])[2]);
    }

    /**
     * The patrol range runs from params[7] to params[8], both offset by params[1], the starting x.
     * The position is pushed back to the nearer end.
     */
    static void clampToPatrol(Object[] obj) {
        if (((int[]) obj[0])[7] < ((int[]) obj[7])[7] + ((int[]) obj[7])[1]) {
            setX(obj, ((int[]) obj[7])[7] + ((int[]) obj[7])[1]);
        } else if (((int[]) obj[0])[7] > ((int[]) obj[7])[8] + ((int[]) obj[7])[1]) {
            setX(obj, ((int[]) obj[7])[8] + ((int[]) obj[7])[1]);
        }

    }

    /**
     * Inclusive at both ends, with the same range as clampToPatrol.
     */
    static boolean isOutsidePatrolAt(Object[] obj, int x) {
        if (x >= ((int[]) obj[7])[7] + ((int[]) obj[7])[1] && x <= ((int[]) obj[7])[8] + ((int[]) obj[7])[1]) {
            return false;
        }
        return true;
    }

    static byte[] levelData;
    static Object[] carriedObject = null;
    static Object[] focusedObject = null;
    static long lastUpdateTime = -1L;
    static boolean locked = false;
    public static int minRate = 1;
    public static boolean jumping;
    public static boolean sliding;
    public static boolean firing;
    public static boolean invincible;
    public static int selectedIndex = -1;

    static boolean isOutsidePatrol(Object[] obj) {
        if (((int[]) obj[0])[7] >= ((int[]) obj[7])[7] + ((int[]) obj[7])[1] && ((int[]) obj[0])[7] <= ((int[]) obj[7])[8] + ((int[]) obj[7])[1]) {
            return false;
        }

        return true;
    }

    public static int getHealth(Object[] obj) {
        int index = 0;
        // The field sits at the base index intIndex returns for the object's type and group 9.
        // getMaxHealth reads base+1.
        index += ObjectController.intIndex(((int[]) obj[0])[5], 9);
        return ((int[]) obj[6])[index];
    }

    public static void setHealth(Object[] obj, int value) {
        int index = 0;
        index += ObjectController.intIndex(((int[]) obj[0])[5], 9);
        ((int[]) obj[6])[index] = value;
    }

    public static void addHealth(Object[] obj, int delta) {
        int index = 0;
        index += ObjectController.intIndex(((int[]) obj[0])[5], 9);
        if (obj != playerObject) {
            ((int[]) obj[6])[index] += delta;
        } else {
            if (delta < 0) {
                ((int[]) obj[6])[34] = GameBoard.frameCount;

                // Scale the loss by the current skill level, keeping it from crossing -640 when the raw value did not
                int original = delta;
                // Worked numbers with skillLevel 2 (factor 500/256): a raw -400 scales to -782,
                // which crosses -640, so it becomes -max(400, 560) = -560. A raw -600 scales to
                // -1172 and is held at -600. The shift floors, so -200 at factor 300 gives -235,
                // not -234. skillLevel must stay 0 to 2 to index damageScales.
                if ((delta = delta * damageScales[skillLevel] >> 8) <= -640 && original > -640) {
                    delta = -Math.max(-original, 560);
                }
            }

            ((int[]) obj[6])[index] += delta;
        }
    }

    public static int getMaxHealth(Object[] obj) {
        int index = 1;
        index += ObjectController.intIndex(((int[]) obj[0])[5], 9);
        return ((int[]) obj[6])[index];
    }

    public static void initHealth(Object[] obj, int value) {
        int index = 1;
        index += ObjectController.intIndex(((int[]) obj[0])[5], 9);
        ((int[]) obj[6])[index] = value;
        setHealth(obj, value);
    }

    /**
     * Type 30 reads its timer at type 59's slot.
     */
    public static int getTimer(Object[] obj) {
        int type;
        if ((type = ((int[]) obj[0])[5]) == 30) {
            type = 59;
        }

        int index = 0;
        index += ObjectController.intIndex(type, 11);
        return ((int[]) obj[6])[index];
    }

    public static void setTimer(Object[] obj, int value) {
        int type;
        if ((type = ((int[]) obj[0])[5]) == 30) {
            type = 59;
        }

        int index = 0;
        index += ObjectController.intIndex(type, 11);
        ((int[]) obj[6])[index] = value;
    }

    public static int getCounter(Object[] obj) {
        int index = 0;
        index += ObjectController.intIndex(((int[]) obj[0])[5], 12);
        return ((int[]) obj[6])[index];
    }

    public static void setCounter(Object[] obj, int value) {
        int index = 0;
        index += ObjectController.intIndex(((int[]) obj[0])[5], 12);
        ((int[]) obj[6])[index] = value;
    }

    /**
     * Counts the timer down by one per call while the object can be hit. Odd timer values show
     * effectOffset, so the sprite flashes on alternate frames; at 0, or in states 114/115, the
     * flash is cleared. The frameId argument is not read.
     */
    public static void tickHurtFlash(
            Object[] obj,
            int frameId,
            int effectOffset) {
        int timer = getTimer(obj);
        if (!canBeHit(obj) || timer <= 0) {
            ((Sprite) obj[10]).flashOffset = 0;
            return;
        }

        setTimer(obj, timer - 1);

        if (timer % 2 == 1) {
            ((Sprite) obj[10]).flashOffset = effectOffset;
        } else {
            ((Sprite) obj[10]).flashOffset = 0;
        }
    }

    public static void applyGravity(Object[] obj) {
        // The sign of gravityY picks the branch. Negative gravityY moves objects without state 2 using
        // 119, and non-negative gravityY moves state-2 objects using 120.
        if (gravityY < 0) {
            if (hasState(obj, 2) == false &&
                    canBeHit(obj)) {
                enterState(obj, ((int[]) obj[0])[18], 119);
            }
        } else if (hasState(obj, 2) &&
                canBeHit(obj)) {
            enterState(obj, ((int[]) obj[0])[18], 120);
        }

        // blocked is the gravity-side cell just past the box edge; startBlocked probes from [1].
        boolean blocked = isBlockedVertically(obj);
        // Probes the cell one unit past obj[0][1] in the direction of gravityY's sign.
        boolean startBlocked = ObjectController.isFloorTile(cellAt(getCenterX(obj),
                ((int[]) obj[0])[1] + (gravityY >= 0 ? 1 : -1)));

        if (!blocked) {
            // Under free fall the acceleration is replaced, so any x acceleration is dropped.
            setAcceleration(obj, 0, gravityY);
        } else {
            stopMotionY(obj);
        }

        // Snaps when the cell 10 units past obj[0][8] passes isFloorTile, unless both checks
        // above held.
        if ((!blocked || !startBlocked) &&
                ObjectController.isFloorTile(cellAt(getCenterX(obj),
                        ((int[]) obj[0])[8] + (gravityY > 0 ? 10 : -10)))) {
            setY(obj, ((int[]) obj[0])[1]);

            if (gravityY > 0) {
                dropToFloor(obj);
            } else {
                raiseToCeiling(obj);
                // Runs after raiseToCeiling so that Y ends one below obj[0][8].
                setY(obj, ((int[]) obj[0])[8] - 1);
            }

            stopMotionY(obj);
        }
    }

    /**
     * Edges are inclusive, so boxes that only share an edge overlap, e.g. {0,0,10,10} and
     * {10,5,20,15}. A box shrunk to a single point never overlaps anything, and null is never
     * overlapping.
     */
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
        if (r1[0] == r1[2] && r1[1] == r1[3]) {
            return false;
        }
        if (r2[0] == r2[2] && r2[1] == r2[3]) {
            return false;
        }

        return true;
    }

    /**
     * Inclusive on all four sides; a null rectangle contains nothing.
     */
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

    /**
     * Fills the shared bounds with the camera view, which changes what earlier computeHitBox or
     * drawPlayerShadow results held there.
     */
    static boolean overlapsView(int[] rect) {
        if (rect == null) {
            return false;
        }
        bounds[0] = GameBoard.cameraX;
        bounds[1] = GameBoard.cameraY;
        bounds[2] = bounds[0] + SCREEN_WIDTH;
        bounds[3] = bounds[1] + SCREEN_HEIGHT;
        return rectsOverlap(bounds, rect);
    }

    /**
     * True only when all four corners lie inside the view, so the whole box is visible.
     */
    static boolean isInsideView(int[] rect) {
        if (rect == null) {
            return false;
        }
        bounds[0] = GameBoard.cameraX;
        bounds[1] = GameBoard.cameraY;
        bounds[2] = bounds[0] + SCREEN_WIDTH;
        bounds[3] = bounds[1] + SCREEN_HEIGHT;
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

    /**
     * The bounds may come in either order.
     */
    static boolean isBetween(int val, int a, int b) {
        if (val >= a && val <= b || val >= b && val <= a) {
            return true;
        }

        return false;
    }

    /**
     * Angle of the line from (x1, y1) to (x2, y2) in MainCanvas angle units.
     */
    public static int computeAngle(int x1, int y1, int x2, int y2) {
        return approximateAngle(x2 - x1, y2 - y1);
    }

    // Inverse tangent by binary search over the tangent table, then mapped into the right quadrant
    static int approximateAngle(int dx, int dy) {
        // A zero dx is answered here to avoid dividing by zero. Both zero yields quarterTurn.
        if (dx == 0) {
            if (dy >= 0) {
                return MainCanvas.quarterTurn;
            } else {
                return MainCanvas.threeQuarterTurn;
            }
        }

        boolean negativeDx = false;

        if (dx < 0) {
            negativeDx = true;
            dx = -dx;
        }

        boolean negativeDy = false;

        if (dy < 0) {
            negativeDy = true;
            dy = -dy;
        }

        // The slope is dy/dx in units of 1/256, compared directly with MainCanvas.tan values. dy
        // up to about 8 million fits without overflow.
        int slope = dy * 256 / dx;
        int low = 0;
        int high = MainCanvas.quarterTurn;

        // The search keeps slope > tan(low) once low has moved, and slope <= tan(high). This
        // relies on MainCanvas.tan rising over 0..quarterTurn. It ends with high = low + 1.
        while (low + 1 < high) {
            int mid = (low + high) >> 1;

            if (slope > MainCanvas.tan(mid)) {
                low = mid;
            } else {
                high = mid;
            }
        }

        int nearest;

        // The higher angle is chosen only when the slope has reached its tangent; otherwise the
        // lower one.
        if (slope >= MainCanvas.tan(high)) {
            nearest = high;
        } else {
            nearest = low;
        }

        int angle = nearest;

        if (negativeDx) {
            angle = MainCanvas.halfTurn - nearest;

            // Mirroring a rounded-down angle would round it up, so subtracting one keeps it
            // rounded down. A true angle between low and low+1 lands between halfTurn - low - 1
            // and halfTurn - low, and the lower one is returned.
            if (slope != MainCanvas.tan(nearest)) {
                angle--;
            }
        }

        // A negative dy gives fullTurn minus the angle, one less again when the slope was not
        // exact.
        if (negativeDy) {
            angle = -angle;

            if (slope != MainCanvas.tan(nearest)) {
                angle--;
            }

            angle += MainCanvas.fullTurn;
        }

        return angle;
    }

    public static int[] computeVelocity(int speed, int angle) {
        // Returns the shared scratchVector array, so the next call overwrites slots 0 and 1.
        int[] velocity = scratchVector;
        int vx = speed * MainCanvas.cos(angle) >> 8;
        // cos(quarterTurn - angle) gives the sine. The sign flip happens before the shift, so vy
        // floors the flipped value rather than mirroring vx.
        int vy = -(speed * MainCanvas.cos(MainCanvas.quarterTurn - angle)) >> 8;
        velocity[0] = vx;
        velocity[1] = vy;
        return velocity;
    }

    static int getAnim(Object[] obj) {
        return ((Sprite) obj[10]).action;
    }

    private static int getFrame(Object[] obj) {
        return ((Sprite) obj[10]).frame;
    }

    static void setAnim(Object[] obj, int mode) {
        setAnimWithPending(obj, mode, unsetValue, unsetValue);
    }

    /**
     * Clears the current action first, so setAnim sees a change and sets the frame delay, then
     * sends event 6.
     */
    static void resetAnim(Object[] obj, int mode) {
        ((Sprite) obj[10]).setAction(-1, -1);
        setAnim(obj, mode);
        ObjectController.handleEvent(obj, 6, 0, 0);
    }

    public static void setAnimThenState(Object[] obj, int mode, int flags) {
        if (flags != unsetValue) {
            // The object's obj[0][18] is passed to setAnimWithPending as last.
            setAnimWithPending(obj, mode, ((int[]) obj[0])[18], flags);
        } else {
            setAnim(obj, mode);
        }
    }

    public static void setAnimWithPending(Object[] obj, int mode, int last, int flags) {
        int oldMode = ((Sprite) obj[10]).action;
        int changed = -1;

        if (last != unsetValue && flags != unsetValue) {
            ((Sprite) obj[10]).setAction(-1, -1);
            ((int[]) obj[0])[4] = last | flags & 0xFFFF;
            // changed = 1 is passed to setAction, while a plain setAnim passes -1.
            changed = 1;
        }

        // Repeating the current animation restarts it only when the previous call set
        // explicit flags, which left state 4194304 clear. After a plain setAnim the bit is set,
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

        // Animation -1 and an unchanged animation skip both the frame delay and refreshDrawBox.
        if (oldMode != mode && mode != -1) {
            ((Sprite) obj[10]).setFrameDelay(ScreenLayout.ANIM_TICK_MS);
        }

        if (oldMode != mode && mode != -1) {
            refreshDrawBox(obj);
        }
    }

    public static void restartAnim(Object[] obj, int newMode) {
        ((int[]) obj[0])[4] = unsetValue;
        // Passing through -1 first makes oldMode differ, so the frame delay and refreshDrawBox run
        // for any newMode other than -1.
        setAnim(obj, -1);
        setAnim(obj, newMode);
    }

    /**
     * Same reset as restartAnim, but the new animation also queues a pending state.
     */
    public static void restartAnimThenState(Object[] obj, int mode, int flags) {
        ((int[]) obj[0])[4] = unsetValue;
        setAnim(obj, -1);
        setAnimThenState(obj, mode, flags);
    }

    public static Route getRoute(Object[] obj) {
        if (obj[10] != null) {
            return ((Sprite) obj[10]).route;
        }

        return null;
    }

    /**
     * Midpoint of the box; + binds tighter than >>, and the >> floors toward negative infinity.
     */
    public static int getCenterX(Object[] obj) {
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

    /**
     * Box of the whole current frame in world coordinates, mirrored by the low three state bits.
     * It is written into the shared bounds array and returned, so the next caller overwrites it.
     * Type 9 in index 2 to 4 returns GameBoard.scrollBounds instead.
     */
    private static int[] computeHitBox(Object[] obj) {
        switch (((int[]) obj[0])[5]) {
            case 9:
                if (((int[]) obj[0])[19] == 4 ||
                        ((int[]) obj[0])[19] == 3 ||
                        ((int[]) obj[0])[19] == 2) {
                    // Returns the shared GameBoard.scrollBounds for type 9 with subtype 2, 3 or 4,
                    // so a change to it affects every caller.
                    return GameBoard.scrollBounds;
                }
                break;
        }

        int[] box = bounds;
        Route path;

        if ((path = getRoute(obj)) != null) {
            computeFrameRect(obj, path, box, ((Sprite) obj[10]).action,
                    ((Sprite) obj[10]).frame, -1, ((int[]) obj[0])[16] & 0x7);
            box[0] += ((int[]) obj[0])[7];
            box[1] += ((int[]) obj[0])[8];
            box[2] += ((int[]) obj[0])[7];
            box[3] += ((int[]) obj[0])[8];
            return box;
        }

        return null;
    }

    /**
     * Rebuilds obj[9] and returns it. Most types use a fixed box relative to the position,
     * mirrored by state 1 (not for type 10) and state 2; the others take the box of their current
     * frame. The box is then moved to world coordinates and normalised. Without a fixed box and
     * without a sprite it returns null.
     */
    public static int[] computeDrawBox(Object[] obj) {
        boolean fixedBox = false;
        boolean noSprite = false;

        if (obj[9] == null) {
            obj[9] = new int[4];
        }

        int offsetX;
        int offsetY;

        switch (((int[]) obj[0])[5]) {
            case -2:
                ((int[]) obj[9])[0] = ((int[]) obj[6])[0];
                ((int[]) obj[9])[1] = ((int[]) obj[6])[1];
                ((int[]) obj[9])[2] = ((int[]) obj[6])[2];
                ((int[]) obj[9])[3] = ((int[]) obj[6])[3];
                fixedBox = true;
                break;
            case 0:
                // The player's box depends on group [18] and index [19]; most cases use the
                // standing box 18 wide and 58 tall above the feet.
                switch (((int[]) obj[0])[18]) {
                    case 65536:
                    case 196608:
                        switch (((int[]) obj[0])[19]) {
                            // Sub-state 5 leaves fixedBox false, so the box comes from the sprite
                            // frame below.
                            case 5:
                                break;
                            // Sub-states 9 and 10 keep the frame's width but a fixed height from
                            // 24 above the feet to the feet.
                            case 9:
                            case 10:
                                offsetX = ((Sprite) obj[10]).action;
                                offsetY = ((Sprite) obj[10]).frame;
                                computeFrameRect(obj, getRoute(obj),
                                        (int[]) obj[9], offsetX, offsetY,
                                        -1, 0);
                                ((int[]) obj[9])[1] = -24;
                                ((int[]) obj[9])[3] = 0;
                                fixedBox = true;
                                break;
                            case 301:
                            case 302:
                            case 304:
                            case 305:
                                // Animation 65, or sub-states 302 and 305, give a box from 24 to 8
                                // behind the origin. When neither holds, the missing break falls
                                // through to the standing box.
                                if (getAnim(obj) == 65 ||
                                        ((int[]) obj[0])[19] == 302 || ((int[]) obj[0])[19] == 305) {
                                    ((int[]) obj[9])[0] = -24;
                                    ((int[]) obj[9])[1] = -58;
                                    ((int[]) obj[9])[2] = -8;
                                    ((int[]) obj[9])[3] = 0;
                                    fixedBox = true;
                                    break;
                                }
                            default:
                                ((int[]) obj[9])[0] = -9;
                                ((int[]) obj[9])[1] = -58;
                                ((int[]) obj[9])[2] = 9;
                                ((int[]) obj[9])[3] = 0;
                                fixedBox = true;
                                break;
                        }
                        break;
                    case 131072:
                        ((int[]) obj[9])[0] = -9;
                        ((int[]) obj[9])[1] = -58;
                        ((int[]) obj[9])[2] = 9;
                        ((int[]) obj[9])[3] = 0;
                        fixedBox = true;
                        break;
                    default:
                        ((int[]) obj[9])[0] = -9;
                        ((int[]) obj[9])[1] = -58;
                        ((int[]) obj[9])[2] = 9;
                        ((int[]) obj[9])[3] = 0;
                        fixedBox = true;
                        break;
                }
                break;
            case 1:
                // A frame with no parts gets an empty box. With parts, fixedBox stays false and the
                // box comes from the frame below.
                if (getRoute(obj).partCount(
                        getRoute(obj).frameId(((Sprite) obj[10]).action,
                                ((Sprite) obj[10]).frame)) == 0) {
                    ((int[]) obj[9])[0] = 0;
                    ((int[]) obj[9])[1] = 0;
                    ((int[]) obj[9])[2] = 0;
                    ((int[]) obj[9])[3] = 0;
                    fixedBox = true;
                }
                break;
            // These types size their box from params[6] (width) and params[7] (height) with the
            // origin at the top-left corner.
            case 2:
            case 3:
            case 4:
            case 10:
            case 57:
            case 76:
                ((int[]) obj[9])[0] = 0;
                ((int[]) obj[9])[1] = 0;
                ((int[]) obj[9])[2] = ((int[]) obj[7])[6];
                ((int[]) obj[9])[3] = ((int[]) obj[7])[7];
                fixedBox = true;
                break;
            // A one-pixel box, which rectsOverlap still counts as a box because its corners
            // differ.
            case 8:
            case 54:
                ((int[]) obj[9])[0] = 0;
                ((int[]) obj[9])[1] = 0;
                ((int[]) obj[9])[2] = 1;
                ((int[]) obj[9])[3] = 1;
                fixedBox = true;
                break;
            case 9:
                ((int[]) obj[9])[0] = -10;
                ((int[]) obj[9])[1] = -10;
                ((int[]) obj[9])[2] = 10;
                ((int[]) obj[9])[3] = 10;
                fixedBox = true;
                break;
            case 11:
                ((int[]) obj[9])[0] = -9;
                ((int[]) obj[9])[1] = -58;
                ((int[]) obj[9])[2] = 9;
                ((int[]) obj[9])[3] = 0;
                fixedBox = true;
                break;
            case 12:
                ((int[]) obj[9])[0] = ((int[]) obj[7])[6];
                ((int[]) obj[9])[1] = ((int[]) obj[7])[7];
                ((int[]) obj[9])[2] = ((int[]) obj[7])[6] + ((int[]) obj[7])[8];
                ((int[]) obj[9])[3] = ((int[]) obj[7])[7] + ((int[]) obj[7])[9];

                // Shift by the attached object's offset from its origin
                if (((Object[][]) obj[8])[1] != null) {
                    Object[] attached;
                    offsetX = ((int[]) (attached =
                            ((Object[][]) obj[8])[1])[0])[7] - ((int[]) attached[7])[1];
                    offsetY = ((int[]) attached[0])[8] - ((int[]) attached[7])[2];
                    ((int[]) obj[9])[0] += offsetX;
                    ((int[]) obj[9])[1] += offsetY;
                    ((int[]) obj[9])[2] += offsetX;
                    ((int[]) obj[9])[3] += offsetY;
                }

                fixedBox = true;
                break;
            case 17:
                ((int[]) obj[9])[0] = ((int[]) obj[7])[6];
                ((int[]) obj[9])[1] = ((int[]) obj[7])[7];
                ((int[]) obj[9])[2] = ((int[]) obj[7])[8];
                ((int[]) obj[9])[3] = ((int[]) obj[7])[9];
                fixedBox = true;
                break;
            case 30:
                ((int[]) obj[9])[0] = -26;
                ((int[]) obj[9])[1] = -20;
                ((int[]) obj[9])[2] = 26;
                ((int[]) obj[9])[3] = 20;
                fixedBox = true;
                break;
            case 56:
                // Type 56 in index 1 gets an empty box; an all-zero box never overlaps anything.
                if (((int[]) obj[0])[19] != 1) {
                    ((int[]) obj[9])[0] = -16;
                    ((int[]) obj[9])[1] = -68;
                    ((int[]) obj[9])[2] = 16;
                    ((int[]) obj[9])[3] = 5;
                } else {
                    ((int[]) obj[9])[0] = 0;
                    ((int[]) obj[9])[1] = 0;
                    ((int[]) obj[9])[2] = 0;
                    ((int[]) obj[9])[3] = 0;
                }

                fixedBox = true;
                break;
            case 59:
                ((int[]) obj[9])[0] = -15;
                ((int[]) obj[9])[1] = -30;
                ((int[]) obj[9])[2] = 15;
                ((int[]) obj[9])[3] = 0;
                fixedBox = true;
                break;
            case 63:
                ((int[]) obj[9])[0] = -9;
                ((int[]) obj[9])[1] = -58;
                ((int[]) obj[9])[2] = 9;
                ((int[]) obj[9])[3] = 0;
                fixedBox = true;
        }

        if (fixedBox) {
            // Mirror the box for flipped objects
            if (((int[]) obj[0])[5] != 10 && hasState(obj, 1)) {
                int swap = ((int[]) obj[9])[0];
                ((int[]) obj[9])[0] = -((int[]) obj[9])[2];
                ((int[]) obj[9])[2] = -swap;
            }

            if (hasState(obj, 2)) {
                int swap = ((int[]) obj[9])[1];
                ((int[]) obj[9])[1] = -((int[]) obj[9])[3];
                ((int[]) obj[9])[3] = -swap;
            }
        } else {
            // No fixed box: take it from the current animation frame
            noSprite = obj[10] == null;

            if (!noSprite) {
                if (obj[9] == null) {
                    obj[9] = new int[4];
                }

                Route path = getRoute(obj);
                offsetX = ((Sprite) obj[10]).action;
                offsetY = ((Sprite) obj[10]).frame;

                // Without parts the whole frame is used (part -1); otherwise the box of part 0.
                if (path.partCount(path.frameId(offsetX, offsetY)) <= 0) {
                    computeFrameRect(obj, path, (int[]) obj[9], offsetX, offsetY,
                            -1, ((int[]) obj[0])[16] & 0x7);
                } else {
                    computeFrameRect(obj, path, (int[]) obj[9], offsetX, offsetY,
                            0, ((int[]) obj[0])[16] & 0x7);
                }
            }

            if (noSprite) {
                return null;
            }
        }

        ((int[]) obj[9])[0] += ((int[]) obj[0])[7];
        ((int[]) obj[9])[1] += ((int[]) obj[0])[8];
        ((int[]) obj[9])[2] += ((int[]) obj[0])[7];
        ((int[]) obj[9])[3] += ((int[]) obj[0])[8];
        // Normalising after the move keeps left ≤ right and top ≤ bottom even when a rotated part
        // came out reversed.
        normalizeRect((int[]) obj[9]);
        return (int[]) obj[9];
    }

	
	/**
	 * Target view rectangle of updateCamera, filled on every player update.
	 */
	private static int[] viewRect = new int[4];

	/**
	 * Set by requestFastScroll; updateCamera reads it for the speed ramp and then clears it.
	 */
	static boolean fastScroll = false;
	

	static void normalizeRect(int[] rect)
	{
		if (rect[0] > rect[2]) {
			int t = rect[0];
			rect[0] = rect[2];
			rect[2] = t;
		}
		
		if (rect[1] > rect[3]) {
			int t = rect[1];
			rect[1] = rect[3];
			rect[3] = t;
		}
		
	}
	
	
	/**
	 * Box of part 0 of the current frame in world coordinates, written into dst and returned; the
	 * dir argument is not read.
	 */
	public static int[] computePartBox(Object[] obj, int[] dst, int dir) {
		Route route = getRoute(obj);
		computeFrameRect(obj, route, dst, ((Sprite)obj[10]).action, ((Sprite)obj[10]).frame, 0, ((int[])obj[0])[16] & 7);
		dst[0] += ((int[])obj[0])[7];
		dst[1] += ((int[])obj[0])[8];
		dst[2] += ((int[])obj[0])[7];
		dst[3] += ((int[])obj[0])[8];
		return dst;
	}

	public static int[] computePartBoxAt(Object[] obj, int[] dst, int anim, int frame, int part) {
		Route route = getRoute(obj);
		computeFrameRect(obj, route, dst, anim, frame, part, ((int[])obj[0])[16] & 7);
		dst[0] += ((int[])obj[0])[7];
		dst[1] += ((int[])obj[0])[8];
		dst[2] += ((int[])obj[0])[7];
		dst[3] += ((int[])obj[0])[8];
		return dst;
	}

	public static boolean hasAnimEnded(Object[] obj) {
		Sprite anim = (Sprite)obj[10];
		return anim.hasEnded();

	}

	public static boolean isOnLastFrame(Object[] object)
	{
		Sprite anim = (Sprite)object[10];
		if (anim.frame == anim.frameCount() - 1)
			return true;
		return false;
	}

	/**
	 * Writes into dst the box of part part of frame (anim, frame) relative to the object's origin,
	 * or the whole frame's box when part is -1. A part index past the frame's part count gives an
	 * all-zero box.
	 */
	private static void computeFrameRect(Object[] obj, Route route, int[] dst, int anim, int frame, int part, int transform) {
		if (route.partCount(route.frameId(anim, frame)) <= part)  {
			for (int i = 0; i < 4; ++i)
				dst[i] = 0;
			return;
		}

		if (part != -1) {
			// partRect fills dst with x, y, width and height; the frame's own offset is added
			// afterwards.
			route.partRect(anim, frame, part, dst, transform);
			int x1 = dst[0];
			int y1 = dst[1];
			int w = dst[2];
			int h = dst[3];
			int flags = route.frameFlags(anim, frame);
			int x = route.frameOffsetX(anim, frame);
			int y = route.frameOffsetY(anim, frame);
			if (hasState(obj, 1)) x = -x;
			if (hasState(obj, 2)) y = -y;

			// flag 4: the part is turned by a quarter turn before mirroring
			if ((flags & 4) != 0)  {
				// For example x1 = 2, y1 = 3, w = 4, h = 6: the box 2,3 to 6,9 turns into -9,2 to
				// -3,6.
				dst[0] = x1;
				dst[2] = x1 + w;
				dst[1] = y1;
				dst[3] = y1 + h;
				int swap = dst[3];
				dst[3] = dst[2];
				dst[2] = -dst[1];
				dst[1] = dst[0];
				dst[0] = -swap;

				if (hasState(obj, 1)) {
					int t = dst[0];
					dst[0] = -(dst[2] - x1) - x1;
					dst[2] = -(t - x1) - x1;
				}
				if (hasState(obj, 2)) {
					int t = dst[1];
					dst[1] = -(dst[3] - y1) - y1;
					dst[3] = -(t - y1) - y1;
				}

				dst[0] += x;
				dst[2] += x;
				dst[1] += y;
				dst[3] += y;

				return;
			}

			// Without rotation the part box is simply shifted by the frame offset.
			dst[0] = x1 + x;
			dst[2] = x1 + w + x;
			dst[1] = y1 + y;
			dst[3] = y1 + h + y;
		}

		else        route.frameRect(dst, anim, frame, transform);
	}

	/**
	 * Scans down from one pixel below the box at its centre column, one tile at a time, until a
	 * floor tile or the map bottom, then moves obj so its box bottom sits one pixel above that
	 * tile's top. With y = 100, box bottom 100 and a floor tile at row 7 (140..159), the scan
	 * stops at 141, and y becomes 100 - 100 + 140 - 1 = 139.
	 */
	public static void dropToFloor(Object[] obj)
	{
		computeDrawBox(obj);
		int x = (((int[])obj[9])[0] + ((int[])obj[9])[2]) >> 1;
		int y = ((int[])obj[9])[3] + 1;
		// step down one tile at a time until the scan is stopped
		for (;;) {
			if (y >= GameBoard.mapHeight) break;

			int kind = cellAt(x, y);
			if (ObjectController.isFloorTile(kind)) break;
			y += 20;
		}
		// y / 20 * 20 is the top of the tile found; a scan that ran past the map bottom uses the
		// tile row reached there.
		y = ((int[])obj[0])[8] + (-((int[])obj[9])[3]) + y / 20 * 20 - 1;
		setPosition(obj, ((int[])obj[0])[7], y);
		stopMotionY(obj);
	}

	/**
	 * Scans up from one pixel above the box, one tile at a time, until a floor tile or y ≤ 0, then
	 * moves obj so its box top is one pixel past that tile's bottom row. With y = 100, box top 42
	 * and a floor tile at row 2, y becomes 100 - 42 + 40 + 20 + 1 = 119. Vertical motion is not
	 * stopped here.
	 */
	public static void raiseToCeiling(Object[] obj) {
		computeDrawBox(obj);
		int x = (((int[])obj[9])[0] + ((int[])obj[9])[2]) >> 1;
		int y = ((int[])obj[9])[1] - 1;
		// step up one tile at a time until the scan is stopped
		for (;;) {
			if (y <= 0) break;
			if (ObjectController.isFloorTile(cellAt(x, y))) break;
			y -= 20;
		}
		y = ((int[])obj[0])[8] + (-((int[])obj[9])[1]) + y / 20 * 20 + 20 + 1;
		setPosition(obj, ((int[])obj[0])[7], y);
	}

	/**
	 * Integer division truncates toward zero, so -25 becomes -20, not -40.
	 */
	public static int snapToGrid(int d) {
		return d / 20 * 20;
	}

	/**
	 * Tiles are 20 pixels square. Division truncates toward zero, so coordinates from -19 to 19
	 * all fall in tile 0.
	 */
	public static int cellAt(int x, int y) {
		return GameBoard.tileAt(x / 20, y / 20);
	}


	private static boolean isSlopeUpRight(int k) {
		return k == 0xD || k == 0x11 || k == 0x10;
	}

	private static boolean isSlopeUpLeft(int k)
	{
		return k == 0xC || k == 0xE || k == 0xF;
	}


	public static boolean isSlopeTile(int k)
	{
		return isSlopeUpRight(k) || isSlopeUpLeft(k);
	}


	private static boolean playerTouchesTile(int k) {
		// playerObject must be set before this runs, since the last test reads its position.
		return centerKind == k
			|| bottomEdgeTile == k
			|| footTile == k
			|| headTile == k
			|| leftEdgeTile == k
			|| rightEdgeTile == k
			|| cellAt(((int[])playerObject[0])[7], ((int[])playerObject[0])[8]) == k;
	}

	static boolean isLanding(Object[] obj)
	{
		// The sign of gravityY picks the edge to test, and a value in slot 13 of the opposite sign
		// means no landing.
		if(gravityY >= 0)
		{
			if(((int[])obj[0])[13] < 0) return false;
			int edge = ((int[])obj[9])[3];
			return isSolidAt(((int[])obj[0])[7], edge + 1);
		}
		else
		{
			if(((int[])obj[0])[13] > 0) return false;
			int edge = ((int[])obj[9])[1];
			return isSolidAt(((int[])obj[0])[7], edge - 1);
		}
	}

	/**
	 * Moves the camera toward subject with no axis snapping.
	 */
	public static void follow(Object[] camera, Object[] subject)
	{
		updateCamera(camera, subject, 0);
	}

	/**
	 * For the player, works out a target camera position from facing and motion (or the
	 * auto-scroll of group 524288), pulls it toward nearby hittable types 11 and 56, and passes it
	 * to GameBoard.moveCamera. Any other subject only gets a fixed offset and a speed ramp.
	 * Nothing happens while no level is loaded.
	 */
	private static void updateCamera(Object[] camera, Object[] subject, int snapAxes)
	{
		if(subject == GameBoard.player)
		{
			int snap = snapAxes;
			Object[] player = GameBoard.player;
			if(GameBoard.level == null)
			{
				return;
			}

			boolean flipped = isFacingLeft(player);

			// The player sits a quarter of the view from the side it moves away from: with a view
			// 240 wide, facing right puts the camera 60 left of the player and facing left puts it
			// 180 left. Vertically the player sits three quarters down.
			int targetX = ((int[])player[0])[7] - (flipped ? (GameBoard.viewWidth * 3/4) : (GameBoard.viewWidth/4));
			int targetY = ((int[])player[0])[8] - (GameBoard.viewHeight * 3/4);

			int newspeed;

			if(GameBoard.lastPlayerX != ((int[])player[0])[7])
			{
				int step = 1;
				// Velocity above 88 * 32 = 2816 in 8.8 units (11 pixels per tick), or a requested
				// fast scroll, ramps three times faster.
				if(Math.abs(((int[])player[0])[12]) > 88*32 || fastScroll)
					step = 3;
				newspeed = rampCameraSpeed(step);
			}
			else
			{
				// While the player's x is unchanged since the last update, the speed is a flat 10.
				newspeed = 10;
			}

			switch(((int[])player[0])[18])
			{
			case 524288:
			{
				// Snap mode 3 (the refill call in handlePlayerEvent) skips all auto-scroll
				// handling and leaves the normal target.
				if(snap == 3)
					break;
				
				// A pending turn delay is counted from scrollTurnStart; once it has elapsed the
				// scroll axis flips and the camera is unlocked. Until then the camera stays
				// locked. Without a pending delay the start time is refreshed on every call.
				if (scrollTurnDelay != unsetValue) {
					if ( GameBoard.currentTime() - scrollTurnStart >= scrollTurnDelay )
					{
						verticalScroll = !verticalScroll;
						scrollTurnDelay = unsetValue;
						cameraLocked = false;
						lastScrollTarget = 0;
					}
					else
					{
						cameraLocked = true;
					}
				} else {
					scrollTurnStart = GameBoard.currentTime();
				}

				// Under slow motion the step is halved.
				int dr = scrollSpeed;
				if(slowMotion)
					dr = scrollSpeed >> 1;

				// The target runs one step ahead of the camera: the vertical scroll uses cameraY
				// plus the step (none while locked), and the horizontal scroll places the view's
				// right edge one step further on.
				if(verticalScroll)
					targetY = GameBoard.cameraY + (cameraLocked ? 0 : (dr>>8));
				else
					targetX = GameBoard.cameraX + GameBoard.viewWidth + (dr>>8);

				if(smoothScroll) {

					if (verticalScroll) {
						// widen from the middle of the bounds until tile 4 is met on each side, then center on the gap
						int left = GameBoard.scrollBounds[0] + (GameBoard.scrollBounds[2] - GameBoard.scrollBounds[0]) / 2;
						int right = GameBoard.scrollBounds[0] + (GameBoard.scrollBounds[2] - GameBoard.scrollBounds[0]) / 2;

						int kind = unsetValue;
						while (kind != 4 && left > 0)
							kind = cellAt(left--, GameBoard.cameraY + GameBoard.viewHeight / 2);

						kind = unsetValue;
						while (kind != 4 && right < GameBoard.mapWidth)
							kind = cellAt(right++, GameBoard.cameraY + GameBoard.viewHeight / 2);

						targetX = left + (right - left) / 2 - GameBoard.viewWidth / 2;

						// The centred target is taken as the new reference on the first call, and
						// later on calls where the camera is unlocked and no turn timing started
						// at the same moment.
						if((lastScrollTarget == 0 || (!cameraLocked && scrollTurnStart != GameBoard.currentTime())))
							lastScrollTarget = targetX;

						if(targetX != lastScrollTarget && offsetDelta != 0) offsetDelta = 0;

						// A jump in the centred target turns into offsetDelta, which is then eased
						// away. With an old target of 300 and a new one of 290, offsetDelta is 10
						// and the camera aims at 300, 299, 298 and so on down to 290.
						if(offsetDelta == 0 && lastScrollTarget != 0) { offsetDelta = lastScrollTarget - targetX; lastScrollTarget = targetX; }

						// ease the remaining offset towards zero, one unit per call
						if(offsetDelta != 0) {
							targetX += offsetDelta;
							if (offsetDelta > 0) if (--offsetDelta <= 0) offsetDelta = 0;
							if (offsetDelta < 0) if (++offsetDelta >= 0) offsetDelta = 0;
						}
					} else {
						// widen from the player's row until tile 4 is met above and below, then center on the gap
						int top = ((int[])player[0])[8];
						int bottom = ((int[])player[0])[8];

						int kind = unsetValue;
						while (kind != 4 && top > 0)
							kind = cellAt(GameBoard.cameraX + GameBoard.viewWidth / 2, top--);

						kind = unsetValue;
						while (kind != 4 && bottom < GameBoard.mapHeight)
							kind = cellAt(GameBoard.cameraX + GameBoard.viewWidth / 2, bottom++);

						targetY = top + (bottom - top) / 2 - GameBoard.viewHeight / 2;

						if((lastScrollTarget == 0 || (!cameraLocked && scrollTurnStart != GameBoard.currentTime())))
							lastScrollTarget = targetY;

						if(targetY != lastScrollTarget && offsetDelta != 0) offsetDelta = 0;

						if(offsetDelta == 0 && lastScrollTarget != 0) { offsetDelta = lastScrollTarget - targetY; lastScrollTarget = targetY; }

						// ease the remaining offset towards zero, one unit per call
						if(offsetDelta != 0) {
							targetY += offsetDelta;
							if (offsetDelta > 0) if (--offsetDelta <= 0) offsetDelta = 0;
							if (offsetDelta < 0) if (++offsetDelta >= 0) offsetDelta = 0;
						}
					}
				} else {
					// Without smooth scrolling the cross axis holds the last recorded target and
					// no easing remains.
					if(verticalScroll)
						targetX = lastScrollTarget;
					else
						targetY = lastScrollTarget;
					offsetDelta = 0;
				}

				// With the default speed, 1280 >> 8 gives speed 5, halved to 2 under slowMotion,
				// and 0 while locked.
				newspeed = Math.abs(scrollSpeed)>>8;
				if(slowMotion) newspeed >>= 1;
				snap = 0;
				if(cameraLocked) newspeed = 0;
				break;
			}
			// On foot, a few sub-states adjust the target: 20 centres the player, 206 frames by
			// the sign of the player's velocity, and 302 to 305 raise the view by 8 pixels.
			default:
				switch(((int[])player[0])[19])
				{
					case 0x00000014: targetX = ((int[])player[0])[7] - (GameBoard.viewWidth>>1); break;
					case 0x000000CE:
					{
						targetX = ((int[])player[0])[7] - (((int[])playerObject[0])[12] < 0 ? GameBoard.viewWidth*3/4 : GameBoard.viewWidth/4);
						break;
					}
					case 0x0000012E:
					case 0x0000012F:
					case 0x00000130:
					case 0x00000131: targetY -= 8; break;
				}
				break;
			}

			// Cleared each call so a single requestFastScroll speeds only the next update.
			fastScroll = false;

			// Determine scrolling value

			Object[] left_near = null, left_far = null, right_near = null, right_far = null;

			// currentView reuses the shared scratch rectangle.
			int[] currentView = scratch;

			currentView[0] = GameBoard.cameraX;
			currentView[1] = GameBoard.cameraY;
			currentView[2] = GameBoard.cameraX + SCREEN_WIDTH;
			currentView[3] = GameBoard.cameraY + SCREEN_HEIGHT;

			int[] targetView = viewRect;

			targetView[0] = targetX;
			targetView[1] = targetY;
			targetView[2] = targetX + SCREEN_WIDTH;
			targetView[3] = targetY + SCREEN_HEIGHT;

			// Gathers up to four nearby hittable types 11 and 56: the nearest and farthest on each
			// side of the player.
			for (int j = 0; j < liveActors.length; ++j)
			{
				Object[] other;
				if ((other = liveActors[j]) == null) break;
				boolean relevant = false;

				relevant |= ((int[])other[0])[5] == 11;
				relevant |= ((int[])other[0])[5] == 56;
				if(relevant) relevant = canBeHit(other);

				if(relevant)
				{
					computeDrawBox(other);
					if(((int[])other[0])[7] < ((int[])playerObject[0])[7])
					{
						// The target view is recomputed for each candidate so that it looks toward
						// that candidate's side.
						targetView[0] = ((int[])player[0])[7] - (GameBoard.viewWidth * 3/4);
					}
					else
					{
						targetView[0] = ((int[])player[0])[7] - (GameBoard.viewWidth / 4);
					}
					targetView[2] = targetView[0] + SCREEN_WIDTH;

					boolean inCurrent = rectsOverlap(currentView, ((int[])other[9]));
					boolean inTarget = rectsOverlap(targetView, ((int[])other[9]));

					if(inCurrent || inTarget)
					{
						// Only candidates within 100 pixels of the player's height count, except
						// type 56, which counts at any height.
						if((Math.abs(((int[])other[0])[8] - ((int[])player[0])[8]) < 100) || ((int[])other[0])[5] == 56)
						{
							if(((int[])other[0])[7] > ((int[])player[0])[7])
							{
								// On the right, the nearest is the one with the smallest left edge
								// and the farthest the one with the largest right edge; the left
								// side mirrors this.
								if((right_near == null) || (((int[])right_near[9])[0] > ((int[])other[9])[0]))
									right_near = other;
								if((right_far == null) || (((int[])right_far[9])[2] < ((int[])other[9])[2]))
									right_far = other;
							}
							else
							{
								if((left_near == null) || (((int[])left_near[9])[2] < ((int[])other[9])[2]))
									left_near = other;
								if((left_far == null) || (((int[])left_far[9])[0] > ((int[])other[9])[0]))
									left_far = other;
							}
						}
					}
				}
			}

			// With candidates on one side only, the camera focuses on that side's farthest one.
			// With candidates on both sides, focus starts as null and the checks below decide.
			Object[] focus = right_far == null ? left_far : left_far == null ? right_far : null;

			if(right_near != null && left_near != null)
			{
				// When the gap between the two nearest candidates, with 10 pixels of margin each,
				// fits in the screen, the camera tries to show both instead of focusing on one.
				if((((int[])right_near[9])[0] + 10) - (((int[])left_near[9])[2] - 10) <= SCREEN_WIDTH)
				{
					focus = null;
					if(rectsOverlap(currentView, ((int[])right_near[9])) && rectsOverlap(currentView, ((int[])left_near[9])))
					{
						// If both are already on screen, the camera stays where it is.
						targetX = GameBoard.cameraX;
					}
					else
					{
						if(rectsOverlap(targetView, ((int[])right_near[9])) && rectsOverlap(targetView, ((int[])left_near[9])))
						{
							newspeed = rampCameraSpeed(1);
						}
						else
						{
							int span = ((int[])right_near[9])[2] - ((int[])left_near[9])[0];
							// With at least 40 pixels to spare, the camera aligns 20 pixels
							// outside the candidate behind the player; otherwise it centres
							// between the two nearest edges.
							if(SCREEN_WIDTH - span >= 40)
							{
								if(isFacingRight(player))
									targetX = ((int[])left_near[9])[0] - 20;
								else
									targetX = (((int[])right_near[9])[2] + 20) - SCREEN_WIDTH;
								newspeed = rampCameraSpeed(1);
							}
							else
							{
								targetX = ((((int[])right_near[9])[0] + ((int[])left_near[9])[2]) >> 1) - HALF_WIDTH;
								newspeed = rampCameraSpeed(1);
							}
						}
					}
				}
				else
				{
					// When the nearest two are too far apart, the camera focuses on the side
					// closer to the player, using that side's farthest candidate when there is
					// one.
					if(distanceBetween(right_near, player) < distanceBetween(left_near, player))
						focus = (right_far == null ? right_near : right_far);
					else
						focus = (left_far == null ? left_near : left_far);
				}
			}

			if(focus != null)
			{
				// The view shifts so the focus lies ahead of the player. A focus within a quarter
				// view of the player, or of type 55, is centred on instead.
				int focusX = (((int[])focus[0])[7] > ((int[])player[0])[7] ? ((int[])player[0])[7] - GameBoard.viewWidth/4 : ((int[])player[0])[7] - (GameBoard.viewWidth * 3/4));
				if(Math.abs(((int[])focus[0])[7] - ((int[])player[0])[7]) < GameBoard.viewWidth >> 2) focusX = ((int[])focus[0])[7] - HALF_WIDTH;
				if(((int[])focus[0])[5] == 55) focusX = ((int[])focus[0])[7] - HALF_WIDTH;

				targetX = focusX;

				newspeed = rampCameraSpeed(1);
			}

			// Recorded so the next call can tell whether the player moved.
			GameBoard.lastPlayerX = ((int[])player[0])[7];
			// The vertical scrolling mode always moves the camera with mode 3.
			if(((int[])player[0])[18] == 524288 && verticalScroll)
				GameBoard.moveCamera(targetX, targetY, newspeed, 3, 0);
			else
				GameBoard.moveCamera(targetX, targetY, newspeed, snap, 0);
		}
		else if(GameBoard.level != null)
		{
			if(subject == GameBoard.player)
				((int[])camera[0])[7] = ((int[])subject[0])[7] - (hasState(subject, 1) ? GameBoard.viewWidth * 3/4 : GameBoard.viewWidth/4);
			else
				((int[])camera[0])[7] = ((int[])subject[0])[7] - (GameBoard.viewWidth * 3/4);
			((int[])camera[0])[8] = ((int[])subject[0])[8] - (GameBoard.viewHeight * 3/4);

			// Non-player subjects ramp the camera speed by one per call up to 28 while they move,
			// and use 10 while they stand still.
			int step;
			if(GameBoard.lastPlayerX != ((int[])subject[0])[7])
			{
				if(GameBoard.cameraSpeed < 28) { step = ++GameBoard.cameraSpeed; }
				else step = 28;
			}
			else step = 10;

			if(((int[])subject[0])[12] == 0 && subject == GameBoard.player) step = 0;
			GameBoard.lastPlayerX = ((int[])subject[0])[7];
			GameBoard.moveCamera(((int[])camera[0])[7], ((int[])camera[0])[8], step, snapAxes, 0);
		}
	}


	/**
	 * Only the next player camera update is affected, since updateCamera clears the flag.
	 */
	public static void requestFastScroll()
	{
		fastScroll = true;
	}

	/**
	 * Adds step to GameBoard.cameraSpeed while it is below 28 and returns the new value, so the
	 * last ramp can pass 28, e.g. 27 with step 3 gives 30. After that every call returns 28.
	 */
	private static int rampCameraSpeed(int step)
	{
		int speed;
		if(GameBoard.cameraSpeed < 28) { speed = GameBoard.cameraSpeed += step; }
		else speed = 28;
		return speed;
	}

	/**
	 * Refused while the player is in group 0x70000 (458752), the end sequence; otherwise the
	 * player's state update is skipped for this frame.
	 */
	static boolean takePlayerControl() {
		if (((int[])playerObject[0])[18] == 0x00070000) return false;
		isDirty = true;
		return true;
	}

	static void requestFire()
	{
		fireTapped = true;
	}

	static void skipPlayerPhysics()
	{
		resetRequested = true;
	}

	static void requestStop()
	{
		eventBlocked = true;
	}

    static boolean initialized = false;
    public static int animStep = 13;
    static boolean stuck;
    /**
     * Flags of the player update: scrollLoopActive runs the loop of command 65, turnLocked is set
     * by lockTurn and cleared each frame, exitRequested ends a climb once, and endSoundPending
     * holds the end-sequence sound until it plays.
     */
    public static int goSteps = GameActions.unsetValue;
    private static boolean scrollLoopActive = false;
    private static boolean turnLocked = false;
    static boolean followMode = false;
    static boolean inputLocked = false;
    static boolean dragging = false;
    private static boolean endSoundPending = false;
    static Object[][] activeElements = new Object[15][];
    static Object[] layerElements = null;
    /**
     * 1.8 times TICKS_PER_SECOND with integer division: 14 gives 25 (252 / 10).
     */
    public static final int[] scaledFrames = {ScreenLayout.TICKS_PER_SECOND * 18 / 10,
            ScreenLayout.TICKS_PER_SECOND * 18 / 10, ScreenLayout.TICKS_PER_SECOND * 18 / 10};
    static boolean exitRequested = false;
    public static boolean pendingSkip;

    /**
     * Event dispatcher for the player. The events are: -2, restore the player from the save and
     * refill; -1, refill; 0, per-frame update; 1, query whether subEvent is accepted; 2, a physics
     * message; anything else goes to DriverStateMachine. Only a refusal in event 1 returns false.
     */
    static boolean handlePlayerEvent(Object[] player, int event, int arg, int subEvent) {
        switch (event) {
            case -2:
                {
                    ((int[]) player[0])[18] = 0;
                    ((int[]) player[0])[19] = 0;
                    if (GameBoard.levelModes[GameBoard.levelIndex] == 2) {
                        enterState(player, 524288, 0);
                    } else {
                        enterState(player, 65536, 0);
                    }
                    computeDrawBox(player);
                    // Bit 31 of the flags is set before the saved values are read back.
                    setFlag(player, Integer.MIN_VALUE);
                    // Every slot of player[8] and player[6] is emptied before the saved values
                    // are read back.
                    for (int index = 0; index < ((Object[][]) player[8]).length; index++) {
                        ((Object[][]) player[8])[index] = null;
                    }
                    for (int index = 0; index < ((int[]) player[6]).length; index++) {
                        ((int[]) player[6])[index] = 0;
                    }
                    // restore the player's stored values
                    for (int index = 0; index < 42; index++) {
                        ((int[]) playerObject[6])[index] = MainCanvas.readInt(GameBoard.saveData, 0 + (index << 2));
                    }
                    ((int[]) playerObject[0])[16] = MainCanvas.readInt(GameBoard.saveData, 168);
                    ((int[]) playerObject[0])[17] = MainCanvas.readInt(GameBoard.saveData, 172);
                    // The effect masks are restored too, so released-bit detection continues from
                    // the saved state instead of firing spuriously.
                    effectBits = MainCanvas.readInt(GameBoard.saveData, 176);
                    lastEffectBits = MainCanvas.readInt(GameBoard.saveData, 180);
                    GameBoard.elapsedTime = MainCanvas.readInt(GameBoard.saveData, 184);
                    GameBoard.checkpointId = MainCanvas.readInt(GameBoard.saveData, 188);
                    if (GameBoard.levelModes[GameBoard.levelIndex] == 2) {
                        enterState(player, 524288, 0);
                    } else {
                        enterState(player, 65536, 0);
                    }
                    computeDrawBox(player);
                    ((int[]) player[6])[37] = 0;
                }
            // Case -2 has no break, so after restoring from the save it also runs this refill:
            // value set to 640, effect bits cleared, state flag 2 removed.
            case -1:
                // Snap mode 3 lets the camera jump straight to the player on a refill.
                updateCamera(GameBoard.camera, player, 3);
                initHealth(player, 640);
                setHealth(player, 640);
                effectBits = 0;
                removeState(player, 2);
                break;
            case 0:
                {
                    // fireQueued accumulates FIRE taps; it is cleared only when a target
                    // sequence finishes.
                    fireQueued |= fireTapped;
                    lastTarget = null;
                    lockOnMarker = null;
                    // The physics step is skipped on request and in groups 327680 and 458752.
                    if (!resetRequested && ((int[]) player[0])[18] != 327680 && ((int[]) player[0])[18] != 458752) {
                        ObjectController.moveWithCollision(player, true);
                    }
                    // Tiles 28 and 2 at the player start the end sequence with sub-states 701 and 703;
                    // endSoundPending queues its one-time sound.
                    if (playerTouchesTile(28)) {
                        endSoundPending = true;
                        enterState(playerObject, 458752, 701);
                    } else if (playerTouchesTile(2)) {
                        endSoundPending = true;
                        enterState(playerObject, 458752, 703);
                    }
                    // resetRequested is read at the top of this frame's physics step and cleared
                    // here. Any later assignment in this frame (states 5, 302 and 305, the
                    // hitCooldown checks) therefore suppresses moveWithCollision on the next frame,
                    // not this one.
                    resetRequested = false;
                    // While isDirty is set the state update is skipped, but the pending state, flag
                    // resets and release handling below still run.
                    if (!isDirty) {
                        // slow regeneration; type-2 levels take twice as long
                        if (ScreenLayout.REGEN_DELAYS[skillLevel] != unsetValue && (GameBoard.levelModes[GameBoard.levelIndex] != 2
                                && GameBoard.frameCount - ((int[]) player[6])[34] > ScreenLayout.REGEN_DELAYS[skillLevel]
                                || GameBoard.levelModes[GameBoard.levelIndex] == 2 && GameBoard.frameCount - ((int[]) player[6])[34] > ScreenLayout.REGEN_DELAYS[skillLevel] << 1)
                                && getHealth(player) < 640) {
                            // Regeneration adds REGEN_STEP but never goes past 640; a step that
                            // would reach or cross 640 sets exactly 640.
                            if (getHealth(player) + ScreenLayout.REGEN_STEP < 640) {
                                addHealth(player, ScreenLayout.REGEN_STEP);
                            } else {
                                setHealth(player, 640);
                            }
                        }
                        switch (((int[]) player[0])[18]) {
                            case 65536:
                                {
                                    // Chooses this frame's lastTarget, which was cleared at the
                                    // top of the frame.
                                    DriverStateMachine.pickNearestTarget(player, true);
                                    switch (((int[]) player[0])[19]) {
                                        case 0:
                                        case 4:
                                        case 17:
                                            {
                                                dragging = false;
                                                if (phase > 0) {
                                                    phase--;
                                                }
                                                // The platform is the record in the player's link
                                                // slot of group 3; while it is set the player does
                                                // not fall.
                                                Object[] frames = getPlatform(player);
                                                // With no range hit and no animation frames, the
                                                // player starts falling (131072, 204).
                                                if (!isBlockedVertically(player) && frames == null) {
                                                    enterState(player, 131072, 204);
                                                    break;
                                                }
                                                // The idle pose aims only in sub-state 0, on the
                                                // play screen, with no pending state and an
                                                // on-screen target.
                                                if (((int[]) player[0])[19] == 0 && GameBoard.state == GameBoard.SCREEN_PLAY
                                                        && ((int[]) player[0])[4] == unsetValue && lastTarget != null && isOnScreen(lastTarget)) {
                                                    int heading;
                                                    // The aim row is counted around 40 in 15-degree
                                                    // steps, and a target standing on the same 20-pixel
                                                    // floor row adds 20.
                                                    if ((heading = computeStep(getCenterX(lastTarget) - getCenterX(player), computeTargetY(lastTarget) - getOriginY(playerObject), 40,
                                                            ANGLE_STEP)) < 40 && (lastTarget != null
                                                            && (((int[]) lastTarget[9])[3] + 1) / 20 * 20
                                                            == (((int[]) player[9])[3] + 1) / 20 * 20 ? 1 : 0) != 0) {
                                                        heading += 20;
                                                    }
                                                    // Only results 34 to 39 are passed through
                                                    // findBestRow before becoming the mode.
                                                    if (heading >= 34 && heading <= 39) {
                                                        heading = findBestRow(player, heading);
                                                    }
                                                    setAnim(player, heading);
                                                }
                                                // The player stays in the idle branch when there is
                                                // no FIRE tap and FIRE is not held, or while player[6][35] is set
                                                // and no more than getFireInterval(player, 0) frames
                                                // have passed since player[6][37].
                                                if (!fireTapped && !fireHeld || ((int[]) player[6])[35] != 0
                                                        && GameBoard.frameCount - ((int[]) player[6])[37] <= getFireInterval(player, 0)) {
                                                    // A jump starts from an up latch unless something
                                                    // sets liftMoving or the jump was blocked within the
                                                    // last 300 ms. Without a jump, a held direction
                                                    // starts walking and a crouch latch without up
                                                    // starts sub-state 9.
                                                    if (!upLatched && !upLeftLatched && !upRightLatched || liftMoving
                                                            || System.currentTimeMillis() - jumpBlockedAt <= 300L) {
                                                        if (rightHeld && !liftMoving) {
                                                            enterState(player, 65536, 1);
                                                            break;
                                                        }
                                                        if (leftHeld && !liftMoving) {
                                                            enterState(player, 65536, 1);
                                                            break;
                                                        }
                                                        if (!upHeld && downLatched && !liftMoving) {
                                                            setStateIndex(player, 9);
                                                        }
                                                        break;
                                                    }
                                                    // A jump enters group 131072 at sub-state 200.
                                                    enterState(player, 131072, 200);
                                                    break;
                                                }
                                                // A FIRE press next to a type-11 target starts the
                                                // melee strike instead of a shot.
                                                if (isApproachingTarget(player)) {
                                                    setStateIndex(player, 14);
                                                    GameBoard.playSound(23);
                                                    break;
                                                }
                                                // With no other action, once phase has counted down
                                                // to 0 the player moves to sub-state 3.
                                                if (phase == 0) {
                                                    enterState(player, 65536, 3);
                                                }
                                                break;
                                            }
                                        case 1:
                                            {
                                                // Walking, sub-state 1: an up latch jumps, a crouch
                                                // latch crouches, and letting go of the key that
                                                // matches the facing moves on to 17.
                                                if (!upLatched && !upLeftLatched && !upRightLatched) {
                                                    if (!fireTapped && !fireHeld) {
                                                        if (downLatched) {
                                                            if (!liftMoving) {
                                                                setStateIndex(player, 9);
                                                            }
                                                        } else if ((!rightHeld || !isFacingRight(player)) && (!leftHeld || !isFacingLeft(player))) {
                                                            enterState(player, 65536, 17);
                                                        }
                                                    } else if (isApproachingTarget(player)) {
                                                        setStateIndex(player, 14);
                                                        GameBoard.playSound(23);
                                                    } else if ((!rightHeld || !isFacingRight(player)) && (!leftHeld || !isFacingLeft(player))) {
                                                        if (((int[]) player[6])[35] != 0
                                                                && GameBoard.frameCount - ((int[]) player[6])[37] <= getFireInterval(player, 0)) {
                                                            enterState(player, 65536, 0);
                                                        } else {
                                                            enterState(player, 65536, 3);
                                                        }
                                                    }
                                                    if (!isBlockedVertically(player) && getPlatform(player) == null) {
                                                        // lastFootTile holds the foot tile from the
                                                        // previous frame, because it is assigned only after
                                                        // the state update.
                                                        if (ObjectController.isFloorTile(lastFootTile)) {
                                                            if (gravityY >= 0) {
                                                                // Snaps the body to a 20-pixel boundary, rounding
                                                                // down to the next boundary (bottom 41 becomes 60)
                                                                // for non-negative gravityY, or to the boundary above
                                                                // the top for negative gravityY (top 45 becomes 40).
                                                                setY(player, (((int[]) player[9])[3] + 20 - 1) / 20 * 20);
                                                            } else {
                                                                setY(player, (((int[]) player[9])[1] - 20 + 1) / 20 * 20 + 20);
                                                            }
                                                        }
                                                        if (!isBlockedVertically(player)) {
                                                            enterState(player, 131072, 204);
                                                        }
                                                        break;
                                                    }
                                                    // Still on the ground, so the walking motion is
                                                    // applied.
                                                    ObjectController.applyMotion(player);
                                                    break;
                                                }
                                                enterState(player, 131072, 200);
                                                break;
                                            }
                                        case 3:
                                            if (!isBlockedVertically(player) && getPlatform(player) == null) {
                                                enterState(player, 131072, 204);
                                                break;
                                            }
                                            // The horizontal offset is cleared when the player is
                                            // nearly stopped, blocked in the direction given by
                                            // isFacingLeft, or reversing against its offset.
                                            if (((int[]) player[0])[10] != 0 && Math.abs(((int[]) player[0])[12]) <= ScreenLayout.STOP_THRESHOLD
                                                    || (isFacingLeft(player) ? leftBlocked : rightBlocked)
                                                    || ObjectController.isReversing(((int[]) player[0])[12], ((int[]) player[0])[10])) {
                                                setAcceleration(player, 0, ((int[]) player[0])[11]);
                                                stopMotion(player);
                                            }
                                            // A crouch latch is handled before any other input in
                                            // sub-state 3.
                                            if (downLatched) {
                                                if (!liftMoving) {
                                                    setStateIndex(player, 9);
                                                }
                                                break;
                                            }
                                            if (!upLatched && !upLeftLatched && !upRightLatched) {
                                                if (!rightHeld && !rightLatched) {
                                                    if (!leftHeld && !leftLatched) {
                                                        if (((int[]) player[6])[35] == 0 && phase == 0) {
                                                            // needExit is 1 once a FIRE tap is queued or FIRE
                                                            // is held. The player then leaves this sub-state
                                                            // after 4 ticks of player[0][21] and clears fireQueued.
                                                            int needExit = !fireQueued && !fireHeld ? 0 : 1;
                                                            // repeat stays unsetValue, so the aim animation is
                                                            // set without a pending state.
                                                            int repeat = unsetValue;
                                                            if (aimedTarget != lastTarget && lastTarget != null && isOnScreen(lastTarget)) {
                                                                int angle;
                                                                if ((angle = computeStep(getCenterX(lastTarget) - getCenterX(player), computeTargetY(lastTarget) - getOriginY(playerObject),
                                                                        27, ANGLE_STEP)) < 27 && (lastTarget != null
                                                                        && (((int[]) lastTarget[9])[3] + 1) / 20 * 20
                                                                        == (((int[]) player[9])[3] + 1) / 20 * 20 ? 1 : 0)
                                                                        != 0) {
                                                                    angle += 27;
                                                                }
                                                                setAnimThenState(player, angle, repeat);
                                                            }
                                                            // Fires from part 0 of the current frame toward row
                                                            // 27 with bullet type 12.
                                                            fireFromFrame(player, 0, 27, getAnim(player), ((Sprite) player[10]).frame, 12);
                                                            if (needExit != 0 && ((int[]) player[0])[21] >= 4) {
                                                                fireQueued = false;
                                                                ((int[]) player[0])[21] = 0;
                                                                break;
                                                            }
                                                            if (needExit == 0) {
                                                                setStateIndex(player, 0);
                                                            }
                                                            break;
                                                        }
                                                        setStateIndex(player, 0);
                                                        break;
                                                    }
                                                    // For the player (type 0) state 1 means facing left,
                                                    // so the left keys add it and the right keys remove
                                                    // it before walking starts.
                                                    addState(player, 1);
                                                    if (enterState(player, 65536, 1)) {}
                                                    break;
                                                }
                                                removeState(player, 1);
                                                if (enterState(player, 65536, 1)) {}
                                                break;
                                            }
                                            if (enterState(player, 131072, 200)) {}
                                            break;
                                        case 5:
                                            // Sub-state 5 keeps physics off on the next frame.
                                            resetRequested = true;
                                            break;
                                        case 7:
                                            // [22] is cleared on entry by tryEnterState, so the
                                            // player leaves sub-state 7 after it passes 250.
                                            if (((int[]) player[0])[22] > 250) {
                                                enterState(player, 65536, 0);
                                            }
                                            break;
                                        case 14:
                                            {
                                                // The close strike hits the melee enemy that its frame's attack part reaches,
                                                // once, as it starts, for the 250 of the player's throw of a melee enemy (1006).
                                                int[] strike = computePartBox(player, bounds, 0);
                                                if (((int[]) player[0])[21] == 1 && lastTarget != null && ((int[]) lastTarget[0])[5] == 11
                                                        && strike[0] != strike[2] && rectsOverlap(strike, (int[]) lastTarget[9])) {
                                                    applyCommand(lastTarget, 1017, 250, 0, 0, player);
                                                }
                                                break;
                                            }
                                        case 9:
                                        case 10:
                                        case 11:
                                            {
                                                if (((int[]) player[0])[19] == 10) {
                                                    // The probe point is 59 pixels past the body's
                                                    // bottom (toward smaller y) for non-negative gravityY,
                                                    // or 59 past its top otherwise. Climbing ends after
                                                    // 3 ticks if that tile is not solid.
                                                    int probeY = gravityY >= 0 ? ((int[]) player[9])[3] + 1 - 60
                                                            : ((int[]) player[9])[1] - 1 + 60;
                                                    int tile = cellAt(((int[]) player[0])[7], probeY);
                                                    if (((int[]) player[0])[21] > 3 && !ObjectController.isFloorTile(tile)) {
                                                        setStateIndex(player, 11);
                                                    }
                                                }
                                                // A wall on the facing side, or an exit request,
                                                // ends the climb with sub-state 11; the request is
                                                // used up.
                                                if ((isFacingRight(player) ? rightBlocked : leftBlocked) || exitRequested) {
                                                    setStateIndex(player, 11);
                                                    exitRequested = false;
                                                }
                                                // found starts true when the foot tile is already a
                                                // slope rising in the facing direction.
                                                int found = isFacingLeft(player) && isSlopeUpLeft(footTile) || isFacingRight(player) && isSlopeUpRight(footTile) ? 1 : 0;
                                                int foundX = ((int[]) player[0])[7];
                                                // The scan row lies 10 pixels above the body's
                                                // reference y for non-negative gravityY and 10 below it
                                                // otherwise. The scan steps one 20-pixel tile at a
                                                // time.
                                                int rowY = gravityY >= 0 ? ((int[]) player[0])[8] - 10 : ((int[]) player[0])[8] + 10;
                                                // scan the row in the facing direction for a matching tile
                                                if (isFacingLeft(player)) {
                                                    // For isFacingLeft the scan runs leftward from the
                                                    // reference x to the left edge; for isFacingRight it runs
                                                    // rightward to the right edge. The first matching
                                                    // tile wins.
                                                    for (int x = ((int[]) player[0])[7]; x > ((int[]) player[9])[0] - 1; x -= 20) {
                                                        if (isSlopeUpLeft(cellAt(x, rowY))) {
                                                            found = 1;
                                                            foundX = x;
                                                            break;
                                                        }
                                                    }
                                                } else if (isFacingRight(player)) {
                                                    for (int x = ((int[]) player[0])[7]; x < ((int[]) player[9])[2] + 1; x += 20) {
                                                        if (isSlopeUpRight(cellAt(x, rowY))) {
                                                            found = 1;
                                                            foundX = x;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (found != 0) {
                                                    stopMotion(player);
                                                    // shiftX puts the facing edge of the box on the
                                                    // found tile's boundary: facing right at foundX 133,
                                                    // the right edge goes to 120; facing left, the left
                                                    // edge goes to the next boundary.
                                                    shiftX(player, isFacingRight(player) ? foundX / 20 * 20 : foundX / 20 * 20 + 20,
                                                            isFacingRight(player) ? ((int[]) player[9])[2] : ((int[]) player[9])[0]);
                                                    break;
                                                }
                                                if (getPlatform(player) == null) {
                                                    if (!isBlockedVertically(player)) {
                                                        if (!isSolidAt(((int[]) player[0])[7],
                                                                gravityY >= 0 ? ((int[]) player[9])[3] + 20
                                                                : ((int[]) player[9])[1] - 20)) {
                                                            enterState(player, 131072, 204);
                                                        } else {
                                                            // A body standing on a solid tile gets a fixed
                                                            // vertical speed of 2048, signed to match gravityY.
                                                            setVelocityY(player, gravityY >= 0 ? 2048 : -2048);
                                                        }
                                                    } else if (((int[]) player[0])[13] > 0 && !isSlopeTile(footTile)) {
                                                        setY(player, (gravityY >= 0 ? ((int[]) player[9])[3] + 1
                                                                : ((int[]) player[9])[1] - 1) / 20 * 20);
                                                        alignToFloor(player);
                                                    }
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    break;
                                }
                            case 131072:
                                {
                                    switch (((int[]) player[0])[19]) {
                                        case 200:
                                        case 201:
                                            // The player leaves 200/201 only from 201 while
                                            // reversing relative to gravityY, or at once on
                                            // pendingSkip. pendingSkip also resets the mode and is
                                            // consumed.
                                            if (ObjectController.isReversing(((int[]) player[0])[13], gravityY) && ((int[]) player[0])[19] == 201 || pendingSkip) {
                                                if (pendingSkip) {
                                                    setAnim(player, 0);
                                                    enterState(player, 65536, 0);
                                                    pendingSkip = false;
                                                    break;
                                                }
                                                setStateIndex(player, 202);
                                            }
                                            break;
                                        case 202:
                                        case 203:
                                        case 204:
                                        case 205:
                                            {
                                                if (!isLanding(player) && getPlatform(player) == null) {
                                                    break;
                                                }
                                                // landingY equals the edge passed as base below, so
                                                // the shiftY call leaves the position as it is.
                                                int landingY = gravityY >= 0 ? ((int[]) player[9])[3] : ((int[]) player[9])[1];
                                                // Below 4896, leftHeld or rightHeld lands in
                                                // sub-state 1, otherwise 4. From 4896 up to 7680
                                                // only leftHeld or rightHeld gives 1. At 7680 or
                                                // more the landing is always 4.
                                                if (((int[]) player[0])[3] < 4896) {
                                                    if (!leftHeld && !rightHeld) {
                                                        enterState(player, 65536, 4);
                                                    } else {
                                                        enterState(player, 65536, 1);
                                                    }
                                                } else if (((int[]) player[0])[3] < 7680 && (leftHeld || rightHeld)) {
                                                    enterState(player, 65536, 1);
                                                } else {
                                                    enterState(player, 65536, 4);
                                                }
                                                shiftY(player, landingY, gravityY >= 0 ? ((int[]) player[9])[3] : ((int[]) player[9])[1]);
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    // Only when the switch above left the player airborne are the
                                    // air controls and motion applied.
                                    if (((int[]) player[0])[18] == 131072) {
                                        // Air steering: the held key turns the player and stops
                                        // any x velocity that pointed the other way.
                                        if (!turnLocked) {
                                            if (!upRightHeld && !rightHeld) {
                                                if (upLeftHeld || leftHeld) {
                                                    if (isFacingRight(player)) {
                                                        setVelocityX(player, 0);
                                                    }
                                                    addState(player, 1);
                                                }
                                            } else {
                                                if (isFacingLeft(player)) {
                                                    setVelocityX(player, 0);
                                                }
                                                removeState(player, 1);
                                            }
                                            if (fireHeld) {
                                                // The counter cycles from 0 to getFireInterval(player, 3) -
                                                // 1 and dispatches on 0. A period of 5 dispatches on
                                                // ticks 0, 5, 10 and so on while fireHeld holds.
                                                if (getCounter(player) == 0) {
                                                    fireOnCurrentFrame(player, 0, getAnim(player));
                                                }
                                                setCounter(player, getCounter(player) + 1);
                                                if (getCounter(player) >= getFireInterval(player, 3)) {
                                                    setCounter(player, 0);
                                                }
                                            } else {
                                                setCounter(player, 0);
                                            }
                                        }
                                        // The fall speed is capped at 7680, 30 pixels per tick.
                                        if (((int[]) player[0])[13] > 7680) {
                                            setVelocityY(player, 7680);
                                        }
                                        ObjectController.applyMotion(player);
                                    }
                                    break;
                                }
                            case 196608:
                                switch (((int[]) player[0])[19]) {
                                    case 302:
                                        {
                                            resetRequested = true;
                                            DriverStateMachine.pickNearestTarget(player, false);
                                            if (lastTarget != null && isOnScreen(lastTarget)) {
                                                // Aim rows are counted around 89 in this sub-state.
                                                setAnim(player, computeStep(getCenterX(lastTarget) - getCenterX(player), computeTargetY(lastTarget) - getOriginY(playerObject), 89, ANGLE_STEP));
                                            }
                                            if (!fireTapped && !fireHeld) {
                                                break;
                                            }
                                            // FIRE moves on from 302 to 305, which shoots.
                                            setStateIndex(player, 305);
                                            break;
                                        }
                                    case 305:
                                        resetRequested = true;
                                        // Sub-state 305 waits out the same player[6][35] / player[6][37]
                                        // window used elsewhere before dispatching.
                                        if (((int[]) player[6])[35] != 0 && GameBoard.frameCount - ((int[]) player[6])[37] <= getFireInterval(player, 0)) {
                                            break;
                                        }
                                        // Fires from part 1 of the frame toward row 76.
                                        fireOnCurrentFrame(player, 1, 76);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 458752:
                                // The sound plays once, on the first tick of the end sequence,
                                // then endSoundPending is cleared.
                                if (endSoundPending && ((int[]) player[0])[21] == 0) {
                                    GameBoard.playSound(13);
                                    endSoundPending = false;
                                }
                                // From the third tick on the continue screen is requested every
                                // frame, so 703 and 706 decide only in the first two ticks.
                                if (((int[]) player[0])[21] > 1) {
                                    GameBoard.setScreen(GameBoard.SCREEN_CONTINUE);
                                    break;
                                }
                                switch (((int[]) player[0])[19]) {
                                    case 703:
                                        // The end sequence of 703 waits for its animation to
                                        // finish.
                                        if (!isStillPlaying(player)) {
                                            GameBoard.setScreen(GameBoard.SCREEN_CONTINUE);
                                        }
                                        break;
                                    case 706:
                                        if (((int[]) player[0])[21] >= 1) {
                                            GameBoard.setScreen(GameBoard.SCREEN_CONTINUE);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 524288:
                                {
                                    DriverStateMachine.pickNearestTarget(player, true);
                                    // The first clause already requires the player to be in
                                    // 524288, so this reduces to hitCooldown > 0 while the player is
                                    // in that state.
                                    if (((int[]) playerObject[0])[18] == 524288 && (((int[]) playerObject[0])[18] != 524288 || hitCooldown > 0)) {
                                        resetRequested = true;
                                    }
                                    // The scroll step follows the active axis and is zero while
                                    // the camera is locked.
                                    if (!cameraLocked) {
                                        if (verticalScroll) {
                                            setScrollStep(player, 0, scrollSpeed);
                                        } else {
                                            setScrollStep(player, scrollSpeed, 0);
                                        }
                                    } else {
                                        setScrollStep(player, 0, 0);
                                    }
                                    int scroll;
                                    // move the player and the tracked actors along with the camera
                                    if (scrollLoopActive && Math.abs((scroll = verticalScroll ? GameBoard.cameraY : GameBoard.cameraX) - loopStart) >= loopLength) {
                                        DriverStateMachine.pickNearestTarget(player, true);
                                        if (verticalScroll) {
                                            setY(playerObject, ((int[]) playerObject[0])[8] - (scroll - loopStart));
                                            GameBoard.moveCamera(GameBoard.cameraX, loopStart, 28, 3, 0);
                                        } else {
                                            setX(playerObject, ((int[]) playerObject[0])[7] - (scroll - loopStart));
                                            GameBoard.moveCamera(loopStart, GameBoard.cameraY, 28, 3, 0);
                                        }
                                        GameBoard.refreshView();
                                        Object[] actor;
                                        for (int slot = 0; slot < liveActors.length && (actor = liveActors[slot]) != null; slot++) {
                                            int k = 0;
                                            // Only actors whose type is listed in
                                            // Map.categories[15] move back with the loop.
                                            while (k < Map.categories[15].length) {
                                                if (Map.categories[15][k] != ((int[]) actor[0])[5]) {
                                                    k++;
                                                    continue;
                                                }
                                                if (verticalScroll) {
                                                    setY(actor, ((int[]) actor[0])[8] - (scroll - loopStart));
                                                } else {
                                                    setX(actor, ((int[]) actor[0])[7] - (scroll - loopStart));
                                                }
                                                break;
                                            }
                                        }
                                        // Each completed loop lowers the count, and the loop stops
                                        // when it reaches 0.
                                        if (--loopsLeft <= 0) {
                                            scrollLoopActive = false;
                                        }
                                    }
                                    // Speeds within one pixel per tick are dropped to zero.
                                    if (Math.abs(((int[]) player[0])[12]) <= 256) {
                                        setVelocityX(player, 0);
                                    }
                                    if (Math.abs(((int[]) player[0])[13]) <= 256) {
                                        setVelocityY(player, 0);
                                    }
                                    switch (((int[]) player[0])[19]) {
                                        case 0:
                                        case 17:
                                            {
                                                if (!verticalScroll) {
                                                    removeState(player, 1);
                                                }
                                                int segCount = ((Sprite) player[10]).frameCount();
                                                // The frame is reset when player[0][21] is a multiple
                                                // of the sprite's frame count. A sprite with 4
                                                // frames restarts on ticks 0, 4, 8 and so on.
                                                if (((int[]) player[0])[21] % segCount == 0) {
                                                    restartAnim(player, 101);
                                                }
                                                if (lastTarget != null) {
                                                    // The idle flight pose aims at the target with row
                                                    // 121.
                                                    aimTowardTarget(player, 121, 0);
                                                }
                                                // Without FIRE, a held direction starts moving
                                                // (sub-state 1) unless the current velocity points
                                                // the other way; with no input and up not held,
                                                // motion stops.
                                                if (!fireTapped && !fireHeld) {
                                                    if (!upOnlyHeld && !upLeftHeld && !upRightHeld) {
                                                        if (!downOnlyHeld && !downLeftHeld && !downRightHeld) {
                                                            if (rightHeld) {
                                                                if (((int[]) player[0])[12] >= 0) {
                                                                    enterState(player, 524288, 1);
                                                                }
                                                                break;
                                                            }
                                                            if (leftHeld) {
                                                                if (((int[]) player[0])[12] <= 0) {
                                                                    enterState(player, 524288, 1);
                                                                }
                                                                break;
                                                            }
                                                            if (!upHeld) {
                                                                setVelocityX(player, 0);
                                                                setVelocityY(player, 0);
                                                            }
                                                            break;
                                                        }
                                                        if (((int[]) player[0])[13] >= 0) {
                                                            enterState(player, 524288, 1);
                                                        }
                                                        break;
                                                    }
                                                    if (((int[]) player[0])[13] <= 0) {
                                                        enterState(player, 524288, 1);
                                                    }
                                                    break;
                                                }
                                                // FIRE starts the shooting sub-state 3 with no
                                                // acceleration.
                                                setAcceleration(player, 0, 0);
                                                enterState(player, 524288, 3);
                                                break;
                                            }
                                        case 1:
                                            {
                                                if (!verticalScroll) {
                                                    removeState(player, 1);
                                                }
                                                restartAnim(player, 101);
                                                int animId = getAnim(player);
                                                // By default the acceleration opposes the current
                                                // velocity, so the player slows down when no key is
                                                // held.
                                                setAcceleration(player, ((int[]) player[0])[12] == 0 ? 0
                                                        : ((int[]) player[0])[12] > 0 ? -1024 : 1024,
                                                        ((int[]) player[0])[13] == 0 ? 0
                                                        : ((int[]) player[0])[13] > 0 ? -1024 : 1024);
                                                if (fireTapped) {
                                                    enterState(player, 524288, 3);
                                                } else if (!upOnlyHeld && !upLeftHeld && !upRightHeld) {
                                                    if (!downOnlyHeld && !downLeftHeld && !downRightHeld) {
                                                        if (rightHeld) {
                                                            if (((int[]) player[0])[12] < 0) {
                                                                break;
                                                            }
                                                            animId = 101;
                                                            if (verticalScroll) {
                                                                removeState(player, 1);
                                                            }
                                                            setAcceleration(player, 1024, 0);
                                                            rampPeriodX = 3;
                                                            // Below the cap the speed ramps as (player[0][21] % 3)
                                                            // * player[0][10], giving 0, 1 or 2 steps. With a step
                                                            // of 256 on tick 5 that is 512, and anything at or
                                                            // above 2304 is held at 2304.
                                                            setVelocityX(player, ((int[]) player[0])[12] >= 2304 ? 2304
                                                                    : ((int[]) player[0])[21] % rampPeriodX * ((int[]) player[0])[10]);
                                                        } else if (leftHeld) {
                                                            if (((int[]) player[0])[12] > 0) {
                                                                break;
                                                            }
                                                            animId = 101;
                                                            if (verticalScroll) {
                                                                addState(player, 1);
                                                            }
                                                            setAcceleration(player, -1024, 0);
                                                            rampPeriodX = 3;
                                                            setVelocityX(player, ((int[]) player[0])[12] <= -2304 ? -2304
                                                                    : ((int[]) player[0])[21] % 3 * ((int[]) player[0])[10]);
                                                        } else if (((int[]) player[0])[12] == 0
                                                                && ((int[]) player[0])[13] == 0) {
                                                            // With no key held and the player at rest, the
                                                            // flight returns to idle 17.
                                                            setAcceleration(player, 0, 0);
                                                            enterState(player, 524288, 17);
                                                            break;
                                                        }
                                                    } else {
                                                        if (((int[]) player[0])[13] < 0) {
                                                            break;
                                                        }
                                                        animId = 101;
                                                        setAcceleration(player, 0, 1024);
                                                        if (downLeftHeld) {
                                                            if (((int[]) player[0])[12] > 0) {
                                                                break;
                                                            }
                                                            if (verticalScroll) {
                                                                addState(player, 1);
                                                            }
                                                            setAcceleration(player, -1024, 1024);
                                                            setVelocityX(player, ((int[]) player[0])[12] <= -2304 ? -2304
                                                                    : ((int[]) player[0])[21] % 3 * ((int[]) player[0])[10]);
                                                        } else if (downRightHeld) {
                                                            if (((int[]) player[0])[12] < 0) {
                                                                break;
                                                            }
                                                            if (verticalScroll) {
                                                                removeState(player, 1);
                                                            }
                                                            setAcceleration(player, 1024, 1024);
                                                            setVelocityX(player, ((int[]) player[0])[12] >= 2304 ? 2304
                                                                    : ((int[]) player[0])[21] % 3 * ((int[]) player[0])[10]);
                                                        }
                                                        rampPeriodY = 3;
                                                        setVelocityY(player, ((int[]) player[0])[13] >= 2304 ? 2304
                                                                : ((int[]) player[0])[21] % rampPeriodY * ((int[]) player[0])[11]);
                                                    }
                                                } else {
                                                    if (((int[]) player[0])[13] > 0) {
                                                        break;
                                                    }
                                                    animId = 101;
                                                    setAcceleration(player, 0, -1024);
                                                    if (upLeftHeld) {
                                                        if (((int[]) player[0])[12] > 0) {
                                                            break;
                                                        }
                                                        if (verticalScroll) {
                                                            addState(player, 1);
                                                        }
                                                        setAcceleration(player, -1024, -1024);
                                                        setVelocityX(player, ((int[]) player[0])[12] <= -2304 ? -2304
                                                                : ((int[]) player[0])[21] % rampPeriodX * ((int[]) player[0])[10]);
                                                    } else if (upRightHeld) {
                                                        if (((int[]) player[0])[12] < 0) {
                                                            break;
                                                        }
                                                        if (verticalScroll) {
                                                            removeState(player, 1);
                                                        }
                                                        setAcceleration(player, 1024, -1024);
                                                        setVelocityX(player, ((int[]) player[0])[12] >= 2304 ? 2304
                                                                : ((int[]) player[0])[21] % rampPeriodX * ((int[]) player[0])[10]);
                                                    }
                                                    rampPeriodY = 3;
                                                    setVelocityY(player, ((int[]) player[0])[13] <= -2304 ? -2304
                                                            : ((int[]) player[0])[21] % rampPeriodY * ((int[]) player[0])[11]);
                                                }
                                                if (lastTarget != null) {
                                                    aimTowardTarget(player, 121, 1);
                                                } else {
                                                    setAnimThenState(player, animId, 1);
                                                }
                                                // Velocity is capped at ±2304 on both axes, 9 pixels
                                                // per tick.
                                                if (((int[]) player[0])[12] <= -2304) {
                                                    setVelocityX(player, -2304);
                                                }
                                                if (((int[]) player[0])[12] >= 2304) {
                                                    setVelocityX(player, 2304);
                                                }
                                                if (((int[]) player[0])[13] <= -2304) {
                                                    setVelocityY(player, -2304);
                                                }
                                                if (((int[]) player[0])[13] >= 2304) {
                                                    setVelocityY(player, 2304);
                                                }
                                                break;
                                            }
                                        // Shooting while flying: the same drag and key handling as
                                        // sub-state 1, plus a shot once per sprite cycle while
                                        // FIRE is held.
                                        case 3:
                                            setAcceleration(player, ((int[]) player[0])[12] == 0 ? 0
                                                    : ((int[]) player[0])[12] > 0 ? -1024 : 1024,
                                                    ((int[]) player[0])[13] == 0 ? 0
                                                    : ((int[]) player[0])[13] > 0 ? -1024 : 1024);
                                            if (!upOnlyHeld && !upLeftHeld && !upRightHeld) {
                                                if (!downOnlyHeld && !downLeftHeld && !downRightHeld) {
                                                    if (rightHeld) {
                                                        if (((int[]) player[0])[12] < 0) {
                                                            break;
                                                        }
                                                        if (verticalScroll) {
                                                            removeState(player, 1);
                                                        }
                                                        setAcceleration(player, 1024, 0);
                                                        rampPeriodX = 3;
                                                        setVelocityX(player, ((int[]) player[0])[12] >= 2304 ? 2304
                                                                : ((int[]) player[0])[21] % rampPeriodX * ((int[]) player[0])[10]);
                                                    } else if (leftHeld) {
                                                        if (((int[]) player[0])[12] > 0) {
                                                            break;
                                                        }
                                                        if (verticalScroll) {
                                                            addState(player, 1);
                                                        }
                                                        setAcceleration(player, -1024, 0);
                                                        rampPeriodX = 3;
                                                        setVelocityX(player, ((int[]) player[0])[12] <= -2304 ? -2304
                                                                : ((int[]) player[0])[21] % 3 * ((int[]) player[0])[10]);
                                                    } else if (((int[]) player[0])[12] == 0 && ((int[]) player[0])[13] == 0) {
                                                        setAcceleration(player, 0, 0);
                                                    }
                                                } else {
                                                    if (((int[]) player[0])[13] < 0) {
                                                        break;
                                                    }
                                                    setAcceleration(player, 0, 1024);
                                                    if (downLeftHeld) {
                                                        if (((int[]) player[0])[12] > 0) {
                                                            break;
                                                        }
                                                        if (verticalScroll) {
                                                            addState(player, 1);
                                                        }
                                                        setAcceleration(player, -1024, 1024);
                                                        setVelocityX(player, ((int[]) player[0])[12] <= -2304 ? -2304
                                                                : ((int[]) player[0])[21] % 3 * ((int[]) player[0])[10]);
                                                    } else if (downRightHeld) {
                                                        if (((int[]) player[0])[12] < 0) {
                                                            break;
                                                        }
                                                        if (verticalScroll) {
                                                            removeState(player, 1);
                                                        }
                                                        setAcceleration(player, 1024, 1024);
                                                        setVelocityX(player, ((int[]) player[0])[12] >= 2304 ? 2304
                                                                : ((int[]) player[0])[21] % 3 * ((int[]) player[0])[10]);
                                                    }
                                                    rampPeriodY = 3;
                                                    setVelocityY(player, ((int[]) player[0])[13] >= 2304 ? 2304
                                                            : ((int[]) player[0])[21] % rampPeriodY * ((int[]) player[0])[11]);
                                                }
                                            } else {
                                                if (((int[]) player[0])[13] > 0) {
                                                    break;
                                                }
                                                setAcceleration(player, 0, -1024);
                                                if (upLeftHeld) {
                                                    if (((int[]) player[0])[12] > 0) {
                                                        break;
                                                    }
                                                    if (verticalScroll) {
                                                        addState(player, 1);
                                                    }
                                                    setAcceleration(player, -1024, -1024);
                                                    setVelocityX(player, ((int[]) player[0])[12] <= -2304 ? -2304
                                                            : ((int[]) player[0])[21] % rampPeriodX * ((int[]) player[0])[10]);
                                                } else if (upRightHeld) {
                                                    if (((int[]) player[0])[12] < 0) {
                                                        break;
                                                    }
                                                    if (verticalScroll) {
                                                        removeState(player, 1);
                                                    }
                                                    setAcceleration(player, 1024, -1024);
                                                    setVelocityX(player, ((int[]) player[0])[12] >= 2304 ? 2304
                                                            : ((int[]) player[0])[21] % rampPeriodX * ((int[]) player[0])[10]);
                                                }
                                                rampPeriodY = 3;
                                                setVelocityY(player, ((int[]) player[0])[13] <= -2304 ? -2304
                                                        : ((int[]) player[0])[21] % rampPeriodY * ((int[]) player[0])[11]);
                                            }
                                            // When fireHeld holds and a full sprite cycle has
                                            // elapsed, fireQueued and the tick count are cleared
                                            // and action 108 starts.
                                            if (fireHeld && ((int[]) player[0])[21] >= ((Sprite) player[10]).frameCount()) {
                                                fireQueued = false;
                                                ((int[]) player[0])[21] = 0;
                                                aimTowardTarget(player, 108, 0);
                                                fireShot(player, 0, 108);
                                            }
                                            if (((int[]) player[0])[12] <= -2304) {
                                                setVelocityX(player, -2304);
                                            }
                                            if (((int[]) player[0])[12] >= 2304) {
                                                setVelocityX(player, 2304);
                                            }
                                            if (((int[]) player[0])[13] <= -2304) {
                                                setVelocityY(player, -2304);
                                            }
                                            if (((int[]) player[0])[13] >= 2304) {
                                                setVelocityY(player, 2304);
                                            }
                                            break;
                                        case 8:
                                            // Sub-state 8 repeats its animation while up is held,
                                            // re-entering index 0 of the group through a pending
                                            // state.
                                            if (hasAnimEnded(player) && upHeld) {
                                                setAnimThenState(player, getAnim(player), 0);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // keep the body inside the visible area
                                    if (((int[]) player[9])[1] - GameBoard.cameraY <= (getScrollStep(player)[1] >> 8) + 9
                                            && ((int[]) player[0])[13] < 0) {
                                        setY(player, GameBoard.cameraY + (((int[]) player[9])[3] - ((int[]) player[9])[1]));
                                        setVelocityY(player, 0);
                                    }
                                    // The bottom limit is worldBounds[3] less the current fall
                                    // step in pixels (player[0][13] >> 8), so the body stops before
                                    // the step would cross it.
                                    if (((int[]) player[9])[3] - GameBoard.cameraY >= GameBoard.viewRect[3] - (((int[]) player[0])[13] >> 8) - GameBoard.cameraY
                                            && ((int[]) player[0])[13] > 0) {
                                        setY(player, GameBoard.viewRect[3] - (((int[]) player[0])[13] >> 8));
                                        setVelocityY(player, 0);
                                    }
                                    // The left edge is held one scroll step inside the camera view
                                    // while the player moves left.
                                    if (((int[]) player[9])[0] - GameBoard.cameraX <= getScrollStep(player)[0] >> 8 && ((int[]) player[0])[12] < 0) {
                                        setX(player, ((int[]) player[0])[7] + (getScrollStep(player)[0] >> 8));
                                        setVelocityX(player, 0);
                                        setAcceleration(player, 0, ((int[]) player[0])[11]);
                                    }
                                    // The right edge is held back by the scroll step, with the
                                    // current x velocity taken into account.
                                    if (((int[]) player[9])[2] - (((int[]) player[0])[12] >> 8) - GameBoard.cameraX
                                            >= ScreenLayout.SCREEN_WIDTH - (getScrollStep(player)[0] >> 8) && ((int[]) player[0])[12] > 0) {
                                        setX(player, ((int[]) player[0])[7] - (getScrollStep(player)[0] >> 8));
                                        setVelocityX(player, 0);
                                        setAcceleration(player, 0, ((int[]) player[0])[11]);
                                    }
                                    if (hitCooldown > 0) {
                                        resetRequested = true;
                                    }
                                    // Head and foot tiles are sampled at the box's centre column,
                                    // and tile value 1 stops vertical motion toward it.
                                    headTile = GameBoard.tileAt(getCenterX(playerObject) / 20, ((int[]) player[9])[1] / 20);
                                    footTile = GameBoard.tileAt(getCenterX(playerObject) / 20, ((int[]) player[9])[3] / 20);
                                    if (headTile == 1 && ((int[]) player[0])[13] <= 0 || footTile == 1 && ((int[]) player[0])[13] >= 0) {
                                        setVelocityY(player, 0);
                                        setAcceleration(player, ((int[]) player[0])[10], 0);
                                    }
                                    leftEdgeTile = GameBoard.tileAt((((int[]) player[9])[0] - 1) / 20, getCenterY(playerObject) / 20);
                                    rightEdgeTile = GameBoard.tileAt((((int[]) player[9])[2] + 1) / 20, getCenterY(playerObject) / 20);
                                    // A tile of value 1 beside the box undoes the scroll step and
                                    // the velocity step on that side.
                                    if (leftEdgeTile == 1 && ((int[]) player[0])[12] < 0 || rightEdgeTile == 1 && ((int[]) player[0])[12] > 0) {
                                        if (leftEdgeTile == 1 && ((int[]) player[0])[12] < 0) {
                                            setX(player, ((int[]) player[0])[7] + (getScrollStep(player)[0] >> 8)
                                                    - (((int[]) player[0])[12] >> 8));
                                        }
                                        if (rightEdgeTile == 1 && ((int[]) player[0])[12] > 0) {
                                            setX(player, ((int[]) player[0])[7] - (getScrollStep(player)[0] >> 8)
                                                    - (((int[]) player[0])[12] >> 8));
                                        }
                                        setVelocityX(player, 0);
                                        setAcceleration(player, 0, ((int[]) player[0])[11]);
                                    }
                                    // Tiles ahead and diagonally above or below shift the player
                                    // 40 pixels away from a single blocking tile of value 1.
                                    int upperTile = GameBoard.tileAt((((int[]) player[9])[2] + 20) / 20, (((int[]) playerObject[9])[1] + 20) / 20);
                                    bottomEdgeTile = GameBoard.tileAt((((int[]) player[9])[2] + 20) / 20, (((int[]) playerObject[9])[3] - 20) / 20);
                                    if ((upperTile == 1 || bottomEdgeTile == 1) && isFacingRight(player)) {
                                        if (upperTile == 1 && bottomEdgeTile != 1) {
                                            setY(player, ((int[]) player[0])[8] + 40);
                                        }
                                        if (upperTile != 1 && bottomEdgeTile == 1) {
                                            setY(player, ((int[]) player[0])[8] - 40);
                                        }
                                    }
                                    // Command 1003 is sent when a kind-20 tile touches the body
                                    // after its left edge has reached the camera's left edge, or
                                    // its top edge has reached the top in vertical scrolling.
                                    if (((int[]) player[9])[0] - GameBoard.cameraX <= 0 && (rightEdgeTile == 20 || bottomEdgeTile == 20 || upperTile == 20)) {
                                        applyCommand(playerObject, 1003, ((int[]) player[6])[5], 0, 0, player);
                                    }
                                    if (verticalScroll && ((int[]) player[9])[1] - GameBoard.cameraY <= 0 && headTile == 20) {
                                        applyCommand(playerObject, 1003, ((int[]) player[6])[5], 0, 0, player);
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    lastFootTile = footTile;
                    // A pending state is applied once the player's animation has ended.
                    applyPendingState(player);
                    isDirty = false;
                    eventBlocked = false;
                    turnLocked = false;
                    // hitCooldown counts down once per frame and stops at zero. While it is
                    // positive, hits are refused and resets requested.
                    if (hitCooldown > 0) {
                        hitCooldown--;
                    }
                    // handle bits that were set last frame but are clear now
                    if ((lastEffectBits & ~effectBits) != 0) {
                        int released = lastEffectBits & ~effectBits;
                        Object[] target = playerObject;
                        if ((released & 4) != 0) {
                            slowMotion = false;
                        }
                        if ((released & 0x80) != 0) {
                            slowMotion = false;
                        }
                        if ((released & 2) != 0) {
                            gravityY = 768;
                            GameBoard.updateGravity();
                            // gravityY is reset to 768 and gravity recomputed first. The body is
                            // stood on its bottom edge and flag 2 dropped only if gravityY is still
                            // 768 after updateGravity.
                            if (gravityY == 768 && hasState(target, 2)) {
                                setY(target, ((int[]) target[9])[3]);
                                removeState(target, 2);
                                computeDrawBox(target);
                            }
                            if (((int[]) target[0])[18] == 131072) {
                                setAcceleration(target, 0, gravityY);
                            } else if (((int[]) target[0])[19] == 3) {
                                setStateIndex(target, 0);
                            }
                        }
                    }
                    // The order matters: lastEffectBits must take this frame's bits before effectBits is
                    // cleared, or next frame's release check would compare against zero.
                    lastEffectBits = effectBits;
                    effectBits = 0;
                    // No camera update during the end sequence.
                    if (((int[]) player[0])[18] != 458752) {
                        updateCamera(GameBoard.camera, player, 0);
                    }
                    break;
                }
            case 1:
                {
                    int state = ((int[]) player[0])[18];
                    int subState = ((int[]) player[0])[19];
                    // Event 1 asks whether the state change given in subEvent is accepted; the
                    // switch on the sub-event comes first, then the rules of the current group.
                    switch (subEvent) {
                        case 6:
                        case 205:
                            // A hit is accepted only when hitCooldown has run out, the sub-state is
                            // not 18 or 19, and the state is not 327680. At least 2 *
                            // TICKS_PER_SECOND frames must also have passed since player[6][32],
                            // or player[6][32] is 0. Accepting sets the hit state, then the state
                            // rules below decide the result.
                            if (hitCooldown <= 0 && ((int[]) player[0])[19] != 18 && ((int[]) player[0])[19] != 19
                                    && (GameBoard.frameCount - ((int[]) player[6])[32] >= ScreenLayout.TICKS_PER_SECOND << 1 || ((int[]) player[6])[32] == 0)
                                    && ((int[]) player[0])[18] != 327680) {
                                setFlag(player, Integer.MIN_VALUE);
                                break;
                            }
                            return false;
                        case 7:
                            // Sub-event 7 is accepted only in groups 65536, 131072 and 196608.
                            if (((int[]) player[0])[18] != 65536 && ((int[]) player[0])[18] != 131072
                                    && ((int[]) player[0])[18] != 196608) {
                                return false;
                            }
                            return true;
                        case 8:
                            // Sub-event 8 is accepted only with flag 1 and a target this frame.
                            if (hasFlag(player, 1) && lastTarget != null) {
                                return true;
                            }
                            return false;
                        case 9:
                            // Sub-event 9 is refused while eventBlocked is set or while a slope
                            // rising in the facing direction touches the feet or the edge.
                            if (eventBlocked) {
                                return false;
                            }
                            if ((isFacingLeft(player) && (isSlopeUpLeft(rightEdgeTile) || isSlopeUpLeft(footTile)) || isFacingRight(player) && (isSlopeUpRight(leftEdgeTile) || isSlopeUpRight(footTile)) ? 1 : 0) != 0) {
                                return false;
                            }
                            break;
                        default:
                            break;
                    }
                    switch (state) {
                        // During the end sequence only sub-state 701 accepts anything: sub-event
                        // 706 in level mode 2, 702 otherwise. Any other end sub-state refuses
                        // everything.
                        case 458752:
                            switch (subState) {
                                case 701:
                                    if (GameBoard.levelModes[GameBoard.levelIndex] == 2) {
                                        if (subEvent != 706) {
                                            return false;
                                        }
                                        return true;
                                    }
                                    if (subEvent != 702) {
                                        return false;
                                    }
                                    return true;
                                default:
                                    return false;
                            }
                        default:
                            switch (subState) {
                                // Outside the end sequence all changes are accepted; leaving
                                // sub-state 5 first detaches the player from what it holds.
                                case 5:
                                    detachFromPlatform(player, true);
                                    return true;
                                default:
                                    return true;
                            }
                    }
                }
            case 2:
                // Event 2 (after a state change) is passed on to ObjectController.onStateEntered.
                ObjectController.onStateEntered(player, arg, subEvent);
                break;
            default:
                DriverStateMachine.onPlayerCommand(player, event);
                break;
        }
        return true;
    }


    static boolean onPlatform = false;

    /**
     * Within this class effectBits is only ever ORed into, so once bit 4 arrives this stays true.
     */
    static boolean isStateBit4Set() {
        if ((effectBits & 4) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Records the code in effectBits first; the facing and row changes below apply only when no bit
     * of the code is in lastEffectBits.
     */
    static void applyUpdateFlags(int code) {
        effectBits |= code;
        if ((code & lastEffectBits) == 0) {
            Object[] player = playerObject;
            if ((code & 0x80) != 0) {
                slowMotion = true;
            }
            if ((code & 2) != 0) {
                // The sign of commandX picks the gravity direction. Flipping up moves the body to
                // its top edge and sets state 2; flipping down moves it to its bottom edge and
                // clears state 2.
                if (commandX < 0) {
                    if (!hasState(player, 2)) {
                        setY(player, ((int[]) player[9])[1] - 1);
                        addState(player, 2);
                        computeDrawBox(player);
                    }
                } else if (hasState(player, 2)) {
                    setY(player, ((int[]) player[9])[3] + 1);
                    removeState(player, 2);
                    computeDrawBox(player);
                }
                // Small magnitudes are whole pixels, larger ones hundredths: 3 gives 768, -3 gives
                // -768, and 150 gives 38400 / 100 = 384.
                gravityY = Math.abs(commandX) <= 32 ? commandX << 8 : (commandX << 8) / 100;
                if (gravityY < 0) {
                    GameBoard.setGravityUp();
                } else {
                    GameBoard.setGravityDown();
                }
                if (((int[]) player[0])[18] == 131072) {
                    setAcceleration(player, 0, gravityY);
                } else if (((int[]) player[0])[19] == 3) {
                    setStateIndex(player, 0);
                }
            }
        }
        // Bit 8 skips the animation-rate handling below.
        if ((code & 8) != 0) {
            return;
        }
        if ((code & 4) != 0) {
            // Under bit 4 the player animates at half rate in group 327680 and in sub-states 0, 1,
            // 9, 10 and 11; elsewhere the rate stays 256.
            if (((int[]) playerObject[0])[18] == 327680 ||
                    ((int[]) playerObject[0])[19] == 1 ||
                    ((int[]) playerObject[0])[19] == 0 ||
                    ((int[]) playerObject[0])[19] == 9 ||
                    ((int[]) playerObject[0])[19] == 10 ||
                    ((int[]) playerObject[0])[19] == 11) {
                playerAnimRate = 128;
                return;
            }
            playerAnimRate = 256;
        }
    }

    /**
     * Sets obj's aiming animation toward lastTarget, or straight ahead 200 pixels when there is
     * none. The flags argument becomes the pending index of setAnimThenState.
     */
    private static void aimTowardTarget(Object[] unit, int row, int flags) {
        int x = getCenterX(unit);
        int y = getOriginY(unit);
        int tx = isFacingRight(unit) ? x + 200 : x - 200;
        int ty = y;
        if (unit == playerObject) {
            // For the player a new target is picked first.
            DriverStateMachine.pickNearestTarget(unit, true);
        }
        if (lastTarget != null) {
            aimedTarget = lastTarget;
            tx = getCenterX(lastTarget);
            ty = computeTargetY(lastTarget);
        }
        int steps;
        // keep the requested row unless the aimed row is close to it
        if (lastTarget == null ||
                Math.abs((steps = computeStep(tx - x, ty - y, row,
                        ANGLE_STEP)) - row) > 3) {
            steps = row;
        }
        setAnimThenState(unit, steps, flags);
    }

    /**
     * Fires one shot from part 0 of the current frame, at 15 degrees per animation step away from
     * row 108. Without a target the shot goes horizontally. The shot is mirrored when the muzzle
     * is left of the object's centre, and sign-flipped under negative gravity. The two flag
     * arguments are not read.
     */
    private static void fireShot(Object[] unit, int p_flags, int p_flags0) {
        if (unit == playerObject) {
            DriverStateMachine.pickNearestTarget(unit, true);
        }
        if (((Sprite) unit[10]).route
                .partCount(((Sprite) unit[10]).route.frameId(getAnim(unit),
                        ((Sprite) unit[10]).frame)) > 0) {
            int[] t = computePartBox(unit, bounds, 0);
            int x = (t[0] + t[2]) >> 1;
            int y = (t[1] + t[3]) >> 1;
            // For example animation 106 gives (108 - 106) * 42 = 84 units, about 30 degrees.
            int angle = (108 - getAnim(unit)) *
                    ANGLE_STEP;
            if (gravityY < 0) {
                angle = -angle;
            }
            boolean rightOfCenter = x >= getCenterX(unit);
            if (lastTarget == null) {
                angle = 0;
            }
            if (!rightOfCenter) {
                angle = MainCanvas.halfTurn - angle;
            }
            angle = angle % MainCanvas.fullTurn;
            // The bullet starts at the muzzle less the 35-length vector
            // ObjectController.computeVelocity gives for that angle.
            int[] d = ObjectController.computeVelocity(35, angle);
            Object[] obj = createBullet(unit, x - d[0], y - d[1],
                    angle, 0);
            setRotation(obj, 6, angle, ANGLE_STEP);
            // A bullet spawned inside a wall is handled at once.
            hitsWall(obj);
        }
    }

    /**
     * Only type-11 targets count. The horizontal gap between the two boxes (0 when the x positions
     * are equal) plus the velocity term must be at most 45, and the box bottoms must lie within 20
     * pixels.
     */
    private static boolean isApproachingTarget(Object[] unit) {
        if (lastTarget != null && ((int[]) lastTarget[0])[5] == 11) {
            Object[] other = lastTarget;
            int gap;
            if (unit == null) {
                gap = 0;
            } else {
                int dist;
                if ((dist = ((int[]) other[0])[7] - ((int[]) unit[0])[7]) > 0) {
                    dist = ((int[]) other[9])[0] - ((int[]) unit[9])[2];
                } else if (dist < 0) {
                    dist = ((int[]) unit[9])[0] - ((int[]) other[9])[2];
                }
                gap = dist;
            }
            if (gap + (getCenterX(lastTarget) > getCenterX(unit)
                    ? (((int[]) unit[0])[12] >> 8) - (((int[]) unit[0])[12] >> 8)
                    : -((((int[]) unit[0])[12] >> 8) - (((int[]) unit[0])[12] >> 8))) <= 45
                    && Math.abs(((int[]) lastTarget[9])[3] - ((int[]) unit[9])[3]) <= 20) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFinalState() {
        if (((int[]) playerObject[0])[18] == 458752) {
            return true;
        }
        return false;
    }

    static boolean isJumpRising(int code) {
        switch (code) {
            case 200:
            case 201:
                return true;
            default:
                return false;
        }
    }

    /**
     * Height to aim at on sprite: type 1 takes the floor row under it plus the player's own
     * origin-to-feet offset; other types take the box centre while the player is in group 524288,
     * otherwise 14 pixels inside the top edge, or the bottom edge under negative gravity.
     */
    public static int computeTargetY(Object[] sprite) {
        switch (((int[]) sprite[0])[5]) {
            case 1:
                // snap to the 20-pixel row grid
                return (isSolidAt(((int[]) sprite[0])[7], ((int[]) sprite[9])[3])
                        ? ((int[]) sprite[9])[3]
                        : ((int[]) sprite[9])[3] + 20) / 20
                        * 20 + (getOriginY(playerObject) - ((int[]) playerObject[9])[3]);
            default:
                if (((int[]) playerObject[0])[18] == 524288) {
                    return getCenterY(sprite);
                }
                if (gravityY >= 0) {
                    return ((int[]) sprite[9])[1] + 14;
                }
                return ((int[]) sprite[9])[3] - 14;
        }
    }

    static int getOriginX(Object[] sprite) {
        return getCenterX(sprite);
    }

    /**
     * Ten pixels inside the top edge while gravityY is non-negative, otherwise ten pixels inside the
     * bottom edge.
     */
    static int getOriginY(Object[] unit) {
        if (gravityY >= 0) {
            return ((int[]) unit[9])[1] + 10;
        }
        return ((int[]) unit[9])[3] - 10;
    }

    /**
     * Sets the aim animation for the player on foot. A walking pose in rows 34 to 46 maps to rows
     * 21 to 33 (t + 27 - 40, e.g. 36 becomes 23), and a pose already in 21 to 33 is kept.
     * Otherwise the row is computed from the target around row.
     */
    static void aimOnFoot(Object[] unit, int row, int flags) {
        int x = getCenterX(unit);
        int o = getOriginY(unit);
        int tx = isFacingRight(unit) ? x + 200 : x - 200;
        int ty = o;
        if (lastTarget != null) {
            aimedTarget = lastTarget;
            tx = getCenterX(lastTarget);
            ty = computeTargetY(lastTarget);
        }
        if ((((int[]) unit[0])[18] == 65536 ||
                ((int[]) unit[0])[18] == 393216) && !fireLatched) {
            if (getAnim(unit) >= 34 &&
                    getAnim(unit) <= 46) {
                int t;
                if ((t = getAnim(unit)) >= 34 &&
                        t <= 39) {
                    t = findBestRow(unit, t);
                }
                setAnimThenState(unit, t + 27 - 40, flags);
                return;
            }
            if (getAnim(unit) >= 21 &&
                    getAnim(unit) <= 33) {
                setAnimThenState(unit, getAnim(unit), flags);
                return;
            }
        }
        int steps = computeStep(tx - x, ty - o, row,
                ANGLE_STEP);
        // Rows are mapped to the 40-based scale so that the 34 to 39 band can be refined by
        // findBestRow, then mapped back.
        int mapped = steps + 40 - 27;
        if (mapped >= 34 &&
                mapped <= 39) {
            steps = findBestRow(unit, mapped) - 40 + 27;
        }
        // A target on the same floor row as the unit moves the aim into the upper set of rows.
        if (row == 27 && steps < 27 && lastTarget != null
                && (((int[]) lastTarget[9])[3] + 1) / 20 * 20 == (((int[]) unit[9])[3] + 1) / 20 * 20) {
            steps += 27;
        }
        setAnimThenState(unit, steps, flags);
    }

    /**
     * The muzzle point comes from the player's view even when unit is not the player.
     */
    private static void fireFromFrame(Object[] unit, int threshold, int targetRow, int layer, int frame,
            int bulletType) {
        // While slowMotion is set and FIRE is not latched, firing happens only on even
        // frames.
        if (slowMotion &&
                (GameBoard.frameCount & 1) == 1 && !fireLatched) {
            return;
        }
        // Animations 48 to 53 aim relative to row 54.
        if (layer >= 48 && layer <= 53) {
            targetRow = 54;
        }
        if (((Sprite) unit[10]).route
                .partCount(((Sprite) unit[10]).route.frameId(layer, frame)) > threshold) {
            int[] t = computePartBoxAt(playerObject, bounds, layer, frame, threshold);
            int x = (t[0] + t[2]) >> 1;
            int y = (t[1] + t[3]) >> 1;
            // Each animation step from targetRow is 15 degrees.
            int angle = (targetRow - layer) * ANGLE_STEP;
            if (gravityY < 0) {
                angle = -angle;
            }
            boolean rightOfCenter = x >= getCenterX(unit);
            if (!rightOfCenter) {
                angle = MainCanvas.halfTurn - angle;
            }
            int[] d = ObjectController.computeVelocity(35, angle);
            Object[] obj = createBullet(unit, x - d[0], y - d[1],
                    angle, bulletType);
            ((int[]) unit[6])[37] = GameBoard.frameCount;
            int weapon = ((int[]) unit[6])[35];
            // Weapons 1 and 3 use sound 12, the others sound 11.
            int sound = 11;
            if (weapon == 3) {
                sound = 12;
            } else if (weapon == 1) {
                sound = 12;
            }
            GameBoard.playSound(sound);
            // Weapons 1 and 3 spend ammunition; weapon 3's bullet uses animation 5 and is not
            // turned to face its direction.
            switch (((int[]) unit[6])[35]) {
                case 1:
                    spendAmmo();
                    break;
                case 3:
                    setAnim(obj, 5);
                    spendAmmo();
                    return;
                default:
                    break;
            }
            setRotation(obj, 6, angle, ANGLE_STEP);
        }
    }

    /**
     * Spends one round from [6][36]. At 0 or below, the idle countdown phase is set to 5 and
     * command 1034 goes to the player.
     */
    private static void spendAmmo() {
        ((int[]) playerObject[6])[36]--;
        if (((int[]) playerObject[6])[36] <= 0) {
            phase = 5;
            applyCommand(playerObject, 1034, -1, -1, -1,
                    playerObject);
        }
    }

    static void fireOnCurrentFrame(Object[] unit, int threshold, int targetRow) {
        fireFromFrame(unit, threshold, targetRow, getAnim(unit),
                ((Sprite) unit[10]).frame, 0);
    }

    /**
     * Keeps one marker record, kept in target's group-2 link slot, alive over target. A dead
     * marker is dropped and a new pooled kind -3 is made (animation 11 over type 1, 5 otherwise),
     * facing like unit, at priority 400. The new marker is returned; when one already existed it
     * is refreshed and null is returned. p_flag is not read.
     */
    static Object[] getOrCreateReticle(Object[] unit, Object[] target, boolean p_flag) {
        int controlSlot = ObjectController
                .linkIndex(((int[]) target[0])[5], 2);
        if (((Object[][]) target[8])[controlSlot] != null &&
                hasState(
                        ((Object[][]) target[8])[controlSlot],
                        4096)) {
            ((Object[][]) target[8])[controlSlot] = null;
        }
        if (((Object[][]) target[8])[controlSlot] == null) {
            int controlType = ((int[]) target[0])[5] == 1 ? 11 : 5;
            Object[] controlObj;
            setAnimThenState(
                    controlObj = acquireObject(-3,
                            getCenterX(target),
                            computeTargetY(target), controlType, 0,
                            GameBoard.routes[6]),
                    controlType, 1);
            ((Object[][]) controlObj[8])[0] = target;
            if (isFacingLeft(unit)) {
                addState(controlObj, 1);
            }
            setFlag(controlObj, 2);
            // keepAlive holds for one updatePooled pass only, so the marker has to be refreshed
            // every frame.
            keepAlive(controlObj);
            ((Object[][]) target[8])[
                    ObjectController.linkIndex(((int[]) target[0])[5], 2)] = controlObj;
            ((int[]) controlObj[0])[9] = 400;
            return controlObj;
        }
        setFlag(((Object[][]) target[8])[controlSlot], 2);
        keepAlive(((Object[][]) target[8])[controlSlot]);
        return null;
    }

    /**
     * Tries rows 34 to 39 next to startRow and keeps the one whose muzzle-to-target angle is
     * closest to the row's nominal angle, (40 - row) * 42. The upper bound is recomputed from
     * bestRow, so each time a higher row wins the scan goes on one more row, up to 39.
     */
    private static int findBestRow(Object[] unit, int startRow) {
        int bestDiff = Integer.MAX_VALUE;
        int bestRow = startRow;
        for (int row = Math.max(34, startRow - 1); row <= Math
                .min(39, bestRow + 1); row++) {
            // The muzzle comes from part 0 of frame 0 of the matching 27-based animation.
            int[] t = computePartBoxAt(playerObject, bounds, row + 27 - 40, 0, 0);
            int actual = computeAngle((t[0] + t[2]) >> 1,
                    (t[1] + t[3]) >> 1,
                    getCenterX(lastTarget),
                    computeTargetY(lastTarget));
            int expected = (40 - row) *
                    ANGLE_STEP;
            if (isFacingLeft(unit)) {
                expected = MainCanvas.halfTurn - expected;
                // Angles on the far side of the circle are clamped to the facing's horizontal, so
                // a target behind counts as level.
                if (actual > MainCanvas.threeQuarterTurn) {
                    actual = MainCanvas.halfTurn;
                }
            } else {
                if (actual > MainCanvas.halfTurn) {
                    actual = 0;
                }
            }
            if (Math.abs(actual - expected) < bestDiff) {
                bestDiff = Math.abs(actual - expected);
                bestRow = row;
            }
        }
        return bestRow;
    }

    /**
     * Returns rowRadius plus the signed number of maxStep-sized angle steps from the horizontal to
     * (dx, dy). Angles past a quarter turn plus one step fold back, and the count is capped at
     * quarterTurn / maxStep.
     */
    static int computeStep(int dx, int dy, int rowRadius, int maxStep) {
        // Screen y grows downward, so the sign is flipped. It is flipped back while gravityY is
        // negative.
        int y = -dy;
        if (gravityY < 0) {
            y = -y;
        }
        boolean neg = false;
        if (y < 0) {
            y = -y;
            neg = true;
        }
        int angle = 0;
        // A nonzero dx with a zero y leaves the angle at 0.
        if (dx != 0) {
            if (y > 0) {
                angle = approximateAngle(dx, y);
            }
        } else {
            angle = y >= 0 ? MainCanvas.quarterTurn : MainCanvas.threeQuarterTurn;
        }
        if (angle >= MainCanvas.quarterTurn + maxStep) {
            angle = MainCanvas.halfTurn - angle;
        }
        // round to the nearest step
        int dir = angle + (angle > 0 ? maxStep >> 1 : -maxStep >> 1);
        dir /= maxStep;
        // With a step of 42 and a quarter turn of 256, 7 steps become 6.
        if (dir == MainCanvas.quarterTurn / maxStep + 1) {
            dir = MainCanvas.quarterTurn / maxStep;
        }
        if (neg) {
            dir = -dir;
        }
        return rowRadius + dir;
    }

    /**
     * Draws a black 10-pixel-high ellipse under the player, 15 wider than its box, at least 2.
     * While airborne, flying or under negative gravity, the ground is searched for downward in
     * 20-pixel tiles; if the search leaves the vertical view range the shadow is not drawn.
     */
    static void drawPlayerShadow(Object[] unit) {
        int width = ((int[]) unit[9])[2] - ((int[]) unit[9])[0] + 15;
        int startX = ((int[]) unit[9])[0] + ((int[]) unit[9])[2] >> 1;
        if (width < 2) {
            width = 2;
        }
        int y = (((int[]) unit[0])[8] + 1) / 20 * 20;
        boolean hidden = false;
        // unsetValue marks an unset ground position
        if (((int[]) unit[6])[11] != unsetValue) {
            y = ((int[]) unit[6])[11] + 5;
            ((int[]) unit[6])[11] = unsetValue;
        } else if (!isBlockedVertically(unit) || ((int[]) unit[0])[18] == 131072
                || ((int[]) unit[0])[18] == 196608 || gravityY < 0) {
            // search downward for the ground
            while (cellAt(startX, y) < 12) {
                y += 20;
                if (!isBetween(y, GameBoard.viewRect[1],
                        GameBoard.viewRect[3])) {
                    hidden = true;
                    break;
                }
            }
            int tid;
            // Tile values 12 to 17 under the shadow are recorded as a tile box in the shared
            // bounds.
            if ((tid = cellAt(startX, y)) >= 12 &&
                    tid <= 17) {
                bounds[0] = startX / 20 * 20;
                bounds[1] = y - 1;
                bounds[2] = bounds[0] + 20;
                bounds[3] = y + 20;
            }
        } else {
            // Standing on ground, the shadow sits at the player's own y.
            y = ((int[]) unit[0])[8];
        }
        if (!hidden) {
            MainCanvas.graphics.setColor(0);
            MainCanvas.graphics.fillArc(
                    startX - Sprite.layerOffsets[0][13] - width / 2,
                    ((((int[]) unit[0])[18] != 131072 && onPlatform)
                            ? ((int[]) unit[0])[8]
                            : y) - Sprite.getOffsetY() - 5,
                    width, 10, 0, 360);
        }
    }

    static boolean isFlagged256(Object[] unit) {
        return hasFlag(unit, 256);
    }

    /**
     * Entry actions for the player's sub-states by index: 0 stops and sets animation 101, 1 and 17
     * aim when a target exists, 3 fires, and 6 takes a hit.
     */
    static void handleState(Object[] unit) {
        switch (((int[]) unit[0])[19]) {
            case 0:
                stopMotion(unit);
                setAnim(unit, 101);
                return;
            case 1:
                if (lastTarget != null) {
                    aimTowardTarget(unit, 121, 1);
                    return;
                }
                setAnim(unit, 101);
                return;
            case 3:
                aimTowardTarget(unit, 108, 0);
                fireShot(unit, 0, 108);
                return;
            case 6:
                // A hit: 32 frames of cooldown, health lowered by commandX, and the end sequence
                // 701 when health runs out; the default record's group is set to 6.
                restartAnimThenState(unit, 133, 0);
                stopMotion(unit);
                hitCooldown = 32;
                addHealth(unit, -commandX);
                if (getHealth(unit) <= 0) {
                    enterState(unit, 458752, 701);
                }
                GameBoard.playSound(13);
                ((int[]) createDefault()[0])[18] = 6;
                break;
            case 17:
                if (lastTarget != null) {
                    aimTowardTarget(unit, 121, 0);
                    return;
                }
                setAnimThenState(unit, 101, 0);
                return;
            default:
                break;
        }
    }

    /**
     * Returns whether any selected flag was set. When consume is true, each selected flag is also
     * cleared.
     */
    static boolean takeLatchedKeys(int mask, boolean consume) {
        boolean result = false;
        if ((mask & 0x1) != 0) {
            result |= upLeftLatched;
            upLeftLatched &= !consume;
        }
        if ((mask & 0x2) != 0) {
            result |= upLatched;
            upLatched &= !consume;
        }
        if ((mask & 0x4) != 0) {
            result |= upRightLatched;
            upRightLatched &= !consume;
        }
        if ((mask & 0x8) != 0) {
            result |= leftLatched;
            leftLatched &= !consume;
        }
        if ((mask & 0x10) != 0) {
            result |= fireLatched;
            fireLatched &= !consume;
        }
        if ((mask & 0x20) != 0) {
            result |= rightLatched;
            rightLatched &= !consume;
        }
        if ((mask & 0x40) != 0) {
            result |= downLeftLatched;
            downLeftLatched &= !consume;
        }
        if ((mask & 0x80) != 0) {
            result |= downLatched;
            downLatched &= !consume;
        }
        if ((mask & 0x100) != 0) {
            result |= downRightLatched;
            downRightLatched &= !consume;
        }
        if ((mask & 0x400) != 0) {
            // Bits 0x400 and 0x200 read the key state directly and are never consumed.
            result |= MainCanvas.isKeyDown(16);
        }
        if ((mask & 0x200) != 0) {
            result |= MainCanvas.isKeyDown(6);
        }
        return result;
    }

    /**
     * For a type-17 trigger, true when no enemy type in the room list stands inside its box alive,
     * enabled and hittable. For other records, true when killed, dying (an enemy type in 114/115)
     * or disabled by state 32.
     */
    static boolean isCleared(Object[] unit) {
        boolean result;
        if (((int[]) unit[0])[5] == 17) {
            computeDrawBox(unit);
            int count = 0;
            for (int i = 0; i < roomObjects.length &&
                    roomObjects[i] != null; i++) {
                Object[] t;
                if (isEnemyType(t = roomObjects[i]) && !hasState(t, 4096) &&
                        !hasState(t, 32) && canBeHit(t)
                        && pointInRect(((int[]) t[0])[7], ((int[]) t[0])[8], (int[]) unit[9])) {
                    count++;
                }
            }
            result = count == 0;
        } else {
            result = hasState(unit, 4096) ||
                    (isEnemyType(unit) && !canBeHit(unit)) ||
                    hasState(unit, 32);
        }
        return result;
    }

    public static int defaultDepth = 15;
    public static int defaultStep = 2;
    public static int defaultRange = 6;
    public static boolean featureEnabled;
    public static boolean inputBlocked;
    public static boolean keyHeld;
    public static boolean menuOpen;
    public static boolean redrawNeeded;
    private static int[] savedValues = null;
    private static int[] scratchValues = new int[4];
    static int tickCounter;
    static boolean visibleFlag;
    static boolean waitingFlag;
    private static boolean selectionActive = false;
    static int spawnCount = 0;
    /**
     * Multiplying before dividing makes each limit 1.8 times TICKS_PER_SECOND; e.g. 14 gives 25.
     */
    public static final int[] speedLimits = {ScreenLayout.TICKS_PER_SECOND * 18 / 10, ScreenLayout.TICKS_PER_SECOND * 18 / 10, ScreenLayout.TICKS_PER_SECOND * 18 / 10};
    static int[] extraValues;

    // Runs scripted command commandId on obj; x, y, z and ref are its arguments
    public static void applyCommand(Object[] obj, int commandId, int x, int y, int z, Object[] ref) {
        // The arguments are stored before the dispatch, so handlers reached from here can read
        // commandX to commandZ and commandArgs; the nested calls of cases 6 and 7 replace them.
        commandType = commandId;
        commandX = x;
        commandY = y;
        commandZ = z;
        commandArgs = ref;
        switch (commandId) {
        // Command 1 turns obj around, 2 clears state 32 and 3 sets it.
        case 1:
            turnAround(obj);
            break;
        case 2:
            removeState(obj, 0x20);
            break;
        case 3:
            addState(obj, 0x20);
            break;
        case 4:
            ObjectController.handleEvent(obj, 1029, -1, -1);
            break;
        case 5:
            ObjectController.handleEvent(obj, 1022, -1, -1);
            break;
        case 6:  { // notify active units of kind 13
                Object[] node = objectLists[1];
                while (node != null) {
                    Object[] next = (Object[])node[2];
                    if (!hasState(node, 32)) {
                        if (!hasState(node, 4096)) {
                            if ((((int[])node[0])[5]) == 13)
                                applyCommand(node, 4, x, y, z, ref);
                        }
                    }
                    node = next;
                }
                break;
            }
        // Sends command 4 to every enabled, live type-1 object of list 1 that is in sub-state 6.
        case 7:  {
                Object[] node = objectLists[1];
                while (node != null) {
                    Object[] next = (Object[])node[2];
                    if (!hasState(node, 32)) {
                        if (!hasState(node, 4096))
                            if ((((int[])node[0])[5]) == 1)
                                if ((((int[])node[0])[19]) == 6)
                                    applyCommand(node, 4, x, y, z, ref);
                    }
                    node = next;
                }
                break;
            }
        case 8:  {  // select the unit's tile and the tile x
                // A nonzero y clears the music queue first. Bit 0 of z appends and bit 1 stops.
                // Two keys are queued: the one in obj's params[9], then the one in x.
                boolean clearFlag = y != 0;
                boolean appendFlag = (z & 0x01) != 0;
                if (clearFlag)
                    GameBoard.clearMusic();
                boolean stopFlag = (z & 0x02) != 0;
                GameBoard.queueMusic(GameBoard.musicKey(((int[])obj[7])[9]), appendFlag, stopFlag, true);
                GameBoard.queueMusic(GameBoard.musicKey(x), appendFlag, stopFlag, true);
                break;
            }
        case 9:
            setFlag(playerObject, 1);
            break;
        case 13:
            GameBoard.playSound(29);
            break;
        case 14:
            // x = -1 stops the scroll and clears the direction bits from obj, the camera and any
            // motion; type 74 also moves to sub-state 2. The values 0, 3, 6 and 9 set the offset
            // sign and a direction flag (4 for 0 and 6, 2 for 3 and 9), and a nonzero y replaces
            // the default magnitude of 3.
            if (x == -1) {
                GameBoard.scrollOffset = 0;
                clearFlag(GameBoard.camera, ((int[])obj[0])[17]);
                stopMotion(obj);
                clearFlag(obj, ((int[])obj[0])[17]);
                if ((((int[])obj[0])[5]) == 74) {
                    setStateIndex(obj, 2);
                }
                break;
            } else if (x == 0) {
                GameBoard.scrollOffset = -3;
                if (y != 0) {
                    GameBoard.scrollOffset = -y;
                }
                setFlag(obj, 4);
            } else if (x == 3) {
                GameBoard.scrollOffset = 3;
                if (y != 0) {
                    GameBoard.scrollOffset = y;
                }
                setFlag(obj, 2);
            } else if (x == 6) {
                GameBoard.scrollOffset = 3;
                if (y != 0) {
                    GameBoard.scrollOffset = y;
                }
                setFlag(obj, 4);
            } else if (x == 9) {
                GameBoard.scrollOffset = -3;
                if (y != 0) {
                    GameBoard.scrollOffset = -y;
                }
                setFlag(obj, 2);
            }
            // the frame scrolls the view while the camera holds these direction bits; x -1 clears them again
            setFlag(GameBoard.camera, ((int[])obj[0])[17] & (2 | 4));
            // z = 1 sets flag 8 on obj, anything else clears it.
            if (z == 1) {
                setFlag(obj, 8);
            } else {
                clearFlag(obj, 8);
            }
            break;
        case 15:
            ObjectController.handleEvent(playerObject, 1012, 0, 0);
            break;
        case 20:
            setFlag(playerObject, 0x20);
            break;
        case 41:
            ObjectController.handleEvent(playerObject, 1014, x << 8, 0);
            break;
        case 42:
            ObjectController.handleEvent(playerObject, 1019, x << 8, 0);
            break;
        case 45: {
                int i = 0;
                while (i < liveActors.length) {
                    Object[] node = liveActors[i];
                    if (node == null) break;
                    // Types 11, 37, 36 and 77 are forced into sub-state 114 with priority 100.
                    if ((((int[])node[0])[5]) == 11 || (((int[])node[0])[5]) == 37 || (((int[])node[0])[5]) == 36 || (((int[])node[0])[5]) == 77) {
                        ((int[])node[0])[9] = 0x64;
                        enterState(node, 65536, 114);
                    }
                    i++;
                }
                break;
            }
        case 46:
            ObjectController.handleEvent(playerObject, 1020, x << 8, 0);
            break;
        case 49:
            smoothScroll = !smoothScroll;
            // Turning smooth scrolling on restarts lastScrollTarget and offsetDelta from 0.
            if (smoothScroll) {
                lastScrollTarget = 0;
                offsetDelta = 0;
            }
            break;
        case 50:
            debugOverlay = !debugOverlay;
            // x is a whole-pixel speed: 5 gives 1280.
            scrollSpeed = x << 8;
            break;
        case 51:
            scrollTurnDelay = x;
            // A y of 1 forces a positive speed and 0 a negative one. Any other y keeps the
            // sign.
            if (y == 1) {
                scrollSpeed = Math.abs(scrollSpeed);
            }
            if (y == 0) {
                scrollSpeed = -Math.abs(scrollSpeed);
            }
            break;
        case 52:
            cameraLocked = !cameraLocked;
            break;
        case 58: {
                // Command 58 makes a pooled -13 text record: string x of the current text bank,
                // centred, with its width taken from Route.startX plus 10, and y kept in [6][3].
                Object[] spawn = acquireObject(-13, 0, 0, 0, 0, GameBoard.routes[13]);
                ((int[])spawn[6])[0] = x;
                ((int[])spawn[6])[1] = 0;
                GameBoard.routes[69].centerText(GameBoard.getString(1 + GameBoard.textBank, x), null);
                ((int[])spawn[6])[2] = Route.startX + 10;
                ((int[])spawn[6])[3] = y;
                addState(spawn, 768);
                setStateIndex(spawn, 1);
                ((int[])spawn[0])[9] = 0x3e9;
                break;
            }
        case 64:
            GameBoard.markerActive = true;
            GameBoard.markerIndex = x;
            // Command 64 places marker 0 from the text bank with y and z.
            GameBoard.placeMarker(0, 1 + GameBoard.textBank, y, z);
            break;
        case 65:
            // the flight tick's loop switch (its loopsLeft/loopLength/loopStart are this command's)
            scrollLoopActive = true;
            loopsLeft = x;
            loopLength = y;
            // The path is chosen from verticalScroll at queue time.
            if (verticalScroll) {
                loopStart = GameBoard.cameraY;
            } else {
                loopStart = GameBoard.cameraX;
            }
            break;
        case 66:
            enterState(obj, 65536, 114);
            break;
        // x = 1 returns the player to ground group 65536. x = 0 enters 0x80000 (524288), toggles
        // smooth scrolling and sets the scroll speed from y.
        case 69:
            if (x == 1) {
                enterState(playerObject, 65536, 0);
            } else if (x == 0) {
                enterState(playerObject, 0x80000, 0);
                smoothScroll = !smoothScroll;
                scrollSpeed = y << 8;
                if (smoothScroll) {
                    lastScrollTarget = 0;
                    offsetDelta = 0;
                }
            }
            break;
        case 70:
            applyUpdateFlags(0x80);
            break;
        case 71:
            break;
        case 99:
            runScriptNode(obj, obj);
            break;
        default:
            // Unlisted ids of 1000 or more go to the object's handler as events; lower unlisted
            // ids do nothing.
            if (commandId >= 1000)
                ObjectController.handleEvent(obj, commandId, -1, -1);
            break;
        }
    }
    /**
     * Runs the command stored in unit's params: [2] a target id (-1 for none, then message), [3]
     * the command, [4] to [6] its arguments and [1] the one-shot flag. The node named by [7] runs
     * afterwards.
     */
    public static void runScriptNode(Object[] unit, Object[] message) {
        if (!hasState(unit, 0x1000)) {
            Object[] targetNode = ((int[])unit[7])[2] == -1 ? null : findById(((int[])unit[7])[2]);
            if (targetNode == null)
                targetNode = message;
            applyCommand(targetNode, ((int[])unit[7])[3], ((int[])unit[7])[4], 
                ((int[])unit[7])[5], ((int[])unit[7])[6], message);
            // Bit 0 of the unit's slot 1 makes the command one-shot: state 0x1000 blocks later
            // runs. runNodeById below still runs every time.
            if ((((int[])unit[7])[1] & 0x01) != 0) {
                addState(unit, 0x1000);
            }
        }
        ObjectController.runNodeById(message, ((int[])unit[7])[7]);
    }
    /**
     * Writes the player's [6] ints, state, flags, effect masks, time and checkpoint into
     * GameBoard.saveData at the byte offsets event -2 reads back.
     */
    static void saveState() {
        int i;
        for (i = 0; i < 42; i++) {
            MainCanvas.writeInt(GameBoard.saveData, 0 + (i << 2), ((int[])playerObject[6])[i]);
        }
        MainCanvas.writeInt(GameBoard.saveData, 0xa8, ((int[])playerObject[0])[16]);
        MainCanvas.writeInt(GameBoard.saveData, 0xac, ((int[])playerObject[0])[17]);
        MainCanvas.writeInt(GameBoard.saveData, 0xb0, effectBits);
        MainCanvas.writeInt(GameBoard.saveData, 0xb4, lastEffectBits);
        // elapsedTime is truncated to int, and checkpointId keeps only its low 16 bits, sign-extended.
        MainCanvas.writeInt(GameBoard.saveData, 0xb8, (int) GameBoard.elapsedTime);
        MainCanvas.writeInt(GameBoard.saveData, 0xbc, (short) GameBoard.checkpointId);
    }
    /**
     * The record held in obj's group-3 link slot, or null.
     */
    public static Object[] getPlatform(Object[] obj) {
        int pos = 0;
        pos += ObjectController.linkIndex(((int[])obj[0])[5], 3);
        return ((Object[][])obj[8])[pos];
    }
    static void carryRider(Object[] obj) {
        DriverStateMachine.updateRider(obj, true, true, true, 0);
    }
    // Separates the player from an overlapping unit
    static void resolveCollision(Object[] unit, boolean allyBlocked, boolean enemyBlocked) {
        Object[] player = GameBoard.player;
        // Midpoints of the two boxes decide which side the player is on.
        int unitMidX = (((int[])unit[9])[0] + ((int[])unit[9])[2]) >> 1;
        int playerMidX = (((int[])player[9])[0] + ((int[])player[9])[2]) >> 1;
        // A unit with a zero-width box is never separated.
        if ((((int[])unit[9])[0]) != (((int[])unit[9])[2])) {
            // Only overlapping boxes are pushed apart.
            if (rectsOverlap((int[])unit[9], (int[])player[9])) {

                // Slot 7 of part 0 is x, and slot 12 holds x velocity (createBullet stores vx
                // there). A player left of the unit's centre and moving right is pushed back by
                // the overlap, player right minus unit left; e.g. 58 - 50 gives 8.
                if (playerMidX <= unitMidX && ((int[])player[0])[12] > 0) {
                    ((int[])player[0])[7] -= ((int[])player[9])[2] - (((int[])unit[9])[0]);
                    // Dividing by 20 gives the tile column of the pushed-back edge. When that tile
                    // is 12 or above and the unit moves left, the unit is set to the x in its slot
                    // 0.
                    if (GameBoard.tileAt(((((int[])player[9])[0] - (((int[])player[9])[2] - (((int[])unit[9])[0]))) / 20), (((int[])player[9])[1]) / 20) >= 12 && ((int[])unit[0])[12] < 0)
                        setX(unit, ((int[])unit[0])[0]);
                } else if (playerMidX >= unitMidX && ((int[])player[0])[12] < 0) {
                    ((int[])player[0])[7] += ((int[])unit[9])[2] - (((int[])player[9])[0]);
                    if (GameBoard.tileAt(((((int[])player[9])[2] + (((int[])unit[9])[2] - (((int[])player[9])[0]))) / 20), (((int[])player[9])[1]) / 20) >= 12 && ((int[])unit[0])[12] > 0)
                        setX(unit, ((int[])unit[0])[0]);
                } else if (playerMidX <= unitMidX) {

                    if (GameBoard.tileAt(((((int[])player[9])[0] - (((int[])player[9])[2] - (((int[])unit[9])[0]))) / 20), (((int[])player[9])[1]) / 20) >= 12 && ((int[])unit[0])[12] < 0)
                        ((int[])unit[0])[7] += ((int[])player[9])[2] - (((int[])unit[9])[0]);
                    else
                        ((int[])player[0])[7] -= ((int[])player[9])[2] - (((int[])unit[9])[0]);
                } else if (playerMidX >= unitMidX) {

                    if (GameBoard.tileAt(((((int[])player[9])[2] + (((int[])unit[9])[2] - (((int[])player[9])[0]))) / 20), (((int[])player[9])[1]) / 20) >= 12 && ((int[])unit[0])[12] > 0)
                        ((int[])unit[0])[7] -= ((int[])unit[9])[2] - (((int[])player[9])[0]);
                    else
                        ((int[])player[0])[7] += ((int[])unit[9])[2] - (((int[])player[9])[0]);
                }
                // Both boxes are rebuilt from the direct x writes above.
                computeDrawBox(player);
                computeDrawBox(unit);
            }
        }
    }
    static boolean isLocked2(Object[] obj) {
        return isInTypeGroup(obj, 0x04);
    }
    static Object[] getPathNode(Object[] obj) {
        int pos = 0;
        pos += ObjectController.linkIndex(((int[])obj[0])[5], 5);
        return ((Object[][])obj[8])[pos];
    }
    /**
     * Event -1 or -2 adds state 0x8000. On event 0 the index cycles on [22]: 1 goes to 0 after
     * params[10] ticks, 2 goes to 4 after params[7], and 4 goes straight to 0.
     */
    public static boolean handleEvent(Object[] obj, int eventId, int eventData) {
        switch (eventId) {
            case -1:
            case -2:
                addState(obj, 0x8000);
                break;
            case 4:
                // Event 4 with bit 0x20 calls setStateIndex with 1 only when data slot 10 is nonzero.
                if ((eventData & 0x20) != 0 && ((int[])obj[7])[10] != 0) {
                    setStateIndex(obj, 1);
                }
                break;
        }
        if (eventId == 0)
            switch (((int[])obj[0])[19]) {
                case 2:  { int target = ((int[])obj[7])[7];
                      if (((int[])obj[0])[22] >= target) {
                          setStateIndex(obj, 4);
                      }
                      break;
                }
                case 1:  { int target = ((int[])obj[7])[10];
                      if (((int[])obj[0])[22] >= target) {
                          setStateIndex(obj, 0);
                      }
                      break;
                }
                case 4:  setStateIndex(obj, 0);
                      break;
        }
        return true;
    }
    /**
     * Throws a pooled -2 record at 2560 (10 pixels per tick) along angle from (x, y). Its box ±4
     * is kept in [6][0..3] for computeDrawBox, and [6][5] is set to 100. tx and ty are not read.
     */
    public static Object[] spawnProjectile(Object[] source, int tx, int ty, int x, int y, int angle) {
        int vx = (256 * 10) * MainCanvas.cos(angle) >> 8;
        // vy is cos(quarterTurn - angle) without a sign flip, so angles 0 and halfTurn move only
        // horizontally.
        int vy = (256 * 10) * MainCanvas.cos(MainCanvas.quarterTurn - angle) >> 8;
        Object[] bullet = acquireObject(-2, ((int[])source[0])[7], ((int[])source[0])[8], 0, 0, GameBoard.routes[10]);
        ((int[])bullet[0])[12] = vx;
        ((int[])bullet[0])[13] = vy;
        ((int[])bullet[6])[4] = 0;
        ((int[])bullet[6])[5] = 100;
        ((int[])bullet[6])[0] = -4;
        ((int[])bullet[6])[1] = -4;
        ((int[])bullet[6])[2] = 4;
        ((int[])bullet[6])[3] = 4;
        ((Sprite)bullet[10]).frame = 1;
        // The snap step is 15 degrees in MainCanvas angle units; a fullTurn of 1024 gives 15 *
        // 1024 / 360 = 42.
        setRotation(bullet, 6, angle, ANGLE_STEP);
        setPosition(bullet, x, y);
        return bullet;
    }
    private static void setRotation(Object[] obj, int frame, int angle, int snapStep) {
        int folded = angle;
        if (angle < 0) {
            folded += MainCanvas.fullTurn;
        }
        // Angles past halfTurn are mirrored and their step count negated, so modes fall on both
        // sides of 6.
        boolean invertY = folded > MainCanvas.halfTurn;
        if (invertY) {
            folded = MainCanvas.fullTurn - folded;
        }
        // Angles are folded into the first quarter: 100 with a step of 42 gives (100 + 21) / 42 =
        // 2, so animation 8; 900 folds to 124, gives 3 and is negated, so animation 3.
        if (folded > MainCanvas.quarterTurn) {
            folded = MainCanvas.halfTurn - folded;
        }
        int bestStep = (folded + (folded > 0 ? snapStep >> 1 : -snapStep >> 1)) / snapStep;
        if (invertY) bestStep = -bestStep;
        setAnim(obj, bestStep + 6);
        if (angle < 0) {
            angle += MainCanvas.fullTurn;
        }
        // State 1 is set only for angles strictly between quarterTurn and threeQuarterTurn, after
        // negatives are wrapped.
        if (angle > MainCanvas.quarterTurn && angle < MainCanvas.threeQuarterTurn) {
            addState(obj, 1);
        }
    }
    /**
     * Tests source against walls (tile value 20 or more): with the player's weapon 0 the top-left
     * and bottom-right corners of the box, otherwise its centre. On a hit, 16384 is removed so
     * updatePooled drops the bullet, and weapon 0 leaves a -4 impact at priority 401.
     */
    static boolean hitsWall(Object[] source) {
        int cx = getCenterX(source);
        int cy = getCenterY(source);
        boolean found = false;
        int sx = 0, sy = 0;
        if (((int[])GameBoard.player[6])[35] == 0) {
            found = cellAt(((int[])source[9])[0], ((int[])source[9])[1]) >= 20
                || cellAt(((int[])source[9])[2], ((int[])source[9])[3]) >= 20;
            if (found) { sx = cx; sy = cy; }
        } else {
            int tile = cellAt(cx, cy);
            found = tile >= 20;
            if (found) { sx = cx; sy = cy; }
        }
        if (found) {
            removeState(source, 0x4000);
            if (((int[])GameBoard.player[6])[35] == 0) {
                Object[] hit = acquireObject(-4, sx, sy, 0, 0, GameBoard.routes[11]);
                setAnimWithPending(hit, 0, 0, 0);
                ((int[])hit[0])[9] = 0x191;
            }
        }
        return found;
    }
    /**
     * Frames between shots for weapons 1 and 3; other weapons use defaultSpeed.
     */
    private static int getFireInterval(Object[] unit, int defaultSpeed) {
        int weapon = ((int[])unit[6])[35];
        if (weapon == 1) return 5;
        if (weapon == 3) return 12;
        return defaultSpeed;
    }
    /**
     * Makes a pooled -8 bullet by the shooter's weapon: weapon 3 uses route 5 at 20 pixels per
     * tick with kind 5; weapon 1 uses kind 4; others use kind 0. The direction is randomised
     * within ±spread. [6][5] is 250, or 1000 for weapons 1 and 3, 180 in group 0x80000, and 0 for
     * shooters other than the player.
     */
    private static Object[] createBullet(Object[] shooter, int px, int py, int angle, int spread) {
        int speed = 256 * 36;
        Object[] bullet;
        int kind = 0;
        int index = 10;
        int lifetime = 250;
        switch (((int[])shooter[6])[35]) {
            case 3:
                index = 5;
                speed = 256 * 20;
                kind = 5;
                lifetime = 1000;
                break;
            case 1:
                index = 10;
                kind = 4;
                lifetime = 1000;
                break;
            default:
                index = 10;
                kind = 0;
                lifetime = 250;
                break;
        }
        int[] vel = ObjectController.computeVelocity(speed, MainCanvas.randomRange(angle - spread, angle + spread));
        int vx = vel[0], vy = vel[1];
        if (((int[])playerObject[0])[18] == 0x80000)
            lifetime = 180;
        bullet = acquireObject(-8, px, py, 0, 0, GameBoard.routes[index]);
        ((int[])bullet[6])[4] = -8;
        ((int[])bullet[6])[5] = lifetime;
        if (shooter != playerObject)
            ((int[])bullet[6])[5] = 0;
        ((int[])bullet[6])[7] = kind;
        ((int[])bullet[0])[12] = vx;
        ((int[])bullet[0])[13] = vy;
        ((int[])bullet[0])[9] = ((int[])playerObject[0])[9] - 1;
        return bullet;
    }
    /**
     * Per-frame update of a player bullet: in flight it carries the scroll step, then it scans the
     * actors for a hit. A hit sends command 1002 with [6][5] as commandX, the amount
     * handleThrower's 1002 case subtracts, leaves an impact effect and stops the bullet with state
     * 0x1000.
     */
    public static void updatePlayerBullet(Object[] self) {
        if (((int[])playerObject[0])[18] == 0x80000) {
            if (!cameraLocked) {
                if (verticalScroll) {
                    setScrollStep(self, 0, scrollSpeed);
                } else {
                    setScrollStep(self, scrollSpeed, 0);
                }
            } else {
                setScrollStep(self, 0, 0);
            }
        }
        ((int[])self[0])[9] = ((int[])playerObject[0])[9] + 1;
        boolean found = false;
        Object[] hitUnit = null;
        // The scan stops at the first null, so liveActors must be filled from the front.
        for (int i = 0; i < liveActors.length; i++) {
            Object[] candidate = liveActors[i];
            if (candidate == null) break;
            // Actors that cannot be shot, are dying or are off screen are skipped; off-screen ones
            // get 0x400.
            if (isShootable(candidate) && canBeHit(candidate)) {
                if (!hasState(candidate, 0x00400) && isOnScreen(candidate)) {
                    found = rectsOverlap((int[])self[9], (int[])candidate[9]);
                    if (found) { hitUnit = candidate; break; }
                } else {
                    addState(candidate, 0x00400);
                }
            }
        }
        if (found) {
            applyCommand(hitUnit, 1002, ((int[])self[6])[5], 0, 0, self);
            Object[] hit;
            if (((int[])GameBoard.player[6])[35] == 3) {
                setAnimWithPending(hit = acquireObject(-4, getCenterX(hitUnit), computeTargetY(hitUnit), 0, 0, GameBoard.routes[21]), 0, 0, 0);
                ((int[])hit[0])[9] = 0x191;
            } else if (((int[])GameBoard.player[6])[35] == 0) {
                if (GameBoard.useAltSprite) {
                    setAnimWithPending(hit = acquireObject(-4, getCenterX(hitUnit), computeTargetY(hitUnit), (((int[])hitUnit[0])[5]) == 11 || (((int[])hitUnit[0])[5]) == 56 ? 1 : 0, 0, GameBoard.routes[11]), (((int[])hitUnit[0])[5]) == 11 || (((int[])hitUnit[0])[5]) == 56 ? 1 : 0, 0, 0);
                } else {
                    setAnimWithPending(hit = acquireObject(-4, getCenterX(hitUnit), computeTargetY(hitUnit), 0, 0, GameBoard.routes[11]), 0, 0, 0);
                }
                ((int[])hit[0])[9] = 0x191;
            }
            stopMotion(self);
            addState(self, 0x1000);
            return;
        }
        if (hitsWall(self)) {
            return;
        }
        // A bullet marked 0x400 is not kept alive, so updatePooled drops it.
        if (!hasState(self, 0x00400)) {
            keepAlive(self);
        }
    }
    /**
     * Makes a pooled -7 record at the requester's x and box top, with tx - 1 as its starting
     * animation, and enters group tx, index destLevel on it.
     */
    static void queueMove(Object[] requester, int tx, int destLevel) {
        Object[] wrapper = acquireObject(-7, ((int[])requester[0])[7], ((int[])requester[9])[1], tx - 1, 0, GameBoard.routes[66]);
        enterState(wrapper, tx, destLevel);
    }
    public static boolean handleWeaponPickup(Object[] entry) {
        if (playerObject != null) {
            if (rectsOverlap((int[])entry[9], (int[])playerObject[9])) {
                applyCommand(playerObject, 0x409, getAnim(entry) + 1, 
                    ((int[])entry[0])[19] == 0 ? 20 : ((int[])entry[0])[19], 0, entry);
                GameBoard.vibrate(10);
            } else if (hasState(entry, 0x2000)) {
                keepAlive(entry);
            }
        }
        // This always returns true, and does nothing when playerObject is null.
        return true;
    }

    public static boolean waiting;
    public static boolean hintsEnabled = true;
    public static boolean vibrationEnabled = false;
    public static boolean soundMuted = false;
    // -86065491 marks a value that has not been set
    public static final int unsetValue = -86065491;
    public static boolean demoMode = false;
    public static int viewRange = 1280;
    private static boolean zoneCheckEnabled = false;
    static int stepIndex = 0;
    static final int[] defaultParams = {unsetValue, unsetValue, 5};
    static boolean actionsLocked = false;
    static Object[] currentTarget = null;
    static Object[] previousTarget = null;
    static Object[] pendingTarget = null;
    static Object[] heldObject = null;
    static int anchorX;
    static int anchorY;
    public static int launchDirBit = -1;
    // Triples of (result, lower bound, upper bound)
    static final int[] zoneTable = {3, 0, 30, 2, 30, 100, 1, 100, 160, 0, 160, 200};
    /**
     * Multiplying before dividing keeps precision in integer math. For example, a TICKS_PER_SECOND of 14
     * gives 14 * 18 / 10 = 25.
     */
    public static final int[] chargeTimes = {ScreenLayout.TICKS_PER_SECOND * 18 / 10, ScreenLayout.TICKS_PER_SECOND * 18 / 10,
            ScreenLayout.TICKS_PER_SECOND * 18 / 10};

    static void checkLaunchEnd() {
        if (getAnim(playerObject) == 62) {
            return;
        }
        Object[] player = GameBoard.player;
        // launchDirBit defaults to -1, so every bit test passes until it is set. Bit 1 tests slot
        // 13 and, unlike the others, leaves speed X unchanged.
        if ((launchDirBit & 1) != 0 && ((int[]) player[0])[13] >= 0) {
            setAcceleration(player, 0, 768);
            enterState(player, 0x20000, 204);
        }
        if ((launchDirBit & 2) != 0 && ((int[]) player[0])[12] <= 0) {
            setVelocityX(player, 0);
            setAcceleration(player, 0, 768);
            enterState(player, 0x20000, 204);
        }
        if ((launchDirBit & 4) != 0 && ((int[]) player[0])[12] <= 0) {
            setVelocityX(player, 0);
            setAcceleration(player, 0, 768);
            enterState(player, 0x20000, 204);
        }
        if ((launchDirBit & 0x40) != 0 && ((int[]) player[0])[12] >= 0) {
            setVelocityX(player, 0);
            setAcceleration(player, 0, 768);
            enterState(player, 0x20000, 204);
        }
        if ((launchDirBit & 0x80) != 0 && ((int[]) player[0])[12] >= 0) {
            setVelocityX(player, 0);
            setAcceleration(player, 0, 768);
            enterState(player, 0x20000, 204);
        }
        // Blocked while moving on both axes stops all motion; otherwise solid ground 40 pixels
        // below the feet starts animation 62 with a pending return to group 65536.
        if (isBlockedVertically(player) && ((int[]) player[0])[12] != 0 && ((int[]) player[0])[13] != 0) {
            stopMotion(player);
        } else {
            if (isSolidAt(((int[]) player[0])[7], ((int[]) player[9])[3] + 1 + 40)) {
                setAnimWithPending(player, 62, 65536, 0);
            }
        }
    }

    static void chooseGrabPose(Object[] obj) {
        // The angle is measured y-up (the y's are swapped), so an object above the player ahead of
        // it lies between 0 and 90 degrees.
        int angle = computeAngle(
                getCenterX(playerObject),
                ((int[]) obj[0])[8],
                ((int[]) obj[0])[7],
                getCenterY(playerObject));

        // When state 1 is set (facing left), the angle is mirrored to half a circle minus angle.
        if (hasState(playerObject, 1)) {
            angle = (MainCanvas.fullTurn * 180) / 360 - angle;
        }

        // The thresholds are 60, 45 and 30 degrees as fractions of MainCanvas.fullTurn. The
        // comparisons are strict, so exactly 60 degrees selects 68.
        if (angle > (MainCanvas.fullTurn * 60) / 360) {
            setAnim(playerObject, 67);
        } else if (angle > (MainCanvas.fullTurn * 45) / 360) {
            setAnim(playerObject, 68);
        } else if (angle > (MainCanvas.fullTurn * 30) / 360) {
            setAnim(playerObject, 69);
        } else {
            setAnim(playerObject, 65);
        }

    }

    /**
     * Draws obj's sprite, then in sub-states 2 to 4 a chain of route-9 tiles from the player's
     * centre (its part-0 box in 2) toward obj. The && binds first, so sub-states 2 and 3 draw even
     * in the final state.
     */
    public static void drawSwingBar(Object[] obj) {
        Sprite sp;

        if (obj[10] != null) {
            final int screenX = (((int[]) obj[0])[7] - Sprite.layerOffsets[0][13]);
            final int screenY = (((int[]) obj[0])[8] - Sprite.getOffsetY());

            (sp = (Sprite) obj[10]).x = screenX;
            sp.y = screenY;
            ((Sprite) obj[10]).draw();

        }

        if (!isFinalState() && ((int[]) obj[0])[19] == 4
                || ((int[]) obj[0])[19] == 3
                || ((int[]) obj[0])[19] == 2) {
            Object[] tgt;
            int targetX;
            int targetY;
            int startX;
            int startY;

            tgt = GameBoard.player;
            startX = getCenterX(tgt);
            startY = getCenterY(tgt);
            targetX = ((int[]) obj[0])[7];
            targetY = ((int[]) obj[0])[8];

            if (((int[]) obj[0])[19] == 2) {
                int[] rect = computePartBox(tgt, bounds, 0);
                startX = (rect[0] + rect[2]) >> 1;
                startY = (rect[1] + rect[3]) >> 1;
            }

            final int originX = startX;
            final int originY = startY;
            final int angle = computeAngle(startX, startY, targetX, targetY);
            if (((int[]) obj[0])[19] == 2) {
                // In sub-state 2 the chain grows by 24 pixels per tick from the origin and never
                // passes obj's position.
                final int length = (((int[]) obj[0])[21] + 1) * 24;
                final int[] pos = ObjectController.computeVelocity(length, angle);
                final int endX = originX + pos[0];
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

            final int pathAngle = computeAngle(fromX, fromY, toX, toY);
            final int tileWidth = GameBoard.routes[9].frameWidth(
                    0);
            final int tileHeight = GameBoard.routes[9].frameHeight(
                    0);

            int x = fromX, y = fromY;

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

            // The clip is limited to the chain's bounding box and restored afterwards.
            GameBoard.saveClip();

            MainCanvas.setClip(MainCanvas.graphics, left, top,
                    right - left, bottom - top);

            int i = 0;
            // One tile per tile-width (or height) of the longer side, plus one, so a chain is
            // always at least one tile.
            final int steps = (
                    Math.max(
                            (right - left) / tileWidth,
                            (bottom - top) / tileHeight))
                    + 1;

            final int ddx;
            final int ddy;
            // Per-step deltas are in 8.8 fixed point, like x and y. pathAngle, taken from the
            // fixed-point endpoints, picks the sign of the x step (right of the origin below a
            // quarter turn or above three quarters), and the y step runs down to a target below.
            if (pathAngle > MainCanvas.threeQuarterTurn || pathAngle < MainCanvas.quarterTurn) {
                ddx = ((right - left)
                        << 8)
                        / steps;
                ddy = (fromY < toY ? 1 : -1) * ((bottom - top)
                        << 8)
                        / steps;
            } else {
                ddx = (-((right - left)
                        << 8)
                        / steps);
                ddy = (fromY < toY ? 1 : -1) * ((bottom - top)
                        << 8)
                        / steps;
            }

            // do-while draws the first tile even when steps is 1.
            do {
                GameBoard.routes[9].drawFrame(MainCanvas.graphics, 0,
                        (x >> 8) - GameBoard.cameraX,
                        (y >> 8) - GameBoard.cameraY, 0, 0, 0);
                i++;
                x += ddx;
                y += ddy;

            } while (i < steps);

            GameBoard.restoreClip();
        }
    }

    /**
     * Enemy types in sub-states 114 and 115 cannot be hit; every other record can.
     */
    static boolean canBeHit(Object[] obj) {
        return !isEnemyType(obj)
                || (((int[]) obj[0])[19] != 114 && ((int[]) obj[0])[19] != 115);
    }

    static boolean isEnemyType(Object[] obj) {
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

    /**
     * Type 56 in sub-state 1 cannot be shot; otherwise the type must be in type group 2.
     */
    static boolean isShootable(Object[] obj) {
        return !(((int[]) obj[0])[5] == 56
                && ((int[]) obj[0])[19] == 1)
                && isInTypeGroup(obj, 2);
    }

    static void resetPrimaryValue(Object[] obj) {
        setPrimaryValue(obj, 0, 4);
    }

    /**
     * The t argument is not read; value goes to the first group-14 slot.
     */
    private static void setPrimaryValue(Object[] obj, final int t, final int value) {
        final int index = 0 + ObjectController.intIndex(((int[]) obj[0])[5], 14);
        ((int[]) obj[6])[index] = value;
    }

    public static int getSecondaryValue(Object[] obj) {
        final int index = 1 + ObjectController.intIndex(((int[]) obj[0])[5], 14);
        return ((int[]) obj[6])[index];
    }

    public static void setSecondaryValue(Object[] obj, final int value) {
        final int index = 1 + ObjectController.intIndex(((int[]) obj[0])[5], 14);
        ((int[]) obj[6])[index] = value;
    }

    /**
     * Picks obj's next action from range, the zoneTable band by distance (3 nearest, 0 farthest).
     * Without attack, a negative range enters (0, 1) and a non-negative one turns toward the
     * player. Param 6 of 1 keeps ranges 2 and 110; other values turn them into 1. Param 2 always
     * enters 121, and actionsLocked enters 111.
     */
    static void handleAction(Object[] obj, int range, boolean canAttack) {

        stopMotion(obj);

        if (!canAttack) {
            if (range < 0) {
                enterState(obj, 0, 1);
            } else {
                updateFacing(obj, playerObject);
            }
            return;
        }
        if (((int[]) obj[7])[6] != 1
                && (range == 2 || range == 110)) {
            range = 1;
        }
        if (actionsLocked) {
            setStateIndex(obj, 111);
        } else if (((int[]) obj[7])[6] == 2) {
            enterState(obj, 65536, 121);
        } else if (range == 3) {
            // Range 3 waits more than 10 frames in the room, then takes 105 when level with the
            // player and 109 otherwise.
            if (GameBoard.roomFrames > 10) {
                if (getCenterY(obj) == getCenterY(playerObject)) {
                    setStateIndex(obj, 105);
                } else {
                    setStateIndex(obj, 109);
                }
            }
        } else if (range == 2) {
            // Range 2 takes 109 at the patrol edge behind; otherwise 107 throws a projectile from
            // its part-0 box toward its facing.
            if (isOutsidePatrolAt(obj,
                    (isFacingLeft(obj)
                            ? (((int[]) obj[0])[7] + 1)
                            : (((int[]) obj[0])[7] - 1)))) {
                setStateIndex(obj, 109);
            } else {
                setStateIndex(obj, 107);
                final int[] rect = computePartBox(obj, bounds, 0);
                spawnProjectile(obj, 0, 2560,
                        (rect[0] + rect[2]) >> 1,
                        (rect[1] + rect[3]) >> 1, isFacingLeft(obj) ? MainCanvas.halfTurn : 0);
            }
        } else if (range == 1) {
            // Range 1 takes 106 right after 110 or 107, otherwise 109.
            final int lastState = getPreviousIndex(obj);
            if (lastState != 110 && lastState != 107) {
                setStateIndex(obj, 109);
            } else {
                setStateIndex(obj, 106);
            }
        } else if (range == 0) {
            // Range 0 takes 109 at the patrol edge ahead, otherwise 110.
            if (isOutsidePatrolAt(obj,
                    (isFacingLeft(obj)
                            ? (((int[]) obj[0])[7] - 1)
                            : (((int[]) obj[0])[7] + 1)))) {
                setStateIndex(obj, 109);
            } else {
                setStateIndex(obj, 110);
            }
        }
    }

    /**
     * Looks up the player's box gap in triples (result, from, below); each band includes its lower
     * bound only, so with zoneTable a gap of exactly 30 gives 2. No band gives -1.
     */
    static int findZoneIndex(Object[] obj, int[] zones) {
        final int distance = distanceBetween(obj, GameBoard.player);

        for (int i = 0; i < zones.length / 3; i++) {
            if (distance >= zones[i * 3 + 1] && distance < zones[i * 3 + 2]) {
                return zones[i * 3];
            }
        }
        return -1;
    }

    /**
     * Draws through the route, swapping in the sprite's palette for the draw and putting the
     * route's palette back afterwards. v is not read.
     */
    private static void drawUnit(Object[] obj, int v) {
        final int screenX = (((int[]) obj[0])[7] - Sprite.layerOffsets[0][13]);
        final int screenY = (((int[]) obj[0])[8] - Sprite.getOffsetY());

        if (((Sprite) obj[10]).paletteIndex != -1) {

            final int palette = getRoute(obj).getPalette();

            getRoute(obj).setPalette(((Sprite) obj[10]).paletteIndex);
            getRoute(obj).draw(
                    MainCanvas.graphics,
                    getAnim(obj),
                    getFrame(obj),
                    screenX,
                    screenY,
                    ((Sprite) obj[10]).orientation, 0, 0);
            getRoute(obj).setPalette(palette);

        } else {
            getRoute(obj).draw(
                    MainCanvas.graphics,
                    getAnim(obj),
                    getFrame(obj),
                    screenX,
                    screenY,
                    ((Sprite) obj[10]).orientation, 0, 0);
        }

    }

    /**
     * A trigger follows the record in link slot 0 (params[10], or the player) and sets flag 2 when
     * params[11] names a second one. Sub-state 1 moves to 2 when the boxes overlap, unless the
     * player is in sub-state 5. In 2, losing the overlap returns to 1, or ends in 3 with 4096 when
     * params[13] bit 0 is set.
     */
    static boolean handleEvent(Object[] obj, int eventType) {
        switch (eventType) {
            case -2:
            case -1: {
                addState(obj, 0x80);
                if (((int[]) obj[7])[10] > 0)
                    ((Object[][]) obj[8])[0] = findById(((int[]) obj[7])[10]);
                if (((Object[][]) obj[8])[0] == null)
                    ((Object[][]) obj[8])[0] = GameBoard.player;
                if (((int[]) obj[7])[11] > 0) {
                    ((Object[][]) obj[8])[1] = findById(((int[]) obj[7])[11]);
                    setFlag(obj, 0x02);
                }
            }
                break;
            case 0: {

                final Object[] entity = ((Object[][]) obj[8])[0];
                final boolean overlap = rectsOverlap((int[]) obj[9], (int[]) entity[9]);

                switch (((int[]) obj[0])[19]) {
                    case 0:
                        setStateIndex(obj, 1);
                        break;
                    case 1:

                        if (overlap && (entity != playerObject || ((int[]) playerObject[0])[19] != 5)) {
                            removeState(obj, 0x80);
                            setStateIndex(obj, 2);
                        }
                        break;
                    case 2:
                        if (overlap) {
                            removeState(obj, 0x80);
                            // In level mode 2 with zoneCheckEnabled, an overlap away from
                            // GameBoard.obstacle also ends the trigger.
                            if (zoneCheckEnabled && GameBoard.levelModes[GameBoard.levelIndex] == 2
                                    && !overlapsBossBody(obj)) {
                                setStateIndex(obj, 3);
                                addState(obj, 4096);
                            }
                        } else {
                            addState(obj, 0x80);
                            if ((((int[]) obj[7])[13] & 1) != 0) {
                                setStateIndex(obj, 3);
                                addState(obj, 4096);
                            } else {
                                setStateIndex(obj, 1);
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
                break;
            case 6: {
                removeState(obj, 0x80);
            }
                break;
            default:
                break;
        }
        return true;

    }

    public static void drawSpriteUnchecked(Object[] obj) {
        final int screenX = (((int[]) obj[0])[7] - Sprite.layerOffsets[0][13]);
        final int screenY = (((int[]) obj[0])[8] - Sprite.getOffsetY());

        Sprite sp;
        (sp = (Sprite) obj[10]).x = screenX;
        sp.y = screenY;
        ((Sprite) obj[10]).draw();
    }

    /**
     * Returns the shared scratchVector array, which the next call overwrites. Callers that keep the
     * pair must copy it.
     */
    public static int[] getScrollStep(Object[] obj) {
        final int index = 0 + ObjectController.intIndex(((int[]) obj[0])[5], 10);

        scratchVector[0] = ((int[]) obj[6])[index];
        scratchVector[1] = ((int[]) obj[6])[index + 1];

        return scratchVector;
    }

    public static void setScrollStep(Object[] obj, int x, int y) {
        // Once a position is stored, later calls are relative to it
        if (hasFlag(obj, 0x100000) && GameBoard.levelModes[GameBoard.levelIndex] != 2) {
            // Level mode 2 always stores absolute values.
            x += getScrollStep(obj)[0];
            y += getScrollStep(obj)[1];
        }

        final int index = 0 + ObjectController.intIndex(((int[]) obj[0])[5], 10);

        ((int[]) obj[6])[index] = x;
        ((int[]) obj[6])[index + 1] = y;
        // Flag 0x100000 records that a step has been stored.
        setFlag(obj, 0x100000);
    }

    static boolean isOutsideBossBody(int x, int y) {
        if (GameBoard.obstacle != null
                && pointInRect(x, y, ((int[]) GameBoard.obstacle[9]))) {
            return false;
        }
        return true;
    }

    static boolean overlapsBossBody(Object[] obj) {
        if (GameBoard.obstacle != null
                && rectsOverlap(
                        ((int[]) obj[9]),
                        ((int[]) GameBoard.obstacle[9]))) {
            return true;
        }
        return false;
    }

    static Object[] getLayerObject(Object[] obj, int index) {
        // Layer slots follow the group-6 link slot, one per index.
        final int slot = 0 + ObjectController.linkIndex(((int[]) obj[0])[5], index + 6);
        return ((Object[][]) obj[8])[slot];
    }

    static void setLayerObject(Object[] obj, int index, Object[] entity) {
        final int slot = 0 + ObjectController.linkIndex(((int[]) obj[0])[5], index + 6);
        ((Object[][]) obj[8])[slot] = entity;
    }

    public static Object[] createSprite(Object[] obj, int x, int y, int defaultSeq, int slot) {
        return createSpriteAt(obj, x, y, 13, defaultSeq, slot);
    }

    /**
     * Makes a pooled -5 record on route layer with animation seq, stores it in obj's layer slot
     * slot and gives it priority 400.
     */
    public static Object[] createSpriteAt(Object[] obj, int posX, int posY,
            int layer, int seq, int slot) {
        final Object[] target = acquireObject(-5,
                posX, posY, seq, 0,
                GameBoard.routes[layer]);
        setLayerObject(obj,
                slot,
                target);
        ((int[]) target[0])[9] = 400;
        return target;
    }

    static void applyStateAnim(Object[] obj, int[] t) {
        applyStateAnimWith(obj, t, unsetValue, unsetValue);
    }

    static void applyStateAnimTimed(Object[] obj, int[] t, int value) {
        applyStateAnimWith(obj, t, unsetValue, value);
    }

    // t holds triples of (state, mode, options)
    private static void applyStateAnimWith(Object[] obj, int[] t, int value, int value2) {

        for (int i = 0; i < t.length / 3; i++) {
            if (((int[]) obj[0])[19] == t[i * 3]) {
                // unsetValue means no timed value was given, so the plain mode is set.
                if (value2 != unsetValue) {
                    setAnimThenState(obj, t[i * 3 + 1], value2);
                } else {
                    setAnim(obj, t[i * 3 + 1]);
                }
                // Option bit 0 keeps the motion; without it the object stops.
                if ((t[i * 3 + 2] & 1) == 0)
                    stopMotion(obj);
                return;
            }
        }
    }

    /**
     * Per-frame draw of obj: state 114 spawns an explosion on the frame two before the last, the
     * sprite is stepped one tick by hand, and a flash counter in the group-14 slot counts down
     * from at most 4 on each draw. Outside state 112 the hurt timer also counts down.
     */
    public static void drawBoss(Object[] obj) {

        switch (((int[]) obj[0])[19]) {
            case 114: {

                // Spawns the explosion on the frame two before the last, once per pass through the
                // animation.
                if (((Sprite) obj[10]).frame == ((Sprite) obj[10]).frameCount() - 2) {
                    final Object[] explosion;

                    explosion = acquireObject(-4,
                            ((int[]) obj[0])[7],
                            ((int[]) obj[0])[8], 2, 0,
                            GameBoard.routes[21]);
                    ((int[]) explosion[0])[9] = 401;

                    final int[] zrect;

                    zrect = computeHitBox(obj);

                    setPosition(explosion,
                            (zrect[0] + zrect[2]) >> 1,
                            (zrect[1] + zrect[3]) >> 1);
                }

            }
                break;
            default:
                break;
        }

        getAnimation(obj).advance(1);

        {
            final int maxRate = 4;

            int value = ((int[]) obj[6])[0
                    + ObjectController.intIndex(((int[]) obj[0])[5], 14)];

            // value - 4 < 4 holds for any positive value, so every positive count is lowered by
            // one.
            if (value > 0 && (maxRate - value) < maxRate) {
                value--;
                drawUnit(obj, 0);
                setPrimaryValue(obj,
                        0, value);
            } else {
                drawUnit(obj, 0);
            }
        }

        if (((int[]) obj[0])[19] != 112
                && getTimer(obj) > 0) {
            setTimer(obj,
                    getTimer(obj) - 1);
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

    /**
     * Event 0 runs the per-tick rules of the states listed in scripts; event 2 the entry rules for
     * action, setting animations from the triples in codes with frame as the horizontal speed.
     * Returns false for unlisted states or other events.
     */
    public static boolean dispatchAction(Object[] obj, int eventType, int action, int[] scripts,
            int[] codes, int frame) {
        switch (eventType) {
            case 0: {

                if (!containsValue(((int[]) obj[0])[19], scripts)) {
                    return false;
                }
                switch (((int[]) obj[0])[19]) {
                    case 6:
                        // State 6 centres on the frame once the animation ends; a left-facing
                        // object then goes to 3, the others take their pending state.
                        if (hasAnimEnded(obj)) {
                            centerHorizontally(obj, true);
                            if (isFacingLeft(obj)) {
                                setStateIndex(obj, 3);
                                break;
                            }
                            applyPendingState(obj);
                        }
                        break;

                    case 2: {
                        // Probe the cell just ahead in the direction of travel
                        final boolean val = ((((int[]) obj[0])[12] > 0)
                                ? cellAt(
                                        ((int[]) obj[9])[2] + 1,
                                        getCenterY(obj))
                                : cellAt(
                                        ((int[]) obj[9])[0] - 1,
                                        getCenterY(obj))) >= 20;

                        // Facing left, or a wall cell of 20 or more just past the leading edge,
                        // stops the x motion and moves to 3.
                        if (isFacingLeft(obj) || val) {
                            stopMotionX(obj);
                            setStateIndex(obj, 3);
                        }

                    }
                        break;
                    default:
                        applyPendingState(obj);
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
                        // Entering 4 resets the flash counter to 4 and moves on to 2 when 2 is
                        // listed, else to 6.
                        resetPrimaryValue(obj);

                        if (containsValue(2, scripts)) {
                            setStateIndex(obj, 2);

                        } else {
                            setStateIndex(obj, 6);
                        }

                        break;
                    case 3: {
                        stopMotion(obj);
                        applyStateAnimTimed(obj, codes, 4);
                    }
                        break;
                    case 2: {
                        applyStateAnim(obj, codes);
                        setFacingVelocity(obj, frame, 0);
                    }
                        break;

                    case 7:
                        applyStateAnimTimed(obj, codes, 6);
                        break;
                    case 6:

                        applyStateAnimTimed(obj, codes, 7);
                        break;
                    default:
                        applyStateAnim(obj, codes);

                        break;
                }

            }
                return true;
            default:
                break;
        }

        return false;
    }

    static Object[] spawnDefaultExplosion(Object[] obj) {
        return spawnExplosion(obj, 2);
    }

    /**
     * Leaves a pooled explosion (animation 2, priority 401) at the centre of obj's frame box, or
     * of its stored box, and plays sound 9 for type 7, 7 otherwise. inspector is not read.
     */
    static Object[] spawnExplosion(Object[] obj, int inspector) {
        final Object[] explosion;

        explosion = acquireObject(-4,
                ((int[]) obj[0])[7],
                ((int[]) obj[0])[8], 2, 0, GameBoard.routes[21]);

        ((int[]) explosion[0])[9] = 401;

        int[] zrect;

        zrect = computeHitBox(obj);
        // With no last target rectangle, the explosion is centred on the object's own bounds.
        if (zrect == null)
            zrect = ((int[]) obj[9]);

        setPosition(explosion,
                (zrect[0] + zrect[2]) >> 1,
                (zrect[1] + zrect[3]) >> 1);

        int soundId = 7;
        if (((int[]) obj[0])[5] == 7)
            soundId = 9;

        GameBoard.playSound(soundId);

        return explosion;
    }

    public static void drawSpritePlain(Object[] obj) {
        drawSpriteUnchecked(obj);
    }

    private static int orbCount;
    private static boolean singleOrb;

    /**
     * Returns false only for event 7 while the target is 1006, and for event 8. Every other path
     * returns true.
     */
    public static boolean handleThrower(Object[] obj, int event) {
        switch (event) {
            case 0: {
                if (((int[]) playerObject[0])[18] == 458752) {
                    return true;
                }
                // The live child in link slot 0 is ticked here: counter [21], position and box.
                if (((Object[][]) obj[8])[0] != null && !hasState(((Object[][]) obj[8])[0], 4096)) {
                    ((int[]) ((Object[][]) obj[8])[0][0])[21]++;
                    ObjectController.updatePosition(((Object[][]) obj[8])[0]);
                    computeDrawBox(((Object[][]) obj[8])[0]);
                    boolean settled = false;
                    // The child settles only after more than 6 ticks, with [13] positive and a
                    // cell value of at least 20 under its centre. It is then raised 100 and
                    // settled lets the overlap test below run.
                    if (((int[]) ((Object[][]) obj[8])[0][0])[21] > 6 && ((int[]) ((Object[][]) obj[8])[0][0])[13] > 0 && cellAt(getCenterX(((Object[][]) obj[8])[0]), getCenterY(((Object[][]) obj[8])[0])) >= 20) {
                        settled = true;
                        setY(((Object[][]) obj[8])[0], ((int[]) ((Object[][]) obj[8])[0][0])[8] - 100);
                        dropToFloor(((Object[][]) obj[8])[0]);
                    }
                    boolean overlap;
                    // only an overlap with the player triggers the command
                    if (((overlap = rectsOverlap((int[]) ((Object[][]) obj[8])[0][9], (int[]) playerObject[9])) || settled) && overlap) {
                        applyCommand(playerObject, 1025, 125, 0, 0, obj);
                    }
                }
                if (((int[]) obj[0])[19] == 116) {
                    if (((Object[][]) obj[8])[0] == null || hasState(((Object[][]) obj[8])[0], 4096)) {
                        kill(obj);
                    }
                    return true;
                }
                tickHurtFlash(obj, 0, 0);
                // Counts as level with the player within 60 pixels; param 6 of 3 instead needs the
                // player 20 to one screen height below.
                boolean closeVertically = Math.abs(((int[]) obj[0])[8] - ((int[]) playerObject[0])[8]) <= 60;
                if (((int[]) obj[7])[6] == 3) {
                    closeVertically = isBetween(((int[]) playerObject[0])[8] - ((int[]) obj[0])[8], 20, SCREEN_HEIGHT);
                }
                switch (((int[]) obj[0])[19]) {
                    case 1: {
                        // Idle 1 starts the chase 110 when a player box edge lies inside the
                        // patrol range (or, for params 2 and 3, within 80) and the player is
                        // level.
                        boolean playerInRange = !isOutsidePatrolAt(obj, ((int[]) playerObject[9])[0]) || !isOutsidePatrolAt(obj, ((int[]) playerObject[9])[2]);
                        if (((int[]) obj[7])[6] == 2 || ((int[]) obj[7])[6] == 3) {
                            playerInRange |= (distanceBetween(obj, playerObject) < 80);
                        }
                        if (playerInRange && closeVertically) {
                            setStateIndex(obj, 110);
                            break;
                        }
                        break;
                    }
                    case 106: {
                        // Sub-state 106 waits 15 ticks, then chases again when the player is more
                        // than 20 away and in range.
                        if (((int[]) obj[0])[21] >= 15) {
                            if (distanceBetween(obj, playerObject) > 20 && (!isOutsidePatrolAt(obj, ((int[]) playerObject[9])[0]) || !isOutsidePatrolAt(obj, ((int[]) playerObject[9])[2]))) {
                                setStateIndex(obj, 110);
                            } else {
                                if (((int[]) obj[7])[6] == 2 || ((int[]) obj[7])[6] == 3) {
                                    // Params 2 and 3 throw (1000) after a second of ticks.
                                    if (((int[]) obj[0])[21] > TICKS_PER_SECOND) {
                                        setStateIndex(obj, 1000);
                                    }
                                } else {
                                    updateFacing(obj, playerObject);
                                    ((int[]) obj[0])[21] = 0;
                                    if (distanceBetween(obj, playerObject) < 20 && closeVertically) {
                                        setStateIndex(obj, 109);
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 109: {
                        if (rectsOverlap((int[]) obj[9], (int[]) playerObject[9])) {
                            applyCommand(playerObject, 1025, 125, 0, 0, obj);
                            break;
                        }
                        setStateIndex(obj, 1);
                        break;
                    }
                    case 110: {
                        // Leaving the patrol turns toward the player, and param 0 also clamps back
                        // and waits in 106.
                        if (isOutsidePatrol(obj)) {
                            updateFacing(obj, playerObject);
                            if (((int[]) obj[7])[6] == 0) {
                                clampToPatrol(obj);
                                setStateIndex(obj, 106);
                                break;
                            }
                        }
                        // Params 1 to 4 pick their attacks by distance: 1 jumps within 80, 2
                        // throws within 80, 3 throws within 160 inside GameBoard.zoneObject, and 4
                        // uses 1008 within 120 when fully on screen, else 1010 off patrol.
                        if (((int[]) obj[7])[6] == 1) {
                            if (distanceBetween(obj, playerObject) < 80) {
                                setStateIndex(obj, 1001);
                            }
                        } else if (((int[]) obj[7])[6] == 2) {
                            if (distanceBetween(obj, playerObject) < 80) {
                                setStateIndex(obj, 1000);
                            }
                        } else if (((int[]) obj[7])[6] == 3) {
                            if (distanceBetween(obj, playerObject) < 160 && pointInRect(((int[]) obj[0])[7], ((int[]) obj[0])[8], (int[]) GameBoard.zoneObject[9])) {
                                setStateIndex(obj, 1000);
                            }
                        } else if (((int[]) obj[7])[6] == 4) {
                            if (distanceBetween(obj, playerObject) < 120 && isInsideView((int[]) obj[9])) {
                                setStateIndex(obj, 1008);
                            } else if (isOutsidePatrol(obj)) {
                                setStateIndex(obj, 1010);
                            }
                        } else if (rectsOverlap((int[]) obj[9], (int[]) playerObject[9])) {
                            setStateIndex(obj, 109);
                        } else {
                            // The chase speed is 256 while the hurt timer runs, otherwise 1024.
                            if (getTimer(obj) > 0) {
                                setFacingVelocity(obj, 256, 0);
                            } else {
                                setFacingVelocity(obj, 1024, 0);
                            }
                            if (!closeVertically) {
                                setStateIndex(obj, 1);
                            } else if (!isFacedBy(playerObject, obj)) {
                                setStateIndex(obj, 106);
                            }
                        }
                        break;
                    }
                    case 1000: {
                        // The thrown child is built from a template with id -10, the thrower's
                        // position and its facing bit as state.
                        int[] rect = new int[]{-10, ((int[]) obj[0])[7], ((int[]) obj[0])[8], 0, ((int[]) obj[0])[16] & 1, 0};
                        ((Object[][]) obj[8])[0] = createTemplate();
                        initObject(((Object[][]) obj[8])[0], -5, rect, getRoute(obj));
                        setAnim(((Object[][]) obj[8])[0], 11);
                        int[] rect2 = (int[]) obj[9];
                        setPosition(((Object[][]) obj[8])[0], getRectCenterX(rect2), getRectCenterY(rect2));
                        int destX = ((int[]) playerObject[0])[7] - getRectCenterX(rect2);
                        int destY = ((int[]) playerObject[9])[1] + 20 - getRectCenterY(rect2);
                        // destZ is used only by the launchArc path for type 2. The other types move
                        // towards destX and destY only.
                        int destZ = TICKS_PER_SECOND + 3;
                        if (((int[]) obj[7])[6] == 2) {
                            launchArc(((Object[][]) obj[8])[0], destX, destY, destZ);
                            break;
                        } else {
                            moveTowards(((Object[][]) obj[8])[0], destX, destY);
                            break;
                        }
                    }
                    case 1001: // 1001/1002 both handle this state
                    case 1002: {
                        // 1001 and 1002 grab on overlap (1003) and return to the chase once on the
                        // ground.
                        if (rectsOverlap((int[]) obj[9], (int[]) playerObject[9])) {
                            setStateIndex(obj, 1003);
                        } else if (isBlockedVertically(obj)) {
                            setStateIndex(obj, 110);
                        }
                        break;
                    }
                    case 1003: {
                        takePlayerControl();
                        if (rectsOverlap((int[]) obj[9], (int[]) playerObject[9])) {
                            // While held, every 16 ticks (at 14 of each 16) the grip moves to 1004
                            // and damages the player by 125.
                            if (((int[]) obj[0])[21] % 16 == 14) {
                                setStateIndex(obj, 1004);
                                applyCommand(playerObject, 1025, 125, 0, 0, obj);
                            }
                        } else {
                            setStateIndex(obj, 1);
                        }
                        if (getAnim(playerObject) == 4 && isOnLastFrame(playerObject)) {
                            setAnim(playerObject, 0);
                        }
                        // fireLatched wins over rightHeld and leftHeld, so the player move only
                        // runs while FIRE is not latched.
                        if (fireLatched) {
                            // FIRE starts the throw 1005; a held direction only walks the player.
                            setStateIndex(obj, 1005);
                            break;
                        } else if (rightHeld || leftHeld) {
                            enterState(playerObject, 65536, 1);
                            break;
                        }
                        break;
                    }
                    case 1004: {
                        if (getAnim(playerObject) == 4) {
                            if (isOnLastFrame(playerObject)) {
                                setAnim(playerObject, 0);
                            }
                        } else if (getAnim(playerObject) != 0) {
                            setAnim(playerObject, 4);
                        }
                        if (!closeVertically) {
                            setStateIndex(obj, 1);
                        } else if (!isFacedBy(playerObject, obj)) {
                            setStateIndex(obj, 106);
                        }
                        takePlayerControl();
                        break;
                    }
                    case 1005: {
                        takePlayerControl();
                        // The throw ends in 1006 once the player's animation 13 reaches its last
                        // frame.
                        if (getAnim(playerObject) == 13 && isOnLastFrame(playerObject)) {
                            setStateIndex(obj, 1006);
                        }
                        break;
                    }
                    case 1006: {
                        if (getAnim(obj) == 4 && isOnLastFrame(obj)) {
                            // Each pass at the last frame of animation 4 removes 250. With 600 the
                            // values go 350, then 100, then -150, and the third pass kills the
                            // object and leaves explosion 2.
                            addHealth(obj, -250);
                            if (getHealth(obj) > 0) {
                                dropToFloor(obj);
                                setStateIndex(obj, 106);
                            } else {
                                kill(obj);
                                spawnExplosion(obj, 2);
                            }
                        } else {
                            // Thrown: moves at 2560 away from the player and faces away from it.
                            setAnim(obj, 4);
                            if (((int[]) playerObject[0])[7] < ((int[]) obj[0])[7]) {
                                setVelocityX(obj, 2560);
                            } else {
                                setVelocityX(obj, -2560);
                            }
                            if (isFacingLeft(playerObject)) {
                                removeState(obj, 1);
                            } else {
                                addState(obj, 1);
                            }
                            dropToFloor(obj);
                        }
                        setAnimThenState(playerObject, 0, 0);
                        break;
                    }
                    case 115: {
                        // Sub-state 115 leaves an explosion on its fourth tick.
                        if (((int[]) obj[0])[21] == 4) {
                            spawnExplosion(obj, 2);
                        }
                        break;
                    }
                }
                // Hittable throwers below 1001 are pushed apart from the player.
                if (canBeHit(obj) && ((int[]) obj[0])[19] < 1001) {
                    resolveCollision(obj, false, true);
                }
                if (((int[]) obj[0])[19] == 1003 || ((int[]) obj[0])[19] == 1005 || ((int[]) obj[0])[19] == 1004) {
                    Object[] effect;
                    // While gripping, the effect sprite (route 13, animation 17) in layer slot 0
                    // is kept alive, or remade 30 above the player's box.
                    if ((effect = (getLayerObject(obj, 0))) != null && !hasState(effect, 4096) && getRoute(effect) == GameBoard.routes[13] && getAnim(effect) == 17) {
                        keepAlive(effect);
                    } else {
                        createSpriteAt(obj, ((int[]) playerObject[0])[7], ((int[]) playerObject[9])[1] - 30, 13, 17, 0);
                    }
                }
                applyPendingState(obj);
                break;
            }
            case 2: {
                switch (((int[]) obj[0])[19]) {
                    case 106: {
                        updateFacing(obj, playerObject);
                        break;
                    }
                    case 1: {
                        break;
                    }
                    case 110: {
                        updateFacing(obj, playerObject);
                        setAnim(obj, 1);
                        setFacingVelocity(obj, 1024, 0);
                        return true;
                    }
                    case 109: {
                        stopMotion(obj);
                        updateFacing(obj, playerObject);
                        setAnimThenState(obj, 2, 106);
                        return true;
                    }
                    case 1000: {
                        stopMotion(obj);
                        updateFacing(obj, playerObject);
                        setAnimThenState(obj, 10, 106);
                        return true;
                    }
                    case 1001: {
                        stopMotion(obj);
                        setAnimThenState(obj, 2, 1002);
                        return true;
                    }
                    case 1002: {
                        setAnim(obj, 2);
                        return true;
                    }
                    case 1003: {
                        stopMotion(obj);
                        restartAnim(obj, 2);
                        stopMotion(playerObject);
                        dropToFloor(playerObject);
                        return true;
                    }
                    case 1004: {
                        setAnimThenState(obj, 2, 1003);
                        setAnim(playerObject, 4);
                        return true;
                    }
                    case 1005: {
                        takePlayerControl();
                        updateFacing(playerObject, obj);
                        setAnim(playerObject, 13);
                        ((int[]) obj[6])[0] = 0;
                        ((int[]) obj[6])[1] = 0;
                        return true;
                    }
                    case 116: {
                        kill(obj);
                        return true;
                    }
                    case 115: {
                        stopMotion(obj);
                        setAnimThenState(obj, 3, 116);
                        return true;
                    }
                    case 120: {
                        setY(obj, ((int[]) obj[9])[3]);
                        removeState(obj, 2);
                        return true;
                    }
                    case 119: {
                        setY(obj, ((int[]) obj[9])[1]);
                        addState(obj, 2);
                        return true;
                    }
                    default: {
                        return true;
                    }
                }
                // Only 106 and 1 reach this point, so they end with animation 0 and no motion.
                setAnim(obj, 0);
                stopMotion(obj);
                break;
            }
            case 7: {
                return ((int[]) obj[0])[19] != 1006;
            }
            case 8: {
                return false;
            }
            case 11: {
                tickHurtFlash(obj, 0, 0);
                resolveCollision(obj, false, true);
                break;
            }
            case 1002:
            case 1017: {
                // An invincible thrower (65536) facing a lethal hit only gets the flash timer;
                // otherwise damage is taken, 115 follows at 0, and a hit in 106 restarts its tick
                // count.
                if (hasState(obj, 65536) && getHealth(obj) - commandX <= 0) {
                    setTimer(obj, 4);
                } else if (canBeHit(obj) && ((int[]) obj[0])[19] != 116) {
                    addHealth(obj, -commandX);
                    if (getHealth(obj) <= 0) {
                        setStateIndex(obj, 115);
                    } else {
                        setTimer(obj, 4);
                        if (((int[]) obj[0])[19] == 106) {
                            ((int[]) obj[0])[21] = 0;
                        }
                    }
                }
                break;
            }
            case -2:
            case -1: {
                // Param 6 of 3 starts upside down; others stand on the floor. Health comes from
                // params[9], priority 202.
                if (((int[]) obj[7])[6] == 3) {
                    addState(obj, 2);
                } else {
                    dropToFloor(obj);
                }
                initHealth(obj, ((int[]) obj[7])[9]);
                setStateIndex(obj, 1);
                ((int[]) obj[0])[9] = 202;
                break;
            }
        }
        return true;
    }

    /**
     * Draws obj, except in 116, and steps its animation at half rate while the hurt timer runs;
     * then draws and steps a live child.
     */
    public static void drawThrowerAndProjectile(Object[] obj) {
        int timer = getTimer(obj);
        if (((int[]) obj[0])[19] != 116) {
            drawSprite(obj);
        }
        if (timer > 0) {
            animateAtRate(obj, 128);
        } else {
            advanceAnimation(obj);
        }
        if (((Object[][]) obj[8])[0] != null && !hasState(((Object[][]) obj[8])[0], 4096)) {
            ((Sprite) ((Object[][]) obj[8])[0][10]).orientation = ((int[]) ((Object[][]) obj[8])[0][0])[16] & 1;
            drawSprite(((Object[][]) obj[8])[0]);
            advanceAnimation(((Object[][]) obj[8])[0]);
        }
    }

    /**
     * Kind 0 heals the player by [6][0], at most up to its max health; kind 1 only asks for a
     * refresh. The player's [6][3] is raised to 2 when not positive, and the orb moves to state 3.
     */
    static boolean collectOrb(Object[] obj) {
        if (((Sprite) obj[10]).kind == 0) {
            int gain;
            if ((gain = ((int[]) obj[6])[0]) + getHealth(GameBoard.player) > getMaxHealth(GameBoard.player)) {
                gain = getMaxHealth(GameBoard.player) - getHealth(GameBoard.player);
            }
            addHealth(GameBoard.player, gain);
        } else if (((Sprite) obj[10]).kind == 1) {
            GameBoard.refreshNeeded = true;
        }
        if (((int[]) GameBoard.player[6])[3] <= 0) {
            ((int[]) GameBoard.player[6])[3] = 2;
        }
        setStateIndex(obj, 3);
        long time;
        // The pickup sound plays at most once per 1000 units of currentTime, and
        // lastPickupSoundTime is moved only when it plays.
        if ((time = GameBoard.currentTime()) - GameBoard.lastPickupSoundTime >= 1000L) {
            GameBoard.playSound(8);
            GameBoard.lastPickupSoundTime = time;
        }
        return true;
    }

    static void dropOrbs(Object[] obj, int value) {
        if (((int[]) obj[0])[5] != 70) {
            GameBoard.enemiesKilled++;
        }
        // This first random draw is discarded.
        MainCanvas.randomRange(0, 100);
        // When [0][5] is 70 this is a single formation member. It does not bump enemiesKilled, uses
        // mode 6 and keeps the source sprite's kind.
        if (((int[]) obj[0])[5] == 70) {
            orbCount = 1;
        } else {
            orbCount = 0;
            // Each of value rolls has a 70 in 100 chance, so value 15 gives about 10 orbs.
            for (int i = 0; i < value; ++i) {
                if (MainCanvas.randomRange(0, 100) < 70) {
                    ++orbCount;
                }
            }
        }
        // One pooled kind-32 record stands for all orbs, with a random drift of ±10 kept in [6][3]
        // and [6][4].
        Object[] orb = acquireObject(32, ((int[]) obj[0])[7], ((int[]) obj[0])[8], 0, 0, GameBoard.routes[26]);
        singleOrb = false;
        if (((int[]) obj[0])[5] == 70) {
            singleOrb = true;
        }
        ((int[]) orb[6])[0] = 125;
        ((int[]) orb[6])[1] = 76800;
        ((int[]) orb[6])[2] = 100;
        ((int[]) orb[6])[3] = MainCanvas.randomRange(-10, 10);
        ((int[]) orb[6])[4] = MainCanvas.randomRange(-10, 10);
        ((int[]) orb[0])[7] = (((int[]) obj[9])[0] + ((int[]) obj[9])[2]) >> 1;
        ((int[]) orb[0])[8] = (((int[]) obj[9])[1] + ((int[]) obj[9])[3]) >> 1;
        setFlag(orb, 2);
        int mode = MainCanvas.randomRange(0, 3);
        if (((int[]) obj[0])[5] == 70) {
            mode = 6;
        }
        setAnim(orb, mode);
        int roll = MainCanvas.randomRange(0, 100);
        // Java shifts after dividing and compares last, so the odds are (100 * missing / next) >>
        // 2. With next 200 and value 100 that is 50 >> 2 = 12, so kind 0 needs a roll below 12.
        // The && keeps the division from running when [0][5] is 70; otherwise
        // getMaxHealth(playerObject) must not be zero.
        if (((int[]) obj[0])[5] != 70 && roll < 100 * (getMaxHealth(playerObject) - getHealth(playerObject)) / getMaxHealth(playerObject) >> 2) {
            ((Sprite) orb[10]).kind = 0;
        } else {
            ((Sprite) orb[10]).kind = ((((int[]) obj[0])[5] == 70) ? ((Sprite) obj[10]).kind : 1);
        }
        ((int[]) GameBoard.player[6])[10] += 3;
        GameBoard.refreshNeeded = true;
    }

    /**
     * Draws the single orb, or ceil(orbCount / 2) copies (11 gives 6) spread by [22] * drift / 500
     * plus ±10 jitter.
     */
    static void drawOrbs(Object[] obj) {
        if (singleOrb) {
            int x = ((int[]) obj[0])[7] - GameBoard.cameraX;
            int y = ((int[]) obj[0])[8] - GameBoard.cameraY;
            Sprite sprite = (Sprite) obj[10];
            sprite.x = x;
            sprite.y = y;
            ((Sprite) obj[10]).draw();
        } else {
            ((Sprite) obj[10]).kind = 1;
            int count = orbCount / 2 + orbCount % 2;
            for (int i = 0; i < count; ++i) {
                int copyX = ((int[]) obj[0])[7] + ((int[]) obj[0])[22] * ((int[]) obj[6])[3] / 500 + MainCanvas.randomRange(-10, 10);
                int copyY = ((int[]) obj[0])[8] + ((int[]) obj[0])[22] * ((int[]) obj[6])[4] / 500 + MainCanvas.randomRange(-10, 10);
                ((Sprite) obj[10]).route.drawFrame(MainCanvas.graphics, 0, copyX - GameBoard.cameraX, copyY - GameBoard.cameraY, 0, 0, 0);
            }
        }
    }

    /**
     * A four-state switch driven by overlap with the player: 0 goes to 1 on overlap, 1 and 2 go to
     * 3 when it ends, and 3 and 1 take their pending states. Entering sets animations 0 to 3.
     */
    public static boolean updateTransitions(Object[] obj, int event) {
        switch (event) {
            case 0: {
                switch (((int[]) obj[0])[19]) {
                    case 2: {
                        if (!rectsOverlap((int[]) obj[9], (int[]) playerObject[9])) {
                            setStateIndex(obj, 3);
                            break;
                        }
                        break;
                    }
                    case 0: {
                        if (rectsOverlap((int[]) obj[9], (int[]) playerObject[9])) {
                            setStateIndex(obj, 1);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (!rectsOverlap((int[]) obj[9], (int[]) playerObject[9])) {
                            setStateIndex(obj, 3);
                        }
                        applyPendingState(obj);
                        break;
                    }
                    case 3: {
                        applyPendingState(obj);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (((int[]) obj[0])[19]) {
                    case 0: {
                        setAnim(obj, 0);
                        break;
                    }
                    case 1: {
                        setAnimThenState(obj, 1, 2);
                        break;
                    }
                    case 3: {
                        setAnimThenState(obj, 3, 0);
                        break;
                    }
                    case 2: {
                        setAnim(obj, 2);
                        break;
                    }
                }
                break;
            }
            case 6: {
                // On event 6, layer 4 sends the object to target 4.
                if (getAnim(obj) == 4) {
                    setStateIndex(obj, 4);
                    break;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Sub-state 1002 takes no hit. Health at 0 or below goes to 114 with sound 21; a hit in 106
     * plays sound 20 and steps animations 9 to 11; otherwise sound 21 and the flash timer 4.
     */
    static void takeHit(Object[] obj) {
        if (((int[]) obj[0])[19] == 1002) {
            return;
        }
        if (hasFlag(playerObject, 256)) {
            // The value drops by a third of the next value, rounded up. With next 100 that is (100
            // + 2) / 3 = 34. Without flag 256, objectPools 9 to 11 take no loss at all.
            addHealth(obj, -(getMaxHealth(obj) + 2) / 3);
        } else if (getAnim(obj) < 9 || getAnim(obj) > 11) {
            addHealth(obj, -commandX);
        }
        if (getHealth(obj) <= 0) {
            setStateIndex(obj, 114);
            GameBoard.playSound(21);
        } else if (((int[]) obj[0])[19] == 106) {
            GameBoard.playSound(20);
            if (getAnim(obj) >= 9 && getAnim(obj) <= 11) {
                // Animation 9 turns into 10 when standing still, or 11 when moving, once it ends.
                if (getAnim(obj) == 9 && ((Sprite) obj[10]).hasEnded()) {
                    if (((int[]) obj[0])[12] == 0) {
                        ((Sprite) obj[10]).setAction(10, -1);
                    } else {
                        ((Sprite) obj[10]).setAction(11, -1);
                    }
                }
            } else {
                ((Sprite) obj[10]).setAction(9, 1);
            }
            setTimer(obj, -1);
        } else {
            GameBoard.playSound(21);
            setTimer(obj, 4);
        }
    }

    /**
     * True when any frame of animation 4 with parts has a part-0 box over the player. n2 is not
     * read.
     */
    private static boolean attackHitsPlayer(Object[] obj, Route route, int n2) {
        for (int i = 0; i < route.getCount(4); ++i) {
            if (route.partCount(route.frameId(4, i)) > 0) {
                computeFrameRect(obj, route, bounds, 4, i, 0, ((int[]) obj[0])[16] & 0x7);
                bounds[0] += ((int[]) obj[0])[7];
                bounds[1] += ((int[]) obj[0])[8];
                bounds[2] += ((int[]) obj[0])[7];
                bounds[3] += ((int[]) obj[0])[8];
                if (rectsOverlap(bounds, (int[]) playerObject[9])) {
                    return true;
                }
            }
        }
        return false;
    }

    static int c_y;

    /**
     * Turns obj toward the player. With [6][0] above 30 it enters 105 when the attack frames reach
     * the player or the boxes overlap, else 109 when they reach and [6][1] is not 109.
     */
    static boolean checkAttackReach(Object[] obj) {
        updateFacing(obj, GameBoard.player);
        boolean result_a =
                attackHitsPlayer(obj, getRoute(obj), 4);
        if (!result_a) {
            result_a =
                    rectsOverlap((int[]) obj[9],
                            ((int[]) playerObject[9]));
        }
        boolean result_b =
                attackHitsPlayer(obj, getRoute(obj), 4);
        result_b = result_b & ((int[]) obj[6])[1] != 109;
        if (((int[]) obj[6])[0] > 30) {
            if (result_a) {
                setStateIndex(obj, 105);
            } else {
                if (result_b) {
                    setStateIndex(obj, 109);
                }
            }
        }
        return result_a | result_b;
    }


    public static boolean checkBossPhase(Object[] obj) {
        // Only the boss (type 56) changes phase.
        if (((int[]) obj[0])[5] != 56) {
            return false;
        }
        if (getHealth(obj) <= ((int[]) obj[7])[6]) {
            if (((int[]) obj[0])[19] == 106 ||
                    ((int[]) obj[0])[19] == 1001) {
                setStateIndex(obj, 1002);
            }
            return true;
        }
        return false;
    }


    public static void drawHealthBar(Object[] obj) {
        int barWidth = 0;
        // A negative params[6] hides the bar.
        if (((int[]) obj[7])[6] < 0) {
            return;
        }
        Graphics g = MainCanvas.graphics;
        int barX;
        int barY;
        barWidth = PanelLayout.PANEL_WIDTH;
        barX = PanelLayout.PANEL_X;
        barY = PanelLayout.PANEL_TOP;
        // Green frame 2 wider than the bar, then red fill.
        g.setColor(65280);
        g.fillRect(barX, barY, barWidth + 2, 10);
        g.setColor(0xFF0000);
        // The fill width scales with getHealth over getMaxHealth. For example, 30 of 60 on a
        // 40-pixel bar fills 20 pixels. getMaxHealth must not return zero.
        g.fillRect(barX + 1, barY + 1, getHealth(obj) * barWidth / getMaxHealth(obj), 8);
    }

    public static void drawShadow(Object[] obj) {
        int centerX = 0;
        if (!GameBoard.skipShadows()) {
            centerX = (((int[]) obj[9])[0] + ((int[]) obj[9])[2]) >> 1;
            int y = (((int[]) obj[0])[8]);
            // Black like the player's shadow (drawPlayerShadow), not the colour of the last drawing.
            MainCanvas.graphics.setColor(0);
            MainCanvas.graphics.fillArc(centerX - Sprite.layerOffsets[0][13] - 30, y - Sprite.getOffsetY() - 10, 60, 20, 0, 360);
        }
        drawSprite(obj);
    }

    static boolean isNear(Object[] obj, int range) {
        if (isFacing(playerObject, obj)) {
            // The horizontal gap must be strictly below range, and only once canReach holds.
            if (Math.abs(((int[]) playerObject[0])[7] - ((int[]) obj[0])[7]) < range) {
                return true;
            }
        }
        return false;
    }

    // Velocities that carry the object by the given offset in the given number of ticks under gravity 384.
    static void launchArc(Object[] obj, int dx, int dy, int ticks) {
        // dx becomes an 8.8 speed per tick.
        dx = (dx << 8) / ticks;
        // In 8.8 fixed point this solves dy = vy*t + 384*t*t/2 for vy. For example, a zero offset
        // over 4 ticks gives vy = -(384*16/2)/4 = -768, which rises and lands back at the start.
        // ticks must not be zero.
        dy = ((dy << 8) - (384 * ticks * ticks) / 2) / ticks;
        setVelocity(obj, dx, dy);
        setAcceleration(obj, 0, 384);
    }

    public static void drawActorAndProjectile(Object[] obj) {
        int timer = 0;
        timer = getTimer(obj);
        if (((int[]) obj[0])[19] != 116) {
            drawSprite(obj);
        }
        if (timer > 0) {
            animateAtRate(obj, 128);
        } else {
            advanceAnimation(obj);
        }
        if (((Object[][]) obj[8])[0] != null) {
            if (!hasState(((Object[][])
                            obj[8])[0], 4096)) {
                ((Sprite) (((Object[][]) obj[8])[0][10])).orientation =
                        ((int[]) ((Object[][])
                                obj[8])[0][0])[16] & 1;
                drawSprite(((Object[][])
                        obj[8])[0]);
                advanceAnimation(((Object[][])
                        obj[8])[0]);
            }
        }
    }

    static void moveTowards(Object[] obj, int dx, int dy) {
        int ticks = 0;
        int root = 0;
        // The fall distance is shifted into fixed point before dividing by gravity 384, so the
        // root approximates the tick count needed to drop dy under that gravity.
        root = MainCanvas.isqrt((dy << 8 << 9) / 384);
        // The tick count is root / 16 + 1; vertical speed starts at 0 and gravity 384 pulls the
        // object down.
        ticks = (root >> 4) + 1;
        dx = (dx << 8) / ticks;
        dy = 0;
        setVelocity(obj, dx, dy);
        setAcceleration(obj, 0, 384);
    }

    public static void updateSprite(Object[] obj) {
        if (getAnim(obj) != 1) {
            // Screen position is only resynced when scratchVector[2] is positive. The offsets come
            // from scratchVector[0] and [1].
            if (scratchVector[2] > 0) {
                Sprite sprite;
                sprite = (Sprite) obj[10];
                int screenX;
                screenX = ((int[]) obj[0])[7] - GameBoard.cameraX + scratchVector[0];
                int screenY = ((int[]) obj[0])[8] - GameBoard.cameraY + scratchVector[1];
                sprite.x = screenX;
                sprite.y = screenY;
                ((Sprite) obj[10]).draw();
            }
            advanceAnimation(obj);
            drawSprite(obj);
        }
    }

    /**
     * Event -1 or -2 sets priority 50, flag 32768 and the vertical speed from params[7]. Without
     * bit 31 in its flags, the record adds pieces (type 67, same params) to span params[2] to
     * params[8] at params[6] spacing. Event 0 wraps the position and carries a rider.
     */
    public static boolean handleSegmentChain(Object[] obj, int event) {
        int i;
        int segments;
        switch (event) {
            case -1:
            case -2:
                ((int[]) obj[0])[9] = 50;
                setFlag(obj, 32768);
                setVelocityY(obj, ((int[]) obj[7])[7] << 8);
                if (!hasFlag(obj, -2147483648)) {
                    // number of extra segments needed to span the distance
                    segments = Math.abs(((int[]) obj[7])[2] - ((int[]) obj[7])[8]) / ((int[]) obj[7])
                            [6] + (((Math.abs(((int[]) obj[7])[2] - ((int[]) obj[7])[8]) % ((int[]) obj[7])
                            [6]) == 0) ? 1 : 2);
                    for (i = 1; i < segments; ++i) {
                        Object[] segment = createWithParams(67, 1, ((int[]) obj[7]), (
                                null));
                        setFlag(segment, 32768);
                        setFlag(segment, 2097152);
                        setVelocityY(segment, ((int[]) obj[7])[7] << 8);
                        // Each piece is placed i spacings from [7][2], on the side given by the
                        // sign of the vertical speed.
                        setY(segment,
                                ((int[]) obj[7])[2] + ((((int[]) obj[7])
                                        [7] > 0) ? 1 : -1) * i * ((int[]) obj[7])[6]);
                        clearFlag(segment, -2147483648);
                        wrapSegment(segment);
                    }
                }
                break;
            case 0:
                wrapSegment(obj);
                carryRider(obj);
            default:
                break;
        }
        return true;
    }

    // Wraps the position back into the segment range when it passes the end in the moving direction.
    private static void wrapSegment(Object[] obj) {
        // Moving up, a record at or past the end jumps back below the start, keeping its phase:
        // start 200, end 100, spacing 30 and y 98 give 200 + 30 + 18 = 248.
        if (((int[]) obj[7])[7] < 0) {
            if (((int[]) obj[0])[8] <=
                    ((int[]) obj[7])[8]) {
                setY(obj, ((int[]) obj[7])[2] +
                        ((int[]) obj[7])[6] +
                        ((((((int[]) obj[7])[6] -
                                ((((int[]) obj[7])
                                        [2] -
                                        ((int[]) obj[0])[8]) % ((int[]) obj[7])[6])) %
                                ((int[]) obj[7])[6]))));
            }
        } else {
            // Moving down, from one spacing past the end it jumps back above the start: start 100,
            // end 200, spacing 30 and y 232 give 100 - 30 + 12 = 82.
            if (((int[]) obj[7])[7] > 0) {
                if (((int[]) obj[0])[8] >=
                        ((int[]) obj[7])[8] +
                                ((int[]) obj[7])[6]) {
                    setY(obj, ((int[]) obj[7])[2] +
                            (-(((int[]) obj[7])[6]) +
                                    ((((int[]) obj[0])[8] -
                                            ((int[]) obj[7])[2]) % ((int[]) obj[7])[6])));
                }
            }
        }
    }

    public static void drawSpriteIfPresent(Object[] obj) {
        if (obj[10] != null) {
            int screenX;
            int screenY;
            screenX = ((int[]) obj[0])[7] - Sprite.layerOffsets[0][13];
            screenY = ((int[]) obj[0])[8] - Sprite.getOffsetY();
            Sprite sprite = (Sprite) obj[10];
            sprite.x = screenX;
            sprite.y = screenY;
            ((Sprite) obj[10]).draw();
        }
    }

    /**
     * Event -1 or -2 shows frame 0 when params[6] is nonzero, else frame 1. Event 0 is picked up
     * when within 12800 (50 pixels) of the player's position shifted by its box height less 3840;
     * it then sets animation 1 and kills itself.
     */
    public static boolean handlePointer(Object[] obj, int event) {
        int distance;
        switch (event) {
            case -2:
            case -1:
                if (((int[]) obj[7])[6] != 0) {
                    ((Sprite) obj[10]).frame =
                            0;
                } else {
                    ((Sprite) obj[10]).frame =
                            1;
                }
                break;
            case 0:
                if (playerObject != null) {
                    int heightDiff = (((int[]) playerObject[9])[3] - ((int[]) playerObject[9])[1]);
                    heightDiff = (heightDiff << 8) - (384 * 10);
                    distance = approxDistance(((int[]) playerObject[0])[14] -
                            ((int[]) obj[0])[14],
                            ((int[]) playerObject[0])[15] -
                                    ((int[]) obj[0])[15] - heightDiff);
                    if (distance <= 12800) {
                        setAnim(obj, 1);
                        kill(obj);
                    }
                }
            default:
                break;
        }
        return true;
    }

    /**
     * Steps 0 to 1 to 2 on entry. In 2 the box falls under gravity until [22] passes 2000, then 3,
     * 4 and 5, where it is killed.
     */
    static boolean handleMessageBox(Object[] obj, int event) {
        switch (event) {
            case 0:
                switch (((int[]) obj[0])[19] - 0) {
                    case 2:
                        applyGravity(obj);
                        if (((int[]) obj[0])[22] > 2000) {
                            setStateIndex(obj, 2 + 1);
                        }
                        break;
                    case 5:
                        kill(obj);
                        break;
                    default:
                        applyGravity(obj);
                        applyPendingState(obj);
                        break;
                }
                break;
            case 2:
                switch (((int[]) obj[0])[19] - 0) {
                    case 0:
                        setStateIndex(obj, 0 + 1);
                        break;
                    case 1:
                        setStateIndex(obj, 1 + 1);
                        break;
                    case 3:
                        setStateIndex(obj, 3 + 1);
                        break;
                    case 4:
                        setStateIndex(obj, 4 + 1);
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

    /**
     * Draws only in sub-state 2: a black box sized for the wrapped text, two outlines, title
     * string 72 and the text of [6][0] in upper case.
     */
    public static void drawMessageBox(Object[] obj) {
        int boxWidth;
        int boxHeight;
        Graphics g;
        if (((int[]) obj[0])[19] != 2) {
            return;
        }

        String text = GameBoard.getString(1 + GameBoard.textBank, ((int[]) obj[6])[0]).toUpperCase();
        short sa2[] = GameBoard.routes[69].wrap(text, ScreenLayout.TEXT_WIDTH, false);
        int i2 = sa2[0];
        boxWidth = ScreenLayout.TEXT_WIDTH + 2 * 2;
        // 18 pixels per wrapped line plus two lines for the title.
        boxHeight = 18 * (i2 + 2);
        int boxX = (ScreenLayout.SCREEN_WIDTH - boxWidth) / 2;
        boxX--;
        int boxY = 31;

        g = MainCanvas.graphics;
        g.setColor(0);
        // The fill is 3 larger than boxWidth so it covers both outlines drawn inside it.
        g.fillRect(boxX, boxY, boxWidth + 3, boxHeight + 3);
        MainCanvas.graphics.setColor(0xf8e8);
        MainCanvas.graphics.drawRect(boxX + 1, boxY + 1, boxWidth, boxHeight);
        g.setColor(0xffffff);
        MainCanvas.graphics.drawRect(boxX + 2, boxY + 2, boxWidth - 2, boxHeight - 2);

        GameBoard.routes[69].drawString(MainCanvas.graphics,
                GameBoard.getString(0, 72),
                ScreenLayout.HALF_WIDTH, 59, 33);

        i2 = sa2[(i2 - 1) * 3 + 1];
        ((int[]) obj[6])[1] = i2;
        GameBoard.routes[69].drawWrapped(MainCanvas.graphics,
                text, sa2, ScreenLayout.HALF_WIDTH, 68,
                0,
                5, 17,
                ((int[]) obj[6])[1]);
    }

    /**
     * Event -1 takes priority and frame from params[7] and [6]. Entering 114 goes to 115 after
     * animation 25; 115 leaves an explosion and goes to 116 after animation 68; 116 kills the
     * record.
     */
    public static boolean handleDestructible(Object[] obj, int event) {
        switch (event) {
            case -1:
                ((int[]) obj[0])[9] =
                        ((int[]) obj[7])[7];
                ((Sprite) obj[10]).frame =
                        ((int[]) obj[7])[6];
                break;
            case 0:
                applyPendingState(obj);
                break;
            case 2:
                switch (((int[]) obj[0])[19] - 0) {
                    case 114:
                        setAnimThenState(obj,
                                25, 115);
                        break;
                    case 115:
                        setAnimThenState(obj,
                                68, 116);
                        spawnExplosion(obj, 2);
                        break;
                    case 116:
                        kill(obj);
                    default:
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * Charge length, in ticks, of the ranged fighter (ActionStateMachine.updateGunner): the counter
     * must reach it before an attack is chosen. Read from chargeTimes[skillLevel] at init.
     */
    static int chargeTime;

    /**
     * True on the tick the object's animation moves onto a frame that carries parts (its hit or
     * muzzle boxes), so an attack, a shot or a heal happens once per such frame.
     */
    static boolean isKeyFrame(Object[] obj) {
        Sprite anim = (Sprite) obj[10];
        return anim.isKeyFrame();
    }


    // ---- pickNearestTarget state (DriverStateMachine) ----

    // While set (and the player is not flying), a live chase target keeps the last search instead
    // of a new one.
    static Object[] chaseTarget = null;
    // Forces a new search even when a chase target is set.
    static boolean isChasing = false;
    // -1 means no filter. Bit 2 makes every visible candidate count as nearest, and bit 4 ignores
    // walls whose tile centre lies inside the candidate's own box.
    static int filterMask = -1;
    // Every visible candidate of the last search, packed from index 0. It needs one entry per
    // liveActors entry, so it has the same length.
    static Object[][] candidates = new Object[liveActors.length][];

    /**
     * Starts the defeat effect (the default explosion) at the object and returns the effect's x.
     * The destroyed and dying states of DriverStateMachine call it on entry.
     */
    static int defeatEffectX(Object[] obj) {
        return ((int[]) spawnDefaultExplosion(obj)[0])[7];
    }

    /**
     * Stops the player from turning and from auto-firing in the air for the rest of this frame;
     * the player update clears the lock again at the end of each frame. The springboard holds it
     * while it launches the player.
     */
    static void lockTurn() {
        turnLocked = true;
    }



    /**
     * The sprite of obj, whose animation clock drawBoss steps by hand before drawUnit
     * draws the frame from the route.
     */
    static Sprite getAnimation(Object[] obj) {
        return (Sprite) obj[10];
    }

    /**
     * True while the current animation has not ended, the opposite of hasAnimEnded. The pit death
     * (703) waits on it before the continue screen.
     */
    static boolean isStillPlaying(Object[] obj) {
        return !hasAnimEnded(obj);
    }

    /**
     * Lets go of the object held through slot (type, 3), which the wall grip of sub-state 5 links.
     * With both set, the holder's rider slot (type, 4) is cleared as well when it still points at
     * obj, so updateRider no longer carries it.
     */
    static void detachFromPlatform(Object[] obj, boolean both) {
        int slot = ObjectController.linkIndex(((int[]) obj[0])[5], 3);
        Object[] holder = ((Object[][]) obj[8])[slot];
        ((Object[][]) obj[8])[slot] = null;
        if (both && holder != null) {
            int riderSlot = ObjectController.linkIndex(((int[]) holder[0])[5], 4);
            if (((Object[][]) holder[8])[riderSlot] == obj) {
                ((Object[][]) holder[8])[riderSlot] = null;
            }
        }
    }

    /**
     * Stands the body on the floor on the gravity side, so that isBlockedVertically holds
     * afterwards: with gravityY not negative the box bottom ends one pixel above the floor tile,
     * otherwise the box top ends one pixel below the ceiling tile (raiseToCeiling leaves it two below,
     * hence the extra pixel, as in applyGravity). The vertical motion is stopped either way.
     */
    static void alignToFloor(Object[] obj) {
        if (gravityY >= 0) {
            dropToFloor(obj);
        } else {
            raiseToCeiling(obj);
            setY(obj, ((int[]) obj[0])[8] - 1);
            stopMotionY(obj);
        }
    }


    // Written by the type-13 lift (UnitStateUpdater.updateLift). While it waits with its
    // rider (state 2), pendingStop ends each tick false when a downward stop is offered and true
    // otherwise. pendingPlan is set on every tick the lift moves (states 3, 4 and 9), and
    // liftSpeedY holds its vertical speed ([13]) while it heads for a stop (state 4).
    static boolean pendingStop = false;
    static boolean pendingPlan = false;
    static int liftSpeedY;



    /**
     * FIRE presses reach the player through requestFire for one frame only: the board clears the
     * latch before it latches the keys of the next frame.
     */
    static void releaseFire() {
        fireTapped = false;
    }



    /**
     * Shared result of SpriteLogic.buildPath: [0] holds the count, then one packed tile per entry,
     * (tileX << 16) + tileY. A line enters at most one new tile per tile crossed on each axis, and a map has at most
     * 1024 tiles a side (drawSortKey's 10-bit tile fields): the line from a player the flight scroll left far behind
     * to an enemy on the screen is as long as the map.
     */
    static int[] pathBuffer = new int[2 * 1024 + 2];

    /**
     * Scales the velocity by the percentage kept in [6][2]; 100 leaves it unchanged. The homing
     * orb slows this way as it closes in on the player.
     */
    static void scaleVelocity(Object[] obj) {
        ((int[]) obj[0])[12] = ((int[]) obj[0])[12] * ((int[]) obj[6])[2] / 100;
        ((int[]) obj[0])[13] = ((int[]) obj[0])[13] * ((int[]) obj[6])[2] / 100;
    }

    /**
     * True when the box lies wholly outside the camera view.
     */
    static boolean isOutOfBounds(int[] rect) {
        return !overlapsView(rect);
    }

    /**
     * Undoes setPhaseFour when another camera zone takes the focus.
     */
    static void clearCurrent() {
        currentIndex = -1;
    }
}
