/*
 * Wraps a DiagnosticPojo payload with a success flag and an error message, each set on its own
 * with no link between them.
 */
package com.caldalia.models;

public class DiagonsticSyncModel {
    private DiagnosticPojo Data;
    private String ErrorMessage;
    /**
     * Defaults to false, so a fresh instance reads as unsuccessful until setSuccess(true) is
     * called.
     */
    private boolean IsSuccess;

    public DiagnosticPojo getData() {
        return Data;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setData(DiagnosticPojo data) {
        Data = data;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public void setSuccess(boolean success) {
        IsSuccess = success;
    }
}
