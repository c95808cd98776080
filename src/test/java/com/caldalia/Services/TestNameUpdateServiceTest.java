/*
 * Checks that TestNameUpdateService renames tests from the server's diagnostic list. After the
 * store check-in the service is run, and the test polls until the StringTranslator store holds the
 * server's name for test 71. It then follows on to MainActivity and expects the same name in its
 * ActiveTestList. Setup and teardown match the other service test.
 */
package com.caldalia.Services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import com.caldalia.activities.MainActivity;
import com.caldalia.activities.SplashActivity;
import com.caldalia.models.AutomatedTestListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.AppDriver;
import translation.StringTranslator;

@RunWith(RobolectricTestRunner.class)
public class TestNameUpdateServiceTest {

    @Before
    public void start() {
        AppDriver.startBackend();
        AppDriver.startDesktop("501");
        AppDriver.catalogPhone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppDriver.REQUIRED_PERMISSIONS);
    }

    @After
    public void stop() {
        AppDriver.stopAll();
    }

    @Test
    public void theTestScreenShowsTheTestNamesOfTheServersList() {
        Robolectric.buildActivity(SplashActivity.class, AppDriver.storeLink("CAL501")).setup();
        AppDriver.followToDeviceCheckInStore("Counter 2");
        AppDriver.runStartedService(TestNameUpdateService.class);
        StringTranslator tests = new StringTranslator();
        // The rename happens asynchronously, so the test polls for up to 5 s; opening the test
        // screen earlier could show the old name.
        AppDriver.waitUntil(() -> "Speaker & Mic".equals(tests.getTest(71).getName()), 5000);
        MainActivity testScreen = AppDriver.followNext(20000);

        AutomatedTestListModel speakerAndMic = null;
        // If 71 is not listed, speakerAndMic stays null and the assertion below ends in a
        // NullPointerException.
        for (AutomatedTestListModel test : MainActivity.ActiveTestList) {
            if (test.getTest_id() == 71) {
                speakerAndMic = test;
            }
        }
        assertEquals("Speaker & Mic", speakerAndMic.getName());
    }
}
