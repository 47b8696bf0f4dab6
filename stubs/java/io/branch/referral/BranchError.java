// Stand-in for the Branch SDK's BranchError: the Branch link service isn't reachable here
// (see Branch); an error says why a session could not be opened.
package io.branch.referral;

public class BranchError {
    private final String message;
    private final int errorCode;

    public BranchError(String message, int errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }

    public String getMessage() { return message; }

    public int getErrorCode() { return errorCode; }

    @Override
    public String toString() { return message; }
}
