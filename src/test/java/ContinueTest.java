import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// The player dies, the continue screen shows, and FIRE restarts play from the last
// checkpoint with the values saved there.
public class ContinueTest {

    @Before
    public void setUp() {
        GameHarness.start();
    }

    /**
     * The player's value array: [10] is the score, [35] the weapon and [36] the rounds, as the
     * asserts read them.
     */
    private static int[] values() {
        return (int[]) GameBoard.player[6];
    }

    /** Holds RIGHT until the weapon lying near the start is picked up (weapon 2, 20 rounds). */
    private static void pickUpWeapon() {
        // 40 frames of RIGHT must reach the weapon lying near the start.
        GameHarness.press(4);
        GameHarness.step(40);
        GameHarness.release(4);
        assertEquals(2, values()[35]);
        assertEquals(20, values()[36]);
    }

    /** Steps until the continue screen shows (at most n frames). */
    private static void stepUntilContinue(int n) {
        // Stops at the continue screen. The bound n keeps a death that never comes from looping
        // forever, and the assert then reports it.
        for (int i = 0; i < n && AppCanvas.state != GameBoard.SCREEN_CONTINUE; i++) {
            GameHarness.step(1);
        }
        assertEquals(GameBoard.SCREEN_CONTINUE, AppCanvas.state);
        assertEquals("the player's death states", 458752, GameHarness.player()[18]);
    }

    @Test
    public void deathShowsContinueAndFireRestartsAtTheCheckpointWithTheSavedValues() {
        pickUpWeapon();
        // Near the checkpoint (type 19, id 34, x 1120) of room 101; the view catches up.
        GameActions.setPosition(GameBoard.player, 1040, 239);
        // 90 frames give the view time to catch up with the moved player.
        GameHarness.step(90);
        // the thrower 32 in the way is shot down
        GameHarness.press(5);
        GameHarness.step(20);
        GameHarness.release(5);
        GameHarness.press(4);
        // Walks until checkpoint 34 is taken, at most 40 frames.
        for (int i = 0; i < 40 && GameBoard.checkpointId != 34; i++) {
            GameHarness.step(1);
        }
        GameHarness.release(4);
        assertEquals(34, GameBoard.checkpointId);
        // Read right after the checkpoint, so these are the values the restart must bring back.
        long savedTime = GameBoard.elapsedTime;
        int savedScore = values()[10];
        assertTrue("hurt on the way", GameActions.getHealth(GameBoard.player) < 640);

        // Later rounds are spent and points scored, then the player falls into the pit.
        values()[36] = 5;
        values()[10] = 99;
        GameActions.setPosition(GameBoard.player, 1580, 250);
        stepUntilContinue(60);

        // The continue screen waits, drawn over the frozen level: a black panel in a white frame.
        GameHarness.step(20);
        assertEquals(GameBoard.SCREEN_CONTINUE, AppCanvas.state);
        // One pixel in the white frame and one inside the black panel.
        assertEquals(0xffffff, GameHarness.pixel(60, 80));
        assertEquals(0, GameHarness.pixel(70, 90));

        GameHarness.tap(5);
        assertEquals(GameBoard.SCREEN_PLAY, AppCanvas.state);
        int[] p = GameHarness.player();
        assertEquals(1120, p[7]);
        assertEquals(65536, p[18]);
        assertEquals(2, values()[35]);
        assertEquals(20, values()[36]);
        assertEquals(savedScore, values()[10]);
        assertEquals("health refilled", 640, GameActions.getHealth(GameBoard.player));
        assertEquals(640, GameActions.getMaxHealth(GameBoard.player));
        assertEquals(34, GameBoard.checkpointId);
        // The tap runs one frame after the restore, so the time is the saved time plus one
        // FRAME_MS.
        assertEquals("play time from the save, plus the frame after", savedTime + AppCanvas.FRAME_MS,
                GameBoard.elapsedTime);
    }

    /** Without a checkpoint in a level started afresh, continue starts the level over, empty-handed. */
    @Test
    public void continueWithoutCheckpointStartsTheLevelOver() {
        pickUpWeapon();
        // Into the spikes (tile 28 at x 920..1000).
        GameActions.setPosition(GameBoard.player, 880, 239);
        GameHarness.press(4);
        stepUntilContinue(60);
        GameHarness.release(4);

        GameHarness.tap(5);
        assertEquals(GameBoard.SCREEN_PLAY, AppCanvas.state);
        // x 60 is the level start, and checkpointId -1 means there is no checkpoint.
        assertEquals(60, GameHarness.player()[7]);
        assertEquals(-1, GameBoard.checkpointId);
        assertEquals(0, values()[35]);
        assertEquals(0, values()[36]);
    }

    /**
     * A level entered through an exit carries the player's values; a death there continues at the
     * level start with the values it was entered with.
     */
    @Test
    public void continueInACarriedLevelRestoresTheValuesItWasEnteredWith() {
        pickUpWeapon();
        // Onto the exit of room 104 (to level 901, the flight level).
        GameActions.setPosition(GameBoard.player, 2760, 239);
        // At most 200 frames for the exit to switch to level index 1.
        for (int i = 0; i < 200 && GameBoard.levelIndex != 1; i++) {
            GameHarness.step(1);
        }
        assertEquals(1, GameBoard.levelIndex);
        assertEquals(GameBoard.SCREEN_PLAY, AppCanvas.state);
        int startX = GameHarness.player()[7];
        assertEquals(2, values()[35]);
        assertEquals(20, values()[36]);

        // Rounds drop to 3, so getting 20 back proves that the entry values are used.
        values()[36] = 3;
        GameHarness.step(10);
        // An enemy's melee blow (event 1025) larger than the health left.
        GameActions.applyCommand(GameBoard.player, 1025, 700, 0, 0, GameBoard.player);
        stepUntilContinue(10);

        GameHarness.tap(5);
        assertEquals(1, GameBoard.levelIndex);
        // The restart is back in the flight state the level uses.
        assertEquals(524288, GameHarness.player()[18]);
        assertEquals(startX, GameHarness.player()[7]);
        assertEquals(20, values()[36]);
        assertEquals(640, GameActions.getHealth(GameBoard.player));
    }
}
