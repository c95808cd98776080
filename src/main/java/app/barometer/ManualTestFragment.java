package app.barometer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.models.AutomatedTestListModel;

import java.util.ArrayList;
import java.util.List;

import app.adapters.ReportPagerAdapter;
import app.chat.BaseFragment;
import app.config.AppConstants;
import app.listeners.TestCallback;
import app.pages.ActiveTestFragment;
import app.testing.TestController;
import translation.StringTranslator;

/**
 * The tests of MainActivity: a pager whose first page runs the automated tests (when the run has
 * any) and whose other pages are the manual tests, one page each, in testList order. Only the
 * test on screen exists; the other pages stay blank until their test comes, so each test starts
 * fresh when shown. After the automated tests, and after the last manual test, the summary of
 * that type opens over the pager.
 */
@SuppressLint("ValidFragment")
public class ManualTestFragment extends BaseFragment {

    /** The run's manual tests, in the order they are shown (MainActivity sets it). */
    public static List<AutomatedTestListModel> testList = new ArrayList<>();

    public ReportPagerAdapter pagerAdapter;
    public ViewPager viewPager;

    private final List<Fragment> pages = new ArrayList<>();
    private TestCallback callback;
    /** 1 when the first page is the automated tests, else 0. */
    private int automatedPages;
    private int position;
    /** Set between a test's end and the next page. */
    private boolean leaving;

    public ManualTestFragment() {
    }

    public ManualTestFragment(TestCallback callback) {
        this.callback = callback;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        viewPager = new TestPager(getActivity());
        viewPager.setId(R.id.testPager);
        if (callback == null) {
            callback = (TestCallback) getActivity();
        }
        if (pages.isEmpty()) {
            for (AutomatedTestListModel test : MainActivity.ActiveTestList) {
                if ("Automate".equals(test.getTest_type())) {
                    automatedPages = 1;
                    pages.add(new ActiveTestFragment());
                    break;
                }
            }
            for (int i = 0; i < testList.size(); i++) {
                pages.add(blankPage());
            }
            start();
        } else {
            showPage(position);
        }
        return viewPager;
    }

