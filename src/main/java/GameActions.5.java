/**
 * Static state and per-frame logic for the player car and the actors that follow it. Everything
 * here is shared across calls and not guarded for concurrent use.
 */
public final class GameActions implements Config, ScreenLayout, Map {
    static Object[][] groups = new Object[4][];
    static Object[] player;
    private static int[] counters = new int[4];
    static Object[][] actors = new Object[25][];
    static Object[][] actorPool = new Object[25][];
    static int[] actorIds = new int[25];
    static boolean initialized = false;
    public static int animStep = 13;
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
    public static boolean hasPendingB;
    public static boolean hasBonus;
    public static boolean finished;
    public static boolean crouching;
    public static boolean gameOver;
    public static boolean needsRedraw;
    public static boolean isMoving;
    public static boolean accelerating;
    public static boolean braking;
    public static boolean drifting;
    public static boolean isFinished;
    public static boolean jumpRequested;
    public static boolean lapDone;
    static Object[][][] layers = new Object[15][][];
    static byte[] pathData;
    static int bufferIndex;
    static int queuedCount;
    static int leftEdgeTile;
    static int downKind;
    static int bottomEdgeTile;
    static boolean rearBlocked;
    static boolean frontBlocked;
    static boolean stuck;
    public static boolean debugOverlay = false;
    public static boolean horizontalMode = false;
    public static int goSteps = -86065491;
    public static boolean cameraLocked = false;
    public static int cameraDistance = 1280;
    private static boolean syncActive = false;
    private static int queuedX = -86065491;
    private static int queuedY = -86065491;
    private static int queuedPath = -86065491;
    static int pendingEvents = 0;
    private static boolean eventBlocked = false;
    static boolean isDirty = false;
    private static boolean turnLocked = false;
    private static boolean resetRequested = false;
    static int idCounter;
    static boolean hasTarget = false;
    static boolean followMode = false;
    static boolean inputLocked = false;
    static boolean dragging = false;
    static int baseY = 768;
    private static int lastRightTile;
    static boolean cursorMoved = false;
    /**
     * inputMask collects this frame's input bits; lockMask holds the previous frame's bits for
     * release detection.
     */
    private static int inputMask;
    private static int lockMask;
    private static boolean introFlag = false;
    private static int gearCooldown;
    private static int pitTimer;
    private static int phase;
    static Object[] currentPath = null;
    static Object[] lastTarget = null;
    static Object[] lastCar = null;
    static Object[][] activeElements = new Object[15][];
    static Object[] layerElements = null;
    static final int[] bounds2 = {3, 0, 30, 2, 30, 100, 1, 100, 160, 0, 160, 200};
    /**
     * 1.8 times ANIM_FRAMES_DEFAULT with integer division: 10 gives 18, and 7 gives 12 (126 / 10).
     */
    public static final int[] scaledFrames = {ScreenLayout.ANIM_FRAMES_DEFAULT * 18 / 10,
            ScreenLayout.ANIM_FRAMES_DEFAULT * 18 / 10, ScreenLayout.ANIM_FRAMES_DEFAULT * 18 / 10};
    static long lastTapTime = -1L;
    static boolean exitRequested = false;
    static boolean suspended = false;
    static boolean ignoreOverride = false;
    static final int[] rowLimits;
    static final int[] colLimits;
    public static boolean pendingSkip;

