package com.caldalia.models;

import java.io.Serializable;

/**
 * One test of the server's diagnostic list. DiagnosticTypeID 4 marks a cosmetic test. Serializable,
 * because the list travels in intents.
 */
public class DiagnosticListPojo implements Serializable {
    private int TestID;
    private String TestName;
    private String TestDescription;
    private int DiagnosticTypeID;

    public int getTestID() {
        return TestID;
    }

    public String getTestName() {
        return TestName;
    }

    public String getTestDescription() {
        return TestDescription;
    }

    public int getDiagnosticTypeID() {
        return DiagnosticTypeID;
    }
}
