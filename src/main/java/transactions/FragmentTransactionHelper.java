package transactions;

import android.app.Activity;

/**
 * Holds the activity whose fragments a screen swaps.
 */
public class FragmentTransactionHelper {
    private final Activity activity;

    public FragmentTransactionHelper(Activity activity) {
        this.activity = activity;
    }
}
