package app.listeners;

import com.caldalia.models.AutomatedTestListModel;

/**
 * A tap on a test of the summary's list (TestListAdapter), e.g. to retest a failed one.
 */
public interface TestClickListener {

    void onTestClicked(AutomatedTestListModel test);
}
