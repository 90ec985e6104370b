import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// Enemies patrol, chase, attack, are hurt and die.
public class EnemiesTest {

    @Before
    public void setUp() {
        GameHarness.start();
    }

    private static int health() {
        return GameActions.getHealth(GameBoard.player);
    }

    /**
     * [19] is the sub-state, [7] the x and [12] the x velocity, as these tests read them.
     */
    private static int[] state(Object[] o) {
        return (int[]) o[0];
    }

    /**
     * Steps until the sub-state is reached, at most n frames, then asserts it.
     */
    private static void stepUntil(Object[] o, int subState, int n) {
        for (int i = 0; i < n && state(o)[19] != subState; i++) {
            GameHarness.step(1);
        }
        assertEquals(subState, state(o)[19]);
    }

    /** The melee enemy 24 (x 480, zone 420..540) waits, runs at the player in its zone, hits, is shot down. */
    @Test
    public void theMeleeEnemyWaitsChasesHitsAndIsShotDead() {
        // on the platform above and left of it, the player is not on its level
        GameActions.setPosition(GameBoard.player, 429, 150);
        GameHarness.step(30);
        Object[] enemy = WeaponsTest.object(24);
        assertEquals("waits", 1, state(enemy)[19]);

        GameActions.setPosition(GameBoard.player, 445, 239);
        GameHarness.step(2);
        assertEquals("runs at the player", 110, state(enemy)[19]);
        // Negative x velocity: the enemy at 480 runs left toward the player at 445.
        assertTrue(state(enemy)[12] < 0);
        for (int i = 0; i < 30 && health() == 640; i++) {
            GameHarness.step(1);
        }
        assertTrue("hit", health() < 640);

        // from the platform above, the enemy gives up; a shot of weapon 2 hurts it (it blinks), two more kill it
        GameActions.setPosition(GameBoard.player, 429, 150);
        // Event 1033 with 2 and 20: the weapon and rounds the shots below are fired with.
        GameActions.applyCommand(GameBoard.player, 1033, 2, 20, 0, GameBoard.player);
        GameHarness.step(30);
        assertEquals(1, state(enemy)[19]);
        GameHarness.tap(5);
        GameHarness.step(2);
        // 600 - 250 = 350 after one shot, so two more shots take it below 0.
        assertEquals(350, GameActions.getHealth(enemy));
        assertTrue("blinks", GameActions.getTimer(enemy) > 0);
        assertEquals(1, state(enemy)[19]);
        GameHarness.press(5);
        // FIRE is held until the enemy is dying, at most 40 frames.
        for (int i = 0; i < 40 && state(enemy)[19] != 115; i++) {
            GameHarness.step(1);
        }
        GameHarness.release(5);
        assertEquals("dying", 115, state(enemy)[19]);
        stepUntil(enemy, 116, 40);
        assertTrue("gone", GameActions.hasState(enemy, 4096));
        GameHarness.step(2);
        // Two frames later neither liveActors[0] nor lastTarget may still point at the dead enemy.
        assertFalse("no longer a target", GameActions.liveActors[0] == enemy || GameActions.lastTarget == enemy);
    }

    /** The thrower 32 (type 59, subtype 2, x 1050) throws from where it stands; the throw hurts; shots beat it. */
    @Test
    public void theThrowerThrowsFromAfarAndIsShotDead() {
        GameActions.setPosition(GameBoard.player, 1150, 239);
        // Moves the view so the thrower at 1050 is on screen with the player.
        GameBoard.moveCamera(1150 - GameBoard.viewWidth / 4, 0, 0, 3, 0);
        GameBoard.refreshView();
        Object[] thrower = GameActions.findById(32);
        stepUntil(thrower, 1000, 10);
        GameHarness.step(4);
        // The thrower's first held object is the one it throws.
        Object[] thrown = ((Object[][]) thrower[8])[0];
        int x = state(thrown)[7];
        GameHarness.step(3);
        // x grows: the throw flies right, toward the player at 1150.
        assertTrue("flies at the player", state(thrown)[7] > x);
        for (int i = 0; i < 30 && health() == 640; i++) {
            GameHarness.step(1);
        }
        assertTrue("hit", health() < 640);
        // commandArgs holds the object behind the last hit. The thrower's x below 1100 shows it
        // threw from where it stood.
        assertTrue("by the throw", GameActions.commandArgs == thrower && state(thrower)[7] < 1100);

        // LEFT turns the player toward the thrower before FIRE.
        GameHarness.tap(3);
        GameHarness.press(5);
        stepUntil(thrower, 116, 30);
        GameHarness.release(5);
        assertTrue("gone", GameActions.hasState(thrower, 4096));
        int orbs = 0;
        // Walks the pooled list through [2] and counts live orbs of type 32; the beaten thrower
        // must drop exactly one.
        for (Object[] o = GameActions.objectLists[3]; o != null; o = (Object[]) o[2]) {
            orbs += ((int[]) o[0])[5] == 32 && !GameActions.hasState(o, 4096) ? 1 : 0;
        }
        assertEquals("one orb", 1, orbs);
    }

