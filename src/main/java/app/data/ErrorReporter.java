package app.data;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import utils.AppLogger;
import utils.AppSettings;

/**
 * Reports an error a screen caught: the method, the screen and the stack trace go to the log.
 */
public class ErrorReporter {
    private static final String tag = "ErrorReporter";

    public ErrorReporter(AppSettings settings, Context context, Activity activity) {
    }

    public void report(AppSettings settings, Context context, Activity activity, String screen, String details,
                       Exception error, String methodName) {
        String where = screen != null ? screen : (activity != null ? activity.getClass().getSimpleName() : "");
        AppLogger.warn(tag, methodName + " in " + where + (details != null ? " (" + details + ")" : "")
                + ": " + Log.getStackTraceString(error));
    }
}