    /** Where a new pager starts: the manual test on screen, else the automated tests, else the first manual test. */
    private void start() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity.isManualFlow && activity.currentTestIndex >= 1 && activity.currentTestIndex <= testList.size()) {
            showTest(activity.currentTestIndex - 1);
        } else if (automatedPages == 1) {
            showPage(0);
        } else {
            startManualTests();
        }
    }

    private void startManualTests() {
        MainActivity activity = (MainActivity) getActivity();
        activity.isManualFlow = true;
        if (testList.isEmpty()) {
            activity.openPage(MainActivity.PAGE_CONDITION);
        } else {
            showTest(0);
        }
    }

    /** Shows the manual test at this position of testList, as a new screen. */
    private void showTest(int index) {
        MainActivity activity = (MainActivity) getActivity();
        activity.currentTestIndex = index + 1;
        int testId = testList.get(index).getTest_id();
        Fragment test = createTest(testId);
        if (test == null) {
            // the app has no screen for this test: it is not available here
            TestController.getInstance(activity).recordResult(-2, testId);
            nextAfter(index);
            return;
        }
        for (int i = automatedPages; i < pages.size(); i++) {
            pages.set(i, blankPage());
        }
        pages.set(index + automatedPages, test);
        showPage(index + automatedPages);
    }

    private Fragment createTest(int testId) {
        switch (testId) {
            case 27:
                return new CompassTestFragment(callback);
            case 53:
                return new DeviceCasingTestFragment(callback);
            case 57:
                return new ManualFingerprintFragment(callback);
            case 59:
                return new AccelerometerFragment(callback);
            case 60:
                return new FlashTestFragment(callback);
            case 63:
                return new BarometerFragment(callback);
            case 64:
                return new FaceDetectionManualFragment(callback);
            case 71:
                return new SpeakerMicFragment(callback);
            case 90:
                return new CaptureDeviceFragment(callback);
            case 91:
                return new LiquidTestFragment(callback);
            case 100:
                return new PhoneDamageTestFragment(callback);
            default:
                return null;
        }
    }

    private static Fragment blankPage() {
        return new Fragment(R.layout.blank_view);
    }

    private void showPage(int page) {
        position = page;
        pagerAdapter = new ReportPagerAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(page, false);
        HeaderFragment header = (HeaderFragment) findFragment(R.id.headerContainer);
        if (header != null) {
            header.setBackVisible(false);
            header.setMenuVisible(true);
            header.setTitle(new StringTranslator().translate(getString(page < automatedPages
                    ? R.string.tagAutomated : R.string.tagInteractiveDiagnostics), getActivity()), getClass().getName());
        }
    }

    /**
     * The manual test on screen is over (finished or skipped): the next one shows, or the summary
     * after the last one, or after a single test run again from the summary. The page changes
     * once the test's own call has returned.
     */
    public void moveToNext() {
        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null || !activity.isManualFlow || position < automatedPages || summaryShown() || leaving) {
            return;
        }
        final int index = position - automatedPages;
        Fragment test = pages.get(position);
        if (test instanceof BaseFragment) {
            ((BaseFragment) test).updateTestState(activity, true, testList.get(index).getTest_id(), null);
        }
        // its device part stops with it, so that no late reading reaches the next test
        TestController.getInstance(activity).cancelAll();
        // a test left without any result was skipped
        AutomatedTestListModel stored = new StringTranslator().getTest(testList.get(index).getTest_id());
        activity.skippedTestIds.remove(Integer.valueOf(index));
        if (stored == null || stored.getResult() == -1) {
            activity.skippedTestIds.add(index);
        }
        leaving = true;
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                leaving = false;
                if (isAdded()) {
                    nextAfter(index);
                }
            }
        });
    }

    private void nextAfter(int index) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity.isRetesting) {
            activity.isRetesting = false;
            showSummary(AppConstants.manualTypeValue);
        } else if (index + 1 < testList.size()) {
            showTest(index + 1);
        } else {
            showSummary(AppConstants.manualTypeValue);
        }
    }

    /** Opens the summary of the automated or the manual tests over the pager, which pauses meanwhile. */
    public void showSummary(String testType) {
        MainActivity activity = (MainActivity) getActivity();
        activity.setHeaderButton(0, false);
        if (AppConstants.manualTypeValue.equals(testType)) {
            MainActivity.testResultsMap.clear();
            StringTranslator tests = new StringTranslator();
            for (int i = 0; i < testList.size(); i++) {
                AutomatedTestListModel stored = tests.getTest(testList.get(i).getTest_id());
                int result = stored == null ? -1 : stored.getResult();
                if (result != 1 && result != -2) {
                    MainActivity.testResultsMap.put(i, result);
                }
            }
        }
        getParentFragmentManager().beginTransaction()
                .add(R.id.container, SummaryFragment.newInstance(testType))
                .setMaxLifecycle(this, Lifecycle.State.STARTED)
                .commit();
    }

    /** Runs one manual test again from the summary; the summary returns after it. */
    public void runTest(AutomatedTestListModel test, int mappedTestId) {
        int index = indexOf(test.getTest_id());
        if (index < 0) {
            index = indexOf(mappedTestId);
        }
        if (index < 0) {
            return;
        }
        closeSummary();
        MainActivity activity = (MainActivity) getActivity();
        activity.isManualFlow = true;
        activity.isRetesting = true;
        showTest(index);
    }

    /** Runs the tests of the type again from the start: the automated ones, or the manual ones. */
    public void rerunTests(String testType) {
        closeSummary();
        if ("Automate".equals(testType) && automatedPages == 1) {
            ((MainActivity) getActivity()).isManualFlow = false;
            showPage(0);
            ((ActiveTestFragment) pages.get(0)).runTests();
        } else {
            startManualTests();
        }
    }

    /** Next on a summary: after the automated tests the manual ones, after the manual ones the device condition. */
    public void onReturnFromSummary(String testType) {
        if ("Automate".equals(testType)) {
            closeSummary();
            startManualTests();
        } else {
            ((MainActivity) getActivity()).openPage(MainActivity.PAGE_CONDITION);
        }
    }

    private int indexOf(int testId) {
        for (int i = 0; i < testList.size(); i++) {
            if (testList.get(i).getTest_id() == testId) {
                return i;
            }
        }
        return -1;
    }

    private boolean summaryShown() {
        return getParentFragmentManager().findFragmentById(R.id.container) instanceof SummaryFragment;
    }

    /** Takes the summary off (unless it took itself off) and lets the pager run again. */
    private void closeSummary() {
        FragmentManager fm = getParentFragmentManager();
        fm.executePendingTransactions();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof SummaryFragment) {
                transaction.remove(fragment);
            }
        }
        transaction.setMaxLifecycle(this, Lifecycle.State.RESUMED).commit();
    }

    /** The pager of the tests: it turns pages only as the tests go on, never by a swipe. */
    static class TestPager extends ViewPager {

        TestPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return false;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }
    }
}
