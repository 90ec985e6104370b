import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// A beaten enemy drops orbs (type 32) that slide out, home in on the player and heal when
// they reach the player; the contact pickup (type 22) is taken by walking over it.
public class OrbsTest {
    private static final int RIGHT = 4;
    private static final int ORB = 0x60ff60;
    private static final int PICKUP = 0x40e080;
    private static final int SKY = 0x203040;

    @Before
    public void setUp() {
        GameHarness.start();
    }

    /**
     * Returns the first orb on list 3 that is not yet in state 4096. A spent orb can still be
     * linked, and skipping it lets a spent orb count as gone.
     */
    private static Object[] orb() {
        for (Object[] o = GameActions.objectLists[3]; o != null; o = (Object[]) o[2]) {
            if (((int[]) o[0])[5] == 32 && !GameActions.hasState(o, 4096)) {
                return o;
            }
        }
        return null;
    }

    private static int health() {
        return GameActions.getHealth(GameBoard.player);
    }

    /** Sets the player's health as if just hurt: the slow regeneration waits 56 frames. */
    private static void hurt(int health) {
        GameActions.setHealth(GameBoard.player, health);
        ((int[]) GameBoard.player[6])[34] = GameBoard.frameCount;
    }

    /** Steps until the orb is gone; returns the largest rise of the player's health in one frame. */
    private static int collect(Object[] orb) {
        // The largest one-frame rise is one orb's heal. The slow regeneration cannot add to it,
        // because hurt() makes it wait 56 frames.
        int best = 0;
        // Stops after 60 frames, so an orb that never arrives fails the assert below instead of
        // looping forever.
        for (int i = 0; i < 60 && !GameActions.hasState(orb, 4096); i++) {
            int before = health();
            GameHarness.step(1);
            best = Math.max(best, health() - before);
        }
        assertTrue("the orb reached the player", GameActions.hasState(orb, 4096));
        return best;
    }

    @Test
    public void beatenEnemyDropsOrbsThatFlyToThePlayerAndHeal() {
        // Walk up until the melee enemy is on screen, and hit it as a shot does (command 1002 with
        // the damage) for all its health: it goes through its dying states.
        GameHarness.press(RIGHT);
        GameHarness.step(34);
        GameHarness.release(RIGHT);
        Object[] enemy = GameActions.findById(24);
        // 600 is the enemy's full health (see RoomsTest), so a single hit beats it.
        GameActions.applyCommand(enemy, 1002, 600, 0, 0, GameBoard.player);
        for (int i = 0; i < 60 && !GameActions.hasState(enemy, 4096); i++) {
            GameHarness.step(1);
        }
        assertTrue("the enemy is beaten", GameActions.hasState(enemy, 4096));
        Object[] orb = orb();
        assertTrue("it dropped an orb", orb != null);
        int[] o = (int[]) orb[0];
        int[] e = (int[]) enemy[9];
        // (e[0] + e[2]) >> 1 is the middle of the box's x edges. For example, 460 and 500 give
        // 480, and the orb must start within 10 of that.
        assertTrue("from the enemy's middle", Math.abs(((e[0] + e[2]) >> 1) - o[7]) <= 10);

        // The healing kind (the drop picks it at random, more often the more health is missing).
        ((Sprite) orb[10]).kind = 0;
        // 300 leaves room under the 640 maximum for the whole 125, so 300 + 125 = 425.
        hurt(300);
        GameHarness.step(1);
        // the enemy's defeat marker (type -4) plays over the orb's start first
        for (int i = 0; i < 10 && WeaponsTest.pooled(-4) != null; i++) {
            GameHarness.step(1);
        }
        // Screen position is world position minus the camera.
        assertEquals("drawn", ORB, GameHarness.pixel(o[7] - GameBoard.cameraX, o[8] - GameBoard.cameraY));
        int gain = collect(orb);
        assertEquals("an orb heals 125", 125, gain);
        assertEquals(425, health());
        GameHarness.step(1);
        // This extra frame lets the spent orb leave the list.
        assertEquals("the spent orb is dropped from the live list", null, orb());
    }

    @Test
    public void orbsHealOnlyUpToFullHealthAndOnlyTheHealingKind() {
        // Orbs off the screen are not kept: walk up until the enemy is on screen.
        GameHarness.press(RIGHT);
        GameHarness.step(34);
        GameHarness.release(RIGHT);
        // Beating the crate first shows it adds no orb, so the orb found next is the enemy's.
        GameActions.kill(GameActions.findById(23));
        assertEquals("a crate drops no orb", null, orb());

        // A healing orb never lifts health past the maximum: 600 + 125 stops at 640.
        GameActions.kill(GameActions.findById(24));
        Object[] orb = orb();
        ((Sprite) orb[10]).kind = 0;
        // 600 + 125 is capped at 640, so the one-frame gain is 40.
        hurt(600);
        assertEquals(40, collect(orb));
        assertEquals(640, health());

        // An orb of the other kind (a cloud of points) brings no health. The room
        // brings the enemy back (as when it is entered again) to be beaten once more.
        GameActions.initRoom();
        GameActions.kill(GameActions.findById(24));
        orb = orb();
        ((Sprite) orb[10]).kind = 1;
        hurt(300);
        assertEquals(0, collect(orb));
        assertEquals(300, health());
    }

    @Test
    public void contactPickupIsTakenByWalkingOverItAndVanishes() {
        GameHarness.step(1);
        Object[] pickup = GameActions.findById(22);
        // The pickup lies at world x 300. sx is that x on screen.
        int sx = 300 - GameBoard.cameraX;
        assertEquals("lying at x 300", PICKUP, GameHarness.pixel(sx, 232 - GameBoard.cameraY));
        GameHarness.press(RIGHT);
        GameHarness.step(30);
        GameHarness.release(RIGHT);
        // 30 frames of walking stop short of it, and 10 more reach it.
        assertFalse("not yet reached", GameActions.hasState(pickup, 4096));
        GameHarness.press(RIGHT);
        GameHarness.step(10);
        GameHarness.release(RIGHT);
        assertTrue("taken", GameActions.hasState(pickup, 4096));
        GameHarness.step(1);
        assertTrue("walked past it", GameHarness.player()[7] > 310);
        assertNotEquals(PICKUP, GameHarness.pixel(300 - GameBoard.cameraX, 232 - GameBoard.cameraY));
        // Sky where the pickup lay shows it is no longer drawn.
        assertEquals(SKY, GameHarness.pixel(300 - GameBoard.cameraX, 232 - GameBoard.cameraY));
    }
}
