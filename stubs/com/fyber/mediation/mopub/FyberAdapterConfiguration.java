// Stand-in for the Fyber adapter for MoPub: only its class name is used (passed to MoPub's builder);
// it is not the adapter itself and serves no ads.
package com.fyber.mediation.mopub;

public class FyberAdapterConfiguration {
}
