/*
 * Passes one click per burst: onClick clears a flag shared by all subclass instances, posts its
 * reset to the view, then calls onDebouncedClick; clicks arriving before the reset runs are
 * dropped.
 */
package app.clicks;

import android.view.View;

/**
 * Custom click listener for restricting multiple clicks.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    static boolean clickAllowed = true;
    private static final Runnable resetClickTask = () -> allowClicks();

    private static void allowClicks() {
        clickAllowed = true;
    }

    public abstract void onDebouncedClick(View v);

    @Override
    public final void onClick(View v) {
        if (clickAllowed) {
            clickAllowed = false;
            v.post(resetClickTask);
            onDebouncedClick(v);
        }
    }

}
