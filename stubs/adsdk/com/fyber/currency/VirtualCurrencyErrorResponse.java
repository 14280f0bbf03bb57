// Stand-in for the Fyber SDK: a virtual currency query that gave no delta.
package com.fyber.currency;

public class VirtualCurrencyErrorResponse {

    private final String errorCode;
    private final String errorMessage;

    public VirtualCurrencyErrorResponse(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
