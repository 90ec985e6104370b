/**
 * Runs three unit types as per-frame state machines, each called with an event code: a lift that
 * moves between stop heights while the player rides it, a barrel that holds the player and then
 * throws it along an angle, and a flyer that moves between stored screen targets and fires
 * projectiles. Each method reads and writes the unit's int slots ([0] for position, velocity and
 * state, [6] for working values, [7] for setup values, [9] for its box) and its object links in
 * [8]. Setup events (-1, -2, and 4 for the flyer) fill the working values, event 2 runs the entry
 * action of the state just set, and event 0 runs the per-frame checks that pick the next state.
 * The methods share state through static fields on GameActions, such as pendingStop, liftMoving,
 * launchAngle and launchDirBit. Each method returns true, except the barrel when it answers query
 * 1.
 */
public final class UnitStateUpdater {
   /**
    * Runs one event for the lift. Event -1 sets it up, 1022 and 1029 force state 0 and state 1,
    * event 2 runs the entry action for [0][19], and event 0 runs the per-frame checks. Every path
    * returns true.
    */
   public static boolean updateLift(Object[] unit, int event) {
      Object[] player = GameBoard.player;
      // Each stop is an offset from the base in [7][2], and an offset of 0 means that stop is
      // absent. The value is computed before event -1 rewrites [7][2], but it is only read in
      // event 0. Example: base 200 and offset -85 give a stop at 115.
      int firstStop = ((int[])unit[7])[7] + ((int[])unit[7])[2];
      int secondStop = ((int[])unit[7])[9] + ((int[])unit[7])[2];
      Object[] carried;
      if(event == -1) {
         // At setup, a unit showing animation 6 starts in state 0, and any other unit starts in
         // state 1.
         if(GameActions.getAnim(unit) == 6) {
            GameActions.setStateIndex(unit, 0);
         } else {
            GameActions.setStateIndex(unit, 1);
         }

         // Only a unit whose [7][3] is 2 or less gets a carried object in link 0. Later code
         // positions that object and toggles its flag 128 only under the same test.
         if(((int[])unit[7])[3] <= 2) {
            carried = GameActions.createObject(new int[6], GameBoard.routes[18]);
            carried[7] = null;
            ((int[])carried[0])[6] = -10;
            ((int[])carried[0])[9] = 400;
            ((Object[][])unit[8])[0] = carried;
         }

         ((int[])unit[7])[2] = ((int[])unit[0])[8];
         // The base becomes the starting y. Because [7][2] now equals [0][8], the offset reduces
         // to snapToGrid(offset + y) - 1 - [9][1]. Example: y 200, offset -100 and [9][1] 180,
         // with snapToGrid(100) giving 96: the offset becomes 96 - 1 - 180 = -85, so the stop is
         // at 115.
         if(((int[])unit[7])[7] != 0) {
            ((int[])unit[7])[7] = GameActions.snapToGrid(((int[])unit[7])[7] + ((int[])unit[7])[2]) - 1 + ((int[])unit[0])[8] - ((int[])unit[9])[1] - ((int[])unit[7])[2];
         }

         // The second offset is rebuilt the same way. A zero offset is left as it is, so that stop
         // stays absent.
         if(((int[])unit[7])[9] != 0) {
            ((int[])unit[7])[9] = GameActions.snapToGrid(((int[])unit[7])[9] + ((int[])unit[7])[2]) - 1 + ((int[])unit[0])[8] - ((int[])unit[9])[1] - ((int[])unit[7])[2];
         }
      }

      // These two events only set the state and skip the setup and the per-frame work.
      if(event == 1022) {
         GameActions.setStateIndex(unit, 0);
         return true;
      } else if(event == 1029) {
         GameActions.setStateIndex(unit, 1);
         return true;
      } else {
         // Event 2 runs the entry action of the state the unit has just been given. After that,
         // control reaches the check for event 0 and returns true.
         if(event == 2) {
            // This uses the same test as the carried object, so the state 1 animation is 0 for
            // units with a carried object and 3 for the others.
            boolean lowLevel = ((int[])unit[7])[3] <= 2;

            int oldY;
            switch(((int[])unit[0])[19]) {
            case 1:
               GameActions.setAnim(unit, lowLevel?0:3);
               GameActions.setVelocityY(unit, 0);
               break;
            case 2:
               // State 2 entry clears both layer links. It then creates one sprite for each
               // direction that has a stop to reach.
               GameActions.setLayerObject(unit, 0, null);
               GameActions.setLayerObject(unit, 1, null);
               // The && binds tighter than ||. A sprite is made when the first offset is set and y
               // equals the base, or whenever y is greater than the base. The same test sets
               // pendingStop in the per-frame state 2.
               if(((int[])unit[7])[7] != 0 && ((int[])unit[0])[8] == ((int[])unit[7])[2] || ((int[])unit[0])[8] > ((int[])unit[7])[2]) {
                  // The target is 140 above the current value, but never less than 10 past
                  // GameBoard.cameraY.
                  GameActions.createSprite(unit, ((int[])unit[0])[7], Math.max(((int[])unit[0])[8] - 140, GameBoard.cameraY + 10), 3, 0);
               }

               // This mirrors the test above for the second offset and a y less than the base. The
               // target is 40 past y, capped at SCREEN_HEIGHT - 15 below cameraY. Example: cameraY
               // 0, SCREEN_HEIGHT 320 and y 300 give min(340, 305) = 305.
               if(((int[])unit[7])[9] != 0 && ((int[])unit[0])[8] == ((int[])unit[7])[2] || ((int[])unit[0])[8] < ((int[])unit[7])[2]) {
                  GameActions.createSprite(unit, ((int[])unit[0])[7], Math.min(((int[])unit[0])[8] + 40, GameBoard.cameraY + ScreenLayout.SCREEN_HEIGHT - 15), 9, 1);
               }

               GameActions.requestStop();
               break;
            case 3:
            case 6:
            case 7:
            case 8:
            default:
               break;
            // State 4 entry heads for [6][1] if it is set, and otherwise for [6][0]. The speed is
            // 3328, negative when the target is less than y. Example: target 115 and y 200 give
            // -3328.
            case 4:
               // GameActions.unsetValue marks a stop position that is not set
               if(((int[])unit[6])[1] != GameActions.unsetValue) {
                  GameActions.setVelocityY(unit, ((int[])unit[6])[1] < ((int[])unit[0])[8]?-3328:3328);
               } else if(((int[])unit[6])[0] != GameActions.unsetValue) {
                  GameActions.setVelocityY(unit, ((int[])unit[6])[0] < ((int[])unit[0])[8]?-3328:3328);
               }

               GameActions.enterState(GameBoard.player, 65536, 0);
               // The unit shows animation 2 when [0][13] is positive and animation 1 otherwise.
               // The player then gets the same vertical velocity, so the two move together.
               if(((int[])unit[0])[13] > 0) {
                  GameActions.setAnim(unit, 2);
               } else {
                  GameActions.setAnim(unit, 1);
               }

               GameActions.setVelocityY(GameBoard.player, ((int[])unit[0])[13]);
               // The player is moved to this unit's value each time this state is entered.
               GameActions.setY(player, ((int[])unit[0])[8]);
               break;
            case 5:
               GameActions.takePlayerControl();
               GameActions.stopMotionX(unit);
               // The old value is kept so the player can be moved by the same amount this unit
               // moves.
               oldY = ((int[])unit[0])[8];
               // State 5 entry snaps the unit onto the target it was heading for. That is [6][0]
               // when [0][13] is negative and [6][1] otherwise, so an overshoot in state 4 is
               // corrected here.
               if(((int[])unit[0])[13] < 0) {
                  GameActions.setPosition(unit, ((int[])unit[0])[7], ((int[])unit[6])[0]);
               } else {
                  GameActions.setPosition(unit, ((int[])unit[0])[7], ((int[])unit[6])[1]);
               }

               GameActions.setVelocityY(unit, 0);
               // The slot index is 0 plus a tile flag. If the player sits in that slot, it rides
               // along by the delta.
               if(((Object[][])unit[8])[0 + ObjectController.linkIndex(((int[])unit[0])[5], 4)] == player) {
                  // Example: the player is at 180 and the unit moves from 118 to 115, so the
                  // player moves to 177.
                  GameActions.setY(player, ((int[])player[0])[8] + ((int[])unit[0])[8] - oldY);
                  GameActions.setVelocityY(player, 0);
               }
            }
         }

         // Only event 0 goes past this point. Events -1 and 2 have already done their work above.
         if(event != 0) {
            return true;
         } else {
            // The carried object is put back on the unit's position every frame.
            if(((int[])unit[7])[3] <= 2) {
               GameActions.setPosition(((Object[][])unit[8])[0], ((int[])unit[0])[7], ((int[])unit[0])[8]);
            }

            GameActions.computeDrawBox(unit);
            // This is the same linked slot that state 5 entry compares with the player. When it is
            // non-null, the state 1 check below treats the lift as carrying something.
            carried = ((Object[][])unit[8])[0 + ObjectController.linkIndex(((int[])unit[0])[5], 4)];
            switch(((int[])unit[0])[19]) {
            // States 0 and 1 set and clear flag 128 on the carried object, only for units that
            // have one.
            case 0:
               if(((int[])unit[7])[3] <= 2) {
                  GameActions.addState(((Object[][])unit[8])[0], 128);
               }
               break;
            case 1:
               if(((int[])unit[7])[3] <= 2) {
                  GameActions.removeState(((Object[][])unit[8])[0], 128);
               }

               // Change state only when the player's horizontal distance is less than the width of
               // its own box, from [9][2] to [9][0].
               if(carried != null && Math.abs(((int[])GameBoard.player[0])[7] - ((int[])unit[0])[7]) < Math.abs(((int[])GameBoard.player[9])[2] - ((int[])GameBoard.player[9])[0])) {
                  GameActions.setStateIndex(unit, 2);
               } else if((((int[])GameBoard.player[0])[19] == 9 || ((int[])GameBoard.player[0])[19] == 10) && ((((int[])player[9])[2] < ((int[])unit[9])[2] && ((int[])player[9])[2] - 3 > ((int[])unit[9])[0] || ((int[])player[9])[0] < ((int[])unit[9])[2] && ((int[])player[9])[0] > ((int[])unit[9])[0]))) {
                  GameActions.exitRequested = true;
               }
            // State 1 falls through to this break. States 7 and 8, and any state without a case,
            // do nothing per frame.
            case 7:
            case 8:
            default:
               break;
            // State 2 waits for a direction. Both targets are cleared and then refilled from the
            // direction held. pendingStop starts true and may be cleared further down.
            case 2:
               GameActions.pendingStop = true;
               GameActions.requestStop();
               Object[] child;
               // The layer sprites made by state 2 entry are kept alive while the unit waits.
               if((child = GameActions.getLayerObject(unit, 0)) != null) {
                  GameActions.keepAlive(child);
               }

               if((child = GameActions.getLayerObject(unit, 1)) != null) {
                  GameActions.keepAlive(child);
               }

               ((int[])unit[6])[0] = GameActions.unsetValue;
               ((int[])unit[6])[1] = GameActions.unsetValue;
               // A stop is skipped when the unit is already on it, when that direction is blocked,
               // or when the player is in state 3.
               if(((int[])unit[0])[8] != firstStop && GameActions.upOnlyHeld && ((int[])player[0])[19] != 3) {
                  // Past the base (y greater), up goes to the base. At the base or before it, up
                  // goes to the first stop, but only if that offset exists and y is still greater
                  // than the stop. Example: base 200 and first stop 115. At y 200 the target is
                  // 115, and at y 260 it is 200.
                  if(((int[])unit[0])[8] > ((int[])unit[7])[2]) {
                     ((int[])unit[6])[0] = ((int[])unit[7])[2];
                  } else if(((int[])unit[7])[7] != 0 && ((int[])unit[0])[8] > firstStop) {
                     ((int[])unit[6])[0] = firstStop;
                  }
               }

               // This mirrors the up case. Down goes to the base when y is less than the base, and
               // otherwise to the second stop if that offset exists and y is still less than it.
               if(((int[])unit[0])[8] != secondStop && GameActions.downOnlyHeld && ((int[])player[0])[19] != 3) {
                  if(((int[])unit[0])[8] < ((int[])unit[7])[2]) {
                     ((int[])unit[6])[1] = ((int[])unit[7])[2];
                  } else if(((int[])unit[7])[9] != 0 && ((int[])unit[0])[8] < secondStop) {
                     ((int[])unit[6])[1] = secondStop;
                  }
               }

               // pendingStop was already set true above. Since the second test runs last,
               // pendingStop ends false exactly when that test holds, whatever the first test
               // gives.
               if(((int[])unit[7])[7] != 0 && ((int[])unit[0])[8] == ((int[])unit[7])[2] || ((int[])unit[0])[8] > ((int[])unit[7])[2]) {
                  GameActions.pendingStop = true;
               }

               if(((int[])unit[7])[9] != 0 && ((int[])unit[0])[8] == ((int[])unit[7])[2] || ((int[])unit[0])[8] < ((int[])unit[7])[2]) {
                  GameActions.pendingStop = false;
               }

               // With no reachable stop, or the player in state 10, nothing moves. The unit drops
               // back to state 1 only if it carries nothing.
               if(((int[])unit[6])[1] == GameActions.unsetValue && ((int[])unit[6])[0] == GameActions.unsetValue || GameActions.getAnim(player) == 10) {
                  if(carried == null) {
                     GameActions.setStateIndex(unit, 1);
                  }
                  break;
               }

               // In a non-final state, keys 14, 8, 2 or 1 start the move through state 3. Down
               // with key 14 or 2 centres the player on the unit on both axes, while up with key 8
               // or 1 centres it only horizontally. In the final state, player [0][18] is set to
               // 458752 and the keys are not read.
               GameActions.takePlayerControl();
               if(!GameActions.isFinalState()) {
                  if(MainCanvas.isKeyDown(14) || MainCanvas.isKeyDown(8) || MainCanvas.isKeyDown(2) || MainCanvas.isKeyDown(1)) {
                     GameActions.setStateIndex(unit, 3);
                  }

                  if(GameActions.downOnlyHeld && (MainCanvas.isKeyDown(14) || MainCanvas.isKeyDown(2))) {
                     GameActions.shiftX(player, GameActions.getCenterX(unit), GameActions.getCenterX(player));
                     GameActions.shiftY(player, GameActions.getCenterY(unit), GameActions.getCenterY(player));
                     GameActions.setAnim(player, 0);
                  }

                  if(GameActions.upOnlyHeld && (MainCanvas.isKeyDown(8) || MainCanvas.isKeyDown(1))) {
                     GameActions.shiftX(player, GameActions.getCenterX(unit), GameActions.getCenterX(player));
                     GameActions.setAnim(player, 0);
                  }

                  GameActions.stopMotion(player);
               } else {
                  ((int[])player[0])[18] = 458752;
               }
               break;
            // State 3 waits for the player's animation to end before moving on to state 4.
            // liftMoving and pendingPlan are set on every frame of this state.
            case 3:
               GameActions.takePlayerControl();
               GameActions.liftMoving = true;
               if(GameActions.hasAnimEnded(player)) {
                  GameActions.setStateIndex(unit, 4);
               }

               GameActions.pendingPlan = true;
               break;
            // liftSpeedY is published each frame. The stop uses <= and >= so that a frame that
            // overshoots still ends the move, and state 5 entry then puts y exactly on the target.
            // Example: velocity -3328, target 115 and y 113 lead to state 5 and a y of 115.
            case 4:
               GameActions.liftSpeedY = ((int[])unit[0])[13];
               GameActions.liftMoving = true;
               GameActions.takePlayerControl();
               if(((int[])unit[0])[13] < 0 && ((int[])unit[0])[8] <= ((int[])unit[6])[0]) {
                  GameActions.setStateIndex(unit, 5);
               }

               if(((int[])unit[0])[13] > 0 && ((int[])unit[0])[8] >= ((int[])unit[6])[1]) {
                  GameActions.setStateIndex(unit, 5);
               }

               GameActions.pendingPlan = true;
               break;
            // State 5 has done its work at entry, so it moves on to state 6 on the next frame.
            case 5:
               GameActions.takePlayerControl();
               GameActions.setStateIndex(unit, 6);
               break;
            // State 6 ends the ride. It clears liftMoving, looks up the room at the unit's centre,
            // rebuilds the room list, records the time in jumpBlockedAt, and returns the unit to
            // state 1.
            case 6:
               GameActions.liftMoving = false;
               GameActions.findRoomAt(GameActions.getCenterX(unit), GameActions.getCenterY(unit));
               GameActions.buildRoomList();

               try {
                  GameActions.jumpBlockedAt = System.currentTimeMillis();
               } catch (Exception e) {
               }

               GameActions.setStateIndex(unit, 1);
               break;
            // State 9 moves the camera every frame while currentMode is 27. Once the mode changes,
            // the unit goes to state 10.
            case 9:
               GameActions.takePlayerControl();
               if(GameBoard.currentMode != 27) {
                  GameActions.setStateIndex(unit, 10);
               } else {
                  GameBoard.moveCamera(GameBoard.cameraX, GameBoard.cameraY, 0, 4, 3);
               }

               GameActions.pendingPlan = true;
               break;
            case 10:
               GameActions.takePlayerControl();
               if(((int[])unit[0])[13] < 0) {
                  // This is state 10 arriving at a stop. The other branch waits for the player to
                  // get near its box edge and switches the world to mode 27.
                  if(((int[])unit[0])[19] == 10) {
                     if(((int[])unit[0])[8] <= ((int[])unit[6])[0]) {
                        GameActions.setStateIndex(unit, 5);
                     }
                  } else if(GameActions.isSolidAt(GameActions.getCenterX(player), ((int[])player[9])[1])) {
                     GameBoard.setMode(27);
                     GameActions.setStateIndex(unit, 9);
                  }
               }

               // This is the same check for positive vertical velocity, using [6][1] and the
               // player's [9][3] edge plus its velocity shifted right by 8.
               if(((int[])unit[0])[13] > 0) {
                  if(((int[])unit[0])[19] == 10) {
                     if(((int[])unit[0])[8] >= ((int[])unit[6])[1]) {
                        GameActions.setStateIndex(unit, 5);
                     }
                  } else if(GameActions.isSolidAt(GameActions.getCenterX(player), ((int[])player[9])[3] + (((int[])player[0])[13] >> 8))) {
                     GameBoard.setMode(27);
                     GameActions.setStateIndex(unit, 9);
                  }
               }
            }

            // Every event 0 frame ends here, including the early break in state 2, so updateRider
            // runs once per frame.
            DriverStateMachine.updateRider(unit, true, false, false, 0);
            return true;
         }
      }
   }

