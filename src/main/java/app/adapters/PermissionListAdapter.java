/*
 * A RecyclerView adapter with no click handling that shows one row per permission entry. Each
 * holder looks up its icon, name and description views once. Each bind then copies the entry's
 * image resource, name and description into them. The list passed in is stored as given and read
 * at every bind and count.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;
import com.caldalia.models.RequestPermissionModel;

import java.util.ArrayList;

/**
 * The list of the permissions the app asks for: each one's icon, name and description.
 */
public class PermissionListAdapter extends RecyclerView.Adapter<PermissionListAdapter.PermissionViewHolder> {
    private final ArrayList<RequestPermissionModel> permissions;
    private final Context context;

    public PermissionListAdapter(ArrayList<RequestPermissionModel> permissions, Context context) {
        this.permissions = permissions;
        this.context = context;
    }

    public static class PermissionViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView description;

        /**
         * These lookups run once per inflated row, not on every bind, so a recycled row reuses
         * them.
         */
        PermissionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.permissionIcon);
            name = itemView.findViewById(R.id.permissionName);
            description = itemView.findViewById(R.id.permissionDescription);
        }
    }

    @NonNull
    @Override
    public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PermissionViewHolder(LayoutInflater.from(context).inflate(R.layout.permission_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
        RequestPermissionModel permission = permissions.get(position);
        // getImg is used as a drawable resource id, so it must name an existing drawable.
        holder.icon.setImageResource(permission.getImg());
        holder.name.setText(permission.getName());
        holder.description.setText(permission.getDescription());
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the stored list, so the owner must notify the adapter
        // after changing it.
        return permissions.size();
    }
}
