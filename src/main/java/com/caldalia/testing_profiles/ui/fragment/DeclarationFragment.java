package com.caldalia.testing_profiles.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;

import app.barometer.HeaderFragment;
import app.chat.BaseFragment;

/**
 * The seller's declaration, which nothing in the app opens: the fields and buttons its
 * _ViewBinding binds, and the hosts' back handler.
 */
public class DeclarationFragment extends BaseFragment {
    RecyclerView recyclerView;
    AppCompatCheckBox checkbox;
    Button proceed;
    Button cancel;
    ProgressBar progressBarMedium;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** Proceed (with the declarations confirmed) shows the host's next screen; Previous goes back. */
    public void onViewClicked(View view) {
        if (view.getId() == R.id.btn_nexta) {
            FragmentActivity activity = getActivity();
            if (checkbox.isChecked() && activity instanceof HeaderFragment.Host) {
                ((HeaderFragment.Host) activity).moveToNext();
            }
        } else if (view.getId() == R.id.btn_previousa) {
            handleBackPress();
        }
    }

    public void handleBackPress() {
        popFragment(R.id.container);
    }
}
