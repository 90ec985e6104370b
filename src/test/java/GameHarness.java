import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the real MIDlet GloftNV3M in MicroEmulator (headless, 320x240, in this JVM) and lets a test
 * play it frame by frame. The emulator is the one org.microemu.app.Headless builds, with the
 * arguments of the README (--usesystemclassloader --device device/320x240.xml GloftNV3M) plus
 * --propertiesjad src/test/resources/GloftNV3M.jad (Link-URL), and a context that records the
 * URLs the MIDlet asks the host to open.
 */
final class GameHarness {
    /** The URL of the test JAD's Link-URL property. */
    static final String LINK_URL = "http://localhost/more-games";

    /** URLs passed to the host's platformRequest, in order. */
    static final List<String> platformRequests = new ArrayList<String>();
    /** The threads the MIDlet asked the host from, one per platformRequests entry. */
    static final List<Thread> platformRequestThreads = new ArrayList<Thread>();
    /** While true the host refuses platform requests (ConnectionNotFoundException), after recording them. */
    static boolean refusePlatformRequests;
    /** MIDlets the host was told are destroyed (MIDlet.notifyDestroyed). */
    static final List<MIDlet> destroyed = new ArrayList<MIDlet>();

    /**
     * midlet is null until the first launch. It is kept after a destroy so start() can see it in
     * the destroyed list.
     */
    static GloftNV3M midlet;
    static GameBoard board;
    private static Display display;
    /** The last frame drawn by step(). */
    static Image screen;

    private static Host emulator;

    private GameHarness() {
    }

    /**
     * A single context serves every launch, because Host is built once per JVM and is given this
     * context.
     */
    private static final EmulatorContext CONTEXT = new EmulatorContext() {
        private final DisplayComponent displayComponent = new NoUiDisplayComponent();
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return displayComponent;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        // Resources come from the class of the MIDlet that is current at the time of the call.
        public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        // The request is recorded and waiters are woken before the refusal is checked, so
        // awaitPlatformRequest sees refused requests too. Otherwise it returns false.
        public boolean platformRequest(String url) {
            synchronized (platformRequests) {
                platformRequests.add(url);
                platformRequestThreads.add(Thread.currentThread());
                platformRequests.notifyAll();
            }
            if (refusePlatformRequests) {
                // sneakyThrow lets the checked ConnectionNotFoundException out of a method that
                // does not declare it.
                GameHarness.<RuntimeException>sneakyThrow(
                        new javax.microedition.io.ConnectionNotFoundException("cannot open " + url));
            }
            return false;
        }
    };

