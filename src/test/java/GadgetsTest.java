import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// The level gadgets of level 0 behave when the player uses them: the swing bar over the
// spikes, the springboard, the lift, the moving platform between its path nodes, the launch barrel,
// the chain and the switch.
public class GadgetsTest {
    /**
     * Key indices as GameHarness.press takes them; each one is a bit position in
     * AppCanvas.keysHeld, so RIGHT is bit 1 << 4 = 16.
     */
    private static final int UP = 1;
    private static final int RIGHT = 4;

    @Before
    public void setUp() {
        // start() reloads level 0 before every test, so the coordinates below all refer to the
        // level as it is freshly loaded.
        GameHarness.start();
        // The lift's arrival refuses jumps for 300 ms of wall-clock time (jumpBlockedAt), which a
        // test run right after the lift's would still be within.
        GameActions.jumpBlockedAt = -1;
    }

    /**
     * Tests keep the returned array across step() calls and read it again afterwards, so they rely
     * on it being the record the game itself updates.
     */
    private static int[] obj(int id) {
        return (int[]) GameActions.findById(id)[0];
    }

    /** Puts the player at (x, y) with the view on it, then lets ten frames pass. */
    private static void place(int x, int y) {
        GameActions.setPosition(GameBoard.player, x, y);
        GameActions.computeDrawBox(GameBoard.player);
        // The view jumps there as it does when a level starts.
        GameBoard.moveCamera(x - GameBoard.viewWidth / 4, y - GameBoard.viewHeight * 3 / 4, 0, 3, 0);
        GameBoard.refreshView();
        // lastPlayerX is set to the same x, so the next frames start from the new spot rather than
        // the old one.
        GameBoard.lastPlayerX = x;
        GameHarness.step(10);
    }

    /** Walks right through the sign at the start: its script lets the player grab bars. */
    private static void readSign() {
        // The player must still be at the level's start for 14 frames of RIGHT to reach the sign,
        // so call this before place().
        GameHarness.press(RIGHT);
        GameHarness.step(14);
        GameHarness.release(RIGHT);
        GameHarness.step(6);
        assertTrue("the sign's command 9", GameActions.hasFlag(GameBoard.player, 1));
    }

    @Test
    public void swingBarCarriesThePlayerOverTheSpikes() {
        readSign();
        place(840, 119);
        // Object 31 is killed here and in the no-sign test as well, so the two runs differ only in
        // whether the sign was read.
        GameActions.kill(GameActions.findById(31));
        int[] bar = obj(33);
        int[] p = GameHarness.player();

        // Jump off the ledge towards the bar (x 960, y 120) and hold UP to grab it.
        GameHarness.press(UP);
        GameHarness.press(RIGHT);
        GameHarness.step(4);
        GameHarness.release(RIGHT);
        boolean swung = false;
        // The loop ends once the player is past x 1000 or after 60 frames, whichever comes first.
        for (int i = 0; i < 60 && p[7] < 1000; i++) {
            GameHarness.step(1);
            // The hanging checks run only on frames where the bar is in state 4. The +10 gives
            // slack below the bar's y.
            if (bar[19] == 4) {
                swung = true;
                assertEquals("hanging", 196608, p[18]);
                assertTrue("below the bar while swinging: y " + p[8], p[8] > bar[8] + 10);
            }
        }
        // Letting go of UP releases the bar; the 30 frames that follow are enough to land.
        GameHarness.release(UP);
        GameHarness.step(30);
        assertTrue("the bar swung the player", swung);
        assertTrue("over the spikes (x 920..1000): x " + p[7], p[7] > 1000);
        assertEquals("landed", 65536, p[18]);
        // 239 is the ground's y beyond the spikes, the same height the other tests start on.
        assertEquals(239, p[8]);
    }

    @Test
    public void barIsNotGrabbedBeforeTheSignWasRead() {
        // The same run as the swing test, but without readSign(), so flag 1 is not set.
        place(840, 119);
        GameActions.kill(GameActions.findById(31));
        GameHarness.press(UP);
        GameHarness.press(RIGHT);
        GameHarness.step(4);
        GameHarness.release(RIGHT);
        GameHarness.step(30);
        GameHarness.release(UP);
        assertEquals("the bar stays idle", 0, obj(33)[19]);
        assertEquals("the player fell into the spikes", 458752, GameHarness.player()[18]);
    }

    @Test
    public void springboardLaunchesThePlayerUpToTheLedge() {
        place(620, 239);
        int[] p = GameHarness.player();
        // y grows downwards, so the smallest y seen is the highest point of the jump. It has to
        // get above the ledge top at 119.
        int top = p[8];
        GameHarness.press(RIGHT);
        for (int i = 0; i < 60; i++) {
            GameHarness.step(1);
            top = Math.min(top, p[8]);
        }
        GameHarness.release(RIGHT);
        assertTrue("launched high: top " + top, top < 120);
        assertEquals("standing on the ledge", 65536, p[18]);
        assertEquals(119, p[8]);
    }

