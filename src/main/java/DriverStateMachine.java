/**
 * State handlers for interactive level objects, driven by object state and event codes.
 */
public final class DriverStateMachine {

    /**
     * Runs one event for this object and always returns true. Event -1 sets it up and measures a
     * detection area in obj[6] (left, top, right, bottom). Event 0 steps the state in obj[0][19]
     * each tick: 1000 waits, 1002 chases and falls, 1003 pauses after a hit, and 115 leads to 116.
     * Event 2 handles states 115, 116, 1001 and 1002. Events 1002, 1005 and 1027 apply damage.
     */
    public static boolean updateCeilingChaser(Object[] obj, int event) {
        switch(event) {
            case -1: {
                GameActions.stopMotion(obj);
                GameActions.setStateIndex(obj, 1000);
                GameActions.initHealth(obj, ((int[])obj[7])[6]);
                GameActions.setAnim(obj, 0);
                // midX is the horizontal centre of the own box obj[9]. The downward scan probes
                // only this one column.
                int midX = (((int[])obj[9])[0] + ((int[])obj[9])[2]) >> 1;
                int scanY;
                // scan downward cell by cell until a solid cell or the map bottom is reached
                for(scanY = ((int[])obj[9])[3] + 1; scanY < GameBoard.mapHeight && !ObjectController.isFloorTile(GameActions.cellAt(midX, scanY)); scanY += 20) {
                    // The loop body is empty; all the work is in the condition and step. scanY
                    // ends on the first floor cell or at or past mapHeight.
                    ;
                }

                // snapToGrid turns the first blocking row (or the map bottom) into the lower limit
                // of the detection area stored in slot 3.
                int maxRange = GameActions.snapToGrid(scanY);
                ((int[])obj[6])[1] = ((int[])obj[9])[3] + 60;
                ((int[])obj[6])[3] = maxRange;
                // The half-width grows with the free drop below the box. The drop d runs from the
                // own bottom to the area bottom, less the player's height, and becomes (d + 8) / 9
                // * 6, which is 6 units per started 9. Half the own width is then added. Example:
                // area bottom 200 below, player height 60 and own width 40 give d = 140, 148 / 9 =
                // 16, 96 + 20 = 116. Java division truncates toward zero, so a negative d is not
                // rounded up.
                int halfWidth = (((((int[])obj[6])[3] - ((int[])obj[9])[3] - (((int[])GameActions.playerObject[9])[3] - ((int[])GameActions.playerObject[9])[1]) + 9) - 1) / 9 * 6) + ((((int[])obj[9])[2] - ((int[])obj[9])[0]) >> 1);
                ((int[])obj[6])[0] = ((int[])obj[0])[7] - halfWidth;
                // leftX starts at the object's x (obj[0][7]), so the loop test passes the first
                // time and the first probed column is the object's own.
                int leftX = ((int[])obj[0])[7];

                // narrow the left edge to the first column blocked at two of three heights
                for(int leftCol = 0; leftCol < 10 && leftX > ((int[])obj[6])[0]; ++leftCol) {
                    int hits = 0;
                    // Columns step 20 units to the left, one cell at a time, for at most 10
                    // columns.
                    leftX = ((int[])obj[0])[7] - leftCol * 20;
                    int cell1 = GameActions.cellAt(leftX, ((int[])obj[6])[1]);
                    int cell2 = GameActions.cellAt(leftX, ((int[])obj[6])[3] - 20);
                    // The third probe sits midway between the area top and the row above the area
                    // bottom. + and - bind tighter than >>, so the whole sum is halved.
                    int cell3 = GameActions.cellAt(leftX, ((int[])obj[6])[1] + ((int[])obj[6])[3] - 20 >> 1);
                    // A cell value of 20 or more counts as blocking. Two of the three probes must
                    // block for the column to become the edge, so a single stray cell does not cut
                    // the area.
                    if(cell1 >= 20) ++hits;
                    if(cell2 >= 20) ++hits;
                    if(cell3 >= 20) ++hits;
                    if(hits >= 2) {
                        ((int[])obj[6])[0] = leftX;
                        break;
                    }
                }

                ((int[])obj[6])[2] = ((int[])obj[0])[7] + halfWidth;
                // Mirror of the left scan: rightX walks right in 20-unit steps from the object's
                // x. obj[6][2] keeps x + halfWidth unless a blocked column is found first.
                int rightX = ((int[])obj[0])[7];

                // same for the right edge
                for(int rightCol = 0; rightCol < 10 && rightX < ((int[])obj[6])[2]; ++rightCol) {
                    int rightHits = 0;
                    rightX = ((int[])obj[0])[7] + rightCol * 20;
                    int cell4 = GameActions.cellAt(rightX, ((int[])obj[6])[1]);
                    int cell5 = GameActions.cellAt(rightX, ((int[])obj[6])[3] - 20);
                    int cell6 = GameActions.cellAt(rightX, ((int[])obj[6])[1] + ((int[])obj[6])[3] - 20 >> 1);
                    if(cell4 >= 20) ++rightHits;
                    if(cell5 >= 20) ++rightHits;
                    if(cell6 >= 20) ++rightHits;
                    if(rightHits >= 2) {
                        ((int[])obj[6])[2] = rightX;
                        break;
                    }
                }

                GameActions.setAnim(obj, 0);
                break;
            }
            // Per-tick update. The hit timer counts down only while the object can be hit; when it
            // is zero or the object can't be hit, the sprite's flash offset is cleared. timer
            // keeps the value read before the decrement, and the checks below use it.
            case 0: {
                int timer = GameActions.getTimer(obj);
                if(GameActions.canBeHit(obj) && timer > 0) {
                    GameActions.setTimer(obj, timer - 1);
                } else {
                    ((Sprite)obj[10]).flashOffset = 0;
                }

                switch(((int[])obj[0])[19]) {
                    // State 115 lasts a single tick here before moving to 116, which event 2 turns
                    // into kill.
                    case 115:
                        GameActions.setStateIndex(obj, 116);
                        break;
                    case 1000:
                        // Waiting: the player's box must first overlap the detection area obj[6].
                        if(GameActions.rectsOverlap((int[])obj[6], (int[])GameActions.playerObject[9])) {
                            // Same step formula as in setup, but the drop runs from the own bottom
                            // to the player's top, so the window narrows as the player comes
                            // closer vertically. Example: player top 90 below the own bottom and
                            // own width 40: (90 + 8) / 9 = 10, times 6 is 60, plus 20 gives 80.
                            int halfWidth = (((((int[])GameActions.playerObject[9])[1] - ((int[])obj[9])[3] + 9) - 1) / 9 * 6) + ((((int[])obj[9])[2] - ((int[])obj[9])[0]) >> 1);
                            // Triggers when the player's left edge or right edge lies within obj x
                            // ± halfWidth, bounds inclusive.
                            if(((int[])GameActions.playerObject[9])[0] <= ((int[])obj[0])[7] + halfWidth && ((int[])GameActions.playerObject[9])[0] >= ((int[])obj[0])[7] - halfWidth || ((int[])GameActions.playerObject[9])[2] <= ((int[])obj[0])[7] + halfWidth && ((int[])GameActions.playerObject[9])[2] >= ((int[])obj[0])[7] - halfWidth) {
                                GameActions.setStateIndex(obj, 1002);
                            }
                        }
                        break;
                    case 1002:
                        // Bit 30 marks the slowed state set by the hit handler, where velocity was
                        // divided by 8. Once the hit timer is out, the flag is cleared and the
                        // velocity is multiplied by 8 again. Example: 192 becomes 1536.
                        if(GameActions.hasFlag(obj, 1073741824)) {
                            if(timer <= 0) {
                                GameActions.clearFlag(obj, 1073741824);
                                GameActions.setVelocity(obj, ((int[])obj[0])[12] << 3, ((int[])obj[0])[13] << 3);
                            }
                        } else if(GameActions.isBetween(((int[])GameActions.playerObject[0])[7] + (((int[])GameActions.playerObject[0])[12] >> 8), ((int[])obj[9])[0], ((int[])obj[9])[2])) {
                            // The player's x plus its horizontal velocity shifted right by 8 bits
                            // lies over the own box, so horizontal motion stops.
                            GameActions.setVelocityX(obj, 0);
                        } else if(Math.abs(((int[])obj[0])[12]) < 6) {
                            // A direction is picked only when nearly at rest (|vx| below 6): 1536
                            // toward the player's x, negative when the player is to the left. A
                            // chase already under way keeps its speed.
                            GameActions.setVelocityX(obj, ((int[])obj[0])[7] > ((int[])GameActions.playerObject[0])[7] ? -1536 : 1536);
                        }

                        // Touching the player sends command 1003 with 125 to the player object and
                        // ends the chase in state 115. Vertical blocking does the same after
                        // dropToFloor.
                        if(GameActions.rectsOverlap((int[])obj[9], (int[])GameActions.playerObject[9])) {
                            GameActions.applyCommand(GameActions.playerObject, 1003, 125, 0, 0, obj);
                            GameActions.stopMotion(obj);
                            GameActions.setStateIndex(obj, 115);
                        } else if(GameActions.isBlockedVertically(obj)) {
                            GameActions.dropToFloor(obj);
                            GameActions.stopMotion(obj);
                            GameActions.setStateIndex(obj, 115);
                        }
                        break;
                    case 1003:
                        // State 1003 is the pause after a hit. The hit handler set the timer to 4,
                        // and the chase resumes once the timer is 1 or below.
                        if(timer <= 1) {
                            GameActions.setStateIndex(obj, 1002);
                        }
                        break;
                    default:
                        GameActions.applyPendingState(obj);
                }
                break;
            }
            case 2:
                switch(((int[])obj[0])[19]) {
                    case 115:
                        // The returned cell is not used; only the calls are made.
                        GameActions.cellAt(GameActions.defeatEffectX(obj), GameActions.getCenterY(obj));
                        break;
                    case 116:
                        GameActions.kill(obj);
                        break;
                    case 1001:
                        GameActions.setAnimThenState(obj, GameActions.defaultStep, 1002);
                        break;
                    case 1002:
                        // Each time this event fires in state 1002, the animation restarts and
                        // vertical speed is reset to 2304.
                        GameActions.restartAnim(obj, GameActions.defaultStep);
                        GameActions.setVelocityY(obj, 2304);
                        // Horizontal aim applies only once the object has taken damage (health
                        // below its maximum); until then vx is left as it is.
                        if(GameActions.getHealth(obj) < GameActions.getMaxHealth(obj)) {
                            // Holds the vertical drop from the own box to the area bottom, minus
                            // the target height. It is then used as the dy term of the aim
                            // vector.
                            int dy = ((int[])obj[6])[3] - ((int[])obj[9])[3] - (((int[])GameActions.playerObject[9])[3] - ((int[])GameActions.playerObject[9])[1]);
                            // dx is the horizontal gap to the player's x. vx gets 2304 spread
                            // along the vector (dx, dy), and the +1 keeps the divisor non-zero
                            // when both are 0. Example: dx = 300 and dy = 400 give a distance near
                            // 500 and vx near 300 * 2304 / 501, about 1379.
                            int dx = ((int[])GameActions.playerObject[0])[7] - ((int[])obj[0])[7];
                            GameActions.setVelocityX(obj, dx * 2304 / (GameActions.approxDistance(dx, dy) + 1));
                        }
                }
                break;
            case 1002:
            case 1005:
            case 1027:
                // Hit handlers share one rule: health drops by the hit's damage, and the object
                // goes to state 115 when health reaches 0 or below.
                GameActions.addHealth(obj, -GameActions.commandX);
                if(GameActions.getHealth(obj) <= 0) {
                    GameActions.setStateIndex(obj, 115);
                } else {
                    // A surviving hit sets a 4-tick timer. A waiting object (1000) moves to the
                    // 1003 pause. A chasing object that is moving and not yet slowed sets bit 30
                    // and keeps one eighth of its velocity; state 1002 restores it when the timer
                    // runs out.
                    GameActions.setTimer(obj, 4);
                    if(((int[])obj[0])[19] == 1000) {
                        GameActions.setStateIndex(obj, 1003);
                    } else if(!GameActions.hasFlag(obj, 1073741824) && ((int[])obj[0])[19] == 1002 && (((int[])obj[0])[12] != 0 || ((int[])obj[0])[13] != 0)) {
                        GameActions.setFlag(obj, 1073741824);
                        GameActions.setVelocity(obj, ((int[])obj[0])[12] >> 3, ((int[])obj[0])[13] >> 3);
                    }
                }
        }

        // Every event reports true; events not listed do nothing.
        return true;
    }

