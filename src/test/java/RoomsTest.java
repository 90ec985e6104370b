import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// The level is cut into rooms (type-17 zones). Only the objects of the room the player is
// in and near the view are updated; a room entered again respawns its beaten objects (state 16).
public class RoomsTest {
    private static final int RIGHT = 4;

    @Before
    public void setUp() {
        GameHarness.start();
        GameActions.jumpBlockedAt = -1;
    }

    private static Object[] obj(int id) {
        return GameActions.findById(id);
    }

    private static int room() {
        return ((int[]) GameBoard.currentRoom[0])[6];
    }

    private static boolean live(Object[] o) {
        // visibleObjects ends at its first null. Entries after it are not looked at.
        for (int i = 0; GameActions.visibleObjects[i] != null; i++) {
            if (GameActions.visibleObjects[i] == o) {
                return true;
            }
        }
        return false;
    }

    private static void place(int x, int y) {
        GameActions.setPosition(GameBoard.player, x, y);
        GameActions.computeDrawBox(GameBoard.player);
        // Puts the player a quarter of the width from the left and three quarters down. For x 610
        // and y 239, the camera goes to 530 and 59.
        GameBoard.moveCamera(x - GameBoard.viewWidth / 4, y - GameBoard.viewHeight * 3 / 4, 0, 3, 0);
        GameBoard.refreshView();
        GameBoard.lastPlayerX = x;
        // Ten frames let the room change take effect before asserting.
        GameHarness.step(10);
    }

    @Test
    public void onlyTheCurrentRoomsObjectsNearTheViewAreUpdated() {
        GameHarness.step(1);
        // The player starts in room 100.
        assertEquals(100, room());
        assertTrue("the sign near the player", live(obj(20)));
        assertFalse("the enemy of this room is still far from the view", live(obj(24)));
        assertFalse("the springboard of the next room", live(obj(30)));
        GameHarness.press(RIGHT);
        GameHarness.step(20);
        GameHarness.release(RIGHT);
        assertTrue("near the view now", live(obj(24)));

        // Across x 600 the player is in room 101: its near objects live, room 100's stop, even the
        // enemy that is still near the view (a quarter screen around it).
        place(610, 239);
        assertEquals(101, room());
        Object[] enemy = obj(24);
        int[] e = (int[]) enemy[0];
        // The enemy is inside the quarter-screen margin left of the view, so only the room change
        // keeps it idle.
        assertTrue("near the view", e[7] > GameBoard.cameraX - GameBoard.viewWidth / 4);
        assertFalse(live(enemy));
        assertTrue(live(obj(30)));
        assertFalse("the thrower of this room, far from the view", live(obj(32)));
        // Its x and its e[21] counter are both unchanged after 20 frames.
        int x = e[7];
        int frames = e[21];
        GameHarness.step(20);
        assertEquals("not updated", x, e[7]);
        assertEquals(frames, e[21]);
    }

    @Test
    public void roomEnteredAgainRespawnsItsBeatenEnemies() {
        GameHarness.press(RIGHT);
        GameHarness.step(40);
        GameHarness.release(RIGHT);
        Object[] enemy = obj(24);
        Object[] pickup = obj(22);
        GameActions.applyCommand(enemy, 1002, 600, 0, 0, GameBoard.player);
        // 30 frames let the beaten enemy finish its dying states.
        GameHarness.step(30);
        assertTrue("beaten", GameActions.hasState(enemy, 4096));
        assertTrue("the pickup was taken", GameActions.hasState(pickup, 4096));

        // Staying in the room does not bring it back; leaving and coming back does.
        GameHarness.step(30);
        assertTrue(GameActions.hasState(enemy, 4096));
        // x 610 is past the room border at 600, and 560 is back before it.
        place(610, 239);
        assertEquals(101, room());
        assertTrue(GameActions.hasState(enemy, 4096));
        place(560, 239);
        assertEquals(100, room());
        // The respawn resets the same object rather than making a new one.
        assertSame("the same object, reset", enemy, obj(24));
        assertFalse("back", GameActions.hasState(enemy, 4096));
        int[] e = (int[]) enemy[0];
        assertEquals("full health", 600, GameActions.getHealth(enemy));
        // Back within 80 of x 480.
        assertTrue("at its place", Math.abs(e[7] - 480) < 80);
        assertTrue("updated again", live(enemy));
        // Objects without state 16 stay as they were left.
        assertTrue("the pickup stays taken", GameActions.hasState(pickup, 4096));
    }

    /** A room with over 24 objects near the view plays on: all are updated, the player still walks. */
    @Test
    public void aCrowdedRoomPlaysOn() {
        GameHarness.step(1);
        for (int i = 0; i < 24; i++) {
            // Adds 24 objects of type 36 with ids 70..93, spaced 8 apart from 100. With the room's
            // own objects, that is more than 24 near the view.
            ObjectController.handleEvent(GameActions.createObjectOfType(36, new int[] {70 + i, 100 + 8 * i, 100, 0, 0, 0, 0, 200}), -1, 0, 0);
        }
        // Rebuilt so the added objects are put into their room.
        GameActions.buildRoomList();
        int x = GameHarness.player()[7];
        GameHarness.press(RIGHT);
        GameHarness.step(5);
        GameHarness.release(RIGHT);
        assertTrue(live(GameBoard.player) && live(obj(93)));
        assertTrue("walked", GameHarness.player()[7] > x);
    }

    @Test
    public void spentTemporaryObjectsAreUnlinkedFromTheirList() {
        GameHarness.press(RIGHT);
        GameHarness.step(34);
        GameHarness.release(RIGHT);
        GameActions.kill(obj(24));
        Object[] orb = null;
        // No state check here, so the orb is found even after it is spent. The last match is kept.
        for (Object[] o = GameActions.objectLists[3]; o != null; o = (Object[]) o[2]) {
            if (((int[]) o[0])[5] == 32) {
                orb = o;
            }
        }
        assertTrue("an orb on the list of temporary objects", orb != null);
        for (int i = 0; i < 60 && !GameActions.hasState(orb, 4096); i++) {
            GameHarness.step(1);
        }
        // The unlinking happens one frame after the orb is spent.
        GameHarness.step(1);
        for (Object[] o = GameActions.objectLists[3]; o != null; o = (Object[]) o[2]) {
            assertTrue("unlinked once spent", o != orb);
        }
        // The spent orb's own link is cleared too.
        assertEquals(null, orb[2]);
    }
}
