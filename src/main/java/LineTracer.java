/**
 * Lists the 20-pixel tiles that a straight segment crosses.
 */
final class LineTracer {

    /**
     * The tiles crossed going from (x0, y0) to (x1, y1), in pixels, in the order they are met:
     * [0] holds the count, and each entry packs the tile x in the high and the tile y in the low
     * 16 bits. Where the segment passes exactly through a tile corner, the tile beside it in x is
     * listed before the one in y.
     */
    static int[] trace(int x0, int y0, int x1, int y1) {
        int tx = x0 / 20;
        int ty = y0 / 20;
        int endX = x1 / 20;
        int endY = y1 / 20;
        int stepX = endX > tx ? 1 : -1;
        int stepY = endY > ty ? 1 : -1;
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        // One slot for the count, one for the start tile, and one per loop step. Each step moves
        // one tile on one axis, so there are exactly |endX - tx| + |endY - ty| steps.
        int[] cells = new int[2 + Math.abs(endX - tx) + Math.abs(endY - ty)];
        // The pre-increment sets the count to 1 and stores the start tile at [1].
        cells[++cells[0]] = tx << 16 | ty;
        while (tx != endX || ty != endY) {
            // Distance from the start to the next tile edge on each axis; the nearer edge, scaled by
            // the other axis's length, is crossed first.
            long edgeX = Math.abs((stepX > 0 ? (tx + 1) * 20 : tx * 20) - x0);
            long edgeY = Math.abs((stepY > 0 ? (ty + 1) * 20 : ty * 20) - y0);
            // The test compares edgeX / dx with edgeY / dy by cross-multiplying, in long so the
            // products cannot overflow. The tie (<=) goes to x, which gives the corner rule above.
            // Once one axis has reached its end tile, only the other one moves.
            if (ty == endY || tx != endX && edgeX * dy <= edgeY * dx) {
                tx += stepX;
            } else {
                ty += stepY;
            }
            cells[++cells[0]] = tx << 16 | ty;
        }
        return cells;
    }
}
