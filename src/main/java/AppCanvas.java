import javax.microedition.lcdui.Graphics;

// Base of the game canvas: the loop thread, the application state and the raw key input.
abstract class AppCanvas extends javax.microedition.lcdui.Canvas implements Runnable {
    /**
     * The screen the loop runs (17 in play, 24 continue...). -1 ends the loop, after which the
     * MIDlet is destroyed.
     */
    static int state;
    static boolean wasPaused;
    static int canvasWidth;
    static int canvasHeight;

    /**
     * Milliseconds one frame takes when the device keeps up.
     */
    static final int FRAME_MS = 60;

    // Key bits by key index: 1 UP, 2 DOWN, 3 LEFT, 4 RIGHT, 5 FIRE, 6..15 '0'..'9', 16 '*', 17 '#'.
    static int keysHeld;
    static int keysHit;

    private static Thread loop;

    AppCanvas() {
        // Read before anything touches ViewBounds, which keeps the first values it sees.
        canvasWidth = getWidth();
        canvasHeight = getHeight();
    }

    /**
     * Stops play: the loop keeps running but no frame is played until start() resumes it.
     */
    static void pause() {
        GameActions.paused = true;
        GameBoard.stopMusic();
    }

    /**
     * Play goes on from where it was paused.
     */
    static void resume() {
        wasPaused = false;
        keysHeld = 0;
        keysHit = 0;
        // The key that brought the game back must not make the player jump.
        GameActions.jumpBlockedAt = System.currentTimeMillis();
        GameActions.paused = false;
    }

    /**
     * Starts the loop thread unless it is already running.
     */
    final void startLoop() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public final void run() {
        while (state != -1) {
            long start = System.currentTimeMillis();
            if (!GameActions.paused) {
                // tick and paint take the same canvas lock, so a frame is never drawn while it is
                // half played.
                synchronized (this) {
                    tick();
                }
                repaint();
                serviceRepaints();
            }
            // The frame sleeps for whatever is left of FRAME_MS. For example, a 45 ms frame sleeps
            // 15 ms. An overlong frame still sleeps 1 ms, so the paint and key threads get to run.
            long wait = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
        // The loop reference is cleared before the MIDlet is destroyed, so startLoop would build a
        // new thread.
        loop = null;
        GloftNV3M.instance.notifyDestroyed();
    }

    /**
     * Plays one frame of the current screen.
     */
    abstract void tick();

    /**
     * Draws the current screen on MainCanvas.graphics.
     */
    abstract void draw();

    protected final void paint(Graphics g) {
        synchronized (this) {
            MainCanvas.graphics = g;
            draw();
        }
    }

    protected void hideNotify() {
        // Only a pause caused by this hide sets wasPaused, so showNotify resumes no pause the
        // player chose.
        if (Settings.pauseOnFocusLoss && !GameActions.paused) {
            pause();
            wasPaused = true;
        }
    }

    protected void showNotify() {
        if (wasPaused && state != -1) {
            resume();
        }
    }

    protected final void keyPressed(int keyCode) {
        // Index 0 means the key has no bit and is ignored.
        int key = keyIndex(keyCode);
        if (key != 0) {
            keysHeld |= 1 << key;
            // keysHit keeps a press until the frame clears it, so a tap released between two
            // frames still counts once.
            keysHit |= 1 << key;
            MainCanvas.keyDown(key);
        }
    }

    protected final void keyReleased(int keyCode) {
        int key = keyIndex(keyCode);
        if (key != 0) {
            // Release clears only the held bit; a hit of this frame stays.
            keysHeld &= ~(1 << key);
            MainCanvas.keyUp(key);
        }
    }

    /**
     * Digits, '*' and '#' by their codes first, so that '2', '4', '6' and '8' keep their own index
     * on phones that also report them as game actions; then the game actions of the other keys.
     */
    private int keyIndex(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 6 + keyCode - KEY_NUM0;
        }
        if (keyCode == KEY_STAR) {
            return 16;
        }
        if (keyCode == KEY_POUND) {
            return 17;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            // getGameAction rejects codes that are no valid key; such keys get no index.
            return 0;
        }
        switch (action) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case FIRE:
                return 5;
        }
        return 0;
    }
}
