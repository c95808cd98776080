/*
 * Barcode scanning screen built on the ZXing embedded CaptureManager and an app toolbar. onCreate
 * sets a translated title and an Up button, binds a CaptureManager to the DecoratedBarcodeView,
 * reads the scan settings from the launching intent and starts decoding. Each lifecycle callback
 * forwards to the manager so scanning follows the activity's state, and key presses reach the
 * barcode view first.
 */
package com.caldalia.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.caldalia.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import translation.StringTranslator;

public class ToolbarCaptureActivity extends AppCompatActivity {

    DecoratedBarcodeView barcodeView;
    CaptureManager captureManager;

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the toolbar behaves like Back and closes the scanner.
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_appcompat);

        // Find the toolbar view inside the activity layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        TextView title = (TextView) findViewById(R.id.txtTitle);
        // The toolbar's own title is blanked because the layout's txtTitle view shows the
        // translated text instead.
        toolbar.setTitle("");
        title.setText(new StringTranslator().translate(getString(R.string.tagscan_qr_code), ToolbarCaptureActivity.this));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);

        captureManager = new CaptureManager(this, barcodeView);
        // initializeFromIntent must run before decode(). Passing savedInstanceState lets the
        // manager restore its state after the activity is recreated.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the barcode view consumes never reach the default Activity handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
