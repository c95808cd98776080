/*
 * Holds one test as the screens list it. Its id, name, description, type and icon resource are
 * fixed at construction, while the result and readings can change as the test runs. Because it is
 * Serializable and travels in Intent extras, every field must stay serializable.
 */
package com.caldalia.models;

import java.io.Serializable;

/**
 * A test as the screens show it: a copy of the stored test with its icon. Serializable, since
 * lists of it travel in Intent extras.
 */
public class AutomatedTestListModel implements Serializable {
    /**
     * These five are final, so a test's identity and icon never change after construction. Only
     * result, sensorValue and mAzimuth have setters.
     */
    private final int test_id;
    private final String name;
    private final String testDes;
    private final String test_type;
    private final int resource;
    private int result;
    private String sensorValue;
    private String mAzimuth;

    public AutomatedTestListModel(int test_id, String name, String testDes, String test_type, int result, int resource) {
        this.test_id = test_id;
        this.name = name;
        this.testDes = testDes;
        this.test_type = test_type;
        this.result = result;
        this.resource = resource;
    }

    public int getTest_id() {
        return test_id;
    }

    public String getName() {
        return name;
    }

    public String getTestDes() {
        return testDes;
    }

    public String getTest_type() {
        return test_type;
    }

    public int getResource() {
        return resource;
    }

    public int getResult() {
        return result;
    }

    /**
     * Overwrites the result in place; the same object can be updated again on each run.
     */
    public void setResult(int result) {
        this.result = result;
    }

    public String getSensorValue() {
        return sensorValue;
    }

    public void setSensorValue(String sensorValue) {
        this.sensorValue = sensorValue;
    }

    public void setmAzimuth(String mAzimuth) {
        this.mAzimuth = mAzimuth;
    }
}
