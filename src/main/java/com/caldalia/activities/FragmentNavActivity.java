/*
 * Replaces whatever fragment occupies a container through the support fragment manager, optionally
 * giving the new fragment a tag and recording the change on the back stack, then commits the
 * transaction.
 */
package com.caldalia.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import util.FragmentUtils;

abstract class FragmentNavActivity extends AppCompatActivity {

    protected final void swapFragment(int containerId, Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // A tag that FragmentUtils treats as empty isn't attached to the fragment, so it can't be
        // looked up by tag later, but that same value still names the back-stack entry.
        if (!FragmentUtils.isTagEmpty(tag)) {
            fragmentTransaction.replace(containerId, fragment, tag);
        } else {
            fragmentTransaction.replace(containerId, fragment);
        }

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }

        fragmentTransaction.commit();
    }
}
