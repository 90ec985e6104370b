public final class GameActions implements Config, ScreenLayout, Map {
    static Object[][] playerSlots = new Object[4][];
    static Object[] playerState;
    private static int[] scratch = new int[4];
    static Object[][] cachedObjects = new Object[25][];
    static int[] cachedSpriteKeys = new int[25];
    static boolean paused = false;
    public static int marginX = 13;
    public static int brakeRate = 15;
    public static int baseWidth = 9;
    public static int defaultScale = 1;
    public static int acceleration = 2;
    public static int baseRate = 6;
    public static boolean crashing;
    public static boolean hasPendingB;
    public static boolean isActive;
    public static boolean gameOver;
    public static boolean isMoving;
    public static boolean isFinished;
    public static boolean isDamaged;
    public static boolean isAnimating;
    public static boolean finished;
    public static int currentIndex = -1;
    static Object[][][] layers = new Object[15][][];
    static int[] costTable = new int[150];
    static byte[] pathData;
    static int[] bounds = new int[4];
    static int queuedCount;
    public static int defaultTicks = -86065491;
    public static boolean cameraLocked = false;
    static final int[] defaultBounds = {-86065491, -86065491, 5};
    static boolean isDirty = false;
    static int idCounter;
    static boolean hasTarget = false;
    static boolean flagged = false;
    static boolean dirtyY = false;
    static int commandX;
    static final int[] bounds2 = {3, 0, 30, 2, 30, 100, 1, 100, 160, 0, 160, 200};
    /**
     * Integer math truncates, so CELL_SIZE 20 gives 36 for each entry.
     */
    public static final int[] defaultOffsets = {CELL_SIZE * 18 / 10, CELL_SIZE * 18 / 10, CELL_SIZE * 18 / 10};
    static long lastTapTime = -1L;
    static final int[] rowLimits;
    private static int formationCount;
    private static boolean isFormation;

    /**
     * Returns false only in state 7 while the target is 1006, and in state 8. Every other path
     * returns true.
     */
    public static boolean updateState(Object[] obj, int state) {
        switch (state) {
            case 0: {
                // While the player's [18] holds 458752, the whole update is skipped.
                if (((int[]) playerState[0])[18] == 458752) {
                    return true;
                }
                // The child in slot [8][0] advances only while present and without state 4096. Its
                // [21] counts its ticks.
                if (((Object[][]) obj[8])[0] != null && !hasState(((Object[][]) obj[8])[0], 4096)) {
                    ((int[]) ((Object[][]) obj[8])[0][0])[21]++;
                    Animator.tick(((Object[][]) obj[8])[0]);
                    computeDrawBox(((Object[][]) obj[8])[0]);
                    boolean flag = false;
                    // The child settles only after more than 6 ticks, with [13] positive and a
                    // cell value of at least 20 under its centre. It is then raised 100 and the
                    // flag lets the overlap test below run.
                    if (((int[]) ((Object[][]) obj[8])[0][0])[21] > 6 && ((int[]) ((Object[][]) obj[8])[0][0])[13] > 0 && cellAt(getCenterX(((Object[][]) obj[8])[0]), getCenterY(((Object[][]) obj[8])[0])) >= 20) {
                        flag = true;
                        setY(((Object[][]) obj[8])[0], ((int[]) ((Object[][]) obj[8])[0][0])[8] - 100);
                        scrollToBottom(((Object[][]) obj[8])[0]);
                    }
                    boolean overlap;
                    // only an overlap with the player triggers the command
                    if (((overlap = rectsOverlap((int[]) ((Object[][]) obj[8])[0][9], (int[]) playerState[9])) || flag) && overlap) {
                        applyCommand(playerState, 1025, 125, 0, 0, obj);
                    }
                }
                // In 116 the object waits for its child to be gone or to carry state 4096 before
                // it is killed. Each tick here returns without movement or collision.
                if (((int[]) obj[0])[19] == 116) {
                    if (((Object[][]) obj[8])[0] == null || hasState(((Object[][]) obj[8])[0], 4096)) {
                        kill(obj);
                    }
                    return true;
                }
                moveWithRadius(obj, 0, 0);
                // Vertical proximity check, true when the two y values are within 60. For type 3
                // it instead needs the player's y minus obj's y to fall between 20 and
                // SCREEN_HEIGHT, as isBetween tests it.
                boolean flag2 = Math.abs(((int[]) obj[0])[8] - ((int[]) playerState[0])[8]) <= 60;
                if (((int[]) obj[7])[6] == 3) {
                    flag2 = isBetween(((int[]) playerState[0])[8] - ((int[]) obj[0])[8], 20, SCREEN_HEIGHT);
                }
                switch (((int[]) obj[0])[19]) {
                    case 1: {
                        // True when either the left or the right edge of the player rect is not
                        // outside obj's bounds.
                        boolean flag3 = !isOutsideBounds(obj, ((int[]) playerState[9])[0]) || !isOutsideBounds(obj, ((int[]) playerState[9])[2]);
                        if (((int[]) obj[7])[6] == 2 || ((int[]) obj[7])[6] == 3) {
                            flag3 |= (distanceBetween(obj, playerState) < 80);
                        }
                        if (flag3 && flag2) {
                            setTargetX(obj, 110);
                            break;
                        }
                        break;
                    }
                    case 106: {
                        // [21] counts ticks in the current target. Nothing happens in 106 until 15
                        // have passed.
                        if (((int[]) obj[0])[21] >= 15) {
                            if (distanceBetween(obj, playerState) > 20 && (!isOutsideBounds(obj, ((int[]) playerState[9])[0]) || !isOutsideBounds(obj, ((int[]) playerState[9])[2]))) {
                                setTargetX(obj, 110);
                            } else {
                                if (((int[]) obj[7])[6] == 2 || ((int[]) obj[7])[6] == 3) {
                                    if (((int[]) obj[0])[21] > CELL_SIZE) {
                                        setTargetX(obj, 1000);
                                    }
                                } else {
                                    updateFacing(obj, playerState);
                                    ((int[]) obj[0])[21] = 0;
                                    if (distanceBetween(obj, playerState) < 20 && flag2) {
                                        setTargetX(obj, 109);
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 109: {
                        if (rectsOverlap((int[]) obj[9], (int[]) playerState[9])) {
                            applyCommand(playerState, 1025, 125, 0, 0, obj);
                            break;
                        }
                        setTargetX(obj, 1);
                        break;
                    }
                    case 110: {
                        if (isBehindTarget(obj)) {
                            updateFacing(obj, playerState);
                            if (((int[]) obj[7])[6] == 0) {
                                clampToBounds(obj);
                                setTargetX(obj, 106);
                                break;
                            }
                        }
                        if (((int[]) obj[7])[6] == 1) {
                            if (distanceBetween(obj, playerState) < 80) {
                                setTargetX(obj, 1001);
                            }
                        } else if (((int[]) obj[7])[6] == 2) {
                            if (distanceBetween(obj, playerState) < 80) {
                                setTargetX(obj, 1000);
                            }
                        } else if (((int[]) obj[7])[6] == 3) {
                            if (distanceBetween(obj, playerState) < 160 && pointInRect(((int[]) obj[0])[7], ((int[]) obj[0])[8], (int[]) GameBoard.cellDefs[9])) {
                                setTargetX(obj, 1000);
                            }
                        } else if (((int[]) obj[7])[6] == 4) {
                            if (distanceBetween(obj, playerState) < 120 && isRectInsideBounds((int[]) obj[9])) {
                                setTargetX(obj, 1008);
                            } else if (isBehindTarget(obj)) {
                                setTargetX(obj, 1010);
                            }
                        } else if (rectsOverlap((int[]) obj[9], (int[]) playerState[9])) {
                            setTargetX(obj, 109);
                        } else {
                            // A running timer cuts the offset from 1024 to 256.
                            if (getTimer(obj) > 0) {
                                moveByOffset(obj, 256, 0);
                            } else {
                                moveByOffset(obj, 1024, 0);
                            }
                            if (!flag2) {
                                setTargetX(obj, 1);
                            } else if (!isCloserTo(playerState, obj)) {
                                setTargetX(obj, 106);
                            }
                        }
                        break;
                    }
                    case 1000: {
                        int[] rect = new int[]{-10, ((int[]) obj[0])[7], ((int[]) obj[0])[8], 0, ((int[]) obj[0])[16] & 1, 0};
                        ((Object[][]) obj[8])[0] = createTemplate();
                        initObject(((Object[][]) obj[8])[0], -5, rect, getCurrentPath(obj));
                        setMode(((Object[][]) obj[8])[0], 11);
                        int[] rect2 = (int[]) obj[9];
                        setPosition(((Object[][]) obj[8])[0], getRectCenterX(rect2), getRectCenterY(rect2));
                        // The destination is relative to the obj rect's centre and aims at the
                        // player's x and 20 below the top of the player rect. With player x 200
                        // and centre x 150, destX is 50.
                        int destX = ((int[]) playerState[0])[7] - getRectCenterX(rect2);
                        int destY = ((int[]) playerState[9])[1] + 20 - getRectCenterY(rect2);
                        // destZ is used only by the placeAt path for type 2. The other types move
                        // towards destX and destY only.
                        int destZ = CELL_SIZE + 3;
                        if (((int[]) obj[7])[6] == 2) {
                            placeAt(((Object[][]) obj[8])[0], destX, destY, destZ);
                            break;
                        } else {
                            moveTowards(((Object[][]) obj[8])[0], destX, destY);
                            break;
                        }
                    }
                    case 1001: // 1001/1002 both handle this state
                    case 1002: {
                        if (rectsOverlap((int[]) obj[9], (int[]) playerState[9])) {
                            setTargetX(obj, 1003);
                        } else if (isInRange2(obj)) {
                            setTargetX(obj, 110);
                        }
                        break;
                    }
                    case 1003: {
                        markFinished();
                        if (rectsOverlap((int[]) obj[9], (int[]) playerState[9])) {
                            // Fires once every 16 ticks of [21], at 14, 30, 46 and so on. This
                            // spaces out the repeated command while the rects keep overlapping.
                            if (((int[]) obj[0])[21] % 16 == 14) {
                                setTargetX(obj, 1004);
                                applyCommand(playerState, 1025, 125, 0, 0, obj);
                            }
                        } else {
                            setTargetX(obj, 1);
                        }
                        // The player at the last index of layer 4 drops back to mode 0.
                        if (getLayer(playerState) == 4 && isAtLastIndex(playerState)) {
                            setMode(playerState, 0);
                        }
                        // finished wins over hasPendingB and crashing, so the player move only
                        // runs while not finished.
                        if (finished) {
                            setTargetX(obj, 1005);
                            break;
                        } else if (hasPendingB || crashing) {
                            moveTo(playerState, 65536, 1);
                            break;
                        }
                        break;
                    }
                    case 1004: {
                        if (getLayer(playerState) == 4) {
                            if (isAtLastIndex(playerState)) {
                                setMode(playerState, 0);
                            }
                        } else if (getLayer(playerState) != 0) {
                            setMode(playerState, 4);
                        }
                        if (!flag2) {
                            setTargetX(obj, 1);
                        } else if (!isCloserTo(playerState, obj)) {
                            setTargetX(obj, 106);
                        }
                        markFinished();
                        break;
                    }
                    case 1005: {
                        markFinished();
                        if (getLayer(playerState) == 13 && isAtLastIndex(playerState)) {
                            setTargetX(obj, 1006);
                        }
                        break;
                    }
                    case 1006: {
                        if (getLayer(obj) == 4 && isAtLastIndex(obj)) {
                            // Each pass at the last index of layer 4 removes 250. With 600 the
                            // values go 350, then 100, then -150, and the third pass kills the
                            // object and leaves marker 2.
                            addValueAt(obj, -250);
                            if (getValueAt(obj) > 0) {
                                scrollToBottom(obj);
                                setTargetX(obj, 106);
                            } else {
                                kill(obj);
                                createMarkerAt(obj, 2);
                            }
                        } else {
                            setMode(obj, 4);
                            // Positive width when the player is left of obj, negative otherwise.
                            if (((int[]) playerState[0])[7] < ((int[]) obj[0])[7]) {
                                setWidth(obj, 2560);
                            } else {
                                setWidth(obj, -2560);
                            }
                            if (isBusy(playerState)) {
                                removeState(obj, 1);
                            } else {
                                addState(obj, 1);
                            }
                            scrollToBottom(obj);
                        }
                        // Runs on every 1006 tick, on both branches.
                        setModeFlags(playerState, 0, 0);
                        break;
                    }
                    case 115: {
                        if (((int[]) obj[0])[21] == 4) {
                            createMarkerAt(obj, 2);
                        }
                        break;
                    }
                }
                // Collision is resolved only for passable objects in states below 1001.
                if (isPassable(obj) && ((int[]) obj[0])[19] < 1001) {
                    resolveCollision(obj, false, true);
                }
                // While in 1003, 1004 or 1005, a type-13 sprite on layer 17 is kept at the
                // player's x and 30 less than the player rect's top. A live one already in layer
                // slot 0 is reset instead of spawning another.
                if (((int[]) obj[0])[19] == 1003 || ((int[]) obj[0])[19] == 1005 || ((int[]) obj[0])[19] == 1004) {
                    Object[] obj2;
                    if ((obj2 = (getLayerObject(obj, 0))) != null && !hasState(obj2, 4096) && getCurrentPath(obj2) == GameBoard.spriteTypes[13] && getLayer(obj2) == 17) {
                        reset(obj2);
                    } else {
                        createSpriteAt(obj, ((int[]) playerState[0])[7], ((int[]) playerState[9])[1] - 30, 13, 17, 0);
                    }
                }
                applyPendingMove(obj);
                break;
            }
            case 2: {
                switch (((int[]) obj[0])[19]) {
                    case 106: {
                        updateFacing(obj, playerState);
                        break;
                    }
                    case 1: {
                        break;
                    }
                    case 110: {
                        updateFacing(obj, playerState);
                        setMode(obj, 1);
                        moveByOffset(obj, 1024, 0);
                        return true;
                    }
                    case 109: {
                        clearOffsets(obj);
                        updateFacing(obj, playerState);
                        setModeFlags(obj, 2, 106);
                        return true;
                    }
                    case 1000: {
                        clearOffsets(obj);
                        updateFacing(obj, playerState);
                        setModeFlags(obj, 10, 106);
                        return true;
                    }
                    case 1001: {
                        clearOffsets(obj);
                        setModeFlags(obj, 2, 1002);
                        return true;
                    }
                    case 1002: {
                        setMode(obj, 2);
                        return true;
                    }
                    case 1003: {
                        clearOffsets(obj);
                        setFrameAndMode(obj, 2);
                        clearOffsets(playerState);
                        scrollToBottom(playerState);
                        return true;
                    }
                    case 1004: {
                        setModeFlags(obj, 2, 1003);
                        setMode(playerState, 4);
                        return true;
                    }
                    case 1005: {
                        markFinished();
                        updateFacing(playerState, obj);
                        setMode(playerState, 13);
                        ((int[]) obj[6])[0] = 0;
                        ((int[]) obj[6])[1] = 0;
                        return true;
                    }
                    case 116: {
                        kill(obj);
                        spawnWanderer(obj, 15);
                        return true;
                    }
                    case 115: {
                        clearOffsets(obj);
                        setModeFlags(obj, 3, 116);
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
                // Only targets 106 and 1 reach this reset. Every other case, default included, has
                // already returned true.
                setMode(obj, 0);
                clearOffsets(obj);
                break;
            }
            case 7: {
                // Answers false only for 1006, so that state is exempt.
                return ((int[]) obj[0])[19] != 1006;
            }
            case 8: {
                return false;
            }
            case 11: {
                moveWithRadius(obj, 0, 0);
                resolveCollision(obj, false, true);
                break;
            }
            case 1002:
            case 1017: {
                // When state 65536 is set and this hit would bring the value to zero or below,
                // only the timer is set and nothing is subtracted. With value 10 and commandX 10
                // the value stays 10.
                if (hasState(obj, 65536) && getValueAt(obj) - commandX <= 0) {
                    setTimer(obj, 4);
                } else if (isPassable(obj) && ((int[]) obj[0])[19] != 116) {
                    addValueAt(obj, -commandX);
                    if (getValueAt(obj) <= 0) {
                        setTargetX(obj, 115);
                    } else {
                        setTimer(obj, 4);
                        // A hit that leaves the object alive while in 106 restarts its 15-tick
                        // wait.
                        if (((int[]) obj[0])[19] == 106) {
                            ((int[]) obj[0])[21] = 0;
                        }
                    }
                }
                break;
            }
            case -2:
            case -1: {
                if (((int[]) obj[7])[6] == 3) {
                    addState(obj, 2);
                } else {
                    scrollToBottom(obj);
                }
                setNextValue(obj, ((int[]) obj[7])[9]);
                setTargetX(obj, 1);
                ((int[]) obj[0])[9] = 202;
                break;
            }
        }
        return true;
    }

    public static void postUpdate(Object[] obj) {
        // The timer is read once, and the volume or release choice below uses that value.
        int timer = getTimer(obj);
        if (((int[]) obj[0])[19] != 116) {
            stepMotion(obj);
        }
        if (timer > 0) {
            setVolume(obj, 128);
        } else {
            releaseSelection(obj);
        }
        if (((Object[][]) obj[8])[0] != null && !hasState(((Object[][]) obj[8])[0], 4096)) {
            ((Sprite) ((Object[][]) obj[8])[0][10]).flip = ((int[]) ((Object[][]) obj[8])[0][0])[16] & 1;
            stepMotion(((Object[][]) obj[8])[0]);
            releaseSelection(((Object[][]) obj[8])[0]);
        }
    }

    static boolean tickMove(Object[] obj) {
        if (((Sprite) obj[10]).kind == 0) {
            int range;
            // Clamps the gain so the player's value never exceeds its next value. With value 90,
            // next 100 and [6][0] 25, only 10 is added.
            if ((range = ((int[]) obj[6])[0]) + getValueAt(GameBoard.playerObject) > getNextValue(GameBoard.playerObject)) {
                range = getNextValue(GameBoard.playerObject) - getValueAt(GameBoard.playerObject);
            }
            addValueAt(GameBoard.playerObject, range);
        } else if (((Sprite) obj[10]).kind == 1) {
            GameBoard.refreshNeeded = true;
        }
        // Ensures the player's [6][3] is at least 2 after pickup.
        if (((int[]) GameBoard.playerObject[6])[3] <= 0) {
            ((int[]) GameBoard.playerObject[6])[3] = 2;
        }
        setTargetX(obj, 3);
        long time;
        // The hint is shown at most once per 1000 units of currentTime, and lastRefresh is moved
        // only when it shows.
        if ((time = GameBoard.currentTime()) - GameBoard.lastRefresh >= 1000L) {
            GameBoard.showHint(8);
            GameBoard.lastRefresh = time;
        }
        return true;
    }

    static void spawnWanderer(Object[] obj, int value) {
        if (((int[]) obj[0])[5] != 70) {
            GameBoard.statsCounter++;
        }
        Canvas.randomRange(0, 100);
        // When [0][5] is 70 this is a single formation member. It does not bump statsCounter, uses
        // mode 6 and keeps the source sprite's kind.
        if (((int[]) obj[0])[5] == 70) {
            formationCount = 1;
        } else {
            formationCount = 0;
            // Each of value rolls adds one member with chance 70 in 100. For 15 rolls that
            // averages about 10.5, and 0 rolls give none.
            for (int i = 0; i < value; ++i) {
                if (Canvas.randomRange(0, 100) < 70) {
                    ++formationCount;
                }
            }
        }
        Object[] obj2 = spawnObject(32, ((int[]) obj[0])[7], ((int[]) obj[0])[8], 0, 0, GameBoard.spriteTypes[26]);
        isFormation = false;
        if (((int[]) obj[0])[5] == 70) {
            isFormation = true;
        }
        ((int[]) obj2[6])[0] = 125;
        ((int[]) obj2[6])[1] = 76800;
        ((int[]) obj2[6])[2] = 100;
        ((int[]) obj2[6])[3] = Canvas.randomRange(-10, 10);
        ((int[]) obj2[6])[4] = Canvas.randomRange(-10, 10);
        ((int[]) obj2[0])[7] = (((int[]) obj[9])[0] + ((int[]) obj[9])[2]) >> 1;
        ((int[]) obj2[0])[8] = (((int[]) obj[9])[1] + ((int[]) obj[9])[3]) >> 1;
        setFlag(obj2, 2);
        int mode = Canvas.randomRange(0, 3);
        if (((int[]) obj[0])[5] == 70) {
            mode = 6;
        }
        setMode(obj2, mode);
        int randomRange = Canvas.randomRange(0, 100);
        // Java shifts after dividing and compares last, so the odds are (100 * missing / next) >>
        // 2. With next 200 and value 100 that is 50 >> 2 = 12, so kind 0 needs a roll below 12.
        // The && keeps the division from running when [0][5] is 70; otherwise
        // getNextValue(playerState) must not be zero.
        if (((int[]) obj[0])[5] != 70 && randomRange < 100 * (getNextValue(playerState) - getValueAt(playerState)) / getNextValue(playerState) >> 2) {
            ((Sprite) obj2[10]).kind = 0;
        } else {
            ((Sprite) obj2[10]).kind = ((((int[]) obj[0])[5] == 70) ? ((Sprite) obj[10]).kind : 1);
        }
        ((int[]) GameBoard.playerObject[6])[10] += 3;
        GameBoard.refreshNeeded = true;
    }

    static void moveFormation(Object[] obj) {
        if (isFormation) {
            int x = ((int[]) obj[0])[7] - GameBoard.originX;
            int x2 = ((int[]) obj[0])[8] - GameBoard.originY;
            Sprite sprite = (Sprite) obj[10];
            sprite.screenX = x;
            sprite.screenY = x2;
            ((Sprite) obj[10]).refresh();
        } else {
            ((Sprite) obj[10]).kind = 1;
            // Draws half the count, rounded up, so 7 gives 4 and 0 draws nothing. Each copy is
            // spread by [22] times the [6][3] and [6][4] drift over 500, plus up to 10 of jitter.
            int count = formationCount / 2 + formationCount % 2;
            for (int i = 0; i < count; ++i) {
                int randomRange2 = ((int[]) obj[0])[7] + ((int[]) obj[0])[22] * ((int[]) obj[6])[3] / 500 + Canvas.randomRange(-10, 10);
                int randomRange3 = ((int[]) obj[0])[8] + ((int[]) obj[0])[22] * ((int[]) obj[6])[4] / 500 + Canvas.randomRange(-10, 10);
                ((Sprite) obj[10]).painter.draw(Canvas.layerId, 0, randomRange2 - GameBoard.originX, randomRange3 - GameBoard.originY, 0, 0, 0);
            }
        }
    }

    /**
     * Cycle driven by overlap with the player. 0 goes to 1 on overlap, and 1 or 2 go to 3 once the
     * overlap ends.
     */
    public static boolean updateTransitions(Object[] obj, int state) {
        switch (state) {
            case 0: {
                switch (((int[]) obj[0])[19]) {
                    case 2: {
                        if (!rectsOverlap((int[]) obj[9], (int[]) playerState[9])) {
                            setTargetX(obj, 3);
                            break;
                        }
                        break;
                    }
                    case 0: {
                        if (rectsOverlap((int[]) obj[9], (int[]) playerState[9])) {
                            setTargetX(obj, 1);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (!rectsOverlap((int[]) obj[9], (int[]) playerState[9])) {
                            setTargetX(obj, 3);
                        }
                        applyPendingMove(obj);
                        break;
                    }
                    case 3: {
                        applyPendingMove(obj);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (((int[]) obj[0])[19]) {
                    case 0: {
                        setMode(obj, 0);
                        break;
                    }
                    case 1: {
                        setModeFlags(obj, 1, 2);
                        break;
                    }
                    case 3: {
                        setModeFlags(obj, 3, 0);
                        break;
                    }
                    case 2: {
                        setMode(obj, 2);
                        break;
                    }
                }
                break;
            }
            case 6: {
                // In state 6, layer 4 sends the object to target 4.
                if (getLayer(obj) == 4) {
                    setTargetX(obj, 4);
                    break;
                }
                break;
            }
        }
        return true;
    }

    static void updatePositionFlags(Object[] obj) {
        if (((int[]) obj[0])[19] == 1002) {
            return;
        }
        if (hasFlag(playerState, 256)) {
            // The value drops by a third of the next value, rounded up. With next 100 that is (100
            // + 2) / 3 = 34. Without flag 256, layers 9 to 11 take no loss at all.
            addValueAt(obj, -(getNextValue(obj) + 2) / 3);
        } else if (getLayer(obj) < 9 || getLayer(obj) > 11) {
            addValueAt(obj, -commandX);
        }
        // At zero or below the object goes to 114 with hint 21. Otherwise 106 gets hint 20 and a
        // -1 timer, and the rest get hint 21 and a timer of 4.
        if (getValueAt(obj) <= 0) {
            setTargetX(obj, 114);
            GameBoard.showHint(21);
        } else if (((int[]) obj[0])[19] == 106) {
            GameBoard.showHint(20);
            if (getLayer(obj) >= 9 && getLayer(obj) <= 11) {
                if (getLayer(obj) == 9 && ((Sprite) obj[10]).isReady()) {
                    if (((int[]) obj[0])[12] == 0) {
                        ((Sprite) obj[10]).setFrame(10, -1);
                    } else {
                        ((Sprite) obj[10]).setFrame(11, -1);
                    }
                }
            } else {
                ((Sprite) obj[10]).setFrame(9, 1);
            }
            setTimer(obj, -1);
        } else {
            GameBoard.showHint(21);
            setTimer(obj, 4);
        }
    }

    private static boolean checkNeighbors(Object[] obj, Route route, int n2) {
        for (int i = 0; i < route.getCount(4); ++i) {
            // Entries with a zero or negative amount are skipped and never tested against the
            // player.
            if (route.getAmount(route.getIndex(4, i)) > 0) {
                // bounds is a shared static buffer, overwritten on every call and on every loop
                // pass. The rect comes back relative to obj and is moved to world space by obj's
                // [7] and [8].
                computeCellRect(obj, route, bounds, 4, i, 0, ((int[]) obj[0])[16] & 0x7);
                bounds[0] += ((int[]) obj[0])[7];
                bounds[1] += ((int[]) obj[0])[8];
                bounds[2] += ((int[]) obj[0])[7];
                bounds[3] += ((int[]) obj[0])[8];
                if (rectsOverlap(bounds, (int[]) playerState[9])) {
                    return true;
                }
            }
        }
        return false;
    }
}
