/*
 * Passes the caller's Intent through unchanged and wraps the returned code and data in an
 * ActivityResult without any parsing.
 */
package app.activity.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class StartActivityForResult extends ResultContract<Intent, ActivityResult> {

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion companion = new Companion();

    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        // The intent may be null, and it is stored as given.
        return new ActivityResult(resultCode, intent);
    }
}
