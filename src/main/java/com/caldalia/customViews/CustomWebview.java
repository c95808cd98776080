package com.caldalia.customViews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The chat's web view. One instance serves every screen, so a chat keeps going while the user
 * moves between screens; reset makes it forget the session (history, cache, form data).
 */
public class CustomWebview extends WebView {
    private static CustomWebview instance;

    private CustomWebview(Context context) {
        super(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static synchronized CustomWebview getInstance(Activity activity) {
        if (instance == null) {
            instance = new CustomWebview(activity);
            WebSettings settings = instance.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
        }
        return instance;
    }

    public static synchronized void reset() {
        if (instance != null) {
            instance.clearHistory();
            instance.clearCache(true);
            instance.clearFormData();
        }
    }
}
