/*
 * Forwards each broadcast it receives, unchanged, to the listener given at construction. Which
 * broadcasts arrive depends only on the filter it is registered with.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import listeners.BatteryListener;

/**
 * Hands each battery update to its listener.
 */
public class BatteryReceiver extends BroadcastReceiver {
    private final BatteryListener listener;

    public BatteryReceiver(BatteryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onBatteryChanged(intent);
    }
}
