package com.caldalia.testing_profiles.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldalia.R;

/**
 * The declaration screen with an arrow over the list that scrolls it to its last declaration.
 */
public class DeclarationFragmentnewone extends DeclarationFragment {
    ImageView arrowIV;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_declaration_newone;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = super.onCreateView(inflater, container);
        arrowIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = recyclerView.getAdapter().getItemCount();
                if (count > 0) {
                    recyclerView.smoothScrollToPosition(count - 1);
                }
            }
        });
        return rootView;
    }
}
