public final class ActionStateMachine {
    public static boolean stepState(Object[] actor, int event, int param) {
        Object[] opponent = GameBoard.opponent;
        switch (event) {
            case -2:
            case -1:
            case 4:
                // The event 4 case only reinitializes when param is 32. Other event 4 params just
                // clear the two scratch values below.
                if (event == -1 || event == -2 || event == 4 && param == 32) {
                    GameActions.resetPhysics(actor);
                    GameActions.setAction(actor, 1);
                    GameActions.setFlag(actor, 32768);
                    // The health is a fixed 20000, unlike stepActor, which reads it from field 9
                    // of the spawn data.
                    GameActions.initHealth(actor, 20000);
                }
                ((int[]) actor[6])[0] = 0;
                ((int[]) actor[6])[1] = 0;
                break;
            case 0:
                {
                    GameBoard.updateBoard(actor);
                    ObjectController.moveActor(actor, true);
                    // Slope handling is skipped while the opponent is in state 9 or this actor is
                    // in state 1 or 2.
                    if (GameActions.getState(opponent) != 9 && GameActions.getState(actor) != 1 && GameActions.getState(actor) != 2) {
                        GameActions.slope(actor, false, true);
                    }
                    GameActions.registerActor(actor, 0, 2);
                    int[] box;
                    // The hit applies only when the attack's lamp value is positive and the state
                    // is 4 or 8. The hit box must not be empty, meaning its left edge differs from
                    // its right. One of the two boxes must overlap the opponent, and reloadCounter
                    // must have run out.
                    if (((Sprite) actor[10]).weapon.getLamp(((Sprite) actor[10]).weapon.getAttackIndex(GameActions.getState(actor), ((Sprite) actor[10]).type)) > 0
                            && (GameActions.getState(actor) == 8 || GameActions.getState(actor) == 4)
                            && (box = GameActions.getBox(actor, GameActions.hitBoxes, 0))[0] != box[2]
                            && (GameActions.overlaps(box, (int[]) opponent[9]) || GameActions.overlaps((int[]) actor[9], (int[]) opponent[9]))
                            && GameActions.reloadCounter <= 0) {
                        // The knockback x points away from this actor, at -1024 or 1024, with a
                        // fixed upward push of -4352.
                        GameActions.applyHit(opponent, 1006, 125, GameActions.getX(actor) > GameActions.getX(opponent) ? -1024 : 1024, -4352, actor);
                    }
                    if (GameActions.isActive(opponent) && ((int[]) opponent[0])[19] == 14
                            && GameActions.overlaps((int[]) actor[9], GameActions.getBox(opponent, GameActions.hitBoxes, 0))
                            && GameActions.getCooldown(actor) <= 0) {
                        GameActions.cancelHold(actor);
                    }
                    GameActions.updateTimers(actor);
                    switch (((int[]) actor[0])[18]) {
                        case 0:
                            switch (((int[]) actor[0])[19]) {
                                case 1:
                                    {
                                        GameActions.tryAction(actor, 65536, 106);
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 65536:
                            switch (((int[]) actor[0])[19]) {
                                case 105:
                                    if (((Sprite) actor[10]).type == 6) {
                                        GameBoard.playSound(19);
                                    }
                                    GameActions.advanceAnimation(actor);
                                    break;
                                case 106:
                                    ((int[]) actor[6])[0]++;
                                    if (!GameActions.reachedTarget(actor)) {
                                        if (GameActions.getState(actor) < 9 || GameActions.getState(actor) > 11) {
                                            GameActions.setState(actor, 3);
                                        }
                                        // The actor walks toward the opponent's x at 768.
                                        GameActions.setSpeedX(actor, ((int[]) actor[0])[7] < ((int[]) opponent[0])[7] ? 768 : -768);
                                        // Only one of these two identical checks can act, because
                                        // after the first the state is 11.
                                        if (GameActions.getState(actor) == 10) {
                                            GameActions.setState(actor, 11);
                                        }
                                        if (GameActions.getState(actor) == 10) {
                                            GameActions.setState(actor, 11);
                                        }
                                        break;
                                    }
                                    GameActions.halt(actor);
                                    if (GameActions.getState(actor) == 11) {
                                        GameActions.setState(actor, 10);
                                    }
                                    if (GameActions.getState(actor) == 11) {
                                        GameActions.setState(actor, 10);
                                    }
                                    break;
                                case 109:
                                    GameActions.advanceAnimation(actor);
                                    break;
                                case 114:
                                    GameActions.advanceAnimation(actor);
                                    break;
                                case 1001:
                                    GameActions.advanceAnimation(actor);
                                    break;
                                case 1002:
                                    {
                                        // State 1 only loops frames 2 to 4 on a key frame until
                                        // the state changes.
                                        if (GameActions.getState(actor) == 1) {
                                            if (GameActions.isKeyFrame(actor)) {
                                                ((Sprite) actor[10]).setFrameRange(2, 4);
                                            }
                                            break;
                                        }
                                        Object[] effect;
                                        // An existing idle state 6 effect is reused when it has
                                        // not been flagged with 4096. Otherwise a new one is
                                        // attached 90 units above the actor.
                                        if ((effect = GameActions.getEffect(actor, 0)) != null && !GameActions.hasFlag(effect, 4096)
                                                && GameActions.getState(effect) == 6) {
                                            GameActions.setPosition(effect, ((int[]) actor[0])[7], ((int[]) actor[0])[8] - 90);
                                            GameActions.replay(effect);
                                        } else {
                                            GameActions.attachEffect(actor, ((int[]) actor[0])[7], ((int[]) actor[0])[8] - 90, 6, 0);
                                        }
                                        // A press of input 16 grabs the opponent: both actors face
                                        // each other, and the opponent is thrown toward this actor
                                        // at 3072 before action 1003 starts.
                                        if (GameActions.checkInput(16, true)) {
                                            GameActions.tryAction(opponent, 65536, 25);
                                            GameActions.faceToward(actor, opponent);
                                            GameActions.faceToward(opponent, actor);
                                            GameActions.setState(opponent, 2);
                                            GameActions.setSpeedX(opponent, ((int[]) actor[0])[7] > ((int[]) opponent[0])[7] ? 3072 : -3072);
                                            GameActions.setAction(actor, 1003);
                                            GameActions.halt(actor);
                                            break;
                                        }
                                        if (GameActions.isKeyFrame(actor)) {
                                            // Each key frame heals a quarter of max health. With a
                                            // max of 20000 that is 5000 per key frame.
                                            GameActions.addHealth(actor, GameActions.getMaxHealth(actor) / 4);
                                        }
                                        GameActions.advanceAnimation(actor);
                                        break;
                                    }
                                case 1003:
                                    {
                                        GameActions.suspendInput();
                                        // Once the opponent comes within 35 units the hold
                                        // completes. The actor's health drops to 0, and the
                                        // opponent is placed 35 units to the side it faces before
                                        // action 26.
                                        if (Math.abs(((int[]) actor[0])[7] - ((int[]) opponent[0])[7]) < 35) {
                                            GameActions.halt(opponent);
                                            GameActions.setHealth(actor, 0);
                                            GameActions.halt(actor);
                                            GameActions.setAction(actor, 1004);
                                            if (GameActions.isFacingLeft(opponent)) {
                                                GameActions.setX(opponent, ((int[]) actor[0])[7] + 35);
                                            } else {
                                                GameActions.setX(opponent, ((int[]) actor[0])[7] - 35);
                                            }
                                            GameActions.setAction(opponent, 26);
                                        }
                                        break;
                                    }
                                default:
                                    GameActions.advanceAnimation(actor);
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 2:
                switch (((int[]) actor[0])[19]) {
                    case 105:
                        ((int[]) actor[6])[1] = 105;
                        GameActions.changeState(actor, 4, 1001);
                        GameActions.halt(actor);
                        break;
                    case 106:
                        ((int[]) actor[6])[0] = 0;
                        GameActions.halt(actor);
                        break;
                    case 109:
                        ((int[]) actor[6])[1] = 109;
                        GameActions.changeState(actor, 8, 1001);
                        GameActions.halt(actor);
                        break;
                    case 112:
                        GameActions.changeState(actor, 5, 106);
                        break;
                    case 114:
                        ((int[]) GameBoard.opponent[6])[10] += 80;
                        GameActions.changeState(actor, 6, 115);
                        GameActions.halt(actor);
                        break;
                    case 115:
                        {
                            // Subtype 0 drops an item. The child spawned next is moved to this
                            // actor's x only for subtype 0 as well.
                            if (((int[]) actor[7])[6] == 0) {
                                GameActions.dropItem(actor, true);
                            }
                            Object[] child = GameActions.spawnChild(actor, 2);
                            if (((int[]) actor[7])[6] == 0) {
                                GameActions.setX(child, GameActions.getX(actor));
                            }
                            GameActions.remove(actor);
                            break;
                        }
                    case 1001:
                        if (((int[]) actor[6])[1] == 109) {
                            GameActions.changeState(actor, 0, 106);
                            break;
                        }
                        GameActions.changeState(actor, 0, 106);
                        break;
                    case 1002:
                        GameActions.changeState(actor, 1, 106);
                        break;
                    case 1003:
                        GameActions.setState(actor, 2);
                        break;
                    case 1004:
                        GameActions.changeState(actor, 6, 115);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
            case 8:
                // This reports false (still busy) while any live child in slots 0 to 2 is not
                // flagged 4096, or while the box is off screen.
                if (((Object[][]) actor[8])[0] != null && !GameActions.hasFlag(((Object[][]) actor[8])[0], 4096)
                        || ((Object[][]) actor[8])[1] != null && !GameActions.hasFlag(((Object[][]) actor[8])[1], 4096)
                        || ((Object[][]) actor[8])[2] != null && !GameActions.hasFlag(((Object[][]) actor[8])[2], 4096)
                        || !GameActions.isOnScreen((int[]) actor[9])) {
                    return false;
                }
                return true;
            case 1002:
            case 1005:
            case 1027:
                GameActions.cancelHold(actor);
                break;
            default:
                break;
        }
        return true;
    }

    public static boolean stepActor(Object[] actor, int event) {
        events: switch (event) {
            case -2:
            case -1:
                {
                    // Subtype 3 is set up as a variant with flag 2. Other subtypes get a physics
                    // reset instead.
                    if (((int[]) actor[7])[6] == 3) {
                        GameActions.setFlag(actor, 2);
                        GameActions.initVariant(actor);
                    } else {
                        GameActions.resetPhysics(actor);
                    }
                    GameActions.initHealth(actor, ((int[]) actor[7])[9]);
                    GameActions.setAction(actor, 1);
                    ((int[]) actor[0])[9] = 202;
                    break;
                }
            case 0:
                {
                    // The tick does nothing while the player is in state group 458752.
                    if (((int[]) GameActions.playerActor[0])[18] == 458752) {
                        return true;
                    }
                    // The projectile in slot 0 is advanced here even when this actor is waiting in
                    // 116. Field 21 of the projectile counts its frames.
                    if (((Object[][]) actor[8])[0] != null && !GameActions.hasFlag(((Object[][]) actor[8])[0], 4096)) {
                        ((int[]) ((Object[][]) actor[8])[0][0])[21]++;
                        ObjectController.updateChild(((Object[][]) actor[8])[0]);
                        GameActions.tickProjectile(((Object[][]) actor[8])[0]);
                        int dropped = 0;
                        // After 6 frames, a projectile with a positive field 13 over tile 20 or
                        // above is lifted 100 units and loses its physics.
                        if (((int[]) ((Object[][]) actor[8])[0][0])[21] > 6 && ((int[]) ((Object[][]) actor[8])[0][0])[13] > 0
                                && GameActions.tileAt(GameActions.getX(((Object[][]) actor[8])[0]), GameActions.getY(((Object[][]) actor[8])[0])) >= 20) {
                            dropped = 1;
                            GameActions.setY(((Object[][]) actor[8])[0], ((int[]) ((Object[][]) actor[8])[0][0])[8] - 100);
                            GameActions.resetPhysics(((Object[][]) actor[8])[0]);
                        }
                        boolean hitPlayer;
                        // The player is only hurt when the projectile overlaps them. A dropped
                        // projectile that misses does no harm.
                        if (((hitPlayer = GameActions.overlaps((int[]) ((Object[][]) actor[8])[0][9], (int[]) GameActions.playerActor[9])) || dropped != 0) && hitPlayer) {
                            GameActions.applyHit(GameActions.playerActor, 1025, 125, 0, 0, actor);
                        }
                    }
                    // In 116 the actor waits for its projectile to end before it removes itself,
                    // and no other logic runs.
                    if (((int[]) actor[0])[19] == 116) {
                        if (((Object[][]) actor[8])[0] == null || GameActions.hasFlag(((Object[][]) actor[8])[0], 4096)) {
                            GameActions.remove(actor);
                        }
                        return true;
                    }
                    GameActions.registerActor(actor, 0, 0);
                    // Players within 60 units of height count as on the same level. Subtype 3 uses
                    // a window from 20 to heightTolerance instead.
                    boolean sameLevel = Math.abs(((int[]) actor[0])[8] - ((int[]) GameActions.playerActor[0])[8]) <= 60;
                    if (((int[]) actor[7])[6] == 3) {
                        sameLevel = GameActions.isWithin(((int[]) GameActions.playerActor[0])[8] - ((int[]) actor[0])[8], 20, Config.heightTolerance);
                    }
                    switch (((int[]) actor[0])[19]) {
                        case 1:
                            {
                                boolean exposed;
                                // The player counts as exposed when either edge of their box falls
                                // outside what this actor covers. Subtypes 2 and 3 also count them
                                // within 80 units.
                                GameActions.targetExposed = exposed = !GameActions.coversX(actor, ((int[]) GameActions.playerActor[9])[0])
                                        || !GameActions.coversX(actor, ((int[]) GameActions.playerActor[9])[2]);
                                if (((int[]) actor[7])[6] == 2 || ((int[]) actor[7])[6] == 3) {
                                    exposed |= GameActions.distanceTo(actor, GameActions.playerActor) < 80;
                                }
                                if (exposed && sameLevel && GameActions.isGrounded(GameActions.playerActor)
                                        && Math.abs(((int[]) GameActions.playerActor[0])[8] - ((int[]) actor[0])[8]) < 30) {
                                    GameActions.setAction(actor, 110);
                                }
                                break;
                            }
                        case 106:
                            // Attack or jump breaks free during 106, pushing the player back at
                            // 2816.
                            if (GameActions.attackPressed || GameActions.jumpPressed) {
                                GameActions.setState(GameActions.playerActor, 2);
                                GameActions.setVelocity(GameActions.playerActor, 2816, 0);
                                GameActions.resetPhysics(GameActions.playerActor);
                            }
                            // Field 21 counts frames in the current action. Nothing is decided
                            // before 15.
                            if (((int[]) actor[0])[21] >= 15) {
                                if (GameActions.distanceTo(actor, GameActions.playerActor) > 20
                                        && (!GameActions.coversX(actor, ((int[]) GameActions.playerActor[9])[0])
                                                || !GameActions.coversX(actor, ((int[]) GameActions.playerActor[9])[2]))
                                        && GameActions.isGrounded(GameActions.playerActor)) {
                                    GameActions.setAction(actor, 110);
                                    break;
                                }
                                // Subtypes other than 2 and 3 face the player and restart the
                                // count. They lunge (121) only when closer than 20 on the same
                                // level.
                                if (((int[]) actor[7])[6] != 2 && ((int[]) actor[7])[6] != 3) {
                                    GameActions.faceToward(actor, GameActions.playerActor);
                                    ((int[]) actor[0])[21] = 0;
                                    if (GameActions.distanceTo(actor, GameActions.playerActor) < 20 && sameLevel) {
                                        GameActions.setAction(actor, 121);
                                    }
                                    break;
                                }
                                // Subtypes 2 and 3 lunge after chargeFrames frames instead.
                                if (((int[]) actor[0])[21] > Config.chargeFrames) {
                                    GameActions.setAction(actor, 121);
                                }
                            }
                            break;
                        case 109:
                            {
                                if (GameActions.overlaps((int[]) actor[9], (int[]) GameActions.playerActor[9])) {
                                    GameActions.applyHit(GameActions.playerActor, 1025, 125, 0, 0, actor);
                                    break;
                                }
                                GameActions.setAction(actor, 1);
                                break;
                            }
                        case 110:
                            {
                                if (GameActions.isGrounded(GameActions.playerActor)
                                        && Math.abs(((int[]) GameActions.playerActor[0])[8] - ((int[]) actor[0])[8]) < 30) {
                                    if (GameActions.isAnimationFinished(actor)) {
                                        GameActions.faceToward(actor, GameActions.playerActor);
                                        if (((int[]) actor[7])[6] == 0) {
                                            GameActions.resetAnimation(actor);
                                            GameActions.setAction(actor, 106);
                                            break;
                                        }
                                    }
                                    // Each subtype reacts at its own distance: 1 at 80 with 1001,
                                    // 2 at 80 with 121, 3 at 160 inside the target zone, and 4 at
                                    // 120 on screen with 1008.
                                    if (((int[]) actor[7])[6] == 1) {
                                        if (GameActions.distanceTo(actor, GameActions.playerActor) < 80) {
                                            GameActions.setAction(actor, 1001);
                                        }
                                        break;
                                    }
                                    if (((int[]) actor[7])[6] == 2) {
                                        if (GameActions.distanceTo(actor, GameActions.playerActor) < 80) {
                                            GameActions.setAction(actor, 121);
                                        }
                                        break;
                                    }
                                    if (((int[]) actor[7])[6] == 3) {
                                        if (GameActions.distanceTo(actor, GameActions.playerActor) < 160
                                                && GameActions.containsPoint(((int[]) actor[0])[7], ((int[]) actor[0])[8], (int[]) GameBoard.targetZone[9])) {
                                            GameActions.setAction(actor, 121);
                                        }
                                        break;
                                    }
                                    if (((int[]) actor[7])[6] == 4) {
                                        if (GameActions.distanceTo(actor, GameActions.playerActor) < 120 && GameActions.isOnScreen((int[]) actor[9])) {
                                            GameActions.setAction(actor, 1008);
                                            break;
                                        }
                                        if (GameActions.isAnimationFinished(actor)) {
                                            GameActions.setAction(actor, 1010);
                                        }
                                        break;
                                    }
                                    if (GameActions.overlaps((int[]) actor[9], (int[]) GameActions.playerActor[9])) {
                                        GameActions.setAction(actor, 109);
                                        break;
                                    }
                                    // The approach speed is 1024, cut to 256 while in cooldown.
                                    if (GameActions.getCooldown(actor) > 0) {
                                        GameActions.setVelocity(actor, 256, 0);
                                    } else {
                                        GameActions.setVelocity(actor, 1024, 0);
                                    }
                                    if (!sameLevel) {
                                        GameActions.setAction(actor, 1);
                                        break;
                                    }
                                    if (!GameActions.canReach(actor, GameActions.playerActor)) {
                                        GameActions.setAction(actor, 106);
                                    }
                                    break;
                                }
                                GameActions.setAction(actor, 1);
                                break;
                            }
                        case 115:
                            if (((int[]) actor[0])[21] == 4) {
                                GameActions.onDefeated(actor);
                            }
                            break;
                        case 121:
                            {
                                if (!GameActions.isGrounded(actor)) {
                                    // In the air, the lunge keeps the actor at the player's
                                    // height.
                                    GameActions.setY(actor, ((int[]) GameActions.playerActor[0])[8]);
                                }
                                if (GameActions.isGrounded(GameActions.playerActor)
                                        && Math.abs(((int[]) GameActions.playerActor[0])[8] - ((int[]) actor[0])[8]) < 30) {
                                    // Trait 1 widens the grab height from 60 to 84.
                                    if (GameActions.hasTrait(actor, 1) && GameActions.isWithinHeight(actor, 84)) {
                                        GameActions.setAction(actor, 1001);
                                        GameActions.setVelocity(actor, 2560, 0);
                                        break;
                                    }
                                    if (GameActions.isWithinHeight(actor, 60)) {
                                        GameActions.setAction(actor, 1001);
                                        GameActions.setVelocity(actor, 2560, 0);
                                        break;
                                    }
                                    GameActions.setVelocity(actor, 2560, 0);
                                    break;
                                }
                                GameActions.setAction(actor, 1);
                                break;
                            }
                        case 1000:
                            {
                                // The projectile is made on first use and reused afterwards. Reuse
                                // clears flag 4096 and copies this actor's facing flags.
                                if (((Object[][]) actor[8])[0] == null) {
                                    int[] spawnData = {-10, ((int[]) actor[0])[7], ((int[]) actor[0])[8], 0, ((int[]) actor[0])[16] & 1,
                                            0};
                                    ((Object[][]) actor[8])[0] = GameActions.newActor();
                                    GameActions.initActor(((Object[][]) actor[8])[0], -5, spawnData, GameActions.getSpriteSet(actor));
                                } else {
                                    GameActions.setFlag(((Object[][]) actor[8])[0], ((int[]) actor[0])[16]);
                                    GameActions.clearFlag(((Object[][]) actor[8])[0], 4096);
                                }
                                Object[] projectile;
                                GameActions.setState(projectile = ((Object[][]) actor[8])[0], 11);
                                int[] box = (int[]) actor[9];
                                GameActions.setPosition(projectile, GameActions.boxCenterX(box), GameActions.boxCenterY(box));
                                int dx = ((int[]) GameActions.playerActor[0])[7] - GameActions.boxCenterX(box);
                                // The aim point is 20 units below the top of the player's box.
                                int dy = ((int[]) GameActions.playerActor[9])[1] + 20 - GameActions.boxCenterY(box);
                                // The arc, used for subtype 2, takes three frames longer than the
                                // charge.
                                int frames = Config.chargeFrames + 3;
                                if (((int[]) actor[7])[6] == 2) {
                                    GameActions.launchArc(projectile, dx, dy, frames);
                                    break;
                                }
                                GameActions.launch(projectile, dx, dy);
                                break;
                            }
                        case 1001:
                        case 1002:
                            {
                                if (GameActions.isGrounded(GameActions.playerActor)
                                        && Math.abs(((int[]) GameActions.playerActor[0])[8] - ((int[]) actor[0])[8]) < 30) {
                                    if (GameActions.overlaps((int[]) actor[9], (int[]) GameActions.playerActor[9])) {
                                        GameActions.setAction(actor, 1003);
                                        break;
                                    }
                                    if (GameActions.isGrounded(actor)) {
                                        GameActions.setAction(actor, 110);
                                    }
                                    break;
                                }
                                GameActions.setState(actor, 0);
                                GameActions.setAction(actor, 1);
                                break;
                            }
                        case 1003:
                            {
                                GameActions.suspendInput();
                                // A hold that still overlaps the player applies the hit and moves
                                // on to 1004. If the player has slipped away, the actor goes back
                                // to idle.
                                if (GameActions.overlaps((int[]) actor[9], (int[]) GameActions.playerActor[9])) {
                                    GameActions.targetExposed = true;
                                    GameActions.setAction(actor, 1004);
                                    GameActions.applyHit(GameActions.playerActor, 1025, 125, 0, 0, actor);
                                } else {
                                    GameActions.setAction(actor, 1);
                                }
                                if (GameActions.getState(GameActions.playerActor) == 4) {
                                    // A player who is held with no health left takes the final hit
                                    // before any escape is checked.
                                    if (GameActions.getHealth(GameActions.playerActor) <= 0) {
                                        GameActions.applyHit(GameActions.playerActor, 1025, 125, 0, 0, actor);
                                    } else if (GameActions.isStateDone(GameActions.playerActor)) {
                                        GameActions.setState(GameActions.playerActor, 0);
                                    }
                                }
                                // Event flag 11 ends the hold by forcing the player into state 13.
                                if (MainCanvas.isEventSet(11)) {
                                    if (GameActions.getHealth(GameActions.playerActor) <= 0) {
                                        GameActions.applyHit(GameActions.playerActor, 1025, 125, 0, 0, actor);
                                        break;
                                    }
                                    GameActions.setState(GameActions.playerActor, 13);
                                    GameActions.tryAction(GameActions.playerActor, 65536, 0);
                                    break;
                                }
                                // Attack or jump breaks the hold unless the player's health is
                                // gone.
                                if (!GameActions.attackPressed && !GameActions.jumpPressed) {
                                    break;
                                }
                                if (GameActions.getHealth(GameActions.playerActor) <= 0) {
                                    GameActions.applyHit(GameActions.playerActor, 1025, 125, 0, 0, actor);
                                    break;
                                }
                                GameActions.setState(GameActions.playerActor, 2);
                                GameActions.tryAction(GameActions.playerActor, 65536, 1);
                                break;
                            }
                        case 1004:
                            if (!sameLevel) {
                                GameActions.setAction(actor, 1);
                                break;
                            }
                            if (!GameActions.canReach(actor, GameActions.playerActor)) {
                                GameActions.setAction(actor, 106);
                            }
                            break;
                        case 1005:
                            {
                                GameActions.suspendInput();
                                if (GameActions.getState(GameActions.playerActor) == 13 && GameActions.isStateDone(GameActions.playerActor)) {
                                    GameActions.setAction(actor, 1006);
                                }
                                break;
                            }
                        case 1006:
                            // After the knockback state ends, each throw costs 250 health. At 0 or
                            // less the actor is removed.
                            if (GameActions.getState(actor) == 4 && GameActions.isStateDone(actor)) {
                                GameActions.addHealth(actor, -250);
                                if (GameActions.getHealth(actor) > 0) {
                                    GameActions.resetPhysics(actor);
                                    GameActions.setAction(actor, 106);
                                } else {
                                    GameActions.remove(actor);
                                    GameActions.onDefeated(actor);
                                }
                            } else {
                                GameActions.setState(actor, 4);
                                // The throw pushes away from the player at 2560, and the actor
                                // faces the same way the player does.
                                if (((int[]) GameActions.playerActor[0])[7] < ((int[]) actor[0])[7]) {
                                    GameActions.setSpeedX(actor, 2560);
                                } else {
                                    GameActions.setSpeedX(actor, -2560);
                                }
                                if (GameActions.isFacingLeft(GameActions.playerActor)) {
                                    GameActions.faceLeft(actor);
                                } else {
                                    GameActions.faceRight(actor);
                                }
                                GameActions.resetPhysics(actor);
                            }
                            GameActions.changeState(GameActions.playerActor, 0, 0);
                            break;
                        default:
                            break;
                    }
                    // Slope handling only applies below action 1001 and while the actor can be
                    // hit.
                    if (GameActions.canBeHit(actor) && ((int[]) actor[0])[19] < 1001) {
                        GameActions.slope(actor, false, true);
                    }
                    // During the hold actions a state 17 effect from sprite set 13 is shown 30
                    // units above the player's box. An existing one is replayed.
                    if (((int[]) actor[0])[19] == 1003 || ((int[]) actor[0])[19] == 1005 || ((int[]) actor[0])[19] == 1004) {
                        Object[] effect;
                        if ((effect = GameActions.getEffect(actor, 0)) != null && !GameActions.hasFlag(effect, 4096)
                                && GameActions.getSpriteSet(effect) == GameBoard.spriteSets[13] && GameActions.getState(effect) == 17) {
                            GameActions.replay(effect);
                        } else {
                            GameActions.spawnEffect(actor, ((int[]) GameActions.playerActor[0])[7], ((int[]) GameActions.playerActor[9])[1] - 30, 13, 17, 0);
                        }
                    }
                    GameActions.advanceAnimation(actor);
                    break;
                }
            case 2:
                switch (((int[]) actor[0])[19]) {
                    case 1:
                        break;
                    case 106:
                        GameActions.faceToward(actor, GameActions.playerActor);
                        break;
                    case 109:
                        GameActions.halt(actor);
                        GameActions.faceToward(actor, GameActions.playerActor);
                        // The break events here skips the shared reset to state 0 and halt below.
                        // Only actions 1, 106 and unknown values fall through to it.
                        GameActions.changeState(actor, 2, 106);
                        break events;
                    case 110:
                        GameActions.faceToward(actor, GameActions.playerActor);
                        GameActions.setState(actor, 1);
                        GameActions.setVelocity(actor, 1024, 0);
                        break events;
                    case 115:
                        GameActions.halt(actor);
                        GameActions.targetExposed = false;
                        GameActions.changeState(actor, 3, 116);
                        break events;
                    case 116:
                        GameActions.remove(actor);
                        break events;
                    case 119:
                        GameActions.setY(actor, ((int[]) actor[9])[1]);
                        GameActions.setFlag(actor, 2);
                        break events;
                    case 120:
                        GameActions.setY(actor, ((int[]) actor[9])[3]);
                        GameActions.clearFlag(actor, 2);
                        break events;
                    case 1000:
                        GameActions.halt(actor);
                        GameActions.faceToward(actor, GameActions.playerActor);
                        GameActions.changeState(actor, 10, 106);
                        break events;
                    case 1001:
                        {
                            if (GameActions.isGrounded(GameActions.playerActor)
                                    && Math.abs(((int[]) GameActions.playerActor[0])[8] - ((int[]) actor[0])[8]) < 30) {
                                GameActions.changeState(actor, 2, 1002);
                                break events;
                            }
                            GameActions.setAction(actor, 1);
                            break events;
                        }
                    case 1002:
                        GameActions.setState(actor, 2);
                        break events;
                    case 1003:
                        GameActions.halt(actor);
                        GameActions.setLayer(actor, 2);
                        GameActions.halt(GameActions.playerActor);
                        GameActions.resetPhysics(GameActions.playerActor);
                        break events;
                    case 1004:
                        GameActions.changeState(actor, 2, 1003);
                        GameActions.setState(GameActions.playerActor, 4);
                        break events;
                    case 1005:
                        {
                            GameActions.suspendInput();
                            GameActions.faceToward(GameActions.playerActor, actor);
                            GameActions.setState(GameActions.playerActor, 13);
                            ((int[]) actor[6])[0] = 0;
                            ((int[]) actor[6])[1] = 0;
                            break events;
                        }
                    default:
                        break events;
                }
                GameActions.setState(actor, 0);
                GameActions.halt(actor);
                break;
            case 7:
                // Event 7 only reports false while in 1006.
                if (((int[]) actor[0])[19] != 1006) {
                    return true;
                }
                return false;
            case 8:
                return false;
            case 11:
                GameActions.registerActor(actor, 0, 0);
                GameActions.slope(actor, false, true);
                break;
            case 1002:
            case 1017:
                // An invincible actor takes no hit that would kill it. It gets a 4 frame cooldown
                // instead.
                if (GameActions.isInvincible(actor) && GameActions.getHealth(actor) - GameActions.hitDamage <= 0) {
                    GameActions.setCooldown(actor, 4);
                    break;
                }
                // Damage only applies when the actor can be hit and is not already in 116. A
                // non-lethal hit during 106 restarts its frame count.
                if (GameActions.canBeHit(actor) && ((int[]) actor[0])[19] != 116) {
                    GameActions.addHealth(actor, -GameActions.hitDamage);
                    if (GameActions.getHealth(actor) <= 0) {
                        GameActions.setAction(actor, 115);
                        break;
                    }
                    GameActions.setCooldown(actor, 4);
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

    public static boolean handleEvent(Object[] actor, int event, int param, int value) {
        switch (event) {
            case -1:
                {
                    GameActions.resetPhysics(actor);
                    GameActions.setAction(actor, 1);
                    GameActions.setFlag(actor, 32768);
                    GameActions.initHealth(actor, ((int[]) actor[7])[10]);
                    ((Sprite) actor[10]).mode = 1;
                    // Any non-zero variant turns on alt mode. The variant also indexes
                    // chargeTimes, so it must be a valid index into that table.
                    GameActions.altMode = GameActions.variant != 0;
                    GameActions.chargeTime = GameActions.chargeTimes[GameActions.variant];
                    return true;
                }
            case 1:
                if (value == 112) {
                    // For an incoming hurt request (112), refuse if the actor cannot be hit, is
                    // already hurt, or is in cooldown. During 109 the hit is refused unless it
                    // would kill.
                    if (!GameActions.canBeHit(actor) || ((int[]) actor[0])[19] == 112 || GameActions.getCooldown(actor) > 0) {
                        return false;
                    }
                    if (((int[]) actor[0])[19] == 109 && GameActions.getHealth(actor) - GameActions.hitDamage > 0) {
                        return false;
                    }
                } else if (((int[]) actor[0])[19] == 113) {
                    if (value == 115) {
                        return true;
                    }
                    return false;
                }
                return true;
            case 1001:
            case 1002:
                {
                    GameActions.startHurt(actor);
                    GameActions.tryAction(actor, 65536, 112);
                    break;
                }
            case 1017:
                {
                    GameActions.addHealth(actor, -GameActions.hitDamage);
                    GameActions.tryAction(actor, 65536, 113);
                    break;
                }
            default:
                break;
        }
        // Only events 0 (tick) and 2 (action entered) go on. Setup and hit events have already
        // done their work in the switch above and return true here.
        if (event != 0 && event != 2) {
            return true;
        }
        Object[] opponent = GameBoard.opponent;
        int range = GameActions.classifyRange(actor, GameActions.rangeTable);
        // Trait 2 turns attacking off entirely. A negative range class means out of reach.
        boolean canAttack = !GameActions.hasTrait(actor, 2) && range >= 0;
        if (!GameActions.canReach(actor, opponent)) {
            canAttack = false;
        }
        switch (event) {
            case 2:
                switch (param) {
                    case 65536:
                        switch (value) {
                            case 112:
                                if (GameActions.altMode) {
                                    GameActions.setCounter(actor, GameActions.chargeTime);
                                }
                                break;
                            case 113:
                                GameActions.setVelocity(actor, -GameActions.knockbackX, GameActions.knockbackY);
                                break;
                            default:
                                GameActions.faceToward(actor, opponent);
                                break;
                        }
                        break;
                    default:
                        break;
                }
                switch (value) {
                    case 1:
                        GameActions.halt(actor);
                        if (((int[]) actor[7])[6] == 1) {
                            GameActions.setAction(actor, 2);
                            break;
                        }
                        GameActions.setStateAction(actor, 0, ((int[]) actor[0])[18], 1);
                        break;
                    case 2:
                        GameActions.setState(actor, 2);
                        GameActions.setVelocity(actor, 1280, 0);
                        break;
                    case 3:
                        GameActions.halt(actor);
                        GameActions.changeState(actor, 2, 4);
                        break;
                    case 4:
                        GameActions.snapToGround(actor);
                        GameActions.setState(actor, 0);
                        break;
                    case 5:
                        GameActions.halt(actor);
                        GameActions.setStateAction(actor, 0, 65536, 106);
                        break;
                    case 105:
                        GameActions.queueState(actor, 13, 106);
                        break;
                    case 106:
                        {
                            int angle = 0;
                            // The actor only aims at the opponent when at range 1 or just after
                            // the 109 rush. Otherwise the state is set to 0 (straight).
                            if (range == 1 || GameActions.getPreviousAction(actor) == 109) {
                                angle = GameActions.angleTo(GameActions.getX(opponent) - GameActions.getX(actor),
                                        GameActions.getY(opponent) - GameActions.getY(actor), 40, GameActions.angleStep);
                            }
                            GameActions.setState(actor, angle);
                            break;
                        }
                    case 109:
                        GameActions.changeState(actor, GameActions.angleTo(GameActions.getX(opponent) - GameActions.getX(actor),
                                GameActions.getY(opponent) - GameActions.getY(actor), 27, 15 * MainCanvas.fullCircle / 360), 106);
                        break;
                    case 110:
                        GameActions.setLayer(actor, 2);
                        GameActions.setVelocity(actor, 1280, 0);
                        break;
                    case 111:
                        GameActions.setState(actor, 0);
                        GameActions.halt(actor);
                        break;
                    case 112:
                        GameActions.addHealth(actor, -GameActions.hitDamage);
                        GameActions.halt(actor);
                        if (GameActions.getHealth(actor) <= 0) {
                            GameActions.setAction(actor, 114);
                            break;
                        }
                        GameActions.queueState(actor, 4, 106);
                        GameActions.faceToward(actor, opponent);
                        GameActions.setCooldown(actor, 5);
                        break;
                    case 114:
                        {
                            GameBoard.playSound(7);
                            GameActions.setAction(actor, 115);
                            break;
                        }
                    case 115:
                        GameActions.changeState(actor, 6, 116);
                        break;
                    case 116:
                        GameActions.remove(actor);
                        break;
                    case 118:
                        // Health above 1000 is cut to exactly 1000. At or below 1000 it loses 1000
                        // and so always reaches 0 or less, which triggers 114.
                        if (GameActions.getHealth(actor) > 1000) {
                            GameActions.setHealth(actor, 1000);
                        } else {
                            GameActions.addHealth(actor, -1000);
                        }
                        GameActions.setCooldown(actor, 8);
                        if (GameActions.getHealth(actor) <= 0) {
                            GameActions.setAction(actor, 114);
                            break;
                        }
                        GameActions.setState(actor, 4);
                        // The knockback speed points away from the opponent.
                        if (((int[]) opponent[0])[7] < ((int[]) actor[0])[7]) {
                            GameActions.setSpeedX(actor, 2560);
                            break;
                        }
                        GameActions.setSpeedX(actor, -2560);
                        break;
                    case 119:
                        GameActions.setY(actor, ((int[]) actor[9])[1]);
                        GameActions.setFlag(actor, 2);
                        GameActions.setLayer(actor, 0);
                        break;
                    case 120:
                        GameActions.setY(actor, ((int[]) actor[9])[3]);
                        GameActions.clearFlag(actor, 2);
                        GameActions.setLayer(actor, 0);
                        break;
                    case 121:
                        GameActions.setState(actor, 2);
                        GameActions.setVelocity(actor, 1280, 0);
                        break;
                    default:
                        break;
                }
                return true;
            default:
                if (event != 0) {
                    return true;
                }
                // Cooldown does not count down while in action 112, so hurt frames keep their
                // invulnerability until 112 ends.
                if (((int[]) actor[0])[19] != 112 && GameActions.getCooldown(actor) > 0) {
                    GameActions.setCooldown(actor, GameActions.getCooldown(actor) - 1);
                }
                if (GameActions.canBeHit(actor)) {
                    GameActions.slope(actor, false, true);
                }
                GameActions.updateMotion(actor);
                // Opponent action 14 overlapping this actor's hit box forces action 118 unless
                // cooldown is active. When the action takes, the rest of the tick is skipped.
                if (((int[]) opponent[0])[19] == 14 && GameActions.overlaps((int[]) actor[9], GameActions.getBox(opponent, GameActions.hitBoxes, 0))
                        && GameActions.getCooldown(actor) <= 0 && GameActions.tryAction(actor, 65536, 118)) {
                    GameActions.faceToward(actor, opponent);
                    return true;
                }
                states: switch (((int[]) actor[0])[18]) {
                    case 0:
                        switch (((int[]) actor[0])[19]) {
                            case 2:
                                if (GameActions.isAnimationFinished(actor)) {
                                    GameActions.resetAnimation(actor);
                                    GameActions.setAction(actor, 3);
                                }
                                break;
                            case 4:
                                {
                                    GameActions.setAction(actor, 2);
                                    break;
                                }
                            case 119:
                                {
                                    if (GameActions.isGrounded(actor)) {
                                        // Inside group 0, field 18 is always 0 here, so this picks
                                        // action 1. The choice is written in full so it reads the
                                        // same as the 65536 copy.
                                        GameActions.setAction(actor, ((int[]) actor[0])[18] == 0 ? 1 : 106);
                                    }
                                    // This trace, and the loop under it, have the same shape as
                                    // case 119 in the 65536 group below.
                                    int[] cells = LineTracer.trace(((int[]) actor[0])[0],
                                            ((int[]) actor[0])[1] + ((int[]) actor[9])[1] - ((int[]) actor[0])[8],
                                            ((int[]) actor[0])[7], ((int[]) actor[9])[1]);
                                    // cells[0] holds the count; each entry packs x in the high and y in the low 16 bits
                                    for (int index = 1; index <= cells[0]; index++) {
                                        if (GameBoard.getTile(cells[index] >> 16, cells[index] & 0xffff) == 28) {
                                            GameActions.setAction(actor, 115);
                                            return true;
                                        }
                                    }
                                    break;
                                }
                            case 120:
                                if (GameActions.isGrounded(actor)) {
                                    GameActions.setAction(actor, ((int[]) actor[0])[18] == 0 ? 1 : 106);
                                }
                                break;
                            default:
                                GameActions.advanceAnimation(actor);
                                break;
                        }
                        if (canAttack && ((int[]) actor[0])[18] == 0 && ((int[]) actor[0])[19] != 5) {
                            GameActions.setAction(actor, 5);
                        }
                        break;
                    case 65536:
                        // A range-3 rush (105 on the same ground y, else the aimed 109) only
                        // happens above difficulty 10. It also needs the actor to be hittable and
                        // not already in 105 or 118, and never for subtype 2.
                        if (range == 3 && canAttack && ((int[]) actor[0])[19] != 118 && ((int[]) actor[7])[6] != 2 && GameActions.canBeHit(actor)
                                && ((int[]) actor[0])[19] != 105 && GameBoard.difficulty > 10) {
                            if (GameActions.getY(actor) == GameActions.getY(opponent)) {
                                GameActions.setAction(actor, 105);
                                break;
                            }
                            GameActions.setAction(actor, 109);
                            break;
                        }
                        switch (((int[]) actor[0])[19]) {
                            case 105:
                                {
                                    int[] box;
                                    if ((box = GameActions.getBox(actor, GameActions.hitBoxes, 0))[0] != box[2] && GameActions.overlaps(box, (int[]) opponent[9])) {
                                        GameActions.applyHit(opponent, 1003, 125, GameActions.getX(actor) > GameActions.getX(opponent) ? -2048 : 2048, -4352, actor);
                                    }
                                    GameActions.advanceAnimation(actor);
                                    break states;
                                }
                            case 106:
                                // The attack is skipped while the counter is below chargeTime,
                                // unless the previous action was 5. When it was 5, an attack is
                                // chosen straight away even before the charge is full.
                                if (GameActions.getCounter(actor) < GameActions.chargeTime
                                        && (GameActions.getPreviousAction(actor) != 5 || GameActions.getCounter(actor) >= GameActions.chargeTime)) {
                                    break;
                                }
                                GameActions.chooseAttack(actor, range, canAttack);
                                GameActions.setCounter(actor, 0);
                                break;
                            case 107:
                                {
                                    int distance = GameActions.distanceTo(actor, opponent);
                                    if (GameActions.isAnimationFinished(actor)) {
                                        GameActions.resetAnimation(actor);
                                        GameActions.chooseAttack(actor, range, canAttack);
                                        break states;
                                    }
                                    if (distance >= 150) {
                                        GameActions.chooseAttack(actor, range, canAttack);
                                    }
                                    break states;
                                }
                            case 109:
                                if (GameActions.isKeyFrame(actor) || ((int[]) actor[0])[21] == 1 && GameActions.hasTrait(actor, 16)) {
                                    int[] box;
                                    // The shift binds looser than the add, so this is (left +
                                    // right) / 2. A box of 100..140 gives a centre of 120.
                                    int centerX = (box = GameActions.getBox(actor, GameActions.hitBoxes, 0))[0] + box[2] >> 1;
                                    int centerY = box[1] + box[3] >> 1;
                                    // State is an angle step count set from angleTo with limit 27
                                    // (see value 109 in event 2). Firing uses the steps left, 27 -
                                    // state, times angleStep.
                                    int steps = 27 - GameActions.getState(actor);
                                    int angle = 0 + GameActions.angleStep * steps;
                                    if (GameActions.isFacingLeft(actor)) {
                                        // Facing left mirrors the angle across the vertical axis.
                                        // Positive angles map to half - a, and negative angles to
                                        // -half - a, so the result stays inside plus or minus half
                                        // a circle.
                                        if (angle >= 0) {
                                            angle = MainCanvas.halfCircle - angle;
                                        } else {
                                            angle = -MainCanvas.halfCircle - angle;
                                        }
                                    }
                                    GameActions.fireBullet(actor, 0, 2560, centerX, centerY, angle);
                                }
                                GameActions.advanceAnimation(actor);
                                break states;
                            case 110:
                                if (GameActions.isAnimationFinished(actor)) {
                                    GameActions.resetAnimation(actor);
                                    GameActions.chooseAttack(actor, range, canAttack);
                                    break states;
                                }
                                if (range > 0) {
                                    GameActions.chooseAttack(actor, range, canAttack);
                                }
                                break states;
                            case 111:
                                GameActions.chooseAttack(actor, range, canAttack);
                                break states;
                            case 112:
                                break;
                            case 113:
                                if (((int[]) actor[0])[21] >= 3) {
                                    if (GameActions.getHealth(actor) <= 0) {
                                        GameActions.setAction(actor, 115);
                                    } else {
                                        if (((int[]) actor[0])[18] == 0) {
                                            GameActions.tryAction(actor, 65536, 106);
                                        }
                                        GameActions.setCooldown(actor, 4);
                                    }
                                }
                                break states;
                            case 118:
                                if (((int[]) actor[0])[21] == 5) {
                                    GameActions.setAction(actor, 106);
                                    GameActions.halt(actor);
                                }
                                ObjectController.moveActor(actor, true);
                                break states;
                            case 119:
                                {
                                    // Two branches of the same switch share this shape, so a
                                    // change to the trace or the tile test in one has to be
                                    // matched in the other: the actor snaps back to action 1 when
                                    // in state group 0, else 106, then traces from its stored
                                    // point to the top of its box and turns to action 115 if any
                                    // cell crossed is tile 28.
                                    if (GameActions.isGrounded(actor)) {
                                        GameActions.setAction(actor, ((int[]) actor[0])[18] == 0 ? 1 : 106);
                                    }
                                    // Start y is field 1 plus the gap between the box top and
                                    // field 8, and the end is field 7 with the box top. For
                                    // example, field 1 = 500, box top = 140 and field 8 = 200 give
                                    // a start y of 440.
                                    int[] cells = LineTracer.trace(((int[]) actor[0])[0],
                                            ((int[]) actor[0])[1] + ((int[]) actor[9])[1] - ((int[]) actor[0])[8],
                                            ((int[]) actor[0])[7], ((int[]) actor[9])[1]);
                                    // The first element is the count, so the loop runs from 1 to
                                    // cells[0] inclusive. An empty trace has cells[0] == 0 and
                                    // checks nothing.
                                    for (int index = 1; index <= cells[0]; index++) {
                                        // The x coordinate is in the high half. The low half is
                                        // masked rather than shifted, so y must fit in 16 bits and
                                        // cannot be negative.
                                        if (GameBoard.getTile(cells[index] >> 16, cells[index] & 0xffff) == 28) {
                                            GameActions.setAction(actor, 115);
                                            return true;
                                        }
                                    }
                                    break states;
                                }
                            case 120:
                                {
                                    if (GameActions.isGrounded(actor)) {
                                        GameActions.setAction(actor, ((int[]) actor[0])[18] == 0 ? 1 : 106);
                                    }
                                    // Unlike case 119, this trace runs from the stored point
                                    // (fields 0, 1) to the current point (fields 7, 8), with no
                                    // box offset.
                                    int[] cells = LineTracer.trace(((int[]) actor[0])[0], ((int[]) actor[0])[1], ((int[]) actor[0])[7],
                                            ((int[]) actor[0])[8]);
                                    for (int index = 1; index <= cells[0]; index++) {
                                        if (GameBoard.getTile(cells[index] >> 16, cells[index] & 0xffff) == 28) {
                                            GameActions.setAction(actor, 115);
                                            return true;
                                        }
                                    }
                                    break states;
                                }
                            case 121:
                                if (GameActions.overlaps((int[]) actor[9], (int[]) opponent[9])) {
                                    GameActions.applyHit(opponent, 1006, 125, GameActions.getX(actor) > GameActions.getX(opponent) ? -2048 : 2048, -4352, actor);
                                    GameActions.onDefeated(actor);
                                    GameActions.halt(actor);
                                    GameActions.remove(actor);
                                }
                                break states;
                            default:
                                GameActions.advanceAnimation(actor);
                                break states;
                        }
                        // Outside alt mode, a hurt actor (action 112) has its counter reset to
                        // half of chargeTime. For example, chargeTime 40 sets it to 20, so the
                        // next attack comes sooner than a full charge.
                        if (!GameActions.altMode && ((int[]) actor[0])[19] == 112) {
                            GameActions.setCounter(actor, GameActions.chargeTime >> 1);
                        } else {
                            // This tail only runs for actions that reached a plain break (106 and
                            // 112). Every other case leaves with break states and skips the
                            // counter and the animation step.
                            GameActions.setCounter(actor, GameActions.getCounter(actor) + 1);
                        }
                        GameActions.advanceAnimation(actor);
                        break;
                    default:
                        break;
                }
                return true;
        }
    }
}
