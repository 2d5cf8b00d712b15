// Stand-in for the MoPub SDK: only the members this library calls.
package com.mopub.common;

public class MoPubReward {
    private final String mLabel;
    private final int mAmount;

    public MoPubReward(String label, int amount) {
        mLabel = label;
        mAmount = amount;
    }

    @Override
    public String toString() {
        return mAmount + " " + mLabel;
    }
}
