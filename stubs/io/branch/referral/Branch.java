// Stand-in for the Branch deep-link client (io.branch.sdk.android:library), which resolves a link
// only through Branch's own service, not to be had here. initSession hands the listener, on the
// main thread, the query parameters of the link the activity was opened with, and
// "~referring_link" set to the link itself; opened without a link, no parameters. A link whose
// parameters can't be read gives a BranchError.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static final String TAG = "Branch";
    private static Branch instance;
    private static boolean logging;

    private Branch() {
    }

    public static void enableLogging() {
        logging = true;
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public void initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        BranchError error = null;
        if (data != null) {
            try {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
                params.put("~referring_link", data.toString());
            } catch (JSONException | RuntimeException e) {
                error = new BranchError("The link " + data + " can't be read: " + e.getMessage());
                params = null;
            }
        }
        if (logging) {
            Log.d(TAG, "session of " + data + ": " + (error == null ? params : error.getMessage()));
        }
        final JSONObject referringParams = params;
        final BranchError sessionError = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onInitFinished(referringParams, sessionError);
            }
        });
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