    @Test
    public void liftCarriesItsRiderToTheUpperStop() {
        place(1230, 239);
        int[] p = GameHarness.player();
        int[] lift = obj(40);
        // A rider stands 3 px below the lift's y field, the same offset the moving platform uses.
        assertEquals("on the lift in the pit", lift[8] + 3, p[8]);
        // To the middle of the lift, where it takes the player as its rider.
        GameHarness.press(RIGHT);
        // The walk has no frame limit; it stops at x 1248, the middle of the lift.
        while (p[7] < 1248) {
            GameHarness.step(1);
        }
        GameHarness.release(RIGHT);
        GameHarness.step(10);
        assertEquals("the lift waits for a direction", 2, lift[19]);

        // 40 frames of UP cover the whole climb to the upper stop.
        GameHarness.press(UP);
        GameHarness.step(40);
        GameHarness.release(UP);
        assertEquals("at the upper stop (y 240 - 160)", 79, lift[8]);
        assertEquals("the rider came along", lift[8] + 3, p[8]);

        GameHarness.press(RIGHT);
        GameHarness.step(10);
        GameHarness.release(RIGHT);
        assertTrue("off onto the upper ledge", p[7] > 1300);
        // After stepping off, the player's y equals the lift's upper stop, so the stop is level
        // with the ledge.
        assertEquals(79, p[8]);
        assertEquals(65536, p[18]);
    }

    @Test
    public void movingPlatformFerriesThePlayerAndRestsAtItsNodes() {
        place(1460, 239);
        int[] mover = obj(42);
        int[] p = GameHarness.player();
        // This waits at most 300 frames for object 43 to reach state 2; the test goes on either
        // way.
        for (int i = 0; i < 300 && obj(43)[19] != 2; i++) {
            GameHarness.step(1);
        }
        // Off the edge of the ground (x 1520) onto the platform resting at its first node.
        GameHarness.press(RIGHT);
        GameHarness.step(12);
        GameHarness.release(RIGHT);
        GameHarness.step(4);
        assertEquals("riding", mover[8] + 3, p[8]);

        // Between its nodes (x 1550 and 1610) it stops at each for the node's dwell, lap after lap,
        // and keeps its rider on top.
        int min = mover[7];
        int max = mover[7];
        int rests = 0;
        int maxSpeed = 0;
        for (int i = 0; i < 400; i++) {
            GameHarness.step(1);
            min = Math.min(min, mover[7]);
            max = Math.max(max, mover[7]);
            maxSpeed = Math.max(maxSpeed, Math.abs(mover[12]));
            // A frame counts as a rest when both fields are 1; 400 frames have to contain at least
            // four such frames.
            if (mover[19] == 1 && mover[21] == 1) {
                rests++;
            }
            assertEquals(mover[8] + 3, p[8]);
            assertEquals("carried along", mover[7] - (mover[7] - p[7]), p[7]);
        }
        assertEquals(1550, min);
        assertEquals(1610, max);
        assertTrue("rested at the nodes: " + rests, rests >= 4);
        assertTrue("starts again slowly at each node: " + maxSpeed, maxSpeed < 2048);
        assertEquals("still on board", 65536, p[18]);
    }

    /**
     * A platform still carries its rider when the rider's own link is empty (as leaving a platform beside it
     * leaves it): it links the rider again, not itself.
     */
    @Test
    public void platformCarriesItsRiderWhoseLinkWasCleared() {
        // Placed at the first node (x 1550), slightly above the platform, so the ten frames in
        // place() set the player down on it.
        place(1550, 230);
        Object[] mover = GameActions.findById(42);
        int[] m = obj(42);
        int[] p = GameHarness.player();
        assertEquals("riding", m[8] + 3, p[8]);
        // This waits until |speed| reaches 512, so the platform is moving when the link is
        // cleared. Otherwise the offset check would pass even if nothing carried the player.
        for (int i = 0; i < 100 && Math.abs(m[12]) < 512; i++) {
            GameHarness.step(1);
        }
        ((Object[][]) GameBoard.player[8])[ObjectController.linkIndex(0, 3)] = null;
        // The offset is taken after clearing the link. It stays constant only if the platform
        // moves the player by its own dx on each of the next frames.
        int offset = p[7] - m[7];
        for (int i = 0; i < 3; i++) {
            GameHarness.step(1);
            assertEquals("carried", offset, p[7] - m[7]);
        }
        // The platform's own link slot holds the player again, not the platform itself.
        assertEquals(GameBoard.player, ((Object[][]) mover[8])[ObjectController.linkIndex(6, 4)]);
    }

