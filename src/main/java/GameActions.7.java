public final class GameActions implements Config, ScreenLayout, Map {
    static Object[][] playerSlots = new Object[4][];
    static Object[] playerState;
    static Object[][] objectsByKind = new Object[25][];
    static Object[][] secondaryObjects = new Object[25][];
    static int[] slotValues = new int[25];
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
    public static int frameTick;
    public static int offsetDelta;
    public static boolean smoothScroll = true;
    public static boolean debugOverlay = false;
    public static boolean horizontalMode = false;
    public static int defaultTicks = -86065491;
    public static boolean cameraLocked = false;
    public static int cameraDistance = 1280;
    private static boolean selectionActive = false;
    private static int queuedX = -86065491, queuedY = -86065491, queuedPath = -86065491;
    static int spawnCount = 0;
    private static int inputMask = 0;
    private static int lockMask;
    static Object[] currentPath = null;
    static Object[] commandArgs = null;
    static int commandType, commandX, commandY, commandZ;
    /**
     * Multiplying before dividing makes each limit 1.8 times SCALE; e.g. a SCALE of 100 gives 180.
     */
    public static final int[] speedLimits = {ScreenLayout.SCALE * 18 / 10, ScreenLayout.SCALE * 18 / 10, ScreenLayout.SCALE * 18 / 10};
    static int[] extraValues;

    // Runs scripted command commandId on obj; x, y, z and ref are its arguments
    public static void applyCommand(Object[] obj, int commandId, int x, int y, int z, Object[] ref) {
        // The arguments go into statics before dispatch. Cases 6 and 7 call back in here, so after
        // a nested call these hold the inner command's values, not the outer ones.
        commandType = commandId;
        commandX = x;
        commandY = y;
        commandZ = z;
        commandArgs = ref;
        switch (commandId) {
        case 1:
            toggleActive(obj);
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
                Object[] node = playerSlots[1];
                while (node != null) {
                    // The next link is read before the command runs, so the walk continues even if
                    // the command changes or unlinks this node.
                    Object[] next = (Object[])node[2];
                    // Units in state 32, which command 3 sets, or in state 4096 are skipped.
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
        case 7:  {
                Object[] node = playerSlots[1];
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
                // A nonzero y clears the selection first. Bit 0 of z appends and bit 1 stops. The
                // unit's tile from its slot 9 is selected before tile x.
                boolean clearFlag = y != 0;
                boolean appendFlag = (z & 0x01) != 0;
                if (clearFlag)
                    GameBoard.clearSelection();
                boolean stopFlag = (z & 0x02) != 0;
                GameBoard.selectTile(GameBoard.toTile(((int[])obj[7])[9]), appendFlag, stopFlag, true);
                GameBoard.selectTile(GameBoard.toTile(x), appendFlag, stopFlag, true);
                break;
            }
        case 9:
            setFlag(playerState, 1);
            break;
        case 13:
            GameBoard.playSound(29);
            break;
        case 14:
            // An x of -1 resets and leaves through the break below, skipping the z handling at the
            // end. Any x other than -1, 0, 3, 6 and 9 changes no scroll but still sets or clears
            // flag 8.
            if (x == -1) {
                GameBoard.scrollOffset = 0;
                clearFlag(GameBoard.layerTable, ((int[])obj[0])[17]);
                clearOffsets(obj);
                clearFlag(obj, ((int[])obj[0])[17]);
                if ((((int[])obj[0])[5]) == 74) {
                    setTargetX(obj, 2);
                }
                break;
            } else if (x == 0) {
                // A nonzero y replaces the default magnitude of 3, and the sign stays with the
                // direction: x 0 and 9 scroll negative, 3 and 6 positive.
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
            if (z == 1) {
                setFlag(obj, 8);
            } else {
                clearFlag(obj, 8);
            }
            break;
        case 15:
            ObjectController.handleEvent(playerState, 1012, 0, 0);
            break;
        case 20:
            setFlag(playerState, 0x20);
            break;
        case 41:
            // x << 8 adds 8 fractional bits; e.g. 3 becomes 768.
            ObjectController.handleEvent(playerState, 1014, x << 8, 0);
            break;
        case 42:
            ObjectController.handleEvent(playerState, 1019, x << 8, 0);
            break;
        case 45: {
                int i = 0;
                while (i < objectsByKind.length) {
                    Object[] node = objectsByKind[i];
                    if (node == null) break;
                    // Units of kinds 11, 36, 37 and 77 are put on layer 100 and moved.
                    if ((((int[])node[0])[5]) == 11 || (((int[])node[0])[5]) == 37 || (((int[])node[0])[5]) == 36 || (((int[])node[0])[5]) == 77) {
                        ((int[])node[0])[9] = 0x64;
                        moveTo(node, 65536, 114);
                    }
                    i++;
                }
                break;
            }
        case 46:
            ObjectController.handleEvent(playerState, 1020, x << 8, 0);
            break;
        case 49:
            smoothScroll = !smoothScroll;
            // Turning smooth scrolling on restarts frameTick and offsetDelta from 0.
            if (smoothScroll) {
                frameTick = 0;
                offsetDelta = 0;
            }
            break;
        case 50:
            debugOverlay = !debugOverlay;
            cameraDistance = x << 8;
            break;
        case 51:
            defaultTicks = x;
            // A y of 1 forces a positive distance and 0 a negative one. Any other y keeps the
            // sign.
            if (y == 1) {
                cameraDistance = Math.abs(cameraDistance);
            }
            if (y == 0) {
                cameraDistance = -Math.abs(cameraDistance);
            }
            break;
        case 52:
            cameraLocked = !cameraLocked;
            break;
        case 58: {
                Object[] spawn = acquireObject(-13, 0, 0, 0, 0, GameBoard.templates[13]);
                ((int[])spawn[6])[0] = x;
                ((int[])spawn[6])[1] = 0;
                GameBoard.templates[69].configure(GameBoard.findEntry(1 + GameBoard.currentTurn, x), null);
                ((int[])spawn[6])[2] = Route.startX + 10;
                ((int[])spawn[6])[3] = y;
                addState(spawn, 768);
                setTargetX(spawn, 1);
                ((int[])spawn[0])[9] = 0x3e9;
                break;
            }
        case 64:
            GameBoard.markerActive = true;
            GameBoard.markerIndex = x;
            GameBoard.placeMarker(0, 1 + GameBoard.currentTurn, y, z);
            break;
        case 65:
            selectionActive = true;
            queuedX = x;
            queuedY = y;
            // The path is chosen from horizontalMode at queue time.
            if (horizontalMode) {
                queuedPath = GameBoard.altPath;
            } else {
                queuedPath = GameBoard.defaultPath;
            }
            break;
        case 66:
            moveTo(obj, 65536, 114);
            break;
        case 69:
            if (x == 1) {
                moveTo(playerState, 65536, 0);
            } else if (x == 0) {
                moveTo(playerState, 0x80000, 0);
                smoothScroll = !smoothScroll;
                cameraDistance = y << 8;
                if (smoothScroll) {
                    frameTick = 0;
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
            updateUnit(obj, obj);
            break;
        default:
            // Ids of 1000 and up are forwarded with only the id, so their x, y and z reach the
            // handler only through commandX, commandY and commandZ. Unlisted ids below 1000 do
            // nothing.
            if (commandId >= 1000)
                ObjectController.handleEvent(obj, commandId, -1, -1);
            break;
        }
    }
    public static void updateUnit(Object[] unit, Object[] message) {
        if (!hasState(unit, 0x1000)) {
            // A target id of -1, or one findById cannot resolve, falls back to the message object.
            Object[] targetNode = ((int[])unit[7])[2] == -1 ? null : findById(((int[])unit[7])[2]);
            if (targetNode == null)
                targetNode = message;
            applyCommand(targetNode, ((int[])unit[7])[3], ((int[])unit[7])[4], 
                ((int[])unit[7])[5], ((int[])unit[7])[6], message);
            // Bit 0 of the unit's slot 1 makes the command one-shot: state 0x1000 blocks later
            // runs. dispatchAction below still runs every time.
            if ((((int[])unit[7])[1] & 0x01) != 0) {
                addState(unit, 0x1000);
            }
        }
        ObjectController.dispatchAction(message, ((int[])unit[7])[7]);
    }
    static void saveState() {
        int i;
        // Each value takes 4 bytes, so the 42 values fill offsets 0x00 to 0xa4 and the fixed
        // fields start right after, at 0xa8.
        for (i = 0; i < 42; i++) {
            Canvas.setAt(GameBoard.drawBuffer, 0 + (i << 2), ((int[])playerState[6])[i]);
        }
        Canvas.setAt(GameBoard.drawBuffer, 0xa8, ((int[])playerState[0])[16]);
        Canvas.setAt(GameBoard.drawBuffer, 0xac, ((int[])playerState[0])[17]);
        Canvas.setAt(GameBoard.drawBuffer, 0xb0, inputMask);
        Canvas.setAt(GameBoard.drawBuffer, 0xb4, lockMask);
        // elapsedTime is truncated to int, and flagBits keeps only its low 16 bits, sign-extended.
        Canvas.setAt(GameBoard.drawBuffer, 0xb8, (int) GameBoard.elapsedTime);
        Canvas.setAt(GameBoard.drawBuffer, 0xbc, (short) GameBoard.flagBits);
    }
    public static Object[] getAnimFrames(Object[] obj) {
        int pos = 0;
        pos += ObjectController.getTileFlag(((int[])obj[0])[5], 3);
        return ((Object[][])obj[8])[pos];
    }
    static void resetUnit(Object[] obj) {
        DriverStateMachine.updateRelativePosition(obj, true, true, true, 0);
    }
    // Separates the player from an overlapping unit
    static void resolveCollision(Object[] ally, boolean allyBlocked, boolean enemyBlocked) {
        Object[] player = GameBoard.playerRef;
        // This is the midpoint of the left and right edges; e.g. 40 and 60 give 50.
        int allyMidX = (((int[])ally[9])[0] + ((int[])ally[9])[2]) >> 1;
        int playerMidX = (((int[])player[9])[0] + ((int[])player[9])[2]) >> 1;
        // An ally with a zero-width box is never separated.
        if ((((int[])ally[9])[0]) != (((int[])ally[9])[2])) {
            if (rectsOverlap((int[])ally[9], (int[])player[9])) {

                // Slot 7 of part 0 is x, and slot 12 holds x velocity (createBullet stores vx
                // there). A player left of the ally's centre and moving right is pushed back by
                // the overlap, player right minus ally left; e.g. 58 - 50 gives 8.
                if (playerMidX <= allyMidX && ((int[])player[0])[12] > 0) {
                    ((int[])player[0])[7] -= ((int[])player[9])[2] - (((int[])ally[9])[0]);
                    // Dividing by 20 gives the tile column of the pushed-back edge. When that tile
                    // is 12 or above and the ally moves left, the ally is set to the x in its slot
                    // 0.
                    if (GameBoard.tileAt(((((int[])player[9])[0] - (((int[])player[9])[2] - (((int[])ally[9])[0]))) / 20), (((int[])player[9])[1]) / 20) >= 12 && ((int[])ally[0])[12] < 0)
                        setX(ally, ((int[])ally[0])[0]);
                } else if (playerMidX >= allyMidX && ((int[])player[0])[12] < 0) {
                    ((int[])player[0])[7] += ((int[])ally[9])[2] - (((int[])player[9])[0]);
                    if (GameBoard.tileAt(((((int[])player[9])[2] + (((int[])ally[9])[2] - (((int[])player[9])[0]))) / 20), (((int[])player[9])[1]) / 20) >= 12 && ((int[])ally[0])[12] > 0)
                        setX(ally, ((int[])ally[0])[0]);
                } else if (playerMidX <= allyMidX) {

                    if (GameBoard.tileAt(((((int[])player[9])[0] - (((int[])player[9])[2] - (((int[])ally[9])[0]))) / 20), (((int[])player[9])[1]) / 20) >= 12 && ((int[])ally[0])[12] < 0)
                        ((int[])ally[0])[7] += ((int[])player[9])[2] - (((int[])ally[9])[0]);
                    else
                        ((int[])player[0])[7] -= ((int[])player[9])[2] - (((int[])ally[9])[0]);
                } else if (playerMidX >= allyMidX) {

                    if (GameBoard.tileAt(((((int[])player[9])[2] + (((int[])ally[9])[2] - (((int[])player[9])[0]))) / 20), (((int[])player[9])[1]) / 20) >= 12 && ((int[])ally[0])[12] > 0)
                        ((int[])ally[0])[7] -= ((int[])ally[9])[2] - (((int[])player[9])[0]);
                    else
                        ((int[])player[0])[7] += ((int[])ally[9])[2] - (((int[])player[9])[0]);
                }
                // Both boxes are rebuilt because the pushes above changed only slot 7.
                computeDrawBox(player);
                computeDrawBox(ally);
            }
        }
    }
    static boolean isLocked2(Object[] obj) {
        return hasRegionFlag(obj, 0x04);
    }
    static Object[] getIdleFrames(Object[] obj) {
        int pos = 0;
        pos += ObjectController.getTileFlag(((int[])obj[0])[5], 5);
        return ((Object[][])obj[8])[pos];
    }
    public static boolean handleEvent(Object[] obj, int eventId, int eventData) {
        switch (eventId) {
            case -1:
            case -2:
                addState(obj, 0x8000);
                break;
            case 4:
                // Event 4 with bit 0x20 calls setTargetX with 1 only when data slot 10 is nonzero.
                if ((eventData & 0x20) != 0 && ((int[])obj[7])[10] != 0) {
                    setTargetX(obj, 1);
                }
                break;
        }
        if (eventId == 0)
            switch (((int[])obj[0])[19]) {
                case 2:  { int target = ((int[])obj[7])[7];
                      if (((int[])obj[0])[22] >= target) {
                          setTargetX(obj, 4);
                      }
                      break;
                }
                case 1:  { int target = ((int[])obj[7])[10];
                      if (((int[])obj[0])[22] >= target) {
                          setTargetX(obj, 0);
                      }
                      break;
                }
                case 4:  setTargetX(obj, 0);
                      break;
        }
        return true;
    }
    public static Object[] spawnProjectile(Object[] source, int tx, int ty, int startAngle, int endAngle, int spread) {
        // 256 * 10 is a speed of 10 with 8 fractional bits, split between the two axes by the
        // angle.
        int cosStart = (256 * 10) * Canvas.cosOf(spread) >> 8;
        int cosEnd = (256 * 10) * Canvas.cosOf(Canvas.halfWidth - spread) >> 8;
        Object[] bullet = acquireObject(-2, ((int[])source[0])[7], ((int[])source[0])[8], 0, 0, GameBoard.templates[10]);
        ((int[])bullet[0])[12] = cosStart;
        ((int[])bullet[0])[13] = cosEnd;
        ((int[])bullet[6])[4] = 0;
        ((int[])bullet[6])[5] = 100;
        ((int[])bullet[6])[0] = -4;
        ((int[])bullet[6])[1] = -4;
        ((int[])bullet[6])[2] = 4;
        ((int[])bullet[6])[3] = 4;
        ((Sprite)bullet[10]).frame = 1;
        // The snap step is 15 degrees in Canvas angle units; e.g. an angleUnit of 1024 gives 15 *
        // 1024 / 360 = 42.
        setRotation(bullet, 6, spread, 15 * Canvas.angleUnit / 360);
        setPosition(bullet, startAngle, endAngle);
        return bullet;
    }
    private static void setRotation(Object[] obj, int frame, int angle, int snapStep) {
        int folded = angle;
        if (angle < 0) {
            folded += Canvas.wrapSize;
        }
        // Angles past fullSize are mirrored and their step count negated, so modes fall on both
        // sides of 6.
        boolean invertY = folded > Canvas.fullSize;
        if (invertY) {
            folded = Canvas.wrapSize - folded;
        }
        if (folded > Canvas.halfWidth) {
            folded = Canvas.fullSize - folded;
        }
        // This rounds to the nearest step: with a snapStep of 42, a folded 100 gives (100 + 21) /
        // 42 = 2, so mode 8.
        int bestStep = (folded + (folded > 0 ? snapStep >> 1 : -snapStep >> 1)) / snapStep;
        if (invertY) bestStep = -bestStep;
        setMode(obj, bestStep + 6);
        if (angle < 0) {
            angle += Canvas.wrapSize;
        }
        // State 1 is set only for angles strictly between halfWidth and limit, after negatives are
        // wrapped.
        if (angle > Canvas.halfWidth && angle < Canvas.limit) {
            addState(obj, 1);
        }
    }
    static boolean scanForEnemies(Object[] source) {
        int cx = getCenterX(source);
        int cy = getCenterY(source);
        boolean found = false;
        int sx = 0, sy = 0;
        // When the player's slot 35 is 0, the cells under two opposite box corners are tested;
        // otherwise only the centre is. Cells of 20 and above count.
        if (((int[])GameBoard.playerRef[6])[35] == 0) {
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
            // Every find clears state 0x4000, but only slot 35 value 0 spawns a hit effect.
            if (((int[])GameBoard.playerRef[6])[35] == 0) {
                Object[] hit = acquireObject(-4, sx, sy, 0, 0, GameBoard.templates[11]);
                applyMode(hit, 0, 0, 0);
                ((int[])hit[0])[9] = 0x191;
            }
        }
        return found;
    }
    private static int getSpeedFor(Object[] unit, int defaultSpeed) {
        int runence = ((int[])unit[6])[35];
        // Slot 35 value 1 gives 5 and value 3 gives 12. Any other value uses the caller's default.
        if (runence == 1) return 5;
        if (runence == 3) return 12;
        return defaultSpeed;
    }
    private static Object[] createBullet(Object[] player, int px, int py, int targetX, int targetY) {
        // Speeds carry 8 fractional bits: 36 by default, 20 when slot 35 is 3.
        int speed = 256 * 36;
        Object[] bullet;
        int kind = 0;
        int index = 10;
        int lifetime = 250;
        switch (((int[])player[6])[35]) {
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
        int[] vel = ObjectController.computeVelocity(speed, Canvas.clampRange(targetX - targetY, targetX + targetY));
        int vx = vel[0], vy = vel[1];
        // When the player's slot 18 is 0x80000, the lifetime is cut to 180 whatever slot 35 holds.
        if (((int[])playerState[0])[18] == 0x80000)
            lifetime = 180;
        bullet = acquireObject(-8, px, py, 0, 0, GameBoard.templates[index]);
        ((int[])bullet[6])[4] = -8;
        ((int[])bullet[6])[5] = lifetime;
        // Bullets from anyone but the player get a lifetime of 0.
        if (player != playerState)
            ((int[])bullet[6])[5] = 0;
        ((int[])bullet[6])[7] = kind;
        ((int[])bullet[0])[12] = vx;
        ((int[])bullet[0])[13] = vy;
        ((int[])bullet[0])[9] = ((int[])playerState[0])[9] - 1;
        return bullet;
    }
    public static void updateAI(Object[] self) {
        if (((int[])playerState[0])[18] == 0x80000) {
            if (!cameraLocked) {
                if (horizontalMode) {
                    addPosition(self, 0, cameraDistance);
                } else {
                    addPosition(self, cameraDistance, 0);
                }
            } else {
                addPosition(self, 0, 0);
            }
        }
        ((int[])self[0])[9] = ((int[])playerState[0])[9] + 1;
        boolean found = false;
        Object[] hitUnit = null;
        // The scan stops at the first null, so objectsByKind must be filled from the front.
        for (int i = 0; i < objectsByKind.length; i++) {
            Object[] candidate = objectsByKind[i];
            if (candidate == null) break;
            if (canAct(candidate) && isPassable(candidate)) {
                // A candidate already in state 0x400 or out of range gets state 0x400. Nothing
                // here clears it, so it stays skipped on later calls.
                if (!hasState(candidate, 0x00400) && isInRange(candidate)) {
                    found = rectsOverlap((int[])self[9], (int[])candidate[9]);
                    // Only the first overlapping unit is hit per call.
                    if (found) { hitUnit = candidate; break; }
                } else {
                    addState(candidate, 0x00400);
                }
            }
        }
        if (found) {
            // Command 1002 takes the default branch, so self's slot 5 value reaches the handler
            // only through commandX.
            applyCommand(hitUnit, 1002, ((int[])self[6])[5], 0, 0, self);
            Object[] hit;
            if (((int[])GameBoard.playerRef[6])[35] == 3) {
                applyMode(hit = acquireObject(-4, ObjectController.getTargetX(hitUnit), getTargetY(hitUnit), 0, 0, GameBoard.templates[21]), 0, 0, 0);
                ((int[])hit[0])[9] = 0x191;
            } else if (((int[])GameBoard.playerRef[6])[35] == 0) {
                if (GameBoard.useAltSprite) {
                    // With the alt sprite on, kinds 11 and 56 use variant 1 of the hit effect.
                    applyMode(hit = acquireObject(-4, ObjectController.getTargetX(hitUnit), getTargetY(hitUnit), (((int[])hitUnit[0])[5]) == 11 || (((int[])hitUnit[0])[5]) == 56 ? 1 : 0, 0, GameBoard.templates[11]), (((int[])hitUnit[0])[5]) == 11 || (((int[])hitUnit[0])[5]) == 56 ? 1 : 0, 0, 0);
                } else {
                    applyMode(hit = acquireObject(-4, ObjectController.getTargetX(hitUnit), getTargetY(hitUnit), 0, 0, GameBoard.templates[11]), 0, 0, 0);
                }
                ((int[])hit[0])[9] = 0x191;
            }
            // After a hit, the object's offsets are cleared, it takes state 0x1000, and the cell
            // scan is skipped.
            clearOffsets(self);
            addState(self, 0x1000);
            return;
        }
        if (scanForEnemies(self)) {
            return;
        }
        if (!hasState(self, 0x00400)) {
            markReady(self);
        }
    }
    static void queueMove(Object[] requester, int tx, int destLevel) {
        // The wrapper starts at the requester's x and box top, with tx - 1 as its third argument.
        Object[] wrapper = acquireObject(-7, ((int[])requester[0])[7], ((int[])requester[9])[1], tx - 1, 0, GameBoard.templates[66]);
        moveTo(wrapper, tx, destLevel);
    }
    public static boolean tryAttack(Object[] entry) {
        if (playerState != null) {
            if (rectsOverlap((int[])entry[9], (int[])playerState[9])) {
                // 0x409 is 1033 and takes the default branch. The layer is passed one up, and a
                // slot 19 of 0 is sent as 20.
                applyCommand(playerState, 0x409, getLayer(entry) + 1, 
                    ((int[])entry[0])[19] == 0 ? 20 : ((int[])entry[0])[19], 0, entry);
                GameBoard.setTimerDelay(10);
            } else if (hasState(entry, 0x2000)) {
                markReady(entry);
            }
        }
        // This always returns true, and does nothing when playerState is null.
        return true;
    }
    static final int[] bounds2 = {
        3, 0, 30, 2, 30, 100,    
        1, 100, 160, 0, 160, 200
    };
}
