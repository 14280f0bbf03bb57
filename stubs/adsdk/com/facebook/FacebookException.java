// Stand-in for the Facebook SDK: the SDK's unchecked error; written from its callers.
package com.facebook;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
