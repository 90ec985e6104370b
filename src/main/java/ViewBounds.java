// Layout bounds derived from the canvas size.
interface ViewBounds {
    /**
     * The canvas size is read once, when this interface first initialises, and these bounds keep
     * those values afterwards.
     */
    int TOP_LIMIT = AppCanvas.canvasHeight - 60;
    int BOTTOM_LIMIT = AppCanvas.canvasHeight - 20;
    int HALF_VIEW_WIDTH = AppCanvas.canvasWidth >> 1;
    /**
     * Always 40, because both limits subtract from the same height.
     */
    int VIEW_SPAN = BOTTOM_LIMIT - TOP_LIMIT;
    int RIGHT_LIMIT = AppCanvas.canvasWidth - 30;
    int HALF_VIEW_HEIGHT = AppCanvas.canvasHeight >> 1;
    int CENTER_X = AppCanvas.canvasWidth >> 1;
    int CENTER_Y = AppCanvas.canvasHeight >> 1;
}
