/* Stand-in for the AppNexus (Xandr) SDK (not served here): every ad request fails with "unable to fill", posted on the main looper; nothing is shown. */
package com.appnexus.opensdk;

public final class ResultCode {
    static final ResultCode UNABLE_TO_FILL = new ResultCode("Unable to fill");

    private final String message;

    private ResultCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
