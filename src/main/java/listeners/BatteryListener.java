package listeners;

import android.content.Intent;

/**
 * Receives each battery update (the ACTION_BATTERY_CHANGED intent) BatteryReceiver gets.
 */
public interface BatteryListener {

    void onBatteryChanged(Intent batteryIntent);
}
