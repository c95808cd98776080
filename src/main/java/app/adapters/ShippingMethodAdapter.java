/*
 * Lists shipping choices, each row showing a title, detail text, an icon found by name from the
 * choice key, and a tick when the choice is marked selected. Tapping a row shows its tick at once
 * and reports the position and choice to the listener. The adapter itself neither clears other
 * rows' ticks nor changes any selected flag.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;
import com.caldalia.customViews.IconView;
import com.caldalia.models.LogisticChoicePojo;

import java.util.ArrayList;

import listeners.ShippingChoiceListener;

public class ShippingMethodAdapter extends RecyclerView.Adapter<ShippingMethodAdapter.ShippingMethodViewHolder> {

    ArrayList<LogisticChoicePojo> shippingMethods;
    Context context;
    ShippingChoiceListener listener;




    public ShippingMethodAdapter(ArrayList<LogisticChoicePojo> shippingMethods, Context context,ShippingChoiceListener listener) {
        this.shippingMethods = shippingMethods;
        this.context = context;
        this.listener = listener;
    }


    public class ShippingMethodViewHolder extends RecyclerView.ViewHolder{
        TextView title,description;
        RelativeLayout container;
        IconView icon;
        ImageView tick;
        public ShippingMethodViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.txtshippintype);
            description = v.findViewById(R.id.shippingDesc);
            tick = v.findViewById(R.id.tick);
            icon = v.findViewById(R.id.dhhippingImgv);
            container = v.findViewById(R.id.mainllyt);

        }
    }

    /**
     * Resolves a drawable at run time: getIdentifier maps the name to a resource id in this app's
     * package and returns 0 when no drawable has that name, in which case getDrawable throws.
     */
    public static Drawable loadDrawableByName(String name, Context context){
        Resources resources = context.getResources();
        return resources.getDrawable(resources.getIdentifier(name, "drawable",
                context.getPackageName()));
    }

    @NonNull
    @Override
    public ShippingMethodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //We are inflating the layout item card here
        View v = LayoutInflater.from(context)
                .inflate(R.layout.shipping_method_item_layout, parent, false);

        return new ShippingMethodViewHolder(v);    }

    @Override
    public void onBindViewHolder(@NonNull final ShippingMethodViewHolder holder, final int position) {

        holder.title.setText(shippingMethods.get(position).getLogisticChoice());
        holder.description.setText(shippingMethods.get(position).getLogisticChoiceDetail());
        // The key is lower-cased because Android resource names are lower case; a key "EXPRESS"
        // looks up the drawable "express".
        holder.icon.setImageDrawable(loadDrawableByName(String.valueOf(shippingMethods.get(position).getLogisticChoiceKey().toLowerCase()),context));
         // Visibility is set both ways so a recycled row does not keep a tick shown for an earlier
         // item.
         holder.tick.setVisibility(shippingMethods.get(position).isSelected() ? View.VISIBLE : View.GONE);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.tick.setVisibility(View.VISIBLE);
                // position was captured at bind time, and the listener receives it together with
                // the item at that index.
                listener.onChoiceSelected(position,shippingMethods.get(position));
            }
        });

    }
    @Override
    public int getItemCount() {
        return shippingMethods.size();
    }


}
