// Global screen-layout constants.
interface PanelLayout {
    /**
     * Integer result: 212 * 320 / 240 gives 282.
     */
    int PANEL_WIDTH = (212 * ScreenLayout.SCREEN_WIDTH) / 240;
    int PANEL_TOP = ScreenLayout.SCREEN_HEIGHT - 10;
}
