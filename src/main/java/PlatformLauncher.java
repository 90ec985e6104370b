import javax.microedition.midlet.MIDlet;

final class PlatformLauncher implements Runnable {
    /**
     * Null means there is no request, so run does nothing.
     */
    private static String makePayment = null;
    private static MIDlet mm = null;

    public static void setLaunchTarget(MIDlet mm, String str) {
        PlatformLauncher.mm = mm;
        makePayment = str;
    }

    public final void run() {
        if (makePayment == null) {
            return;
        }
        try {
            // Any failure of the platform request is ignored.
            mm.platformRequest(makePayment);
        } catch (Exception e) {
        }
    }
}
