/*
 * Checks how AppAds handles consent, GDPR and CCPA, driven only through its public calls. Each
 * result is read back from one of three places: the lines every ad network SDK writes to the log
 * (captured by ShadowLog), the status held by MoPub's personal-info manager, and the default
 * shared preferences where the IAB keys are kept. Call order matters throughout. Formats enabled
 * before start or before a grant are held back until consent exists. newApp builds a fresh AppAds
 * that still sees MoPub's stored prefs, which is how a later app launch is modelled.
 */
package com.almedex.fads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Consent, GDPR and CCPA from the app's calls, with the MoPub stand-in's consent answers. */
public class ConsentTest extends AdsTestBase {
    /**
     * String.replace swaps every closing brace, so the Inneractive app id is added inside each
     * object CONFIG contains. For a flat object that is just its end.
     */
    static final String INNERACTIVE_CONFIG = CONFIG.replace("}", ",\"inneractiveAppId\":\"ia-app\"}");
    /**
     * This adds the Amazon app key and the interstitial slot in the same way, which makes the
     * Amazon bidder take part in consent and privacy calls.
     */
    static final String AMAZON_CONFIG = CONFIG.replace("}",
            ",\"amazonAppKey\":\"amz-key\",\"amazonInterstitialSlotUUID\":\"amz-slot\"}");

    @Test
    public void grantAfterAWaitingStartReachesEveryNetworkAndTheFormatsLoad() throws Exception {
        // Logging must be on, or the FAds "waiting for granting consent..." line below is never
        // written.
        ads.setLog(true);
        start(INNERACTIVE_CONFIG);
        ads.fadsEnableInterstitial(activity, true);
        ads.fadsEnableRewarded(activity, true);

        // Before the grant the dialog is still needed, and neither full-screen object has been
        // built, even though both formats were enabled.
        assertTrue(ads.isNeedShowConsent());
        assertNull(field(ads, "mInterstitial"));
        assertNull(field(ads, "rewardedVideo"));
        assertTrue(logged("FAds", "waiting for granting consent..."));
        assertEquals("waiting", new JSONObject(ads.getLogStackTrace()).optString("WAITING_CONSENT"));

        // The log is cleared so that every check below sees only what grantConsent itself sent to
        // the networks.
        ShadowLog.clear();
        ads.grantConsent(activity);
        assertEquals(ConsentStatus.EXPLICIT_YES, pim().getPersonalInfoConsentStatus());
        assertFalse(ads.isNeedShowConsent());
        assertReached("HyprMX", "setConsentStatus: CONSENT_GIVEN");
        assertReached("MyTarget", "setUserConsent: true");
        assertReached("Inneractive", "setGdprConsent: true");
        assertReached("AppLovin", "setHasUserConsent: true");
        // A grant with no CCPA flags gives Verizon the privacy string "1---" and no DoNotCollect
        // mode.
        assertReached("Verizon", "us_privacy=1---");
        assertFalse(logged("Verizon", "DoNotCollect"));
        assertReached("UnityAds", "gdpr.consent=true");
        assertReached("Yandex", "setUserConsent: true");
        assertReached("AdColony", "gdprConsentString=1");
        assertReached("Amazon", "setConsentStatus: EXPLICIT_YES");
        assertReached("Pangle", "setGdprConsent: true");
        assertReached("InMobi", "\"gdpr_consent_available\":true");

        // Both formats were enabled before the grant, so they load now. 1500 ms covers the
        // interstitial's 1000 ms wait before its request plus the load time.
        advance(1500);
        assertEquals(1, listener.count("ad_rewarded_cached"));
        assertEquals(1, listener.count("ad_interstitial_cached"));
    }

    @Test
    public void grantBeforeMoPubIsUpIsReplayedWhenItStarts() {
        ads.fadsEnableInterstitial(activity, true);
        ads.grantConsent(activity);
        // MoPub is not initialised yet, so the grant is only kept. It is handed to MoPub once
        // start brings MoPub up.
        assertFalse(logged("MoPub", "grantConsent"));

        start(CONFIG);
        assertEquals(ConsentStatus.EXPLICIT_YES, pim().getPersonalInfoConsentStatus());
        assertFalse(ads.isNeedShowConsent());
        advance(1500);
        assertEquals(1, listener.count("ad_interstitial_cached"));
    }

