import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// Shots fly and hit; a reticle locks on the nearest enemy; picking up a weapon or ammo
// changes them.
public class WeaponsTest {

    @Before
    public void setUp() {
        GameHarness.start();
    }

    private static int[] values() {
        return (int[]) GameBoard.player[6];
    }

    /** The live level object with this id. */
    static Object[] object(int id) {
        Object[] o;
        // The array ends at its first null entry, so an id that isn't in view gives null.
        for (int i = 0; (o = GameActions.visibleObjects[i]) != null; i++) {
            if (((int[]) o[0])[6] == id) {
                return o;
            }
        }
        return null;
    }

    /** The oldest live pooled object of this type (list 3; ids run downward), or null. */
    static Object[] pooled(int type) {
        Object[] found = null;
        // Ids run downward, so the larger id is the older object; objects with state 4096 are
        // skipped.
        for (Object[] o = GameActions.objectLists[3]; o != null; o = (Object[]) o[2]) {
            if (((int[]) o[0])[5] == type && !GameActions.hasState(o, 4096)
                    && (found == null || ((int[]) o[0])[6] > ((int[]) found[0])[6])) {
                found = o;
            }
        }
        return found;
    }

    /** Puts the player on the platform above and left of the melee enemy 24 (x 480 on the ground). */
    private static void standOverTheMeleeEnemy() {
        GameActions.setPosition(GameBoard.player, 429, 150);
        GameHarness.step(40);
        assertEquals(179, GameHarness.player()[8]);
    }

    @Test
    public void shotsFlyAndHitTheReticleLocksOnAndAPickupChangesTheWeapon() {
        // nothing to aim at yet: the gun shoots straight ahead
        GameHarness.tap(5);
        Object[] shot = pooled(-8);
        assertNotNull(shot);
        int x = ((int[]) shot[0])[7];
        // Field 13 stays 0 for a level shot; it is above 0 when aimed down.
        assertEquals(0, ((int[]) shot[0])[13]);
        GameHarness.step(1);
        assertTrue("flies", ((int[]) shot[0])[7] > x + 30);
        assertNull("no reticle", pooled(-3));

        // the weapon lying at x 220: weapon 2 with 20 rounds
        GameHarness.press(4);
        // This waits at most 40 frames, so a missed pickup fails the asserts below instead of
        // hanging.
        for (int i = 0; i < 40 && values()[35] == 0; i++) {
            GameHarness.step(1);
        }
        GameHarness.release(4);
        assertEquals(2, values()[35]);
        assertEquals(20, values()[36]);

        // the reticle sits on the enemy below; the shot goes down to it and takes 250 of its 600
        standOverTheMeleeEnemy();
        Object[] enemy = object(24);
        Object[] reticle = pooled(-3);
        assertNotNull(reticle);
        assertEquals(GameActions.getCenterX(enemy), ((int[]) reticle[0])[7]);
        assertEquals(GameActions.computeTargetY(enemy), ((int[]) reticle[0])[8]);
        GameHarness.press(5);
        GameHarness.step(1);
        GameHarness.release(5);
        assertTrue("aimed down", ((int[]) pooled(-8)[0])[13] > 0);
        GameHarness.step(4);
        // 600 - 250 = 350.
        assertEquals(350, GameActions.getHealth(enemy));
    }

    /** A shot flies 36 px a frame: from every distance in one such step a burst hits the melee enemy 24. */
    @Test
    public void aBurstHitsFromEveryDistance() {
        GameActions.kill(GameActions.findById(23));
        Object[] enemy = GameActions.findById(24);
        // Six starts, 6 px apart (250 to 280), cover one whole 36 px flight step.
        for (int x = 250; x < 286; x += 6) {
            GameActions.setPosition(GameBoard.player, x, 239);
            // The camera's left edge goes a quarter view width behind the player.
            GameBoard.moveCamera(x - GameBoard.viewWidth / 4, 0, 0, 3, 0);
            GameBoard.refreshView();
            GameHarness.step(5);
            // Health is reset on every pass, so each distance is judged by its own burst.
            GameActions.setHealth(enemy, 6000);
            GameHarness.tap(5);
            GameHarness.step(12);
            assertTrue("hit from x " + x, GameActions.getHealth(enemy) < 6000);
        }
    }

    /** The reticle stays on a moving enemy: the boss 60 walking at the player. */
    @Test
    public void theReticleFollowsItsEnemy() {
        GameActions.setPosition(GameBoard.player, 2400, 239);
        Object[] boss = null;
        // Wait up to 150 frames until the boss is in view and the reticle exists.
        for (int i = 0; i < 150 && (boss == null || pooled(-3) == null); i++) {
            GameHarness.step(1);
            boss = object(60);
        }
        assertNotNull(pooled(-3));
        for (int i = 0; i < 3; i++) {
            int bossX = GameActions.getCenterX(boss);
            GameHarness.step(1);
            assertTrue("walks", GameActions.getCenterX(boss) < bossX);
            // The reticle must match the boss's new x in the same frame.
            assertEquals(GameActions.getCenterX(boss), ((int[]) pooled(-3)[0])[7]);
        }
    }

    /** Weapon 1 (from a pickup's command 1033) spends a round a shot and hits for 1000; at 0 rounds the gun is back. */
    @Test
    public void aWeaponSpendsItsRoundsThenTheGunIsBack() {
        standOverTheMeleeEnemy();
        Object[] enemy = object(24);
        GameActions.applyCommand(GameBoard.player, 1033, 1, 2, 0, GameBoard.player);
        assertEquals(1, values()[35]);
        assertEquals(2, values()[36]);

        GameHarness.tap(5);
        assertEquals(1, values()[36]);
        GameHarness.step(3);
        // 1000 is more than the enemy's 600, so one hit is enough.
        assertTrue("one hit of 1000 kills", GameActions.getHealth(enemy) <= 0);

        GameHarness.step(10);
        GameHarness.tap(5);
        assertEquals(0, values()[36]);
        assertEquals("the gun", 0, values()[35]);
        // Slot 38 keeps the weapon that ran out.
        assertEquals("the weapon it had", 1, values()[38]);
        GameHarness.step(10);
        int shots = PlayerTest.shots();
        GameHarness.tap(5);
        assertTrue(PlayerTest.shots() > shots);
        assertEquals(0, values()[36]);
    }
}
