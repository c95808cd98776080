package app.clicks;

import android.view.View;

import butterknife.internal.Utils;

/**
 * Finds and casts the views a *_ViewBinding binds, failing with a message that names the field
 * when the layout lacks the view or it has another type.
 */
public final class ViewBinder {

    private ViewBinder() {
    }

    public static View findRequiredView(View source, int id, String who) {
        return Utils.findRequiredView(source, id, who);
    }

    public static <T> T findRequiredViewAsType(View source, int id, String who, Class<T> cls) {
        return Utils.findRequiredViewAsType(source, id, who, cls);
    }

    public static <T> T castView(View view, int id, String who, Class<T> cls) {
        return Utils.castView(view, id, who, cls);
    }

    /** The view, found already, must be there and of the type. */
    public static <T> T castRequiredView(View view, int id, String who, Class<T> cls) {
        if (view == null) {
            throw new IllegalStateException("Required view with ID " + id + " for " + who + " was not found.");
        }
        return Utils.castView(view, id, who, cls);
    }
}
