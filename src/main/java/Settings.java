/**
 * Static option defaults: on/off flags for sound, music, effects, vibration, hints and focus-loss
 * pause, plus lives, spawn, stage and retry numbers.
 */
final class Settings {
    static boolean soundEnabled = true;

    static int maxLives = 2;

    static int spawnRate = 2;

    static int startStage = 1;
    public static boolean vibrationEnabled = true;
    public static boolean musicEnabled = true;
    public static boolean fxEnabled = true;
    static int retryLimit = 2;
    public static boolean hintsEnabled = true;
    public static boolean pauseOnFocusLoss = true;
}
