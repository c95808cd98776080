package app.barometer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

/**
 * A screen with form fields. When the chat sheet opens over it, the field errors it shows are
 * cleared (ChatSheetActivity).
 */
public class ConfigHolder extends Fragment {

    public void clearErrorMessages() {
        View root = getView();
        if (root != null) {
            clearErrors(root);
        }
    }

    private static void clearErrors(View view) {
        if (view instanceof TextInputLayout) {
            ((TextInputLayout) view).setError(null);
        } else if (view instanceof TextView) {
            ((TextView) view).setError(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clearErrors(group.getChildAt(i));
            }
        }
    }
}
