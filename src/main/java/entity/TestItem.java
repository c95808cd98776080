package entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored test of the test list. Status 1 marks a test taking part in the current run; result is
 * the test's outcome (1 passed, 0 failed, negative codes for not run, not available or not
 * applicable).
 */
public class TestItem extends RealmObject {

    @PrimaryKey
    private int testId;
    private String name;
    private String description;
    private String testType;
    private int status;
    private int result;

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setPassed(boolean passed) {
        this.result = passed ? 1 : 0;
    }
}
