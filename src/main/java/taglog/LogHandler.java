package taglog;

/** Sends one serialised log entry on to where it is kept. */
public interface LogHandler {
    void send(int level, String loggerName, String json);
}
