/**
 * The animation of one object, held in slot 10 of its record: which animation of its route is
 * playing, the frame shown, the clock that steps the frames, and where on the screen it is drawn.
 */
final class Sprite {

    /**
     * Per-layer view offsets; row 0 is the play field, [0][13] its x and [0][14] its y (the camera
     * position). The board writes them whenever the camera moves.
     */
    static final int[][] layerOffsets = new int[1][15];

    /**
     * Marker points of the level (types 501 and 503), three ints each: kind, x, y.
     */
    static int[] markers = new int[24];
    static int markerCount;

    Route route;
    // Current animation, -1 for none.
    int action = -1;
    // Frame index inside the animation.
    int frame;
    // Screen position used by draw().
    int x;
    int y;
    // Drawing transform: 1 mirrors x, 2 mirrors y.
    int orientation;
    // A palette that replaces the route's one, -1 for none.
    int paletteIndex = -1;
    // Added to the palette while the object blinks.
    int flashOffset;
    // Orb kind: 0 heals the player, 1 does not.
    int kind;
    // Animation rate in 1/256: 256 plays at the normal pace.
    int speed = 256;

    // Time each frame is shown, and the time spent in the current frame.
    private int delay = ScreenLayout.ANIM_TICK_MS;
    private int time;
    // Plays left: -1 loops forever, 0 means stopped on the last frame.
    private int loops;
    // Frames played in a loop, first to last inclusive.
    private int first;
    private int last;
    // Set once the animation has reached its end (for a looping one: wrapped once).
    private boolean ended;
    // Set when another frame comes up, until the next clock run.
    private boolean fresh;
    // Whether the frame shown came up at the last clock run (or by a setAction before it).
    private boolean frameChanged;

    Sprite(Route route, int x, int y) {
        this.route = route;
        this.x = x;
        this.y = y;
    }

    /**
     * Swaps the resource of a reused object; its animation stops, so the next one starts over.
     */
    void setRoute(Route route) {
        this.route = route;
        setAction(-1, -1);
    }

    static int getOffsetY() {
        return layerOffsets[0][14];
    }

    static void addMarker(int kind, int x, int y) {
        // The array holds three ints per marker and doubles when full, 24 growing to 48.
        if (markerCount * 3 == markers.length) {
            int[] grown = new int[markers.length * 2];
            System.arraycopy(markers, 0, grown, 0, markers.length);
            markers = grown;
        }
        markers[markerCount * 3] = kind;
        markers[markerCount * 3 + 1] = x;
        markers[markerCount * 3 + 2] = y;
        markerCount++;
    }

    /**
     * Starts animation anim from its first frame, to be played loops times (-1 forever). Setting
     * the animation that already plays only changes the play count; -1 stops the animation, so
     * that the next call starts over.
     */
    void setAction(int anim, int loops) {
        if (anim != action) {
            action = anim;
            frame = 0;
            time = 0;
            first = 0;
            last = frameCount() - 1;
            ended = false;
            fresh = true;
        }
        // This runs for the same animation too, so a stopped one steps on from its current frame,
        // not from the first.
        this.loops = loops;
    }

    void setFrameDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Runs the animation clock for ms milliseconds, scaled by speed, and steps the frames that
     * run out.
     */
    void advanceTime(int ms) {
        // The product is shifted, not ms alone: 30 ms at speed 128 runs 15 ms; fractions of a
        // millisecond are dropped on each call.
        time += ms * speed >> 8;
        int steps = 0;
        // delay must be above 0, or this loop never ends.
        while (time >= delay) {
            time -= delay;
            steps++;
        }
        advance(steps);
    }

    /**
     * Steps n frames. Past the last frame the animation goes back to the first one, or, on its
     * last play, stays on the last frame.
     */
    void advance(int n) {
        // With loops 0 nothing steps; with n 0 this still runs, so a frame set by setAction counts
        // at the next clock run.
        for (int i = 0; i < n && loops != 0; i++) {
            if (frame < last) {
                frame++;
                fresh = true;
            } else {
                // A counted animation has ended after its last play only; one that loops forever at its first wrap.
                ended = loops == 1 || loops < 0;
                if (loops == 1) {
                    loops = 0;
                } else {
                    if (loops > 1) {
                        loops--;
                    }
                    // first is always 0 here, so a loop restarts at the animation's first frame.
                    frame = first;
                    fresh = true;
                }
            }
        }
        // The boss steps its frames here directly (GameActions.drawBoss), so the key frame
        // test is taken here too.
        frameChanged = fresh;
        fresh = false;
    }

    /**
     * True once the animation has ended: its last play is over, or a looping one has wrapped.
     */
    boolean hasEnded() {
        return ended;
    }

    /**
     * True when the frame shown came up at the last clock run and carries boxes.
     */
    boolean isKeyFrame() {
        // Only while an animation plays: with action -1 the lookup throws.
        return frameChanged && route.partCount(route.frameId(action, frame)) > 0;
    }

    int frameCount() {
        if (action < 0) {
            return 0;
        }
        return route.getCount(action);
    }

    /**
     * Draws the current frame at (x, y) on MainCanvas.graphics, in the sprite's palette when it
     * has one, shifted by the flash offset.
     */
    void draw() {
        if (action < 0) {
            return;
        }
        int palette = route.getPalette();
        // The route's own palette is put back after, so other draws with this route keep it.
        route.setPalette((paletteIndex != -1 ? paletteIndex : palette) + flashOffset);
        route.draw(MainCanvas.graphics, action, frame, x, y, orientation, 0, 0);
        route.setPalette(palette);
    }
}
