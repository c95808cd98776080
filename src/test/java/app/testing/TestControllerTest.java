/*
 * Checks how TestController combines and records test results. Two linked results combine into
 * one, and a linked test's combined result is written both to the StringTranslator store and to
 * the AppSettings key "MMR_<id>", then passed to observers. startTest records -2 for a test
 * outside the run or whose part is missing. The controller is a singleton, so it is forgotten
 * before and after each test and no results or observers carry over.
 */
package app.testing;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.caldalia.activities.MainActivity;
import com.caldalia.models.AutomatedTestListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import support.AppDriver;
import translation.StringTranslator;
import utils.AppSettings;

/** TestController's rules for the results the tests record. */
@RunWith(RobolectricTestRunner.class)
public class TestControllerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final StringTranslator store = new StringTranslator();
    private TestController controller;

    @Before
    public void freshController() {
        // getInstance returns the shared instance, so forgetting it first makes the line below
        // build one that sees only this test's state.
        AppDriver.forgetTestController();
        controller = TestController.getInstance(app);
    }

    @After
    public void forgetController() {
        AppDriver.forgetTestController();
    }

    @Test
    public void twoLinkedResultsPassOnlyWhenBothPassOrOnePassesAndTheOtherIsNotAvailable() {
        assertEquals(1, controller.combineResults(1, 1));
        // A 1 stays 1 beside -2 in either order. A 0 or -1 beside a 1 gives 0, and two -2 values
        // give 0, so at least one part has to pass.
        assertEquals(1, controller.combineResults(1, -2));
        assertEquals(1, controller.combineResults(-2, 1));
        assertEquals(0, controller.combineResults(1, 0));
        assertEquals(0, controller.combineResults(1, -1));
        assertEquals(0, controller.combineResults(-2, -2));
    }

    @Test
    public void aLinkedTestRecordsTheCombinedResultOfItsPartsAndTellsItsObservers() {
        List<AutomatedTestListModel> heard = new ArrayList<>();
        controller.addObserver((observable, data) -> heard.add((AutomatedTestListModel) data));
        // Parts 30 and 31 hold 1 and -2, which combine to 1 by the rule checked above.
        // recordResult for 71 is expected to read and combine them.
        store.updateTestResult(30, 1);
        store.updateTestResult(31, -2);

        controller.recordResult(0, 71);

        // The same combined value must appear in both stores: as an int in StringTranslator and as
        // the string "1" in settings.
        assertEquals(1, store.getTest(71).getResult());
        assertEquals("1", AppSettings.getInstance(app).getString(app, "MMR_71", ""));
        assertEquals(71, heard.get(0).getTest_id());
    }

    @Test
    public void aTestOutsideTheRunOrWhosePartTheDeviceLacksIsRecordedNotAvailable() {
        // Only 63 is in the run, so 27 is recorded -2 for being outside it. No sensor is added in
        // this test, so 63 is expected to get -2 as well.
        MainActivity.testIds = new Integer[]{63};

        controller.startTest(27);
        controller.startTest(63);

        assertEquals("-2", AppSettings.getInstance(app).getString(app, "MMR_27", ""));
        assertEquals("-2", AppSettings.getInstance(app).getString(app, "MMR_63", ""));
        assertEquals(-2, store.getTest(63).getResult());
    }
}