    /**
     * Drives a grab-and-swing bar for the player. It returns true except for event 1 with query 1,
     * which returns the player's flag 1. Event 0 runs states 0, 1, 2, 4 and 7 in turn, from idle
     * through the grab and the swing to a cooldown; event 2 does the entry work of states 1, 2, 4
     * and 7. Swing data lives in obj[6]: [0] start angle, [1] angular speed shifted left 8 bits,
     * [2] radius, [3] current phase.
     */
    static boolean updateSwingBar(Object[] obj, int event, int query) {
        Object[] player = GameBoard.player;
        // box is the shared GameActions.bounds buffer. It is refilled on each call from the
        // object's offset (obj[7][8], [9]) and size ([6], [7]) plus its position, and
        // normalizeRect runs on it before any overlap test. Other code writes the same buffer, so
        // it holds only until the next such write.
        int[] box = GameActions.bounds;
        box[0] = ((int[])obj[7])[8] + ((int[])obj[0])[7];
        box[1] = ((int[])obj[7])[9] + ((int[])obj[0])[8];
        box[2] = ((int[])obj[7])[8] + ((int[])obj[7])[6] + ((int[])obj[0])[7];
        box[3] = ((int[])obj[7])[9] + ((int[])obj[7])[7] + ((int[])obj[0])[8];
        GameActions.normalizeRect(box);
        switch(event) {
            case 0:
                boolean inside = GameActions.rectsOverlap(box, (int[])player[9]);
                boolean adjacent = GameActions.isFacedBy(obj, player);
                // Each status/state pair below lets the object react. Status 196608 with state 302
                // additionally inverts the isFacedBy result.
                boolean playerReady = ((int[])player[0])[18] == 65536 && ((int[])player[0])[19] != 19 || ((int[])player[0])[18] == 131072 || ((int[])player[0])[18] == 524288;
                if(((int[])player[0])[18] == 196608 && ((int[])player[0])[19] == 302) {
                    adjacent = !adjacent;
                    playerReady = true;
                }

                switch(((int[])obj[0])[19]) {
                    case 0:
                        if(playerReady && inside && adjacent) {
                            GameActions.setStateIndex(obj, 1);
                        }
                        break;
                    case 1:
                        Object[] child;
                        // Layer children 0 and 1 are kept alive only while the bar stays in state
                        // 1. Child 1 switches to animation 9 when its last frame is shown.
                        if((child = GameActions.getLayerObject(obj, 0)) != null) {
                            GameActions.keepAlive(child);
                        }

                        if((child = GameActions.getLayerObject(obj, 1)) != null) {
                            GameActions.keepAlive(child);
                            if(((Sprite)child[10]).frame == ((Sprite)child[10]).frameCount() - 1) {
                                GameActions.setAnim(child, 9);
                            }
                        }

                        if(inside && adjacent) {
                            // While the grab conditions hold, the object moves to state 2 only
                            // once upLatched (UP pressed) is set. Losing contact resets it to 0.
                            if(GameActions.upLatched) {
                                GameActions.setStateIndex(obj, 2);
                            }
                        } else {
                            GameActions.setStateIndex(obj, 0);
                        }
                        break;
                    case 2:
                        // Grab pose: if the player leaves status 196608 the grab is abandoned.
                        // Once the player's animation ends, the swing begins in state 4.
                        if(((int[])player[0])[18] != 196608) {
                            GameActions.setStateIndex(obj, 0);
                        } else if(GameActions.hasAnimEnded(player)) {
                            GameActions.setStateIndex(obj, 4);
                        }
                        break;
                    case 4:
                        // Swing steps run only on ticks when takePlayerControl returns true. The
                        // player's own physics is skipped, so only the position set here applies.
                        if(GameActions.takePlayerControl()) {
                            GameActions.skipPlayerPhysics();
                            if(GameActions.getAnim(player) == 61 && GameActions.hasAnimEnded(player)) {
                                GameActions.setAnim(player, 63);
                            }

                            // swing the player around the anchor point
                            ((int[])obj[6])[3] += (((int[])obj[6])[1] >> 8) + (GameActions.hasState(player, 1) ? -((int[])obj[0])[21] * ScreenLayout.SWING_ACCEL / 3 : ((int[])obj[0])[21] * ScreenLayout.SWING_ACCEL / 3);
                            // The phase has just advanced by the stored speed (obj[6][1] >> 8)
                            // plus obj[0][21] * SWING_ACCEL / 3, with that term negated when the
                            // player has state 1.
                            int phase = ((int[])obj[6])[3];
                            // Polar placement around the object's position with radius obj[6][2].
                            // x uses cos(phase), and y uses cos(quarterTurn - phase), which is the
                            // sine, negated. Both products are shifted right 8 bits.
                            GameActions.setPosition(player, ((int[])obj[0])[7] + (((int[])obj[6])[2] * MainCanvas.cos(phase) >> 8), ((int[])obj[0])[8] + -(((int[])obj[6])[2] * MainCanvas.cos(MainCanvas.quarterTurn - phase) >> 8));
                            ObjectController.moveWithCollision(player, true);
                            // The swing ends on any wall or ceiling contact from
                            // moveWithCollision, or when the phase passes 300 degrees (without
                            // player state 1) or falls to 240 degrees (with it). Angles are scaled
                            // by fullTurn / 360. If the player is not blocked, it snaps to the
                            // exact end angle; then the bar enters cooldown 7.
                            if(GameActions.leftBlocked || GameActions.rightBlocked || GameActions.ceilingBlocked || phase >= 300 * MainCanvas.fullTurn / 360 && !GameActions.hasState(player, 1) || phase <= 240 * MainCanvas.fullTurn / 360 && GameActions.hasState(player, 1)) {
                                int endAngle = !GameActions.hasState(player, 1)?300 * MainCanvas.fullTurn / 360:240 * MainCanvas.fullTurn / 360;
                                if(!GameActions.leftBlocked && !GameActions.rightBlocked && !GameActions.ceilingBlocked) {
                                    GameActions.setPosition(player, ((int[])obj[0])[7] + (((int[])obj[6])[2] * MainCanvas.cos(endAngle) >> 8), ((int[])obj[0])[8] + -(((int[])obj[6])[2] * MainCanvas.cos(MainCanvas.quarterTurn - endAngle) >> 8));
                                }

                                GameActions.setStateIndex(obj, 7);
                            }
                        }
                        break;
                    case 7:
                        // State 7 waits until slot 21 exceeds TICKS_PER_SECOND before the object can be
                        // grabbed again.
                        if(((int[])obj[0])[21] > ScreenLayout.TICKS_PER_SECOND) {
                            GameActions.setStateIndex(obj, 0);
                        }
                }

                return true;
            // Event 1 is a query: with query 1 it reports the player's flag 1, and any other query
            // returns true.
            case 1:
                if(query == 1) {
                    return GameActions.hasFlag(player, 1);
                }
                return true;
            case 2:
                switch(((int[])obj[0])[19]) {
                    case 1:
                        // Entering state 1 spawns two sprites at the bar: one 30 (or 22) units
                        // below its y and one at its position.
                        int spawnY = ((int[])obj[0])[8] + 30;
                        // Spawn height drops from +30 to +22 when the obstacle exists and is not at the
                        // +15 point.
                        if(GameBoard.obstacle != null && !GameActions.pointInRect(((int[])obj[0])[7], spawnY - 15, (int[])GameBoard.obstacle[9])) {
                            spawnY = ((int[])obj[0])[8] + 22;
                        }

                        GameActions.createSprite(obj, ((int[])obj[0])[7], spawnY, 11, 0);
                        GameActions.createSpriteAt(obj, ((int[])obj[0])[7], ((int[])obj[0])[8], 6, 8, 1);
                        break;
                    case 2:
                        // Entering state 2 tries to put the player into status 196608, index 300;
                        // if that is refused, the bar falls back to idle. A player coming from
                        // index 302 of the same status is stopped and given animation 66;
                        // otherwise chooseGrabPose picks the pose. Either way the current
                        // animation runs with pending state 301.
                        if(GameActions.enterState(player, 196608, 300)) {
                            if(((int[])player[0])[18] == 196608 && GameActions.getPreviousIndex(player) == 302) {
                                GameActions.stopMotion(player);
                                GameActions.setAnim(player, 66);
                            } else {
                                GameActions.chooseGrabPose(obj);
                            }

                            GameActions.setAnimWithPending(player, GameActions.getAnim(player), 196608, 301);
                            GameBoard.playSound(22);
                        } else {
                            GameActions.setStateIndex(obj, 0);
                        }
                        break;
                    case 4:
                        // Swing setup: obj[6][0] and [3] get the start angle, and [2] gets the
                        // radius, taken as the player's vertical offset from the bar. [1] gets
                        // SWING_START_SPEED shifted left 8 bits, negative when the player is right
                        // of the bar.
                        int angle = GameActions.computeAngle(((int[])obj[0])[7], GameActions.getCenterY(player), GameActions.getCenterX(player), ((int[])obj[0])[8]);
                        ((int[])obj[6])[0] = angle;
                        ((int[])obj[6])[2] = ((int[])player[0])[8] - ((int[])obj[0])[8];
                        ((int[])obj[6])[1] = (((int[])player[0])[7] > ((int[])obj[0])[7] ? -ScreenLayout.SWING_START_SPEED : ScreenLayout.SWING_START_SPEED) << 8;
                        ((int[])obj[6])[3] = ((int[])obj[6])[0];
                        GameActions.takePlayerControl();
                        GameActions.skipPlayerPhysics();
                        GameActions.stopMotion(player);
                        GameActions.enterState(player, 196608, 300);
                        GameActions.setAnimWithPending(player, 61, 196608, 301);
                        break;
                    case 7:
                        // Release: the player is launched along the direction from the bar to the
                        // player's centre, scaled by 2560 over the length through MainCanvas.mul
                        // and div, with y negated for setVelocity. A zero distance gives a zero
                        // vector instead of dividing by zero. vec is the shared scratchVector
                        // buffer.
                        int originX = ((int[])obj[0])[7];
                        int originY = ((int[])obj[0])[8];
                        int targetX = GameActions.getCenterX(player);
                        int targetY = GameActions.getCenterY(player);
                        int[] vec = GameActions.scratchVector;
                        int x = targetX - originX;
                        int y = targetY - originY;
                        int len = GameActions.approxDistance(x, y);
                        if(len == 0) {
                            vec[0] = 0;
                            vec[1] = 0;
                        } else {
                            int nx = MainCanvas.div(MainCanvas.mul(2560, x), len);
                            int ny = MainCanvas.div(MainCanvas.mul(2560, y), len);
                            vec[0] = nx;
                            vec[1] = ny;
                        }

                        GameActions.setVelocity(player, vec[0], -vec[1]);
                        // The player enters status 131072, index 201 only after its velocity is
                        // set.
                        GameActions.enterState(player, 131072, 201);
                }
        }

        return true;
    }

