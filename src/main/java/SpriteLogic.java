/**
 * Event handlers and movement helpers for actors stored as Object[] records. Slot 0 is an int[] of
 * live state: pixel position at 7 and 8, 8.8 fixed-point position at 14 and 15, velocity at 12 and
 * 13, type at 5, state at 19 and a counter at 22. Slot 6 holds working values, slot 7 placement
 * parameters, slot 8 links to other actors and slot 9 the bounds rectangle. The handlers take an
 * actor and an event id and return true; id 0 carries the main behaviour, negative ids set up, and
 * applyCommand is how this code sends ids 1003 and 1004. All of them share state kept in GameBoard
 * and GameActions, such as the hero, the camera follow request, the live actor list and the path
 * buffer. buildPath and computeFloorDepth work on the 20-pixel tile grid, followPath steps an
 * actor along linked nodes, and updateHomingFollower chases a linked actor.
 */
public final class SpriteLogic {

    // Zone behaviour: mode 0 keeps the hero and marked actors inside the zone and clamps
    // the camera to its flagged edges; mode 1 pins the camera at an offset from the hero.
    static boolean handleCameraZone(Object[] obj, int eventId) {
        if (eventId != 0) return true;
        Object[] player = GameBoard.player;
        // The mode comes from parameter slot 10; any value other than 0 or 1 makes the call do
        // nothing.
        int mode = ((int[]) obj[7])[10];

        switch (mode) {
            case 0: {
                // Flag 256 turns on containment. The hero's previous position is its 8.8 position
                // minus this step's delta in slot 2 or 3, shifted down 8 bits to pixels. If that
                // point was inside and the current pixel position is not, x is restored to it and
                // horizontal motion stops.
                if (GameActions.hasFlag(obj, 256) && GameActions.pointInRect(((int[]) player[0])[14] - ((int[]) player[0])[2] >> 8, ((int[]) player[0])[15] - ((int[]) player[0])[3] >> 8, (int[]) obj[9])) {
                    if (!GameActions.pointInRect(((int[]) player[0])[7], ((int[]) player[0])[8], (int[]) obj[9])) {
                        GameActions.setX(player, ((int[]) player[0])[14] - ((int[]) player[0])[2] >> 8);
                        GameActions.stopMotionX(player);
                    }
                    Object[] enemy;
                    // The scan stops at the first null slot, so live actors past a gap are never
                    // checked.
                    for (int i = 0; i < GameActions.liveActors.length && (enemy = GameActions.liveActors[i]) != null; i++) {
                        // Only actors in type group 14 or of type 71 are held in, and only if
                        // their previous position was inside the zone and their bounds are not out
                        // of bounds.
                        if ((!GameActions.isInTypeGroup(enemy, 14) && ((int[]) enemy[0])[5] != 71) || !GameActions.pointInRect(((int[]) enemy[0])[14] - ((int[]) enemy[0])[2] >> 8, ((int[]) enemy[0])[15] - ((int[]) enemy[0])[3] >> 8, (int[]) obj[9]) || GameActions.isOutOfBounds((int[]) enemy[9])) {
                            continue;
                        }
                        // An actor whose left edge is at or past the zone's left edge is shifted
                        // back to it; otherwise one whose right edge is at or past the zone's
                        // right edge is shifted back. Both cases stop its horizontal motion.
                        if (((int[]) enemy[9])[0] <= ((int[]) obj[9])[0]) {
                            GameActions.shiftX(enemy, ((int[]) obj[9])[0], ((int[]) enemy[9])[0]);
                        } else if (((int[]) enemy[9])[2] >= ((int[]) obj[9])[2]) {
                            GameActions.shiftX(enemy, ((int[]) obj[9])[2], ((int[]) enemy[9])[2]);
                        }
                        GameActions.stopMotionX(enemy);
                    }
                }

                // Camera clamping and focus run only while the hero's current pixel position is
                // inside the zone.
                if (GameActions.pointInRect(((int[]) player[0])[7], ((int[]) player[0])[8], (int[]) obj[9])) {
                    // Clamp the camera to the zone's flagged edges and note which axes hit a limit.
                    int clampX = GameBoard.followRequest[0];
                    int clampY = GameBoard.followRequest[GameBoard.Y_INDEX];
                    // Snap codes are combined per axis: 1 means X, 2 means Y and 3 means both.
                    // snapX and snapY start as the requested code and are changed only when a
                    // limit is hit.
                    int snapAxes = GameBoard.followRequest[GameBoard.SNAP_INDEX];
                    int snapX = snapAxes;
                    int snapY = snapAxes;

                    // Bits of slot 11 select the limiting edges: 1 left, 2 top, 4 right, 8 bottom.
                    // For example, with zone left 100 and a requested x of 60, clampX becomes 100,
                    // and a camera already at x 80 sets snapX to 1 so it jumps instead of
                    // scrolling.
                    if ((((int[]) obj[7])[11] & 1) != 0) {
                        clampX = Math.max(GameBoard.followRequest[0], ((int[]) obj[9])[0]);
                        if (GameBoard.cameraX < ((int[]) obj[9])[0]) snapX = 1;
                    }
                    if ((((int[]) obj[7])[11] & 4) != 0) {
                        // The right limit is the zone's right edge minus the screen width, so the
                        // view's right side never passes the zone.
                        clampX = Math.min(clampX, ((int[]) obj[9])[2] - ScreenLayout.SCREEN_WIDTH);
                        if (GameBoard.cameraX > ((int[]) obj[9])[2] - ScreenLayout.SCREEN_WIDTH) snapX = 1;
                    }
                    // Adds 30 to the stored vertical request, which changes the followRequest
                    // array itself and not only this call's clamp.
                    if (GameActions.downLatched) {
                        GameBoard.followRequest[GameBoard.Y_INDEX] += 30;
                    }
                    if ((((int[]) obj[7])[11] & 2) != 0) {
                        clampY = Math.max(GameBoard.followRequest[GameBoard.Y_INDEX], ((int[]) obj[9])[1]);
                        if (GameBoard.cameraY < ((int[]) obj[9])[1]) snapY = 2;
                    }
                    if ((((int[]) obj[7])[11] & 8) != 0) {
                        clampY = Math.min(clampY, ((int[]) obj[9])[3] - ScreenLayout.SCREEN_HEIGHT);
                        if (GameBoard.cameraY > ((int[]) obj[9])[3] - ScreenLayout.SCREEN_HEIGHT) snapY = 2;
                    }

                    // The result merges the request with the limits hit. For example, request 0
                    // with both left and top limits hit gives snapX 1 and snapY 2, so snapAxes
                    // becomes 3. Request 2 with only a horizontal hit also gives 3.
                    if (snapX != 3) {
                        if (snapX == 1 && snapY == 2) snapAxes = 3;
                        else if (snapAxes == 1 && snapY == 2) snapAxes = 3;
                        else if (snapAxes == 2 && snapX == 1) snapAxes = 3;
                        else if (snapX == 1) snapAxes = 1;
                        else if (snapY == 2) snapAxes = 2;
                    }
                    GameBoard.moveCamera(clampX, clampY, GameBoard.followRequest[GameBoard.SPEED_INDEX], snapAxes, 1);
                    // With flag 1 the zone takes camera focus once, unless the camera is locked or
                    // it already has focus. The previous focus is cleared before this zone
                    // replaces it.
                    if (GameActions.hasFlag(obj, 1) && !GameActions.cameraLocked && GameBoard.focusActor != obj) {
                        if (GameBoard.focusActor != null) GameActions.clearCurrent();
                        GameBoard.focusActor = obj;
                        GameActions.setPhaseFour();
                    }
                }
                break;
            }
            case 1: {
                if (GameActions.pointInRect(((int[]) player[0])[7], ((int[]) player[0])[8], (int[]) obj[9])) {
                    // Mode 1 overwrites the follow request with the hero's pixel position plus the
                    // offset in slots 12 and 13. For example, hero (300, 200) and offset (-40,
                    // -60) give (260, 140).
                    GameBoard.followRequest[0] = ((int[]) player[0])[7] + ((int[]) obj[7])[12];
                    GameBoard.followRequest[GameBoard.Y_INDEX] = ((int[]) player[0])[8] + ((int[]) obj[7])[13];
                }
                break;
            }
        }
        return true;
    }

