import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The host starts GloftNV3M; the board opens at 320x240, the first level loads and frames
// are drawn.
public class StartTest {

    @Test
    public void hostStartOpensFirstLevelAndPlaysFrames() throws Exception {
        // Leave the JVM in another level first, so the start has to load the first one itself.
        GameHarness.start();
        GameHarness.load(1);
        // Cleared so that only a host paint after the relaunch can set it again.
        MainCanvas.graphics = null;
        int framesBefore = GameBoard.frameCount;

        GameHarness.relaunch();

        GameBoard board = GameHarness.board;
        assertSame(board, GameHarness.display().getCurrent());
        assertEquals(320, board.getWidth());
        assertEquals(240, board.getHeight());
        assertEquals(320, AppCanvas.canvasWidth);
        assertEquals(240, AppCanvas.canvasHeight);
        assertEquals(320, GameBoard.viewWidth);
        assertEquals(240, GameBoard.viewHeight);

        // startStage counts from 1, and levelIndex counts from 0.
        assertEquals(Settings.startStage - 1, GameBoard.levelIndex);
        assertEquals(GameBoard.SCREEN_PLAY, AppCanvas.state);
        assertEquals(0, GameBoard.levelModes[GameBoard.levelIndex]);
        int[] p = GameHarness.player();
        int[] view = GameBoard.viewRect;
        assertTrue("player in view", p[7] >= view[0] && p[7] < view[2] && p[8] >= view[1] && p[8] <= view[3]);

        // The loop thread plays and the host paints without help.
        long end = System.currentTimeMillis() + 3000;
        // Polls for up to 3 seconds, every 20 ms, until five new frames and a host paint have
        // happened.
        while ((GameBoard.frameCount < framesBefore + 5 || MainCanvas.graphics == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("frames played", GameBoard.frameCount >= framesBefore + 5);
        assertNotNull("board painted by the host", MainCanvas.graphics);

        // What a frame shows: sky, the ground under the player, the full health bar.
        GameHarness.start();
        GameHarness.step(1);
        p = GameHarness.player();
        int sx = p[7] - GameBoard.cameraX;
        int sy = p[8] - GameBoard.cameraY;
        // 10 pixels below the feet is ground.
        assertEquals(0x808890, GameHarness.pixel(sx, sy + 10));
        assertEquals(0x203040, GameHarness.pixel(sx, 40));
        // Pixel 84, 8 lies in the health bar.
        assertEquals(0x20c040, GameHarness.pixel(84, 8));
    }

    /**
     * init builds the level table from every level resource in order, and the layout constants
     * derived from the canvas saw its real size.
     */
    @Test
    public void levelTableAndLayoutFromTheCanvas() {
        GameHarness.start();
        assertEquals(2, GameBoard.levelModes.length);
        assertEquals(2, GameBoard.levelModes[1]);
        // Ids 900 and 901 map to indices 0 and 1. An unknown id gives -1.
        assertEquals(0, GameBoard.findLevelIndex(900));
        assertEquals(1, GameBoard.findLevelIndex(901));
        assertEquals(-1, GameBoard.findLevelIndex(902));
        // Half of 320 x 240. RIGHT_LIMIT is 30 short of the width.
        assertEquals(160, ViewBounds.CENTER_X);
        assertEquals(120, ViewBounds.CENTER_Y);
        assertEquals(290, ViewBounds.RIGHT_LIMIT);
    }
}