   /**
    * Runs one event for the barrel, which takes the player in, holds it and throws it. Event 1
    * answers a query, events -1 and -2 set the unit up, event 2 runs the entry action, and event 0
    * runs the per-frame checks.
    */
   static boolean updateLaunchBarrel(Object[] unit, int event, int query) {
      Object[] player = GameBoard.player;
      int[] area = GameActions.bounds;
      // The trigger area is the setup offset ([7][8], [7][9]) from the unit's position, with size
      // ([7][6], [7][7]). Example: unit at (400, 300), offset (-16, -32) and size (32, 64) give
      // 384, 268, 416, 332. area is the shared GameActions.bounds array, which is also passed to
      // computePartBox below. For that reason inside is read from it at the start of event 0,
      // before any of those calls.
      area[0] = ((int[])unit[7])[8] + ((int[])unit[0])[7];
      area[1] = ((int[])unit[7])[9] + ((int[])unit[0])[8];
      area[2] = ((int[])unit[7])[8] + ((int[])unit[7])[6] + ((int[])unit[0])[7];
      area[3] = ((int[])unit[7])[9] + ((int[])unit[7])[7] + ((int[])unit[0])[8];
      GameActions.normalizeRect(area);
      GameActions.setSecondaryValue(player, 1);
      // Event 1 is a query. Query 1 reports player flag 1, and any other query answers true.
      if(event == 1) {
         switch(query) {
         case 1:
            return GameActions.hasFlag(player, 1);
         default:
            return true;
         }
      } else if(event != -1 && event != -2) {
         if(event == 2) {
            // The animation keeps its group. If the current animation is 0 or 1, state 5 picks 1
            // and other states pick 0. Otherwise state 5 picks 2 and other states pick 3.
            if(GameActions.getAnim(unit) <= 1) {
               GameActions.setAnim(unit, ((int[])unit[0])[19] == 5?1:0);
            } else {
               GameActions.setAnim(unit, ((int[])unit[0])[19] == 5?2:3);
            }

            switch(((int[])unit[0])[19]) {
            // The two sprites sit 30 below y and at y. These match the offsets that state 1 keeps
            // layers 0 and 1 at each frame.
            case 1:
               GameActions.createSprite(unit, ((int[])unit[0])[7], ((int[])unit[0])[8] + 30, 11, 0);
               GameActions.createSpriteAt(unit, ((int[])unit[0])[7], ((int[])unit[0])[8], 6, 8, 1);
               break;
            case 2:
               GameActions.takePlayerControl();
               // When the player takes mode 196608 state 300, the grab pose is chosen and state
               // 301 is queued. Otherwise the barrel gives up and returns to state 0.
               if(GameActions.enterState(player, 196608, 300)) {
                  GameActions.chooseGrabPose(unit);
                  GameActions.setAnimWithPending(player, GameActions.getAnim(player), 196608, 301);
                  GameBoard.playSound(22);
               } else {
                  GameActions.setStateIndex(unit, 0);
               }
               break;
            case 3:
            default:
               break;
            case 4:
               GameActions.takePlayerControl();
               GameActions.skipPlayerPhysics();
               GameActions.stopMotion(player);
               break;
            case 5:
               // one spawned unit per set bit of the slot mask
               int bit = 1;
               // The loop tests bit 1 << slot of [7][10] for each of the 8 slots. Example: mask 5
               // (bits 0 and 2) fills slots 0 and 2 with objects of type 21 and 23. Units with
               // flag 1 spawn nothing.
               if(!GameActions.hasFlag(unit, 1)) {
                  for(int slot = 0; slot < 8; ++slot) {
                     if((((int[])unit[7])[10] & bit) != 0) {
                        Object[] spawned;
                        ((int[])(spawned = GameActions.acquireObject(-5, ((int[])unit[0])[7], ((int[])unit[0])[8], slot + 21, 0, GameBoard.routes[13]))[0])[9] = 400;
                        ((Object[][])unit[8])[slot] = spawned;
                     }

                     bit <<= 1;
                  }
               }

               // Flag 2 selects animation 64 and its absence selects 65. The direct grab in state
               // 0 uses the same rule.
               if(GameActions.hasFlag(unit, 2)) {
                  GameActions.setAnim(player, 64);
               } else {
                  GameActions.setAnim(player, 65);
               }

               int[] box;
               // The + is evaluated before >> 1, so this is (left + right) / 2 for non-negative
               // sums. Example: 100 + 131 >> 1 gives 115. That centre and the unit's centre are
               // passed to shiftX and shiftY, the pattern used wherever the player is pinned to
               // the barrel.
               int centerX = (box = GameActions.computePartBox(player, GameActions.bounds, 0))[0] + box[2] >> 1;
               int centerY = box[1] + box[3] >> 1;
               GameActions.shiftX(player, GameActions.getCenterX(unit), centerX);
               GameActions.shiftY(player, GameActions.getCenterY(unit), centerY);
               GameActions.follow(GameBoard.camera, player);
            }
         }
      } else {
         // Setup returns to state 0 with no launch direction (-1), and links the object found by
         // id [7][11]. A found object adds flag 32768. A positive [7][11] also makes every event 0
         // frame call followPath.
         GameActions.setStateIndex(unit, 0);
         GameActions.launchAngle = -1;
         GameActions.launchDirBit = -1;
         ((Object[][])unit[8])[0 + ObjectController.linkIndex(((int[])unit[0])[5], 5)] = GameActions.findById(((int[])unit[7])[11]);
         if(((Object[][])unit[8])[0 + ObjectController.linkIndex(((int[])unit[0])[5], 5)] != null) {
            GameActions.addState(unit, 32768);
         }
      }

      if(event != 0) {
         return true;
      } else {
         // The same mask bits choose both the spawn slots and the allowed launch directions.
         int mask = ((int[])unit[7])[10];
         boolean inside = GameActions.rectsOverlap(area, (int[])player[9]);
         boolean adjacent = GameActions.isFacedBy(unit, player);
         // The player counts as ready in mode 65536 (unless its state is 19), and in modes 131072
         // and 524288.
         boolean playerReady = ((int[])player[0])[18] == 65536 && ((int[])player[0])[19] != 19 || ((int[])player[0])[18] == 131072 || ((int[])player[0])[18] == 524288;
         if(((int[])unit[7])[11] > 0) {
            SpriteLogic.followPath(unit, true, true);
         }

         switch(((int[])unit[0])[19]) {
         // The player enters through state 1 when it is ready and inside the area, and either the
         // unit is faced or the player is in mode 65536. A player in state 304, set when a launch
         // starts, can instead be caught directly into state 5.
         case 0:
            if(playerReady && inside && (adjacent || ((int[])player[0])[18] == 65536)) {
               GameActions.setStateIndex(unit, 1);
            } else if(((int[])player[0])[19] == 304) {
               int[] playerBox;
               playerBox = GameActions.computePartBox(player, GameActions.bounds, 0);
               // The grab needs the boxes to overlap and the player's centre to be within 45 of
               // this unit.
               if(GameActions.rectsOverlap((int[])unit[9], (int[])player[9]) && GameActions.approxDistance(GameActions.getCenterX(unit) - (playerBox[0] + playerBox[2]) / 2, GameActions.getCenterY(unit) - (playerBox[1] + playerBox[3]) / 2) <= 45) {
                  // Here a zero [0][12] marks the player mirrored, while state 6 leaves facing
                  // unchanged on zero.
                  if(((int[])player[0])[12] > 0) {
                     GameActions.clearMirrored(player);
                  } else {
                     GameActions.markMirrored(player);
                  }

                  GameActions.setStateIndex(unit, 5);
                  GameActions.enterState(player, 196608, 302);
                  GameActions.updateFacing(player, unit);
                  GameActions.computeDrawBox(player);
                  int[] grabBox = GameActions.computePartBox(player, GameActions.bounds, 0);
                  if(GameActions.hasFlag(unit, 2)) {
                     GameActions.setAnim(player, 64);
                  } else {
                     GameActions.setAnim(player, 65);
                  }

                  int grabX = grabBox[0] + grabBox[2] >> 1;
                  int grabY = grabBox[1] + grabBox[3] >> 1;
                  GameActions.shiftX(player, GameActions.getCenterX(unit), grabX);
                  GameActions.shiftY(player, GameActions.getCenterY(unit), grabY);
               }
            }
            break;
         // State 1 keeps both layer sprites on the unit each frame. Link 0 sits 30 below y and
         // link 1 sits at y.
         case 1:
            Object[] child;
            GameActions.setPosition(child = GameActions.getLayerObject(unit, 0), ((int[])unit[0])[7], ((int[])unit[0])[8] + 30);
            if(child != null) {
               GameActions.keepAlive(child);
            }

            GameActions.setPosition(child = GameActions.getLayerObject(unit, 1), ((int[])unit[0])[7], ((int[])unit[0])[8]);
            if(child != null) {
               GameActions.keepAlive(child);
               // When the child's animation reaches its last frame, it switches to animation
               // 9.
               if(((Sprite)child[10]).frame == ((Sprite)child[10]).frameCount() - 1) {
                  GameActions.setAnim(child, 9);
               }
            }

            // && binds tighter: release when the player is outside, or when it is not adjacent and
            // not in mode 65536.
            if(!inside || !adjacent && ((int[])player[0])[18] != 65536) {
               GameActions.setStateIndex(unit, 0);
            } else {
               // An up press while the player is not in state 9, 10 or 11 starts the entry. If the
               // unit is not already faced, the player is turned toward it first.
               if(GameActions.upLatched && ((int[])player[0])[19] != 10 && ((int[])player[0])[19] != 9 && ((int[])player[0])[19] != 11) {
                  if(!adjacent) {
                     GameActions.updateFacing(player, unit);
                  }

                  GameActions.setStateIndex(unit, 2);
               }
            }
            break;
         // State 2 waits for the animation started by state 2 entry, while the player stays in
         // mode 196608. If that mode is lost, the barrel returns to state 0.
         case 2:
            if(((int[])player[0])[18] == 196608) {
               GameActions.takePlayerControl();
               if(GameActions.hasAnimEnded(player)) {
                  GameActions.setStateIndex(unit, 4);
                  GameActions.setAnimWithPending(player, 61, 196608, 301);
               }
            } else {
               GameActions.setStateIndex(unit, 0);
            }
            break;
         case 3:
         default:
            break;
         // When takePlayerControl returns false, the state does nothing this frame.
         case 4:
            if(!GameActions.takePlayerControl()) {
               break;
            }

            if(GameActions.getAnim(player) == 61 && GameActions.hasAnimEnded(player)) {
               GameActions.setStateIndex(player, 301);
               GameActions.setAnim(player, 63);
            }

            GameActions.skipPlayerPhysics();
            int[] moveBox;
            int targetX = (moveBox = GameActions.computePartBox(player, GameActions.bounds, 0))[0] + moveBox[2] >> 1;
            int targetY = moveBox[1] + moveBox[3] >> 1;
            // The points are passed shifted left by 8, and the speed grows with [0][21]. Example:
            // [0][21] = 2 gives 3072 + 1024 = 4096. When moveFromPoint returns true, the player is
            // held in state 302 and the unit goes to state 5.
            if(GameActions.moveFromPoint(player, GameActions.getCenterX(unit) << 8, GameActions.getCenterY(unit) << 8, 3072 + 512 * ((int[])unit[0])[21], targetX << 8, targetY << 8)) {
               GameActions.enterState(player, 196608, 302);
               GameActions.setStateIndex(unit, 5);
            }
            break;
         case 5:
            // The player's position is passed to markVisited on every frame the barrel holds it.
            GameBoard.markVisited(((int[])player[0])[7], ((int[])player[0])[8]);
            // Holding continues only while the player is in state 302 or 305. Otherwise the unit
            // resets to 0.
            if(((int[])player[0])[19] == 302 || ((int[])player[0])[19] == 305) {
               // While the unit follows a path, the player is re-pinned to its centre each frame.
               if(((int[])unit[7])[11] > 0) {
                  int[] heldBox;
                  int heldX = (heldBox = GameActions.computePartBox(player, GameActions.bounds, 0))[0] + heldBox[2] >> 1;
                  int heldY = heldBox[1] + heldBox[3] >> 1;
                  GameActions.shiftX(player, GameActions.getCenterX(unit), heldX);
                  GameActions.shiftY(player, GameActions.getCenterY(unit), heldY);
               }

               int slotBit = 1;
               // Spawned slot objects are kept alive only for slots whose mask bit is set and that
               // were filled.
               if(!GameActions.hasFlag(unit, 1)) {
                  for(int slot = 0; slot < 8; ++slot) {
                     if((((int[])unit[7])[10] & slotBit) != 0 && ((Object[][])unit[8])[slot] != null) {
                        GameActions.keepAlive(((Object[][])unit[8])[slot]);
                     }

                     slotBit <<= 1;
                  }
               }

               // the first enabled direction bit picks the launch angle
               boolean aimed = true;
               // Angles are in MainCanvas turn units, scaled from degrees with integer division.
               // Bit 1 gives a quarter turn, bit 2 gives 45°, bit 4 gives 0°, bit 8 gives 315°,
               // bit 32 gives 225°, bit 64 gives 180° and bit 128 gives 135°. Example: if fullTurn
               // were 1024, bit 2 would give 45 * 1024 / 360 = 128.
               if((mask & 1) != 0 && GameActions.upLatched) {
                  GameActions.launchAngle = MainCanvas.quarterTurn;
                  GameActions.launchDirBit = 1;
               } else if((mask & 2) != 0 && GameActions.upLatched) {
                  GameActions.launchAngle = 45 * MainCanvas.fullTurn / 360;
                  GameActions.launchDirBit = 2;
               } else if((mask & 4) != 0 && GameActions.upLatched) {
                  GameActions.launchAngle = 0 * MainCanvas.fullTurn / 360;
                  GameActions.launchDirBit = 4;
               } else if((mask & 8) != 0 && GameActions.upLatched) {
                  GameActions.launchAngle = 315 * MainCanvas.fullTurn / 360;
                  GameActions.launchDirBit = 8;
               } else if(GameActions.downOnlyHeld) {
                  GameActions.setStateIndex(unit, 0);
                  GameActions.enterState(player, 131072, 204);
                  ObjectController.moveWithCollision(player, true);
                  break;
               } else if((mask & 32) != 0 && GameActions.upLatched) {
                  GameActions.launchAngle = 225 * MainCanvas.fullTurn / 360;
                  GameActions.launchDirBit = 32;
               } else if((mask & 64) != 0 && GameActions.upLatched) {
                  GameActions.launchAngle = 180 * MainCanvas.fullTurn / 360;
                  GameActions.launchDirBit = 64;
               } else if((mask & 128) != 0 && GameActions.upLatched) {
                  GameActions.launchAngle = 135 * MainCanvas.fullTurn / 360;
                  GameActions.launchDirBit = 128;
               } else {
                  aimed = false;
               }

               // Once aimed, the player's x is set to its centre and its y is moved by the part
               // box centre minus the draw centre. Example: y 300, launchY 290 and centre 295 give
               // 295.
               if(aimed) {
                  int[] launchBox;
                  int launchY = (launchBox = GameActions.computePartBox(player, GameActions.bounds, 0))[1] + launchBox[3] >> 1;
                  GameActions.setStateIndex(unit, 6);
                  GameActions.setStateIndex(player, 303);
                  GameActions.setX(player, GameActions.getCenterX(player));
                  GameActions.setAnimThenState(player, 61, 304);
                  int shiftedY = ((int[])player[0])[8] + launchY - GameActions.getCenterY(player);
                  GameActions.setY(player, shiftedY);
                  GameActions.takePlayerControl();
               }
            } else {
               GameActions.setStateIndex(unit, 0);
            }
            break;
         case 6:
            GameActions.takePlayerControl();
            GameActions.skipPlayerPhysics();
            if(GameActions.hasAnimEnded(player)) {
               // The launch velocity has a magnitude of 9216 along the chosen angle. The player is
               // also offset by -512 along it horizontally.
               int[] velocity = GameActions.computeVelocity(9216, GameActions.launchAngle);
               GameActions.setVelocity(player, velocity[0], velocity[1]);
               GameActions.setAcceleration(player, GameActions.computeVelocity(-512, GameActions.launchAngle)[0], 0);
               GameActions.setAnim(player, 63);
               GameActions.enterState(player, 196608, 304);
               GameActions.addGravity(player);
               GameActions.setStateIndex(unit, 7);
               // The player's facing follows the sign of [12], and zero leaves it unchanged.
               if(((int[])player[0])[12] < 0) {
                  GameActions.markMirrored(player);
               } else if(((int[])player[0])[12] > 0) {
                  GameActions.clearMirrored(player);
               }

               // Flag 32768 stays set for the whole flight and is removed by state 7 when the
               // flight ends.
               GameActions.addState(unit, 32768);
            }
            break;
         case 7:
            // The flight continues only while the player stays in mode 196608, state 304. Otherwise
            // the unit resets and clears flag 32768.
            if(((int[])player[0])[18] == 196608 && ((int[])player[0])[19] == 304) {
               // checkLaunchEnd only runs on frames where takePlayerControl returns true.
               if(GameActions.takePlayerControl()) {
                  GameActions.checkLaunchEnd();
               }
            } else {
               GameActions.setStateIndex(unit, 0);
               GameActions.removeState(unit, 32768);
            }
         }

         return true;
      }
   }