    /**
     * Event dispatcher for one car. The events are: -2, restore the player from the save and
     * refill; -1, refill; 0, per-frame update; 1, query whether subEvent is accepted; 2, a physics
     * message; anything else goes to DriverStateMachine. Only a refusal in event 1 returns false.
     */
    static boolean sendEvent(Object[] carData, int event, int arg, int subEvent) {
        switch (event) {
            case -2:
                {
                    ((int[]) carData[0])[18] = 0;
                    ((int[]) carData[0])[19] = 0;
                    if (GameState.levelTypes[GameState.currentLevel] == 2) {
                        setState(carData, 524288, 0);
                    } else {
                        setState(carData, 65536, 0);
                    }
                    updateBounds(carData);
                    setHitState(carData, Integer.MIN_VALUE);
                    // Every slot of carData[8] and carData[6] is emptied before the saved values
                    // are read back.
                    for (int index = 0; index < ((Object[][]) carData[8]).length; index++) {
                        ((Object[][]) carData[8])[index] = null;
                    }
                    for (int index = 0; index < ((int[]) carData[6]).length; index++) {
                        ((int[]) carData[6])[index] = 0;
                    }
                    // restore the player's stored values
                    for (int index = 0; index < 42; index++) {
                        ((int[]) player[6])[index] = Utils.readInt(GameState.saveData, 0 + (index << 2));
                    }
                    ((int[]) player[0])[16] = Utils.readInt(GameState.saveData, 168);
                    ((int[]) player[0])[17] = Utils.readInt(GameState.saveData, 172);
                    // The input masks are restored too, so released-bit detection continues from
                    // the saved state instead of firing spuriously.
                    inputMask = Utils.readInt(GameState.saveData, 176);
                    lockMask = Utils.readInt(GameState.saveData, 180);
                    GameState.savedCounter = Utils.readInt(GameState.saveData, 184);
                    GameState.savedFlags = Utils.readValue(GameState.saveData, 188);
                    if (GameState.levelTypes[GameState.currentLevel] == 2) {
                        setState(carData, 524288, 0);
                    } else {
                        setState(carData, 65536, 0);
                    }
                    updateBounds(carData);
                    ((int[]) carData[6])[37] = 0;
                }
            // Case -2 has no break, so after restoring from the save it also runs this refill:
            // value set to 640, input bits cleared, state flag 2 removed.
            case -1:
                checkNeighbors(GameState.world, carData, 3);
                moveRight(carData, 640);
                setValueAt(carData, 640);
                inputMask = 0;
                removeState(carData, 2);
                break;
            case 0:
                {
                    // hasTarget accumulates jump requests; it is cleared only when a target
                    // sequence finishes.
                    hasTarget |= jumpRequested;
                    Object[] car = carData;
                    lastTarget = null;
                    lastCar = null;
                    // Physics is skipped for one frame after a reset request, and always while the
                    // state is 327680 or 458752.
                    if (!resetRequested && ((int[]) car[0])[18] != 327680 && ((int[]) car[0])[18] != 458752) {
                        Physics.moveWithCollision(car, true);
                    }
                    // Tracked values 28 and 2 start the end sequence with sub-states 701 and 703;
                    // introFlag queues its one-time sound.
                    if (matchesTracked(28)) {
                        introFlag = true;
                        setState(player, 458752, 701);
                    } else if (matchesTracked(2)) {
                        introFlag = true;
                        setState(player, 458752, 703);
                    }
                    // resetRequested is read at the top of this frame's physics step and cleared
                    // here. Any later assignment in this frame (states 5, 302 and 305, the
                    // idCounter checks) therefore suppresses moveWithCollision on the next frame,
                    // not this one.
                    resetRequested = false;
                    // While isDirty is set the state update is skipped, but the pending move, flag
                    // resets and release handling below still run.
                    if (!isDirty) {
                        // slow regeneration; type-2 levels take twice as long
                        if (ScreenLayout.STEP_OFFSETS[pendingEvents] != -86065491 && (GameState.levelTypes[GameState.currentLevel] != 2
                                && GameState.frameCount - ((int[]) car[6])[34] > ScreenLayout.STEP_OFFSETS[pendingEvents]
                                || GameState.levelTypes[GameState.currentLevel] == 2 && GameState.frameCount - ((int[]) car[6])[34] > ScreenLayout.STEP_OFFSETS[pendingEvents] << 1)
                                && getValueAt(car) < 640) {
                            // Regeneration adds FRAME_COUNT but never goes past 640; a step that
                            // would reach or cross 640 sets exactly 640.
                            if (getValueAt(car) + ScreenLayout.FRAME_COUNT < 640) {
                                addValueAt(car, ScreenLayout.FRAME_COUNT);
                            } else {
                                setValueAt(car, 640);
                            }
                        }
                        switch (((int[]) car[0])[18]) {
                            case 65536:
                                {
                                    DriverStateMachine.updateAnimation(car, true);
                                    Object[] driverData = car;
                                    switch (((int[]) car[0])[19]) {
                                        case 0:
                                        case 4:
                                        case 17:
                                            {
                                                dragging = false;
                                                if (phase > 0) {
                                                    phase--;
                                                }
                                                Object[] frames = getAnimFrames(driverData);
                                                // With no range hit and no animation frames, the
                                                // driver starts falling (131072, 204).
                                                if (!isInRange2(driverData) && frames == null) {
                                                    setState(driverData, 131072, 204);
                                                    break;
                                                }
                                                if (((int[]) driverData[0])[19] == 0 && GameState.screenState == 17
                                                        && ((int[]) driverData[0])[4] == -86065491 && lastTarget != null && isInRange(lastTarget)) {
                                                    int heading;
                                                    // If the aim result is below 40 and both bodies
                                                    // share a 20-pixel row, it is moved into the
                                                    // 40-to-59 range. The row is (bottom + 1) / 20 * 20,
                                                    // so bottoms 19 and 20 are both row 20, while bottom
                                                    // 39 is row 40.
                                                    if ((heading = computeHeading(Physics.getPosX(lastTarget) - getCenterX(driverData), getMidY(lastTarget) - getHeadY(player), 40,
                                                            15 * Utils.ANGLE_UNITS / 360)) < 40 && (lastTarget != null
                                                            && (((int[]) lastTarget[9])[3] + 1) / 20 * 20
                                                            == (((int[]) driverData[9])[3] + 1) / 20 * 20 ? 1 : 0) != 0) {
                                                        heading += 20;
                                                    }
                                                    // Only results 34 to 39 are passed through
                                                    // adjustAngle before becoming the mode.
                                                    if (heading >= 34 && heading <= 39) {
                                                        heading = adjustAngle(driverData, heading);
                                                    }
                                                    setMode(driverData, heading);
                                                }
                                                // The driver stays in the idle branch when there is
                                                // no jump or lap request, or while car[6][35] is set
                                                // and no more than getSpeedFor(driverData, 0) frames
                                                // have passed since car[6][37].
                                                if (!jumpRequested && !lapDone || ((int[]) driverData[6])[35] != 0
                                                        && GameState.frameCount - ((int[]) driverData[6])[37] <= getSpeedFor(driverData, 0)) {
                                                    if (!canDrag && !needsRedraw && !isMoving || ignoreOverride
                                                            || System.currentTimeMillis() - lastTapTime <= 300L) {
                                                        if (hasPendingB && !ignoreOverride) {
                                                            setState(driverData, 65536, 1);
                                                            break;
                                                        }
                                                        if (crashing && !ignoreOverride) {
                                                            setState(driverData, 65536, 1);
                                                            break;
                                                        }
                                                        if (!hasBonus && followEnabled && !ignoreOverride) {
                                                            setTargetX(driverData, 9);
                                                        }
                                                        break;
                                                    }
                                                    setState(driverData, 131072, 200);
                                                    break;
                                                }
                                                if (isApproachingTarget(driverData)) {
                                                    setTargetX(driverData, 14);
                                                    GameState.playSound(23);
                                                    break;
                                                }
                                                // With no other action, once phase has counted down
                                                // to 0 the driver moves to sub-state 3.
                                                if (phase == 0) {
                                                    setState(driverData, 65536, 3);
                                                }
                                                break;
                                            }
                                        case 1:
                                            {
                                                if (!canDrag && !needsRedraw && !isMoving) {
                                                    if (!jumpRequested && !lapDone) {
                                                        if (followEnabled) {
                                                            if (!ignoreOverride) {
                                                                setTargetX(driverData, 9);
                                                            }
                                                        } else if ((!hasPendingB || !isIdle(driverData)) && (!crashing || !isBusy(driverData))) {
                                                            setState(driverData, 65536, 17);
                                                        }
                                                    } else if (isApproachingTarget(driverData)) {
                                                        setTargetX(driverData, 14);
                                                        GameState.playSound(23);
                                                    } else if ((!hasPendingB || !isIdle(driverData)) && (!crashing || !isBusy(driverData))) {
                                                        if (((int[]) driverData[6])[35] != 0
                                                                && GameState.frameCount - ((int[]) driverData[6])[37] <= getSpeedFor(driverData, 0)) {
                                                            setState(driverData, 65536, 0);
                                                        } else {
                                                            setState(driverData, 65536, 3);
                                                        }
                                                    }
                                                    if (!isInRange2(driverData) && getAnimFrames(driverData) == null) {
                                                        // lastRightTile holds the foot tile from the
                                                        // previous frame, because it is assigned only after
                                                        // the state update.
                                                        if (Physics.isSolid(lastRightTile)) {
                                                            if (baseY >= 0) {
                                                                // Snaps the body to a 20-pixel boundary, rounding
                                                                // down to the next boundary (bottom 41 becomes 60)
                                                                // for non-negative baseY, or to the boundary above
                                                                // the top for negative baseY (top 45 becomes 40).
                                                                setY(driverData, (((int[]) driverData[9])[3] + 20 - 1) / 20 * 20);
                                                            } else {
                                                                setY(driverData, (((int[]) driverData[9])[1] - 20 + 1) / 20 * 20 + 20);
                                                            }
                                                        }
                                                        if (!isInRange2(driverData)) {
                                                            setState(driverData, 131072, 204);
                                                        }
                                                        break;
                                                    }
                                                    Physics.applyMotion(driverData);
                                                    break;
                                                }
                                                setState(driverData, 131072, 200);
                                                break;
                                            }
                                        case 3:
                                            if (!isInRange2(driverData) && getAnimFrames(driverData) == null) {
                                                setState(driverData, 131072, 204);
                                                break;
                                            }
                                            // The horizontal offset is cleared when the driver is
                                            // nearly stopped, blocked in the direction given by
                                            // isBusy, or reversing against its offset.
                                            if (((int[]) driverData[0])[10] != 0 && Math.abs(((int[]) driverData[0])[12]) <= ScreenLayout.STOP_THRESHOLD
                                                    || (isBusy(driverData) ? rearBlocked : frontBlocked)
                                                    || Physics.isReversing(((int[]) driverData[0])[12], ((int[]) driverData[0])[10])) {
                                                setOffset(driverData, 0, ((int[]) driverData[0])[11]);
                                                clearOffsets(driverData);
                                            }
                                            if (followEnabled) {
                                                if (!ignoreOverride) {
                                                    setTargetX(driverData, 9);
                                                }
                                                break;
                                            }
                                            if (!canDrag && !needsRedraw && !isMoving) {
                                                if (!hasPendingB && !gameOver) {
                                                    if (!crashing && !crouching) {
                                                        if (((int[]) driverData[6])[35] == 0 && phase == 0) {
                                                            // needExit is 1 once a target or a lap-done request
                                                            // exists. The driver then leaves this sub-state
                                                            // after 4 ticks of car[0][21] and clears hasTarget.
                                                            int needExit = !hasTarget && !lapDone ? 0 : 1;
                                                            int repeat = -86065491;
                                                            Object[] driver = driverData;
                                                            if (currentPath != lastTarget && lastTarget != null && isInRange(lastTarget)) {
                                                                int angle;
                                                                // The same row test as in sub-state 0, but with 27
                                                                // as the band width, so results below 27 on the same
                                                                // row move into 27 to 53.
                                                                if ((angle = computeHeading(Physics.getPosX(lastTarget) - getCenterX(driver), getMidY(lastTarget) - getHeadY(player),
                                                                        27, 15 * Utils.ANGLE_UNITS / 360)) < 27 && (lastTarget != null
                                                                        && (((int[]) lastTarget[9])[3] + 1) / 20 * 20
                                                                        == (((int[]) driver[9])[3] + 1) / 20 * 20 ? 1 : 0)
                                                                        != 0) {
                                                                    angle += 27;
                                                                }
                                                                playAnimation(driver, angle, repeat);
                                                            }
                                                            stoppingDistance(driverData, 0, 27, getLayer(driverData), ((Sprite) driverData[10]).frameDelay, 12);
                                                            if (needExit != 0 && ((int[]) driverData[0])[21] >= 4) {
                                                                hasTarget = false;
                                                                ((int[]) driverData[0])[21] = 0;
                                                                break;
                                                            }
                                                            if (needExit == 0) {
                                                                setTargetX(driverData, 0);
                                                            }
                                                            break;
                                                        }
                                                        setTargetX(driverData, 0);
                                                        break;
                                                    }
                                                    addState(driverData, 1);
                                                    if (setState(driverData, 65536, 1)) {}
                                                    break;
                                                }
                                                removeState(driverData, 1);
                                                if (setState(driverData, 65536, 1)) {}
                                                break;
                                            }
                                            if (setState(driverData, 131072, 200)) {}
                                            break;
                                        case 5:
                                            resetRequested = true;
                                            break;
                                        case 7:
                                            if (((int[]) driverData[0])[22] > 250) {
                                                setState(driverData, 65536, 0);
                                            }
                                            break;
                                        case 9:
                                        case 10:
                                        case 11:
                                            {
                                                if (((int[]) driverData[0])[19] == 10) {
                                                    // The probe point is 59 pixels past the body's
                                                    // bottom (toward smaller y) for non-negative baseY,
                                                    // or 59 past its top otherwise. Climbing ends after
                                                    // 3 ticks if that tile is not solid.
                                                    int probeY = baseY >= 0 ? ((int[]) driverData[9])[3] + 1 - 60
                                                            : ((int[]) driverData[9])[1] - 1 + 60;
                                                    int tile = cellAt(((int[]) driverData[0])[7], probeY);
                                                    if (((int[]) driverData[0])[21] > 3 && !Physics.isSolid(tile)) {
                                                        setTargetX(driverData, 11);
                                                    }
                                                }
                                                // exitRequested is a one-shot flag and is consumed
                                                // here together with the blocked-side exit.
                                                if ((isIdle(driverData) ? frontBlocked : rearBlocked) || exitRequested) {
                                                    setTargetX(driverData, 11);
                                                    exitRequested = false;
                                                }
                                                int found = isBusy(driverData) && isTypeB(queuedCount) || isIdle(driverData) && isTypeA(queuedCount) ? 1 : 0;
                                                int foundX = ((int[]) driverData[0])[7];
                                                // The scan row lies 10 pixels above the body's
                                                // reference y for non-negative baseY and 10 below it
                                                // otherwise. The scan steps one 20-pixel tile at a
                                                // time.
                                                int rowY = baseY >= 0 ? ((int[]) driverData[0])[8] - 10 : ((int[]) driverData[0])[8] + 10;
                                                // scan the row in the facing direction for a matching tile
                                                if (isBusy(driverData)) {
                                                    // For isBusy the scan runs leftward from the
                                                    // reference x to the left edge; for isIdle it runs
                                                    // rightward to the right edge. The first matching
                                                    // tile wins.
                                                    for (int x = ((int[]) driverData[0])[7]; x > ((int[]) driverData[9])[0] - 1; x -= 20) {
                                                        if (isTypeB(cellAt(x, rowY))) {
                                                            found = 1;
                                                            foundX = x;
                                                            break;
                                                        }
                                                    }
                                                } else if (isIdle(driverData)) {
                                                    for (int x = ((int[]) driverData[0])[7]; x < ((int[]) driverData[9])[2] + 1; x += 20) {
                                                        if (isTypeA(cellAt(x, rowY))) {
                                                            found = 1;
                                                            foundX = x;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (found != 0) {
                                                    clearOffsets(driverData);
                                                    // The found x is snapped to a tile boundary: the
                                                    // tile's own left edge when idle, or the next
                                                    // boundary when busy. x = 47 snaps to 40 or to 60.
                                                    snapToTile(driverData, isIdle(driverData) ? foundX / 20 * 20 : foundX / 20 * 20 + 20,
                                                            isIdle(driverData) ? ((int[]) driverData[9])[2] : ((int[]) driverData[9])[0]);
                                                    break;
                                                }
                                                if (getAnimFrames(driverData) == null) {
                                                    if (!isInRange2(driverData)) {
                                                        if (!isSolidAt(((int[]) driverData[0])[7],
                                                                baseY >= 0 ? ((int[]) driverData[9])[3] + 20
                                                                : ((int[]) driverData[9])[1] - 20)) {
                                                            setState(driverData, 131072, 204);
                                                        } else {
                                                            // A body standing on a solid tile gets a fixed
                                                            // vertical speed of 2048, signed to match baseY.
                                                            setHeight(driverData, baseY >= 0 ? 2048 : -2048);
                                                        }
                                                    } else if (((int[]) driverData[0])[13] > 0 && !isOpenTile(queuedCount)) {
                                                        // Floors (bottom + 1) to a 20-pixel boundary (bottom
                                                        // 59 becomes 60) before alignToFloor.
                                                        setY(driverData, (baseY >= 0 ? ((int[]) driverData[9])[3] + 1
                                                                : ((int[]) driverData[9])[1] - 1) / 20 * 20);
                                                        alignToFloor(driverData);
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
                                    Object[] driverData = car;
                                    switch (((int[]) car[0])[19]) {
                                        case 200:
                                        case 201:
                                            // The driver leaves 200/201 only from 201 while
                                            // reversing relative to baseY, or at once on
                                            // pendingSkip. pendingSkip also resets the mode and is
                                            // consumed.
                                            if (Physics.isReversing(((int[]) driverData[0])[13], baseY) && ((int[]) driverData[0])[19] == 201 || pendingSkip) {
                                                if (pendingSkip) {
                                                    setMode(driverData, 0);
                                                    setState(driverData, 65536, 0);
                                                    pendingSkip = false;
                                                    break;
                                                }
                                                setTargetX(driverData, 202);
                                            }
                                            break;
                                        case 202:
                                        case 203:
                                        case 204:
                                        case 205:
                                            {
                                                if (!canScrollFurther(driverData) && getAnimFrames(driverData) == null) {
                                                    break;
                                                }
                                                // The landing edge is read before setState, so
                                                // shiftY receives the edge as it was before and
                                                // after the state change.
                                                int landingY = baseY >= 0 ? ((int[]) driverData[9])[3] : ((int[]) driverData[9])[1];
                                                // Below 4896, crashing or pending-B lands in
                                                // sub-state 1, otherwise 4. From 4896 up to 7680
                                                // only crashing or pending-B gives 1. At 7680 or
                                                // more the landing is always 4.
                                                if (((int[]) driverData[0])[3] < 4896) {
                                                    if (!crashing && !hasPendingB) {
                                                        setState(driverData, 65536, 4);
                                                    } else {
                                                        setState(driverData, 65536, 1);
                                                    }
                                                } else if (((int[]) driverData[0])[3] < 7680 && (crashing || hasPendingB)) {
                                                    setState(driverData, 65536, 1);
                                                } else {
                                                    setState(driverData, 65536, 4);
                                                }
                                                shiftY(driverData, landingY, baseY >= 0 ? ((int[]) driverData[9])[3] : ((int[]) driverData[9])[1]);
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    if (((int[]) car[0])[18] == 131072) {
                                        if (!turnLocked) {
                                            if (!braking && !hasPendingB) {
                                                if (accelerating || crashing) {
                                                    if (isIdle(car)) {
                                                        setWidth(car, 0);
                                                    }
                                                    addState(car, 1);
                                                }
                                            } else {
                                                if (isBusy(car)) {
                                                    setWidth(car, 0);
                                                }
                                                removeState(car, 1);
                                            }
                                            if (lapDone) {
                                                // The counter cycles from 0 to getSpeedFor(car, 3) -
                                                // 1 and dispatches on 0. A period of 5 dispatches on
                                                // ticks 0, 5, 10 and so on while lapDone holds.
                                                if (getCounter(car) == 0) {
                                                    dispatchAt(car, 0, getLayer(car));
                                                }
                                                setCounter(car, getCounter(car) + 1);
                                                if (getCounter(car) >= getSpeedFor(car, 3)) {
                                                    setCounter(car, 0);
                                                }
                                            } else {
                                                setCounter(car, 0);
                                            }
                                        }
                                        // The fall speed is capped at 7680 before motion is
                                        // applied.
                                        if (((int[]) car[0])[13] > 7680) {
                                            setHeight(car, 7680);
                                        }
                                        Physics.applyMotion(car);
                                    }
                                    break;
                                }
                            case 196608:
                                switch (((int[]) car[0])[19]) {
                                    case 302:
                                        {
                                            resetRequested = true;
                                            DriverStateMachine.updateAnimation(car, false);
                                            if (lastTarget != null && isInRange(lastTarget)) {
                                                setMode(car, computeHeading(Physics.getPosX(lastTarget) - getCenterX(car), getMidY(lastTarget) - getHeadY(player), 89, 15 * Utils.ANGLE_UNITS / 360));
                                            }
                                            if (!jumpRequested && !lapDone) {
                                                break;
                                            }
                                            setTargetX(car, 305);
                                            break;
                                        }
                                    case 305:
                                        resetRequested = true;
                                        // Sub-state 305 waits out the same car[6][35] / car[6][37]
                                        // window used elsewhere before dispatching.
                                        if (((int[]) car[6])[35] != 0 && GameState.frameCount - ((int[]) car[6])[37] <= getSpeedFor(car, 0)) {
                                            break;
                                        }
                                        dispatchAt(car, 1, 76);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 458752:
                                // The sound plays once, on the first tick of the end sequence,
                                // then introFlag is cleared.
                                if (introFlag && ((int[]) car[0])[21] == 0) {
                                    GameState.playSound(13);
                                    introFlag = false;
                                }
                                // After more than one tick in this state the screen switches
                                // regardless of sub-state.
                                if (((int[]) car[0])[21] > 1) {
                                    GameState.setScreen(24);
                                    break;
                                }
                                switch (((int[]) car[0])[19]) {
                                    case 703:
                                        if (!isStillPlaying(car)) {
                                            GameState.setScreen(24);
                                        }
                                        break;
                                    case 706:
                                        if (((int[]) car[0])[21] >= 1) {
                                            GameState.setScreen(24);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 524288:
                                {
                                    DriverStateMachine.updateAnimation(car, true);
                                    Object[] driverData = car;
                                    // The first clause already requires the player to be in
                                    // 524288, so this reduces to idCounter > 0 while the player is
                                    // in that state.
                                    if (((int[]) player[0])[18] == 524288 && (((int[]) player[0])[18] != 524288 || idCounter > 0)) {
                                        resetRequested = true;
                                    }
                                    if (!cameraLocked) {
                                        if (horizontalMode) {
                                            addPosition(driverData, 0, cameraDistance);
                                        } else {
                                            addPosition(driverData, cameraDistance, 0);
                                        }
                                    } else {
                                        addPosition(driverData, 0, 0);
                                    }
                                    int scroll;
                                    // move the player and the tracked actors along with the camera
                                    if (syncActive && Math.abs((scroll = horizontalMode ? GameState.cameraY : GameState.cameraX) - queuedPath) >= queuedY) {
                                        DriverStateMachine.updateAnimation(driverData, true);
                                        if (horizontalMode) {
                                            setY(player, ((int[]) player[0])[8] - (scroll - queuedPath));
                                            GameState.scrollTo(GameState.cameraX, queuedPath, 28, 3, 0);
                                        } else {
                                            setX(player, ((int[]) player[0])[7] - (scroll - queuedPath));
                                            GameState.scrollTo(queuedPath, GameState.cameraY, 28, 3, 0);
                                        }
                                        GameState.refreshView();
                                        Object[] actor;
                                        // The actors array is scanned only up to its first null
                                        // slot, so live actors must be packed at the front.
                                        for (int slot = 0; slot < actors.length && (actor = actors[slot]) != null; slot++) {
                                            int k = 0;
                                            // Only actors whose kind (actor[0][5]) appears in
                                            // Map.categories[15] are shifted with the camera. Each
                                            // matching actor is shifted once, then the inner loop
                                            // stops.
                                            while (k < Map.categories[15].length) {
                                                if (Map.categories[15][k] != ((int[]) actor[0])[5]) {
                                                    k++;
                                                    continue;
                                                }
                                                if (horizontalMode) {
                                                    setY(actor, ((int[]) actor[0])[8] - (scroll - queuedPath));
                                                } else {
                                                    setX(actor, ((int[]) actor[0])[7] - (scroll - queuedPath));
                                                }
                                                break;
                                            }
                                        }
                                        if (--queuedX <= 0) {
                                            syncActive = false;
                                        }
                                    }
                                    // Speeds within ±256 snap to zero. Speeds are shifted right by
                                    // 8 where they become pixels, so this is under one pixel per
                                    // tick.
                                    if (Math.abs(((int[]) driverData[0])[12]) <= 256) {
                                        setWidth(driverData, 0);
                                    }
                                    if (Math.abs(((int[]) driverData[0])[13]) <= 256) {
                                        setHeight(driverData, 0);
                                    }
                                    switch (((int[]) driverData[0])[19]) {
                                        case 0:
                                        case 17:
                                            {
                                                if (!horizontalMode) {
                                                    removeState(driverData, 1);
                                                }
                                                int segCount = ((Sprite) driverData[10]).getFrameCount();
                                                // The frame is reset when car[0][21] is a multiple
                                                // of the sprite's frame count. A sprite with 4
                                                // frames restarts on ticks 0, 4, 8 and so on.
                                                if (((int[]) driverData[0])[21] % segCount == 0) {
                                                    setFrameAndMode(driverData, 101);
                                                }
                                                if (lastTarget != null) {
                                                    aimTowardTarget(driverData, 121, 0);
                                                }
                                                if (!jumpRequested && !lapDone) {
                                                    if (!boosting && !accelerating && !braking) {
                                                        if (!isEnabled && !drifting && !isFinished) {
                                                            if (hasPendingB) {
                                                                if (((int[]) driverData[0])[12] >= 0) {
                                                                    setState(driverData, 524288, 1);
                                                                }
                                                                break;
                                                            }
                                                            if (crashing) {
                                                                if (((int[]) driverData[0])[12] <= 0) {
                                                                    setState(driverData, 524288, 1);
                                                                }
                                                                break;
                                                            }
                                                            if (!hasBonus) {
                                                                setWidth(driverData, 0);
                                                                setHeight(driverData, 0);
                                                            }
                                                            break;
                                                        }
                                                        if (((int[]) driverData[0])[13] >= 0) {
                                                            setState(driverData, 524288, 1);
                                                        }
                                                        break;
                                                    }
                                                    if (((int[]) driverData[0])[13] <= 0) {
                                                        setState(driverData, 524288, 1);
                                                    }
                                                    break;
                                                }
                                                setOffset(driverData, 0, 0);
                                                setState(driverData, 524288, 3);
                                                break;
                                            }
                                        case 1:
                                            {
                                                if (!horizontalMode) {
                                                    removeState(driverData, 1);
                                                }
                                                setFrameAndMode(driverData, 101);
                                                int animId = getLayer(driverData);
                                                setOffset(driverData, ((int[]) driverData[0])[12] == 0 ? 0
                                                        : ((int[]) driverData[0])[12] > 0 ? -1024 : 1024,
                                                        ((int[]) driverData[0])[13] == 0 ? 0
                                                        : ((int[]) driverData[0])[13] > 0 ? -1024 : 1024);
                                                if (jumpRequested) {
                                                    setState(driverData, 524288, 3);
                                                } else if (!boosting && !accelerating && !braking) {
                                                    if (!isEnabled && !drifting && !isFinished) {
                                                        if (hasPendingB) {
                                                            if (((int[]) driverData[0])[12] < 0) {
                                                                break;
                                                            }
                                                            animId = 101;
                                                            if (horizontalMode) {
                                                                removeState(driverData, 1);
                                                            }
                                                            setOffset(driverData, 1024, 0);
                                                            gearCooldown = 3;
                                                            // Below the cap the speed ramps as (car[0][21] % 3)
                                                            // * car[0][10], giving 0, 1 or 2 steps. With a step
                                                            // of 256 on tick 5 that is 512, and anything at or
                                                            // above 2304 is held at 2304.
                                                            setWidth(driverData, ((int[]) driverData[0])[12] >= 2304 ? 2304
                                                                    : ((int[]) driverData[0])[21] % gearCooldown * ((int[]) driverData[0])[10]);
                                                        } else if (crashing) {
                                                            if (((int[]) driverData[0])[12] > 0) {
                                                                break;
                                                            }
                                                            animId = 101;
                                                            if (horizontalMode) {
                                                                addState(driverData, 1);
                                                            }
                                                            setOffset(driverData, -1024, 0);
                                                            gearCooldown = 3;
                                                            setWidth(driverData, ((int[]) driverData[0])[12] <= -2304 ? -2304
                                                                    : ((int[]) driverData[0])[21] % 3 * ((int[]) driverData[0])[10]);
                                                        } else if (((int[]) driverData[0])[12] == 0
                                                                && ((int[]) driverData[0])[13] == 0) {
                                                            setOffset(driverData, 0, 0);
                                                            setState(driverData, 524288, 17);
                                                            break;
                                                        }
                                                    } else {
                                                        if (((int[]) driverData[0])[13] < 0) {
                                                            break;
                                                        }
                                                        animId = 101;
                                                        setOffset(driverData, 0, 1024);
                                                        if (drifting) {
                                                            if (((int[]) driverData[0])[12] > 0) {
                                                                break;
                                                            }
                                                            if (horizontalMode) {
                                                                addState(driverData, 1);
                                                            }
                                                            setOffset(driverData, -1024, 1024);
                                                            setWidth(driverData, ((int[]) driverData[0])[12] <= -2304 ? -2304
                                                                    : ((int[]) driverData[0])[21] % 3 * ((int[]) driverData[0])[10]);
                                                        } else if (isFinished) {
                                                            if (((int[]) driverData[0])[12] < 0) {
                                                                break;
                                                            }
                                                            if (horizontalMode) {
                                                                removeState(driverData, 1);
                                                            }
                                                            setOffset(driverData, 1024, 1024);
                                                            setWidth(driverData, ((int[]) driverData[0])[12] >= 2304 ? 2304
                                                                    : ((int[]) driverData[0])[21] % 3 * ((int[]) driverData[0])[10]);
                                                        }
                                                        pitTimer = 3;
                                                        setHeight(driverData, ((int[]) driverData[0])[13] >= 2304 ? 2304
                                                                : ((int[]) driverData[0])[21] % pitTimer * ((int[]) driverData[0])[11]);
                                                    }
                                                } else {
                                                    if (((int[]) driverData[0])[13] > 0) {
                                                        break;
                                                    }
                                                    animId = 101;
                                                    setOffset(driverData, 0, -1024);
                                                    if (accelerating) {
                                                        if (((int[]) driverData[0])[12] > 0) {
                                                            break;
                                                        }
                                                        if (horizontalMode) {
                                                            addState(driverData, 1);
                                                        }
                                                        setOffset(driverData, -1024, -1024);
                                                        setWidth(driverData, ((int[]) driverData[0])[12] <= -2304 ? -2304
                                                                : ((int[]) driverData[0])[21] % gearCooldown * ((int[]) driverData[0])[10]);
                                                    } else if (braking) {
                                                        if (((int[]) driverData[0])[12] < 0) {
                                                            break;
                                                        }
                                                        if (horizontalMode) {
                                                            removeState(driverData, 1);
                                                        }
                                                        setOffset(driverData, 1024, -1024);
                                                        setWidth(driverData, ((int[]) driverData[0])[12] >= 2304 ? 2304
                                                                : ((int[]) driverData[0])[21] % gearCooldown * ((int[]) driverData[0])[10]);
                                                    }
                                                    pitTimer = 3;
                                                    setHeight(driverData, ((int[]) driverData[0])[13] <= -2304 ? -2304
                                                            : ((int[]) driverData[0])[21] % pitTimer * ((int[]) driverData[0])[11]);
                                                }
                                                if (lastTarget != null) {
                                                    aimTowardTarget(driverData, 121, 1);
                                                } else {
                                                    playAnimation(driverData, animId, 1);
                                                }
                                                // Both speeds end the frame clamped to ±2304
                                                // whichever branch ran.
                                                if (((int[]) driverData[0])[12] <= -2304) {
                                                    setWidth(driverData, -2304);
                                                }
                                                if (((int[]) driverData[0])[12] >= 2304) {
                                                    setWidth(driverData, 2304);
                                                }
                                                if (((int[]) driverData[0])[13] <= -2304) {
                                                    setHeight(driverData, -2304);
                                                }
                                                if (((int[]) driverData[0])[13] >= 2304) {
                                                    setHeight(driverData, 2304);
                                                }
                                                break;
                                            }
                                        case 3:
                                            setOffset(driverData, ((int[]) driverData[0])[12] == 0 ? 0
                                                    : ((int[]) driverData[0])[12] > 0 ? -1024 : 1024,
                                                    ((int[]) driverData[0])[13] == 0 ? 0
                                                    : ((int[]) driverData[0])[13] > 0 ? -1024 : 1024);
                                            if (!boosting && !accelerating && !braking) {
                                                if (!isEnabled && !drifting && !isFinished) {
                                                    if (hasPendingB) {
                                                        if (((int[]) driverData[0])[12] < 0) {
                                                            break;
                                                        }
                                                        if (horizontalMode) {
                                                            removeState(driverData, 1);
                                                        }
                                                        setOffset(driverData, 1024, 0);
                                                        gearCooldown = 3;
                                                        setWidth(driverData, ((int[]) driverData[0])[12] >= 2304 ? 2304
                                                                : ((int[]) driverData[0])[21] % gearCooldown * ((int[]) driverData[0])[10]);
                                                    } else if (crashing) {
                                                        if (((int[]) driverData[0])[12] > 0) {
                                                            break;
                                                        }
                                                        if (horizontalMode) {
                                                            addState(driverData, 1);
                                                        }
                                                        setOffset(driverData, -1024, 0);
                                                        gearCooldown = 3;
                                                        setWidth(driverData, ((int[]) driverData[0])[12] <= -2304 ? -2304
                                                                : ((int[]) driverData[0])[21] % 3 * ((int[]) driverData[0])[10]);
                                                    } else if (((int[]) driverData[0])[12] == 0 && ((int[]) driverData[0])[13] == 0) {
                                                        setOffset(driverData, 0, 0);
                                                    }
                                                } else {
                                                    if (((int[]) driverData[0])[13] < 0) {
                                                        break;
                                                    }
                                                    setOffset(driverData, 0, 1024);
                                                    if (drifting) {
                                                        if (((int[]) driverData[0])[12] > 0) {
                                                            break;
                                                        }
                                                        if (horizontalMode) {
                                                            addState(driverData, 1);
                                                        }
                                                        setOffset(driverData, -1024, 1024);
                                                        setWidth(driverData, ((int[]) driverData[0])[12] <= -2304 ? -2304
                                                                : ((int[]) driverData[0])[21] % 3 * ((int[]) driverData[0])[10]);
                                                    } else if (isFinished) {
                                                        if (((int[]) driverData[0])[12] < 0) {
                                                            break;
                                                        }
                                                        if (horizontalMode) {
                                                            removeState(driverData, 1);
                                                        }
                                                        setOffset(driverData, 1024, 1024);
                                                        setWidth(driverData, ((int[]) driverData[0])[12] >= 2304 ? 2304
                                                                : ((int[]) driverData[0])[21] % 3 * ((int[]) driverData[0])[10]);
                                                    }
                                                    pitTimer = 3;
                                                    setHeight(driverData, ((int[]) driverData[0])[13] >= 2304 ? 2304
                                                            : ((int[]) driverData[0])[21] % pitTimer * ((int[]) driverData[0])[11]);
                                                }
                                            } else {
                                                if (((int[]) driverData[0])[13] > 0) {
                                                    break;
                                                }
                                                setOffset(driverData, 0, -1024);
                                                if (accelerating) {
                                                    if (((int[]) driverData[0])[12] > 0) {
                                                        break;
                                                    }
                                                    if (horizontalMode) {
                                                        addState(driverData, 1);
                                                    }
                                                    setOffset(driverData, -1024, -1024);
                                                    setWidth(driverData, ((int[]) driverData[0])[12] <= -2304 ? -2304
                                                            : ((int[]) driverData[0])[21] % gearCooldown * ((int[]) driverData[0])[10]);
                                                } else if (braking) {
                                                    if (((int[]) driverData[0])[12] < 0) {
                                                        break;
                                                    }
                                                    if (horizontalMode) {
                                                        removeState(driverData, 1);
                                                    }
                                                    setOffset(driverData, 1024, -1024);
                                                    setWidth(driverData, ((int[]) driverData[0])[12] >= 2304 ? 2304
                                                            : ((int[]) driverData[0])[21] % gearCooldown * ((int[]) driverData[0])[10]);
                                                }
                                                pitTimer = 3;
                                                setHeight(driverData, ((int[]) driverData[0])[13] <= -2304 ? -2304
                                                        : ((int[]) driverData[0])[21] % pitTimer * ((int[]) driverData[0])[11]);
                                            }
                                            // When lapDone holds and a full sprite cycle has
                                            // elapsed, hasTarget and the tick count are cleared
                                            // and action 108 starts.
                                            if (lapDone && ((int[]) driverData[0])[21] >= ((Sprite) driverData[10]).getFrameCount()) {
                                                hasTarget = false;
                                                ((int[]) driverData[0])[21] = 0;
                                                aimTowardTarget(driverData, 108, 0);
                                                defendTicks(driverData, 0, 108);
                                            }
                                            if (((int[]) driverData[0])[12] <= -2304) {
                                                setWidth(driverData, -2304);
                                            }
                                            if (((int[]) driverData[0])[12] >= 2304) {
                                                setWidth(driverData, 2304);
                                            }
                                            if (((int[]) driverData[0])[13] <= -2304) {
                                                setHeight(driverData, -2304);
                                            }
                                            if (((int[]) driverData[0])[13] >= 2304) {
                                                setHeight(driverData, 2304);
                                            }
                                            break;
                                        case 8:
                                            if (isAnimFinished(driverData) && hasBonus) {
                                                playAnimation(driverData, getLayer(driverData), 0);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // keep the body inside the visible area
                                    if (((int[]) driverData[9])[1] - GameState.cameraY <= (getScratchPos(driverData)[1] >> 8) + 9
                                            && ((int[]) driverData[0])[13] < 0) {
                                        setY(driverData, GameState.cameraY + (((int[]) driverData[9])[3] - ((int[]) driverData[9])[1]));
                                        setHeight(driverData, 0);
                                    }
                                    // The bottom limit is worldBounds[3] less the current fall
                                    // step in pixels (car[0][13] >> 8), so the body stops before
                                    // the step would cross it.
                                    if (((int[]) driverData[9])[3] - GameState.cameraY >= GameState.worldBounds[3] - (((int[]) driverData[0])[13] >> 8) - GameState.cameraY
                                            && ((int[]) driverData[0])[13] > 0) {
                                        setY(driverData, GameState.worldBounds[3] - (((int[]) driverData[0])[13] >> 8));
                                        setHeight(driverData, 0);
                                    }
                                    if (((int[]) driverData[9])[0] - GameState.cameraX <= getScratchPos(driverData)[0] >> 8 && ((int[]) driverData[0])[12] < 0) {
                                        setX(driverData, ((int[]) driverData[0])[7] + (getScratchPos(driverData)[0] >> 8));
                                        setWidth(driverData, 0);
                                        setOffset(driverData, 0, ((int[]) driverData[0])[11]);
                                    }
                                    // The right check subtracts one step of horizontal speed from
                                    // the right edge before comparing with SCREEN_WIDTH.
                                    if (((int[]) driverData[9])[2] - (((int[]) driverData[0])[12] >> 8) - GameState.cameraX
                                            >= ScreenLayout.SCREEN_WIDTH - (getScratchPos(driverData)[0] >> 8) && ((int[]) driverData[0])[12] > 0) {
                                        setX(driverData, ((int[]) driverData[0])[7] - (getScratchPos(driverData)[0] >> 8));
                                        setWidth(driverData, 0);
                                        setOffset(driverData, 0, ((int[]) driverData[0])[11]);
                                    }
                                    if (idCounter > 0) {
                                        resetRequested = true;
                                    }
                                    // The tiles are sampled at the player's centre x and this
                                    // body's top and bottom rows. Pixels map to tiles by / 20, so
                                    // (105, 63) is tile (5, 3). Tile kind 1 blocks vertical motion
                                    // toward it.
                                    bufferIndex = GameState.tileAt(getCenterX(player) / 20, ((int[]) driverData[9])[1] / 20);
                                    queuedCount = GameState.tileAt(getCenterX(player) / 20, ((int[]) driverData[9])[3] / 20);
                                    if (bufferIndex == 1 && ((int[]) driverData[0])[13] <= 0 || queuedCount == 1 && ((int[]) driverData[0])[13] >= 0) {
                                        setHeight(driverData, 0);
                                        setOffset(driverData, ((int[]) driverData[0])[10], 0);
                                    }
                                    // The columns just outside the left and right edges are
                                    // sampled at the player's centre y. A kind-1 tile there undoes
                                    // this step's horizontal move.
                                    leftEdgeTile = GameState.tileAt((((int[]) driverData[9])[0] - 1) / 20, getCenterY(player) / 20);
                                    downKind = GameState.tileAt((((int[]) driverData[9])[2] + 1) / 20, getCenterY(player) / 20);
                                    if (leftEdgeTile == 1 && ((int[]) driverData[0])[12] < 0 || downKind == 1 && ((int[]) driverData[0])[12] > 0) {
                                        if (leftEdgeTile == 1 && ((int[]) driverData[0])[12] < 0) {
                                            setX(driverData, ((int[]) driverData[0])[7] + (getScratchPos(driverData)[0] >> 8)
                                                    - (((int[]) driverData[0])[12] >> 8));
                                        }
                                        if (downKind == 1 && ((int[]) driverData[0])[12] > 0) {
                                            setX(driverData, ((int[]) driverData[0])[7] - (getScratchPos(driverData)[0] >> 8)
                                                    - (((int[]) driverData[0])[12] >> 8));
                                        }
                                        setWidth(driverData, 0);
                                        setOffset(driverData, 0, ((int[]) driverData[0])[11]);
                                    }
                                    // These tiles are one column right of the body, one tile
                                    // inside the player's top and bottom. If exactly one is kind 1
                                    // and the body is idle, it is nudged 40 pixels (two tiles)
                                    // away from it.
                                    int upperTile = GameState.tileAt((((int[]) driverData[9])[2] + 20) / 20, (((int[]) player[9])[1] + 20) / 20);
                                    bottomEdgeTile = GameState.tileAt((((int[]) driverData[9])[2] + 20) / 20, (((int[]) player[9])[3] - 20) / 20);
                                    if ((upperTile == 1 || bottomEdgeTile == 1) && isIdle(driverData)) {
                                        if (upperTile == 1 && bottomEdgeTile != 1) {
                                            setY(driverData, ((int[]) driverData[0])[8] + 40);
                                        }
                                        if (upperTile != 1 && bottomEdgeTile == 1) {
                                            setY(driverData, ((int[]) driverData[0])[8] - 40);
                                        }
                                    }
                                    // Command 1003 is sent when a kind-20 tile touches the body
                                    // after its left edge has reached the camera's left edge, or
                                    // its top edge has reached the top in horizontal mode.
                                    if (((int[]) driverData[9])[0] - GameState.cameraX <= 0 && (downKind == 20 || bottomEdgeTile == 20 || upperTile == 20)) {
                                        applyCommand(player, 1003, ((int[]) driverData[6])[5], 0, 0, driverData);
                                    }
                                    if (horizontalMode && ((int[]) driverData[9])[1] - GameState.cameraY <= 0 && bufferIndex == 20) {
                                        applyCommand(player, 1003, ((int[]) driverData[6])[5], 0, 0, driverData);
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    // The foot tile is kept for the next frame's solid check in sub-state 1.
                    lastRightTile = queuedCount;
                    applyPendingMove(carData);
                    isDirty = false;
                    eventBlocked = false;
                    turnLocked = false;
                    // idCounter counts down once per frame and stops at zero. While it is
                    // positive, hits are refused and resets requested.
                    if (idCounter > 0) {
                        idCounter--;
                    }
                    // handle bits that were set last frame but are clear now
                    if ((lockMask & ~inputMask) != 0) {
                        int released = lockMask & ~inputMask;
                        Object[] playerRef = player;
                        int pendingBits = released;
                        Object[] target = playerRef;
                        if ((pendingBits & 4) != 0) {
                            cursorMoved = false;
                        }
                        if ((pendingBits & 0x80) != 0) {
                            cursorMoved = false;
                        }
                        if ((pendingBits & 2) != 0) {
                            baseY = 768;
                            GameState.updateGravity();
                            // baseY is reset to 768 and gravity recomputed first. The body is
                            // stood on its bottom edge and flag 2 dropped only if baseY is still
                            // 768 after updateGravity.
                            if (baseY == 768 && testFlag(target, 2)) {
                                setY(target, ((int[]) target[9])[3]);
                                removeState(target, 2);
                                updateBounds(target);
                            }
                            if (((int[]) target[0])[18] == 131072) {
                                setOffset(target, 0, baseY);
                            } else if (((int[]) target[0])[19] == 3) {
                                setTargetX(target, 0);
                            }
                        }
                    }
                    // The order matters: lockMask must take this frame's bits before inputMask is
                    // cleared, or next frame's release check would compare against zero.
                    lockMask = inputMask;
                    inputMask = 0;
                    // Neighbour checks are skipped during the end sequence (458752).
                    if (((int[]) carData[0])[18] != 458752) {
                        checkNeighbors(GameState.world, carData, 0);
                    }
                    break;
                }
            case 1:
                {
                    Object[] car = carData;
                    int state = ((int[]) carData[0])[18];
                    int subState = ((int[]) car[0])[19];
                    switch (subEvent) {
                        case 6:
                        case 205:
                            // A hit is accepted only when idCounter has run out, the sub-state is
                            // not 18 or 19, and the state is not 327680. At least 2 *
                            // ANIM_FRAMES_DEFAULT frames must also have passed since car[6][32],
                            // or car[6][32] is 0. Accepting sets the hit state, then the state
                            // rules below decide the result.
                            if (idCounter <= 0 && ((int[]) car[0])[19] != 18 && ((int[]) car[0])[19] != 19
                                    && (GameState.frameCount - ((int[]) car[6])[32] >= ScreenLayout.ANIM_FRAMES_DEFAULT << 1 || ((int[]) car[6])[32] == 0)
                                    && ((int[]) car[0])[18] != 327680) {
                                setHitState(car, Integer.MIN_VALUE);
                                break;
                            }
                            return false;
                        case 7:
                            if (((int[]) car[0])[18] != 65536 && ((int[]) car[0])[18] != 131072
                                    && ((int[]) car[0])[18] != 196608) {
                                return false;
                            }
                            return true;
                        case 8:
                            if (hasFlag(car, 1) && lastTarget != null) {
                                return true;
                            }
                            return false;
                        case 9:
                            if (eventBlocked) {
                                return false;
                            }
                            // Sub-event 9 is refused while eventBlocked is set, or when a typed
                            // tile lies on the side sampled for the current facing.
                            if ((isBusy(car) && (isTypeB(downKind) || isTypeB(queuedCount)) || isIdle(car) && (isTypeA(leftEdgeTile) || isTypeA(queuedCount)) ? 1 : 0) != 0) {
                                return false;
                            }
                            break;
                        default:
                            break;
                    }
                    switch (state) {
                        case 458752:
                            // In the end sequence only sub-state 701 accepts anything: 706 on
                            // type-2 levels, 702 on others.
                            switch (subState) {
                                case 701:
                                    if (GameState.levelTypes[GameState.currentLevel] == 2) {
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
                                // Outside the end sequence every query is accepted, and sub-state
                                // 5 is released first.
                                case 5:
                                    releaseState(car, true);
                                    return true;
                                default:
                                    return true;
                            }
                    }
                }
            case 2:
                // Physics messages carry their own argument and sub-event; the state machine is
                // not consulted.
                Physics.onMessage(carData, arg, subEvent);
                break;
            default:
                DriverStateMachine.onEvent(carData, event);
                break;
        }
        return true;
    }
}
