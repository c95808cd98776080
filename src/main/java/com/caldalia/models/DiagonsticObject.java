/*
 * Holds one diagnostic entry as three plain fields: an int ID, a result string and a type ID
 * string. The setters store values without checks.
 */
package com.caldalia.models;

public class DiagonsticObject {
    /**
     * Defaults to 0 when never set, so a reader cannot tell an unset ID from a real ID of 0.
     */
    private int DiagnosticID;
    private String DiagnosticResult;
    private String DiagnosticTypeID;

    public int getDiagnosticID() {
        return DiagnosticID;
    }

    public String getDiagnosticResult() {
        return DiagnosticResult;
    }

    public String getDiagnosticTypeID() {
        return DiagnosticTypeID;
    }

    public void setDiagnosticID(int diagnosticID) {
        DiagnosticID = diagnosticID;
    }

    public void setDiagnosticResult(String diagnosticResult) {
        DiagnosticResult = diagnosticResult;
    }

    public void setDiagnosticTypeID(String diagnosticTypeID) {
        DiagnosticTypeID = diagnosticTypeID;
    }
}
