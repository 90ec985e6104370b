import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The "More games" soft key asks the host to open the MIDlet's Link-URL, on its own thread.
public class PlatformLinkTest {

    @Before
    public void setUp() {
        GameHarness.start();
        // Clears requests recorded by earlier tests, so index 0 belongs to this one.
        GameHarness.platformRequests.clear();
        GameHarness.platformRequestThreads.clear();
    }

    @After
    public void tearDown() {
        // The harness fields are static, so later tests need them restored.
        GameHarness.refusePlatformRequests = false;
        GameHarness.setAppProperty("Link-URL", GameHarness.LINK_URL);
    }

    @Test
    public void moreGamesOpensTheLinkUrlOnItsOwnThread() throws Exception {
        assertTrue(Config.enabled);
        assertNotNull(GameHarness.command("Exit"));
        GameHarness.step(3);
        int[] p = GameHarness.player();
        int x = p[7];

        GameHarness.softKey("More games");

        assertEquals(GameHarness.LINK_URL, GameHarness.awaitPlatformRequest(2000));
        // A different thread proves the request did not run on the caller's.
        assertNotSame(Thread.currentThread(), GameHarness.platformRequestThreads.get(0));
        // The game stays where it was.
        assertEquals(GameBoard.SCREEN_PLAY, AppCanvas.state);
        GameHarness.step(1);
        // One more frame leaves the player where it stood.
        assertEquals(x, p[7]);
    }

    /**
     * Without a Link-URL property there is nothing to open: the host is not asked. A host that
     * cannot open the link refuses it, and the launcher swallows the refusal.
     */
    @Test
    public void noLinkAsksNothingAndARefusalIsIgnored() throws Exception {
        GameHarness.setAppProperty("Link-URL", null);
        GameHarness.softKey("More games");
        // Gives a launcher thread time to ask the host, if it were going to.
        Thread.sleep(300);
        assertTrue("host not asked", GameHarness.platformRequests.isEmpty());

        GameHarness.setAppProperty("Link-URL", GameHarness.LINK_URL);
        GameHarness.refusePlatformRequests = true;
        PlatformLauncher.setLaunchTarget(GameHarness.midlet, GameHarness.LINK_URL);
        // run() is called on this thread. The refusal must not escape it, and the request is
        // already recorded when it returns.
        new PlatformLauncher().run();
        assertEquals(GameHarness.LINK_URL, GameHarness.awaitPlatformRequest(0));
    }
}
