import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

// The game board: the level (tiles, objects, rooms), the camera, the frame loop of each screen,
// the keys, sound and the save buffer.
final class GameBoard extends AppCanvas implements CommandListener {

    // Screens (AppCanvas.state).
    static final int SCREEN_PLAY = 17;
    static final int SCREEN_CONTINUE = 24;
    static final int SCREEN_STAGE_END = 25;

    private static MIDlet midlet;
    private static javax.microedition.lcdui.Display display;
    private static Command exitCommand;
    private static Command linkCommand;

    // ---- level ----
    /**
     * The raw bytes of the loaded level; null until the first level is loaded.
     */
    static byte[] level;
    static int levelIndex;
    /**
     * Level mode by level index: 0 platform, 2 flight.
     */
    static int[] levelModes;
    private static int[] levelIds;
    /**
     * Tile codes of the loaded level, row by row, one byte per 20-pixel cell.
     */
    static byte[] cachedTiles;
    private static int tilesWide;
    private static int tilesHigh;
    static int mapWidth;
    static int mapHeight;
    /**
     * The map rect in pixels; the camera never leaves it.
     */
    static int[] scrollBounds = new int[4];
    static Route[] routes;
    static Object[] player;
    /**
     * The zone object named by the level's zone line, or null.
     */
    static Object[] zoneObject;
    static boolean tutorial;
    static int difficulty;
    static boolean useAltSprite;
    static int enemiesKilled;

    // ---- camera ----
    static int cameraX;
    static int cameraY;
    static int viewWidth = ScreenLayout.SCREEN_WIDTH;
    static int viewHeight = ScreenLayout.SCREEN_HEIGHT;
    /**
     * The camera rect {left, top, right, bottom} in world pixels, kept in step with cameraX/Y.
     */
    static int[] viewRect = new int[4];
    static final int Y_INDEX = 1;
    static final int SNAP_INDEX = 2;
    static final int SPEED_INDEX = 3;
    /**
     * The last ordinary camera request: x, y, snapped axes, speed.
     */
    static int[] followRequest = new int[4];
    /**
     * The camera object the camera code follows with; its flags 2 and 4 scroll the view by
     * scrollOffset each frame, horizontally and vertically.
     */
    static Object[] camera;
    static int cameraSpeed;
    static int lastPlayerX;
    static Object[] focusActor;
    static Object[] obstacle;
    static int scrollOffset;
    private static int[] cameraRequest = new int[4];
    private static int requestPriority = -1;
    /**
     * True while gravity pulls upward; the view then keeps more room below the player.
     */
    private static boolean gravityUp;
    private static int[] savedClip = new int[4];

    // ---- rooms ----
    static Object[] currentRoom;
    /**
     * Frames since the player entered the current room.
     */
    static int roomFrames;
    private static boolean roomByView;
    /**
     * The board mode set by the level's gadgets (27 holds a lift's ride); a new room clears it.
     */
    static int currentMode;

    // ---- clocks ----
    static int frameCount;
    /**
     * Play time in milliseconds; it stops while the game is paused.
     */
    static long elapsedTime;
    static long lastPickupSoundTime;
    static boolean refreshNeeded;
    private static boolean restarting;

    // ---- save ----
    static byte[] saveData = new byte[192];
    /**
     * The id of the checkpoint object the save was made at, -1 for none.
     */
    static int checkpointId = -1;

    // ---- scripted scene state, reset with each level ----
    static Object[] activeScene;
    static Object[] pendingScene;
    static int eventTimer;
    static int eventStep;
    static int eventCount;
    static boolean eventRunning;
    static int targetId;
    static int pendingKey;

    // ---- markers and messages ----
    static int visitedAreaCount;
    static boolean markerActive;
    static int markerIndex;
    private static int markerBank;
    private static int markerAnchor;
    private static int markerX;
    private static int markerY;
    private static int markerFrames;

    // ---- level change ----
    private static int nextLevel;
    private static boolean carryPlayer;
    // The level was entered with the player's values from saveData (carried from the last level).
    private static boolean levelRestorable;
    private static boolean endWaitsKey;
    private static boolean endShowsStage;
    private static boolean endShowsScore;
    private static int endFrames;

    // ---- music ----
    private static int[] musicQueue = new int[8];
    private static int musicCount;
    private static boolean musicLoops;
    private static boolean musicStops;
    private static int musicStep;
    // Root, major third, fifth and octave of a track's key, in semitones.
    private static final int[] ARPEGGIO = {0, 4, 7, 12};

    // ---- HUD ----
    private static String hudText = "";
    private static int hudScore;
    private static int hudAmmo;
    private static int hudWeapon;

    GameBoard(MIDlet m, javax.microedition.lcdui.Display d) {
        midlet = m;
        display = d;
        exitCommand = new Command("Exit", Command.EXIT, 1);
        addCommand(exitCommand);
        if (Config.enabled) {
            linkCommand = new Command("More games", Command.SCREEN, 2);
            addCommand(linkCommand);
        }
        setCommandListener(this);
    }

