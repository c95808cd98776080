/*
 * Holds a list of DiagnosticListPojo entries behind a getter and setter. The list stays null until
 * setDiagnosticTestsList is called.
 */
package com.caldalia.models;

import java.util.ArrayList;

public class DiagnosticPojo {
    private ArrayList<DiagnosticListPojo> DiagnosticTestsList;

    public ArrayList<DiagnosticListPojo> getDiagnosticTestsList() {
        return DiagnosticTestsList;
    }

    public void setDiagnosticTestsList(ArrayList<DiagnosticListPojo> diagnosticTestsList) {
        DiagnosticTestsList = diagnosticTestsList;
    }
}
