import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// A frame shows the tiles, then the objects in depth order over their shadows, then the
// HUD with the player's health and ammo. The art is placeholder rectangles in the routes' colours.
public class DrawingTest {
    private static final int SKY = 0x203040;
    private static final int GROUND = 0x808890;
    private static final int PLATFORM = 0x8a6a3a;
    private static final int PLAYER = 0x3070f0;
    private static final int HEALTH = 0x20c040;

    @Before
    public void setUp() {
        GameHarness.start();
    }

    /**
     * World to screen: subtract the camera offset.
     */
    private static int screenX(int worldX) {
        return worldX - GameBoard.cameraX;
    }

    private static int screenY(int worldY) {
        return worldY - GameBoard.cameraY;
    }

    private static int[] values() {
        return (int[]) GameBoard.player[6];
    }

    /** Whether a white pixel (HUD text) is in the rect. */
    private static boolean textIn(int x, int y, int w, int h) {
        // Row by row, returning on the first white pixel found.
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
    public void frameShowsTilesObjectsWithShadowsAndHealthAndAmmo() {
        GameHarness.step(1);
        // The health bar starts at x 5 and is 81 px long at 640 health, so full health fills x
        // 5..85.
        assertEquals(HEALTH, GameHarness.pixel(84, 8));
        assertTrue("score shown from the first frame", textIn(92, 0, 50, 14));
        // The ammo text area is x 150..250 on the top 14 rows.
        assertFalse("no ammo without a weapon", textIn(150, 0, 100, 14));

        // Walking right picks up the weapon (2, 20 rounds) lying on the way.
        GameHarness.press(4);
        GameHarness.step(40);
        GameHarness.release(4);
        GameHarness.step(1);
        assertEquals(2, values()[35]);
        assertEquals(20, values()[36]);
        assertTrue("ammo on the HUD", textIn(150, 0, 100, 14));

        int[] p = GameHarness.player();
        int sx = screenX(p[7]);
        int sy = screenY(p[8]);
        // 30 px above the feet is the body, 3 px below is its shadow, 15 px below is ground and 80
        // px above is sky.
        assertEquals(PLAYER, GameHarness.pixel(sx, sy - 30));
        assertEquals("the player's shadow at its feet", 0, GameHarness.pixel(sx, sy + 3));
        assertEquals(GROUND, GameHarness.pixel(sx, sy + 15));
        assertEquals(SKY, GameHarness.pixel(sx, sy - 80));
        // The floating platform over the crate ('=' tiles at y 180..200, x 360..460).
        assertEquals(PLATFORM, GameHarness.pixel(screenX(380), screenY(190)));

        // Walking on into the melee enemy costs health, and the bar shrinks from its right end.
        GameHarness.press(4);
        // Stops at the first loss of health, at most 80 frames.
        for (int i = 0; i < 80 && GameActions.getHealth(GameBoard.player) == 640; i++) {
            GameHarness.step(1);
        }
        GameHarness.release(4);
        GameHarness.step(1);
        int hp = GameActions.getHealth(GameBoard.player);
        assertTrue("hit", hp < 640);
        // The last green pixel sits at 5 + hp * 81 / 640 - 1; hp 480 gives 64.
        assertEquals(HEALTH, GameHarness.pixel(5 + hp * 81 / 640 - 1, 8));
        // This holds only for a hit of at least 8. Health 633 still gives 80 px, ending at 84.
        assertNotEquals(HEALTH, GameHarness.pixel(84, 8));
    }

    /**
     * drawObjects draws by the depth in [0][9] (crate 200 < player 201 < melee enemy 202), each
     * actor over its black shadow, and a frame is turned like the boxes: bit 2 of the state (upside
     * down) mirrors it below the origin.
     */
    @Test
    public void objectsDrawnByDepthOverTheirShadowsAndTurnedLikeTheirState() {
        Object[] crate = GameActions.findById(23);
        Object[] enemy = GameActions.findById(24);
        assertEquals(200, ((int[]) crate[0])[9]);
        assertEquals(201, GameHarness.player()[9]);
        assertEquals(202, ((int[]) enemy[0])[9]);

        // The player walks past the crate (x 370..410, y 200..240): it is drawn over it (above
        // the lock-on reticle that marks the crate's centre).
        GameHarness.press(4);
        int[] p = GameHarness.player();
        // Walks until the player's x reaches 378, at most 80 frames.
        for (int i = 0; i < 80 && p[7] < 378; i++) {
            GameHarness.step(1);
        }
        assertEquals(PLAYER, GameHarness.pixel(screenX(p[7]), screenY(p[8]) - 45));
        assertEquals(0x906030, GameHarness.pixel(screenX(405), screenY(205)));

        // It walks on into the enemy, which is drawn over it where they overlap.
        int[] e = (int[]) enemy[0];
        // The actors overlap once less than 14 px apart.
        for (int i = 0; i < 80 && Math.abs(p[7] - e[7]) >= 14; i++) {
            GameHarness.step(1);
        }
        GameHarness.release(4);
        assertTrue("overlap", Math.abs(p[7] - e[7]) < 14);
        // The midpoint lies where both are drawn. farSide is 7 px beyond the player, away from the
        // enemy, where only the player is drawn.
        int between = screenX((p[7] + e[7]) >> 1);
        int farSide = screenX(p[7] + (p[7] < e[7] ? -7 : 7));
        assertEquals(0xd03030, GameHarness.pixel(between, screenY(p[8]) - 20));
        assertEquals(PLAYER, GameHarness.pixel(farSide, screenY(p[8]) - 20));

        // A gunner on the ledge of room 101 stands over a black shadow.
        GameActions.setPosition(GameBoard.player, 760, 239);
        GameHarness.step(90);
        int[] g = (int[]) GameActions.findById(31)[0];
        // Black 20 px left and right of the gunner at its feet is its shadow.
        assertEquals(0, GameHarness.pixel(screenX(g[7]) - 20, screenY(g[8])));
        assertEquals(0, GameHarness.pixel(screenX(g[7]) + 20, screenY(g[8])));

        // Gravity turned upward (command 41 of a gravity zone, sent each frame): the player hangs
        // upside down and its frame is drawn below its origin, where its box is.
        GameHarness.load(0);
        GameHarness.step(2);
        // Command 41 is sent on each of 4 frames, as a gravity zone sends it.
        for (int i = 0; i < 4; i++) {
            GameActions.applyCommand(GameBoard.player, 41, -3, 0, 0, GameBoard.player);
            GameHarness.step(1);
        }
        assertTrue(GameActions.hasState(GameBoard.player, 2));
        p = GameHarness.player();
        int sx = screenX(p[7]);
        int sy = screenY(p[8]);
        // The frame lies below the origin, and above it is only sky.
        assertEquals(PLAYER, GameHarness.pixel(sx, sy + 20));
        assertEquals(SKY, GameHarness.pixel(sx, sy - 20));
    }
}
