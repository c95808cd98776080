package utils;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the settings, context and screen of the test screen that creates it.
 */
public class BarometerDataHelper {
    private final AppSettings settings;
    private final Context context;
    private final Activity activity;

    public BarometerDataHelper(AppSettings settings, Context context, Activity activity) {
        this.settings = settings;
        this.context = context;
        this.activity = activity;
    }
}
