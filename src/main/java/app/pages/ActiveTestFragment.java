package app.pages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.models.AutomatedTestListModel;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import app.adapters.ReportAdapter;
import app.barometer.ManualTestFragment;
import app.chat.BaseFragment;
import app.testing.TestController;

/**
 * The automated tests' page: runs the run's "Automate" tests one after another through
 * TestController and lists each with its result; after the last one the automated summary opens.
 */
public class ActiveTestFragment extends BaseFragment implements Observer {

    /** Shown for a test that has not reported yet (ReportAdapter draws no mark for it). */
    private static final int NO_RESULT_YET = 2;

    private final ArrayList<AutomatedTestListModel> tests = new ArrayList<>();
    private ReportAdapter adapter;
    private TestController controller;
    /** The position of the running test; -1 before the run. */
    private int current = -1;
    private boolean running;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_active_test, container, false);
        if (current < 0) {
            loadTests();
        }
        RecyclerView list = root.findViewById(R.id.activeTestsRV);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ReportAdapter(getActivity(), tests);
        list.setAdapter(adapter);
        return root;
    }

    /** The run starts the first time the page is on screen. */
    @Override
    public void onResume() {
        super.onResume();
        if (current < 0 && isMenuVisible()) {
            runTests();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRunningTest();
    }

    /** Runs the automated tests from the first. */
    public void runTests() {
        loadTests();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        controller = TestController.getInstance(getActivity());
        controller.deleteObserver(this);
        controller.addObserver(this);
        running = true;
        current = -1;
        startNext();
    }

    private void startNext() {
        current++;
        if (current >= tests.size()) {
            stopRunningTest();
            Fragment parent = getParentFragment();
            if (parent instanceof ManualTestFragment) {
                ((ManualTestFragment) parent).showSummary("Automate");
            }
            return;
        }
        TestController.getInstance(getActivity()).startTest(tests.get(current).getTest_id());
    }

    /** Stops the run: results of tests still under way are stored but no further test starts. */
    public void stopRunningTest() {
        running = false;
        if (controller != null) {
            controller.deleteObserver(this);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (!running || !(data instanceof AutomatedTestListModel) || current < 0 || current >= tests.size()) {
            return;
        }
        AutomatedTestListModel result = (AutomatedTestListModel) data;
        AutomatedTestListModel shown = tests.get(current);
        if (result.getTest_id() != shown.getTest_id()) {
            return;
        }
        tests.set(current, new AutomatedTestListModel(shown.getTest_id(), shown.getName(), shown.getTestDes(),
                shown.getTest_type(), result.getResult(), shown.getResource()));
        if (adapter != null) {
            adapter.notifyItemChanged(current);
        }
        startNext();
    }

    private void loadTests() {
        tests.clear();
        for (AutomatedTestListModel test : MainActivity.ActiveTestList) {
            if ("Automate".equals(test.getTest_type())) {
                tests.add(new AutomatedTestListModel(test.getTest_id(), test.getName(), test.getTestDes(),
                        test.getTest_type(), NO_RESULT_YET, test.getResource()));
            }
        }
    }
}
