/*
 * An ArrayAdapter that builds each drawer row by reusing the recycled view when one is given, or
 * else inflating rowLayout. It then sets the icon and title of the item at that position. The row
 * layout must contain the drawerItemIcon and drawerItemTitle views.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.caldalia.R;
import com.caldalia.models.drawerItemModel;

import java.util.List;

/**
 * The navigation drawer's items: each one's icon and title, in the row layout given.
 */
public class DrawerItemAdapter extends ArrayAdapter<drawerItemModel> {
    /**
     * Kept so that getView can inflate the same layout the superclass was given.
     */
    private final int rowLayout;

    public DrawerItemAdapter(Context context, int rowLayout, List<drawerItemModel> items) {
        super(context, rowLayout, items);
        this.rowLayout = rowLayout;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reusing convertView avoids inflating a new row each time one scrolls into view.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        drawerItemModel item = getItem(position);
        ((ImageView) row.findViewById(R.id.drawerItemIcon)).setImageResource(item.getIcon());
        ((TextView) row.findViewById(R.id.drawerItemTitle)).setText(item.getName());
        return row;
    }
}