    // Per-frame update of an actor that moves out from its start, launches upward and
    // then steers toward the centre of the hero's bounds.
    static boolean handleHomingOrb(Object[] obj, int eventId) {
        // Only event 0 does work; every other id falls through as handled.
        if (eventId != 0) return true;
        Object[] p = GameBoard.player;
        // The hero box height is converted to 8.8; a box 30 pixels tall gives 7680.
        int heightShifted = ((int[]) p[9])[3] - ((int[]) p[9])[1] << 8;
        // The distance in 8.8 units is measured from the orb to a point one box height above the
        // hero's 8.8 position. 17920 below is 70 pixels and 5120 is 20 pixels in the same units.
        int dist = GameActions.approxDistance(((int[]) p[0])[14] - ((int[]) obj[0])[14], ((int[]) p[0])[15] - ((int[]) obj[0])[15] - heightShifted);
        // States 0 to 2 call keepAlive on every call; state 3 removes the actor instead.
        if (((int[]) obj[0])[19] < 3) GameActions.keepAlive(obj);

        switch (((int[]) obj[0])[19]) {
            case 0: {
                // In level mode 2, an actor on animation 6 waits until its counter passes 100. It
                // then launches upward if the hero is within 70 pixels, or goes straight to
                // homing.
                if (GameBoard.levelModes[GameBoard.levelIndex] == 2 && GameActions.getAnim(obj) == 6) {
                    if (((int[]) obj[0])[22] > 100) {
                        if (dist < 17920) {
                            GameActions.setVelocityY(obj, -5120);
                            GameActions.setStateIndex(obj, 1);
                        } else {
                            GameActions.setStateIndex(obj, 2);
                        }
                    }
                } else if (((int[]) obj[0])[22] < 500) {
                    // Until the counter reaches 500, the counter/500 share of the offset in slots
                    // 3 and 4 of the work array is added to the pixel position. For example,
                    // counter 250 and x offset 40 add 20. Velocity is zeroed so motion does not
                    // add to it.
                    GameActions.setX(obj, ((int[]) obj[0])[7] + ((int[]) obj[0])[22] * ((int[]) obj[6])[3] / 500);
                    GameActions.setY(obj, ((int[]) obj[0])[8] + ((int[]) obj[0])[22] * ((int[]) obj[6])[4] / 500);
                    GameActions.setVelocityX(obj, 0);
                    GameActions.setVelocityY(obj, 0);
                } else if (((int[]) obj[0])[22] < 550) {
                    // Between counters 500 and 549, animations 0 to 2 switch once to 3 to 5;
                    // afterwards the animation is at least 3, so it does not shift again.
                    if (GameActions.getAnim(obj) < 3) {
                        GameActions.setAnim(obj, 3 + GameActions.getAnim(obj));
                    }
                } else if (GameActions.hasFlag(obj, 2)) {
                    GameActions.setVelocityY(obj, -5120);
                    GameActions.setStateIndex(obj, 1);
                } else if (dist < 17920) {
                    GameActions.setVelocityY(obj, -5120);
                    GameActions.setStateIndex(obj, 1);
                } else {
                    GameActions.setStateIndex(obj, 2);
                }
                break;
            }
            case 1: {
                // State 1 lasts a single call: the upward velocity set on launch stays and homing
                // takes over next.
                GameActions.setStateIndex(obj, 2);
                break;
            }
            case 2: {
                // The target x is the centre of the hero box in 8.8. The target y, bottom shifted
                // minus the shifted height, works out to the box's top edge.
                int centerX = ((int[]) p[9])[0] + (((int[]) p[9])[2] - ((int[]) p[9])[0]) / 2 << 8;
                // Each component is the offset divided by the distance and multiplied by 5120,
                // giving about 20 pixels per step. For example, a 10-pixel x offset (2560) at
                // distance 2560 gives 5120. A zero distance yields zero velocity rather than
                // dividing by zero.
                GameActions.setVelocityX(obj, dist == 0 ? 0 : (centerX - ((int[]) obj[0])[14]) * 5120 / dist);
                GameActions.setVelocityY(obj, dist == 0 ? 0 : ((((int[]) p[9])[3] << 8) - heightShifted - ((int[]) obj[0])[15]) * 5120 / dist);
                if (((int[]) GameBoard.player[0])[12] != 0 && ObjectController.haveSameSign(((int[]) GameBoard.player[0])[12], ((int[]) GameBoard.player[0])[14] - ((int[]) obj[0])[14])) {
                    ((int[]) obj[0])[12] += ((int[]) GameBoard.player[0])[12];
                }
                if (((int[]) GameBoard.player[0])[13] != 0 && ObjectController.haveSameSign(((int[]) GameBoard.player[0])[13], ((int[]) GameBoard.player[0])[15] - ((int[]) obj[0])[15])) {
                    ((int[]) obj[0])[13] += ((int[]) GameBoard.player[0])[13];
                }
                // The distance in pixels is scaled by 100/65 and capped at 100, then stored in
                // work slot 2 before scaleVelocity is called. For example, 32 pixels gives 49 and
                // 65 pixels or more gives 100.
                int scale = (dist >> 8) * 100 / 65;
                ((int[]) obj[6])[2] = (scale > 100) ? 100 : scale;
                GameActions.scaleVelocity(obj);
                break;
            }
            case 3:
                GameActions.kill(obj);
                break;
            case 4:
                // State 4 holds until the counter reaches 3, then stops the orb and resumes
                // homing.
                if (((int[]) obj[0])[22] >= 3) {
                    GameActions.setVelocityX(obj, 0);
                    GameActions.setVelocityY(obj, 0);
                    GameActions.setStateIndex(obj, 2);
                }
                break;
        }
        return true;
    }

