/*
 * Landing screen that shows HomeFragment as its dashboard. It asks for READ_PHONE_STATE where
 * runtime permissions apply, and loads device info with a flag saying whether that permission was
 * granted. After the permission step, onCreate also runs AppInitializer.initialize and registers
 * this activity as battery listener, without waiting for the user's answer. Back returns any other
 * fragment to HomeFragment, and from the home or dashboard fragment it asks to exit. Results for
 * codes 1001 and 2002 are forwarded to CustomerInformationFragment.
 */
package com.caldalia.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.barometer.AppInitializer;
import app.barometer.DashboardFragment;
import app.barometer.HomeFragment;

import com.caldalia.R;
import com.caldalia.testing_profiles.ui.fragment.CustomerInformationFragment;
import com.google.android.material.navigation.NavigationView;

import listeners.BatteryListener;

import translation.StringTranslator;

import utils.AppSettings;

public class LandingActivity extends FragmentNavActivity implements BatteryListener {
    Toolbar toolbar;
    FrameLayout container;
    NavigationView navigationView;
    public DrawerLayout drawerLayout;
    public TextView titleText;
    NavigationView sideMenu;
    private StringTranslator appStrings;
    /**
     * Request code 504, matched in onRequestPermissionsResult to tell this permission request
     * apart from others.
     */
    public final int permissionRequestCode = 504;
    public boolean permissionChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        toolbar = findViewById(R.id.toolbar);
        container = findViewById(R.id.container);
        navigationView = findViewById(R.id.navigation);
        drawerLayout = findViewById(R.id.drawer_layout);
        titleText = findViewById(R.id.title);
        appStrings=new StringTranslator();
        setupDashboard();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // On API 23 and above, device info loads at once only if the permission is already
        // granted; otherwise loading waits for onRequestPermissionsResult. Below 23 the permission
        // is granted at install, so it loads with true directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                AppInitializer.loadDeviceInfo(true,AppSettings.getInstance(this),LandingActivity.this,this);
            }else{
                requestPhoneStatePermission();
            }
        }else{
            AppInitializer.loadDeviceInfo(true,AppSettings.getInstance(this),LandingActivity.this,this);
        }
        AppInitializer.initialize(LandingActivity.this);
        AppInitializer.registerBatteryListener(AppSettings.getInstance(this), LandingActivity.this, LandingActivity.this, this);

    }

    /**
     * Repeats the API and permission check itself, so a call when the permission is already held,
     * or below API 23, loads device info directly with the application context.
     */
    private void requestPhoneStatePermission(){
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, permissionRequestCode);
            }else{
                AppInitializer.loadDeviceInfo(true,AppSettings.getInstance(this),getApplicationContext(),this);
            }

        }catch (Exception e){e.printStackTrace();}
    }

    private void setupDashboard() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        // The same translated dashboard string is shown in the header and recorded through
        // setCurrentScreen together with HomeFragment's class name.
        String title = appStrings.translate(getString(R.string.tagDashBoard), LandingActivity.this);
        titleText.setText(title);
        swapFragment(R.id.container, new HomeFragment(), "Landing", false);
        AppSettings.getInstance(this).setCurrentScreen(title, HomeFragment.class.getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                try {
                    Fragment fr = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (fr instanceof CustomerInformationFragment) {
                        ((CustomerInformationFragment) fr).onActivityResult(requestCode,resultCode,data);
                    }
                }catch (Exception e){e.printStackTrace();}
                break;
            case 2002:
                try {
                    Fragment fr = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (fr instanceof CustomerInformationFragment) {
                        ((CustomerInformationFragment) fr).onActivityResult(requestCode,resultCode,data);
                    }
                }catch (Exception e){e.printStackTrace();}
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        final String title = appStrings.translate(getString(R.string.tagAlert), LandingActivity.this);
        final String message = appStrings.translate(getString(R.string.tagexit_app), LandingActivity.this);
        final String positiveText = appStrings.translate(getString(R.string.tagYes), LandingActivity.this);
        final String negativeText = appStrings.translate(getString(R.string.tagNo), LandingActivity.this);

        // An empty container also takes this branch, since instanceof on null is false for both
        // checks, so back then shows HomeFragment.
        if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment) && !(getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment)) {

            String dashBoard = appStrings.translate(getString(R.string.tagDASHBOARD), LandingActivity.this);
            titleText.setText(dashBoard);
            swapFragment(R.id.container, new HomeFragment(), "Landing", false);
            sideMenu.getMenu().getItem(0).setChecked(true);
        } else {
            // The callback ignores the tag it receives and calls finishAffinity, which finishes
            // this activity and the activities below it in the task that share its affinity.
            AppSettings.getInstance(this).showConfirmDialog(LandingActivity.this, new AppSettings.DialogCallback() {
                @Override
                public void onResult(String tag) {
                    finishAffinity();
                }
            }, Html.fromHtml(message), title, negativeText, positiveText,"Sync");
        }
    }

    /**
     * Battery change events reach this listener but are not acted on.
     */
    @Override
    public void onBatteryChanged(Intent batteryIntent) {
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            getSupportFragmentManager().findFragmentById(R.id.container);
            switch (requestCode) {
                // An empty grantResults array, as when the request
                // is interrupted, throws and is caught, so no device info is loaded.
                case permissionRequestCode:
                    // Device info is loaded whether the permission was granted or denied; only the
                    // boolean flag differs.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        AppInitializer.loadDeviceInfo(true, AppSettings.getInstance(this), getApplicationContext(), this);
                    } else {
                        AppInitializer.loadDeviceInfo(false, AppSettings.getInstance(this), getApplicationContext(), this);
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }catch (Exception e){e.printStackTrace();}
    }


}