    /**
     * Chooses the closest target the object can see and stores it in GameActions.lastTarget and
     * lockOnMarker. Candidates come from liveActors up to the first null. Each must pass an angle
     * test, a range test through the candidate's own event handlers, and a tile-by-tile sight
     * line. Rejected candidates lose their role-2 link slot, and passing ones are listed in
     * GameActions.candidates. forward false reverses the facing used for the angle tests.
     */
    static void pickNearestTarget(Object[] obj, boolean forward) {
        // No search runs, and lastTarget and lockOnMarker keep their values, when the player is
        // not in status 524288, no chase is on, and the current chaseTarget exists but has state
        // 4096 or can't be hit.
        if(((int[])GameActions.playerObject[0])[18] != 524288 && !GameActions.isChasing && GameActions.chaseTarget != null && (GameActions.hasState(GameActions.chaseTarget, 4096) || !GameActions.canBeHit(GameActions.chaseTarget))) {
        } else {
            // bestDistance is not a limit: the first unblocked candidate replaces it whatever its
            // distance, and later ones only need to be closer.
            int bestDistance = 35344;
            Object[] bestTarget = null;
            int numCandidates = 0;

            for(int index = 0; index < GameActions.liveActors.length; ++index) {
                Object[] candidate;
                // liveActors is read up to the first null entry; entries after it are never
                // checked.
                if((candidate = GameActions.liveActors[index]) == null) {
                    break;
                }

                if(GameActions.canBeHit(candidate)) {
                    int accepted = 1;
                    boolean aimRight = GameActions.isFacingRight(obj);
                    if(!forward) {
                        aimRight = !aimRight;
                    }

                    int angle;
                    // A candidate on the side behind the aim is accepted only within a narrow
                    // band: angle 262 to 270 degrees when aiming right, 270 to 278 when aiming
                    // left. Candidates ahead skip this test.
                    if(aimRight && GameActions.getCenterX(obj) > GameActions.getCenterX(candidate)) {
                        angle = GameActions.computeAngle(GameActions.getCenterX(obj), GameActions.getCenterY(obj), GameActions.getCenterX(candidate), GameActions.computeTargetY(candidate));
                        if(angle < 262 * MainCanvas.fullTurn / 360 || angle > 270 * MainCanvas.fullTurn / 360) {
                            accepted = 0;
                        }
                    } else if(!aimRight && GameActions.getCenterX(obj) < GameActions.getCenterX(candidate)) {
                        angle = GameActions.computeAngle(GameActions.getCenterX(obj), GameActions.getCenterY(obj), GameActions.getCenterX(candidate), GameActions.computeTargetY(candidate));
                        if(angle > 278 * MainCanvas.fullTurn / 360 || angle < 270 * MainCanvas.fullTurn / 360) {
                            accepted = 0;
                        }
                    }

                    // Under status 524288 only candidates behind the object qualify, inside a
                    // 90-degree cone around 0 or 180 depending on aimRight.
                    if(((int[])GameActions.playerObject[0])[18] == 524288) {
                        // Under status 524288 the candidate must satisfy isFacing. Its angle must
                        // then lie within 45 degrees of 0 when aiming right, or between 135 and
                        // 225 when aiming left.
                        if(GameActions.isFacing(obj, candidate)) {
                            angle = GameActions.computeAngle(GameActions.getCenterX(obj), GameActions.getCenterY(obj), GameActions.getCenterX(candidate), GameActions.computeTargetY(candidate));
                            if(aimRight && angle < 315 * MainCanvas.fullTurn / 360 && angle > 45 * MainCanvas.fullTurn / 360) {
                                accepted = 0;
                            }

                            if(!aimRight && (angle < 135 * MainCanvas.fullTurn / 360 || angle > 225 * MainCanvas.fullTurn / 360)) {
                                accepted = 0;
                            }
                        } else {
                            accepted = 0;
                        }
                    }

                    if(accepted == 0) {
                        // Rejected: the candidate's link slot for role 2, which holds the lock-on
                        // marker read at the end, is cleared.
                        int key = ObjectController.linkIndex(((int[])candidate[0])[5], 2);
                        if(((Object[][])candidate[8])[key] != null) {
                            ((Object[][])candidate[8])[key] = null;
                        }
                    } else {
                        // Event 7 asks the candidate how range is judged. If it is handled, the
                        // candidate is in range when its box overlaps the view, or, under status
                        // 524288, when it passes isInsideView. If it is not handled, event 8 with
                        // distSq decides.
                        boolean handled = ObjectController.handleEvent(candidate, 7, -1, -1);
                        int dx = GameActions.getCenterX(candidate) - GameActions.getCenterX(obj);
                        int dy = GameActions.getCenterY(candidate) - GameActions.getCenterY(obj);
                        int distSq = dx * dx + dy * dy;
                        boolean checkBlocked = true;
                        boolean inRange = handled?(((int[])GameActions.playerObject[0])[18] != 524288?GameActions.overlapsView((int[])candidate[9]):GameActions.isInsideView((int[])candidate[9])):!handled && ObjectController.handleEvent(candidate, 8, distSq, -1);
                        // filterMask bit 2 sets distSq to -100, so this candidate beats every real
                        // distance. Bit 4 turns off checkBlocked, so blocking tiles inside the
                        // candidate's own box are ignored. A mask of -1 skips both.
                        if(GameActions.filterMask != -1) {
                            if((GameActions.filterMask & 2) != 0) {
                                distSq = -100;
                            }

                            if((GameActions.filterMask & 4) != 0) {
                                checkBlocked = false;
                            }
                        }

                        if(!inRange) {
                            int key = ObjectController.linkIndex(((int[])candidate[0])[5], 2);
                            if(((Object[][])candidate[8])[key] != null) {
                                ((Object[][])candidate[8])[key] = null;
                            }
                        } else if(GameActions.canBeHit(candidate)) {
                            int blocked = 0;
                            // each path entry packs the tile x in the high 16 bits and the tile y in the low 16 bits
                            int[] path = SpriteLogic.buildPath(GameActions.getCenterX(obj), GameActions.getCenterY(obj), GameActions.getCenterX(candidate), GameActions.computeTargetY(candidate));

                            // path[0] holds the entry count, and entries start at index 1. A tile
                            // of 20 or more blocks, and under status 524288 so does tile 1. With
                            // checkBlocked off, a tile whose centre (px * 20 + 10, py * 20 + 10)
                            // is inside the candidate's box does not block. Example: tile (3, 5)
                            // has centre (70, 110).
                            for(int i = 1; i <= path[0]; ++i) {
                                int px = path[i] >> 16;
                                int py = path[i] & '\uffff';
                                if((GameBoard.tileAt(px, py) >= 20 || ((int[])GameActions.playerObject[0])[18] == 524288 && GameBoard.tileAt(px, py) == 1) && (checkBlocked || !GameActions.pointInRect(px * 20 + 10, py * 20 + 10, (int[])candidate[9]))) {
                                    blocked = 1;
                                    break;
                                }
                            }

                            if(blocked == 0) {
                                // Ties keep the earlier candidate, since only a strictly smaller
                                // distSq replaces it.
                                if(bestTarget == null) {
                                    bestTarget = candidate;
                                    bestDistance = distSq;
                                } else if(distSq < bestDistance) {
                                    bestTarget = candidate;
                                    bestDistance = distSq;
                                }

                                GameActions.candidates[numCandidates++] = candidate;
                            }
                        }
                    }
                }
            }

            // lastTarget is overwritten on every search, with null when no candidate passed. The
            // lock-on marker is read from the winner's role-2 link slot after getOrCreateReticle.
            GameActions.lastTarget = bestTarget;
            if(bestTarget != null) {
                GameActions.getOrCreateReticle(obj, bestTarget, true);
                int key = ObjectController.linkIndex(((int[])GameActions.lastTarget[0])[5], 2);
                GameActions.lockOnMarker = ((Object[][])bestTarget[8])[key];
            } else {
                GameActions.lockOnMarker = null;
            }

        }
    }