    // Walks the line between two points and records every 20px tile it crosses in the
    // shared path buffer as (tileX << 16) + tileY; element 0 holds the count.
    static int[] buildPath(int x1, int y1, int x2, int y2) {
        // Any negative coordinate yields an empty path with count 0. The same shared buffer is
        // returned on every call, so each call overwrites the previous path.
        if (x1 < 0 || y1 < 0 || x2 < 0 || y2 < 0) {
            GameActions.pathBuffer[0] = 0;
            return GameActions.pathBuffer;
        }
        int pos = 0;
        int[] ret = GameActions.pathBuffer;
        ret[pos++] = 0;
        // A steep line has its axes swapped so the walk advances along the longer axis; entries
        // are swapped back when packed, so they always encode x tile then y tile.
        boolean steep = Math.abs(y2 - y1) > Math.abs(x2 - x1);
        if (steep) {
            int t0 = x1; x1 = y1; y1 = t0;
            t0 = x2; x2 = y2; y2 = t0;
        }
        // The walk always runs from smaller to larger major coordinate; the entries are reversed
        // at the end if the points were swapped.
        boolean swapped = x1 > x2;
        if (swapped) {
            int t0 = x1; x1 = x2; x2 = t0;
            t0 = y1; y1 = y2; y2 = t0;
        }
        int dx = x2 - x1;
        int dy = Math.abs(y2 - y1);
        int error = dx / 2;
        int tileSize = 20;
        int i = x1;
        int y = y1;
        // The start tile comes first; a non-steep start at (45, 30) packs tile (2, 1) as (2 << 16)
        // + 1 = 131073.
        ret[pos++] = (steep ? (((y / tileSize) << 16) + (i / tileSize)) : (((i / tileSize) << 16) + (y / tileSize)));
        ret[0] = pos - 1;
        // After the swaps, dx is zero only when both points coincide, so the path is just the
        // start tile.
        if (dx == 0) return ret;
        // The walk first jumps to the next tile boundary on the major axis. For example, x1 = 5
        // moves 15 pixels to 20. The error drops by dy for each pixel advanced, and yStep rounds
        // the minor-axis move up.
        int toNextTile = tileSize - (i % tileSize);
        i += toNextTile;
        error -= dy * (i - x1);
        int yStep = Math.abs(error / dx);
        if (error % dx != 0 && dy != 0) yStep++;
        y += ((y1 < y2) ? yStep : (-yStep));
        int errorBase = error % dx;
        int yStart = y;
        int yStartTile = y / tileSize;
        // Each pass records the tile at the current major position and then advances one tile. The
        // minor position is recomputed from yStart and the running error rather than stepped, so
        // rounding does not build up.
        while (i <= x2) {
            ret[pos++] = (steep ? (((y / tileSize) << 16) + (i / tileSize)) : (((i / tileSize) << 16) + (y / tileSize)));
            ret[0] = pos - 1;
            errorBase -= dy * tileSize;
            yStep = Math.abs((errorBase - (dx - 1)) / dx);
            y = yStart + ((y1 < y2) ? yStep : (-yStep));
            int newTile = y / tileSize;
            // When the minor coordinate enters a new tile inside the segment's range, an extra
            // entry is added at the same major column. This is skipped when y sits on the tile's
            // first pixel (or, going downward, its last).
            if (newTile != yStartTile && y >= Math.min(y1, y2) && y <= Math.max(y1, y2)) {
                if (y1 < y2 ? (y % tileSize != 0) : (Math.abs(y % tileSize) != tileSize - 1)) {
                    ret[pos++] = (steep ? (((y / tileSize) << 16) + (i / tileSize)) : (((i / tileSize) << 16) + (y / tileSize)));
                    ret[0] = pos - 1;
                }
                yStartTile = newTile;
            }
            i += tileSize;
        }
        // The entries from 1 to n are reversed in place so the path starts at the caller's first
        // point. With n = 5, entries 1 and 5 swap, then 2 and 4.
        if (swapped) {
            int n = ret[0];
            for (int j = 1; j < 1 + n / 2; j++) {
                int t = ret[j];
                ret[j] = ret[n + 1 - j];
                ret[n + 1 - j] = t;
            }
        }
        return ret;
    }

