import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// The spark of a hit (pooled type -4) is drawn through its whole animation, then goes.
public class HitsTest {

    @Before
    public void setUp() {
        GameHarness.start();
    }

    @Test
    public void aHitSparkPlaysItsAnimationThroughThenGoes() {
        // on the platform above the melee enemy 24; the shot goes down to it
        GameActions.setPosition(GameBoard.player, 429, 150);
        GameHarness.step(40);
        GameHarness.tap(5);
        Object[] spark = null;
        // The spark is looked for over at most 10 frames after the shot.
        for (int i = 0; i < 10 && (spark = WeaponsTest.pooled(-4)) == null; i++) {
            GameHarness.step(1);
        }
        assertNotNull(spark);
        Sprite anim = (Sprite) spark[10];
        // On every frame before the animation ends, the spark must not be dropped. The loop is
        // bounded at 10 frames.
        for (int i = 0; i < 10 && !anim.hasEnded(); i++) {
            assertFalse("kept while it plays", GameActions.hasState(spark, 4096));
            GameHarness.step(1);
        }
        assertEquals("played to its last frame", anim.frameCount() - 1, anim.frame);
        // One frame after the last animation frame, the spark carries the dropped state.
        GameHarness.step(1);
        assertTrue("then dropped", GameActions.hasState(spark, 4096));
    }
}
