/*
 * Shows the permissions the app needs (phone, camera, microphone, Bluetooth) in a list, and when
 * the request button is tapped either moves on or asks the system for every required permission in
 * one dialog. A grant leads to continueToNextScreen, which needs a network connection and routes
 * to LandingActivity or CheckingDeviceActivity, passing along the diagnostic list this screen
 * received under "jsonArray". Without a network it shows a dialog that can only be closed by
 * opening Wi-Fi settings. The same screen can swap its description for an order history or delete
 * request fragment, and onBackPressed undoes that swap before it offers to exit the app.
 */
package com.caldalia.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;
import com.caldalia.customViews.CustomButton;
import com.caldalia.fragments.DeleteRequestFragment;
import com.caldalia.fragments.OrderHistoryFragment;
import com.caldalia.models.DiagnosticListPojo;
import com.caldalia.models.RequestPermissionModel;

import app.adapters.PermissionListAdapter;
import app.barometer.HeaderFragment;
import app.barometer.NavigationDrawerFragment;
import app.config.ApiField;
import app.config.AppConstants;
import app.config.ColorState;
import app.config.FragmentType;
import app.config.PermissionRegistry;
import transactions.FragmentTransactionHelper;
import translation.StringTranslator;
import utils.AppSettings;

import java.util.ArrayList;

public class RequestAllPermissionsActivity extends BaseActivity {

    String[] permissionNames;
    int[] permissionIcons;
    String[] permissionSubtitles;
    FrameLayout containerLayout;
    RelativeLayout descriptionLayout;
    boolean requestInProgress = false;
    private FragmentTransactionHelper fragmentTransactionHelper;
    /**
     * Request code given to ActivityCompat.requestPermissions; onPermissionsGranted does not
     * compare it, so any granted request code moves on.
     */
    private int permissionRequestCode = 111;
    CustomButton requestButton;
    public DrawerLayout drawerLayout;
    /**
     * On each delivered broadcast, the battery level is saved as text with a percent sign, so
     * level 57 is stored as "57%"; a missing extra gives "0%".
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, 0);
            appHelper.putString(RequestAllPermissionsActivity.this, ApiField.MMR_68.name(), String.valueOf(level) + "%");
        }
    };
    private ArrayList<DiagnosticListPojo> diagnosticList;
    StringTranslator translator;
    String goWifiMessage, okButtonText, noConnectionTitle;
    NavigationDrawerFragment navigationFragment;
    RecyclerView permissionsList;
    PermissionListAdapter permissionAdapter;
    ArrayList<RequestPermissionModel> permissionModels;
    BluetoothAdapter bluetoothAdapter;
    AppSettings appHelper;
    /**
     * Request code used when the no-connection dialog opens the Wi-Fi settings page.
     */
    public final int wifiSettingsRequestCode = 23;


    /**
     * Marks every required permission as enabled in the registry
     */
    public void enableAllPermissionFlags() {
        // Sets TRUE for every entry of requiredPermissions whatever the system grant state,
        // overwriting earlier values; a repeated entry just writes the same key again.
        for (int i = 0; i < PermissionRegistry.requiredPermissions.length; i++) {
            PermissionRegistry.getPermissionMap().put(PermissionRegistry.requiredPermissions[i], Boolean.TRUE);
        }
    }

    /**
     * Handle request button click
     */
    public void onRequestClicked() {
        // arePermissionsGranted reads the stored onboarded flag, so an onboarded user goes
        // straight on without any system dialog.
        if (arePermissionsGranted()) {
            // All permissions already granted
            continueToNextScreen();
        } else {
            // Request all required permissions
            requestRuntimePermissions();
        }
    }

    /**
     * Request all required runtime permissions at once
     */
    public void requestRuntimePermissions() {
        // All permissions are requested in one system dialog under code 111. The result arrives
        // through onPermissionsGranted or onPermissionsDenied.
        ActivityCompat.requestPermissions(this, PermissionRegistry.requiredPermissions, permissionRequestCode);
    }

    @Override
    protected void onPermissionsGranted(int requestCode) {
        // Any granted request code leads to the same routing, including the network check.
        continueToNextScreen();
    }

    @Override
    protected void onPermissionsDenied(int requestCode) {
    }

    public void showDeleteRequest() {
        // The GONE check stops a second fragment from being shown while one is already in the
        // container; onBackPressed restores the description and hides the container again.
        if (containerLayout.getVisibility() == View.GONE) {
            descriptionLayout.setVisibility(View.GONE);
            containerLayout.setVisibility(View.VISIBLE);
            DeleteRequestFragment deleteRequestFragment = new DeleteRequestFragment();
            showFragment(R.id.container, deleteRequestFragment, "", true);
        }
    }

