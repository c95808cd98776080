/*
 * Builds the manual-test screen for other tests and reads back what it shows and stores. open
 * turns test IDs into the extras MainActivity receives, sets the activity up and presses the
 * estimate button. shown finds the page in front. result reads a test's stored outcome through
 * StringTranslator.
 */
package app.barometer;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.models.AutomatedTestListModel;
import com.caldalia.models.DiagnosticListPojo;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConstants;
import app.config.FragmentType;
import support.AppDriver;
import translation.StringTranslator;

/** The test screen of the manual tests, as the device check opens it, and what it shows. */
final class TestScreen {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private TestScreen() {
    }

    /**
     * MainActivity with VerifyTradableFragment.openMainActivity's extras for a server list of
     * these tests (the manual ones in groups of eight), its estimate's button pressed.
     */
    static ActivityController<MainActivity> open(int... testIds) {
        Context app = RuntimeEnvironment.getApplication();
        // Supplies each test's name by ID and, below, the manual subset of the IDs.
        StringTranslator store = new StringTranslator();
        ArrayList<DiagnosticListPojo> list = new ArrayList<>();
        Integer[] ids = new Integer[testIds.length];
        for (int i = 0; i < testIds.length; i++) {
            ids[i] = testIds[i];
            // Each list entry is parsed from a short JSON text holding the ID, the test's name in
            // single quotes and DiagnosticTypeID 2.
            list.add(new Gson().fromJson("{TestID:" + ids[i] + ",TestName:'" + store.getTest(ids[i]).getName()
                    + "',DiagnosticTypeID:2}", DiagnosticListPojo.class));
        }
        // Keeps only tests of type Manual, in the order getTestsByType returns them.
        List<AutomatedTestListModel> manual = store.getTestsByType(ids, new String[]{"Manual"}, app);
        ArrayList<ArrayList<AutomatedTestListModel>> groups = new ArrayList<>();
        // Splits the tests into groups of at most eight; 11 tests give groups of 8 and 3. Each
        // group is copied into a new ArrayList because a subList view is not Serializable.
        for (int i = 0; i < manual.size(); i += 8) {
            groups.add(new ArrayList<>(manual.subList(i, Math.min(i + 8, manual.size()))));
        }
        // jsonArray carries the full list and new_list carries the groups, with 501 under the QR
        // code result key.
        Intent intent = new Intent(app, MainActivity.class).putExtra("jsonArray", list)
                .putExtra("new_list", (Serializable) groups).putExtra(AppConstants.qrCodeResultKey, "501");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Pressing the estimate's button starts the tests; the 100 ms pause comes before the
        // controller is returned.
        controller.get().findViewById(R.id.valueBT).performClick();
        AppDriver.pass(100);
        return controller;
    }

    /** The test the pager shows. */
    static Fragment shown(MainActivity main) {
        // Requires the manual test fragment to be present under its tag. Among its children, the
        // first resumed fragment of a real subclass is the page in front, and plain Fragment
        // instances are skipped. With no such page, the container's fragment is returned, which is
        // where the summary is found.
        Fragment tests = main.getSupportFragmentManager().findFragmentByTag(FragmentType.MANUAL_TEST_FRAGMENT.name());
        for (Fragment test : tests.getChildFragmentManager().getFragments()) {
            if (test.isResumed() && test.getClass() != Fragment.class) {
                return test;
            }
        }
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The test's stored result: 1 passed, 0 failed, -1 none (skipped), -2 not available. */
    static int result(int testId) {
        // A new StringTranslator is created on each call and asked for the test by its ID.
        return new StringTranslator().getTest(testId).getResult();
    }
}
