// Stand-in for the Smaato adapter for MoPub: only its class name is used (passed to MoPub's
// builder); it is not the adapter itself and serves no ads.
package com.smaato.mediation.mopub;

public class SmaatoAdapterConfiguration {
}
