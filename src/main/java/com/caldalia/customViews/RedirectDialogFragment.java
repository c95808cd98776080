/*
 * Shows a yes/no dialog asking whether the seller is in a store and hands the answer to the
 * hosting WelcomeActivity. The static show looks up an existing fragment under TAG before adding
 * one. onCreateDialog builds the dialog, passing each of its texts through StringTranslator with
 * the activity as context.
 */
package com.caldalia.customViews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.caldalia.R;
import com.caldalia.activities.WelcomeActivity;

import translation.StringTranslator;

/**
 * Asks the seller whether they are in a store. Yes goes on as a store trade-in
 * (WelcomeActivity.chooseRetailStore), No as a trade-in from elsewhere (chooseNonRetailStore).
 */
public class RedirectDialogFragment extends DialogFragment {
    private static final String TAG = "RedirectDialogFragment";

    /** Shows the question, once: a second call while it is showing does nothing. */
    public static void show(FragmentManager fragmentManager) {
        // A fragment shown under TAG is found by the same tag here, so a repeat call while it is
        // attached adds no second dialog.
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            new RedirectDialogFragment().show(fragmentManager, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached. The result is captured as final
        // so both button listeners can reach it.
        final FragmentActivity activity = requireActivity();
        StringTranslator translator = new StringTranslator();
        return new AlertDialog.Builder(activity)
                .setTitle(translator.translate(getString(R.string.tagwelcome), activity))
                .setMessage(translator.translate(getString(R.string.tagin_store_question), activity))
                .setPositiveButton(translator.translate(getString(R.string.tagYes), activity), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the host is any other activity, the button only closes the dialog
                        // and no store choice is made.
                        if (activity instanceof WelcomeActivity) {
                            ((WelcomeActivity) activity).chooseRetailStore();
                        }
                    }
                })
                .setNegativeButton(translator.translate(getString(R.string.tagNo), activity), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As with Yes, only a WelcomeActivity host hears the answer; elsewhere No
                        // just closes the dialog.
                        if (activity instanceof WelcomeActivity) {
                            ((WelcomeActivity) activity).chooseNonRetailStore();
                        }
                    }
                })
                .create();
    }
}
