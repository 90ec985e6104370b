import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// Touching a trigger (types 2 and 3) runs its command: the door crate breaks open, the sign
// shows its message box and hands on to its next script node, the exit takes the player on.
public class TriggersTest {
    private static final int RIGHT = 4;
    private static final int SKY = 0x203040;

    @Before
    public void setUp() {
        GameHarness.start();
        GameActions.jumpBlockedAt = -1;
    }

    private static Object[] obj(int id) {
        return GameActions.findById(id);
    }

    private static void place(int x, int y) {
        GameActions.setPosition(GameBoard.player, x, y);
        GameActions.computeDrawBox(GameBoard.player);
        // Puts the player a quarter of the width from the left and three quarters down.
        GameBoard.moveCamera(x - GameBoard.viewWidth / 4, y - GameBoard.viewHeight * 3 / 4, 0, 3, 0);
        GameBoard.refreshView();
        GameBoard.lastPlayerX = x;
        GameHarness.step(10);
    }

    private static void walkRight(int frames) {
        GameHarness.press(RIGHT);
        GameHarness.step(frames);
        GameHarness.release(RIGHT);
    }

    /** The message box (type -13) on the list of temporary objects, or null. */
    private static Object[] messageBox() {
        for (Object[] o = GameActions.objectLists[3]; o != null; o = (Object[]) o[2]) {
            // Skips a box already in state 4096, so a spent box still linked reads as gone.
            if (((int[]) o[0])[5] == -13 && !GameActions.hasState(o, 4096)) {
                return o;
            }
        }
        return null;
    }

    /**
     * True at the first white pixel in the rectangle.
     */
    private static boolean textIn(int x, int y, int w, int h) {
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                if (GameHarness.pixel(i, j) == 0xffffff) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void doorTriggerBreaksTheDoorOpen() {
        // From x 1790, six frames of walking right reach trigger 53.
        place(1790, 239);
        Object[] trigger = obj(53);
        Object[] door = obj(59);
        walkRight(6);
        GameHarness.step(4);
        // The trigger ran its node (command 66) once and is spent; the door crate started to break.
        assertTrue("the trigger is spent", GameActions.hasState(trigger, 4096));
        // 114 in [19] is the breaking state.
        assertEquals("breaking", 114, ((int[]) door[0])[19]);

        // It breaks when it comes into view: its break animations play out, then it is gone.
        place(2170, 239);
        GameHarness.step(30);
        assertTrue("broken", GameActions.hasState(door, 4096));
        // Sky where the door stood shows it is no longer drawn.
        assertEquals("no longer drawn", SKY, GameHarness.pixel(2260 - GameBoard.cameraX, 220 - GameBoard.cameraY));
    }

    @Test
    public void signShowsItsMessageEachTimeAndItsOneShotNodeRunsOnce() {
        GameHarness.step(1);
        assertFalse(textIn(20, 40, 280, 50));
        walkRight(14);
        GameHarness.step(6);
        assertNotNull("the message box", messageBox());
        assertTrue("its text on the screen", textIn(20, 40, 280, 50));
        // Flag 1 on the player is set only by node 2.
        assertTrue("node 2 (command 9) followed node 1", GameActions.hasFlag(GameBoard.player, 1));
        Object[] node2 = ObjectController.findNodeById(2);
        assertTrue("node 2 is one-shot", GameActions.hasState(node2, 0x1000));

        // The box goes away after its time; the sign (flag 16) can be read again after leaving it.
        GameHarness.step(60);
        assertNull(messageBox());
        // Walking left for 30 frames leaves the sign, so touching it again counts as a new entry.
        GameHarness.press(3);
        GameHarness.step(30);
        GameHarness.release(3);
        GameHarness.step(60);
        assertNull(messageBox());
        // Cleared so that a second run of node 2 would show up.
        GameActions.clearFlag(GameBoard.player, 1);
        walkRight(16);
        GameHarness.step(4);
        assertNotNull("shown again", messageBox());
        assertFalse("the one-shot node did not run again", GameActions.hasFlag(GameBoard.player, 1));
    }

    @Test
    public void exitTakesThePlayerOnToTheNextLevel() {
        place(2700, 239);
        walkRight(10);
        assertEquals("stage clear", GameBoard.SCREEN_STAGE_END, AppCanvas.state);
        // The level index does not change until the stage-end screen has played for 45 frames.
        assertEquals(0, GameBoard.levelIndex);
        GameHarness.step(45);
        assertEquals(GameBoard.SCREEN_PLAY, AppCanvas.state);
        assertEquals("level id 901", 1, GameBoard.levelIndex);
        assertEquals("flying", 524288, GameHarness.player()[18]);
    }
}
