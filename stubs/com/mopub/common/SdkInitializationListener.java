// Stand-in for the MoPub SDK: only the members this library calls.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
