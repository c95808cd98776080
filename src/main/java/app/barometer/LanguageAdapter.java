/*
 * Lists LanguageModel entries in a RecyclerView, showing a check icon on rows whose model is
 * marked selected, and passes a tapped row's position and model to the LanguageSelectListener. It
 * keeps the caller's list itself rather than a copy, so the count and each bind read the list's
 * contents at that moment.
 */
package app.barometer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;
import com.caldalia.models.LanguageModel;

import java.util.ArrayList;

import listeners.LanguageSelectListener;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    ArrayList<LanguageModel> languages;
    Context context;
    LanguageSelectListener listener;

    public LanguageAdapter(ArrayList<LanguageModel> languages, Context context, LanguageSelectListener listener) {
        this.languages = languages;
        this.context = context;
        this.listener = listener;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        ImageView selectedIcon;
        TextView languageName;
        RelativeLayout itemLayout;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            languageName = (TextView) itemView.findViewById(R.id.txtv);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.llyt);
            selectedIcon = (ImageView)itemView.findViewById(R.id.slctimg);
        }
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(final LanguageViewHolder holder, final int position) {

        holder.languageName.setText(languages.get(position).getLanguage());
        // Visibility is set in both branches because a recycled holder may still show the icon
        // from an earlier row; GONE also removes the icon's space.
        if(languages.get(position).isSelected) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped row's icon appears at once, but this handler changes no isSelected
                // flag, so after a rebind the icon follows the list again. The position is the one
                // captured when the row was bound.
                holder.selectedIcon.setVisibility(View.VISIBLE);
                listener.onLanguageSelected(position, languages.get(position));
            }
        });
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the item root's layout_ attributes are not applied as
        // layout parameters.
        View view = inflater.inflate(R.layout.language_item_layout, null, false);
        LanguageViewHolder viewHolder = new LanguageViewHolder(view);
        return viewHolder;
    }
}
