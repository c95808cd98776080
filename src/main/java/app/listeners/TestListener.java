package app.listeners;

/**
 * A running test. BaseFragment's test timer calls it when the user gives up on the test (skip
 * after the time ran out): the test records its failure and moves on.
 */
public interface TestListener {

    void onTestFailed();
}
