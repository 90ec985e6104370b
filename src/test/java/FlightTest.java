import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The flight level (level index 1, mode 2): the screen scrolls by itself, the player is
// carried along, flies in eight directions and fires.
// By name: the eight directions come first, before any other flight key of this class.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlightTest {

    @Before
    public void setUp() {
        // Every test starts on the flight level.
        GameHarness.start();
        GameHarness.load(1);
    }

    private static int screenX() {
        return GameHarness.player()[7] - GameBoard.cameraX;
    }

    private static int screenY() {
        return GameHarness.player()[8] - GameBoard.cameraY;
    }

    /** The player's shots (pooled type -8) that are alive. */
    private static int shots() {
        int n = 0;
        // Walks the pooled list through [2] and counts live shots.
        for (Object[] o = GameActions.objectLists[3]; o != null; o = (Object[]) o[2]) {
            if (((int[]) o[0])[5] == -8 && !GameActions.hasState(o, 4096)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void screenScrollsByItselfCarriesThePlayerAndFireShoots() {
        assertEquals(2, GameBoard.levelModes[GameBoard.levelIndex]);
        // the view settles on the flight corridor
        GameHarness.step(5);
        int camera = GameBoard.cameraX;
        int x = GameHarness.player()[7];
        int sx = screenX();
        int sy = screenY();

        GameHarness.step(40);
        // 5 px a frame (scrollSpeed 1280 >> 8), the player rides along at the same place on screen
        assertEquals(camera + 200, GameBoard.cameraX);
        assertEquals(x + 200, GameHarness.player()[7]);
        assertEquals(sx, screenX());
        assertEquals(sy, screenY());
        assertEquals(524288, GameHarness.player()[18]);

        assertEquals(0, shots());
        GameHarness.press(5);
        // FIRE is held 6 frames.
        GameHarness.step(6);
        GameHarness.release(5);
        assertTrue("FIRE shoots", shots() > 0);
        Object[] shot = GameActions.objectLists[3];
        // Finds the first player shot. One exists because shots() > 0 was asserted.
        while (((int[]) shot[0])[5] != -8) {
            shot = (Object[]) shot[2];
        }
        int shotX = ((int[]) shot[0])[7] - GameBoard.cameraX;
        GameHarness.step(3);
        // More than 10 px gained on the view in 3 frames: the shot outruns the scroll.
        assertTrue("the shot flies ahead across the screen", ((int[]) shot[0])[7] - GameBoard.cameraX > shotX + 10);
    }

    /**
     * Each of the eight directions moves the player that way on the screen, the diagonals on both
     * axes (up-left first: the up-diagonals read the speed ramp's period before any other key set it).
     */
    @Test
    public void fliesInEightDirections() {
        // Keys 1 up, 2 down, 3 left, 4 right. Up-left comes first, as the javadoc requires.
        int[][] keys = {{1, 3}, {1}, {1, 4}, {4}, {2, 4}, {2}, {2, 3}, {3}};
        int[][] signs = {{-1, -1}, {0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}};
        GameHarness.step(5);
        for (int i = 0; i < keys.length; i++) {
            int sx = screenX();
            int sy = screenY();
            for (int k : keys[i]) {
                GameHarness.press(k);
            }
            GameHarness.step(5);
            int dx = screenX() - sx;
            int dy = screenY() - sy;
            // Only the sign of each move is checked, not its speed.
            assertEquals("direction " + i + " x", signs[i][0], Integer.signum(dx));
            assertEquals("direction " + i + " y", signs[i][1], Integer.signum(dy));
            // All keys are released, so no direction carries into the next.
            GameHarness.releaseAll();
            // no key: the flight brakes to a hover
            GameHarness.step(8);
            // After 8 frames without keys both velocities must be exactly 0.
            assertEquals(0, GameHarness.player()[12]);
            assertEquals(0, GameHarness.player()[13]);
        }
        assertEquals(GameBoard.SCREEN_PLAY, AppCanvas.state);
    }

    /**
     * Flying on into an edge of the screen: the body stops at the top and bottom edges (the next
     * step is the velocity the tick left, which the edge check predicts) and at the sides.
     */
    @Test
    public void screenEdgesHoldThePlayer() {
        // up, down, left, then right along the bottom: clear of the level's barriers
        int[] keys = {1, 2, 3, 4};
        for (int k : keys) {
            GameHarness.press(k);
            // Every one of the 35 frames per key is checked; box [1] is the top and [3] the
            // bottom.
            for (int t = 0; t < 35; t++) {
                GameHarness.step(1);
                int[] box = (int[]) GameBoard.player[9];
                assertTrue("bottom " + box[3], box[3] <= GameBoard.cameraY + GameBoard.viewHeight);
                assertTrue("top " + box[1], box[1] >= GameBoard.cameraY);
                int sx = screenX();
                // Inclusive at viewWidth, the right edge.
                assertTrue("on screen " + sx, sx >= 0 && sx <= GameBoard.viewWidth);
            }
            GameHarness.release(k);
        }
        // Pressing into every edge must leave the player alive and still in the flight state.
        assertEquals(524288, GameHarness.player()[18]);
        assertEquals(GameBoard.SCREEN_PLAY, AppCanvas.state);
    }
}
