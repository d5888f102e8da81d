package taglog;

/** Writes one log entry. */
public interface LogWriter {
    void write(int logLevel, String loggerName, String loggerDetails);
}