    /**
     * Event -1 fixes the watched actor. Event 0 runs the state in slot 19: 0 waits for overlap, 1
     * fires, and 2 waits to rearm. Event 2 draws a key hint, and 1004 performs the action.
     */
    public static boolean handleTrigger(Object[] actor, int eventId) {
        switch (eventId) {
            case -1: {
                // Link slot 0 is filled only once: by the id in parameter 8 when it is positive,
                // otherwise with the hero.
                if (((Object[][]) actor[8])[0] == null) {
                    if (((int[]) actor[7])[8] > 0) {
                        ((Object[][]) actor[8])[0] = GameActions.findById(((int[]) actor[7])[8]);
                    } else {
                        ((Object[][]) actor[8])[0] = GameBoard.player;
                    }
                }
                break;
            }
            case 0: {
                Object[] watched = ((Object[][]) actor[8])[0];
                switch (((int[]) actor[0])[19]) {
                    case 0: {
                        boolean trig = false;
                        if (GameActions.rectsOverlap((int[]) watched[9], (int[]) actor[9])) trig = true;
                        if (trig) GameActions.setStateIndex(actor, 1);
                        break;
                    }
                    case 1: {
                        // cond is the AND of two 0/1 terms. The first is 0 only when flag 32 is
                        // set and the watched actor is not invincible. The second is 0 only when
                        // parameter 10 holds a nonzero mask and takeLatchedKeys with that mask and
                        // false fails. For example, flag 32 clear and parameter 10 zero give 1, so
                        // the trigger sends 1004 to itself.
                        int cond = (GameActions.hasFlag(actor, 32) && !GameActions.isInvincible(watched) ? 0 : 1) & (((((int[]) actor[7])[10] != 0 && !GameActions.takeLatchedKeys(((int[]) actor[7])[10], false)) ? 0 : 1));
                        if (cond != 0) {
                            GameActions.applyCommand(actor, 1004, 0, 0, 0, actor);
                        } else if (GameActions.hasFlag(actor, 64) || GameActions.hasFlag(actor, 128)) {
                            if (GameActions.hasFlag(actor, 64)) GameActions.takeLatchedKeys(0x1ff, true);
                            // With flag 64 or 128 and no firing, layer object 0 is placed at the
                            // watched actor's x, 30 pixels above its box top, and kept alive.
                            Object[] spawn = GameActions.getLayerObject(actor, 0);
                            if (spawn != null) {
                                GameActions.setPosition(spawn, ((int[]) ((Object[][]) actor[8])[0][0])[7], ((int[]) ((Object[][]) actor[8])[0][9])[1] - 30);
                                GameActions.keepAlive(spawn);
                            }
                        }
                        break;
                    }
                    case 2: {
                        // The condition reduces to "flag 256 clear and still overlapping". So flag
                        // 256 rearms to state 0 at once, and otherwise the trigger waits until the
                        // watched actor leaves.
                        if ((GameActions.hasFlag(actor, 256) || GameActions.rectsOverlap((int[]) watched[9], (int[]) actor[9])) && !GameActions.hasFlag(actor, 256)) break;
                        GameActions.setStateIndex(actor, 0);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (((int[]) actor[0])[19]) {
                    case 1: {
                        if (GameActions.hasFlag(actor, 64) || GameActions.hasFlag(actor, 128)) {
                            if (GameActions.hasFlag(actor, 64)) GameActions.takeLatchedKeys(0x1ff, true);
                            // Index of the lowest set bit of the spawn mask (at most 9).
                            int dirIdx = 0;
                            // For example, a mask of 12 (bits 2 and 3) stops at index 2 and passes
                            // direction 4; a mask of 0 runs to 9.
                            for (int mask = 1; dirIdx < 9 && (((int[]) actor[7])[10] & mask) == 0; mask <<= 1, dirIdx++) {
                            }
                            // The direction argument is offset by 2 from the bit index. The key
                            // shown over the player is a hint: only with hints on.
                            if (Settings.hintsEnabled) GameActions.createSprite(actor, ((int[]) ((Object[][]) actor[8])[0][0])[7], ((int[]) ((Object[][]) actor[8])[0][9])[1] - 30, dirIdx + 2, 0);
                        }
                        break;
                    }
                }
                break;
            }
            case 1004: {
                // A matching actor is attacked; otherwise the id is treated as a level to move to,
                // with flags 1, 2, 4 and 8 as options.
                if (((int[]) actor[7])[9] > 0) {
                    // A positive id in parameter 9 first runs the script node with that id. Only
                    // when no such node exists is it used as a level id for endLevel. Flag 1 drops
                    // the carried hero before the level ends.
                    Object[] node = ObjectController.findNodeById(((int[]) actor[7])[9]);
                    if (node != null) {
                        GameActions.runScriptNode(node, actor);
                    } else {
                        boolean dialog = GameActions.hasFlag(actor, 2);
                        if (GameActions.hasFlag(actor, 1)) GameBoard.dropCarriedPlayer();
                        boolean endStage = GameActions.hasFlag(actor, 4);
                        boolean showScore = GameActions.hasFlag(actor, 8);
                        GameBoard.endLevel(GameBoard.findLevelIndex(((int[]) actor[7])[9]), dialog, endStage, showScore);
                    }
                }
                // Flag 16 keeps the trigger in state 2 so it can rearm; without it the trigger is
                // removed after one use.
                if (GameActions.hasFlag(actor, 16)) {
                    GameActions.setStateIndex(actor, 2);
                } else {
                    GameActions.kill(actor);
                }
                break;
            }
        }
        return true;
    }

    // Vertical offset from the actor's leading edge to the surface of the tile it moves
    // into, adjusted for slope tiles (14-17) and ramps (12, 13).
    public static int computeFloorDepth(Object[] actor) {
        // The box is refreshed first because its edges are read below; the facing is the sign of
        // the gravity, gravityY.
        GameActions.computeDrawBox(actor);
        int depth = 0;
        // y1 is the trailing edge and y is one pixel past the leading edge. With gravity down and
        // a box from 40 to 79, y1 is 40 and y is 80, which is tile row 4.
        int y1 = (GameActions.gravityY >= 0) ? ((int[]) actor[9])[1] : ((int[]) actor[9])[3];
        int y;
        if (GameActions.gravityY >= 0) {
            y = ((int[]) actor[9])[3] + 1;
        } else {
            y = ((int[]) actor[9])[1] - 1;
        }
        // dirty starts set when slot 3 of the state is nonzero; the branches below may clear or
        // set it.
        GameActions.dirty = (((int[]) actor[0])[3] != 0);
        // The tiles are all sampled in the actor's tile column: tile0 at the trailing edge, tile1
        // one row below it, tile2 just past the leading edge and tile3 one row back toward the
        // actor. tile4 and tile5 sit left and right of tile2.
        int tile0 = GameBoard.tileAt(((int[]) actor[0])[7] / 20, y1 / 20);
        int tile1 = GameBoard.tileAt(((int[]) actor[0])[7] / 20, (y1 / 20) + 1);
        int tile2 = GameBoard.tileAt(((int[]) actor[0])[7] / 20, y / 20);
        int tile3 = GameBoard.tileAt(((int[]) actor[0])[7] / 20, y / 20 - ((GameActions.gravityY >= 0) ? 1 : -1));
        int tile4 = GameBoard.tileAt(((int[]) actor[0])[7] / 20 - 1, y / 20);
        int tile5 = GameBoard.tileAt(((int[]) actor[0])[7] / 20 + 1, y / 20);
        // Only the hero's samples are cached in GameActions for use elsewhere.
        if (actor == GameBoard.player) {
            GameActions.headTile = tile0;
            GameActions.footTile = tile2;
            GameActions.leftEdgeTile = tile4;
            GameActions.rightEdgeTile = tile5;
        }
        // This skip applies only to the player in the air (group 131072) while moving against
        // the gravity.
        if (actor == GameActions.playerObject && ((int[]) actor[0])[18] == 131072 && !ObjectController.haveSameSign(((int[]) actor[0])[13], GameActions.gravityY)) {
            return 0;
        }
        // Tile values of 12 and up are treated as solid.
        if (tile2 >= 12) {
            if (tile2 != 8 && tile2 != 9) {
                if (GameActions.gravityY >= 0) {
                    // depth starts as y's offset inside its tile: with gravity down, y = 85 gives
                    // 5; with gravity up it is 19 minus that offset.
                    depth = y % 20;
                } else {
                    depth = 19 - y % 20;
                }
                // If both trailing-side tiles are solid, dirty is cleared. Otherwise a solid tile
                // one row back means the surface is a tile further in, so 20 is added and the
                // slope checks use that tile.
                if (tile0 >= 12 && tile1 >= 12 && tile0 != 8) {
                    GameActions.dirty = false;
                } else if (tile3 >= 12 && tile0 != 8) {
                    depth += 20;
                    tile2 = tile3;
                }
                int t = ((int[]) actor[0])[7] % 20;
                int mx;
                // Slopes map x within the tile to a position from 0 to 40: tile 14 uses mx, 15
                // uses mx + 20, 16 uses 40 - mx and 17 uses 20 - mx.
                if (tile2 >= 14 && tile2 <= 17) {
                    mx = ((int[]) actor[0])[7] % 20;
                    if (tile2 != 14) {
                        if (tile2 == 15) {
                            mx = mx + 20;
                        } else if (tile2 == 16) {
                            mx = 40 - mx;
                        } else if (tile2 == 17) {
                            mx = 20 - mx;
                        }
                    }
                    // The shifts multiply mx by 148 and divide by 256, about 0.58 per pixel. mx 20
                    // gives 11 and mx 40 gives 23, so the two tiles of a slope pair rise about 23
                    // pixels over 40.
                    depth -= (mx << 7) + (mx << 4) + (mx << 2) >> 8;
                    GameActions.dirty = true;
                } else if (tile2 == 12 && ((int[]) actor[0])[13] >= 0) {
                    // Tile 12 subtracts t and tile 13 subtracts 20 - t, giving one-pixel-per-pixel
                    // ramps in opposite directions. Both apply only when the vertical velocity in
                    // slot 13 is not negative.
                    depth = depth - (20 - (20 - t));
                    GameActions.dirty = true;
                } else if (tile2 == 13 && ((int[]) actor[0])[13] >= 0) {
                    depth -= 20 - t;
                    GameActions.dirty = true;
                }
                // The result is negated under upward gravity so its sign follows the gravity
                // direction.
                if (GameActions.gravityY < 0) depth = -depth;
            }
        }
        return depth;
    }

    /**
     * Flag 2 is read and cleared on each call, so it acts as a one-call signal, while flag 1
     * remembers whether the signal was seen. Each state reacts when the signal appears or stops,
     * then moves the actor toward the linked actor's centre x and target y (in 8.8), updates its
     * position and refreshes its box.
     */
    static void updateHomingFollower(Object[] actor) {
        boolean up = GameActions.hasFlag(actor, 2);
        GameActions.clearFlag(actor, 2);
        Object[] followed = ((Object[][]) actor[8])[0];
        switch (((int[]) actor[0])[19]) {
            case 0: {
                // When the signal appears without flag 1, animation 0 starts unless the linked
                // actor is type 1, and flag 1 is set. When flag 1 is set without the signal,
                // animation 5 starts, the flag clears and the actor jumps to pendingTarget if one
                // exists.
                if (!up || GameActions.hasFlag(actor, 1)) {
                    if (!up && GameActions.hasFlag(actor, 1)) {
                        GameActions.setAnimThenState(actor, 5, 1);
                        GameActions.clearFlag(actor, 1);
                        if (GameActions.pendingTarget != null) {
                            GameActions.setPosition(actor, ((int[]) GameActions.pendingTarget[0])[7], ((int[]) GameActions.pendingTarget[0])[8]);
                        }
                    }
                } else {
                    if (((int[]) followed[0])[5] != 1) {
                        GameActions.setAnimThenState(actor, 0, 1);
                    }
                    GameActions.setFlag(actor, 1);
                }
                // In state 0, the end of the current animation advances to the next animation
                // number and moves to state 1.
                if (GameActions.hasAnimEnded(actor)) {
                    GameActions.setAnim(actor, 1 + GameActions.getAnim(actor));
                    GameActions.setStateIndex(actor, 1);
                }
                GameActions.moveToward(actor, GameActions.getCenterX(followed) << 8, GameActions.computeTargetY(followed) << 8);
                ObjectController.updatePosition(actor);
                GameActions.computeDrawBox(actor);
                break;
            }
            case 1: {
                // State 1 mirrors state 0 with the jump to pendingTarget moved to when the signal
                // appears. Animation 1 is shown then, and animation 6 when the signal stops.
                if (!up || GameActions.hasFlag(actor, 1)) {
                    if (!up && GameActions.hasFlag(actor, 1)) {
                        GameActions.setAnimThenState(actor, 6, 1);
                        GameActions.clearFlag(actor, 1);
                    }
                } else {
                    if (((int[]) followed[0])[5] != 1) {
                        GameActions.setAnim(actor, 1);
                    }
                    GameActions.setFlag(actor, 1);
                    if (GameActions.pendingTarget != null) {
                        GameActions.setPosition(actor, ((int[]) GameActions.pendingTarget[0])[7], ((int[]) GameActions.pendingTarget[0])[8]);
                    }
                }
                GameActions.moveToward(actor, GameActions.getCenterX(followed) << 8, GameActions.computeTargetY(followed) << 8);
                ObjectController.updatePosition(actor);
                GameActions.computeDrawBox(actor);
                break;
            }
        }
    }

    /**
     * Returns true when there is no usable node ahead (none linked, or its state has bit 32), and
     * false while the actor waits at or travels to a node.
     */
    public static boolean followPath(Object[] actor, boolean isPlayer, boolean force) {
        Object[] candidate;
        if ((candidate = GameActions.getPathNode(actor)) == null) return true;
        if (GameActions.hasState(candidate, 32)) return true;
        // A node in state 4 redirects to the node whose id is in its parameter 6, and that node
        // replaces the link stored through linkIndex with code 5.
        if (((int[]) candidate[0])[19] == 4) {
            candidate = GameActions.findById(((int[]) candidate[7])[6]);
            ((Object[][]) actor[8])[ObjectController.linkIndex(((int[]) actor[0])[5], 5)] = candidate;
        }
        if (candidate == null) return true;
        if (GameActions.hasState(candidate, 32)) return true;
        // Nodes in state 1 or 2 hold the actor in place without moving it.
        if (((int[]) candidate[0])[19] == 1 || ((int[]) candidate[0])[19] == 2) return false;
        // The node speeds per second become 8.8 steps per tick, then scaled by actor[0][21].
        int baseSpeed = (((int[]) candidate[7])[8] << 8) / ScreenLayout.TICK_RATE;
        int speedGain = (((int[]) candidate[7])[9] << 8) / ScreenLayout.TICK_RATE;
        // moveWithSpeed returning false means the node is not reached yet, and the speed is the
        // base plus the gain times slot 21.
        if (!GameActions.moveWithSpeed(actor, ((int[]) candidate[0])[14], ((int[]) candidate[0])[15], baseSpeed + speedGain * ((int[]) actor[0])[21])) return false;
        // When node parameter 7 is zero (and the actor is not type 46), the link simply advances
        // to the next node without snapping. The return is true only if that node is missing or
        // has bit 32 set.
        if (((int[]) candidate[7])[7] == 0 && ((int[]) actor[0])[5] != 46) {
            Object[] nextCandidate = GameActions.findById(((int[]) candidate[7])[6]);
            ((Object[][]) actor[8])[ObjectController.linkIndex(((int[]) actor[0])[5], 5)] = nextCandidate;
            if (nextCandidate == null) return true;
            if (GameActions.hasState(nextCandidate, 32)) return true;
            return false;
        }
        if (GameActions.hasFlag(actor, 1)) {
            // With flag 1, slot 0 is saved and written back after setPosition, so the snap leaves
            // that value as it was.
            int startX = ((int[]) actor[0])[0];
            GameActions.setPosition(actor, ((int[]) candidate[0])[7], ((int[]) candidate[0])[8]);
            ((int[]) actor[0])[0] = startX;
            // If the player stands on this actor, it is carried so its bottom stays one
            // pixel below this actor's top.
            if (((Object[][]) GameActions.playerObject[8])[ObjectController.linkIndex(((int[]) GameActions.playerObject[0])[5], 3)] == actor &&
                    !GameActions.isJumpRising(((int[]) GameActions.playerObject[0])[19]) &&
                    ((int[]) GameActions.playerObject[0])[19] != 5) {
                GameActions.setY(GameActions.playerObject, ((int[]) GameActions.playerObject[0])[8] - ((int[]) GameActions.playerObject[9])[3] + ((int[]) actor[9])[1] + 1);
            }
        } else {
            GameActions.setPosition(actor, ((int[]) candidate[0])[7], ((int[]) candidate[0])[8]);
        }
        // A reached node is put in state 2, so later calls stop at the state check above until its
        // state changes.
        GameActions.setStateIndex(candidate, 2);
        GameActions.computeDrawBox(actor);
        return false;
    }

    public static boolean handleTimedBomb(Object[] actor, int eventId) {
        // Work slot 5 enables moveWithCollision. The collision steps run on every call, whatever
        // the event id.
        if (((int[]) actor[6])[5] == 1) {
            ObjectController.moveWithCollision(actor, true);
        }
        GameActions.resolveCollision(actor, false, true);
        switch (eventId) {
            case -2:
            case -1: {
                ((int[]) actor[6])[0] = ((int[]) actor[7])[6];
                ((int[]) actor[6])[1] = ((int[]) actor[7])[7] << 8;
                ((int[]) actor[6])[2] = ((int[]) actor[7])[8] << 8;
                ((int[]) actor[6])[5] = ((int[]) actor[7])[11];
                GameActions.setTimer(actor, ((int[]) actor[7])[9]);
                ((int[]) actor[6])[4] = ((int[]) actor[7])[10];
                GameActions.setVelocity(actor, ((int[]) actor[6])[1], ((int[]) actor[6])[2]);
                break;
            }
            case 0: {
                GameActions.computeDrawBox(actor);
                // The stored velocity is applied again on every event 0, so the actor keeps a
                // constant drift.
                GameActions.setVelocity(actor, ((int[]) actor[6])[1], ((int[]) actor[6])[2]);
                Object[] other;
                // Any other live actor of type 62 whose box overlaps this one has both timers
                // zeroed, so the two go off together.
                for (int k = 0; k < GameActions.liveActors.length && (other = GameActions.liveActors[k]) != null; k++) {
                    GameActions.computeDrawBox(other);
                    if (other != actor && ((int[]) other[0])[5] == 62 && GameActions.rectsOverlap((int[]) actor[9], (int[]) other[9])) {
                        GameActions.setTimer(actor, 0);
                        GameActions.setTimer(other, 0);
                    }
                }
                // At a timer of zero or less the actor stops, shows animation 1, spawns an
                // explosion with argument 3 if slot 4 is set, and is removed.
                if (GameActions.getTimer(actor) <= 0) {
                    GameActions.stopMotion(actor);
                    GameActions.setAnim(actor, 1);
                    if (((int[]) actor[6])[4] != 0) {
                        GameActions.spawnExplosion(actor, 3);
                    }
                    GameActions.kill(actor);
                }
                break;
            }
            case 1002: {
                if (((int[]) actor[6])[0] == 0) {
                    // Event 1002 shortens the timer by 30, but only when work slot 0 is zero.
                    GameActions.setTimer(actor, GameActions.getTimer(actor) - 30);
                }
                break;
            }
        }
        // Contact with the player sends event 1003 with code 106 and ends the timer.
        if (GameActions.playerObject != null && GameActions.rectsOverlap((int[]) actor[9], (int[]) GameActions.playerObject[9])) {
            // This runs after the switch, so a zeroed timer sets off the bomb at the next event 0,
            // not this one.
            GameActions.applyCommand(GameActions.playerObject, 1003, 106, 0, 0, actor);
            GameActions.setTimer(actor, 0);
        }
        return true;
    }
}
