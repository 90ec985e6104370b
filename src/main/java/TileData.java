/**
 * Constant integer tables for tile layout and a repeating wave sequence; init only returns true.
 */
interface TileData {
    int[] tileLayout = {1, 1, 1, 1, 1, 1, 1, 3, 4, 3, 2, 2, 2, 3, 15, 2, 15, 2, 2, 2, 3, 3, 3, 2, 15};
    int[] wavePattern = {4, 5, 6, 4, 5, 6, 4, 5, 6, 4};

    boolean ready = init();

    static boolean init() {
        return true;
    }
}
