// Stand-in for the MoPub adapter of Google's ad SDK: only its class name is used, as the key of its
// configuration.
package com.mopub.mobileads;

public class GooglePlayServicesAdapterConfiguration {
}
