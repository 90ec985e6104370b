import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// A boss with a health bar fights, changes phase, and can be finished with the finishing
// move (key 5 while it is dazed).
public class BossTest {

    private Object[] boss;

    @Before
    public void setUp() {
        GameHarness.start();
        // the boss 60 of room 104 (x 2600, 20000 health, dazed at 5000 and below); the player gets weapon 3
        GameActions.setPosition(GameBoard.player, 2500, 239);
        GameActions.applyCommand(GameBoard.player, 1033, 3, 99, 0, GameBoard.player);
        // Steps up to 150 times until object 60 exists in the room.
        for (int i = 0; i < 150 && boss == null; i++) {
            GameHarness.step(1);
            boss = WeaponsTest.object(60);
        }
        assertNotNull(boss);
    }

    private int[] state() {
        return (int[]) boss[0];
    }

    private int health() {
        return GameActions.getHealth(boss);
    }

    /** Fires until a shot lands (the boss guards after a hit, anims 9 to 11). */
    private void shootUntilHit() {
        int before = health();
        for (int i = 0; i < 60 && health() == before; i++) {
            GameHarness.tap(5);
        }
        assertTrue(health() < before);
    }

    @Test
    public void theBossFightsShowsItsHealthChangesPhaseAndIsFinished() {
        assertEquals(20000, health());
        assertEquals("walks at the player", 106, state()[19]);
        GameHarness.step(1);
        assertTrue(state()[12] < 0);
        // the bar at the bottom: a green frame filled red by the health left
        assertEquals(0x00ff00, GameHarness.pixel(PanelLayout.PANEL_X, PanelLayout.PANEL_TOP + 4));
        // At full health the red fill reaches x 295; after one hit it no longer does.
        assertEquals(0xff0000, GameHarness.pixel(295, PanelLayout.PANEL_TOP + 4));

        shootUntilHit();
        assertEquals(19000, health());
        GameHarness.step(1);
        assertEquals("the bar shrank", 0x00ff00, GameHarness.pixel(295, PanelLayout.PANEL_TOP + 4));

        // its blow knocks the player away and hurts
        for (int i = 0; i < 120 && GameHarness.player()[19] != 205; i++) {
            GameHarness.step(1);
        }
        assertEquals(205, GameHarness.player()[19]);
        assertTrue(GameActions.getHealth(GameBoard.player) < 640);

        // worn down to 5000 or less it is dazed: stagger (anim 1), then the daze (anim 2) under a prompt
        GameActions.setHealth(boss, 5500);
        GameHarness.step(20);
        shootUntilHit();
        assertTrue(health() <= 5000);
        GameHarness.step(1);
        assertEquals(1002, state()[19]);
        for (int i = 0; i < 20 && GameActions.getAnim(boss) != 2; i++) {
            GameHarness.step(1);
        }
        assertEquals(2, GameActions.getAnim(boss));
        GameHarness.step(1);
        assertNotNull("the prompt over it", GameActions.getLayerObject(boss, 0));

        // 5: the player dashes in and strikes; the boss goes down
        GameHarness.tap(11);
        assertEquals(25, GameHarness.player()[19]);
        for (int i = 0; i < 30 && GameHarness.player()[19] != 26; i++) {
            GameHarness.step(1);
        }
        assertEquals(26, GameHarness.player()[19]);
        assertEquals(0, health());
        for (int i = 0; i < 40 && !GameActions.hasState(boss, 4096); i++) {
            GameHarness.step(1);
        }
        assertTrue("beaten", GameActions.hasState(boss, 4096));
        GameHarness.step(10);
        assertEquals("the player stands again", 0, GameHarness.player()[19]);
    }

    /** Left alone, the daze ends: each daze cycle heals a quarter of the full health, then the boss walks again. */
    @Test
    public void aDazeLeftAloneHealsTheBossAndItFightsOn() {
        GameActions.setHealth(boss, 5500);
        shootUntilHit();
        GameHarness.step(1);
        assertEquals(1002, state()[19]);
        int dazed = health();
        for (int i = 0; i < 80 && state()[19] == 1002; i++) {
            GameHarness.step(1);
        }
        assertEquals(106, state()[19]);
        // A quarter of the full 20000 is 5000, so one daze cycle heals at least that.
        assertTrue("healed", health() >= dazed + 5000);
        // no finishing move outside the daze
        GameHarness.tap(11);
        // The tap left the boss walking and did not start the dash.
        assertEquals(106, state()[19]);
        assertTrue(GameHarness.player()[19] != 25);
    }
}