    /**
     * Keeps the player attached to an object it stands or clings on. Attachment is a two-way link:
     * the object's slot linkIndex(type, 4) holds the player, and the player's slot linkIndex(type,
     * 3) holds the object. A player not yet attached may land on top, grip a side when
     * allowWallGrip is set, or be pushed out when allowSeparate is set. An attached player is
     * carried and let go when the boxes stop overlapping. The object's top is then recorded for a
     * player in the column above it.
     */
    static void updateRider(Object[] obj, boolean offset, boolean allowWallGrip, boolean allowSeparate, int param) {
        boolean stickToFloor = false;
        boolean stickToWall = false;
        boolean separate = false;
        Object[] player = GameBoard.player;
        // isStandingOn and playerSubState are read once at entry; the enterState calls below do
        // not change them for the rest of this call.
        boolean isStandingOn = ((Object[][])obj[8])[0 + ObjectController.linkIndex(((int[])obj[0])[5], 4)] == player;
        int playerSubState = ((int[])player[0])[19];
        if(isStandingOn) {
            // carry the player along with this object's movement
            GameActions.setX(player, ((int[])obj[0])[7] - ((int[])obj[0])[0] + ((int[])player[0])[7]);
            // The player is shifted horizontally by the object's slot 7 minus slot 0. Vertical
            // carry is narrower: only type 6 objects with flag 1, a player with zero vertical
            // speed, and an object whose slot 8 exceeds slot 1 move the player down by that
            // difference.
            if(((int[])obj[0])[5] == 6 && GameActions.hasFlag(obj, 1) && ((int[])player[0])[13] == 0 && ((int[])obj[0])[8] > ((int[])obj[0])[1]) {
                GameActions.setY(player, ((int[])obj[0])[8] - ((int[])obj[0])[1] + ((int[])player[0])[8]);
            }
        }

        if(!isStandingOn) {
            // probe is the shared probeBox buffer, first filled with a copy of the player's box.
            int[] probe = GameActions.probeBox;
            probe[0] = ((int[])player[9])[0];
            probe[1] = ((int[])player[9])[1];
            probe[2] = ((int[])player[9])[2];
            probe[3] = ((int[])player[9])[3];
            // Landing needs the object's top edge to lie within the player's vertical span, and
            // the player must not be rising in a jump.
            if(!GameActions.isJumpRising(playerSubState) && GameActions.rectsOverlap(probe, (int[])obj[9]) && ((int[])obj[9])[1] >= probe[1] && ((int[])obj[9])[1] <= probe[3]) {
                stickToFloor = true;
            }

            if(!stickToFloor) {
                // Wall grip uses a box 10 wider on each side and shifted up by 20, and the
                // object's top must fall in that shifted span. The player must be moving sideways
                // or rising, and facing the object from outside its edge: left of its left edge
                // when facing right, right of its right edge when facing left.
                probe[0] = ((int[])player[9])[0] - 10;
                probe[1] = ((int[])player[9])[1] - 20;
                probe[2] = ((int[])player[9])[2] + 10;
                probe[3] = ((int[])player[9])[3] - 20;
                if(allowWallGrip && (((int[])player[0])[12] != 0 || GameActions.isJumpRising(playerSubState)) && GameActions.rectsOverlap(probe, (int[])obj[9]) && ((int[])obj[9])[1] >= probe[1] && ((int[])obj[9])[1] <= probe[3] && (GameActions.isFacingRight(player) && ((int[])player[0])[7] < ((int[])obj[9])[0] || GameActions.isFacingLeft(player) && ((int[])player[0])[7] > ((int[])obj[9])[2])) {
                    stickToWall = true;
                }
            }

            if(!stickToFloor && !stickToWall) {
                separate = allowSeparate;
            }

            if(stickToFloor) {
                ((Object[][])obj[8])[0 + ObjectController.linkIndex(((int[])obj[0])[5], 4)] = player;
                ((Object[][])player[8])[0 + ObjectController.linkIndex(((int[])player[0])[5], 3)] = obj;
                // A player in status 196608 only loses vertical speed. Otherwise it enters status
                // 65536: index 4 when its sub-state was 203, index 0 from any other.
                if(((int[])player[0])[18] != 196608) {
                    if(((int[])player[0])[19] == 203) {
                        GameActions.enterState(player, 65536, 4);
                    } else {
                        GameActions.enterState(player, 65536, 0);
                    }
                } else {
                    GameActions.stopMotionY(player);
                }

                // Sets the player's feet 3 units below the object's top so the next rectsOverlap
                // check still sees contact.
                GameActions.setY(player, ((int[])player[0])[8] - ((int[])player[9])[3] + ((int[])obj[9])[1] + 3);
            } else if(stickToWall) {
                ((Object[][])obj[8])[0 + ObjectController.linkIndex(((int[])obj[0])[5], 4)] = player;
                ((Object[][])player[8])[0 + ObjectController.linkIndex(((int[])player[0])[5], 3)] = obj;
                // Clinging puts the player 1 unit inside the side it faces and aligns it with the
                // object's top through shiftY. The player is then stopped in status 65536, index
                // 5.
                GameActions.setX(player, GameActions.isFacingRight(player) ? ((int[])obj[9])[0] + 1 : ((int[])obj[9])[2] - 1);
                GameActions.shiftY(player, ((int[])obj[9])[1] + 1, ((int[])player[9])[3]);
                GameActions.stopMotion(player);
                GameActions.enterState(player, 65536, 5);
            } else if(separate) {
                // No contact at all: resolveCollision pushes the player out, but only when
                // allowSeparate is set.
                GameActions.resolveCollision(obj, false, true);
            }
        } else if(isStandingOn) {
            // Leaving the object's box ends the ride. The player's own link is cleared only if it
            // still points here, so a platform that has since taken the player keeps it.
            if(!GameActions.rectsOverlap((int[])player[9], (int[])obj[9])) {
                ((Object[][])obj[8])[0 + ObjectController.linkIndex(((int[])obj[0])[5], 4)] = null;
                if(GameActions.getPlatform(player) == obj) {
                    ((Object[][])player[8])[0 + ObjectController.linkIndex(((int[])player[0])[5], 3)] = null;
                    GameActions.onPlatform = false;
                }
            } else {
                // Overlap restores a missing player-side link, and a falling player (vy above 0)
                // is set to status 65536, index 0.
                if(GameActions.getPlatform(player) == null) {
                    ((Object[][])player[8])[0 + ObjectController.linkIndex(((int[])player[0])[5], 3)] = obj;
                    ((Object[][])obj[8])[0 + ObjectController.linkIndex(((int[])obj[0])[5], 4)] = player;
                    if(((int[])player[0])[13] > 0) {
                        GameActions.enterState(player, 65536, 0);
                    }
                }

                // The feet snap 3 units into the object's top each tick, unless the player is
                // rising in a jump or at sub-state 5. onPlatform records which case applied.
                if(!GameActions.isJumpRising(playerSubState) && ((int[])player[0])[19] != 5) {
                    GameActions.onPlatform = true;
                    GameActions.setY(player, ((int[])player[0])[8] - ((int[])player[9])[3] + ((int[])obj[9])[1] + 3);
                } else {
                    GameActions.onPlatform = false;
                }
            }
        }

        // When the player's x is within half the object's width of its x, and its y is up to 160
        // above the object's y, the player's obj[6][11] gets the object's top. Example: a box
        // width of 60 means x within ±30.
        if(((int[])GameActions.playerObject[0])[7] >= ((int[])obj[0])[7] - (((int[])obj[9])[2] - ((int[])obj[9])[0] >> 1) && ((int[])GameActions.playerObject[0])[7] <= ((int[])obj[0])[7] + (((int[])obj[9])[2] - ((int[])obj[9])[0] >> 1) && ((int[])GameActions.playerObject[0])[8] <= ((int[])obj[0])[8] && ((int[])GameActions.playerObject[0])[8] >= ((int[])obj[0])[8] - 160) {
            ((int[])GameActions.playerObject[6])[11] = ((int[])obj[9])[1];
        }

    }

