/*
 * A singleton over android.util.Log at error level, with the tag ErrorLogger.
 */
package logging;

import android.util.Log;

/**
 * Writes caught errors to the system log.
 */
public class ErrorLogger {
    private static volatile ErrorLogger instance;

    public static ErrorLogger getInstance() {
        if (instance == null) {
            synchronized (ErrorLogger.class) {
                if (instance == null) {
                    instance = new ErrorLogger();
                }
            }
        }
        return instance;
    }

    /**
     * String.valueOf turns a null message into the text "null"; the throwable's stack trace is
     * logged with it.
     */
    public void log(Throwable error) {
        Log.e("ErrorLogger", String.valueOf(error.getMessage()), error);
    }
}
