/**
 * Type tables shared by the object code: the sprite set of each object type and the capability groups.
 */
interface Map {
    /**
     * Number of non-negative object types (0 to 79). The capability masks of the negative types -1 to -14 are stored
     * after them, so every positive type in use must stay below this count.
     */
    int TYPE_COUNT = 80;

    /**
     * Index into GameBoard.routes of the sprite set for each type 0 to 499; -1 means the type has no sprite of its
     * own (zones, triggers, path nodes) or is always given one explicitly when it is created.
     */
    short[] routeIndexByType = RouteTable.build();

    /**
     * Types per capability group. Group 2 holds the types that can be hit and locked on (isShootable), group 14 the ones a
     * camera zone keeps inside its box.
     */
    int[][] TYPE_GROUPS = {
        {},
        {},
        {11, 27, 29, 30, 35, 36, 37, 54, 56, 59, 62, 63, 77},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {11, 27, 30, 35, 54, 59, 63},
        {}
    };

    /**
     * Type lists by category. Category 15 holds the types that are shifted along with the camera when the flight
     * camera jumps.
     */
    int[][] categories = {
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {29}
    };

    /**
     * Builds routeIndexByType. It is a class of its own because MicroEmulator's class loader cannot run a static
     * method of an interface.
     */
    final class RouteTable {
        static short[] build() {
            // Covers types 0 to 499.
            short[] table = new short[500];
            for (int type = 0; type < table.length; type++) {
                // Any type not set below keeps -1, which means it gets no sprite set from this
                // table.
                table[type] = -1;
            }
            // player
            table[0] = 0;
            // walking enemies and the boss
            table[11] = 1;
            // Several types share one sprite set: 59 and 30, 63 and 35, 16 and 19, 36, 37 and 77,
            // and 6 and 46. Every value set here must be a valid index into GameBoard.routes.
            table[59] = 2;
            table[30] = 2;
            table[63] = 3;
            table[35] = 3;
            table[56] = 4;
            table[54] = 7;
            table[27] = 8;
            table[29] = 12;
            table[62] = 14;
            // level gadgets
            table[13] = 15;
            table[9] = 16;
            table[14] = 17;
            table[15] = 19;
            table[16] = 20;
            table[19] = 20;
            table[67] = 22;
            table[36] = 23;
            table[37] = 23;
            table[77] = 23;
            table[6] = 27;
            table[46] = 27;
            table[24] = 28;
            // pickups
            table[22] = 24;
            table[23] = 25;
            table[32] = 26;
            return table;
        }
    }
}