   /**
    * Runs one event for the flyer. Working values come from [7][11..20]. Target k uses [6][4k] and
    * [6][4k+1] as a camera-relative x and y, [6][4k+2] as a threshold for the counter in [6][13],
    * and [6][4k+3] as a step divisor. [6][12] holds k, [6][10] and [6][11] hold the saved
    * velocity, and [6][14] is the off-screen mark.
    */
   public static boolean updateFlyer(Object[] unit, int event) {
      Object[] player = GameBoard.player;
      // The unit copies only the player's scroll step on the axis that scrolls, and the other axis
      // is set to 0.
      if(GameActions.verticalScroll) {
         GameActions.setScrollStep(unit, 0, GameActions.getScrollStep(player)[1]);
      } else {
         GameActions.setScrollStep(unit, GameActions.getScrollStep(player)[0], 0);
      }

      boolean inView = false;
      // The unit counts as in view only when its box lies strictly inside viewRect on all four
      // sides.
      if(((int[])unit[9])[0] > GameBoard.viewRect[0] && ((int[])unit[9])[1] > GameBoard.viewRect[1] && ((int[])unit[9])[2] < GameBoard.viewRect[2] && ((int[])unit[9])[3] < GameBoard.viewRect[3]) {
         inView = true;
      }

      // The step is zeroed in any level whose mode is not 2. In vertical scroll it is also zeroed
      // when the unit is not fully in view or [7][6] is 1.
      if(GameActions.verticalScroll && (!inView || ((int[])unit[7])[6] == 1) || GameBoard.levelModes[GameBoard.levelIndex] != 2) {
         GameActions.setScrollStep(unit, 0, 0);
      }

      switch(event) {
      case -2:
      case -1:
      case 4:
         // Setup copies the ten setup values, clears the mark and adds the flags in [7][10]. It
         // also sets the sprite speed from [7][9] and starts in mode 131072 state 0.
         for(int index = 0; index < 10; ++index) {
            ((int[])unit[6])[index] = ((int[])unit[7])[index + 11];
         }

         GameActions.enterState(unit, 131072, 0);
         ((int[])unit[6])[14] = 0;
         GameActions.addState(unit, ((int[])unit[7])[10]);
         ((Sprite)unit[10]).speed = ((int[])unit[7])[9];
         break;
      case 0:
         // Collision movement runs only for unmarked units whose target index has passed 1.
         if(((int[])unit[6])[14] == 0 && ((int[])unit[6])[12] > 1) {
            ObjectController.moveWithCollision(unit, true);
         }

         // the second switch runs only for modes 65536 and 131072
         stateCheck: {
            switch(((int[])unit[0])[18]) {
            case 65536:
               break;
            case 131072:
               switch(((int[])unit[0])[19]) {
               // State 0 picks the next leg. In a level whose mode is not 2, once the index
               // reaches 2 the unit stops in mode 65536 state 6. Otherwise it flies on in state 1.
               case 0:
                  GameActions.setAnimThenState(unit, 101, 0);
                  if(GameBoard.levelModes[GameBoard.levelIndex] != 2 && ((int[])unit[6])[12] >= 2) {
                     GameActions.enterState(unit, 65536, 6);
                  } else {
                     GameActions.enterState(unit, 131072, 1);
                  }
                  break;
               case 1:
               case 2:
                  int offsetX = ((int[])unit[0])[7] - GameBoard.cameraX;
                  int offsetY = ((int[])unit[0])[8] - GameBoard.cameraY;
                  int remainingX = ((int[])unit[6])[0 + 4 * ((int[])unit[6])[12]] - offsetX;
                  int remainingY = ((int[])unit[6])[1 + 4 * ((int[])unit[6])[12]] - offsetY;
                  // The stored velocity is kept while both remaining distances exceed one frame of
                  // velocity shifted right by 8. Example: target (200, 100), offset (150, 90) and
                  // velocity (1280, 256) give 50 > 5 and 10 > 1, so the flight goes on. Once
                  // either axis is close, a marked unit in a mode 2 level is killed, and any other
                  // unit hovers facing the player.
                  if(Math.abs(remainingX) > Math.abs(((int[])unit[6])[10] >> 8) && Math.abs(remainingY) > Math.abs(((int[])unit[6])[11] >> 8)) {
                     GameActions.setVelocity(unit, ((int[])unit[6])[10], ((int[])unit[6])[11]);
                  } else if(((int[])unit[6])[14] == 1 && GameBoard.levelModes[GameBoard.levelIndex] == 2) {
                     GameActions.kill(unit);
                  } else {
                     GameActions.enterState(unit, 65536, 6);
                     GameActions.updateFacing(unit, player);
                     GameActions.setVelocity(unit, 0, 0);
                  }
                  break;
               case 3:
               case 4:
               case 5:
               default:
                  GameActions.applyPendingState(unit);
                  break;
               }
               break;
            default:
               break stateCheck;
            }

            switch(((int[])unit[0])[19]) {
            // Once [0][22] reaches [6][8], the counter in [6][13] is reset and the unit enters
            // state 7.
            case 6:
               if(((int[])unit[0])[22] >= ((int[])unit[6])[8]) {
                  ((int[])unit[6])[13] = 0;
                  GameActions.enterState(unit, 65536, 7);
               }
               break;
            case 7:
               ((int[])unit[6])[13] += ((int[])unit[0])[22];
               break;
            // When the counter reaches the current target's threshold, the unit returns to mode
            // 131072 state 0 with the next index. Otherwise it keeps counting, and goes back to
            // state 7 once [0][21] reaches [6][9].
            case 8:
               if(((int[])unit[6])[13] >= ((int[])unit[6])[2 + 4 * ((int[])unit[6])[12]]) {
                  GameActions.enterState(unit, 131072, 0);
                  ++((int[])unit[6])[12];
               } else {
                  ((int[])unit[6])[13] += ((int[])unit[0])[22];
                  if(((int[])unit[0])[21] >= ((int[])unit[6])[9]) {
                     GameActions.enterState(unit, 65536, 7);
                  }
               }
               break;
            default:
               GameActions.applyPendingState(unit);
            }
         }

         // applyPendingState runs after every event 0 frame, whichever mode the unit is in.
         GameActions.applyPendingState(unit);
         break;
      case 2:
         switch(((int[])unit[0])[19]) {
         case 1:
         case 2:
            int offsetX = ((int[])unit[0])[7] - GameBoard.cameraX;
            int offsetY = ((int[])unit[0])[8] - GameBoard.cameraY;
            int remainingX = ((int[])unit[6])[0 + 4 * ((int[])unit[6])[12]] - offsetX;
            int remainingY = ((int[])unit[6])[1 + 4 * ((int[])unit[6])[12]] - offsetY;
            // A target outside the screen, 0..SCREEN_WIDTH or 0..SCREEN_HEIGHT, sets the mark.
            if(((int[])unit[6])[0 + 4 * ((int[])unit[6])[12]] < 0 || ((int[])unit[6])[0 + 4 * ((int[])unit[6])[12]] > ScreenLayout.SCREEN_WIDTH || ((int[])unit[6])[1 + 4 * ((int[])unit[6])[12]] < 0 || ((int[])unit[6])[1 + 4 * ((int[])unit[6])[12]] > ScreenLayout.SCREEN_HEIGHT) {
               ((int[])unit[6])[14] = 1;
            }

            int steps;
            // The leg is split into steps of length [6][4k+3], and each axis moves remaining /
            // steps per frame, shifted left by 8. Example: remaining 60 and 80 give distance 100,
            // and divisor 10 gives 10 steps and a velocity of (1536, 2048). A distance shorter
            // than the divisor gives 0 steps and stops the unit.
            if((steps = MainCanvas.isqrt(remainingX * remainingX + remainingY * remainingY) / ((int[])unit[6])[3 + 4 * ((int[])unit[6])[12]]) != 0) {
               GameActions.setVelocity(unit, remainingX / steps << 8, remainingY / steps << 8);
            } else {
               GameActions.stopMotion(unit);
            }

            ((int[])unit[6])[10] = ((int[])unit[0])[12];
            ((int[])unit[6])[11] = ((int[])unit[0])[13];
            GameActions.setAnim(unit, 128);
            // A zero or negative x velocity mirrors the sprite.
            if(((int[])unit[0])[12] <= 0) {
               GameActions.setMirrored(unit, true);
            } else {
               GameActions.setMirrored(unit, false);
            }
            break;
         // States 4, 3 and 5 run in that order. State 4 plays animation 132 and leads to state 3,
         // state 3 plays it again with an explosion and leads to state 5, and state 5 drops 10
         // orbs and kills the unit.
         case 3:
            GameActions.setAnimThenState(unit, 132, 5);
            GameActions.spawnDefaultExplosion(unit);
            break;
         case 4:
            GameActions.setAnimThenState(unit, 132, 3);
            break;
         case 5:
            GameActions.dropOrbs(unit, 10);
            GameActions.kill(unit);
            break;
         case 6:
            GameActions.setAnim(unit, 101);
            break;
         case 7:
            if(GameBoard.levelModes[GameBoard.levelIndex] != 2) {
               GameActions.updateFacing(unit, player);
            }

            int direction = GameActions.computeStep(GameActions.getCenterX(player) - GameActions.getCenterX(unit), GameActions.getCenterY(player) - GameActions.getCenterY(unit), 108, GameActions.ANGLE_STEP);
            // The direction is the animation step toward the player, with 108 as the centre. A
            // mode 2 level accepts 106 to 110 and other levels accept 102 to 114. Outside that
            // range the unit shows animation 101 and enters state 8 without firing.
            int lowest = GameBoard.levelModes[GameBoard.levelIndex] == 2?106:102;
            int highest = GameBoard.levelModes[GameBoard.levelIndex] == 2?110:114;
            if(direction >= lowest && direction <= highest) {
               GameActions.setAnimThenState(unit, direction, 8);
               int[] box;
               int centerX = (box = GameActions.computePartBox(unit, GameActions.bounds, 0))[0] + box[2] >> 1;
               int centerY = box[1] + box[3] >> 1;
               // Each step from 108 turns the angle by ANGLE_STEP. When facing left, the angle is
               // mirrored around the half turn and keeps its sign.
               int stepsFromCenter = 108 - GameActions.getAnim(unit);
               // getAnim is read after the animation was set to the direction. Example: animation
               // 111 gives -3 steps and an angle of -3 * ANGLE_STEP, and when facing left this
               // becomes -halfTurn + 3 * ANGLE_STEP.
               int angle = GameActions.ANGLE_STEP * stepsFromCenter;
               if(GameActions.isFacingLeft(unit)) {
                  if(angle >= 0) {
                     angle = MainCanvas.halfTurn - angle;
                  } else {
                     angle = -MainCanvas.halfTurn - angle;
                  }
               }

               // The projectile starts at the centre of the unit's part box with speed 2560.
               GameActions.spawnProjectile(unit, 0, 2560, centerX, centerY, angle);
            } else {
               GameActions.setAnimThenState(unit, 101, 8);
            }
            break;
         case 8:
            GameActions.setAnim(unit, 101);
         }
         break;
      case 1002:
      case 1005:
         // Damage subtracts commandX. At zero health or below the unit enters state 3, which leads
         // to the explosion sequence. Otherwise a unit whose [0][18] is 0 enters mode 65536 state
         // 106, and its x velocity is stopped.
         GameActions.addHealth(unit, -GameActions.commandX);
         if(GameActions.getHealth(unit) <= 0) {
            GameActions.setStateIndex(unit, 3);
         } else {
            if(((int[])unit[0])[18] == 0) {
               GameActions.enterState(unit, 65536, 106);
            }

            GameActions.setVelocityX(unit, 0);
         }
         break;
      case 1017:
         // Event 1017 subtracts commandX and always enters state 113, without checking health.
         GameActions.addHealth(unit, -GameActions.commandX);
         GameActions.enterState(unit, 65536, 113);
      }

      return true;
   }
}