    /** Next to the melee enemy 24, FIRE is the close strike (sub-state 14): each takes 250, the third beats it. */
    @Test
    public void closeStrikesBeatTheMeleeEnemy() {
        GameActions.setPosition(GameBoard.player, 440, 239);
        GameBoard.moveCamera(440 - GameBoard.viewWidth / 4, 0, 0, 3, 0);
        GameBoard.refreshView();
        GameHarness.step(1);
        Object[] enemy = WeaponsTest.object(24);
        for (int strike = 1; strike <= 3; strike++) {
            GameHarness.tap(5);
            assertEquals(14, GameHarness.player()[19]);
            GameHarness.step(4);
            // 600 - 250 * strike: the asserts expect 350, 100 and then -150.
            assertEquals(600 - 250 * strike, GameActions.getHealth(enemy));
        }
        assertTrue("beaten", GameActions.hasState(enemy, 4096));
        assertTrue("its orb", WeaponsTest.pooled(32) != null);
    }

    /** A hit below the health only hurts; an invincible enemy survives a killing hit; a hit to 0 kills. */
    @Test
    public void hitsHurtUntilTheHealthRunsOutUnlessInvincible() {
        GameActions.setPosition(GameBoard.player, 429, 150);
        GameHarness.step(30);
        Object[] enemy = WeaponsTest.object(24);
        // 599 from 600 leaves 1 and starts a 4-frame blink. The sub-state stays 1, so it is hurt,
        // not dying.
        GameActions.applyCommand(enemy, 1002, 599, 0, 0, GameBoard.player);
        assertEquals(1, GameActions.getHealth(enemy));
        assertEquals(4, GameActions.getTimer(enemy));
        assertEquals(1, state(enemy)[19]);

        // Under state 65536 a killing hit of 250 still leaves 1.
        GameActions.addState(enemy, 65536);
        GameActions.applyCommand(enemy, 1002, 250, 0, 0, GameBoard.player);
        assertEquals(1, GameActions.getHealth(enemy));

        GameActions.removeState(enemy, 65536);
        // A hit of 1 takes health to exactly 0, which is enough to kill.
        GameActions.applyCommand(enemy, 1002, 1, 0, 0, GameBoard.player);
        assertEquals(0, GameActions.getHealth(enemy));
        assertEquals(115, state(enemy)[19]);
        assertFalse("a dying enemy takes no more hits", GameActions.canBeHit(enemy));
        stepUntil(enemy, 116, 40);
        assertTrue(GameActions.hasState(enemy, 4096));
    }

