/*
 * Hosts the trade-in check flow in one fragment container, on a screen with a chat bottom sheet.
 * setupViews loads the layout, locks the drawer closed and sets up chat. It then shows
 * VerifyTradableFragment with the stored enterprise partner id, QR code id and an encryption flag.
 * Fragments update the header through setTitle or setTitleAndLockDrawer. Results for request codes
 * 1001 and 2002 are forwarded to a CustomerInformationFragment in the container. The back key
 * first collapses an expanded chat sheet and otherwise delegates to whichever fragment is showing.
 */
package com.caldalia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.barometer.DashboardFragment;
import app.barometer.HomeFragment;
import app.barometer.InfoFragment;
import app.barometer.ShippingMethodFragment;
import app.barometer.TradeInEstimateFragment;
import app.barometer.VerifyTradableFragment;
import app.chat.ChatSheetActivity;
import app.config.AppConstants;

import com.caldalia.R;
import com.caldalia.testing_profiles.ui.fragment.CustomerInformationFragment;
import com.caldalia.testing_profiles.ui.fragment.DeclarationFragment;
import com.caldalia.testing_profiles.ui.fragment.DeclarationFragmentnewone;
import com.caldalia.testing_profiles.ui.fragment.RecieptInformationScreenFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import translation.StringTranslator;

import utils.AppSettings;

public class CheckingDeviceActivity extends ChatSheetActivity {
    public DrawerLayout drawerLayout;
    NavigationView navigationView;
    private Toolbar toolbar;
    private FrameLayout container;
    private TextView titleText;
    public TextView uniqueNameText ;
    /**
     * Both are read from settings in setupViews and handed to the first fragment as arguments.
     */
    private String enterprisePartnerId,qrCodeId;
    StringTranslator appStrings;
    /**
     * Stays false when the launching intent has no "IsEncrypted" extra.
     */
    private boolean isEncrypted=false;

    @Override
    protected void setupViews(Bundle b) {
        setContentView(R.layout.activity_checking_device);
        toolbar = findViewById(R.id.toolbar);
        container = findViewById(R.id.container);
        titleText = findViewById(R.id.title);
        uniqueNameText = findViewById(R.id.uniqe_name);
        appStrings = new StringTranslator();
        titleText.setText(appStrings.translate(getString(R.string.tagdevice_lookup),CheckingDeviceActivity.this));
        navigationView = findViewById(R.id.navigation);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The drawer starts locked closed, so it cannot be swiped open on this screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // These inherited chat views are assigned before setupChat is called.
        bottomSheetView = findViewById(R.id.chat_bottom_sheet);
        chatContainer = findViewById(R.id.clickeble_chat_layout);
        overlay = findViewById(R.id.bg);
        setupChat(false,this,false);
        try{
            if (getIntent().hasExtra("IsEncrypted")){
                isEncrypted = getIntent().getBooleanExtra("IsEncrypted", false);
            }


        }catch (Exception e){e.printStackTrace();}
        try {
            enterprisePartnerId = AppSettings.getInstance(CheckingDeviceActivity.this).getString(CheckingDeviceActivity.this, AppConstants.enterprisePartnerIdKey, "");
            // "QrCodeID" is the same key OnClearFromRecentService writes when the task is removed;
            // the value is empty if it was never saved.
            qrCodeId = AppSettings.getInstance(CheckingDeviceActivity.this).getString(CheckingDeviceActivity.this, "QrCodeID", "");
            Fragment verifyTradableFragment = new VerifyTradableFragment();
            Bundle args = new Bundle();
            args.putString(AppConstants.enterprisePartnerIdKey, enterprisePartnerId);
            // The QR code id travels to the fragment under storeIdKey, not under a QR-specific
            // key.
            args.putString(AppConstants.storeIdKey, qrCodeId);
            args.putBoolean("IsEncrypted", isEncrypted);
            verifyTradableFragment.setArguments(args);
            showFragment(R.id.container, verifyTradableFragment, "Verify", false);


        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), appStrings.translate(getResources().getString(R.string.tagWrongQRCode),CheckingDeviceActivity.this),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Installs the toolbar as the action bar with an empty built-in title, so the visible heading
     * comes only from titleText. It then sets titleText to the translated dashboard label.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        titleText.setText(appStrings.translate(getResources().getString(R.string.tagDashBoard) ,CheckingDeviceActivity.this));

    }

    /**
     * Does nothing while titleText is null. The identifier view is made visible only when
     * "DeviceIdentifier" is non-empty, but its text is set either way. An empty identifier
     * therefore leaves the view's visibility as it was, with empty text.
     */
    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
            if (!(AppSettings.getInstance(this).getString(this, "DeviceIdentifier", "").isEmpty())) {
                uniqueNameText.setVisibility(View.VISIBLE);
            }
            uniqueNameText.setText(AppSettings.getInstance(this).getString(this, "DeviceIdentifier", ""));

        }
    }

    /**
     * Like setTitle, this is skipped entirely while titleText is null; otherwise it also installs
     * the toolbar and re-locks the drawer closed.
     */
    public void setTitleAndLockDrawer(String title) {
        if (titleText != null) {
            titleText.setText(title);
            setupToolbar();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are handled the same way: the result reaches the container's fragment
        // only when it is a CustomerInformationFragment, and is otherwise dropped.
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
        // An expanded chat sheet takes priority: back collapses it and hides the keyboard, and no
        // fragment sees the key press.
        if (bottomSheetBehavior!=null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            hideChat();
            hideKeyboard();
        } else {
            // Only the fragment in the container is consulted, and super.onBackPressed is never
            // called. A fragment of none of these types, or an empty container, makes back do
            // nothing.
            Fragment fr = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fr instanceof VerifyTradableFragment) {
                ((VerifyTradableFragment) fr).handleBackPress();
            }

            if (fr instanceof DashboardFragment) {
                ((DashboardFragment) fr).handleBackPress();
            }
            if (fr instanceof HomeFragment){
                ((HomeFragment) fr).showExitDialog();
            }
            if (fr instanceof InfoFragment) {
                ((InfoFragment) fr).handleBackPress();
            }

            if (fr instanceof TradeInEstimateFragment) {
                ((TradeInEstimateFragment) fr).handleBackPress();
            } else if (fr instanceof DeclarationFragment ) {
                ((DeclarationFragment) fr).handleBackPress();
            } else if (fr instanceof ShippingMethodFragment) {
                ((ShippingMethodFragment) fr).closeSelf();
            } else if (fr instanceof DeclarationFragmentnewone) {
                ((DeclarationFragmentnewone) fr).handleBackPress();
            }else if (fr instanceof RecieptInformationScreenFragment) {
                ((RecieptInformationScreenFragment) fr).handleBackPress();
            } else if (fr instanceof CustomerInformationFragment ) {
                // CustomerInformationFragment has no back handler of its own here; it is popped by
                // its container id.
                popFragment(fr.getId());
            }
        }
    }

    /**
     * Left empty; all setup happens in setupViews.
     */
    @Override
    protected void setupData(Bundle b) {

    }

}
