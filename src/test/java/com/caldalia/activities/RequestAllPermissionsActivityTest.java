/*
 * Drives the permissions screen that the welcome checks reach on first use, with a catalogued
 * phone and a back end started before each test and stopped after. Each test reaches the screen
 * through openOnFirstUse, presses the request button and answers the system prompt. A grant leads
 * straight on to the device check. A refusal shows either an explanation dialog or, once the
 * rationale flag is cleared, a dialog pointing to the app's settings page. Coming back from that
 * page with the permissions held also leads on to the device check.
 */
package com.caldalia.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import support.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class RequestAllPermissionsActivityTest {

    @Before
    public void start() {
        AppDriver.startBackend();
        AppDriver.catalogPhone();
    }

    @After
    public void stop() {
        AppDriver.stopAll();
    }

    /** The first use out of a store: the welcome checks end on this screen. */
    private static RequestAllPermissionsActivity openOnFirstUse() {
        WelcomeActivity welcome = AppDriver.openWelcome();
        // With false the welcome screen takes the out-of-store path, which asks for the phone
        // permission first; the short pass lets that prompt appear before it is answered.
        AppDriver.begin(welcome, false);
        AppDriver.pass(100);
        // Granting the phone permission lets the checks run, and they end by starting the
        // permissions screen, which followNext hands back.
        AppDriver.answerPermissions(welcome, true);
        return AppDriver.followNext(10000);
    }

    @Test
    public void requestAsksForTheConfiguredPermissionsAndGoesOnOnceGranted() {
        RequestAllPermissionsActivity permissions = openOnFirstUse();
        RecyclerView list = permissions.findViewById(R.id.permissionsrcv);
        assertEquals(4, list.getAdapter().getItemCount());

        permissions.findViewById(R.id.rqstBtn).performClick();
        // assertArrayEquals compares element by element, so the request must carry exactly
        // AppDriver.REQUIRED_PERMISSIONS in that order.
        assertArrayEquals(AppDriver.REQUIRED_PERMISSIONS, shadowOf(permissions).getLastRequestedPermission().requestedPermissions);
        AppDriver.answerPermissions(permissions, true);

        assertEquals(CheckingDeviceActivity.class, AppDriver.followNext(5000).getClass());
    }

    @Test
    public void aRefusalExplainsWhyAndOffersTheSettings() {
        RequestAllPermissionsActivity permissions = openOnFirstUse();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        permissions.findViewById(R.id.rqstBtn).performClick();
        AppDriver.answerPermissions(permissions, false);

        AlertDialog why = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(permissions.getString(R.string.taggrantpermissions), shadowOf(why).getMessage().toString());
        // The negative button only closes the explanation, so after a short pass no activity or
        // intent has been started.
        why.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.pass(100);
        assertEquals(null, AppDriver.nextStarted());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        AppDriver.pass(300);
        permissions.findViewById(R.id.rqstBtn).performClick();
        AppDriver.answerPermissions(permissions, false);
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(permissions.getString(R.string.taggotosettings), shadowOf(settings).getMessage().toString());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.pass(100);
        Intent details = AppDriver.nextStarted();
        // The details intent is kept so its result can be fed back to the screen below.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());

        // The permissions are granted before the result arrives and the result code is cancelled,
        // so moving on must rest on the permissions now held and not on the code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppDriver.REQUIRED_PERMISSIONS);
        shadowOf(permissions).receiveResult(details, Activity.RESULT_CANCELED, null);
        assertEquals(CheckingDeviceActivity.class, AppDriver.followNext(5000).getClass());
    }
}
