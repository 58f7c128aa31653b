/*
 * Failure to start a session; every constructor taking a message puts "Could not start session: "
 * in front of it. Only the three-argument constructor sets errorType, so getError returns null
 * after the others.
 */
package com.lantarex.android.sdk;

public class SessionStartException extends Exception
{
    /**
     * Set from appliance lookup failures, with UNKNOWN_ERROR for any kind not matched.
     */
    public enum ErrorType
    {
        HOST_ERROR,
        NETWORK_ERROR,
        APPLIANCE_ERROR,
        SERVER_ERROR,
        UNKNOWN_ERROR;
    }

    private ErrorType errorType;

    public SessionStartException() {
        super();
    }

    public ErrorType getError() { return errorType; }

    public SessionStartException(String detailMessage) {
        super("Could not start session: " + detailMessage);
    }

    public SessionStartException(Throwable throwable) {
        super(throwable);
    }

    public SessionStartException(String detailMessage, Throwable throwable) {
        super("Could not start session: " + detailMessage, throwable);
    }

    public SessionStartException(String detailMessage, Throwable throwable, ErrorType errorType) {
        super("Could not start session: " + detailMessage, throwable);
        this.errorType = errorType;
    }
}
