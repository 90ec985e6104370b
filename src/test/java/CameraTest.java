import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// The camera follows the player inside the map, stays inside camera zones, frames the boss
// and auto-scrolls in flight (the tile-4 corridor, the map end, the lock and loop commands).
public class CameraTest {

    @Before
    public void setUp() {
        GameHarness.start();
    }

    /**
     * The player's x on screen is its world x [7] minus cameraX; a player at 300 with cameraX 240
     * is at 60.
     */
    private static int screenX() {
        return GameHarness.player()[7] - GameBoard.cameraX;
    }

    /**
     * Scans visibleObjects up to the first null entry and returns the first object whose type
     * [0][5] matches. It returns null when no such object is listed, so callers that read the
     * result then throw.
     */
    private static Object[] liveObject(int type) {
        Object[] o;
        for (int i = 0; (o = GameActions.visibleObjects[i]) != null; i++) {
            if (((int[]) o[0])[5] == type) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void viewFollowsThePlayerInsideTheMap() {
        GameHarness.step(1);
        // the player starts at the map's left end: the view cannot go further left or down
        assertEquals(0, GameBoard.cameraX);
        assertEquals(GameBoard.mapHeight - GameBoard.viewHeight, GameBoard.cameraY);

        GameHarness.press(4);
        // Every one of the 45 frames is checked, so the player must never leave the view, not only
        // at the end.
        for (int t = 0; t < 45; t++) {
            GameHarness.step(1);
            int sx = screenX();
            assertTrue("player in view " + sx, sx >= 0 && sx < GameBoard.viewWidth);
        }
        // walking right the view keeps the player a quarter of the screen from its left side
        assertTrue(GameBoard.cameraX > 200);
        // The 8 px tolerance lets the follow trail its target a little.
        assertEquals(GameBoard.viewWidth / 4, screenX(), 8);
        assertEquals(GameBoard.mapHeight - GameBoard.viewHeight, GameBoard.cameraY);
    }

    /** Room 104 of level 0 is a camera zone with a left and a right edge; the boss lives in it. */
    @Test
    public void zoneHoldsTheViewAndTheBossIsFramed() {
        // the player is put in the room with the view on it, as a level start does
        GameActions.setPosition(GameBoard.player, 2330, 239);
        GameBoard.moveCamera(2330 - GameBoard.viewWidth / 2, 239 - GameBoard.viewHeight * 3 / 4, 0, 3, 0);
        GameBoard.refreshView();
        GameHarness.step(1);
        // following would put the view's left side at 2250; the zone's left edge is at 2300
        assertEquals(2300, GameBoard.cameraX);
        // Holding LEFT for 4 frames moves the player toward the edge, yet the view must not pass
        // the zone's edge.
        GameHarness.press(3);
        for (int t = 0; t < 4; t++) {
            GameHarness.step(1);
            assertEquals(2300, GameBoard.cameraX);
        }
        GameHarness.release(3);

        Object[] boss = liveObject(56);
        GameHarness.press(4);
        int t = 0;
        // t++ runs only while the boss is still far, so the walk ends within a quarter screen of
        // it or after 60 frames.
        while (Math.abs(((int[]) boss[0])[7] - GameHarness.player()[7]) >= GameBoard.viewWidth / 4 && t++ < 60) {
            GameHarness.step(1);
        }
        // Two more frames let the view reach the boss before it is measured.
        GameHarness.step(2);
        // close to the boss the view centres it instead of leading the player
        int bossX = ((int[]) boss[0])[7];
        assertEquals(bossX - GameBoard.viewWidth / 2, GameBoard.cameraX, 8);
        // Framing the boss must still respect the map's right end.
        assertTrue(GameBoard.cameraX <= GameBoard.mapWidth - GameBoard.viewWidth);
    }

    /**
     * In flight the rows of tile 4 fix the view across the scroll: it centres the corridor between
     * them whatever the player does, and the scroll stops at the map's end, where the player is
     * carried on to the exit.
     */
    @Test
    public void autoScrollKeepsToTheTile4CorridorAndStopsAtTheMapEnd() {
        GameHarness.load(1);
        GameHarness.step(10);
        // tile 4 in rows 0 and 13: the corridor is y 20..259, the map would allow 0..40
        assertEquals(19, GameBoard.cameraY);
        // UP for 30 frames and then DOWN for 40 must both leave the view's y unchanged.
        GameHarness.press(1);
        GameHarness.step(30);
        assertEquals(19, GameBoard.cameraY);
        GameHarness.release(1);
        GameHarness.press(2);
        GameHarness.step(40);
        assertEquals(19, GameBoard.cameraY);
        GameHarness.release(2);
        // back up over the gunners' ledges
        GameHarness.press(1);
        GameHarness.step(12);
        GameHarness.release(1);

        int last = GameBoard.cameraX;
        // Bounded to 900 frames, and ends as soon as play stops. On every frame the scroll must
        // never go back or pass mapWidth - viewWidth.
        for (int t = 0; t < 900 && AppCanvas.state == GameBoard.SCREEN_PLAY; t++) {
            GameHarness.step(1);
            assertTrue(GameBoard.cameraX >= last);
            assertTrue(GameBoard.cameraX <= GameBoard.mapWidth - GameBoard.viewWidth);
            last = GameBoard.cameraX;
        }
        // If 900 frames were too few, the state check below fails along with this one.
        assertEquals(GameBoard.mapWidth - GameBoard.viewWidth, GameBoard.cameraX);
        assertEquals(GameBoard.SCREEN_STAGE_END, AppCanvas.state);
    }

    /** Command 14 of a script scrolls the view across at its rate until command 14 with x -1 stops it. */
    @Test
    public void commandScrollsTheViewUntilItIsStopped() {
        GameHarness.step(1);
        Object[] sign = GameActions.findById(20);
        GameActions.applyCommand(sign, 14, 3, 5, 0, sign);
        GameHarness.step(20);
        // 20 frames at 5 px from cameraX 0 give 100.
        assertEquals("5 px a frame while the player stands", 100, GameBoard.cameraX);
        GameActions.applyCommand(sign, 14, -1, 0, 0, sign);
        GameHarness.step(20);
        // The player still stands at the map's left end, so following brings the view back to 0.
        assertEquals("back on the player", 0, GameBoard.cameraX);
    }

    /** Commands 52 (lock) and 65 (loop a stretch) of the level scripts act on the auto-scroll. */
    @Test
    public void commandsLockAndLoopTheAutoScroll() {
        GameHarness.load(1);
        GameHarness.step(10);
        Object[] player = GameBoard.player;
        // The same command is sent again below to release the lock, so command 52 toggles it.
        GameActions.applyCommand(player, 52, 0, 0, 0, player);
        // Two frames pass before the reference values are read, so the lock is in force.
        GameHarness.step(2);
        int camera = GameBoard.cameraX;
        int x = GameHarness.player()[7];
        GameHarness.step(20);
        // locked: neither the view nor the player it carried moves
        assertEquals(camera, GameBoard.cameraX);
        assertEquals(x, GameHarness.player()[7]);
        GameActions.applyCommand(player, 52, 0, 0, 0, player);
        GameHarness.step(2);
        assertTrue(GameBoard.cameraX > camera);

        // loop the next 100 px of scroll twice: the view and the player go back 100 px each time
        int start = GameBoard.cameraX;
        int sx = screenX();
        GameActions.applyCommand(player, 65, 2, 100, 0, player);
        int backs = 0;
        int last = start;
        // At 5 px a frame, 55 frames are 275 px: two full 100 px passes plus 75 px of a third. The
        // view therefore stays within start..start + 100 and steps back exactly twice.
        for (int t = 0; t < 55; t++) {
            GameHarness.step(1);
            assertTrue(GameBoard.cameraX >= start && GameBoard.cameraX <= start + 100);
            if (GameBoard.cameraX < last) {
                backs++;
                // Each jump back carries the player too, so its place on screen holds within 5 px.
                assertEquals(sx, screenX(), 5);
            }
            last = GameBoard.cameraX;
        }
        assertEquals(2, backs);
        // The loop count is spent, so 30 frames (150 px) take the view past start + 100.
        GameHarness.step(30);
        assertTrue("then it scrolls on", GameBoard.cameraX > start + 100);
    }
}
