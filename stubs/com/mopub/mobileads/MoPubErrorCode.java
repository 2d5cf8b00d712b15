// Stand-in for the MoPub SDK: only the members this library calls.
package com.mopub.mobileads;

public enum MoPubErrorCode { NO_FILL, MISSING_AD_UNIT_ID, NOT_INITIALIZED, VIDEO_NOT_AVAILABLE }
