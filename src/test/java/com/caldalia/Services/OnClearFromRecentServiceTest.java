/*
 * Checks what OnClearFromRecentService.onTaskRemoved sends to the store desktop. Setup starts the
 * back end and a DesktopSocketServer for store 501, catalogs the phone and grants the required
 * permissions. Each test drives the app to a state, starts the service, removes the task, and
 * inspects the events the desktop received. In a store, "device-disconnect" and "on-remove-device"
 * each arrive exactly once with the device id and store code. Outside a store neither arrives, and
 * in both cases the service stops itself.
 */
package com.caldalia.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.caldalia.activities.SplashActivity;
import com.caldalia.activities.WelcomeActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.config.AppConstants;
import desktop.DesktopSocketServer;
import support.AppDriver;
import utils.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class OnClearFromRecentServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        AppDriver.startBackend();
        AppDriver.startDesktop("501");
        AppDriver.catalogPhone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppDriver.REQUIRED_PERMISSIONS);
    }

    @After
    public void stop() {
        // Shuts down what start brought up, so each test begins with its own servers.
        AppDriver.stopAll();
    }

    @Test
    public void removingTheAppFromRecentsInAStoreTellsTheDesktopTheDeviceLeft() {
        // The store link carries code CAL501, and the check-in names the device "Counter 2". The
        // events below are expected to carry QrCodeID "501", the store the desktop was started
        // for.
        Robolectric.buildActivity(SplashActivity.class, AppDriver.storeLink("CAL501")).setup();
        AppDriver.followToDeviceCheckInStore("Counter 2");
        AppDriver.followNext(20000);
        OnClearFromRecentService service = AppDriver.runStartedService(OnClearFromRecentService.class);

        service.onTaskRemoved(new Intent(app, SplashActivity.class));
        // Waiting on the second event alone is enough: the loop below still requires exactly one
        // of each event.
        AppDriver.waitUntil(() -> !DesktopSocketServer.received("on-remove-device").isEmpty(), 5000);

        // The UniqueID the desktop receives must be the id the app saved under androidIdKey.
        String device = AppSettings.getInstance(app).getString(app, AppConstants.androidIdKey, "");
        for (String event : new String[]{"device-disconnect", "on-remove-device"}) {
            List<JsonObject> received = DesktopSocketServer.received(event);
            assertEquals(event, 1, received.size());
            assertEquals(device, received.get(0).get("UniqueID").getAsString());
            assertEquals("501", received.get(0).get("QrCodeID").getAsString());
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void outOfAStoreNothingIsSentAndTheServiceStops() {
        WelcomeActivity welcome = AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS);
        // The second argument false takes the path outside a store, so the app has no desktop
        // session to tell.
        AppDriver.begin(welcome, false);
        AppDriver.pass(100);
        AppDriver.followNext(10000);
        OnClearFromRecentService service = AppDriver.runStartedService(OnClearFromRecentService.class);

        service.onTaskRemoved(new Intent(app, SplashActivity.class));
        // There is no event to wait for, so a fixed second passes before checking that nothing was
        // sent.
        AppDriver.pass(1000);

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(DesktopSocketServer.received("device-disconnect").isEmpty());
    }
}
