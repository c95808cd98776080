/*
 * Registers one battery receiver the first time the service is started and writes each battery
 * level it reports to settings as text ending in "%". The receiver is unregistered when the
 * service is destroyed.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import app.config.ApiField;
import listeners.BatteryListener;
import receiver.BatteryReceiver;
import utils.AppSettings;

/**
 * Records the battery level (as "57%", under MMR_68) while the app runs, whichever screen is open.
 */
public class TrackingService extends Service implements BatteryListener {
    private BatteryReceiver batteryReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start calls reuse the existing receiver, so it is never registered twice.
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver(this);
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        // With START_NOT_STICKY, the system does not restart the service after killing it, so
        // recording stops until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onBatteryChanged(Intent batteryIntent) {
        // An intent that carries no level is recorded as "0%".
        AppSettings.getInstance(this).putString(this, ApiField.MMR_68.name(),
                batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) + "%");
    }

    @Override
    public void onDestroy() {
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            // Clearing the field keeps the null check in onStartCommand accurate if the same
            // instance is started again.
            batteryReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