    /**
     * Builds the board once: the sprites, the type groups, the level table, the first level.
     */
    void init() {
        routes = Route.loadAll();
        GameActions.buildTypeGroupMasks();
        camera = GameActions.createTemplate();
        int count = 0;
        // Levels are counted up to the first missing resource, so level files must be numbered
        // from 0 without a gap.
        while (readResource(levelName(count)) != null) {
            count++;
        }
        levelIds = new int[count];
        levelModes = new int[count];
        for (int i = 0; i < count; i++) {
            byte[] data = readResource(levelName(i));
            levelIds[i] = header(data, "id");
            levelModes[i] = header(data, "mode");
        }
        // startStage counts from 1, level indices from 0.
        loadLevel(Settings.startStage - 1, false);
    }

    /**
     * Shows the board and starts the loop unless it runs; after a pause play goes on from where it
     * stopped.
     */
    void start() {
        // Setting the canvas again while it is current makes the host hide and show it, and that
        // hide would pause the game once more.
        if (display.getCurrent() != this) {
            display.setCurrent(this);
        }
        if (wasPaused) {
            resume();
        }
        startLoop();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            state = -1;
        } else if (c == linkCommand) {
            PlatformLauncher.setLaunchTarget(GloftNV3M.instance, midlet.getAppProperty("Link-URL"));
            new Thread(new PlatformLauncher()).start();
        }
    }

    // ================================================================ frame loop

    void tick() {
        switch (state) {
            case SCREEN_PLAY:
                playFrame();
                break;
            case SCREEN_CONTINUE:
                if (firePressed()) {
                    // Back to the last checkpoint when one was reached, else to the level start.
                    loadLevel(levelIndex, checkpointId != -1 || levelRestorable);
                }
                break;
            case SCREEN_STAGE_END:
                endFrames++;
                // Without a key wait the end screen stays 40 frames, 40 × 60 = 2400 ms.
                if (endWaitsKey ? firePressed() : endFrames >= 40) {
                    if (nextLevel < 0) {
                        loadLevel(0, false);
                    } else {
                        loadLevel(nextLevel, carryPlayer);
                    }
                }
                break;
        }
        // Hits are dropped after every frame of every screen, so a press acts in one frame only.
        keysHit = 0;
    }

    private static boolean firePressed() {
        return (keysHit & K_FIRE) != 0;
    }

    private static void playFrame() {
        latchKeys();
        frameCount++;
        elapsedTime += FRAME_MS;

        // Room tracking: leaving the room's box deselects it, and the room the player is in then
        // respawns its objects and becomes the list of live objects.
        GameActions.checkRoomExit();
        if (currentRoom == null) {
            GameActions.findRoomAt(((int[]) player[0])[7], ((int[]) player[0])[8]);
            if (currentRoom != null) {
                enterRoom();
            }
        }
        roomFrames++;

        GameActions.collectVisible();
        int count = 0;
        Object[] obj;
        // The live actors: the visible objects of the hittable, lockable type group.
        for (int i = 0; (obj = GameActions.visibleObjects[i]) != null; i++) {
            // Objects with state 4096 are neither live actors nor updated.
            if (GameActions.isInTypeGroup(obj, 2) && !GameActions.hasState(obj, 4096)) {
                GameActions.liveActors[count++] = obj;
            }
        }
        // The lists end at the first null, so liveActors needs one slot more than the objects it
        // can hold.
        GameActions.liveActors[count] = null;

        for (int i = 0; (obj = GameActions.visibleObjects[i]) != null; i++) {
            if (!GameActions.hasState(obj, 4096)) {
                GameActions.updateState(obj);
            }
        }
        GameActions.updatePooled();

        // The player's own tick has asked the camera to follow (GameActions.updateCamera); a
        // scripted scroll (command 14: camera flag 2 across, 4 down) takes over while it runs.
        if (scrollOffset != 0 && GameActions.hasFlag(camera, 2 | 4)) {
            moveCamera(cameraX + (GameActions.hasFlag(camera, 2) ? scrollOffset : 0),
                    cameraY + (GameActions.hasFlag(camera, 4) ? scrollOffset : 0), Math.abs(scrollOffset), 0, 2);
        }
        refreshView();
        // restarting is true only until the end of the first play frame after a restore.
        restarting = false;

        // markerFrames counts down once a frame; placeMarker starts it at 50.
        if (markerActive && --markerFrames <= 0) {
            markerActive = false;
        }
        playMusic();
    }

    private static void enterRoom() {
        roomFrames = 0;
        currentMode = 0;
        GameActions.initRoom();
        GameActions.buildRoomList();
    }

    // Key bits (AppCanvas key indices) of the keypad digits and the joystick.
    private static final int K_UP = 1 << 1;
    private static final int K_DOWN = 1 << 2;
    private static final int K_LEFT = 1 << 3;
    private static final int K_RIGHT = 1 << 4;
    /**
     * FIRE is the joystick fire (index 5) or the '5' key (index 6 + 5 = 11).
     */
    private static final int K_FIRE = 1 << 5 | 1 << 11;
    private static final int K_1 = 1 << 7;
    private static final int K_2 = 1 << 8;
    private static final int K_3 = 1 << 9;
    private static final int K_4 = 1 << 10;
    private static final int K_6 = 1 << 12;
    private static final int K_7 = 1 << 13;
    private static final int K_8 = 1 << 14;
    private static final int K_9 = 1 << 15;

    /**
     * Keys held or tapped since the last frame become the flags the player code reads. Each
     * keypad digit 1..9 has its flag; the joystick stands in for the digits, a diagonal for the
     * corner digit and both digits beside it (so '1' or UP+LEFT also count as '2' and '4'). A
     * keypad flag is set by a press and dropped on release, so takeLatchedKeys can consume a press; the
     * direction flags follow the keys held.
     */
    private static void latchKeys() {
        int keys = keysHeld | keysHit;
        // && binds tighter than ||, so a corner is its digit or both of its joystick directions.
        boolean upLeft = (keys & K_1) != 0 || (keys & K_UP) != 0 && (keys & K_LEFT) != 0;
        boolean upRight = (keys & K_3) != 0 || (keys & K_UP) != 0 && (keys & K_RIGHT) != 0;
        boolean downLeft = (keys & K_7) != 0 || (keys & K_DOWN) != 0 && (keys & K_LEFT) != 0;
        boolean downRight = (keys & K_9) != 0 || (keys & K_DOWN) != 0 && (keys & K_RIGHT) != 0;
        boolean up = (keys & (K_UP | K_2 | K_1 | K_3)) != 0;
        boolean down = (keys & (K_DOWN | K_8 | K_7 | K_9)) != 0;
        boolean left = (keys & (K_LEFT | K_4 | K_1 | K_7)) != 0;
        boolean right = (keys & (K_RIGHT | K_6 | K_3 | K_9)) != 0;
        boolean fire = (keys & K_FIRE) != 0;

        GameActions.upLeftLatched = latch(GameActions.upLeftLatched, upLeft, K_1 | K_UP | K_LEFT);
        GameActions.upLatched = latch(GameActions.upLatched, up, K_2 | K_1 | K_3 | K_UP);
        GameActions.upRightLatched = latch(GameActions.upRightLatched, upRight, K_3 | K_UP | K_RIGHT);
        GameActions.leftLatched = latch(GameActions.leftLatched, left, K_4 | K_1 | K_7 | K_LEFT);
        GameActions.fireLatched = latch(GameActions.fireLatched, fire, K_FIRE);
        GameActions.rightLatched = latch(GameActions.rightLatched, right, K_6 | K_3 | K_9 | K_RIGHT);
        GameActions.downLeftLatched = latch(GameActions.downLeftLatched, downLeft, K_7 | K_DOWN | K_LEFT);
        GameActions.downLatched = latch(GameActions.downLatched, down, K_8 | K_7 | K_9 | K_DOWN);
        GameActions.downRightLatched = latch(GameActions.downRightLatched, downRight, K_9 | K_DOWN | K_RIGHT);

        GameActions.rightHeld = right;
        GameActions.leftHeld = left;
        GameActions.upHeld = up;
        GameActions.upOnlyHeld = up && !left && !right;
        GameActions.upLeftHeld = upLeft;
        GameActions.upRightHeld = upRight;
        GameActions.downOnlyHeld = down && !left && !right;
        GameActions.downLeftHeld = downLeft;
        GameActions.downRightHeld = downRight;

        GameActions.releaseFire();
        // Fire is asked for only on the frame of a new press; releaseFire runs every frame before
        // it.
        if ((keysHit & K_FIRE) != 0) {
            GameActions.requestFire();
        }
        GameActions.fireHeld = fire;
    }

    /**
     * A keypad flag stays while its keys are held and is set again by a new press of one of them.
     */
    private static boolean latch(boolean flag, boolean held, int keys) {
        // A flag that was consumed, or that was not set, stays false while its keys are only held.
        // For example, a digit held through a frame that dropped its flag needs a new press.
        return held && (flag || (keysHit & keys) != 0);
    }

    // ================================================================ drawing

    void draw() {
        Graphics g = MainCanvas.graphics;
        // The clip is reset before drawing, since the previous drawing may have left a smaller
        // one.
        g.setClip(0, 0, viewWidth, viewHeight);
        g.setColor(0x203040);
        g.fillRect(0, 0, viewWidth, viewHeight);
        if (level == null) {
            return;
        }
        Sprite.layerOffsets[0][13] = cameraX;
        Sprite.layerOffsets[0][14] = cameraY;
        drawTiles(g);
        GameActions.drawObjects();
        g.setClip(0, 0, viewWidth, viewHeight);
        drawHud(g);
        if (state == SCREEN_CONTINUE) {
            drawPanel(g, "CONTINUE?", "PRESS 5", null);
        } else if (state == SCREEN_STAGE_END) {
            drawPanel(g, nextLevel < 0 ? "THE END" : endShowsStage ? "STAGE CLEAR" : "NEXT AREA",
                    endShowsScore ? "ENEMIES " + enemiesKilled + "  TIME " + elapsedTime / 1000 : null,
                    endWaitsKey ? "PRESS 5" : null);
        }
    }

    private static void drawTiles(Graphics g) {
        // The last cell is inclusive and covers the part cell at the right and bottom edge. For
        // example, cameraX 30 and width 240 draw cells 1..13, pixels 20..279.
        int firstX = cameraX / 20;
        int firstY = cameraY / 20;
        int lastX = (cameraX + viewWidth) / 20;
        int lastY = (cameraY + viewHeight) / 20;
        for (int ty = firstY; ty <= lastY; ty++) {
            for (int tx = firstX; tx <= lastX; tx++) {
                int code = tileAt(tx, ty);
                int color = tileColor(code);
                if (color >= 0) {
                    int x = tx * 20 - cameraX;
                    int y = ty * 20 - cameraY;
                    g.setColor(color);
                    if (code >= 14 && code <= 17) {
                        // Slopes: the half of the cell under the slope line.
                        if ((code & 1) == 0) {
                            g.fillTriangle(x, y + 20, x + 20, y + 20, x + 20, y);
                        } else {
                            g.fillTriangle(x, y, x, y + 20, x + 20, y + 20);
                        }
                    } else {
                        g.fillRect(x, y, 20, 20);
                    }
                }
            }
        }
    }

    private static int tileColor(int code) {
        // The order matters: 28 must be tested before the range from 20. Codes 0, 3..11 and
        // negative bytes return -1 and are not drawn.
        if (code == 1) {
            return 0x304878;
        }
        if (code == 2) {
            return 0x601010;
        }
        if (code == 28) {
            return 0xc02020;
        }
        if (code >= 20) {
            return 0x808890;
        }
        if (code >= 12) {
            return 0x8a6a3a;
        }
        return -1;
    }

    private static void drawHud(Graphics g) {
        int[] values = (int[]) player[6];
        // The text is built again only when a drop asks for it (the player's counter [10] grew) or
        // the ammo shown is stale.
        if (refreshNeeded || values[10] != hudScore || values[36] != hudAmmo || values[35] != hudWeapon) {
            refreshNeeded = false;
            hudScore = values[10];
            hudAmmo = values[36];
            hudWeapon = values[35];
            hudText = "SCORE " + values[10] + (hudWeapon != 0 ? "  AMMO " + hudAmmo : "");
        }
        int max = GameActions.getMaxHealth(player);
        g.setColor(0xffffff);
        g.drawRect(4, 4, 82, 7);
        g.setColor(0x20c040);
        // The bar is 81 pixels at full health. For example, 50 of 100 fills 40.
        g.fillRect(5, 5, GameActions.getHealth(player) * 81 / max, 6);
        g.setColor(0xffffff);
        g.drawString(hudText, 92, 1, Graphics.TOP | Graphics.LEFT);
        if (markerActive) {
            g.drawString(getString(markerBank, markerIndex), markerX, markerY, markerAnchor);
        }
    }

    private static void drawPanel(Graphics g, String title, String line, String prompt) {
        int cx = viewWidth >> 1;
        int cy = viewHeight >> 1;
        g.setColor(0);
        g.fillRect(cx - 100, cy - 40, 200, 80);
        g.setColor(0xffffff);
        g.drawRect(cx - 100, cy - 40, 199, 79);
        g.drawString(title, cx, cy - 32, Graphics.TOP | Graphics.HCENTER);
        if (line != null) {
            g.drawString(line, cx, cy - 10, Graphics.TOP | Graphics.HCENTER);
        }
        if (prompt != null) {
            g.drawString(prompt, cx, cy + 14, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // ================================================================ tiles

    static int tileAt(int tx, int ty) {
        // Below the map counts as tile 2 even outside the sides, beyond the sides as tile 20, and
        // above the map as empty. For example, tileAt(-1, tilesHigh) is 2.
        if (ty >= tilesHigh) {
            return 2;
        }
        if (tx < 0 || tx >= tilesWide) {
            return 20;
        }
        if (ty < 0) {
            return 0;
        }
        return cachedTiles[ty * tilesWide + tx];
    }

    // ================================================================ camera

    /**
     * Asks the camera to go to (x, y): each axis moves at most speed pixels a frame, or jumps when
     * its bit is in snapAxes (1 x, 2 y). Of the requests of one frame the one with the highest
     * priority wins; ordinary requests (priority 0) are also kept in followRequest for the camera
     * zones. The camera moves when refreshView runs, at the latest at the end of the frame.
     */
    static void moveCamera(int x, int y, int speed, int snapAxes, int priority) {
        if (priority == 0) {
            if (gravityUp) {
                // With gravity up, the target lies half a view lower. For example, a 320-high view
                // adds 160.
                y += viewHeight >> 1;
            }
            followRequest[0] = x;
            followRequest[Y_INDEX] = y;
            followRequest[SNAP_INDEX] = snapAxes;
            followRequest[SPEED_INDEX] = speed;
        }
        // The test is >=, so among requests of equal priority the last of the frame wins.
        if (priority >= requestPriority) {
            requestPriority = priority;
            cameraRequest[0] = x;
            cameraRequest[1] = y;
            cameraRequest[2] = snapAxes;
            cameraRequest[3] = speed;
        }
    }

    /**
     * Moves the camera by the winning request of this frame, if any, and brings viewRect in step.
     */
    static void refreshView() {
        if (requestPriority >= 0) {
            int speed = cameraRequest[3];
            // A snapped axis gets speed -1, which step turns into a jump to the target.
            int x = step(cameraX, cameraRequest[0], (cameraRequest[2] & 1) != 0 ? -1 : speed);
            int y = step(cameraY, cameraRequest[1], (cameraRequest[2] & 2) != 0 ? -1 : speed);
            // The camera is clamped to scrollBounds. On a map narrower than the view, the left
            // bound wins and x is 0.
            x = Math.max(scrollBounds[0], Math.min(x, scrollBounds[2] - viewWidth));
            y = Math.max(scrollBounds[1], Math.min(y, scrollBounds[3] - viewHeight));
            // The camera's speed ramp starts again once it has caught up with its target.
            if (x == cameraRequest[0] && y == cameraRequest[1]) {
                cameraSpeed = 0;
            }
            cameraX = x;
            cameraY = y;
            // The request is used up; without a new one next frame the camera stands still.
            requestPriority = -1;
        }
        viewRect[0] = cameraX;
        viewRect[1] = cameraY;
        viewRect[2] = cameraX + viewWidth;
        viewRect[3] = cameraY + viewHeight;
    }

    private static int step(int from, int to, int speed) {
        if (speed < 0) {
            return to;
        }
        if (to > from) {
            return Math.min(to, from + speed);
        }
        return Math.max(to, from - speed);
    }

    static void resetView() {
        requestPriority = -1;
        followRequest[0] = cameraX;
        followRequest[Y_INDEX] = cameraY;
        followRequest[SNAP_INDEX] = 0;
        followRequest[SPEED_INDEX] = 0;
        cameraSpeed = 0;
        // -1 matches no player x.
        lastPlayerX = -1;
        scrollOffset = 0;
        gravityUp = false;
        if (camera != null) {
            ((int[]) camera[0])[17] = 0;
        }
    }

    /**
     * Keeps the clip of the Graphics being drawn on, for restoreClip after a clipped drawing.
     */
    static void saveClip() {
        Graphics g = MainCanvas.graphics;
        savedClip[0] = g.getClipX();
        savedClip[1] = g.getClipY();
        savedClip[2] = g.getClipWidth();
        savedClip[3] = g.getClipHeight();
    }

    static void restoreClip() {
        MainCanvas.graphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

    static void setFocus(Object[] obj) {
        focusActor = obj;
    }

    static void setGravityUp() {
        gravityUp = true;
    }

    static void setGravityDown() {
        gravityUp = false;
    }

    /**
     * The view takes the side of gravity from gravityY again, after a gravity zone has let go.
     */
    static void updateGravity() {
        gravityUp = GameActions.gravityY < 0;
    }

    static boolean skipShadows() {
        // Flight levels have no ground to cast a shadow on.
        return levelModes[levelIndex] == 2;
    }

    // ================================================================ rooms

    static void enableRoomByView() {
        roomByView = true;
    }

    static void disableRoomByView() {
        roomByView = false;
    }

    /**
     * A room flagged 64 lives by the view instead of by the room: every object near the camera is
     * updated.
     */
    static boolean isRoomByView() {
        return roomByView;
    }

    static void setMode(int mode) {
        currentMode = mode;
    }

    /**
     * The boss takes the board's obstacle slot each tick: its body is the region isOutsideBossBody and
     * overlapsBossBody test.
     */
    static void setObstacle(Object[] actor) {
        obstacle = actor;
    }

    /**
     * Marks the screen-sized area at (x, y) as visited; GameActions.visitedAreas holds one bit per area,
     * 32 areas across and 16 down.
     */
    static void markVisited(int x, int y) {
        // Example with a 240 × 320 view: point (500, 700) is column 2, row 2, area 66, so bit 2 of
        // byte 8. The masks wrap larger maps onto the same 512 bits.
        int area = (y / viewHeight & 15) * 32 + (x / viewWidth & 31);
        // Each area counts once in visitedAreaCount.
        if ((GameActions.visitedAreas[area >> 3] & 1 << (area & 7)) == 0) {
            GameActions.visitedAreas[area >> 3] |= 1 << (area & 7);
            visitedAreaCount++;
        }
    }

    /**
     * Shows text markerIndex of bank at screen point (x, y) for three seconds (command 64). The
     * anchor is a Graphics anchor, 0 for the top centre.
     */
    static void placeMarker(int anchor, int bank, int x, int y) {
        markerBank = bank;
        markerAnchor = anchor == 0 ? Graphics.TOP | Graphics.HCENTER : anchor;
        markerX = x;
        markerY = y;
        // 3000 / 60 = 50 frames.
        markerFrames = 3000 / FRAME_MS;
    }

    /**
     * Per-level board state back to its start.
     */
    static void clear() {
        currentRoom = null;
        focusActor = null;
        obstacle = null;
        zoneObject = null;
        roomFrames = 0;
        roomByView = false;
        currentMode = 0;
        markerActive = false;
        enemiesKilled = 0;
    }

    /**
     * Empties the room and visibility caches with the pools.
     */
    static void clearCache() {
        currentRoom = null;
        GameActions.roomIds[0] = -1;
        GameActions.roomObjects[0] = null;
        GameActions.visibleObjects[0] = null;
    }

    // ================================================================ clocks and screens

    static long currentTime() {
        return elapsedTime;
    }

    static boolean isRestarting() {
        return restarting;
    }

    static void setScreen(int screen) {
        state = screen;
        stopMusic();
    }

    // ================================================================ level change

    /**
     * The level whose id line holds id, or -1 when no level has it.
     */
    static int findLevelIndex(int id) {
        for (int i = 0; i < levelIds.length; i++) {
            if (levelIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ends this level and goes to level index (-1: the game is over and starts again). The stage
     * end screen waits for a key when waitKey is set. Unless dropCarriedPlayer ran, the player keeps its
     * values in the next level.
     */
    static void endLevel(int index, boolean waitKey, boolean endStage, boolean showScore) {
        nextLevel = index;
        endWaitsKey = waitKey;
        endShowsStage = endStage;
        endShowsScore = showScore;
        endFrames = 0;
        if (carryPlayer) {
            // The carried save holds no checkpoint, so the next level starts the player where its
            // own file puts it.
            checkpointId = -1;
            GameActions.saveState();
        }
        setScreen(SCREEN_STAGE_END);
    }

    static void dropCarriedPlayer() {
        carryPlayer = false;
    }

    // ================================================================ level loading

    private static String levelName(int index) {
        return "/level" + index + ".txt";
    }

    /**
     * Loads level index. With restore the objects get event -2 instead of -1: the player takes its
     * values back from saveData and stands at the checkpoint the save was made at.
     */
    static void loadLevel(int index, boolean restore) {
        GameActions.resetAll();
        GameActions.flushLists();

        byte[] data = readResource(levelName(index));
        levelIndex = index;
        level = data;
        int[] rooms = new int[0];
        int zone = -1;
        char[] legend = new char[0];
        int[] codes = new int[0];
        // The map may have at most 64 rows; more overflow these arrays.
        int[] rowStart = new int[64];
        int[] rowLength = new int[64];
        int rowCount = 0;
        boolean inMap = false;

        // First pass: header, legend and map rows.
        int pos = 0;
        while (pos < data.length) {
            int end = lineEnd(data, pos);
            String line = new String(data, pos, end - pos).trim();
            if (inMap) {
                if (line.equals("end")) {
                    inMap = false;
                } else {
                    // Rows are kept as byte offsets into data and read as single-byte characters.
                    rowStart[rowCount] = pos;
                    rowLength[rowCount] = line.length();
                    rowCount++;
                }
            } else if (line.equals("map")) {
                inMap = true;
            } else if (line.startsWith("tile ")) {
                char[] l = new char[legend.length + 1];
                int[] c = new int[codes.length + 1];
                System.arraycopy(legend, 0, l, 0, legend.length);
                System.arraycopy(codes, 0, c, 0, codes.length);
                // A tile line is "tile C n": C is the map character at index 5, and n is its code.
                // For example, "tile # 1" makes '#' tile 1.
                l[legend.length] = line.charAt(5);
                c[codes.length] = numbers(line.substring(6))[0];
                legend = l;
                codes = c;
            } else if (line.startsWith("rooms ")) {
                rooms = numbers(line.substring(6));
            } else if (line.startsWith("zone ")) {
                zone = numbers(line.substring(5))[0];
            }
            pos = end + 1;
        }

        tilesHigh = rowCount;
        tilesWide = 0;
        for (int i = 0; i < rowCount; i++) {
            // The map is as wide as its longest row; shorter rows end in code 0.
            tilesWide = Math.max(tilesWide, rowLength[i]);
        }
        cachedTiles = new byte[tilesWide * tilesHigh];
        for (int ty = 0; ty < rowCount; ty++) {
            for (int tx = 0; tx < rowLength[ty]; tx++) {
                char ch = (char) data[rowStart[ty] + tx];
                // There is no break, so a character listed twice takes its last code. Characters
                // not in the legend stay 0.
                for (int k = 0; k < legend.length; k++) {
                    if (legend[k] == ch) {
                        cachedTiles[ty * tilesWide + tx] = (byte) codes[k];
                    }
                }
            }
        }
        mapWidth = tilesWide * 20;
        mapHeight = tilesHigh * 20;
        scrollBounds[0] = 0;
        scrollBounds[1] = 0;
        scrollBounds[2] = mapWidth;
        scrollBounds[3] = mapHeight;

        // Second pass: the objects, in file order.
        pos = 0;
        while (pos < data.length) {
            int end = lineEnd(data, pos);
            String line = new String(data, pos, end - pos).trim();
            if (line.startsWith("obj ")) {
                int[] values = numbers(line.substring(4));
                // The first number is the type or kind, the rest are the init values.
                int[] init = new int[values.length - 1];
                System.arraycopy(values, 1, init, 0, init.length);
                GameActions.createObjectOfType(values[0], init);
            } else if (line.startsWith("node ")) {
                // Script nodes: kind, then {id, one-shot, target id, command, x, y, z, next id}.
                int[] values = numbers(line.substring(5));
                int[] init = new int[values.length - 1];
                System.arraycopy(values, 1, init, 0, init.length);
                GameActions.createScriptNode(values[0], init);
            }
            pos = end + 1;
        }

        for (int i = 0; i < rooms.length; i++) {
            GameActions.roomIds[i] = rooms[i];
        }
        // The list ends at -1, so roomIds needs one slot more than the level's rooms.
        GameActions.roomIds[rooms.length] = -1;
        // zone stays -1 when the level has no zone line.
        zoneObject = GameActions.findById(zone);

        // Every object exists before the first is initialised, since they look each other up.
        int count = 0;
        for (Object[] obj = GameActions.objectLists[1]; obj != null; obj = (Object[]) obj[2]) {
            count++;
        }
        Object[][] all = new Object[count][];
        count = 0;
        for (Object[] obj = GameActions.objectLists[1]; obj != null; obj = (Object[]) obj[2]) {
            all[count++] = obj;
        }
        // The level is built anew, so every object gets its full init (-1); on a restore the player
        // gets -2, which reads its values back from saveData before its own init.
        for (int i = 0; i < count; i++) {
            ObjectController.handleEvent(all[i], restore && all[i] == player ? -2 : -1, 0, 0);
        }
        if (restore) {
            Object[] mark = GameActions.findById(checkpointId);
            if (mark != null) {
                GameActions.setPosition(player, ((int[]) mark[0])[7], ((int[]) mark[0])[8]);
                GameActions.computeDrawBox(player);
            }
        } else {
            checkpointId = -1;
            elapsedTime = 0;
        }
        // Each load carries the player again, so only a dropCarriedPlayer during this level stops
        // the carry.
        carryPlayer = true;
        restarting = restore;
        levelRestorable = restore;
        // The HUD text is built for the new player even where its values equal the last ones shown.
        refreshNeeded = true;

        // The camera puts the player at the horizontal middle and three quarters down. Snapping
        // both axes (3) makes it jump there, and refreshView then clamps it to the map.
        cameraX = ((int[]) player[0])[7] - (viewWidth >> 1);
        cameraY = ((int[]) player[0])[8] - (viewHeight * 3 >> 2);
        moveCamera(cameraX, cameraY, 0, 3, 0);
        refreshView();
        // lastPlayerX starts at the player's x, not at the -1 of resetView.
        lastPlayerX = ((int[]) player[0])[7];

        GameActions.findRoomAt(((int[]) player[0])[7], ((int[]) player[0])[8]);
        if (currentRoom != null) {
            enterRoom();
        }
        // The key that left the last screen does not act in the new level.
        keysHeld = 0;
        keysHit = 0;
        state = SCREEN_PLAY;
    }

    private static int lineEnd(byte[] data, int pos) {
        // Lines end at '\n'; the trim of each line drops a '\r' before it.
        while (pos < data.length && data[pos] != '\n') {
            pos++;
        }
        return pos;
    }

    /**
     * The whole numbers of a space-separated list.
     */
    private static int[] numbers(String text) {
        // A list holds at most 32 numbers. Double spaces give no empty number, and a word that is
        // no number throws NumberFormatException.
        int[] values = new int[32];
        int count = 0;
        int pos = 0;
        text = text.trim();
        while (pos < text.length()) {
            int end = text.indexOf(' ', pos);
            if (end < 0) {
                end = text.length();
            }
            if (end > pos) {
                values[count++] = Integer.parseInt(text.substring(pos, end));
            }
            pos = end + 1;
        }
        int[] result = new int[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }

    /**
     * The number after a header word ("id 7"), 0 when the level has no such line.
     */
    private static int header(byte[] data, String word) {
        int pos = 0;
        while (pos < data.length) {
            int end = lineEnd(data, pos);
            String line = new String(data, pos, end - pos).trim();
            // The first matching line wins.
            if (line.startsWith(word + " ")) {
                return numbers(line.substring(word.length() + 1))[0];
            }
            pos = end + 1;
        }
        return 0;
    }

    static byte[] readResource(String name) {
        InputStream in = GameBoard.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (java.io.IOException e) {
            // A read error makes the resource count as missing.
            return null;
        }
        return out.toByteArray();
    }

    // ================================================================ sound

    /**
     * Sound effect id as a short tone, when sound and effects are on.
     */
    static void playSound(int id) {
        if (Settings.soundEnabled && Settings.fxEnabled) {
            // The note is 60 + id % 24. For example, id 30 plays note 66, and a negative id goes
            // below 60.
            tone(60 + id % 24, 80, 70);
        }
    }

    /**
     * Vibrates for n hundredths of a second when vibration is on.
     */
    static void vibrate(int n) {
        if (Settings.vibrationEnabled) {
            // n = 25 vibrates 250 ms.
            display.vibrate(n * 10);
        }
    }

    private static void tone(int note, int ms, int volume) {
        try {
            Manager.playTone(note, ms, volume);
        } catch (Exception e) {
            // A host without a tone generator stays silent.
        }
    }

    /**
     * The key (base note) of music track id.
     */
    static int musicKey(int id) {
        // This is (id × 5) % 24, so keys run 48..71 for ids from 0. For example, id 3 gives 63.
        return 48 + id * 5 % 24;
    }

    /**
     * Queues a music track (append keeps the queued ones); stop ends the music after the queue
     * instead of looping its last track.
     */
    static void queueMusic(int track, boolean append, boolean stop, boolean loop) {
        if (!append) {
            musicCount = 0;
        }
        // The queue holds 8 tracks; further tracks are dropped.
        if (musicCount < musicQueue.length) {
            musicQueue[musicCount++] = track;
        }
        musicStops = stop;
        musicLoops = loop;
        // Any queue change starts the head track from its first note.
        musicStep = 0;
    }

    static void clearMusic() {
        musicCount = 0;
    }

    static void stopMusic() {
        musicStep = 0;
    }

    /**
     * One arpeggio note of the current track every fourth frame; a track lasts 16 notes.
     */
    private static void playMusic() {
        // A note every fourth frame is every 240 ms, so a track of 16 notes lasts 64 frames, 3840
        // ms. Each tone lasts 180 ms, ending before the next.
        if (musicCount == 0 || (frameCount & 3) != 0) {
            return;
        }
        if (Settings.musicEnabled && Settings.soundEnabled) {
            // The head of the queue is the base note; musicStep & 3 walks the arpeggio 0, 4, 7, 12
            // four times.
            int note = musicQueue[0] + ARPEGGIO[musicStep & 3];
            tone(note, FRAME_MS * 3, 40);
        }
        // musicStep still counts while music is off, so the queue moves on in silence.
        if (++musicStep == 16) {
            musicStep = 0;
            if (musicCount > 1) {
                // A finished track is dropped when another waits. The last one loops only when
                // loop is set and stop is not.
                System.arraycopy(musicQueue, 1, musicQueue, 0, --musicCount);
            } else if (musicStops || !musicLoops) {
                musicCount = 0;
            }
        }
    }

    // ---- texts ----

    /**
     * Offset of the current texts: the messages read from bank 1 + textBank.
     */
    static int textBank;

    // The texts of /text.txt by (bank << 16 | id).
    private static java.util.Hashtable texts;

    /**
     * Text id of a bank. The resource /text.txt holds one text a line as "bank id text"; bank 0
     * holds the labels of the interface, the banks above it the messages of signs and scripts.
     */
    static String getString(int bank, int id) {
        if (texts == null) {
            texts = new java.util.Hashtable();
            String[] lines = Route.readLines("/text.txt");
            for (int i = 0; i < lines.length; i++) {
                int space = lines[i].indexOf(' ');
                int space2 = lines[i].indexOf(' ', space + 1);
                // The key is bank << 16 | id, so ids must stay below 65536. For example, line "1 3
                // text" gets key 65539.
                int key = Integer.parseInt(lines[i].substring(0, space)) << 16
                        | Integer.parseInt(lines[i].substring(space + 1, space2));
                texts.put(new Integer(key), lines[i].substring(space2 + 1));
            }
        }
        // An unknown bank or id gives null.
        return (String) texts.get(new Integer(bank << 16 | id));
    }

}
