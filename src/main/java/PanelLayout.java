// Global screen-layout constants.
interface PanelLayout {
    /**
     * Integer result: 212 * 320 / 240 gives 282.
     */
    int PANEL_WIDTH = (212 * ScreenLayout.SCREEN_WIDTH) / 240;
    int PANEL_TOP = ScreenLayout.SCREEN_HEIGHT - 10;
    /**
     * Centres the bar with its one-pixel border: (320 - 282 - 2) / 2 gives 18.
     */
    int PANEL_X = (ScreenLayout.SCREEN_WIDTH - PANEL_WIDTH - 2) / 2;
}
