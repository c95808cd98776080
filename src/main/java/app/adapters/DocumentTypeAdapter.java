/*
 * Backs a spinner of document types, showing each item's identity value parsed as HTML in a font
 * loaded from the app assets. Position 0 is a placeholder: it is disabled, and its drop-down row
 * is inflated with its container hidden, while the closed spinner view still shows its text. Both
 * getView and getDropDownView read the list passed to the constructor, which is also handed to the
 * ArrayAdapter parent.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldalia.R;
import com.caldalia.models.DocumentsTypePojo;

import java.util.ArrayList;

import app.config.AppConstants;

public class DocumentTypeAdapter extends ArrayAdapter {

    ArrayList<DocumentsTypePojo> documentTypes;
    LayoutInflater inflater;

    private Context context;

    public DocumentTypeAdapter(Context context, int textViewResourceId,
                               ArrayList<DocumentsTypePojo> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.documentTypes = objects;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount(){
        // Counts the stored list directly, so the placeholder at index 0 is counted as a row.
        return documentTypes.size();
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row;
        // Each call inflates a fresh row and ignores convertView; the placeholder row is inflated
        // with its container hidden, so it takes no visible space in the drop-down.
        if (position == 0) {
            row = inflater.inflate(R.layout.spinner_dummy_layout, null);
            RelativeLayout container = row.findViewById(R.id.spinmain);
            container.setVisibility(View.GONE);
        } else {
            row = inflater.inflate(R.layout.spinner_layout, null);
        }

        TextView textView = row.findViewById(R.id.spin_text);
        // createFromAsset loads the font from the assets on every call, so each row built here
        // loads it again.
        Typeface europaRegular = Typeface.createFromAsset(context.getAssets(),AppConstants.europaFontPath);
        textView.setTypeface(europaRegular, Typeface.NORMAL);
        // Html.fromHtml parses any markup in the identity value, so tags render as styling rather
        // than as raw text.
        textView.setText(Html.fromHtml(documentTypes.get(position).getIdentityValue()));
        return row;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the view the parent builds from the constructor's resource id to be a
        // TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // getDimension already returns pixels, so the unit is COMPLEX_UNIT_PX to avoid scaling the
        // size a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen._12sdp));
        Typeface europaRegular = Typeface.createFromAsset(context.getAssets(),AppConstants.europaFontPath);
        view.setTypeface(europaRegular, Typeface.NORMAL);
        view.setTextColor(context.getResources().getColor(R.color.Black));
        view.setText(Html.fromHtml(documentTypes.get(position).getIdentityValue()));
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling position 0 stops the placeholder from being picked in the drop-down.
        if (position == 0) {
            return false;
        } else {
            return true;
        }
    }
}
