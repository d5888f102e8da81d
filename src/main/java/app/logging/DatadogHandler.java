package app.logging;

import android.os.Handler;
import android.os.Message;

import taglog.LogHandler;

/** Posts each serialised log entry to the log handler's thread. */
public class DatadogHandler implements LogHandler {

    private final Handler handler;

    public DatadogHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void send(int level, String loggerName, String json) {
        handler.sendMessage(Message.obtain(handler, level, json));
    }
}
