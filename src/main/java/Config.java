/**
 * Exposes one flag, true unless the platform reports itself disabled.
 */
interface Config {
    boolean enabled = !Platform.disabled;
}
