package taglog;

import android.util.Log;

/** Hands each entry to a {@link LogWriter}; a throwable's stack trace is appended to the message. */
public class WriterTagLogger extends TagLogger {

    private final LogWriter writer;

    public WriterTagLogger(LogWriter writer) {
        this.writer = writer;
    }

    @Override
    public void log(int level, String identifier, String message, Throwable throwable) {
        String details = throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable);
        writer.write(level, identifier, details);
    }
}
