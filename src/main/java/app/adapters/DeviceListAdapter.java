/*
 * A RecyclerView adapter that turns either vendor makes or models into two parallel lists, names
 * and ids. It fills them once, in the constructor, so binding and clicks work the same for both
 * kinds. isMake never changes what is shown and is only passed on to the listener with each pick.
 * The lists are never changed after construction, so the item count is fixed.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;
import com.caldalia.models.DeviceMakeTypePojo;
import com.caldalia.models.DeviceModelTypePojo;

import java.util.ArrayList;

import listeners.DeviceSelectListener;

/**
 * The list of the server's device makes, or of one make's models. A tap hands the pick (its name,
 * whether it is a make, and its id) to the listener.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
    private final Context context;
    private final DeviceSelectListener listener;
    private final boolean isMake;
    /**
     * The same index in names and ids is the same entry; getItemCount uses names alone.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<Integer> ids = new ArrayList<>();

    public DeviceListAdapter(ArrayList<DeviceMakeTypePojo> makes, Context context, DeviceSelectListener listener, boolean isMake) {
        this(context, listener, isMake);
        for (DeviceMakeTypePojo make : makes) {
            names.add(make.getDeviceVendor());
            ids.add(make.getDeviceVendorID());
        }
    }

    /**
     * The list and context come in the opposite order from the make constructor because both lists
     * erase to ArrayList. With the same order, the two signatures would clash.
     */
    public DeviceListAdapter(Context context, ArrayList<DeviceModelTypePojo> models, DeviceSelectListener listener, boolean isMake) {
        this(context, listener, isMake);
        for (DeviceModelTypePojo model : models) {
            names.add(model.getDeviceModel());
            ids.add(model.getDeviceModelID());
        }
    }

    /**
     * Both public constructors chain here first, so the final fields are set before the loops fill
     * the lists.
     */
    private DeviceListAdapter(Context context, DeviceSelectListener listener, boolean isMake) {
        this.context = context;
        this.listener = listener;
        this.isMake = isMake;
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        DeviceViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.deviceListName);
        }
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final DeviceViewHolder holder, int position) {
        holder.name.setText(names.get(position));
        // The handler is replaced on each bind so a recycled row never keeps one tied to an old
        // entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is taken at click time, which keeps names and ids in step with the
                // row's current place. A tap on a row with NO_POSITION is ignored.
                int at = holder.getAdapterPosition();
                if (at != RecyclerView.NO_POSITION) {
                    listener.onDeviceSelected(names.get(at), isMake, ids.get(at));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }
}
