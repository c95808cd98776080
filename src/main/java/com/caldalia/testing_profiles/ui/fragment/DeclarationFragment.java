package com.caldalia.testing_profiles.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;
import com.caldalia.models.DataPojo;
import com.caldalia.models.DeclarationTest;

import java.util.ArrayList;

import app.barometer.HeaderFragment;
import app.chat.BaseFragment;
import butterknife.ButterKnife;
import translation.StringTranslator;

/**
 * The seller's declaration: the declarations of the offer (argument "OFFER_PRICE_OBJECT") are
 * listed, and Proceed goes on to the next screen once the seller has confirmed them with the
 * checkbox. Previous goes back.
 */
public class DeclarationFragment extends BaseFragment {
    RecyclerView recyclerView;
    AppCompatCheckBox checkbox;
    Button proceed;
    Button cancel;
    ProgressBar progressBarMedium;

    protected int getLayoutId() {
        return R.layout.fragment_declaration;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, rootView);
        StringTranslator translator = new StringTranslator();
        ArrayList<DeclarationTest> declarations = new ArrayList<>();
        DataPojo offer = O() == null ? null : (DataPojo) O().getParcelable("OFFER_PRICE_OBJECT");
        if (offer != null && offer.getDeclarationTestArrayList() != null) {
            declarations.addAll(offer.getDeclarationTestArrayList());
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(J()));
        recyclerView.setAdapter(new DeclarationAdapter(declarations));
        checkbox.setText(r0(R.string.txt_confirmationn));
        proceed.setText(translator.translate(r0(R.string.tagProceed), J()));
        cancel.setText(translator.translate(r0(R.string.tagBack), J()));
        proceed.setEnabled(false);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                proceed.setEnabled(isChecked);
            }
        });
        return rootView;
    }

    /** Proceed (with the declarations confirmed) shows the host's next screen; Previous goes back. */
    public void onViewClicked(View view) {
        if (view.getId() == R.id.btn_nexta) {
            FragmentActivity activity = J();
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

    /** One row per declaration: its text and detail. */
    static class DeclarationAdapter extends RecyclerView.Adapter<DeclarationAdapter.Row> {
        private final ArrayList<DeclarationTest> declarations;

        DeclarationAdapter(ArrayList<DeclarationTest> declarations) {
            this.declarations = declarations;
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Row(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(Row row, int position) {
            row.title.setText(declarations.get(position).getDeclarationTest());
            row.detail.setText(declarations.get(position).getDeclarationTestDetail());
        }

        @Override
        public int getItemCount() {
            return declarations.size();
        }

        static class Row extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView detail;

            Row(View itemView) {
                super(itemView);
                title = itemView.findViewById(android.R.id.text1);
                detail = itemView.findViewById(android.R.id.text2);
            }
        }
    }
}
