/**
 * Runs per-event behaviour for three kinds of enemy actor. Each actor is an Object[] whose slot 0
 * holds its core ints: slots 7 and 8 hold the position, slot 18 the state group (0 or 65536) and
 * slot 19 the state index. Slot 6 holds scratch ints, slot 7 spawn data with the subtype at index
 * 6, slot 8 child objects, slot 9 the bounding box and slot 10 the Sprite. Event -1 (and -2) sets
 * an actor up. Event 0 runs one tick of the current state, and event 2 sets up animation and
 * motion for the state index just stored. Damage reaches the handlers through events such as 1002
 * and 1017, with the amount read from GameActions.commandX. The player object, the locks and the
 * charge timing are shared through statics in GameActions and GameBoard.
 */
public final class ActionStateMachine {
    /**
     * Handles one event for the boss, always against GameBoard.player. It returns true except for
     * events 7 and 8: those return false while any of the three child slots holds an object not
     * flagged 4096, or while the boss's box lies outside the view.
     */
    public static boolean updateBoss(Object[] actor, int event, int param) {
        // Read once per call. Every contact, facing and distance test below measures against this
        // object.
        Object[] opponent = GameBoard.player;
        switch (event) {
            case -2:
            case -1:
            case 4:
                // && binds tighter than ||, so the param test applies only to event 4. Events -1
                // and -2, or event 4 with param 32, rerun the full setup. Event 4 with any other
                // param only clears the two scratch counters below.
                if (event == -1 || event == -2 || event == 4 && param == 32) {
                    // Setup order: floor the boss, set idle index 1, add flag 32768, then give it
                    // a fixed pool of 20000 health instead of a value from spawn data.
                    GameActions.dropToFloor(actor);
                    GameActions.setStateIndex(actor, 1);
                    GameActions.addState(actor, 32768);
                    GameActions.initHealth(actor, 20000);
                }
                ((int[]) actor[6])[0] = 0;
                ((int[]) actor[6])[1] = 0;
                break;
            case 0:
                {
                    // The boss registers itself as an obstacle before it moves, and moves with
                    // collision every tick whatever its state.
                    GameBoard.setObstacle(actor);
                    ObjectController.moveWithCollision(actor, true);
                    // Collision resolution is skipped while the opponent plays animation 9, or
                    // while the boss plays animation 1 or 2 (the stagger and daze of state 1002).
                    if (GameActions.getAnim(opponent) != 9 && GameActions.getAnim(actor) != 1 && GameActions.getAnim(actor) != 2) {
                        GameActions.resolveCollision(actor, false, true);
                    }
                    GameActions.tickHurtFlash(actor, 0, 2);
                    int[] box;
                    // The hit applies only when the attack's lamp value is positive and the state
                    // is 4 or 8. The hit box must not be empty, meaning its left edge differs from
                    // its right. One of the two boxes must overlap the opponent, and hitCooldown (the
                    // player's hit cooldown) must have run out.
                    if (((Sprite) actor[10]).route.partCount(((Sprite) actor[10]).route.frameId(GameActions.getAnim(actor), ((Sprite) actor[10]).frame)) > 0
                            && (GameActions.getAnim(actor) == 8 || GameActions.getAnim(actor) == 4)
                            && (box = GameActions.computePartBox(actor, GameActions.bounds, 0))[0] != box[2]
                            && (GameActions.rectsOverlap(box, (int[]) opponent[9]) || GameActions.rectsOverlap((int[]) actor[9], (int[]) opponent[9]))
                            && GameActions.hitCooldown <= 0) {
                        // Knockback pushes the opponent away from the boss's centre with upward
                        // speed -4352. Example: boss centre x 300 and opponent centre x 250 give x
                        // speed -1024, to the left. Equal centres push right at +1024.
                        GameActions.applyCommand(opponent, 1006, 125, GameActions.getCenterX(actor) > GameActions.getCenterX(opponent) ? -1024 : 1024, -4352, actor);
                    }
                    // The boss is struck only while the opponent is in state 14, the opponent's
                    // part box overlaps the boss's box, and the boss's timer has run down to zero
                    // or below.
                    if (GameActions.canBeHit(opponent) && ((int[]) opponent[0])[19] == 14
                            && GameActions.rectsOverlap((int[]) actor[9], GameActions.computePartBox(opponent, GameActions.bounds, 0))
                            && GameActions.getTimer(actor) <= 0) {
                        GameActions.takeHit(actor);
                    }
                    GameActions.checkBossPhase(actor);
                    // Group 0 is only a starting point: index 1 in group 0 moves at once to chase
                    // state 106 in group 65536. Any other index in group 0, or any other group,
                    // does nothing further here.
                    switch (((int[]) actor[0])[18]) {
                        case 0:
                            switch (((int[]) actor[0])[19]) {
                                case 1:
                                    {
                                        GameActions.enterState(actor, 65536, 106);
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 65536:
                            switch (((int[]) actor[0])[19]) {
                                case 105:
                                    // Sound 19 is tied to sprite frame 6 of the attack, so it
                                    // plays on each tick that frame is showing.
                                    if (((Sprite) actor[10]).frame == 6) {
                                        GameBoard.playSound(19);
                                    }
                                    // The attack states 105, 109, 114 and 1001, and any index
                                    // without its own case, only advance to their queued next
                                    // state.
                                    GameActions.applyPendingState(actor);
                                    break;
                                case 106:
                                    ((int[]) actor[6])[0]++;
                                    // Out of reach, the boss walks toward the opponent at 768,
                                    // going right when its x is smaller than the opponent's. In
                                    // reach, it stops. Animations 9 to 11 are kept: 10 becomes 11
                                    // while walking and 11 becomes 10 while stopped, and any other
                                    // animation becomes 3 while walking.
                                    if (!GameActions.checkAttackReach(actor)) {
                                        if (GameActions.getAnim(actor) < 9 || GameActions.getAnim(actor) > 11) {
                                            GameActions.setAnim(actor, 3);
                                        }
                                        GameActions.setVelocityX(actor, ((int[]) actor[0])[7] < ((int[]) opponent[0])[7] ? 768 : -768);
                                        if (GameActions.getAnim(actor) == 10) {
                                            GameActions.setAnim(actor, 11);
                                        }
                                        if (GameActions.getAnim(actor) == 10) {
                                            GameActions.setAnim(actor, 11);
                                        }
                                        break;
                                    }
                                    GameActions.stopMotion(actor);
                                    if (GameActions.getAnim(actor) == 11) {
                                        GameActions.setAnim(actor, 10);
                                    }
                                    if (GameActions.getAnim(actor) == 11) {
                                        GameActions.setAnim(actor, 10);
                                    }
                                    break;
                                case 109:
                                    GameActions.applyPendingState(actor);
                                    break;
                                case 114:
                                    GameActions.applyPendingState(actor);
                                    break;
                                case 1001:
                                    GameActions.applyPendingState(actor);
                                    break;
                                case 1002:
                                    {
                                        // The stagger (animation 1) gives way on its key frame to
                                        // the daze (animation 2, played 4 times), the window below.
                                        if (GameActions.getAnim(actor) == 1) {
                                            // The stagger plays until its key frame. Only then
                                            // does the daze take over, and the rest of this case
                                            // waits until the stagger is done.
                                            if (GameActions.isKeyFrame(actor)) {
                                                ((Sprite) actor[10]).setAction(2, 4);
                                            }
                                            break;
                                        }
                                        Object[] effect;
                                        // Keeps one effect sprite 90 units above the boss. An
                                        // existing layer-0 object is reused if it is not flagged
                                        // 4096 and plays animation 6; otherwise a new one is
                                        // created at the same point with animation 6.
                                        if ((effect = GameActions.getLayerObject(actor, 0)) != null && !GameActions.hasState(effect, 4096)
                                                && GameActions.getAnim(effect) == 6) {
                                            GameActions.setPosition(effect, ((int[]) actor[0])[7], ((int[]) actor[0])[8] - 90);
                                            GameActions.keepAlive(effect);
                                        } else {
                                            GameActions.createSprite(actor, ((int[]) actor[0])[7], ((int[]) actor[0])[8] - 90, 6, 0);
                                        }
                                        // If a latched key with mask 16 is taken during the daze,
                                        // the opponent is put in 65536/25 and both sides turn to
                                        // face each other. The opponent gets animation 2 and speed
                                        // 3072 toward the boss (positive when the boss's x is
                                        // larger). The boss moves to 1003 and halts.
                                        if (GameActions.takeLatchedKeys(16, true)) {
                                            GameActions.enterState(opponent, 65536, 25);
                                            GameActions.updateFacing(actor, opponent);
                                            GameActions.updateFacing(opponent, actor);
                                            GameActions.setAnim(opponent, 2);
                                            GameActions.setVelocityX(opponent, ((int[]) actor[0])[7] > ((int[]) opponent[0])[7] ? 3072 : -3072);
                                            GameActions.setStateIndex(actor, 1003);
                                            GameActions.stopMotion(actor);
                                            break;
                                        }
                                        // Left alone, the daze heals the boss on its key frame by
                                        // a quarter of its maximum, using integer division: a
                                        // maximum of 20000 gives 5000, and 10001 gives 2500.
                                        if (GameActions.isKeyFrame(actor)) {
                                            GameActions.addHealth(actor, GameActions.getMaxHealth(actor) / 4);
                                        }
                                        GameActions.applyPendingState(actor);
                                        break;
                                    }
                                case 1003:
                                    {
                                        // Player control is taken on every tick of 1003, not only
                                        // once, while the opponent slides toward the boss.
                                        GameActions.takePlayerControl();
                                        // When the x gap drops below 35, the boss's health is set
                                        // to zero and it moves to 1004. The opponent is placed
                                        // exactly 35 away on the side it faces away from: boss at
                                        // 400 and opponent facing left puts the opponent at 435,
                                        // and facing right puts it at 365. The opponent then
                                        // enters state 26.
                                        if (Math.abs(((int[]) actor[0])[7] - ((int[]) opponent[0])[7]) < 35) {
                                            GameActions.stopMotion(opponent);
                                            GameActions.setHealth(actor, 0);
                                            GameActions.stopMotion(actor);
                                            GameActions.setStateIndex(actor, 1004);
                                            if (GameActions.isFacingLeft(opponent)) {
                                                GameActions.setX(opponent, ((int[]) actor[0])[7] + 35);
                                            } else {
                                                GameActions.setX(opponent, ((int[]) actor[0])[7] - 35);
                                            }
                                            GameActions.setStateIndex(opponent, 26);
                                        }
                                        break;
                                    }
                                default:
                                    GameActions.applyPendingState(actor);
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 2:
                // Event 2 sets up the state index just stored in slot 19, mostly by choosing an
                // animation and the state that follows it.
                switch (((int[]) actor[0])[19]) {
                    case 105:
                        ((int[]) actor[6])[1] = 105;
                        GameActions.setAnimThenState(actor, 4, 1001);
                        GameActions.stopMotion(actor);
                        break;
                    case 106:
                        ((int[]) actor[6])[0] = 0;
                        GameActions.stopMotion(actor);
                        break;
                    case 109:
                        ((int[]) actor[6])[1] = 109;
                        GameActions.setAnimThenState(actor, 8, 1001);
                        GameActions.stopMotion(actor);
                        break;
                    case 112:
                        GameActions.setAnimThenState(actor, 5, 106);
                        break;
                    case 114:
                        ((int[]) GameBoard.player[6])[10] += 80;
                        GameActions.setAnimThenState(actor, 6, 115);
                        GameActions.stopMotion(actor);
                        break;
                    case 115:
                        {
                            // Subtype 0 is recentred horizontally first, and its explosion is then
                            // moved to the boss's centre x. Other subtypes leave the explosion
                            // where spawnExplosion placed it. The boss is removed right after.
                            if (((int[]) actor[7])[6] == 0) {
                                GameActions.centerHorizontally(actor, true);
                            }
                            Object[] child = GameActions.spawnExplosion(actor, 2);
                            if (((int[]) actor[7])[6] == 0) {
                                GameActions.setX(child, GameActions.getCenterX(actor));
                            }
                            GameActions.kill(actor);
                            break;
                        }
                    case 1001:
                        if (((int[]) actor[6])[1] == 109) {
                            GameActions.setAnimThenState(actor, 0, 106);
                            break;
                        }
                        GameActions.setAnimThenState(actor, 0, 106);
                        break;
                    case 1002:
                        // Entering 1002 starts the stagger (animation 1). The tick handler above
                        // swaps it for the daze on its key frame.
                        GameActions.setAnimThenState(actor, 1, 106);
                        break;
                    case 1003:
                        GameActions.setAnim(actor, 2);
                        break;
                    case 1004:
                        GameActions.setAnimThenState(actor, 6, 115);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
            case 8:
                // Events 7 and 8 are queries, not actions. Each of the three child slots is
                // checked in turn, and the view test only matters once all three are empty or
                // flagged 4096.
                if (((Object[][]) actor[8])[0] != null && !GameActions.hasState(((Object[][]) actor[8])[0], 4096)
                        || ((Object[][]) actor[8])[1] != null && !GameActions.hasState(((Object[][]) actor[8])[1], 4096)
                        || ((Object[][]) actor[8])[2] != null && !GameActions.hasState(((Object[][]) actor[8])[2], 4096)
                        || !GameActions.isInsideView((int[]) actor[9])) {
                    return false;
                }
                return true;
            case 1002:
            case 1005:
            case 1027:
                // Hits arriving as events 1002, 1005 or 1027 all go to the same hit handler. The
                // health bookkeeping happens there, not in this switch.
                GameActions.takeHit(actor);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Handles one event for a patrolling enemy that watches GameActions.playerObject. Its subtype,
     * spawn slot 7 index 6 from 0 to 4, chooses how it notices, attacks and grabs. Child slot 0
     * holds its projectile, and slot 0 index 21 serves as its per-state tick count. It returns
     * true except in events 7 and 8, as noted there.
     */
    public static boolean stepActor(Object[] actor, int event) {
        events: switch (event) {
            case -2:
            case -1:
                {
                    // Subtype 3 hangs from the ceiling with flag 2 set. Every other subtype stands
                    // on the floor. Health comes from spawn slot 9, and index 9 of the core ints
                    // is set to 202.
                    if (((int[]) actor[7])[6] == 3) {
                        GameActions.addState(actor, 2);
                        GameActions.raiseToCeiling(actor);
                    } else {
                        GameActions.dropToFloor(actor);
                    }
                    GameActions.initHealth(actor, ((int[]) actor[7])[9]);
                    GameActions.setStateIndex(actor, 1);
                    ((int[]) actor[0])[9] = 202;
                    break;
                }
            case 0:
                {
                    // The whole tick, including the projectile update, is skipped while the
                    // player's state group equals 458752.
                    if (((int[]) GameActions.playerObject[0])[18] == 458752) {
                        return true;
                    }
                    // While the projectile is live (not flagged 4096), this actor drives it each
                    // tick: it raises the projectile's own tick count, moves it and refreshes its
                    // draw box.
                    if (((Object[][]) actor[8])[0] != null && !GameActions.hasState(((Object[][]) actor[8])[0], 4096)) {
                        ((int[]) ((Object[][]) actor[8])[0][0])[21]++;
                        ObjectController.updatePosition(((Object[][]) actor[8])[0]);
                        GameActions.computeDrawBox(((Object[][]) actor[8])[0]);
                        int dropped = 0;
                        // After more than 6 ticks, if the projectile's index 13 is positive and
                        // the map cell at its centre is 20 or more, it is lifted 100 units and
                        // then dropped to the floor.
                        if (((int[]) ((Object[][]) actor[8])[0][0])[21] > 6 && ((int[]) ((Object[][]) actor[8])[0][0])[13] > 0
                                && GameActions.cellAt(GameActions.getCenterX(((Object[][]) actor[8])[0]), GameActions.getCenterY(((Object[][]) actor[8])[0])) >= 20) {
                            dropped = 1;
                            GameActions.setY(((Object[][]) actor[8])[0], ((int[]) ((Object[][]) actor[8])[0][0])[8] - 100);
                            GameActions.dropToFloor(((Object[][]) actor[8])[0]);
                        }
                        boolean hitPlayer;
                        // Because the condition ends with && hitPlayer, the player is struck only
                        // when the projectile's box overlaps the player's box. The dropped flag
                        // alone is not enough.
                        if (((hitPlayer = GameActions.rectsOverlap((int[]) ((Object[][]) actor[8])[0][9], (int[]) GameActions.playerObject[9])) || dropped != 0) && hitPlayer) {
                            GameActions.applyCommand(GameActions.playerObject, 1025, 125, 0, 0, actor);
                        }
                    }
                    // State 116 waits for the projectile to end and removes the actor once the
                    // slot is empty or flagged 4096. It returns early, so flash, collision and
                    // pending-state handling do not run in this state.
                    if (((int[]) actor[0])[19] == 116) {
                        if (((Object[][]) actor[8])[0] == null || GameActions.hasState(((Object[][]) actor[8])[0], 4096)) {
                            GameActions.kill(actor);
                        }
                        return true;
                    }
                    GameActions.tickHurtFlash(actor, 0, 0);
                    // Players within 60 units of height count as on the same level. Subtype 3 uses
                    // a window from 20 to SCREEN_HEIGHT instead.
                    boolean sameLevel = Math.abs(((int[]) actor[0])[8] - ((int[]) GameActions.playerObject[0])[8]) <= 60;
                    if (((int[]) actor[7])[6] == 3) {
                        sameLevel = GameActions.isBetween(((int[]) GameActions.playerObject[0])[8] - ((int[]) actor[0])[8], 20, ScreenLayout.SCREEN_HEIGHT);
                    }
                    switch (((int[]) actor[0])[19]) {
                        case 1:
                            {
                                boolean exposed;
                                // The player is exposed when either edge of the player's box, left
                                // or right, lies inside this actor's patrol range. The same result
                                // is written to actionsLocked on every tick spent idle.
                                GameActions.actionsLocked = exposed = !GameActions.isOutsidePatrolAt(actor, ((int[]) GameActions.playerObject[9])[0])
                                        || !GameActions.isOutsidePatrolAt(actor, ((int[]) GameActions.playerObject[9])[2]);
                                if (((int[]) actor[7])[6] == 2 || ((int[]) actor[7])[6] == 3) {
                                    // Subtypes 2 and 3 also notice a player within 80 units, even
                                    // outside the patrol range.
                                    exposed |= GameActions.distanceBetween(actor, GameActions.playerObject) < 80;
                                }
                                // Leaving idle for approach state 110 also needs the player
                                // blocked vertically and within 30 units of height. The 60-unit
                                // same-level test alone is not enough.
                                if (exposed && sameLevel && GameActions.isBlockedVertically(GameActions.playerObject)
                                        && Math.abs(((int[]) GameActions.playerObject[0])[8] - ((int[]) actor[0])[8]) < 30) {
                                    GameActions.setStateIndex(actor, 110);
                                }
                                break;
                            }
                        case 106:
                            // LEFT or RIGHT held breaks free during 106, pushing the player back at
                            // 2816.
                            if (GameActions.rightHeld || GameActions.leftHeld) {
                                GameActions.setAnim(GameActions.playerObject, 2);
                                GameActions.setFacingVelocity(GameActions.playerObject, 2816, 0);
                                GameActions.dropToFloor(GameActions.playerObject);
                            }
                            // With 15 or more ticks in state 106, the actor re-checks. Subtypes 0,
                            // 1 and 4 reset the count after each check, so they look again every
                            // 15 ticks.
                            if (((int[]) actor[0])[21] >= 15) {
                                // First it returns to approach when the player is more than 20
                                // away, has a box edge inside the patrol range and is blocked
                                // vertically.
                                if (GameActions.distanceBetween(actor, GameActions.playerObject) > 20
                                        && (!GameActions.isOutsidePatrolAt(actor, ((int[]) GameActions.playerObject[9])[0])
                                                || !GameActions.isOutsidePatrolAt(actor, ((int[]) GameActions.playerObject[9])[2]))
                                        && GameActions.isBlockedVertically(GameActions.playerObject)) {
                                    GameActions.setStateIndex(actor, 110);
                                    break;
                                }
                                if (((int[]) actor[7])[6] != 2 && ((int[]) actor[7])[6] != 3) {
                                    // Facing is refreshed on each check. A grab (121) follows only
                                    // when the player is under 20 away and on the same level.
                                    GameActions.updateFacing(actor, GameActions.playerObject);
                                    ((int[]) actor[0])[21] = 0;
                                    if (GameActions.distanceBetween(actor, GameActions.playerObject) < 20 && sameLevel) {
                                        GameActions.setStateIndex(actor, 121);
                                    }
                                    break;
                                }
                                // Subtypes 2 and 3 lunge after TICKS_PER_SECOND frames instead.
                                if (((int[]) actor[0])[21] > ScreenLayout.TICKS_PER_SECOND) {
                                    GameActions.setStateIndex(actor, 121);
                                }
                            }
                            break;
                        case 109:
                            {
                                // While boxes overlap, contact damage is sent on every tick. Once
                                // they separate, the actor drops back to idle.
                                if (GameActions.rectsOverlap((int[]) actor[9], (int[]) GameActions.playerObject[9])) {
                                    GameActions.applyCommand(GameActions.playerObject, 1025, 125, 0, 0, actor);
                                    break;
                                }
                                GameActions.setStateIndex(actor, 1);
                                break;
                            }
                        case 110:
                            {
                                // Approach holds only while the player is blocked vertically and
                                // within 30 units of height. Otherwise the actor returns to idle.
                                if (GameActions.isBlockedVertically(GameActions.playerObject)
                                        && Math.abs(((int[]) GameActions.playerObject[0])[8] - ((int[]) actor[0])[8]) < 30) {
                                    // Past the patrol edge, the actor turns to the player. Subtype
                                    // 0 is then clamped back inside the range and switched to 106.
                                    // Other subtypes carry on to their own checks below.
                                    if (GameActions.isOutsidePatrol(actor)) {
                                        GameActions.updateFacing(actor, GameActions.playerObject);
                                        if (((int[]) actor[7])[6] == 0) {
                                            GameActions.clampToPatrol(actor);
                                            GameActions.setStateIndex(actor, 106);
                                            break;
                                        }
                                    }
                                    // Subtypes 1 to 4 each end here with their own trigger. 1
                                    // lunges (1001) within 80 units. 2 grabs (121) within 80. 3
                                    // grabs within 160, and only when its own position lies inside
                                    // the zone object's box. 4 enters 1008 within 120 when
                                    // visible, or 1010 once outside its patrol.
                                    if (((int[]) actor[7])[6] == 1) {
                                        if (GameActions.distanceBetween(actor, GameActions.playerObject) < 80) {
                                            GameActions.setStateIndex(actor, 1001);
                                        }
                                        break;
                                    }
                                    if (((int[]) actor[7])[6] == 2) {
                                        if (GameActions.distanceBetween(actor, GameActions.playerObject) < 80) {
                                            GameActions.setStateIndex(actor, 121);
                                        }
                                        break;
                                    }
                                    if (((int[]) actor[7])[6] == 3) {
                                        if (GameActions.distanceBetween(actor, GameActions.playerObject) < 160
                                                && GameActions.pointInRect(((int[]) actor[0])[7], ((int[]) actor[0])[8], (int[]) GameBoard.zoneObject[9])) {
                                            GameActions.setStateIndex(actor, 121);
                                        }
                                        break;
                                    }
                                    if (((int[]) actor[7])[6] == 4) {
                                        if (GameActions.distanceBetween(actor, GameActions.playerObject) < 120 && GameActions.isInsideView((int[]) actor[9])) {
                                            GameActions.setStateIndex(actor, 1008);
                                            break;
                                        }
                                        if (GameActions.isOutsidePatrol(actor)) {
                                            GameActions.setStateIndex(actor, 1010);
                                        }
                                        break;
                                    }
                                    // Only subtype 0, or a subtype value above 4, gets this far.
                                    // Touching the player switches it to contact state 109.
                                    if (GameActions.rectsOverlap((int[]) actor[9], (int[]) GameActions.playerObject[9])) {
                                        GameActions.setStateIndex(actor, 109);
                                        break;
                                    }
                                    // Walk speed is 256 while the hurt timer runs after a hit, and
                                    // 1024 otherwise.
                                    if (GameActions.getTimer(actor) > 0) {
                                        GameActions.setFacingVelocity(actor, 256, 0);
                                    } else {
                                        GameActions.setFacingVelocity(actor, 1024, 0);
                                    }
                                    if (!sameLevel) {
                                        GameActions.setStateIndex(actor, 1);
                                        break;
                                    }
                                    // If the player ends up behind the actor, it switches to 106,
                                    // which turns it around on entry.
                                    if (!GameActions.isFacing(actor, GameActions.playerObject)) {
                                        GameActions.setStateIndex(actor, 106);
                                    }
                                    break;
                                }
                                GameActions.setStateIndex(actor, 1);
                                break;
                            }
                        case 115:
                            // The explosion is spawned once, on the fourth tick of the death
                            // state.
                            if (((int[]) actor[0])[21] == 4) {
                                GameActions.spawnDefaultExplosion(actor);
                            }
                            break;
                        case 121:
                            {
                                // Unless the actor is blocked vertically, it snaps to the player's
                                // height during the lunge.
                                if (!GameActions.isBlockedVertically(actor)) {
                                    GameActions.setY(actor, ((int[]) GameActions.playerObject[0])[8]);
                                }
                                if (GameActions.isBlockedVertically(GameActions.playerObject)
                                        && Math.abs(((int[]) GameActions.playerObject[0])[8] - ((int[]) actor[0])[8]) < 30) {
                                    // Trait 1 widens the grab reach from 60 to 84.
                                    if (GameActions.hasFlag(actor, 1) && GameActions.isNear(actor, 84)) {
                                        GameActions.setStateIndex(actor, 1001);
                                        GameActions.setFacingVelocity(actor, 2560, 0);
                                        break;
                                    }
                                    // Without trait 1 the reach is 60. Either way a grab in reach
                                    // switches to 1001, and the actor keeps moving at 2560 whether
                                    // or not it has reached.
                                    if (GameActions.isNear(actor, 60)) {
                                        GameActions.setStateIndex(actor, 1001);
                                        GameActions.setFacingVelocity(actor, 2560, 0);
                                        break;
                                    }
                                    GameActions.setFacingVelocity(actor, 2560, 0);
                                    break;
                                }
                                GameActions.setStateIndex(actor, 1);
                                break;
                            }
                        case 1000:
                            {
                                // The projectile is created on first use with spawn data built
                                // from this actor's position and bit 0 of its index 16. Later
                                // shots reuse the same object: they add the flags from index 16
                                // and clear 4096 so it counts as live again.
                                if (((Object[][]) actor[8])[0] == null) {
                                    int[] spawnData = {-10, ((int[]) actor[0])[7], ((int[]) actor[0])[8], 0, ((int[]) actor[0])[16] & 1,
                                            0};
                                    ((Object[][]) actor[8])[0] = GameActions.createTemplate();
                                    GameActions.initObject(((Object[][]) actor[8])[0], -5, spawnData, GameActions.getRoute(actor));
                                } else {
                                    GameActions.addState(((Object[][]) actor[8])[0], ((int[]) actor[0])[16]);
                                    GameActions.removeState(((Object[][]) actor[8])[0], 4096);
                                }
                                Object[] projectile;
                                GameActions.setAnim(projectile = ((Object[][]) actor[8])[0], 11);
                                int[] box = (int[]) actor[9];
                                // The projectile starts at the centre of this actor's box. It aims
                                // at the player's x and at 20 units below the top of the player's
                                // box.
                                GameActions.setPosition(projectile, GameActions.getRectCenterX(box), GameActions.getRectCenterY(box));
                                int dx = ((int[]) GameActions.playerObject[0])[7] - GameActions.getRectCenterX(box);
                                int dy = ((int[]) GameActions.playerObject[9])[1] + 20 - GameActions.getRectCenterY(box);
                                // The flight time of one second plus 3 ticks is used only by
                                // subtype 2's arcing throw. Other subtypes move the projectile
                                // straight toward the offset.
                                int frames = ScreenLayout.TICKS_PER_SECOND + 3;
                                if (((int[]) actor[7])[6] == 2) {
                                    GameActions.launchArc(projectile, dx, dy, frames);
                                    break;
                                }
                                GameActions.moveTowards(projectile, dx, dy);
                                break;
                            }
                        case 1001:
                        case 1002:
                            {
                                // In 1001 and 1002, contact with the player starts the hold
                                // (1003). If the player is not level, the actor resets to
                                // animation 0 and idle. If the player is level but not touching,
                                // the actor goes back to approach once it is blocked vertically
                                // itself.
                                if (GameActions.isBlockedVertically(GameActions.playerObject)
                                        && Math.abs(((int[]) GameActions.playerObject[0])[8] - ((int[]) actor[0])[8]) < 30) {
                                    if (GameActions.rectsOverlap((int[]) actor[9], (int[]) GameActions.playerObject[9])) {
                                        GameActions.setStateIndex(actor, 1003);
                                        break;
                                    }
                                    if (GameActions.isBlockedVertically(actor)) {
                                        GameActions.setStateIndex(actor, 110);
                                    }
                                    break;
                                }
                                GameActions.setAnim(actor, 0);
                                GameActions.setStateIndex(actor, 1);
                                break;
                            }
                        case 1003:
                            {
                                // The hold takes player control each tick. While the boxes still
                                // overlap, it locks actions, moves to 1004 and sends contact
                                // damage. Otherwise it lets go back to idle.
                                GameActions.takePlayerControl();
                                if (GameActions.rectsOverlap((int[]) actor[9], (int[]) GameActions.playerObject[9])) {
                                    GameActions.actionsLocked = true;
                                    GameActions.setStateIndex(actor, 1004);
                                    GameActions.applyCommand(GameActions.playerObject, 1025, 125, 0, 0, actor);
                                } else {
                                    GameActions.setStateIndex(actor, 1);
                                }
                                // Animation 4 is the one the player gets when 1004 is entered. If
                                // the player has no health left it is struck again, and otherwise
                                // its animation returns to 0 once the last frame is reached.
                                if (GameActions.getAnim(GameActions.playerObject) == 4) {
                                    if (GameActions.getHealth(GameActions.playerObject) <= 0) {
                                        GameActions.applyCommand(GameActions.playerObject, 1025, 125, 0, 0, actor);
                                    } else if (GameActions.isOnLastFrame(GameActions.playerObject)) {
                                        GameActions.setAnim(GameActions.playerObject, 0);
                                    }
                                }
                                // Holding key 11 (digit 5) ends the hold by forcing the player into state 13.
                                if (MainCanvas.isKeyDown(11)) {
                                    // An escape with no health left is turned into another contact
                                    // hit instead.
                                    if (GameActions.getHealth(GameActions.playerObject) <= 0) {
                                        GameActions.applyCommand(GameActions.playerObject, 1025, 125, 0, 0, actor);
                                        break;
                                    }
                                    GameActions.setAnim(GameActions.playerObject, 13);
                                    GameActions.enterState(GameActions.playerObject, 65536, 0);
                                    break;
                                }
                                // LEFT or RIGHT held breaks the hold unless the player's health is
                                // gone.
                                if (!GameActions.rightHeld && !GameActions.leftHeld) {
                                    break;
                                }
                                // The health check comes before the release, so a player with no
                                // health is struck instead of being freed.
                                if (GameActions.getHealth(GameActions.playerObject) <= 0) {
                                    GameActions.applyCommand(GameActions.playerObject, 1025, 125, 0, 0, actor);
                                    break;
                                }
                                GameActions.setAnim(GameActions.playerObject, 2);
                                // Release puts the player back in group 65536, state 1, with
                                // animation 2.
                                GameActions.enterState(GameActions.playerObject, 65536, 1);
                                break;
                            }
                        case 1004:
                            // After a grab, the actor returns to idle if the player is no longer
                            // on the same level, or to 106 if the player is behind it.
                            if (!sameLevel) {
                                GameActions.setStateIndex(actor, 1);
                                break;
                            }
                            if (!GameActions.isFacing(actor, GameActions.playerObject)) {
                                GameActions.setStateIndex(actor, 106);
                            }
                            break;
                        case 1005:
                            {
                                GameActions.takePlayerControl();
                                // State 1005 waits, with player control taken, until the player's
                                // animation 13 reaches its last frame, then moves to 1006.
                                if (GameActions.getAnim(GameActions.playerObject) == 13 && GameActions.isOnLastFrame(GameActions.playerObject)) {
                                    GameActions.setStateIndex(actor, 1006);
                                }
                                break;
                            }
                        case 1006:
                            // In 1006 the actor is flung away from the player at 2560, with its
                            // mirroring matched to the player's facing. On the last frame of
                            // animation 4 it loses 250 health. Example: 600 becomes 350 and it
                            // goes back to 106, while 200 becomes -50 and it is removed with an
                            // explosion.
                            if (GameActions.getAnim(actor) == 4 && GameActions.isOnLastFrame(actor)) {
                                GameActions.addHealth(actor, -250);
                                if (GameActions.getHealth(actor) > 0) {
                                    GameActions.dropToFloor(actor);
                                    GameActions.setStateIndex(actor, 106);
                                } else {
                                    GameActions.kill(actor);
                                    GameActions.spawnDefaultExplosion(actor);
                                }
                            } else {
                                GameActions.setAnim(actor, 4);
                                if (((int[]) GameActions.playerObject[0])[7] < ((int[]) actor[0])[7]) {
                                    GameActions.setVelocityX(actor, 2560);
                                } else {
                                    GameActions.setVelocityX(actor, -2560);
                                }
                                if (GameActions.isFacingLeft(GameActions.playerObject)) {
                                    GameActions.clearMirrored(actor);
                                } else {
                                    GameActions.markMirrored(actor);
                                }
                                GameActions.dropToFloor(actor);
                            }
                            // The player is set to animation 0 and state 0 on every tick of 1006.
                            GameActions.setAnimThenState(GameActions.playerObject, 0, 0);
                            break;
                        default:
                            break;
                    }
                    // Grab and throw states (1001 and above) skip collision resolution, so the
                    // actor is not pushed apart from the player it holds.
                    if (GameActions.canBeHit(actor) && ((int[]) actor[0])[19] < 1001) {
                        GameActions.resolveCollision(actor, false, true);
                    }
                    // During 1003 to 1005, a route-13 animation-17 effect is kept 30 units above
                    // the top of the player's box. A live one is reused, or a new one is created.
                    if (((int[]) actor[0])[19] == 1003 || ((int[]) actor[0])[19] == 1005 || ((int[]) actor[0])[19] == 1004) {
                        Object[] effect;
                        if ((effect = GameActions.getLayerObject(actor, 0)) != null && !GameActions.hasState(effect, 4096)
                                && GameActions.getRoute(effect) == GameBoard.routes[13] && GameActions.getAnim(effect) == 17) {
                            GameActions.keepAlive(effect);
                        } else {
                            GameActions.createSpriteAt(actor, ((int[]) GameActions.playerObject[0])[7], ((int[]) GameActions.playerObject[9])[1] - 30, 13, 17, 0);
                        }
                    }
                    // The queued next state is applied only after all the checks above, so a state
                    // index set earlier in this tick takes effect here.
                    GameActions.applyPendingState(actor);
                    break;
                }
            case 2:
                // Cases that end with a plain break (1 and 106) continue to the reset to animation
                // 0 and the halt below. Cases that end with break events skip it.
                switch (((int[]) actor[0])[19]) {
                    case 1:
                        break;
                    case 106:
                        GameActions.updateFacing(actor, GameActions.playerObject);
                        break;
                    case 109:
                        GameActions.stopMotion(actor);
                        GameActions.updateFacing(actor, GameActions.playerObject);
                        GameActions.setAnimThenState(actor, 2, 106);
                        break events;
                    case 110:
                        GameActions.updateFacing(actor, GameActions.playerObject);
                        GameActions.setAnim(actor, 1);
                        GameActions.setFacingVelocity(actor, 1024, 0);
                        break events;
                    case 115:
                        GameActions.stopMotion(actor);
                        GameActions.actionsLocked = false;
                        GameActions.setAnimThenState(actor, 3, 116);
                        break events;
                    case 116:
                        GameActions.kill(actor);
                        break events;
                    case 119:
                        // Entering 119 snaps the actor to the top of its box and sets flag 2.
                        // Entering 120 snaps it to the bottom and clears the flag.
                        GameActions.setY(actor, ((int[]) actor[9])[1]);
                        GameActions.addState(actor, 2);
                        break events;
                    case 120:
                        GameActions.setY(actor, ((int[]) actor[9])[3]);
                        GameActions.removeState(actor, 2);
                        break events;
                    case 1000:
                        GameActions.stopMotion(actor);
                        GameActions.updateFacing(actor, GameActions.playerObject);
                        GameActions.setAnimThenState(actor, 10, 106);
                        break events;
                    case 1001:
                        {
                            // A lunge that is entered while the player is off level is dropped at
                            // once back to idle.
                            if (GameActions.isBlockedVertically(GameActions.playerObject)
                                    && Math.abs(((int[]) GameActions.playerObject[0])[8] - ((int[]) actor[0])[8]) < 30) {
                                GameActions.setAnimThenState(actor, 2, 1002);
                                break events;
                            }
                            GameActions.setStateIndex(actor, 1);
                            break events;
                        }
                    case 1002:
                        GameActions.setAnim(actor, 2);
                        break events;
                    case 1003:
                        GameActions.stopMotion(actor);
                        // Entering the hold halts both sides and floors the player. The actor's
                        // animation 2 is restarted, not continued.
                        GameActions.restartAnim(actor, 2);
                        GameActions.stopMotion(GameActions.playerObject);
                        GameActions.dropToFloor(GameActions.playerObject);
                        break events;
                    case 1004:
                        GameActions.setAnimThenState(actor, 2, 1003);
                        // Entering 1004 gives the player animation 4, which the hold checks for
                        // its last frame.
                        GameActions.setAnim(GameActions.playerObject, 4);
                        break events;
                    case 1005:
                        {
                            GameActions.takePlayerControl();
                            GameActions.updateFacing(GameActions.playerObject, actor);
                            GameActions.setAnim(GameActions.playerObject, 13);
                            ((int[]) actor[6])[0] = 0;
                            ((int[]) actor[6])[1] = 0;
                            break events;
                        }
                    default:
                        break events;
                }
                GameActions.setAnim(actor, 0);
                GameActions.stopMotion(actor);
                break;
            case 7:
                // Event 7 returns false only in the thrown state 1006, and event 8 always returns
                // false.
                if (((int[]) actor[0])[19] != 1006) {
                    return true;
                }
                return false;
            case 8:
                return false;
            case 11:
                // Event 11 runs only the hurt flash and collision, without the state logic of
                // event 0.
                GameActions.tickHurtFlash(actor, 0, 0);
                GameActions.resolveCollision(actor, false, true);
                break;
            case 1002:
            case 1017:
                // Damage is read from commandX. An invincible actor that would be killed takes no
                // damage and only restarts its 4-tick hurt timer. Example: health 300 with a 500
                // hit leaves health at 300.
                if (GameActions.isInvincible(actor) && GameActions.getHealth(actor) - GameActions.commandX <= 0) {
                    GameActions.setTimer(actor, 4);
                    break;
                }
                // Hits are ignored while the actor cannot be hit or is in 116. A lethal hit moves
                // it to death state 115.
                if (GameActions.canBeHit(actor) && ((int[]) actor[0])[19] != 116) {
                    GameActions.addHealth(actor, -GameActions.commandX);
                    if (GameActions.getHealth(actor) <= 0) {
                        GameActions.setStateIndex(actor, 115);
                        break;
                    }
                    GameActions.setTimer(actor, 4);
                    // Resetting the tick count in 106 delays the next re-check by a full 15 ticks
                    // after each hit.
                    if (((int[]) actor[0])[19] == 106) {
                        ((int[]) actor[0])[21] = 0;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Handles one event for a ranged enemy. Param is the state group and value the state index for
     * events 1 and 2. Event 1 answers whether a move to state value is allowed, and event 2 sets
     * up the new state. Event 0 runs a tick driven by a charge counter measured against
     * chargeTime.
     */
    public static boolean updateGunner(Object[] actor, int event, int param, int value) {
        switch (event) {
            case -1:
                {
                    GameActions.dropToFloor(actor);
                    GameActions.setStateIndex(actor, 1);
                    GameActions.addState(actor, 32768);
                    // Health comes from spawn slot 10, and the sprite switches to palette 1.
                    GameActions.initHealth(actor, ((int[]) actor[7])[10]);
                    ((Sprite) actor[10]).paletteIndex = 1;
                    // Any non-zero skillLevel turns on alt mode. skillLevel also indexes
                    // chargeTimes, so it must be a valid index into that table.
                    GameActions.activeMode = GameActions.skillLevel != 0;
                    GameActions.chargeTime = GameActions.chargeTimes[GameActions.skillLevel];
                    return true;
                }
            case 1:
                // A move into hurt state 112 is refused when the actor cannot be hit, is already
                // hurt or its timer still runs. While aiming (109), a hit that would not kill is
                // also refused. Example: health 500 and a 200 hit are refused, but a 600 hit is
                // allowed.
                if (value == 112) {
                    if (!GameActions.canBeHit(actor) || ((int[]) actor[0])[19] == 112 || GameActions.getTimer(actor) > 0) {
                        return false;
                    }
                    if (((int[]) actor[0])[19] == 109 && GameActions.getHealth(actor) - GameActions.commandX > 0) {
                        return false;
                    }
                } else if (((int[]) actor[0])[19] == 113) {
                    // A knocked-back actor (113) only leaves to die (115) or, once it has
                    // recovered, back to 106.
                    if (value == 115 || value == 106) {
                        return true;
                    }
                    return false;
                }
                return true;
            case 1001:
            case 1002:
                {
                    // Events 1001 and 1002 force the hurt state after resetting the primary value.
                    // Event 1017 takes damage and forces knockback state 113. Both fall through to
                    // the check below and return true.
                    GameActions.resetPrimaryValue(actor);
                    GameActions.enterState(actor, 65536, 112);
                    break;
                }
            case 1017:
                {
                    GameActions.addHealth(actor, -GameActions.commandX);
                    GameActions.enterState(actor, 65536, 113);
                    break;
                }
            default:
                break;
        }
        // Only the tick (0) and state setup (2) events go on to the range and facing work below.
        if (event != 0 && event != 2) {
            return true;
        }
        Object[] opponent = GameBoard.player;
        // Range is the zone index from rangeTable, negative for none. The actor may attack only
        // with a range of 0 or more, without flag 2, and while facing the opponent.
        int range = GameActions.findZoneIndex(actor, GameActions.rangeTable);
        boolean canAttack = !GameActions.hasFlag(actor, 2) && range >= 0;
        if (!GameActions.isFacing(actor, opponent)) {
            canAttack = false;
        }
        switch (event) {
            case 2:
                switch (param) {
                    case 65536:
                        switch (value) {
                            case 112:
                                // In active mode, entering hurt state 112 sets the counter to the
                                // full chargeTime. In 106 that counts as charged, so the actor
                                // acts as soon as it recovers.
                                if (GameActions.activeMode) {
                                    GameActions.setCounter(actor, GameActions.chargeTime);
                                }
                                break;
                            case 113:
                                // Knockback speed comes from the command values. commandY is
                                // negated before it is applied relative to facing.
                                GameActions.setFacingVelocity(actor, -GameActions.commandY, GameActions.commandZ);
                                break;
                            default:
                                // Every other state entered in group 65536 turns the actor toward
                                // the opponent first.
                                GameActions.updateFacing(actor, opponent);
                                break;
                        }
                        break;
                    default:
                        break;
                }
                switch (value) {
                    case 1:
                        GameActions.stopMotion(actor);
                        // From idle, subtype 1 starts patrolling (state 2). Other subtypes stay
                        // still with animation 0 and queue index 1 in their current group.
                        if (((int[]) actor[7])[6] == 1) {
                            GameActions.setStateIndex(actor, 2);
                            break;
                        }
                        GameActions.setAnimWithPending(actor, 0, ((int[]) actor[0])[18], 1);
                        break;
                    case 2:
                        GameActions.setAnim(actor, 2);
                        GameActions.setFacingVelocity(actor, 1280, 0);
                        break;
                    case 3:
                        GameActions.stopMotion(actor);
                        // Patrol loop: walk at 1280 (2), stop at the edge (3) and play animation 2
                        // into 4, turn around, then walk again. The tick for state 4 moves
                        // straight back to 2.
                        GameActions.setAnimThenState(actor, 2, 4);
                        break;
                    case 4:
                        GameActions.turnAround(actor);
                        GameActions.setAnim(actor, 0);
                        break;
                    case 5:
                        GameActions.stopMotion(actor);
                        // State 5 is the hand-off from patrol to combat: the actor halts, then
                        // queues 65536/106.
                        GameActions.setAnimWithPending(actor, 0, 65536, 106);
                        break;
                    case 105:
                        GameActions.restartAnimThenState(actor, 13, 106);
                        break;
                    case 106:
                        {
                            int angle = 0;
                            // Aim animation: with range 1, or when coming back from aiming state
                            // 109, the animation index is the angle step toward the opponent's
                            // centre, found by computeStep with limit 40. Otherwise it is 0.
                            if (range == 1 || GameActions.getPreviousIndex(actor) == 109) {
                                angle = GameActions.computeStep(GameActions.getCenterX(opponent) - GameActions.getCenterX(actor),
                                        GameActions.getCenterY(opponent) - GameActions.getCenterY(actor), 40, GameActions.ANGLE_STEP);
                            }
                            GameActions.setAnim(actor, angle);
                            break;
                        }
                    case 109:
                        // The aiming animation index is an angle step from computeStep with limit
                        // 27. The tick for 109 subtracts it from 27 to get the firing angle.
                        GameActions.setAnimThenState(actor, GameActions.computeStep(GameActions.getCenterX(opponent) - GameActions.getCenterX(actor),
                                GameActions.getCenterY(opponent) - GameActions.getCenterY(actor), 27, GameActions.ANGLE_STEP), 106);
                        break;
                    case 110:
                        GameActions.restartAnim(actor, 2);
                        GameActions.setFacingVelocity(actor, 1280, 0);
                        break;
                    case 111:
                        GameActions.setAnim(actor, 0);
                        GameActions.stopMotion(actor);
                        break;
                    case 112:
                        // The hurt state takes commandX damage on entry. If health falls to zero
                        // or below it goes to 114. Otherwise it plays animation 4 back into 106,
                        // faces the opponent and sets a 5-tick timer.
                        GameActions.addHealth(actor, -GameActions.commandX);
                        GameActions.stopMotion(actor);
                        if (GameActions.getHealth(actor) <= 0) {
                            GameActions.setStateIndex(actor, 114);
                            break;
                        }
                        GameActions.restartAnimThenState(actor, 4, 106);
                        GameActions.updateFacing(actor, opponent);
                        GameActions.setTimer(actor, 5);
                        break;
                    case 114:
                        {
                            // Death chain: sound 7 and state 115, then animation 6 into 116, which
                            // removes the actor.
                            GameBoard.playSound(7);
                            GameActions.setStateIndex(actor, 115);
                            break;
                        }
                    case 115:
                        GameActions.setAnimThenState(actor, 6, 116);
                        break;
                    case 116:
                        GameActions.kill(actor);
                        break;
                    case 118:
                        // Any health above 1000 is cut to exactly 1000; 1000 or less loses 1000.
                        // Example: 2500 becomes 1000 and the actor survives, while 800 becomes
                        // -200 and it moves to 114.
                        if (GameActions.getHealth(actor) > 1000) {
                            GameActions.setHealth(actor, 1000);
                        } else {
                            GameActions.addHealth(actor, -1000);
                        }
                        GameActions.setTimer(actor, 8);
                        if (GameActions.getHealth(actor) <= 0) {
                            GameActions.setStateIndex(actor, 114);
                            break;
                        }
                        GameActions.setAnim(actor, 4);
                        // A surviving actor is pushed away from the opponent at 2560: positive x
                        // when the opponent's x is smaller.
                        if (((int[]) opponent[0])[7] < ((int[]) actor[0])[7]) {
                            GameActions.setVelocityX(actor, 2560);
                            break;
                        }
                        GameActions.setVelocityX(actor, -2560);
                        break;
                    case 119:
                        GameActions.setY(actor, ((int[]) actor[9])[1]);
                        GameActions.addState(actor, 2);
                        GameActions.restartAnim(actor, 0);
                        break;
                    case 120:
                        GameActions.setY(actor, ((int[]) actor[9])[3]);
                        GameActions.removeState(actor, 2);
                        GameActions.restartAnim(actor, 0);
                        break;
                    case 121:
                        GameActions.setAnim(actor, 2);
                        GameActions.setFacingVelocity(actor, 1280, 0);
                        break;
                    default:
                        break;
                }
                return true;
            default:
                if (event != 0) {
                    return true;
                }
                // The timer counts down one per tick in every state except the hurt state 112.
                if (((int[]) actor[0])[19] != 112 && GameActions.getTimer(actor) > 0) {
                    GameActions.setTimer(actor, GameActions.getTimer(actor) - 1);
                }
                if (GameActions.canBeHit(actor)) {
                    GameActions.resolveCollision(actor, false, true);
                }
                // Gravity is applied every tick before the state logic.
                GameActions.applyGravity(actor);
                // The opponent's state-14 attack box reaching the actor moves it to 118, but only
                // if enterState accepts the move (event 1 can refuse it). On success the tick ends
                // early, after the actor turns to face the opponent.
                if (((int[]) opponent[0])[19] == 14 && GameActions.rectsOverlap((int[]) actor[9], GameActions.computePartBox(opponent, GameActions.bounds, 0))
                        && GameActions.getTimer(actor) <= 0 && GameActions.enterState(actor, 65536, 118)) {
                    GameActions.updateFacing(actor, opponent);
                    return true;
                }
                states: switch (((int[]) actor[0])[18]) {
                    case 0:
                        switch (((int[]) actor[0])[19]) {
                            case 2:
                                // Walking past the patrol edge clamps the actor back inside the
                                // range and starts the turn sequence.
                                if (GameActions.isOutsidePatrol(actor)) {
                                    GameActions.clampToPatrol(actor);
                                    GameActions.setStateIndex(actor, 3);
                                }
                                break;
                            case 4:
                                {
                                    GameActions.setStateIndex(actor, 2);
                                    break;
                                }
                            case 119:
                                {
                                    if (GameActions.isBlockedVertically(actor)) {
                                        // Inside group 0 the ternary always picks state 1.
                                        GameActions.setStateIndex(actor, ((int[]) actor[0])[18] == 0 ? 1 : 106);
                                    }
                                    // A line is traced from the point in core slots 0 and 1, with
                                    // the second value shifted by the box top's offset from y, to
                                    // the current x at the box top. If any cell on that line holds
                                    // tile 28, the actor goes to 115 and the tick ends.
                                    int[] cells = LineTracer.trace(((int[]) actor[0])[0],
                                            ((int[]) actor[0])[1] + ((int[]) actor[9])[1] - ((int[]) actor[0])[8],
                                            ((int[]) actor[0])[7], ((int[]) actor[9])[1]);
                                    // cells[0] holds the count; each entry packs x in the high and y in the low 16 bits
                                    for (int index = 1; index <= cells[0]; index++) {
                                        if (GameBoard.tileAt(cells[index] >> 16, cells[index] & 0xffff) == 28) {
                                            GameActions.setStateIndex(actor, 115);
                                            return true;
                                        }
                                    }
                                    break;
                                }
                            case 120:
                                if (GameActions.isBlockedVertically(actor)) {
                                    GameActions.setStateIndex(actor, ((int[]) actor[0])[18] == 0 ? 1 : 106);
                                }
                                break;
                            default:
                                GameActions.applyPendingState(actor);
                                break;
                        }
                        // Whenever the actor may attack while still in group 0, it moves to
                        // hand-off state 5 once. The check is skipped while it is already in 5.
                        if (canAttack && ((int[]) actor[0])[18] == 0 && ((int[]) actor[0])[19] != 5) {
                            GameActions.setStateIndex(actor, 5);
                        }
                        break;
                    case 65536:
                        // At range 3, on difficulty above 10, a hittable actor that may attack and
                        // is not subtype 2 breaks off its current state (except 118 and 105). With
                        // the same centre height as the opponent it goes to melee 105; otherwise
                        // it aims (109).
                        if (range == 3 && canAttack && ((int[]) actor[0])[19] != 118 && ((int[]) actor[7])[6] != 2 && GameActions.canBeHit(actor)
                                && ((int[]) actor[0])[19] != 105 && GameBoard.difficulty > 10) {
                            if (GameActions.getCenterY(actor) == GameActions.getCenterY(opponent)) {
                                GameActions.setStateIndex(actor, 105);
                                break;
                            }
                            GameActions.setStateIndex(actor, 109);
                            break;
                        }
                        switch (((int[]) actor[0])[19]) {
                            case 105:
                                {
                                    int[] box;
                                    // The melee hit needs a non-empty part box, meaning its left
                                    // and right edges differ, that overlaps the opponent. The
                                    // opponent is pushed 2048 away from the actor's centre with
                                    // upward speed -4352.
                                    if ((box = GameActions.computePartBox(actor, GameActions.bounds, 0))[0] != box[2] && GameActions.rectsOverlap(box, (int[]) opponent[9])) {
                                        GameActions.applyCommand(opponent, 1003, 125, GameActions.getCenterX(actor) > GameActions.getCenterX(opponent) ? -2048 : 2048, -4352, actor);
                                    }
                                    GameActions.applyPendingState(actor);
                                    break states;
                                }
                            case 106:
                                // If the counter is below chargeTime and the previous index was
                                // not 5, the actor waits. Otherwise it acts and resets the
                                // counter. Example, chargeTime 20: a counter of 12 after 106
                                // waits, a counter of 12 right after 5 acts at once, and a counter
                                // of 20 always acts.
                                if (GameActions.getCounter(actor) < GameActions.chargeTime
                                        && (GameActions.getPreviousIndex(actor) != 5 || GameActions.getCounter(actor) >= GameActions.chargeTime)) {
                                    break;
                                }
                                GameActions.handleAction(actor, range, canAttack);
                                GameActions.setCounter(actor, 0);
                                break;
                            case 107:
                                {
                                    // In 107 the actor acts when it is pushed back inside its
                                    // patrol range, or when the opponent is 150 or more away.
                                    // Otherwise it holds.
                                    int distance = GameActions.distanceBetween(actor, opponent);
                                    if (GameActions.isOutsidePatrol(actor)) {
                                        GameActions.clampToPatrol(actor);
                                        GameActions.handleAction(actor, range, canAttack);
                                        break states;
                                    }
                                    if (distance >= 150) {
                                        GameActions.handleAction(actor, range, canAttack);
                                    }
                                    break states;
                                }
                            case 109:
                                // A shot is fired on the key frame, and actors with flag 16 also
                                // fire on tick 1 of the state.
                                if (GameActions.isKeyFrame(actor) || ((int[]) actor[0])[21] == 1 && GameActions.hasFlag(actor, 16)) {
                                    int[] box;
                                    // The shot leaves from the centre of the part box. Since +
                                    // binds tighter than >>, left 100 and right 140 give (100 +
                                    // 140) >> 1 = 120.
                                    int centerX = (box = GameActions.computePartBox(actor, GameActions.bounds, 0))[0] + box[2] >> 1;
                                    int centerY = box[1] + box[3] >> 1;
                                    // State is an angle step count set from computeStep with limit 27
                                    // (see value 109 in event 2). Firing uses the steps left, 27 -
                                    // state, times ANGLE_STEP (the 15-degree step).
                                    int steps = 27 - GameActions.getAnim(actor);
                                    int angle = GameActions.ANGLE_STEP * steps;
                                    // Facing left mirrors the angle across the vertical. With H
                                    // for halfTurn, an angle a of 0 or more becomes H − a, and a
                                    // negative one becomes −H − a.
                                    if (GameActions.isFacingLeft(actor)) {
                                        if (angle >= 0) {
                                            angle = MainCanvas.halfTurn - angle;
                                        } else {
                                            angle = -MainCanvas.halfTurn - angle;
                                        }
                                    }
                                    // The projectile is spawned at speed 2560 from the part-box
                                    // centre at the computed angle.
                                    GameActions.spawnProjectile(actor, 0, 2560, centerX, centerY, angle);
                                }
                                GameActions.applyPendingState(actor);
                                break states;
                            case 110:
                                if (GameActions.isOutsidePatrol(actor)) {
                                    GameActions.clampToPatrol(actor);
                                    GameActions.handleAction(actor, range, canAttack);
                                    break states;
                                }
                                // In 110 the actor acts when it is pushed back inside its patrol
                                // range, or when range is above 0.
                                if (range > 0) {
                                    GameActions.handleAction(actor, range, canAttack);
                                }
                                break states;
                            case 111:
                                GameActions.handleAction(actor, range, canAttack);
                                break states;
                            case 112:
                                break;
                            case 113:
                                // Knockback lasts until the tick count reaches 3. The actor then
                                // dies (115) if it has no health left, or returns to 106 with a
                                // 4-tick timer.
                                if (((int[]) actor[0])[21] >= 3) {
                                    if (GameActions.getHealth(actor) <= 0) {
                                        GameActions.setStateIndex(actor, 115);
                                    } else {
                                        GameActions.enterState(actor, 65536, 106);
                                        GameActions.setTimer(actor, 4);
                                    }
                                }
                                break states;
                            case 118:
                                // On tick 5 the actor leaves 118 for 106 and halts. It is moved
                                // with collision on every tick of this state.
                                if (((int[]) actor[0])[21] == 5) {
                                    GameActions.setStateIndex(actor, 106);
                                    GameActions.stopMotion(actor);
                                }
                                ObjectController.moveWithCollision(actor, true);
                                break states;
                            case 119:
                                {
                                    if (GameActions.isBlockedVertically(actor)) {
                                        GameActions.setStateIndex(actor, ((int[]) actor[0])[18] == 0 ? 1 : 106);
                                    }
                                    int[] cells = LineTracer.trace(((int[]) actor[0])[0],
                                            ((int[]) actor[0])[1] + ((int[]) actor[9])[1] - ((int[]) actor[0])[8],
                                            ((int[]) actor[0])[7], ((int[]) actor[9])[1]);
                                    for (int index = 1; index <= cells[0]; index++) {
                                        if (GameBoard.tileAt(cells[index] >> 16, cells[index] & 0xffff) == 28) {
                                            GameActions.setStateIndex(actor, 115);
                                            return true;
                                        }
                                    }
                                    break states;
                                }
                            case 120:
                                {
                                    if (GameActions.isBlockedVertically(actor)) {
                                        GameActions.setStateIndex(actor, ((int[]) actor[0])[18] == 0 ? 1 : 106);
                                    }
                                    // Unlike 119, this trace runs from core slots 0 and 1 to the
                                    // actor's current x and y, not to its box top.
                                    int[] cells = LineTracer.trace(((int[]) actor[0])[0], ((int[]) actor[0])[1], ((int[]) actor[0])[7],
                                            ((int[]) actor[0])[8]);
                                    for (int index = 1; index <= cells[0]; index++) {
                                        if (GameBoard.tileAt(cells[index] >> 16, cells[index] & 0xffff) == 28) {
                                            GameActions.setStateIndex(actor, 115);
                                            return true;
                                        }
                                    }
                                    break states;
                                }
                            case 121:
                                // State 121 is a contact charge. On touching, it hits the opponent
                                // with 1006 at 2048 away from the actor's centre, spawns an
                                // explosion and removes itself.
                                if (GameActions.rectsOverlap((int[]) actor[9], (int[]) opponent[9])) {
                                    GameActions.applyCommand(opponent, 1006, 125, GameActions.getCenterX(actor) > GameActions.getCenterX(opponent) ? -2048 : 2048, -4352, actor);
                                    GameActions.spawnDefaultExplosion(actor);
                                    GameActions.stopMotion(actor);
                                    GameActions.kill(actor);
                                }
                                break states;
                            default:
                                GameActions.applyPendingState(actor);
                                break states;
                        }
                        // Only 106 and 112 reach this point. Without active mode, the hurt state
                        // holds the counter at half of chargeTime (30 gives 15), so the actor
                        // recovers half charged. Everywhere else the counter rises by one per
                        // tick.
                        if (!GameActions.activeMode && ((int[]) actor[0])[19] == 112) {
                            GameActions.setCounter(actor, GameActions.chargeTime >> 1);
                        } else {
                            GameActions.setCounter(actor, GameActions.getCounter(actor) + 1);
                        }
                        GameActions.applyPendingState(actor);
                        break;
                    default:
                        break;
                }
                return true;
        }
    }
}
