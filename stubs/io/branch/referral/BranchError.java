// Stand-in for the Branch deep-link client's BranchError (io.branch.sdk.android:library, see
// Branch): why a session could not start.
package io.branch.referral;

public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
