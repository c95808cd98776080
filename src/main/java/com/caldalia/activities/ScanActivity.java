package com.caldalia.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.config.AppConstants;
import utils.AppSettings;

/**
 * Scans the store's QR code on the capture screen (ToolbarCaptureActivity). The code read is the
 * store's reference code: it is stored and the device check (CheckingDeviceActivity) opens. A
 * cancelled scan returns to the screen that started this one.
 */
public class ScanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the capture screen is still open and answers this activity.
        if (savedInstanceState == null) {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(ToolbarCaptureActivity.class);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            integrator.setOrientationLocked(true);
            integrator.setBeepEnabled(false);
            integrator.initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String code = result.getContents();
        if (code != null && !code.trim().isEmpty()) {
            AppSettings.getInstance(this).putString(this, AppConstants.qrCodeRefCodeKey, code.trim());
            // A scanned code, unlike a link's, is checked by the device check before its store.
            AppSettings.getInstance(this).putBoolean(this, AppConstants.isBranchKey, false);
            startActivity(new Intent(this, CheckingDeviceActivity.class));
        }
        finish();
    }
}
