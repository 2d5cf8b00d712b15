// Stand-in for the MoPub SDK: only the members this library calls. The consent status is kept in the
// app's own preferences so that a later start reads it; whether GDPR applies stays unknown (null)
// unless a test's own call sets it.
package com.mopub.common.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PersonalInfoManager {
    private static final String PREFS = "mopub_personal_info";
    private final SharedPreferences mPreferences;
    private Boolean mGdprApplies;

    public PersonalInfoManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public ConsentData getConsentData() {
        return new ConsentData("https://privacy.example/policy", "https://privacy.example/vendors");
    }

    public ConsentStatus getPersonalInfoConsentStatus() {
        return ConsentStatus.valueOf(mPreferences.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public Boolean gdprApplies() {
        return mGdprApplies;
    }

    /** Only a test's own call sets this. */
    public void setGdprApplies(Boolean gdprApplies) {
        mGdprApplies = gdprApplies;
    }

    public boolean shouldShowConsentDialog() {
        return !Boolean.FALSE.equals(mGdprApplies) && getPersonalInfoConsentStatus() == ConsentStatus.UNKNOWN;
    }

    public void grantConsent() {
        Log.d("MoPub", "grantConsent");
        mPreferences.edit().putString("status", ConsentStatus.EXPLICIT_YES.name()).apply();
    }

    public boolean canCollectPersonalInformation() {
        return Boolean.FALSE.equals(mGdprApplies) || getPersonalInfoConsentStatus() == ConsentStatus.EXPLICIT_YES;
    }
}