    @Test
    public void needShowConsentFollowsMoPubsAnswersAndTheStoredGrant() {
        assertTrue(ads.isNeedShowConsent()); // MoPub not up yet
        start(CONFIG);
        assertTrue(ads.isNeedShowConsent()); // UNKNOWN, GDPR unknown: dialog pending
        // GDPR being off clears the need only while the status is UNKNOWN, as the next two checks
        // show.
        pim().setGdprApplies(false);
        assertFalse(ads.isNeedShowConsent()); // UNKNOWN, GDPR off
        // setStatus writes MoPub's answer directly, so isNeedShowConsent reads the new status on
        // its next call.
        setStatus(ConsentStatus.EXPLICIT_NO);
        assertTrue(ads.isNeedShowConsent()); // GDPR off does not clear a refusal
        pim().setGdprApplies(null);
        setStatus(ConsentStatus.DNT);
        assertTrue(ads.isNeedShowConsent()); // DNT, never granted here
        setStatus(ConsentStatus.EXPLICIT_YES);
        assertFalse(ads.isNeedShowConsent());

        // The grant is stored: the next app object reads it at its start, so DNT no longer blocks.
        ads.grantConsent(activity);
        // DNT is written after the grant, so the only thing that can clear the need at the next
        // start is the grant stored by this object.
        setStatus(ConsentStatus.DNT);
        newApp();
        assertTrue(ads.isNeedShowConsent()); // MoPub up, but no answers read by this object yet
        start(CONFIG);
        assertFalse(ads.isNeedShowConsent());
    }

    @Test
    public void denyConsentReachesTheNetworksOnlyWhileAnAdObjectHoldsTheActivity() {
        // The interstitial is enabled before start, but no ad object exists until consent arrives.
        // The first deny therefore reaches no network.
        ads.fadsEnableInterstitial(activity, true);
        start(INNERACTIVE_CONFIG);
        ShadowLog.clear();
        ads.denyConsent();
        assertFalse(logged("HyprMX", "setConsentStatus"));
        assertFalse(logged("Verizon", "setPrivacyData"));

        // The grant builds the interstitial that holds the activity, so the deny that follows is
        // passed on to every network.
        ads.grantConsent(activity);
        ShadowLog.clear();
        ads.denyConsent();
        assertReached("HyprMX", "setConsentStatus: CONSENT_DECLINED");
        assertReached("MyTarget", "setUserConsent: false");
        assertReached("Inneractive", "setGdprConsent: false");
        assertReached("AppLovin", "setHasUserConsent: false");
        assertReached("Verizon", "collectionMode=DoNotCollect");
        assertReached("UnityAds", "gdpr.consent=false");
        assertReached("Yandex", "setUserConsent: false");
        assertReached("Pangle", "setGdprConsent: false");
        assertReached("InMobi", "\"gdpr_consent_available\":false");
        assertReached("Amazon", "setConsentStatus: EXPLICIT_NO");
    }