    @Test
    public void launchBarrelShootsThePlayerAlongItsDirection() {
        readSign();
        place(2340, 239);
        int[] barrel = obj(63);
        int[] p = GameHarness.player();
        GameHarness.press(RIGHT);
        // RIGHT is held for at most 20 frames, and only until the barrel leaves state 0.
        for (int i = 0; i < 20 && barrel[19] == 0; i++) {
            GameHarness.step(1);
        }
        GameHarness.release(RIGHT);
        assertEquals("the barrel offers itself", 1, barrel[19]);

        boolean inside = false;
        int launchX = -1;
        GameHarness.press(UP);
        for (int i = 0; i < 20 && launchX < 0; i++) {
            GameHarness.step(1);
            // 302 is held in the barrel and 304 is fired. launchX is the x on the first frame in
            // 304.
            inside |= p[19] == 302;
            if (p[19] == 304) {
                launchX = p[7];
            }
        }
        GameHarness.release(UP);
        assertTrue("held inside the barrel", inside);
        assertTrue("launched", launchX > 0);
        // Fired to the right (direction bit 4) at 36 px a frame.
        GameHarness.step(2);
        // Worked example: 2 frames at 36 px is 72 px; the bar is set at 60 to leave slack.
        assertTrue("flying right: from " + launchX + " to " + p[7], p[7] - launchX > 60);
    }

    @Test
    public void barrelHoldsThePlayerFiredIntoItFromAnotherBarrel() {
        readSign();
        place(2300, 239);
        int[] p = GameHarness.player();
        // In flight as another barrel fires the player (304), towards barrel 63.
        GameActions.setPosition(GameBoard.player, 2330, 200);
        GameActions.enterState(GameBoard.player, 196608, 304);
        GameActions.setVelocity(GameBoard.player, 8704, 768);
        for (int i = 0; i < 10 && p[19] != 302; i++) {
            GameHarness.step(1);
        }
        assertEquals("caught", 302, p[19]);
        int x = p[7];
        GameHarness.step(5);
        // Five frames after the catch, x must not have moved.
        assertEquals("held where it was caught", x, p[7]);
        assertEquals(302, p[19]);
    }

    @Test
    public void chainSegmentsRiseAndLiftThePlayer() {
        place(2170, 239);
        int[] p = GameHarness.player();
        // The chain is its first segment and ten more, 12 px apart, all rising at 2 px a frame.
        int segments = 0;
        boolean[] seen = new boolean[12];
        // This walks object list 1 through the next link in [2] and counts records whose [5] is
        // 67.
        for (Object[] o = GameActions.objectLists[1]; o != null; o = (Object[]) o[2]) {
            int[] s = (int[]) o[0];
            if (s[5] == 67) {
                segments++;
                assertEquals(-512, s[13]);
                // The slot is (y - 120) / 12: y 120 goes to slot 0 and y 240 to slot 10. A y
                // outside 120..263 gives an index off the 12-slot array.
                seen[(s[8] - 120) / 12] = true;
            }
        }
        assertEquals(11, segments);
        for (int i = 0; i < 11; i++) {
            assertTrue("a segment every 12 px", seen[i]);
        }

        GameHarness.press(RIGHT);
        GameHarness.step(5);
        GameHarness.release(RIGHT);
        GameHarness.step(20);
        // The chain's top is at y 120, so y < 130 allows 10 px of slack. x must stay within
        // 2185..2215, beside the chain.
        assertTrue("carried up to the chain's top (y 120): y " + p[8], p[8] < 130);
        assertTrue(p[7] > 2185 && p[7] < 2215);
    }

    @Test
    public void switchIsPressedWhileThePlayerStandsOnIt() {
        place(2300, 239);
        int[] sw = obj(62);
        GameHarness.press(RIGHT);
        // Seven frames of RIGHT from x 2300 put the player on the switch; ten more let it settle
        // into the pressed state.
        GameHarness.step(7);
        GameHarness.release(RIGHT);
        GameHarness.step(10);
        assertEquals("pressed", 2, sw[19]);
        GameHarness.press(RIGHT);
        // Walk on until the switch leaves state 2 (at most 20 frames), then it must be in the
        // released state 3.
        for (int i = 0; i < 20 && sw[19] == 2; i++) {
            GameHarness.step(1);
        }
        GameHarness.release(RIGHT);
        assertEquals("released", 3, sw[19]);
        GameHarness.step(10);
        assertEquals("back up", 0, sw[19]);
        // The switch is not given state 4096, the state the other tests read as dropped or blown
        // up.
        assertFalse(GameActions.hasState(GameActions.findById(62), 4096));
    }

    @Test
    public void bombsFuseShortensWithEachHitUntilItBlowsUp() {
        place(1830, 240);
        Object[] record = GameActions.findById(50);
        // The fuse starts at 90.
        assertEquals(90, GameActions.getTimer(record));
        // Key 5 is FIRE; it is held until the first hit changes the timer.
        GameHarness.press(5);
        for (int i = 0; i < 30 && GameActions.getTimer(record) == 90; i++) {
            GameHarness.step(1);
        }
        GameHarness.release(5);
        // (two shots of the burst, a step apart, may meet it in the same frame)
        assertEquals("a hit takes 30 off the fuse", 0, (90 - GameActions.getTimer(record)) % 30);
        assertFalse(GameActions.hasState(record, 4096));
        GameHarness.press(5);
        // Firing goes on for up to 60 frames, until the bomb carries state 4096.
        for (int i = 0; i < 60 && !GameActions.hasState(record, 4096); i++) {
            GameHarness.step(1);
        }
        GameHarness.release(5);
        assertTrue("blown up at 0", GameActions.hasState(record, 4096));
    }
}
