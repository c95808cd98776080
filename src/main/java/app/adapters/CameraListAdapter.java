/*
 * A RecyclerView adapter for a list of camera entries that it reads at bind time and count time.
 * Each bind shows the entry's bitmap, or a placeholder drawable while the bitmap is null. Only
 * rows with a bitmap get a click handler, and that handler reports the row's current position to
 * the listener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;
import com.caldalia.models.CameraPojo;

import java.util.ArrayList;

import listeners.ItemClickListener;

/**
 * The strip of the device's cameras: the photo each one took, or the camera icon until it took
 * one. A tap on a photo hands its position to the listener.
 */
public class CameraListAdapter extends RecyclerView.Adapter<CameraListAdapter.CameraViewHolder> {
    private final Context context;
    /**
     * The constructor stores the caller's list as given, so changes the caller makes show up at
     * the next bind or count once the caller notifies the adapter.
     */
    private final ArrayList<CameraPojo> cameras;
    private final ItemClickListener listener;

    public CameraListAdapter(Context context, ArrayList<CameraPojo> cameras, ItemClickListener listener) {
        this.context = context;
        this.cameras = cameras;
        this.listener = listener;
    }

    public static class CameraViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        CameraViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.cameraListImage);
        }
    }

    @NonNull
    @Override
    public CameraViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, but passing the parent
        // still lets the item layout's size attributes apply.
        return new CameraViewHolder(LayoutInflater.from(context).inflate(R.layout.camera_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final CameraViewHolder holder, int position) {
        CameraPojo camera = cameras.get(position);
        if (camera.getImage() != null) {
            holder.image.setImageBitmap(camera.getImage());
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not taken from bind's argument, so a row
                    // that moved after inserts or removals still reports its current index.
                    // NO_POSITION (row being removed or layout pending) drops the tap.
                    int at = holder.getAdapterPosition();
                    if (at != RecyclerView.NO_POSITION) {
                        listener.onImageClicked(at);
                    }
                }
            });
        } else {
            holder.image.setImageResource(R.drawable.ic_camera_svg);
            // Holders are recycled, so without this a placeholder row could keep the handler from
            // an earlier photo row and report taps.
            holder.image.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return cameras.size();
    }
}
