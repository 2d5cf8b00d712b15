// Stand-in for the MoPub SDK: only the members this library calls.
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkConfiguration {
    private final String mAdUnitId;
    private final MoPubLog.LogLevel mLogLevel;
    private final List<String> mAdditionalNetworks;
    private final Map<String, Map<String, String>> mMediatedNetworkConfigurations;

    private SdkConfiguration(Builder builder) {
        mAdUnitId = builder.mAdUnitId;
        mLogLevel = builder.mLogLevel;
        mAdditionalNetworks = builder.mAdditionalNetworks;
        mMediatedNetworkConfigurations = builder.mMediatedNetworkConfigurations;
    }

    @Override
    public String toString() {
        return "SdkConfiguration{adUnitId=" + mAdUnitId + ", logLevel=" + mLogLevel
                + ", additionalNetworks=" + mAdditionalNetworks
                + ", mediatedNetworkConfigurations=" + mMediatedNetworkConfigurations + "}";
    }

    public static class Builder {
        private final String mAdUnitId;
        private MoPubLog.LogLevel mLogLevel = MoPubLog.LogLevel.NONE;
        private boolean mLegitimateInterestAllowed;
        private final List<String> mAdditionalNetworks = new ArrayList<>();
        private final Map<String, Map<String, String>> mMediatedNetworkConfigurations = new HashMap<>();

        public Builder(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        /**
         * In this stub the flag stays in the builder and never reaches the built configuration,
         * whereas MoPub's built SdkConfiguration carries it.
         */
        public Builder withLegitimateInterestAllowed(boolean allowed) {
            mLegitimateInterestAllowed = allowed;
            return this;
        }

        public Builder withAdditionalNetwork(String adapterConfigurationClassName) {
            mAdditionalNetworks.add(adapterConfigurationClassName);
            return this;
        }

        public Builder withMediatedNetworkConfiguration(String adapterConfigurationClassName,
                                                        Map<String, String> configuration) {
            mMediatedNetworkConfigurations.put(adapterConfigurationClassName, configuration);
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
