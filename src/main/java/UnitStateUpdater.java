public final class UnitStateUpdater {
   public static boolean updateUnitState(Object[] unit, int event) {
      Object[] rival = GameBoard.rivalUnit;
      // Both stops are read before the event -1 branch below rewrites unit[7][2], [7] and [9], so
      // during that call they still use the old values.
      int firstStop = ((int[])unit[7])[7] + ((int[])unit[7])[2];
      int secondStop = ((int[])unit[7])[9] + ((int[])unit[7])[2];
      Object[] carried;
      // Event -1 sets the unit up: it picks the starting state, may create a carried unit, and
      // rebases the stored stop offsets on the current position.
      if(event == -1) {
         if(Units.getState(unit) == 6) {
            Units.setState(unit, 0);
         } else {
            Units.setState(unit, 1);
         }

         // A carried unit is only created when unit[7][3] is 2 or less, and later code only
         // touches slot 0 under the same test, so the two checks must stay in step.
         if(((int[])unit[7])[3] <= 2) {
            carried = Units.createUnit(new int[6], GameBoard.templates[18]);
            // The new unit is given no data block, and its fields 6 and 9 are forced to -10 and
            // 400.
            carried[7] = null;
            ((int[])carried[0])[6] = -10;
            ((int[])carried[0])[9] = 400;
            ((Object[][])unit[8])[0] = carried;
         }

         ((int[])unit[7])[2] = ((int[])unit[0])[8];
         // A zero offset means that stop is absent, so it is left at zero and not aligned to the
         // grid.
         if(((int[])unit[7])[7] != 0) {
            ((int[])unit[7])[7] = Units.alignToGrid(((int[])unit[7])[7] + ((int[])unit[7])[2]) - 1 + ((int[])unit[0])[8] - ((int[])unit[9])[1] - ((int[])unit[7])[2];
         }

         if(((int[])unit[7])[9] != 0) {
            ((int[])unit[7])[9] = Units.alignToGrid(((int[])unit[7])[9] + ((int[])unit[7])[2]) - 1 + ((int[])unit[0])[8] - ((int[])unit[9])[1] - ((int[])unit[7])[2];
         }
      }

      if(event == 1022) {
         Units.setState(unit, 0);
         return true;
      } else if(event == 1029) {
         Units.setState(unit, 1);
         return true;
      } else {
         // Event 2 runs the entry action of the state that was just set.
         if(event == 2) {
            boolean lowLevel = ((int[])unit[7])[3] <= 2;

            int oldY;
            switch(((int[])unit[0])[19]) {
            case 1:
               Units.setAnim(unit, lowLevel?0:3);
               Units.setSpeedX(unit, 0);
               break;
            case 2:
               Units.clearSlot(unit, 0, null);
               Units.clearSlot(unit, 1, null);
               // && binds tighter than ||, so this reads (first stop set and at the base position)
               // or (past the base position).
               if(((int[])unit[7])[7] != 0 && ((int[])unit[0])[8] == ((int[])unit[7])[2] || ((int[])unit[0])[8] > ((int[])unit[7])[2]) {
                  // The target is 140 above the current value, but never less than 10 past
                  // World.originY.
                  Units.scheduleAction(unit, ((int[])unit[0])[7], Math.max(((int[])unit[0])[8] - 140, GameBoard.originY + 10), 3, 0);
               }

               if(((int[])unit[7])[9] != 0 && ((int[])unit[0])[8] == ((int[])unit[7])[2] || ((int[])unit[0])[8] < ((int[])unit[7])[2]) {
                  // The target is 40 below, but never more than 15 inside the bottom edge of the
                  // screen.
                  Units.scheduleAction(unit, ((int[])unit[0])[7], Math.min(((int[])unit[0])[8] + 40, GameBoard.originY + ScreenLayout.SCREEN_HEIGHT - 15), 9, 1);
               }

               Units.clearAim();
               break;
            case 3:
            case 6:
            case 7:
            case 8:
            default:
               break;
            case 4:
               // -86065491 marks a stop position that is not set
               if(((int[])unit[6])[1] != -86065491) {
                  // The speed is ±3328 and points toward the stop.
                  Units.setSpeedX(unit, ((int[])unit[6])[1] < ((int[])unit[0])[8]?-3328:3328);
               } else if(((int[])unit[6])[0] != -86065491) {
                  Units.setSpeedX(unit, ((int[])unit[6])[0] < ((int[])unit[0])[8]?-3328:3328);
               }

               Units.setMode(GameBoard.rivalUnit, 65536, 0);
               if(((int[])unit[0])[13] > 0) {
                  Units.setAnim(unit, 2);
               } else {
                  Units.setAnim(unit, 1);
               }

               Units.setSpeedX(GameBoard.rivalUnit, ((int[])unit[0])[13]);
               // The rival is moved to this unit's value each time this state is entered.
               Units.setPosX(rival, ((int[])unit[0])[8]);
               break;
            case 5:
               Units.tryAct();
               Units.faceTarget(unit);
               // The old value is kept so the rival can be moved by the same amount this unit
               // moves.
               oldY = ((int[])unit[0])[8];
               if(((int[])unit[0])[13] < 0) {
                  Units.aimAt(unit, ((int[])unit[0])[7], ((int[])unit[6])[0]);
               } else {
                  Units.aimAt(unit, ((int[])unit[0])[7], ((int[])unit[6])[1]);
               }

               Units.setSpeedX(unit, 0);
               // The slot index is 0 plus a tile flag. If the rival sits in that slot, it rides
               // along by the delta.
               if(((Object[][])unit[8])[0 + ObjectController.getTileFlag(((int[])unit[0])[5], 4)] == rival) {
                  Units.setPosX(rival, ((int[])rival[0])[8] + ((int[])unit[0])[8] - oldY);
                  Units.setSpeedX(rival, 0);
               }
            }
         }

         // Any event other than 0 ends here, and only event 0 runs the per-tick state machine.
         if(event != 0) {
            return true;
         } else {
            if(((int[])unit[7])[3] <= 2) {
               Units.aimAt(((Object[][])unit[8])[0], ((int[])unit[0])[7], ((int[])unit[0])[8]);
            }

            Units.refreshUnit(unit);
            // This uses the same tile-flag slot as above, and it may be null.
            carried = ((Object[][])unit[8])[0 + ObjectController.getTileFlag(((int[])unit[0])[5], 4)];
            switch(((int[])unit[0])[19]) {
            case 0:
               if(((int[])unit[7])[3] <= 2) {
                  Units.setFlag(((Object[][])unit[8])[0], 128);
               }
               break;
            case 1:
               if(((int[])unit[7])[3] <= 2) {
                  Units.clearFlag(((Object[][])unit[8])[0], 128);
               }

               // Change state only when the rival's horizontal distance is less than the width of
               // its own box, from [9][2] to [9][0].
               if(carried != null && Math.abs(((int[])GameBoard.rivalUnit[0])[7] - ((int[])unit[0])[7]) < Math.abs(((int[])GameBoard.rivalUnit[9])[2] - ((int[])GameBoard.rivalUnit[9])[0])) {
                  Units.setState(unit, 2);
               } else if((((int[])GameBoard.rivalUnit[0])[19] == 9 || ((int[])GameBoard.rivalUnit[0])[19] == 10) && ((((int[])rival[9])[2] < ((int[])unit[9])[2] && ((int[])rival[9])[2] - 3 > ((int[])unit[9])[0] || ((int[])rival[9])[0] < ((int[])unit[9])[2] && ((int[])rival[9])[0] > ((int[])unit[9])[0]))) {
                  Units.pendingMove = true;
               }
            // Case 1 falls through to this break.
            case 7:
            case 8:
            default:
               break;
            case 2:
               Units.pendingStop = true;
               Units.clearAim();
               Object[] neighbor;
               if((neighbor = Units.getNeighbor(unit, 0)) != null) {
                  Units.updateUnit(neighbor);
               }

               if((neighbor = Units.getNeighbor(unit, 1)) != null) {
                  Units.updateUnit(neighbor);
               }

               ((int[])unit[6])[0] = -86065491;
               ((int[])unit[6])[1] = -86065491;
               // A stop is skipped when the unit is already on it, when that direction is blocked,
               // or when the rival is in state 3.
               if(((int[])unit[0])[8] != firstStop && Units.canMoveLeft && ((int[])rival[0])[19] != 3) {
                  if(((int[])unit[0])[8] > ((int[])unit[7])[2]) {
                     ((int[])unit[6])[0] = ((int[])unit[7])[2];
                  } else if(((int[])unit[7])[7] != 0 && ((int[])unit[0])[8] > firstStop) {
                     ((int[])unit[6])[0] = firstStop;
                  }
               }

               if(((int[])unit[0])[8] != secondStop && Units.canMoveRight && ((int[])rival[0])[19] != 3) {
                  if(((int[])unit[0])[8] < ((int[])unit[7])[2]) {
                     ((int[])unit[6])[1] = ((int[])unit[7])[2];
                  } else if(((int[])unit[7])[9] != 0 && ((int[])unit[0])[8] < secondStop) {
                     ((int[])unit[6])[1] = secondStop;
                  }
               }

               // These use the same precedence as in the event 2 handling. The second test runs
               // last, so when both match it wins and the flag ends up false.
               if(((int[])unit[7])[7] != 0 && ((int[])unit[0])[8] == ((int[])unit[7])[2] || ((int[])unit[0])[8] > ((int[])unit[7])[2]) {
                  Units.pendingStop = true;
               }

               if(((int[])unit[7])[9] != 0 && ((int[])unit[0])[8] == ((int[])unit[7])[2] || ((int[])unit[0])[8] < ((int[])unit[7])[2]) {
                  Units.pendingStop = false;
               }

               // With no reachable stop, or the rival in state 10, nothing moves. The unit drops
               // back to state 1 only if it carries nothing.
               if(((int[])unit[6])[1] == -86065491 && ((int[])unit[6])[0] == -86065491 || Units.getState(rival) == 10) {
                  if(carried == null) {
                     Units.setState(unit, 1);
                  }
                  break;
               }

               Units.tryAct();
               if(!Units.isBlocked()) {
                  // Any of the four keys starts the move. The two pairs below pick the direction.
                  if(MainCanvas.isKeyDown(14) || MainCanvas.isKeyDown(8) || MainCanvas.isKeyDown(2) || MainCanvas.isKeyDown(1)) {
                     Units.setState(unit, 3);
                  }

                  if(Units.canMoveRight && (MainCanvas.isKeyDown(14) || MainCanvas.isKeyDown(2))) {
                     Units.alignPosX(rival, Units.getX(unit), Units.getX(rival));
                     Units.alignPosY(rival, Units.getY(unit), Units.getY(rival));
                     Units.setAnim(rival, 0);
                  }

                  if(Units.canMoveLeft && (MainCanvas.isKeyDown(8) || MainCanvas.isKeyDown(1))) {
                     Units.alignPosX(rival, Units.getX(unit), Units.getX(rival));
                     Units.setAnim(rival, 0);
                  }

                  Units.stopUnit(rival);
               } else {
                  ((int[])rival[0])[18] = 458752;
               }
               break;
            case 3:
               Units.tryAct();
               Units.pendingSet = true;
               if(Units.isFree(rival)) {
                  Units.setState(unit, 4);
               }

               Units.pendingPlan = true;
               break;
            case 4:
               Units.targetSide = ((int[])unit[0])[13];
               Units.pendingSet = true;
               Units.tryAct();
               // The unit moves toward a negative side until it reaches stop [6][0], and toward a
               // positive side until it reaches [6][1]. Reaching either one moves it to state 5.
               if(((int[])unit[0])[13] < 0 && ((int[])unit[0])[8] <= ((int[])unit[6])[0]) {
                  Units.setState(unit, 5);
               }

               if(((int[])unit[0])[13] > 0 && ((int[])unit[0])[8] >= ((int[])unit[6])[1]) {
                  Units.setState(unit, 5);
               }

               Units.pendingPlan = true;
               break;
            case 5:
               Units.tryAct();
               Units.setState(unit, 6);
               break;
            case 6:
               Units.pendingSet = false;
               Units.focusOn(Units.getX(unit), Units.getY(unit));
               Units.finishMove();

               // Any exception here is swallowed, so recording the time never stops the state
               // change.
               try {
                  Units.lastMoveTime = System.currentTimeMillis();
               } catch (Exception e) {
               }

               Units.setState(unit, 1);
               break;
            case 9:
               Units.tryAct();
               if(GameBoard.currentMode != 27) {
                  Units.setState(unit, 10);
               } else {
                  GameBoard.placeTile(GameBoard.originX, GameBoard.originY, 0, 4, 3);
               }

               Units.pendingPlan = true;
               break;
            case 10:
               Units.tryAct();
               if(((int[])unit[0])[13] < 0) {
                  // This is state 10 arriving at a stop. The other branch waits for the rival to
                  // get near its box edge and switches the world to mode 27.
                  if(((int[])unit[0])[19] == 10) {
                     if(((int[])unit[0])[8] <= ((int[])unit[6])[0]) {
                        Units.setState(unit, 5);
                     }
                  } else if(Units.isNear(Units.getX(rival), ((int[])rival[9])[1])) {
                     GameBoard.setMode(27);
                     Units.setState(unit, 9);
                  }
               }

               if(((int[])unit[0])[13] > 0) {
                  if(((int[])unit[0])[19] == 10) {
                     if(((int[])unit[0])[8] >= ((int[])unit[6])[1]) {
                        Units.setState(unit, 5);
                     }
                  } else if(Units.isNear(Units.getX(rival), ((int[])rival[9])[3] + (((int[])rival[0])[13] >> 8))) {
                     GameBoard.setMode(27);
                     Units.setState(unit, 9);
                  }
               }
            }

            DriverStateMachine.updateRelativePosition(unit, true, false, false, 0);
            return true;
         }
      }
   }

   static boolean updateUnitStateWithMask(Object[] unit, int event, int query) {
      Object[] rival = GameBoard.rivalUnit;
      int[] area = Units.bounds;
      // The area is the unit's position plus the offsets in [7][8] and [7][9], extended by the
      // width in [7][6] and the height in [7][7].
      area[0] = ((int[])unit[7])[8] + ((int[])unit[0])[7];
      area[1] = ((int[])unit[7])[9] + ((int[])unit[0])[8];
      area[2] = ((int[])unit[7])[8] + ((int[])unit[7])[6] + ((int[])unit[0])[7];
      area[3] = ((int[])unit[7])[9] + ((int[])unit[7])[7] + ((int[])unit[0])[8];
      Units.updateBounds(area);
      Units.setPhase(rival, 1);
      // Event 1 is a query. Query 1 reports rival flag 1, and any other query answers true.
      if(event == 1) {
         switch(query) {
         case 1:
            return Units.hasFlag(rival, 1);
         default:
            return true;
         }
      } else if(event != -1 && event != -2) {
         if(event == 2) {
            if(Units.getState(unit) <= 1) {
               Units.setAnim(unit, ((int[])unit[0])[19] == 5?1:0);
            } else {
               Units.setAnim(unit, ((int[])unit[0])[19] == 5?2:3);
            }

            switch(((int[])unit[0])[19]) {
            case 1:
               Units.scheduleAction(unit, ((int[])unit[0])[7], ((int[])unit[0])[8] + 30, 11, 0);
               Units.aimAtWithRange(unit, ((int[])unit[0])[7], ((int[])unit[0])[8], 6, 8, 1);
               break;
            case 2:
               Units.tryAct();
               if(Units.setMode(rival, 196608, 300)) {
                  Units.shoot(unit);
                  Units.setOrder(rival, Units.getState(rival), 196608, 301);
                  GameBoard.showHint(22);
               } else {
                  Units.setState(unit, 0);
               }
               break;
            case 3:
            default:
               break;
            case 4:
               Units.tryAct();
               Units.resetPath();
               Units.stopUnit(rival);
               break;
            case 5:
               // one spawned unit per set bit of the slot mask
               int bit = 1;
               if(!Units.hasFlag(unit, 1)) {
                  for(int slot = 0; slot < 8; ++slot) {
                     if((((int[])unit[7])[10] & bit) != 0) {
                        Object[] spawned;
                        ((int[])(spawned = Units.spawnUnit(-5, ((int[])unit[0])[7], ((int[])unit[0])[8], slot + 21, 0, GameBoard.templates[13]))[0])[9] = 400;
                        ((Object[][])unit[8])[slot] = spawned;
                     }

                     bit <<= 1;
                  }
               }

               if(Units.hasFlag(unit, 2)) {
                  Units.setAnim(rival, 64);
               } else {
                  Units.setAnim(rival, 65);
               }

               int[] box;
               // + binds tighter than >>, so this is the midpoint of the box. For example, 10 and
               // 30 give 20.
               int centerX = (box = Units.getBounds(rival, Units.bounds, 0))[0] + box[2] >> 1;
               int centerY = box[1] + box[3] >> 1;
               Units.alignPosX(rival, Units.getX(unit), centerX);
               Units.alignPosY(rival, Units.getY(unit), centerY);
               Units.linkUnit(GameBoard.linkTarget, rival);
            }
         }
      } else {
         Units.setState(unit, 0);
         Units.aimAngle = -1;
         Units.aimMask = -1;
         ((Object[][])unit[8])[0 + ObjectController.getTileFlag(((int[])unit[0])[5], 5)] = Units.createUnitFor(((int[])unit[7])[11]);
         if(((Object[][])unit[8])[0 + ObjectController.getTileFlag(((int[])unit[0])[5], 5)] != null) {
            Units.setFlag(unit, 32768);
         }
      }

      if(event != 0) {
         return true;
      } else {
         int mask = ((int[])unit[7])[10];
         boolean inside = Units.overlaps(area, (int[])rival[9]);
         boolean adjacent = Units.isAdjacent(unit, rival);
         // The rival counts as ready in mode 65536 (unless its state is 19), and in modes 131072
         // and 524288.
         boolean rivalReady = ((int[])rival[0])[18] == 65536 && ((int[])rival[0])[19] != 19 || ((int[])rival[0])[18] == 131072 || ((int[])rival[0])[18] == 524288;
         if(((int[])unit[7])[11] > 0) {
            SpriteLogic.updateTarget(unit, true, true);
         }

         switch(((int[])unit[0])[19]) {
         case 0:
            if(rivalReady && inside && (adjacent || ((int[])rival[0])[18] == 65536)) {
               Units.setState(unit, 1);
            } else if(((int[])rival[0])[19] == 304) {
               int[] rivalBox;
               rivalBox = Units.getBounds(rival, Units.bounds, 0);
               // The grab needs the boxes to overlap and the rival's centre to be within 45 of
               // this unit.
               if(Units.overlaps((int[])unit[9], (int[])rival[9]) && Units.distanceTo(Units.getX(unit) - (rivalBox[0] + rivalBox[2]) / 2, Units.getY(unit) - (rivalBox[1] + rivalBox[3]) / 2) <= 45) {
                  if(((int[])rival[0])[12] > 0) {
                     Units.turnRight(rival);
                  } else {
                     Units.turnLeft(rival);
                  }

                  Units.setState(unit, 5);
                  Units.setMode(rival, 196608, 302);
                  Units.approach(rival, unit);
                  Units.refreshUnit(rival);
                  int[] grabBox = Units.getBounds(rival, Units.bounds, 0);
                  if(Units.hasFlag(unit, 2)) {
                     Units.setAnim(rival, 64);
                  } else {
                     Units.setAnim(rival, 65);
                  }

                  int grabX = grabBox[0] + grabBox[2] >> 1;
                  int grabY = grabBox[1] + grabBox[3] >> 1;
                  Units.alignPosX(rival, Units.getX(unit), grabX);
                  Units.alignPosY(rival, Units.getY(unit), grabY);
               }
            }
            break;
         case 1:
            Object[] neighbor;
            Units.aimAt(neighbor = Units.getNeighbor(unit, 0), ((int[])unit[0])[7], ((int[])unit[0])[8] + 30);
            if(neighbor != null) {
               Units.updateUnit(neighbor);
            }

            Units.aimAt(neighbor = Units.getNeighbor(unit, 1), ((int[])unit[0])[7], ((int[])unit[0])[8]);
            if(neighbor != null) {
               Units.updateUnit(neighbor);
               // When the neighbour's animation reaches its last frame, it switches to animation
               // 9.
               if(((Sprite)neighbor[10]).frame == ((Sprite)neighbor[10]).frameCount() - 1) {
                  Units.setAnim(neighbor, 9);
               }
            }

            // && binds tighter: release when the rival is outside, or when it is not adjacent and
            // not in mode 65536.
            if(!inside || !adjacent && ((int[])rival[0])[18] != 65536) {
               Units.setState(unit, 0);
            } else {
               if(Units.canTurn && ((int[])rival[0])[19] != 10 && ((int[])rival[0])[19] != 9 && ((int[])rival[0])[19] != 11) {
                  if(!adjacent) {
                     Units.approach(rival, unit);
                  }

                  Units.setState(unit, 2);
               }
            }
            break;
         case 2:
            if(((int[])rival[0])[18] == 196608) {
               Units.tryAct();
               if(Units.isInRange(rival)) {
                  Units.setState(unit, 4);
                  Units.setOrder(rival, 61, 196608, 301);
               }
            } else {
               Units.setState(unit, 0);
            }
            break;
         case 3:
         default:
            break;
         case 4:
            if(!Units.tryAct()) {
               break;
            }

            if(Units.getState(rival) == 61 && Units.isFree(rival)) {
               Units.setState(rival, 301);
               Units.setAnim(rival, 63);
            }

            Units.resetPath();
            int[] moveBox;
            int targetX = (moveBox = Units.getBounds(rival, Units.bounds, 0))[0] + moveBox[2] >> 1;
            int targetY = moveBox[1] + moveBox[3] >> 1;
            // Positions are shifted left by 8 into fixed point. The speed grows by 512 per step of
            // unit[0][21]. For example, 2 gives 3072 + 1024 = 4096.
            if(Units.moveStep(rival, Units.getX(unit) << 8, Units.getY(unit) << 8, 3072 + 512 * ((int[])unit[0])[21], targetX << 8, targetY << 8)) {
               Units.setMode(rival, 196608, 302);
               Units.setState(unit, 5);
            }
            break;
         case 5:
            GameBoard.markVisited(((int[])rival[0])[7], ((int[])rival[0])[8]);
            // Holding continues only while the rival is in state 302 or 305. Otherwise the unit
            // resets to 0.
            if(((int[])rival[0])[19] == 302 || ((int[])rival[0])[19] == 305) {
               if(((int[])unit[7])[11] > 0) {
                  int[] heldBox;
                  int heldX = (heldBox = Units.getBounds(rival, Units.bounds, 0))[0] + heldBox[2] >> 1;
                  int heldY = heldBox[1] + heldBox[3] >> 1;
                  Units.alignPosX(rival, Units.getX(unit), heldX);
                  Units.alignPosY(rival, Units.getY(unit), heldY);
               }

               int slotBit = 1;
               if(!Units.hasFlag(unit, 1)) {
                  for(int slot = 0; slot < 8; ++slot) {
                     if((((int[])unit[7])[10] & slotBit) != 0 && ((Object[][])unit[8])[slot] != null) {
                        Units.updateUnit(((Object[][])unit[8])[slot]);
                     }

                     slotBit <<= 1;
                  }
               }

               // the first enabled direction bit picks the launch angle
               boolean aimed = true;
               if((mask & 1) != 0 && Units.canTurn) {
                  Units.aimAngle = MainCanvas.angleStep;
                  Units.aimMask = 1;
               } else if((mask & 2) != 0 && Units.canTurn) {
                  Units.aimAngle = 45 * MainCanvas.angleScale / 360;
                  Units.aimMask = 2;
               } else if((mask & 4) != 0 && Units.canTurn) {
                  Units.aimAngle = 0 * MainCanvas.angleScale / 360;
                  Units.aimMask = 4;
               } else if((mask & 8) != 0 && Units.canTurn) {
                  Units.aimAngle = 315 * MainCanvas.angleScale / 360;
                  Units.aimMask = 8;
               } else if(Units.canMoveRight) {
                  Units.setState(unit, 0);
                  Units.setMode(rival, 131072, 204);
                  ObjectController.moveWithCollision(rival, true);
                  break;
               } else if((mask & 32) != 0 && Units.canTurn) {
                  Units.aimAngle = 225 * MainCanvas.angleScale / 360;
                  Units.aimMask = 32;
               } else if((mask & 64) != 0 && Units.canTurn) {
                  Units.aimAngle = 180 * MainCanvas.angleScale / 360;
                  Units.aimMask = 64;
               } else if((mask & 128) != 0 && Units.canTurn) {
                  Units.aimAngle = 135 * MainCanvas.angleScale / 360;
                  Units.aimMask = 128;
               } else {
                  aimed = false;
               }

               if(aimed) {
                  int[] launchBox;
                  int launchY = (launchBox = Units.getBounds(rival, Units.bounds, 0))[1] + launchBox[3] >> 1;
                  Units.setState(unit, 6);
                  Units.setState(rival, 303);
                  Units.anchorX(rival, Units.getX(rival));
                  Units.startAction(rival, 61, 304);
                  int shiftedY = ((int[])rival[0])[8] + launchY - Units.getY(rival);
                  Units.setPosX(rival, shiftedY);
                  Units.tryAct();
               }
            } else {
               Units.setState(unit, 0);
            }
            break;
         case 6:
            Units.tryAct();
            Units.resetPath();
            if(Units.isFree(rival)) {
               // The launch velocity has a magnitude of 9216 along the chosen angle. The rival is
               // also offset by -512 along it horizontally.
               int[] velocity = Units.getOffset(9216, Units.aimAngle);
               Units.setVelocity(rival, velocity[0], velocity[1]);
               Units.setOffsetXY(rival, Units.getOffset(-512, Units.aimAngle)[0], 0);
               Units.setAnim(rival, 63);
               Units.setMode(rival, 196608, 304);
               Units.commitVelocity(rival);
               Units.setState(unit, 7);
               // The rival's facing follows the sign of [12], and zero leaves it unchanged.
               if(((int[])rival[0])[12] < 0) {
                  Units.turnLeft(rival);
               } else if(((int[])rival[0])[12] > 0) {
                  Units.turnRight(rival);
               }

               Units.setFlag(unit, 32768);
            }
            break;
         case 7:
            // The flight continues only while the rival stays in mode 196608, state 304. Otherwise
            // the unit resets and clears flag 32768.
            if(((int[])rival[0])[18] == 196608 && ((int[])rival[0])[19] == 304) {
               if(Units.tryAct()) {
                  Units.updateFlight();
               }
            } else {
               Units.setState(unit, 0);
               Units.clearFlag(unit, 32768);
            }
         }

         return true;
      }
   }

   public static boolean updateAim(Object[] unit, int event) {
      Object[] rival = GameBoard.rivalUnit;
      if(Units.verticalMode) {
         Units.setOffset(unit, 0, Units.getRange(rival)[1]);
      } else {
         Units.setOffset(unit, Units.getRange(rival)[0], 0);
      }

      boolean inView = false;
      if(((int[])unit[9])[0] > GameBoard.viewBounds[0] && ((int[])unit[9])[1] > GameBoard.viewBounds[1] && ((int[])unit[9])[2] < GameBoard.viewBounds[2] && ((int[])unit[9])[3] < GameBoard.viewBounds[3]) {
         inView = true;
      }

      // && binds tighter, so the offset is cleared in vertical mode when out of view or when
      // [7][6] is 1, and always clears on level types other than 2.
      if(Units.verticalMode && (!inView || ((int[])unit[7])[6] == 1) || GameBoard.levelTypes[GameBoard.levelIndex] != 2) {
         Units.setOffset(unit, 0, 0);
      }

      switch(event) {
      case -2:
      case -1:
      case 4:
         // Ten route values are copied from [7][11..20] into [6][0..9]. This is two waypoints of 4
         // entries each plus two more values.
         for(int index = 0; index < 10; ++index) {
            ((int[])unit[6])[index] = ((int[])unit[7])[index + 11];
         }

         Units.setMode(unit, 131072, 0);
         ((int[])unit[6])[14] = 0;
         Units.setSpriteFlags(unit, ((int[])unit[7])[10]);
         ((Sprite)unit[10]).speed = ((int[])unit[7])[9];
         break;
      case 0:
         // [6][14] is the out-of-bounds mark. Collision movement runs only when it is clear and
         // past waypoint 1.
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
               case 0:
                  Units.startAction(unit, 101, 0);
                  if(GameBoard.levelTypes[GameBoard.levelIndex] != 2 && ((int[])unit[6])[12] >= 2) {
                     Units.setMode(unit, 65536, 6);
                  } else {
                     Units.setMode(unit, 131072, 1);
                  }
                  break;
               case 1:
               case 2:
                  int offsetX = ((int[])unit[0])[7] - GameBoard.originX;
                  int offsetY = ((int[])unit[0])[8] - GameBoard.originY;
                  // Waypoints take 4 entries each, and [6][12] is the current index. For example,
                  // with index 1 the target is [6][4] and [6][5].
                  int remainingX = ((int[])unit[6])[0 + 4 * ((int[])unit[6])[12]] - offsetX;
                  int remainingY = ((int[])unit[6])[1 + 4 * ((int[])unit[6])[12]] - offsetY;
                  // Movement continues while both remaining distances exceed one tick's step,
                  // which is the fixed-point velocity shifted right by 8.
                  if(Math.abs(remainingX) > Math.abs(((int[])unit[6])[10] >> 8) && Math.abs(remainingY) > Math.abs(((int[])unit[6])[11] >> 8)) {
                     Units.setVelocity(unit, ((int[])unit[6])[10], ((int[])unit[6])[11]);
                  } else if(((int[])unit[6])[14] == 1 && GameBoard.levelTypes[GameBoard.levelIndex] == 2) {
                     Units.removeUnit(unit);
                  } else {
                     Units.setMode(unit, 65536, 6);
                     Units.approach(unit, rival);
                     Units.setVelocity(unit, 0, 0);
                  }
                  break;
               case 3:
               case 4:
               case 5:
               default:
                  Units.stopMoving(unit);
                  break;
               }
               break;
            default:
               break stateCheck;
            }

            switch(((int[])unit[0])[19]) {
            case 6:
               if(((int[])unit[0])[22] >= ((int[])unit[6])[8]) {
                  ((int[])unit[6])[13] = 0;
                  Units.setMode(unit, 65536, 7);
               }
               break;
            case 7:
               ((int[])unit[6])[13] += ((int[])unit[0])[22];
               break;
            case 8:
               // The wait ends once [6][13] reaches the waypoint's third value. Then the index
               // advances.
               if(((int[])unit[6])[13] >= ((int[])unit[6])[2] + 4 * ((int[])unit[6])[12]) {
                  Units.setMode(unit, 131072, 0);
                  ++((int[])unit[6])[12];
               } else {
                  ((int[])unit[6])[13] += ((int[])unit[0])[22];
                  if(((int[])unit[0])[21] >= ((int[])unit[6])[9]) {
                     Units.setMode(unit, 65536, 7);
                  }
               }
               break;
            default:
               Units.stopMoving(unit);
            }
         }

         Units.stopMoving(unit);
         break;
      case 2:
         switch(((int[])unit[0])[19]) {
         case 1:
         case 2:
            int offsetX = ((int[])unit[0])[7] - GameBoard.originX;
            int offsetY = ((int[])unit[0])[8] - GameBoard.originY;
            int remainingX = ((int[])unit[6])[0 + 4 * ((int[])unit[6])[12]] - offsetX;
            int remainingY = ((int[])unit[6])[1 + 4 * ((int[])unit[6])[12]] - offsetY;
            // A target outside 0..maxX or 0..maxY sets the mark.
            if(((int[])unit[6])[0 + 4 * ((int[])unit[6])[12]] < 0 || ((int[])unit[6])[0 + 4 * ((int[])unit[6])[12]] > MainCanvas.maxX || ((int[])unit[6])[1 + 4 * ((int[])unit[6])[12]] < 0 || ((int[])unit[6])[1 + 4 * ((int[])unit[6])[12]] > MainCanvas.maxY) {
               ((int[])unit[6])[14] = 1;
            }

            int steps;
            // The step count is the distance divided by the waypoint speed [6][3+4n]. For example,
            // remaining 30 and 40 give a distance of 50. With speed 10 that is 5 steps, which
            // gives velocity 6<<8 and 8<<8. A count of zero avoids the division and stops the
            // unit.
            if((steps = MainCanvas.isqrt(remainingX * remainingX + remainingY * remainingY) / ((int[])unit[6])[3 + 4 * ((int[])unit[6])[12]]) != 0) {
               Units.setVelocity(unit, remainingX / steps << 8, remainingY / steps << 8);
            } else {
               Units.stopUnit(unit);
            }

            ((int[])unit[6])[10] = ((int[])unit[0])[12];
            ((int[])unit[6])[11] = ((int[])unit[0])[13];
            Units.setAnim(unit, 128);
            if(((int[])unit[0])[12] <= 0) {
               Units.setFacing(unit, true);
            } else {
               Units.setFacing(unit, false);
            }
            break;
         case 3:
            Units.startAction(unit, 132, 5);
            Units.fire(unit);
            break;
         case 4:
            Units.startAction(unit, 132, 3);
            break;
         case 5:
            Units.applyEffect(unit, 10);
            Units.removeUnit(unit);
            break;
         case 6:
            Units.setAnim(unit, 101);
            break;
         case 7:
            if(GameBoard.levelTypes[GameBoard.levelIndex] != 2) {
               Units.approach(unit, rival);
            }

            int direction = Units.directionIndex(Units.getX(rival) - Units.getX(unit), Units.getY(rival) - Units.getY(unit), 108, Units.rangeCoef);
            // The allowed direction range is 106..110 on level type 2 and 102..114 otherwise. 108
            // is the centre.
            int lowest = GameBoard.levelTypes[GameBoard.levelIndex] == 2?106:102;
            int highest = GameBoard.levelTypes[GameBoard.levelIndex] == 2?110:114;
            if(direction >= lowest && direction <= highest) {
               Units.startAction(unit, direction, 8);
               int[] box;
               int centerX = (box = Units.getBounds(unit, Units.bounds, 0))[0] + box[2] >> 1;
               int centerY = box[1] + box[3] >> 1;
               // Each step from 108 turns the angle by rangeCoef. When facing left, the angle is
               // mirrored around the half turn and keeps its sign.
               int stepsFromCenter = 108 - Units.getState(unit);
               int angle = 0 + Units.rangeCoef * stepsFromCenter;
               if(Units.hasFlagLeft(unit)) {
                  if(angle >= 0) {
                     angle = MainCanvas.halfTurn - angle;
                  } else {
                     angle = -MainCanvas.halfTurn - angle;
                  }
               }

               Units.launch(unit, 0, 2560, centerX, centerY, angle);
            } else {
               Units.startAction(unit, 101, 8);
            }
            break;
         case 8:
            Units.setAnim(unit, 101);
         }
         break;
      case 1002:
      case 1005:
         // Both hit events subtract the last delta. When nothing remains, the unit enters state 3.
         Units.applyDelta(unit, -Units.lastDelta);
         if(Units.getRemaining(unit) <= 0) {
            Units.setState(unit, 3);
         } else {
            if(((int[])unit[0])[18] == 0) {
               Units.setMode(unit, 65536, 106);
            }

            Units.setMoveDir(unit, 0);
         }
         break;
      case 1017:
         Units.applyDelta(unit, -Units.lastDelta);
         Units.setMode(unit, 65536, 113);
      }

      return true;
   }
}