    @Test
    public void ccpaFlagsGiveThePrivacyStringsTheNetworkOptionsAndTheAmazonBid() {
        ads.fadsEnableInterstitial(activity, true);
        ads.grantConsent(activity);
        start(AMAZON_CONFIG);
        // Neither flag is set, so the US privacy string is "1---". The Amazon bid's aps_privacy is
        // its first three characters, "1--".
        advance(1000);
        assertEquals("1---", common().getString("IABUSPrivacy_String", null));
        assertFalse(common().contains("gad_rdp"));
        assertReached("Facebook", "setDataProcessingOptions: []");
        assertReached("Amazon", "\"aps_privacy\":\"1--\"");

        // Opt-out, at a new start of the same app object, whose interstitial holds the activity.
        ShadowLog.clear();
        // Opt-out only takes effect at the next start. That start writes "1YYN", sets gad_rdp to
        // 1, gives Google rdp=1 and Facebook LDU, and denies consent to the networks.
        ads.setCCPAOptOut(true);
        start(AMAZON_CONFIG);
        assertEquals("1YYN", common().getString("IABUSPrivacy_String", null));
        assertEquals(1, common().getInt("gad_rdp", 0));
        assertReached("MoPub", "GooglePlayServicesAdapterConfiguration={rdp=1}");
        assertReached("Facebook", "setDataProcessingOptions: [LDU] country: 1 state: 1000");
        assertReached("HyprMX", "setConsentStatus: CONSENT_DECLINED");
        assertReached("Verizon", "collectionMode=DoNotCollect");

        // Apply is stored and stays on: the next app object's false does not turn it off.
        ads.setCCPAAply(true);
        newApp();
        ads.setCCPAAply(false);
        ads.fadsEnableInterstitial(activity, true);
        ShadowLog.clear();
        start(AMAZON_CONFIG);
        advance(1000);
        assertEquals("1YNN", common().getString("IABUSPrivacy_String", null));
        assertFalse(common().contains("gad_rdp"));
        assertReached("Amazon", "\"aps_privacy\":\"1YN\"");

        // When opt-out is set before the very first start of an object, that start alone yields
        // "1YYN" and denies the networks.
        newApp();
        ads.setCCPAOptOut(true);
        ads.fadsEnableInterstitial(activity, true);
        ShadowLog.clear();
        start(AMAZON_CONFIG);
        advance(1000);
        assertEquals("1YYN", common().getString("IABUSPrivacy_String", null));
        assertReached("HyprMX", "setConsentStatus: CONSENT_DECLINED"); // the first start denies too
        assertReached("Amazon", "\"aps_privacy\":\"1YY\"");
    }

    @Test
    public void gdprFlagFollowsMoPubsAnswerAndOguryIsAsked() {
        start(CONFIG);
        // While MoPub reports GDPR as unknown, isGDPRApplicable returns null but start still
        // writes "1" to the IAB key. Only false writes "0".
        assertNull(ads.isGDPRApplicable());
        assertEquals("1", common().getString("IABConsent_SubjectToGDPR", null));
        pim().setGdprApplies(true);
        assertEquals(Boolean.TRUE, ads.isGDPRApplicable());
        // The IAB key is written at start, so start is called again after each change to MoPub's
        // answer.
        start(CONFIG);
        assertEquals("1", common().getString("IABConsent_SubjectToGDPR", null));
        pim().setGdprApplies(false);
        assertEquals(Boolean.FALSE, ads.isGDPRApplicable());
        start(CONFIG);
        assertEquals("0", common().getString("IABConsent_SubjectToGDPR", null));

        ads.askOgury(activity);
        assertReached("Ogury", "ask");
    }

    // helpers

    /** A new app object (as at the app's next launch), with MoPub's state kept. */
    private void newApp() {
        // Only the listener is carried over. Start, enable and consent calls must be made again on
        // the new object.
        ads = new AppAds();
        ads.setListener(listener);
    }

    private static PersonalInfoManager pim() {
        return MoPub.getPersonalInformationManager();
    }

    /** MoPub's consent answer, kept by its stand-in in the app's prefs. */
    private void setStatus(ConsentStatus status) {
        // commit writes synchronously, so the status is in the prefs before the next call reads
        // it.
        activity.getSharedPreferences("mopub_personal_info", Context.MODE_PRIVATE).edit()
                .putString("status", status.name()).commit();
    }

    /**
     * These are the default prefs, where the IAB privacy keys are written.
     */
    private SharedPreferences common() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Scans every tag's log and matches on a substring. Items with a null message are skipped.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (tag.equals(item.tag) && item.msg != null && item.msg.contains(text)) return true;
        return false;
    }

    private static void assertReached(String tag, String text) {
        // The failure message names the network and the text it should have received.
        assertTrue(tag + " did not get: " + text, logged(tag, text));
    }
}
