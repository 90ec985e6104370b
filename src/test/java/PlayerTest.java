import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// The player on the platform level walks, jumps, crouches and shoots with the keys; gravity
// and the tiles stop and carry the player; the view follows.
public class PlayerTest {

    @Before
    public void setUp() {
        GameHarness.start();
    }

    private static int[] box() {
        return (int[]) GameBoard.player[9];
    }

    /** The player's live shots (pooled type -8). */
    static int shots() {
        int n = 0;
        for (Object[] o = GameActions.objectLists[3]; o != null; o = (Object[]) o[2]) {
            // Spent shots in state 4096 are still linked, so they are not counted.
            if (((int[]) o[0])[5] == -8 && !GameActions.hasState(o, 4096)) {
                n++;
            }
        }
        return n;
    }

    /** Steps until the player stands on the ground again (at most n frames). */
    private static void stepUntilLanded(int n) {
        // 65536 in p[18] is the on-the-ground value, as asserted below. A jump sets 131072.
        for (int i = 0; i < n && GameHarness.player()[18] != 65536; i++) {
            GameHarness.step(1);
        }
        assertEquals(65536, GameHarness.player()[18]);
    }

    @Test
    public void walksBothWaysJumpsCrouchesShootsAndTheViewFollows() {
        int[] p = GameHarness.player();
        GameHarness.step(1);
        // Read after one frame, so the camera has been placed for the level.
        int camera = GameBoard.cameraX;

        GameHarness.press(4);
        GameHarness.step(12);
        GameHarness.release(4);
        assertTrue("walked right", p[7] > 100);
        assertTrue("the view follows", GameBoard.cameraX > camera);
        // 239 is the player's y standing on the floor.
        assertEquals("on the ground", 239, p[8]);

        // LEFT turns the player round and walks back
        int x = p[7];
        GameHarness.press(3);
        GameHarness.step(8);
        GameHarness.release(3);
        assertTrue(GameActions.isFacingLeft(GameBoard.player));
        assertTrue("walked left", p[7] < x - 15);
        GameHarness.step(4);

        // UP jumps: up into the air, then gravity brings the player down onto the same floor
        GameHarness.tap(1);
        assertEquals(131072, p[18]);
        int top = p[8];
        // Bounded to 40 frames. y grows downward, so the minimum is the top of the jump: top < 189
        // means it rose more than 50.
        for (int i = 0; i < 40 && p[18] != 65536; i++) {
            GameHarness.step(1);
            top = Math.min(top, p[8]);
        }
        assertTrue("rose " + (239 - top), top < 239 - 50);
        assertEquals(65536, p[18]);
        assertEquals(239, p[8]);

        // DOWN crouches in a lower box; letting go stands up again
        GameHarness.press(2);
        GameHarness.step(2);
        assertEquals(9, p[19]);
        // The box top is 24 above the feet while crouching and 58 while standing.
        assertEquals(239 - 24, box()[1]);
        GameHarness.release(2);
        GameHarness.step(8);
        assertEquals(0, p[19]);
        assertEquals(239 - 58, box()[1]);

        // FIRE shoots forward (to the left now)
        GameHarness.tap(5);
        assertTrue(shots() > 0);
        Object[] shot = GameActions.objectLists[3];
        // A -8 shot must be on the list, since shots() counted one.
        while (((int[]) shot[0])[5] != -8) {
            shot = (Object[]) shot[2];
        }
        // A negative o[12] matches the player facing left.
        assertTrue(((int[]) shot[0])[12] < 0);
    }

    /** Walls stop a walk; floors and one-way platforms stop a fall; a jump passes up through a platform onto it. */
    @Test
    public void tilesStopTheWalkAndTheFallAndCarryThePlayer() {
        int[] p = GameHarness.player();
        // the wall at the left edge of the map (tiles 0..19)
        GameHarness.press(3);
        GameHarness.step(25);
        // The box's left edge stops at 20, just right of wall tiles 0..19.
        assertEquals(20, box()[0]);
        GameHarness.release(3);

        // dropped over the platform (tiles 18 at x 360..459, top y 180) it lands on it and stays
        GameActions.setPosition(GameBoard.player, 430, 120);
        GameHarness.step(1);
        assertEquals(131072, p[18]);
        stepUntilLanded(20);
        // 179 is one pixel above the platform top at 180.
        assertEquals(179, p[8]);
        assertEquals(0, p[13]);
        GameHarness.step(10);
        assertEquals(179, p[8]);

        // from the ground below, a jump rises through the platform and comes down on top of it
        GameActions.setPosition(GameBoard.player, 445, 239);
        GameHarness.step(2);
        assertEquals(239, p[8]);
        GameHarness.tap(1);
        stepUntilLanded(40);
        assertEquals(179, p[8]);
    }
}