    /**
     * Starts the emulator and the MIDlet once per JVM (again after a test destroyed it), stops
     * the loop thread from playing (GameActions.paused) and loads level 0 afresh. Call it first
     * in every test (@Before).
     */
    static synchronized void start() {
        // Three cases: first use launches; a destroyed MIDlet is relaunched; a live one is reused
        // as it is.
        if (midlet == null) {
            launch();
        } else if (destroyed.contains(midlet)) {
            try {
                relaunch();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // This runs after every branch, so each test begins on level 0 with the loop thread
        // paused.
        load(0);
    }

    /** The emulator; jad is the JAD the MIDlet's getAppProperty reads. */
    private static final class Host extends Common {
        Host() {
            super(CONTEXT);
        }

        /**
         * The MIDlet is added to the list before the host's own handling runs, so awaitDestroyed
         * can return as soon as the loop reports.
         */
        public void notifyDestroyed(MIDletContext context) {
            synchronized (destroyed) {
                destroyed.add(context.getMIDlet());
                destroyed.notifyAll();
            }
            super.notifyDestroyed(context);
        }

        /**
         * After a destroy the host would show its MIDlet list (a Launcher MIDlet), which it cannot
         * register again once the harness has started more than one MIDlet; there is no list here.
         */
        protected void startLauncher(MIDletContext context) {
        }

        java.util.jar.Attributes jadAttributes() {
            return jad.getMainAttributes();
        }
    }

    /**
     * Destroys the running MIDlet the way the host does (destroyApp, then the loop ends and calls
     * notifyDestroyed) and starts a new one as the host starts it: its loop thread plays by itself
     * (not paused, no level loaded by the harness).
     */
    static synchronized void relaunch() throws InterruptedException {
        // destroyApp runs only if the MIDlet is not already destroyed; it then gets 5 s for the
        // loop to report the destroy.
        if (midlet != null && !destroyed.contains(midlet)) {
            midlet.destroyApp(true);
            if (!awaitDestroyed(5000)) {
                throw new IllegalStateException("the old MIDlet was not destroyed");
            }
        }
        if (midlet != null) {
            // The host may still paint the old board (its board statics are the game's own), which
            // would race with the new board's init: hide it and let queued paints drain first.
            final Object drained = new Object();
            final boolean[] done = new boolean[1];
            Display old = display();
            old.setCurrent(new javax.microedition.lcdui.Form(""));
            // callSerially runs after the paints already queued, so its run() marks them as
            // drained. The wait gives up after 2 s and launches anyway.
            old.callSerially(new Runnable() {
                public void run() {
                    synchronized (drained) {
                        done[0] = true;
                        drained.notifyAll();
                    }
                }
            });
            synchronized (drained) {
                long end = System.currentTimeMillis() + 2000;
                while (!done[0] && System.currentTimeMillis() < end) {
                    // Waiting in 100 ms slices with the flag re-checked each time covers spurious
                    // wakeups and a notify that came first.
                    drained.wait(100);
                }
            }
        }
        launch();
    }

    /** Sets (null: removes) a JAD property the MIDlet reads with getAppProperty. */
    static void setAppProperty(String name, String value) {
        // This edits the JAD the emulator holds, so it needs a launch first. The MIDlet sees the
        // change on its next getAppProperty.
        java.util.jar.Attributes a = emulator.jadAttributes();
        if (value == null) {
            a.remove(new java.util.jar.Attributes.Name(name));
        } else {
            a.putValue(name, value);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private static void launch() {
        // The emulator and its arguments are set up once per JVM; later launches reuse them.
        if (emulator == null) {
            emulator = new Host();
            List<String> args = new ArrayList<String>();
            String jad;
            try {
                // A file path: MicroEmulator turns it into the URL itself.
                jad = new java.io.File(GameHarness.class.getResource("/GloftNV3M.jad").toURI()).getPath();
            } catch (java.net.URISyntaxException e) {
                throw new RuntimeException(e);
            }
            // --rms memory keeps record stores in memory instead of on disk.
            String[] a = {"--rms", "memory", "--usesystemclassloader", "--device", "device/320x240.xml",
                    "GloftNV3M", "--propertiesjad", jad};
            for (String s : a) {
                args.add(s);
            }
            emulator.initParams(args, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        } else {
            // A new run after a destroy: the MIDlet class keeps its board in a static, as a
            // fresh VM would not.
            setStatic(GloftNV3M.class, "game", null);
            // These statics outlive a destroyed run, so they are reset to what a fresh start has.
            AppCanvas.state = 0;
            GameActions.paused = false;
            AppCanvas.wasPaused = false;
        }
        GloftNV3M before = GloftNV3M.instance;
        emulator.initMIDlet(true);
        // initMIDlet must have replaced GloftNV3M.instance; an unchanged instance means no new
        // MIDlet was made.
        if (GloftNV3M.instance == before) {
            throw new IllegalStateException("MicroEmulator did not start GloftNV3M");
        }
        midlet = GloftNV3M.instance;
        display = Display.getDisplay(midlet);
        // The host shows the canvas on its own event thread.
        long end = System.currentTimeMillis() + 5000;
        // This polls with yield for up to 5 s.
        while (!(display().getCurrent() instanceof GameBoard) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        board = (GameBoard) display().getCurrent();
        if (board == null) {
            throw new IllegalStateException("GloftNV3M did not show its board");
        }
    }

    /** The MIDlet's Display (kept: the host forgets a destroyed MIDlet's). */
    static Display display() {
        return display;
    }

    /**
     * Stops the loop thread from playing, lets go of every key and loads level index afresh (no
     * restore), as GameBoard.loadLevel does for a new game; screen 17.
     */
    static void load(int index) {
        // paused is set first, so the loop thread stops ticking; the load then holds the same lock
        // step() takes.
        GameActions.paused = true;
        AppCanvas.wasPaused = false;
        synchronized (board) {
            releaseAll();
            GameBoard.loadLevel(index, false);
        }
        // A null screen makes the next step() build a new image at the current view size.
        screen = null;
    }

    /** Plays n frames of the board on this thread: tick() then draw() into screen. */
    static void step(int n) {
        for (int i = 0; i < n; i++) {
            // step() refuses to run while the loop thread plays, so two threads never tick the
            // board.
            if (!GameActions.paused) {
                throw new IllegalStateException("the loop thread plays by itself (GameActions.paused is false)");
            }
            synchronized (board) {
                board.tick();
                if (screen == null) {
                    screen = Image.createImage(GameBoard.viewWidth, GameBoard.viewHeight);
                }
                // draw() paints through MainCanvas.graphics, so it is pointed at screen on every
                // frame.
                MainCanvas.graphics = screen.getGraphics();
                board.draw();
            }
        }
    }

    /** Key index (1 UP, 2 DOWN, 3 LEFT, 4 RIGHT, 5 FIRE, digit d = 6 + d, 16 '*', 17 '#') goes down. */
    static void press(int key) {
        AppCanvas.keysHeld |= 1 << key;
        // keysHit is set on press but not cleared by release(); only releaseAll() clears it.
        AppCanvas.keysHit |= 1 << key;
        MainCanvas.keyDown(key);
    }

    static void release(int key) {
        AppCanvas.keysHeld &= ~(1 << key);
        MainCanvas.keyUp(key);
    }

    /** Presses key for one frame, then lets it go and plays one more frame. */
    static void tap(int key) {
        press(key);
        step(1);
        release(key);
        step(1);
    }

    static void releaseAll() {
        // Indices 0..17 cover every key listed at press().
        for (int k = 0; k < 18; k++) {
            release(k);
        }
        AppCanvas.keysHit = 0;
    }

    /** Pixel (0xRRGGBB) of the last frame drawn. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte.
        return rgb[0] & 0xffffff;
    }

    /** The command shown on the board's soft keys with this label, or null. */
    static Command command(String label) {
        try {
            // getCommands is declared on Displayable and is not accessible from here, hence the
            // reflection.
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            Vector<?> commands = (Vector<?>) m.invoke(board);
            for (Object c : commands) {
                if (((Command) c).getLabel().equals(label)) {
                    return (Command) c;
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The host fires the soft-key command with this label on the board, as a soft-key press does. */
    static void softKey(String label) {
        Command c = command(label);
        if (c == null) {
            throw new AssertionError("no soft-key command " + label);
        }
        // The command goes through the host's display access, the same path a soft-key press
        // takes.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(c, board);
    }

    /** Waits up to ms for the host to receive a platform request; the URL or null. */
    static String awaitPlatformRequest(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        synchronized (platformRequests) {
            while (platformRequests.isEmpty() && System.currentTimeMillis() < end) {
                // Math.max(1, …) because wait(0) would wait with no time limit.
                platformRequests.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            // The first URL is removed, so each call consumes one request in order.
            return platformRequests.isEmpty() ? null : platformRequests.remove(0);
        }
    }

    /** Waits up to ms until the host is told that the MIDlet is destroyed. */
    static boolean awaitDestroyed(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        synchronized (destroyed) {
            while (!destroyed.contains(midlet) && System.currentTimeMillis() < end) {
                destroyed.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return destroyed.contains(midlet);
        }
    }

    /** The player's int record (GameBoard.player[0]): [7] x, [8] y, [18]/[19] state... */
    static int[] player() {
        return (int[]) GameBoard.player[0];
    }

    /**
     * Reflection, so private static fields can be reset as well.
     */
    static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
