/**
 * Routes the events of every level object to the handler written for its type, draws each type, holds the per-type
 * layout of the obj[6] ints and obj[8] links, and moves objects over the 20-pixel collision tiles.
 */
final class ObjectController {

    /**
     * Take-off speed of the player's jump in 8.8 pixels per tick: 20 pixels, which under the gravity of 768 rises
     * about 66 pixels, a little more than the player's own height.
     */
    private static final int JUMP_SPEED = 5120;

    /**
     * Offsets of the int groups after a type's own fixed ints: group 9 health and max health, 10 the stored position
     * pair, 11 the timer, 12 the counter, 14 the primary and secondary values. Entry 16 is the size.
     */
    private static final int[] INT_GROUPS = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 4, 5, 0, 6, 0, 8};

    /**
     * The player keeps 42 ints, all saved at a checkpoint. Slots 3, 5, 10, 11, 32 and 34 to 38 are read by number in
     * its code, so the groups sit around them.
     */
    private static final int[] PLAYER_INTS = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 8, 9, 0, 12, 0, 42};

    /**
     * Offsets of the link groups after a type's own fixed links: group 2 lock-on reticle, 3 the object stood on,
     * 4 the rider, 5 the next path node, 6 to 8 the effect children 0 to 2. Entry 16 is the size.
     */
    private static final int[] LINK_GROUPS = {0, 0, 0, 1, 2, 3, 4, 5, 6, 0, 0, 0, 0, 0, 0, 0, 7};

    /**
     * The boss counts its effect children in links 0 to 2 before it reports itself done, so they come first.
     */
    private static final int[] BOSS_LINKS = {0, 0, 3, 4, 5, 6, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 7};

    /**
     * Sends one event to the handler of the object's type. Types without a handler accept every event.
     */
    static boolean handleEvent(Object[] obj, int event, int a, int b) {
        // [5] of the int state obj[0] is the object's type, which every type switch in this class
        // keys on.
        switch (((int[]) obj[0])[5]) {
            case 0:
                return GameActions.handlePlayerEvent(obj, event, a, b);
            case 11:
            case 30:
                return ActionStateMachine.stepActor(obj, event);
            case 59:
                // the thrower: its thrown child in link 0 is the one collectVisible ends when a type 59 is culled
                return GameActions.handleThrower(obj, event);
            case 35:
            case 63:
                return ActionStateMachine.updateGunner(obj, event, a, b);
            case 56: {
                // The handler runs first, so the phase check sees the health this tick's update
                // left.
                boolean result = ActionStateMachine.updateBoss(obj, event, a);
                // The boss enters its next phase once its health falls to the level given in its init record.
                if (event == 0) {
                    GameActions.checkBossPhase(obj);
                }
                return result;
            }
            case 54:
                return DriverStateMachine.updateCeilingChaser(obj, event);
            case 27:
                return DriverStateMachine.processAction(obj, event, a, b);
            case 9:
                return DriverStateMachine.updateSpringboard(obj, event);
            case 14:
                return DriverStateMachine.updateSwingBar(obj, event, b);
            case 13:
                return UnitStateUpdater.updateLift(obj, event);
            case 15:
                return UnitStateUpdater.updateLaunchBarrel(obj, event, b);
            case 29:
                return UnitStateUpdater.updateFlyer(obj, event);
            case 17:
                return SpriteLogic.handleCameraZone(obj, event);
            case 2:
            case 3:
                return SpriteLogic.handleTrigger(obj, event);
            case 62:
                return SpriteLogic.handleTimedBomb(obj, event);
            case 32: {
                boolean result = SpriteLogic.handleHomingOrb(obj, event);
                // A homing orb that reaches the player is collected.
                if (event == 0 && ((int[]) obj[0])[19] == 2
                        && GameActions.rectsOverlap((int[]) obj[9], (int[]) GameBoard.player[9])) {
                    GameActions.collectOrb(obj);
                }
                return result;
            }
            case 24:
                // Both link events are passed on as -1, so handleTrigger treats them alike.
                if (event == -1 || event == -2) {
                    // Links the followed object the way a trigger links its watched one.
                    return SpriteLogic.handleTrigger(obj, -1);
                }
                if (event == 0) {
                    SpriteLogic.updateHomingFollower(obj);
                }
                return true;
            case 6:
            case 46:
                // On events -1 and -2, link group 5, the next path node, is looked up by the id in
                // [7][11].
                if (event == -1 || event == -2) {
                    ((Object[][]) obj[8])[linkIndex(((int[]) obj[0])[5], 5)] = GameActions.findById(((int[]) obj[7])[11]);
                } else if (event == 0) {
                    SpriteLogic.followPath(obj, false, false);
                    // The mover stands on the node it reached while the node dwells (state 2), and leaves it at the
                    // start speed again: followPath speeds it up with the frames spent in its own state.
                    Object[] node = GameActions.getPathNode(obj);
                    // A mover with no path node is given state index 0.
                    if (node != null && ((int[]) node[0])[19] == 2) {
                        GameActions.stopMotion(obj);
                        GameActions.setStateIndex(obj, 1);
                    } else {
                        GameActions.setStateIndex(obj, 0);
                    }
                    // Carries whatever stands on the mover.
                    GameActions.carryRider(obj);
                }
                return true;
            case 12:
                return GameActions.handleEvent(obj, event);
            case 21:
                return GameActions.handleEvent(obj, event, a);
            case 16:
                return GameActions.updateTransitions(obj, event);
            case 19:
                // A checkpoint saves the player's values each time it is switched on.
                if (event == 2 && b == 1) {
                    GameBoard.checkpointId = ((int[]) obj[0])[6];
                    GameActions.saveState();
                }
                return GameActions.updateTransitions(obj, event);
            case 67:
                return GameActions.handleSegmentChain(obj, event);
            case 36:
            case 37:
            case 77:
                return GameActions.handleDestructible(obj, event);
            case 22:
                return GameActions.handlePointer(obj, event);
            case 23:
            // Type -9 shares the pickup handler, and for both types every event other than 0 is
            // simply accepted.
            case -9:
                if (event == 0) {
                    return GameActions.handleWeaponPickup(obj);
                }
                return true;
            case -8:
                if (event == 0) {
                    GameActions.updatePlayerBullet(obj);
                }
                return true;
            case -3:
                // The lock-on reticle stays on the enemy it was put on (GameActions.getOrCreateReticle keeps it alive while
                // that enemy is the player's target).
                if (event == 0) {
                    Object[] target = ((Object[][]) obj[8])[0];
                    GameActions.setPosition(obj, GameActions.getCenterX(target), GameActions.computeTargetY(target));
                }
                return true;
            case -4:
                // A hit spark or burst plays its animation once (its setup and its makers start it with end flags)
                // and is kept until that play is over; nothing else holds it.
                if (event == 0 && GameActions.isStillPlaying(obj)) {
                    GameActions.keepAlive(obj);
                }
                return true;
            case -2:
                // An enemy shot (spawnProjectile) flies on until it meets the player, who takes its damage [6][5] as
                // a contact hit, or a wall; like any pooled object it is dropped on the pass it is not kept.
                if (event == 0) {
                    // The player hit is tested before the wall, so a shot that reaches the player
                    // inside a wall still hits. A shot that hits is not kept, so it is dropped.
                    if (GameActions.rectsOverlap((int[]) obj[9], (int[]) GameBoard.player[9])) {
                        GameActions.applyCommand(GameBoard.player, 1003, ((int[]) obj[6])[5], 0, 0, obj);
                    } else if (GameActions.cellAt(GameActions.getCenterX(obj), GameActions.getCenterY(obj)) < 20) {
                        GameActions.keepAlive(obj);
                    }
                }
                return true;
            case -13:
                return GameActions.handleMessageBox(obj, event);
            default:
                return true;
        }
    }

    /**
     * Draws one object for drawObjects. The default places the sprite at its world position less the camera, paints
     * it and advances its animation by one tick.
     */
    static void drawObject(Object[] obj) {
        // A killed object (4096) stays in its room's lists until the room respawns it, but is not drawn any more.
        if (GameActions.hasState(obj, 4096)) {
            return;
        }
        // The frame is drawn turned like its boxes: bit 1 of the state faces left, bit 2 hangs upside down.
        if (obj[10] != null) {
            ((Sprite) obj[10]).orientation = ((int[]) obj[0])[16] & 7;
        }
        switch (((int[]) obj[0])[5]) {
            case 0:
                GameActions.drawPlayerShadow(obj);
                GameActions.drawSprite(obj);
                GameActions.advanceAnimation(obj);
                break;
            case 11:
                GameActions.drawActorAndProjectile(obj);
                break;
            case 30:
            case 59:
                GameActions.drawThrowerAndProjectile(obj);
                break;
            case 35:
            case 63:
                GameActions.drawShadow(obj);
                GameActions.advanceAnimation(obj);
                break;
            case 56:
                GameActions.drawBoss(obj);
                GameActions.drawHealthBar(obj);
                break;
            case 14:
                GameActions.drawSwingBar(obj);
                GameActions.advanceAnimation(obj);
                break;
            case 32:
                // A healing orb (kind 0) is drawn as itself; drawOrbs draws the other orbs as their cloud of
                // points, which it marks kind 1.
                if (((Sprite) obj[10]).kind == 0) {
                    GameActions.drawSprite(obj);
                    GameActions.advanceAnimation(obj);
                } else {
                    GameActions.drawOrbs(obj);
                }
                break;
            case -13:
                GameActions.drawMessageBox(obj);
                break;
            default:
                GameActions.drawSprite(obj);
                GameActions.advanceAnimation(obj);
                break;
        }
    }

    /**
     * Index into obj[8] of link group g for the type; group 16 is the number of links.
     */
    static int linkIndex(int type, int group) {
        int fixed;
        switch (type) {
            case 56:
                // The boss table holds absolute indices and has no fixed prefix.
                return BOSS_LINKS[group];
            case 15:
                // the launch barrel keeps one spawned effect per direction bit in links 0 to 7
                fixed = 8;
                break;
            case 0:
            case 12:
                fixed = 2;
                break;
            case 2:
            case 3:
            case 11:
            case 13:
            case 24:
            case 27:
            case 30:
            case 59:
            case -3:
                fixed = 1;
                break;
            default:
                fixed = 0;
                break;
        }
        // For example, the player's group 3 is 2 + 1 = 3, and its group 16 gives 2 + 7 = 9 links.
        return fixed + LINK_GROUPS[group];
    }

    /**
     * Index into obj[6] of int group g for the type; group 16 is the number of ints.
     */
    static int intIndex(int type, int group) {
        int fixed;
        switch (type) {
            case 0:
                // The player table holds absolute slots.
                return PLAYER_INTS[group];
            case 11:
            case 13:
            case 27:
            case 30:
            case 35:
            case 56:
            case 59:
            case 63:
                fixed = 2;
                break;
            case 9:
            case 14:
            case 54:
            case -13:
                fixed = 4;
                break;
            case 32:
                fixed = 5;
                break;
            case 62:
                fixed = 6;
                break;
            case -2:
            case -8:
                fixed = 8;
                break;
            case 29:
                fixed = 15;
                break;
            default:
                fixed = 0;
                break;
        }
        // For example, type 32 keeps its health in 5 and max health in 6, and group 16 gives 5 + 8
        // = 13 ints. Type 29 has 15 + 8 = 23 ints.
        return fixed + INT_GROUPS[group];
    }

    /**
     * The free move of one tick, before any collision: the start position is kept in [0] and [1], the velocity is
     * added to the 8.8 position, then the acceleration to the velocity. [2] and [3] keep this tick's step, [21] counts the
     * ticks and [22] the milliseconds spent in the current state.
     */
    static void updatePosition(Object[] obj) {
        int[] s = (int[]) obj[0];
        // Code that moves an object by its whole-pixel fields alone leaves the 8.8 fields behind, so they are
        // taken up again here.
        if (s[14] >> 8 != s[7]) {
            s[14] = s[7] << 8;
        }
        if (s[15] >> 8 != s[8]) {
            s[15] = s[8] << 8;
        }
        // The start position lets moveWithCollision work out where the box was before this tick's
        // move.
        s[0] = s[7];
        s[1] = s[8];
        // The step is the velocity the last tick left (the code that predicts the next position, e.g. the flight
        // level's screen edges, adds the velocity alone); the acceleration counts from the next tick on.
        s[2] = s[12];
        s[3] = s[13];
        // In a flight level the step of the auto-scroll that the object keeps (GameActions.setScrollStep) carries it along.
        if (GameActions.hasFlag(obj, 0x100000) && GameBoard.levelModes[GameBoard.levelIndex] == 2) {
            s[2] += GameActions.getScrollStep(obj)[0];
            s[3] += GameActions.getScrollStep(obj)[1];
        }
        s[14] += s[2];
        s[15] += s[3];
        s[12] += s[10];
        s[13] += s[11];
        // Shifting rounds toward negative infinity, so -0.5 becomes pixel -1.
        s[7] = s[14] >> 8;
        s[8] = s[15] >> 8;
        s[21]++;
        s[22] += AppCanvas.FRAME_MS;
    }

    /**
     * Puts an object that has made its free move back out of the tiles. Tiles of 12 and up are floors, landed on only
     * from above (slopes 12 to 17 follow their surface); tiles of 20 and up are also ceilings and walls. With stop the
     * velocity into a floor, ceiling or wall is dropped. The sides left touching a wall are reported in leftBlocked,
     * rightBlocked and ceilingBlocked, and for the player the tiles around its box are kept for
     * its own checks.
     */
    static void moveWithCollision(Object[] obj, boolean stop) {
        int[] s = (int[]) obj[0];
        int[] box = GameActions.computeDrawBox(obj);
        // the floor side follows the gravity
        int down = GameActions.gravityY >= 0 ? 1 : -1;
        GameActions.ceilingBlocked = false;
        // Floors are checked while the velocity is zero or runs with gravity, and ceilings only
        // while it runs against gravity.
        if (s[13] * down >= 0) {
            int feet = down > 0 ? box[3] : box[1];
            // from is where the feet were at the start of the tick.
            int from = feet - (s[8] - s[1]);
            boolean landed = false;
            // every tile row the feet crossed this tick, nearest first; a floor counts only when the feet were
            // still outside it at the start of the tick
            for (int row = (from + down) / 20; ((feet + down) / 20 - row) * down >= 0; row += down) {
                // Only the pixel column s[7] is tested, not the whole width of the box.
                if (isFloorTile(GameActions.cellAt(s[7], row * 20))) {
                    // The surface is the last pixel outside the floor tile on the side facing the
                    // feet.
                    int surface = down > 0 ? row * 20 - 1 : row * 20 + 20;
                    if ((surface - from) * down >= 0) {
                        GameActions.setY(obj, s[8] + surface - feet);
                        landed = true;
                        break;
                    }
                }
            }
            // the surface of a slope lies inside its tile
            int depth = SpriteLogic.computeFloorDepth(obj);
            if (depth != 0) {
                GameActions.setY(obj, s[8] - depth);
                landed = true;
            }
            if (landed && stop) {
                s[13] = 0;
            }
        } else {
            int head = down > 0 ? box[1] : box[3];
            int from = head - (s[8] - s[1]);
            for (int row = (from - down) / 20; (row - head / 20) * down >= 0; row -= down) {
                // edge is the tile's pixel facing the head; the head must have started beyond it.
                int edge = down > 0 ? row * 20 + 19 : row * 20;
                if (GameActions.cellAt(s[7], row * 20) >= 20 && (from - edge) * down > 0) {
                    // This puts the head on the first pixel outside the ceiling tile.
                    GameActions.setY(obj, s[8] + (down > 0 ? row * 20 + 20 : row * 20 - 1) - head);
                    if (stop) {
                        s[13] = 0;
                    }
                    GameActions.ceilingBlocked = true;
                    break;
                }
            }
        }
        // A wall just past the head reports a ceiling even when nothing was hit this tick.
        if (GameActions.cellAt(s[7], down > 0 ? box[1] - 1 : box[3] + 1) >= 20) {
            GameActions.ceilingBlocked = true;
        }
        boolean right = wallInColumn(box[2], box[1], box[3]);
        boolean left = wallInColumn(box[0], box[1], box[3]);
        // With walls on both sides the object is not pushed sideways.
        if (right && !left) {
            // This moves the right edge to the last pixel before its wall tile. For example,
            // box[2] = 65 gives 59, a shift of -6.
            GameActions.setX(obj, s[7] + box[2] / 20 * 20 - 1 - box[2]);
            if (stop && s[12] > 0) {
                s[12] = 0;
            }
        } else if (left && !right) {
            // This moves the left edge to the first pixel after its wall tile. For example, box[0]
            // = 45 gives 60, a shift of +15.
            GameActions.setX(obj, s[7] + box[0] / 20 * 20 + 20 - box[0]);
            if (stop && s[12] < 0) {
                s[12] = 0;
            }
        }
        // The touch flags test the column one pixel outside each side of the box.
        GameActions.rightBlocked = wallInColumn(box[2] + 1, box[1], box[3]);
        GameActions.leftBlocked = wallInColumn(box[0] - 1, box[1], box[3]);
        if (obj == GameActions.playerObject) {
            int centerX = box[0] + box[2] >> 1;
            int centerY = box[1] + box[3] >> 1;
            GameActions.headTile = GameActions.cellAt(centerX, down > 0 ? box[1] : box[3]);
            GameActions.footTile = GameActions.cellAt(centerX, down > 0 ? box[3] + 1 : box[1] - 1);
            GameActions.bottomEdgeTile = GameActions.cellAt(centerX, down > 0 ? box[3] : box[1]);
            GameActions.centerKind = GameActions.cellAt(centerX, centerY);
            GameActions.leftEdgeTile = GameActions.cellAt(box[0] - 1, centerY);
            GameActions.rightEdgeTile = GameActions.cellAt(box[2] + 1, centerY);
        }
    }

    /**
     * True when a wall tile (20 and up) lies in the pixel column x anywhere from top to bottom.
     */
    private static boolean wallInColumn(int x, int top, int bottom) {
        // Stepping by 20 samples every tile row between top and bottom. bottom is tested on its
        // own so the last row is never skipped, and if top is below bottom only bottom is tested.
        for (int y = top; y < bottom; y += 20) {
            if (GameActions.cellAt(x, y) >= 20) {
                return true;
            }
        }
        return GameActions.cellAt(x, bottom) >= 20;
    }

    /**
     * Running and air control of the player: while the key of the facing direction is held, the speed grows by
     * acceleration toward maxRunSpeed pixels per tick that way. Without it the speed is left alone.
     */
    static void applyMotion(Object[] obj) {
        int[] s = (int[]) obj[0];
        boolean left = GameActions.isFacingLeft(obj);
        // The diagonal up keys count as held for their side too.
        if (left ? !GameActions.leftHeld && !GameActions.upLeftHeld : !GameActions.rightHeld && !GameActions.upRightHeld) {
            return;
        }
        // Both settings are whole pixels per tick; the shift turns them into 8.8. For example, 3
        // becomes 768.
        int top = GameActions.maxRunSpeed << 8;
        int step = GameActions.acceleration << 8;
        if (left) {
            // The clamp also pulls a speed already beyond top back down to top.
            s[12] = Math.max(s[12] - step, -top);
        } else {
            s[12] = Math.min(s[12] + step, top);
        }
    }

    /**
     * The player's event 2: the state in [18] and [19] has just been entered (the arguments are the new group and
     * index, or -1 where unchanged). Sets the motion of the new state; ground and flight states then run their entry
     * actions in handleState.
     */
    static void onStateEntered(Object[] obj, int group, int index) {
        int[] s = (int[]) obj[0];
        switch (s[18]) {
            case 65536:
                // on the ground there is no fall and no braking
                s[10] = 0;
                s[11] = 0;
                s[13] = 0;
                switch (s[19]) {
                    case 1:
                        // a walk faces the way that is held, right before left, as sub-state 3 turns the player (the
                        // walk stops in 17 when the keys no longer match the facing; nothing else turns it on foot)
                        if (GameActions.rightHeld) {
                            GameActions.removeState(obj, 1);
                        } else if (GameActions.leftHeld) {
                            GameActions.addState(obj, 1);
                        }
                        break;
                    case 6:
                        break;
                    case 3:
                        // shooting brakes a run to a halt
                        s[10] = s[12] > 0 ? -(GameActions.acceleration << 8) : s[12] < 0 ? GameActions.acceleration << 8 : 0;
                        // On foot the shot takes the standing fire rows around 27 (handleState's 108 rows are the
                        // flight ones, which the ground fire in sub-state 3 cannot aim from) and fires at once: a
                        // weapon shot happens only here, since sub-state 3 hands a weapon straight back to 0.
                        GameActions.aimOnFoot(obj, 27, GameActions.unsetValue);
                        GameActions.fireOnCurrentFrame(obj, 0, 27);
                        // Returning here skips handleState for the shot sub-state.
                        return;
                    case 9:
                    case 11:
                    case 14:
                    case 26:
                        // (9 the crouch, 11 getting up from it: sub-state 0 crouches again while DOWN is held; 26 the
                        // finishing blow the boss sets once its hold completes)
                        GameActions.stopMotionX(obj);
                        // the strike plays once and the player stands again
                        GameActions.restartAnimThenState(obj, GameActions.getAnim(obj), 0);
                        break;
                    default:
                        GameActions.stopMotionX(obj);
                        break;
                }
                GameActions.handleState(obj);
                break;
            case 524288:
                // flying has no gravity; the flight code sets its own speeds
                s[11] = 0;
                GameActions.handleState(obj);
                break;
            case 131072:
                s[10] = 0;
                s[11] = GameActions.gravityY;
                if (s[19] == 200) {
                    // The take-off points against gravity. Sub-state 200 switches straight to 201,
                    // so it lasts only for the take-off.
                    s[13] = GameActions.gravityY >= 0 ? -JUMP_SPEED : JUMP_SPEED;
                    GameActions.enterState(obj, 131072, 201);
                } else if (s[19] == 205) {
                    // knocked away by the speeds the hit carried; the hit's damage (1006 sends 125) is taken as
                    // in the hurt sub-state 6 (GameActions.handleState), which the same hit reaches in flight
                    GameActions.setVelocity(obj, GameActions.commandY, GameActions.commandZ);
                    GameActions.hitCooldown = 32;
                    GameActions.addHealth(obj, -GameActions.commandX);
                    // Health at or below zero switches to 458752 and 701.
                    if (GameActions.getHealth(obj) <= 0) {
                        GameActions.enterState(obj, 458752, 701);
                    }
                }
                break;
            case 196608:
                // grabbing a bar or a barrel, or a barrel's catch of a player in flight (302), stops the flight it was
                // caught in; the other moves within the group keep their speeds (the launch sets them before 304)
                if (group == 196608 || index == 302) {
                    GameActions.stopMotion(obj);
                }
                break;
            case 327680:
            case 393216:
            case 458752:
                GameActions.stopMotion(obj);
                break;
            default:
                break;
        }
    }

    /**
     * The step of the given length along an angle in screen terms, where y grows downward: a positive angle points
     * below the x axis (the shot and rope code aim with computeStep rows and computeAngle, both screen-down, as the
     * enemies' spawnProjectile does). GameActions.computeVelocity is the y-up twin the barrel launch uses. Returns
     * the shared GameActions.scratchVector, which the next call overwrites.
     */
    static int[] computeVelocity(int length, int angle) {
        int[] step = GameActions.scratchVector;
        step[0] = length * MainCanvas.cos(angle) >> 8;
        // The sine is taken as cos(quarterTurn - angle). For example, length 10 at angle 0 gives
        // (10, 0), and at 256 it gives (0, 10).
        step[1] = length * MainCanvas.cos(MainCanvas.quarterTurn - angle) >> 8;
        return step;
    }

    static boolean isFloorTile(int tile) {
        return tile >= 12;
    }

    /**
     * Zero counts as positive, so any value has the same sign as zero's.
     */
    static boolean haveSameSign(int a, int b) {
        // For example, haveSameSign(0, 5) is true and haveSameSign(0, -1) is false.
        return (a ^ b) >= 0;
    }

    /**
     * True once a velocity no longer runs against the acceleration working on it: a braked run has come to rest or
     * turned round, a jump has reached its top or been stopped.
     */
    static boolean isReversing(int velocity, int acceleration) {
        // A velocity of zero always counts as reversing.
        return !(velocity > 0 && acceleration < 0 || velocity < 0 && acceleration > 0);
    }

    /**
     * Links an object into objectLists[list] through slots 2 and 3, keeping the list in ascending order of the draw
     * priority [9]; an object goes after those of equal priority.
     */
    static void insertSorted(Object[] obj, int list) {
        Object[] prev = null;
        Object[] next = GameActions.objectLists[list];
        // Using <= puts the new object after those of equal priority, so their insertion order is
        // kept.
        while (next != null && ((int[]) next[0])[9] <= ((int[]) obj[0])[9]) {
            prev = next;
            next = (Object[]) next[2];
        }
        // Slot 2 is the next object and slot 3 the previous one.
        obj[3] = prev;
        obj[2] = next;
        if (prev == null) {
            GameActions.objectLists[list] = obj;
        } else {
            prev[2] = obj;
        }
        if (next != null) {
            next[3] = obj;
        }
    }

    /**
     * Readies a pooled object for reuse: it leaves list 3 if it is still on it, and its ints and links are cleared.
     */
    static void releaseObject(Object[] obj) {
        // The head of a list has no previous object, so it is recognised by comparing with the
        // list head.
        if (obj[3] != null || GameActions.objectLists[3] == obj) {
            GameActions.unlink(obj, 3);
        }
        int[] values = (int[]) obj[6];
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }
        Object[][] links = (Object[][]) obj[8];
        for (int i = 0; i < links.length; i++) {
            links[i] = null;
        }
    }

    /**
     * Finds a script node by its id. The nodes made by createScriptNode live on list 2, apart from the level objects.
     */
    static Object[] findNodeById(int id) {
        // The first node with the id is returned, or null when there is none.
        for (Object[] node = GameActions.objectLists[2]; node != null; node = (Object[]) node[2]) {
            if (((int[]) node[0])[6] == id) {
                return node;
            }
        }
        return null;
    }

    /**
     * Runs the script node with the given id for the message object; an id with no node ends the chain.
     */
    static void runNodeById(Object[] message, int id) {
        Object[] node = findNodeById(id);
        if (node != null) {
            GameActions.runScriptNode(node, message);
        }
    }
}