    /**
     * Runs a launch pad that holds the player still, then sets the player's vertical speed from
     * obj[7][6] with raised gravity while it rises. Event -1 sets the pad up. Event 0 ticks state
     * 0 (idle), 1 (holding), 2 and 3 (removal), 4 (rising) and 5 (falling). Event 2 does state
     * entry work, and event 6 sends animation 4 into removal. Always returns true.
     */
    public static boolean updateSpringboard(Object[] obj, int event) {
        switch(event) {
            case -2:
                GameActions.setAnim(obj, 8);
                break;
            // Setup stores in obj[6][0..3] the tiles at columns x/20 - 1 through x/20 + 2 on row
            // y/20. Example: x 130, y 245 gives columns 5, 6, 7 and 8 on row 12.
            case -1:
                ((int[])obj[0])[9] = 50;
                ((int[])obj[6])[0] = GameBoard.tileAt(((int[])obj[0])[7] / 20 - 1, ((int[])obj[0])[8] / 20);
                ((int[])obj[6])[1] = GameBoard.tileAt(((int[])obj[0])[7] / 20, ((int[])obj[0])[8] / 20);
                ((int[])obj[6])[2] = GameBoard.tileAt(((int[])obj[0])[7] / 20 + 1, ((int[])obj[0])[8] / 20);
                ((int[])obj[6])[3] = GameBoard.tileAt(((int[])obj[0])[7] / 20 + 2, ((int[])obj[0])[8] / 20);
                GameActions.setAnim(obj, 8);
                GameActions.addState(obj, 32768);
                break;
            case 0:
                switch(((int[])obj[0])[19]) {
                    case 0:
                        // Triggers when the player touches the pad with zero vertical speed, a
                        // sub-state other than 5, and its bottom above the pad's bottom.
                        if(GameActions.rectsOverlap((int[])obj[9], (int[])GameActions.playerObject[9]) && ((int[])GameActions.playerObject[0])[13] == 0 && ((int[])GameActions.playerObject[0])[19] != 5 && ((int[])GameActions.playerObject[9])[3] < ((int[])obj[9])[3]) {
                            GameActions.setStateIndex(obj, 1);
                        }

                        // With camera flag 4 set, a pad lower than cameraY + SCREEN_HEIGHT starts
                        // removal: state 2, then animation 4 leading to state 3, which kills it.
                        if(GameActions.hasFlag(GameBoard.camera, 4) && ((int[])obj[0])[8] > GameBoard.cameraY + ScreenLayout.SCREEN_HEIGHT) {
                            GameActions.setStateIndex(obj, 2);
                            GameActions.setAnimThenState(obj, 4, 3);
                        }
                        break;
                    case 1:
                        // Unless the player is in status 458752, it is held still each tick under
                        // takePlayerControl. The launch state 4 begins once the pad's animation
                        // ends.
                        if(((int[])GameActions.playerObject[0])[18] != 458752) {
                            GameActions.takePlayerControl();
                            GameActions.setVelocityX(GameActions.playerObject, 0);
                            GameActions.setVelocityY(GameActions.playerObject, 0);
                            if(GameActions.hasAnimEnded(obj)) {
                                GameActions.setStateIndex(obj, 4);
                            }
                        }
                        break;
                    case 2:
                        GameActions.applyPendingState(obj);
                        break;
                    case 3:
                        GameActions.kill(obj);
                        break;
                    case 4:
                        // The rising phase acts only while the player is in status 131072. Once
                        // the player's vertical speed reaches 0 or more, normal gravity returns
                        // and the pad waits in state 5.
                        if(((int[])GameActions.playerObject[0])[18] == 131072) {
                            if(((int[])GameActions.playerObject[0])[13] >= 0) {
                                GameActions.setAcceleration(GameActions.playerObject, 0, GameActions.gravityY);
                                GameActions.setStateIndex(obj, 5);
                            } else {
                                GameActions.lockTurn();
                                // While rising the player falls back at 1.69 times the gravity,
                                // but a step that would reach the top uses the plain gravity.
                                if(((int[])GameActions.playerObject[0])[13] + GameActions.gravityY * 169 / 100 >= 0) {
                                    GameActions.setAcceleration(GameActions.playerObject, 0, GameActions.gravityY);
                                } else {
                                    GameActions.setAcceleration(GameActions.playerObject, 0, GameActions.gravityY * 169 / 100);
                                }
                            }
                        }
                        break;
                    case 5:
                        // Falling: horizontal speed stays zero while the player is in status
                        // 131072 and moving down; anything else resets the pad.
                        if(((int[])GameActions.playerObject[0])[13] > 0 && ((int[])GameActions.playerObject[0])[18] == 131072) {
                            GameActions.setVelocityX(GameActions.playerObject, 0);
                        } else {
                            GameActions.setStateIndex(obj, 0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch(((int[])obj[0])[19]) {
                    case 0:
                        GameActions.setAnim(obj, 8);
                        break;
                    case 1:
                        // Entering state 1 plays animation 9 and then returns to state 0. Unless
                        // the player is in status 458752, it restarts animation 12.
                        GameActions.setAnimThenState(obj, 9, 0);
                        GameActions.takePlayerControl();
                        if(((int[])GameActions.playerObject[0])[18] != 458752) {
                            GameActions.restartAnimThenState(GameActions.playerObject, 12, GameActions.unsetValue);
                        }
                        break;
                    case 2:
                        GameActions.defeatEffectX(obj);
                        GameActions.setAnimThenState(obj, 4, 3);
                        break;
                    case 3:
                        GameActions.setAnim(obj, 5);
                        GameActions.kill(obj);
                        break;
                    case 4:
                        GameActions.lockTurn();
                        GameBoard.playSound(24);
                        GameActions.enterState(GameActions.playerObject, 131072, 200);
                        // Launch speed is obj[7][6] * 138 shifted left 8 bits, then divided by
                        // 100; the shift applies to the product. Example: -10 gives -1380 << 8 =
                        // -353280, and -353280 / 100 = -3532. Gravity starts at 1.69 times normal,
                        // matching state 4.
                        GameActions.setVelocityY(GameActions.playerObject, (((int[])obj[7])[6] * 138 << 8) / 100);
                        GameActions.setAcceleration(GameActions.playerObject, 0, GameActions.gravityY * 169 / 100);
                        GameActions.setAnim(obj, 8);
                }
                break;
            case 6:
                // Event 6 starts removal only when animation 4 is showing.
                if(GameActions.getAnim(obj) == 4) {
                    GameActions.setStateIndex(obj, 2);
                }
        }

        return true;
    }

    /**
     * Runs one event for an object whose type in obj[7][6] is 0 (fixed) or non-zero (mobile), and
     * always returns true. Mobile types first pass the event to dispatchAction. Event 0 then does
     * gravity, collision and contact damage for every type. The state work below runs only when
     * dispatchAction did not handle the event. Setup picks state 1 or 2 by type; a hit on type 2
     * gives 112, and zero health gives 115.
     */
    public static boolean processAction(Object[] obj, int event, int param, int subParam) {
        boolean handled = false;
        // dispatchAction gets speed 2048 for type 2 while in status 65536, else 1024.
        if(((int[])obj[7])[6] != 0) {
            // Movement runs first. When it reports handled, the state logic below is skipped,
            // apart from the event 0 block that runs before the fall-through.
            handled = GameActions.dispatchAction(obj, event, subParam, GameActions.colTable, GameActions.rowLimits, ((int[])obj[7])[6] == 2 && ((int[])obj[0])[18] == 65536?2048:1024);
        }

        // timer is read before event 0 lowers it, so the states below compare the older value.
        int timer = GameActions.getTimer(obj);
        switch(event) {
            case 0:
                if(GameActions.canBeHit(obj) && timer > 0) {
                    GameActions.setTimer(obj, timer - 1);
                }

                // Gravity step: nothing moves when the object is blocked vertically with a floor
                // cell 10 below its y, or when its slot-0 link is a type-6 object. Otherwise a
                // floor cell 10 below drops it onto the floor, and open space moves it down 10.
                if(GameActions.isBlockedVertically(obj) && ObjectController.isFloorTile(GameActions.cellAt(GameActions.getCenterX(obj), ((int[])obj[0])[8] + 10)) || ((Object[][])obj[8])[0] != null && ((int[])((Object[][])obj[8])[0][0])[5] == 6) {
                    ;
                } else if(ObjectController.isFloorTile(GameActions.cellAt(GameActions.getCenterX(obj), ((int[])obj[0])[8] + 10))) {
                    GameActions.dropToFloor(obj);
                } else {
                    GameActions.setY(obj, ((int[])obj[0])[8] + 10);
                }

                ObjectController.moveWithCollision(obj, true);
                // Contact with the player sends command 1003 with 125, except in states 112 and 1
                // or when the object can't be hit.
                if(GameActions.canBeHit(obj) && ((int[])obj[0])[19] != 112 && ((int[])obj[0])[19] != 1 && GameActions.rectsOverlap((int[])obj[9], (int[])GameActions.playerObject[9])) {
                    GameActions.applyCommand(GameActions.playerObject, 1003, 125, 0, 0, obj);
                }
                // falls through
            default:
                if(handled) {
                    return true;
                } else {
                    switch(event) {
                        case -1:
                            // Setup: a positive obj[7][9] links slot 0 to the object with that id,
                            // which state 1 then follows; otherwise the object is dropped to the
                            // floor. Type 0 starts in state 1 with 100 health, other types in
                            // state 2 with 600.
                            if(((int[])obj[7])[9] > 0) {
                                ((Object[][])obj[8])[0] = GameActions.findById(((int[])obj[7])[9]);
                            } else {
                                GameActions.dropToFloor(obj);
                            }

                            GameActions.addState(obj, 32768);
                            if(((int[])obj[7])[6] == 0) {
                                GameActions.setStateIndex(obj, 1);
                            } else {
                                GameActions.setStateIndex(obj, 2);
                            }

                            if(((int[])obj[7])[6] != 0) {
                                GameActions.initHealth(obj, 600);
                            } else {
                                GameActions.initHealth(obj, 100);
                            }
                            break;
                        case 0:
                            int[] collision;
                            switch(((int[])obj[0])[19]) {
                                case 1:
                                    // Follows the linked object by the difference between its
                                    // slots 7 and 0 in x and between slots 8 and 1 in y.
                                    if(((Object[][])obj[8])[0] != null) {
                                        GameActions.setX(obj, ((int[])((Object[][])obj[8])[0][0])[7] - ((int[])((Object[][])obj[8])[0][0])[0] + ((int[])obj[0])[7]);
                                        GameActions.setY(obj, ((int[])((Object[][])obj[8])[0][0])[8] - ((int[])((Object[][])obj[8])[0][0])[1] + ((int[])obj[0])[8]);
                                    }

                                    // The box is copied into the shared bounds buffer before the
                                    // test. Touching the player sets this object to 115 and sends
                                    // command 1006 with 125, -1024 or 1024, and -4352. The x value
                                    // is negative when this object's centre is right of the
                                    // player's.
                                    collision = GameActions.bounds;
                                    System.arraycopy(obj[9], 0, collision, 0, 4);
                                    if(GameActions.rectsOverlap(collision, (int[])GameActions.playerObject[9])) {
                                        GameActions.setStateIndex(obj, 115);
                                        GameActions.applyCommand(GameActions.playerObject, 1006, 125, GameActions.getCenterX(obj) > GameActions.getCenterX(GameActions.playerObject) ? -1024 : 1024, -4352, obj);
                                    }
                                    break;
                                case 112:
                                    // The stun ends once the hit timer reaches 0, returning to
                                    // status 65536, index 1.
                                    if(timer <= 0) {
                                        GameActions.enterState(obj, 65536, 1);
                                    }
                                    break;
                                default:
                                    GameActions.applyPendingState(obj);
                            }
                            break;
                        case 2:
                            switch(((int[])obj[0])[19]) {
                                case 1:
                                    GameActions.setAnim(obj, 0);
                                    break;
                                case 112:
                                    // Entering the stun stops a type-2 object through
                                    // setFacingVelocity(0, 0).
                                    if(((int[])obj[7])[6] == 2) {
                                        GameActions.setFacingVelocity(obj, 0, 0);
                                    }
                                    break;
                                case 115:
                                    // The object is only removed here, on event 2 in state 115,
                                    // after the defeat effect runs.
                                    GameActions.defeatEffectX(obj);
                                    GameActions.kill(obj);
                            }
                            break;
                        case 1002:
                        case 1005:
                        case 1017:
                        case 1027:
                            // Hits lower health by commandX, and at 0 or below the state becomes
                            // 115. An object that survives gets an 8-tick timer, and type 2 is
                            // stunned in state 112.
                            GameActions.addHealth(obj, -GameActions.commandX);
                            if(GameActions.getHealth(obj) <= 0) {
                                GameActions.setStateIndex(obj, 115);
                            } else {
                                if(((int[])obj[7])[6] == 2) {
                                    GameActions.enterState(obj, 65536, 112);
                                }

                                GameActions.setTimer(obj, 8);
                            }
                            break;
                        default:
                            break;
                    }

                    return true;
                }
        }
    }

    /**
     * Applies a command event to the receiving object obj: knockback, damage, update flags, or a
     * shift of the values stored in obj[6][35], [36] and [38]. The damage cases check
     * GameActions.hitCooldown and set it to 16, so another damaging command does nothing until
     * that value is 0 or below. commandX holds the damage amount.
     */
    static void onPlayerCommand(Object[] obj, int eventId) {
        if(eventId < 1000) {
        } else {
            // Events below 1000 are ignored. Higher events first link the event's source object
            // into slot 1 when it is type 3.
            if(((int[])GameActions.commandArgs[0])[5] == 3) {
                ((Object[][])obj[8])[1] = GameActions.commandArgs;
            }

            switch(eventId) {
                case 1003:
                case 1028:
                    // Only statuses 393216, 196608 and 131072 take damage from 1003 and 1028. Any
                    // other status is set to index 6 with no health lost: under status 524288 when
                    // the player object is in it, else 65536.
                    if(((int[])obj[0])[18] != 393216 && ((int[])obj[0])[18] != 196608 && ((int[])obj[0])[18] != 131072) {
                        if(((int[])GameActions.playerObject[0])[18] == 524288) {
                            GameActions.enterState(obj, 524288, 6);
                        } else {
                            GameActions.enterState(obj, 65536, 6);
                        }
                    } else if(GameActions.hitCooldown <= 0) {
                        GameActions.hitCooldown = 16;
                        GameActions.addHealth(obj, -GameActions.commandX);
                        // Zero health leads to status 458752: index 702 from status 196608, 701
                        // otherwise. Sound 13 plays and a default object enters state 6 on every
                        // damaging hit.
                        if(GameActions.getHealth(obj) <= 0) {
                            if(((int[])obj[0])[18] == 196608) {
                                GameActions.enterState(obj, 458752, 702);
                            } else {
                                GameActions.enterState(obj, 458752, 701);
                            }
                        }

                        GameBoard.playSound(13);
                        GameActions.enterState(GameActions.createDefault(), 6, GameActions.unsetValue);
                    }
                    break;
                case 1006:
                    // Command 1006 knocks back without damage: 524288/6 under player status
                    // 524288, else 131072/205.
                    if(((int[])GameActions.playerObject[0])[18] == 524288) {
                        GameActions.enterState(obj, 524288, 6);
                    } else {
                        GameActions.enterState(obj, 131072, 205);
                    }
                    break;
                case 1012:
                    // Slot 21 becomes 2 only at index 10 while moving horizontally.
                    if(((int[])obj[0])[19] == 10 && ((int[])obj[0])[12] != 0) {
                        ((int[])obj[0])[21] = 2;
                    }
                    break;
                case 1014:
                    // Commands 1014, 1019 and 1020 set update flags 2, 4 and 8. 1019 returns at
                    // once, which ends the method just as break does.
                    GameActions.applyUpdateFlags(2);
                    break;
                case 1019:
                    GameActions.applyUpdateFlags(4);
                    return;
                case 1020:
                    GameActions.applyUpdateFlags(8);
                    break;
                case 1025:
                    // Like 1003, but the status is not checked. If the object survives, the player
                    // object plays animation 4 and returns to its current index.
                    if(GameActions.hitCooldown <= 0) {
                        GameActions.hitCooldown = 16;
                        GameActions.addHealth(obj, -GameActions.commandX);
                        GameBoard.playSound(13);
                        if(GameActions.getHealth(obj) <= 0) {
                            GameActions.enterState(obj, 458752, 701);
                        } else {
                            GameActions.setAnimThenState(GameActions.playerObject, 4, ((int[])GameActions.playerObject[0])[19]);
                        }
                    }
                    break;
                // 1033 keeps a two-step history: [38] gets the previous [35], [35] becomes
                // commandX, and [36] becomes commandY. 1034 does the same shift but stores 0, so
                // [38] still holds the last value.
                case 1033:
                    ((int[])obj[6])[36] = GameActions.commandY;
                    ((int[])obj[6])[38] = ((int[])obj[6])[35];
                    ((int[])obj[6])[35] = GameActions.commandX;
                    break;
                case 1034:
                    ((int[])obj[6])[38] = ((int[])obj[6])[35];
                    ((int[])obj[6])[35] = 0;
                    break;
                default:
                    break;
            }
        }
    }
}
