// Stand-in for the MoPub SDK: only the members this library calls.
package com.mopub.common.privacy;

public enum ConsentStatus { EXPLICIT_YES, EXPLICIT_NO, UNKNOWN, DNT }