    public void showOrderHistory() {
        // Same swap as showDeleteRequest, with the order history fragment in the container.
        if (containerLayout.getVisibility() == View.GONE) {
            descriptionLayout.setVisibility(View.GONE);
            containerLayout.setVisibility(View.VISIBLE);
            OrderHistoryFragment orderHistoryFragment = new OrderHistoryFragment();
            showFragment(R.id.container, orderHistoryFragment, "", true);
        }
    }

    public boolean arePermissionsGranted() {
        return appHelper.isOnboarded(RequestAllPermissionsActivity.this);
    }

    /**
     * Continue to next screen after permission granted
     */
    private void continueToNextScreen() {
        if (AppSettings.isNetworkAvailable(this)) {
            Intent intent;
            // Routing: branch flag false goes to LandingActivity; flag true with a non-empty store
            // id goes to CheckingDeviceActivity; flag true with an empty store id goes to
            // LandingActivity. Each path passes the diagnostic list under "jsonArray".
            if (!AppSettings.getInstance(this).getBoolean(RequestAllPermissionsActivity.this, AppConstants.isBranchKey, Boolean.FALSE)) {
                intent = new Intent(RequestAllPermissionsActivity.this, LandingActivity.class);
            } else if (!appHelper.getString(RequestAllPermissionsActivity.this, AppConstants.storeIdKey, "").equalsIgnoreCase("")) {
                intent = new Intent(RequestAllPermissionsActivity.this, CheckingDeviceActivity.class);
                intent.putExtra("jsonArray", diagnosticList);
                startActivity(intent);
                // Returning here keeps the shared startActivity below from launching a second
                // activity.
                return;
            } else {
                intent = new Intent(RequestAllPermissionsActivity.this, LandingActivity.class);
            }
            intent.putExtra("jsonArray", diagnosticList);
            startActivity(intent);
        } else {
            // The dialog texts come from setupViews; setCancelable(false) leaves the Wi-Fi button
            // as the only way out, and it opens settings under request code 23.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customTitleView = inflater.inflate(R.layout.viewname, null);
            TextView customTitle = (TextView) customTitleView.findViewById(R.id.custom_title);
            customTitle.setText(noConnectionTitle);

            builder.setCustomTitle(customTitleView);
            builder.setMessage(goWifiMessage);
            builder.setCancelable(false);
            builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent intent = new Intent();
                    //action to open Wi-Fi settings page
                    intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                    RequestAllPermissionsActivity.this.startActivityForResult(intent, wifiSettingsRequestCode);
                }
            });
            android.app.AlertDialog alert = builder.create();
            alert.show();
            AppSettings.styleDialog(alert);
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open drawer is closed first, then an order history or delete request
        // fragment is popped and the description shown again, and only otherwise is the exit
        // confirmation offered.
        Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (navigationFragment.isDrawerOpen())
            navigationFragment.closeDrawer();
        else if (contentFragment instanceof OrderHistoryFragment || contentFragment instanceof DeleteRequestFragment) {
            updateHeaderTitle();
            descriptionLayout.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.GONE);
            popFragment(R.id.container);
        } else
            AppSettings.getInstance(this).showConfirmDialog(RequestAllPermissionsActivity.this, new AppSettings.DialogCallback() {
                @Override
                public void onResult(String label) {
                    // The callback ignores the label it receives and closes every activity in this
                    // task.
                    finishAffinity();
                }
            }, Html.fromHtml(translator.translate(getResources().getString(R.string.tagexit_app), RequestAllPermissionsActivity.this)), translator.translate(getResources().getString(R.string.tagAlert), RequestAllPermissionsActivity.this), translator.translate(getResources().getString(R.string.tagNo), RequestAllPermissionsActivity.this), translator.translate(getResources().getString(R.string.tagYes), RequestAllPermissionsActivity.this), "Sync");

    }

    @Override
    protected void onResume() {
        super.onResume();
        updateHeaderTitle();
        // The navigation fragment is looked up again from the side container on each resume and
        // rewired to the drawer layout; a null lookup skips the setup.
        navigationFragment = (NavigationDrawerFragment) getFragment(R.id.side_Container);
        if (navigationFragment != null) {
            navigationFragment.setUp(R.id.side_Container, drawerLayout);
        }
    }

    public void updateHeaderTitle() {
        // Created lazily because this runs from onResume and onBackPressed as well, so it may come
        // before setupViews has assigned the translator.
        if (translator == null) {
            translator = new StringTranslator();
        }
        String title = translator.translate(this.getString(R.string.tagPermissionsRequired), this);
        HeaderFragment headerFragment = (HeaderFragment) getFragment(R.id.headerContainer);
        if (headerFragment != null) {
            headerFragment.setMenuVisible(true);
            headerFragment.setBackVisible(true);
            // The title is sent with this class name, and the header shows both its menu and back
            // controls on this screen.
            headerFragment.setTitle(title, getClass().getName());
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // Any exception is printed and the rest of the block is skipped, so fields assigned after
        // the failing line stay null.
        try {
            setContentView(R.layout.activity_request_all_permissions);
            diagnosticList = (ArrayList<DiagnosticListPojo>) getIntent().getSerializableExtra("jsonArray");
            appHelper = AppSettings.getInstance(this);
            containerLayout = findViewById(R.id.container);
            descriptionLayout = findViewById(R.id.reqst_desc);
            drawerLayout = findViewById(R.id.drawer_layout);
            fragmentTransactionHelper = new FragmentTransactionHelper(this);

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            int darkBlue = Color.parseColor("#00448A");
            // The same dark blue is passed for all five color slots.
            ColorState.setConfig(
                    Color.parseColor("#00448A"),
                    darkBlue, darkBlue, darkBlue, darkBlue
            );
            // The required permission map is filled with TRUE here, before the user has tapped
            // anything.
            enableAllPermissionFlags();
            translator = new StringTranslator();
            // Button, message and title texts for the no-connection dialog are translated once
            // here and reused each time that dialog is shown.
            okButtonText = translator.translate(getString(R.string.tagOk), RequestAllPermissionsActivity.this);
            goWifiMessage = translator.translate(getString(R.string.taggowifi), RequestAllPermissionsActivity.this);
            noConnectionTitle = translator.translate(getString(R.string.tagnoconnection), RequestAllPermissionsActivity.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        HeaderFragment headerFragment = new HeaderFragment();
        Bundle bundle = new Bundle();
        // The header is created with SHOULDHIDE set to true; updateHeaderTitle later sets its
        // menu, back control and title.
        bundle.putBoolean("SHOULDHIDE", true);
        headerFragment.setArguments(bundle);

        addFragment(R.id.headerContainer, headerFragment, FragmentType.HEADER_FRAGMENT.name(), false);


        navigationFragment = new NavigationDrawerFragment();
        addFragment(R.id.side_Container, navigationFragment, FragmentType.NAVIGATION_FRAGMENT.name(), false);
        // Names, icons and the permissionDescription string array are parallel by index, so index
        // 0 is phone with its call icon and the first description.
        permissionNames = new String[]{
                getResources().getString(R.string.tagPhone),
                getResources().getString(R.string.tagCamera),
                getResources().getString(R.string.tagMicrophone),
                getResources().getString(R.string.tagBluetooth),
        };


        permissionIcons = new int[]{
                R.drawable.ic_call_permscrn,
                R.drawable.ic_camera_svg,
                R.drawable.ic_mic_blue_svg_128,
                R.drawable.ic_bluetooth2
        };
        permissionSubtitles = new String[]{

        };
        permissionModels = new ArrayList<RequestPermissionModel>();
        // The loop runs over permissionIcons (four entries), so permissionNames and the
        // permissionDescription array must each hold at least four items or an index exception is
        // thrown.
        for (int i = 0; i < permissionIcons.length; i++) {
            RequestPermissionModel requestPermissionModel = new RequestPermissionModel();
            requestPermissionModel.setImg(permissionIcons[i]);
            requestPermissionModel.setName(permissionNames[i]);
            String description = getResources().getStringArray(R.array.permissionDescription)[i];
            requestPermissionModel.setDescription(description);
            permissionModels.add(requestPermissionModel);
        }

        permissionsList = findViewById(R.id.permissionsrcv);
        // A failure while attaching the layout manager or adapter is printed and the list stays
        // empty, while the rest of the setup still runs.
        try {
            permissionsList.setLayoutManager(new LinearLayoutManager(this));
            permissionAdapter = new PermissionListAdapter(permissionModels, this);
            permissionsList.setAdapter(permissionAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestButton = findViewById(R.id.rqstBtn);
        diagnosticList = (ArrayList<DiagnosticListPojo>) getIntent().getSerializableExtra("jsonArray");

        requestButton.setOnClickListener(v -> {
            // Prevent multiple taps
            requestButton.setEnabled(false);
            // The button is re-enabled 300 ms later through the view's handler, which keeps rapid
            // double taps from firing two permission requests.
            requestButton.getHandler().postDelayed(() -> requestButton.setEnabled(true), 300);

            // The flag is cleared before each attempt so every tap starts from a fresh request
            // state.
            requestInProgress = false; // Reset for new request

            // Request all permissions if any are missing
            onRequestClicked();
        });
    }
}
