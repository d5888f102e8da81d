package taglog;

/** Static entry to the one installed {@link TagLogger}; with none installed, entries are dropped. */
public final class TagLog {

    private static volatile TagLogger logger;

    private TagLog() {
    }

    public static void install(TagLogger tagLogger) {
        logger = tagLogger;
    }

    public static void reset() {
        logger = null;
    }

    public static void log(int level, String identifier, String message, Throwable throwable) {
        TagLogger current = logger;
        if (current != null) {
            current.log(level, identifier, message, throwable);
        }
    }
}
