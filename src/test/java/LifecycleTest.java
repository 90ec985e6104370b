import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The host pauses, resumes and destroys the MIDlet.
public class LifecycleTest {

    @Before
    public void setUp() {
        GameHarness.start();
    }

    @After
    public void tearDown() {
        // Settings is static and shared by every test, so the default is restored even when a test
        // fails.
        Settings.pauseOnFocusLoss = true;
    }

    /** Waits up to 3 s until the loop thread has played n more frames; false if it did not. */
    private static boolean loopPlays(int n) throws InterruptedException {
        // frameCount is advanced by the loop thread; this polls every 10 ms for up to 3 s.
        int target = GameBoard.frameCount + n;
        long end = System.currentTimeMillis() + 3000;
        while (GameBoard.frameCount < target && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return GameBoard.frameCount >= target;
    }

    /**
     * 250 ms without a change in frameCount is taken to mean the loop is idle.
     */
    private static boolean loopIdles() throws InterruptedException {
        int frames = GameBoard.frameCount;
        Thread.sleep(250);
        return GameBoard.frameCount == frames;
    }

    @Test
    public void pauseStopsPlayAndResumeCarriesOnWithTheSameBoard() throws Exception {
        GloftNV3M midlet = GameHarness.midlet;
        GameBoard board = GameHarness.board;
        GameHarness.press(4);
        GameHarness.step(20);
        // From here the loop thread plays, and step() must not be called, since it throws while
        // paused is false.
        GameActions.paused = false;
        assertTrue(loopPlays(3));

        midlet.pauseApp();
        // This gives the loop time to finish the frame in progress before x and the time are read.
        Thread.sleep(100);
        int[] p = GameHarness.player();
        int x = p[7];
        long time = GameBoard.elapsedTime;
        assertTrue("paused: no frame is played", loopIdles());
        assertEquals(x, p[7]);
        assertEquals(time, GameBoard.elapsedTime);

        midlet.startApp();
        assertSame(board, GameHarness.display().getCurrent());
        // The player record is the same one, so resuming did not reload the level.
        assertSame(p, GameHarness.player());
        assertEquals(0, GameBoard.levelIndex);
        // The key held when the game was paused is let go; the player goes on from where it was.
        assertEquals(0, AppCanvas.keysHeld);
        assertTrue("resumed: the loop plays again", loopPlays(5));
        assertTrue(GameBoard.elapsedTime > time);
        assertTrue("no jump back to the start", Math.abs(p[7] - x) < 60);
        // The host's late hide/show of the canvas must not pause the game again.
        Thread.sleep(200);
        assertTrue("still playing", loopPlays(3));
    }

    /** The host hides the canvas (another screen over it): pause on focus loss, resume when shown. */
    @Test
    public void hidingTheCanvasPausesOnlyWhenSettingsSaySo() throws Exception {
        GameBoard board = GameHarness.board;
        GameActions.paused = false;
        assertTrue(loopPlays(2));

        // A Form over the canvas hides it. This waits up to 3 s for the game to pause.
        GameHarness.display().setCurrent(new Form("call"));
        long end = System.currentTimeMillis() + 3000;
        while (!GameActions.paused && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("hidden: paused", GameActions.paused);
        Thread.sleep(100);
        assertTrue(loopIdles());
        GameHarness.display().setCurrent(board);
        assertTrue("shown again: play goes on", loopPlays(3));

        // With the setting off, hiding must leave paused false for 300 ms and the loop must keep
        // playing.
        Settings.pauseOnFocusLoss = false;
        GameHarness.display().setCurrent(new Form("call"));
        Thread.sleep(300);
        assertFalse(GameActions.paused);
        assertTrue("no pause when the setting is off", loopPlays(3));
        // The board is shown again so the next test starts with it current.
        GameHarness.display().setCurrent(board);
    }

    @Test
    public void destroyEndsTheLoopAndTheMidlet() throws Exception {
        GameActions.paused = false;
        assertTrue(loopPlays(2));
        GameHarness.midlet.destroyApp(true);
        // destroyApp sets state -1 before returning; the loop ends afterwards, on its own thread.
        assertEquals(-1, AppCanvas.state);
        assertTrue("the loop ended and told the host", GameHarness.awaitDestroyed(3000));
        assertTrue(loopIdles());
    }

    /** The Exit soft key ends the game too, and so does a destroy while the game is paused. */
    @Test
    public void exitKeyAndDestroyWhilePausedEndTheMidlet() throws Exception {
        GameHarness.softKey("Exit");
        assertEquals(-1, AppCanvas.state);
        assertTrue(GameHarness.awaitDestroyed(3000));

        // The MIDlet is in the destroyed list now, so start() relaunches it.
        GameHarness.start();
        GameActions.paused = false;
        assertTrue(loopPlays(2));
        GameHarness.midlet.pauseApp();
        GameHarness.midlet.destroyApp(true);
        assertTrue("a paused game ends as well", GameHarness.awaitDestroyed(3000));
    }
}
