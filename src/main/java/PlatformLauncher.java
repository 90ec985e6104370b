/*
 * Stores a MIDlet and a URL through setLaunchTarget; run passes the URL to platformRequest,
 * returning early without a URL and ignoring any exception.
 */
import javax.microedition.midlet.MIDlet;

final class PlatformLauncher implements Runnable {
    private static String linkUrl = null;
    private static MIDlet midlet = null;

    public static void setLaunchTarget(MIDlet midlet, String url) {
        PlatformLauncher.midlet = midlet;
        linkUrl = url;
    }

    public final void run() {
        if (linkUrl == null) {
            return;
        }
        try {
            midlet.platformRequest(linkUrl);
        } catch (Exception e) {
        }
    }
}
