package taglog;

/** A logger that {@link TagLog} hands each entry to. */
public abstract class TagLogger {
    public abstract void log(int level, String identifier, String message, Throwable throwable);
}
