// Stand-in for the Amazon publisher ads SDK: only the members this library calls; no ads are served.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
