// The platform's switches. Config.enabled reads disabled once, when Config is first used.
final class Platform {
    /**
     * True turns the platform link (the soft-key command that opens Link-URL) off.
     */
    static final boolean disabled = false;
}
