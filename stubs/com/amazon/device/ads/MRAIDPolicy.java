// Stand-in for the Amazon publisher ads SDK: only the members this library calls; no ads are served.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    MOPUB
}