    /**
     * The gunner 31 on the ledge fires at the player in front of it; its shot flies and hurts. While the player
     * is hurt and shortly after, event 1 refuses further hits; then a hit lands again.
     */
    @Test
    public void theGunnerShootsAndTheHurtPlayerIsBrieflyProtected() {
        GameActions.setPosition(GameBoard.player, 700, 119);
        // At most 150 frames for the gunner's first hit.
        for (int i = 0; i < 150 && health() == 640; i++) {
            GameHarness.step(1);
        }
        assertTrue(health() < 640);
        // commandArgs is the object that dealt the last hit.
        Object[] shot = GameActions.commandArgs;
        assertEquals("a gunner's shot hit", -2, state(shot)[5]);
        assertTrue("flying at the player", state(shot)[12] < 0 && state(shot)[7] < 760);
        assertEquals("hurt", 6, GameHarness.player()[19]);
        GameHarness.step(1);
        assertTrue("the shot is spent", GameActions.hasState(shot, 4096));

        int hurt = health();
        // Hits of 100 are refused at once and again after 10 frames. After 25 more frames one
        // lands.
        GameActions.applyCommand(GameBoard.player, 1003, 100, 0, 0, GameBoard.player);
        assertEquals("refused while protected", hurt, health());
        GameHarness.step(10);
        GameActions.applyCommand(GameBoard.player, 1003, 100, 0, 0, GameBoard.player);
        assertEquals("still protected after the hurt", hurt, health());
        GameHarness.step(25);
        int before = health();
        GameActions.applyCommand(GameBoard.player, 1003, 100, 0, 0, GameBoard.player);
        assertTrue("hit again", health() < before);
    }

    /** A gunner knocked back by a heavy hit (1017, state 113) recovers to 106 once the knockback is over. */
    @Test
    public void aKnockedBackGunnerRecovers() {
        GameActions.setPosition(GameBoard.player, 760, 239);
        GameHarness.step(90);
        Object[] gunner = GameActions.findById(31);
        // A hit of 100 leaves 500 and puts the gunner in knockback, sub-state 113.
        GameActions.applyCommand(gunner, 1017, 100, 0, 0, GameBoard.player);
        assertEquals(113, state(gunner)[19]);
        assertEquals(500, GameActions.getHealth(gunner));
        // After 4 frames the knockback is over.
        GameHarness.step(4);
        assertEquals("back on guard", 106, state(gunner)[19]);
    }

    /**
     * A waypoint flyer (type 29) of the flight level waits at each of its waypoints for that waypoint's own time
     * (here 500 at the first and 5000 at the second) before it flies on.
     */
    @Test
    public void aFlyerWaitsAtEachWaypointForItsOwnTime() {
        GameHarness.load(1);
        GameHarness.step(1);
        // Holds the two waypoint times, 500 and 5000.
        int[] init = {70, GameBoard.cameraX + 300, 100, 0, 0, 0, 0, 0, 0, 256, 0,
                200, 100, 500, 6, 200, 60, 5000, 6, 1000, 15};
        Object[] flyer = GameActions.createObjectOfType(29, init);
        ObjectController.handleEvent(flyer, -1, 0, 0);
        int[] route = (int[]) flyer[6];
        // route[12] is the waypoint index and route[13] the time waited, as the message reads.
        // Steps until the flyer waits (65536) at waypoint 1.
        for (int i = 0; i < 300 && !(route[12] == 1 && state(flyer)[18] == 65536); i++) {
            GameHarness.step(1);
        }
        assertEquals("waits at the second waypoint", 65536, state(flyer)[18]);
        for (int i = 0; i < 300 && state(flyer)[18] == 65536; i++) {
            GameHarness.step(1);
            // Leaving before route[13] reaches 5000 fails here.
            assertTrue("not before its time: " + route[13], state(flyer)[18] == 65536 || route[13] >= 5000);
        }
        assertEquals("flies on", 2, route[12]);
    }

    /** The ceiling chaser 51 (x 2000) drops on the player below it, hurts and dies. */
    @Test
    public void theCeilingChaserDropsOnThePlayer() {
        GameActions.setPosition(GameBoard.player, 2000, 150);
        Object[] chaser = null;
        // The chaser is looked up every frame until it is found dropping (1002), at most 250
        // frames.
        for (int i = 0; i < 250 && (chaser == null || state(chaser)[19] != 1002); i++) {
            GameHarness.step(1);
            chaser = WeaponsTest.object(51);
        }
        assertEquals("drops", 1002, state(chaser)[19]);
        int before = health();
        stepUntil(chaser, 116, 30);
        assertTrue(health() < before);
        // Health 400 is untouched: it died by hitting the player, not by shots.
        assertEquals("not shot: it hit the player", 400, GameActions.getHealth(chaser));
        assertTrue(GameActions.hasState(chaser, 4096));
    }
}
