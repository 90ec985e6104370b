/**
 * Holds the display and timing constants for a 320 by 240 screen at 14 ticks a second. Small
 * static methods supply the base values, and the other fields are computed from them in
 * declaration order when the interface initialises, so each derived field relies on the fields
 * above it already being set.
 */
public interface ScreenLayout {
    // Screen geometry constants.
    int TICK_RATE = initTickRate();
    int TICKS_PER_SECOND = initTicksPerSecond();
    int ANIM_TICK_MS = initAnimTickMs();
    int SCREEN_WIDTH = initScreenWidth();
    int SCREEN_HEIGHT = initScreenHeight();
    int HALF_WIDTH = SCREEN_WIDTH >> 1;
    int HALF_HEIGHT = SCREEN_HEIGHT >> 1;
    /**
     * 5120 / 14 truncates to 365.
     */
    int TILE_COUNT = 5120 / TICKS_PER_SECOND;
    /**
     * With 14 ticks a second these are 56, 168 and 224.
     */
    int[] REGEN_DELAYS = { TICKS_PER_SECOND << 2, TICKS_PER_SECOND * 12, TICKS_PER_SECOND << 4 };
    /**
     * 640 / 84 truncates to 7.
     */
    int REGEN_STEP = 640 / (TICKS_PER_SECOND * 6);
    int SWING_START_SPEED = initSwingStartSpeed();
    int SWING_ACCEL = initSwingAccel();
    int RIGHT_EDGE_INSET = SCREEN_WIDTH - 12;
    int LOWER_BOUND = initLowerBound();
    int MENU_X_RIGHT = SCREEN_WIDTH - 40;
    int MENU_Y_BOTTOM = SCREEN_HEIGHT - 38;
    int TEXT_WIDTH = SCREEN_WIDTH - 20;
    /**
     * Text spans 300 pixels, which leaves a 10-pixel margin on each side.
     */
    int CENTER_OFFSET = (SCREEN_WIDTH - TEXT_WIDTH) / 2;
    int STATUS_Y = SCREEN_HEIGHT - 16 - 19;
    int WIDTH = SCREEN_WIDTH;
    int HEIGHT = SCREEN_HEIGHT;
    int VIEW_WIDTH = WIDTH;
    int VIEW_HEIGHT = HEIGHT;
    int HALF_WIDTH_OFFSET = VIEW_WIDTH >> 1;
    int HALF_HEIGHT_OFFSET = VIEW_HEIGHT >> 1;
    int MENU_X_LEFT = SCREEN_WIDTH - 40;
    int HUD_X = (SCREEN_WIDTH >> 1) + 25;
    int LABEL_X = SCREEN_WIDTH - 40;
    int HINT_Y = SCREEN_HEIGHT - 15;
    int HINT_BOTTOM_Y = SCREEN_HEIGHT - 6;
    int ICON_X = SCREEN_WIDTH - 10;
    /**
     * Rounds the height left after 60 pixels down to whole 18-pixel rows: 180 / 18 is 10 rows, so
     * 180.
     */
    int LIST_Y = ((SCREEN_HEIGHT - 60) / 18) * 18;
    int SCORE_X = SCREEN_WIDTH - 11;
    int RIGHT_EDGE = SCREEN_WIDTH;
    int TIMER_X = SCREEN_WIDTH - 20;
    int TIMER_Y = SCREEN_HEIGHT - 20;
    /**
     * On a 320-wide screen these are 135 and 184.
     */
    int LEFT_BUTTON_X = SCREEN_WIDTH / 2 - 25;
    int RIGHT_BUTTON_X = SCREEN_WIDTH / 2 + 24;
    /**
     * An 8.8 speed at or below which a braking object counts as stopped: one pixel per tick.
     */
    int STOP_THRESHOLD = 256;

    static int initTickRate() {
        return 14;
    }

    static int initTicksPerSecond() {
        return 14;
    }

    static int initAnimTickMs() {
        return 71;
    }

    static int initScreenWidth() {
        return 320;
    }

    static int initScreenHeight() {
        return 240;
    }

    static int initSwingStartSpeed() {
        return 4;
    }

    static int initSwingAccel() {
        return 8;
    }

    /**
     * SCREEN_HEIGHT is already set here only because it is declared above LOWER_BOUND; if that
     * order were reversed, this would read 0.
     */
    static int initLowerBound() {
        // 240 - 40 gives 200.
        return SCREEN_HEIGHT - 40;
    }
}
