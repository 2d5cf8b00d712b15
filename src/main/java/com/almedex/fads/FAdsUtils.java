/*
 * Shared helpers for the ad module: debug logging switched by the params last given to initParams,
 * two SharedPreferences stores (the module's private file and the app's default one that other
 * SDKs read), a cached config file, parsing of config JSON into FAds.FAdsParams, a kept display
 * density, main-thread dispatch and impression-revenue events. Logging stays silent until
 * initParams has run with params whose log field is true, except writeLogsForce, which always
 * prints. writeToFile caches the config on a background thread and stores its file name in the
 * module prefs, which readFromFile later uses to find it.
 */
package com.almedex.fads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mopub.network.ImpressionData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class FAdsUtils {

    private static final String TAG = "FAds";

    // The module's own SharedPreferences file and its keys.
    static final String PREFS_NAME = "fads_module";
    public static final String CONSENT_GRANTED = "consent_granted";
    /**
     * Set by initPersistanceStorage and removed by cleanPersistanceStorage, so it stays set when a
     * process ends without the clean call.
     */
    private static final String RUNNING = "fads_running";
    /**
     * Holds the file name last written by writeToFile, which readFromFile opens.
     */
    private static final String CONFIG_NAME = "fads_config_name";

    // The params last given to initParams: logs print while its `log` field is true.
    private static volatile FAds.FAdsParams logParams;
    /**
     * 0 until getDensity succeeds once, and FAdsBannerSize falls back to the context's density
     * while it is 0; volatile, so a value written on one thread is seen on others.
     */
    private static volatile float density = 0;

    //logs
    public static void writeLogs(String message) {
        // Reads the volatile field once, so a concurrent initParams cannot change it between the
        // null check and the flag test.
        FAds.FAdsParams params = logParams;
        if (params != null && params.log)
            Log.d(TAG, String.valueOf(message));
    }

    public static void writeLogs(String message, Map<String, String> params) {
        FAds.FAdsParams fAdsParams = logParams;
        if (fAdsParams != null && fAdsParams.log)
            Log.d(TAG, params == null ? String.valueOf(message) : message + "\n" + params);
    }

    public static void writeLogsForce(String message) {
        // Prints at warning level whatever the params say, even before initParams.
        Log.w(TAG, String.valueOf(message));
    }

    //module prefs
    static SharedPreferences getModulePreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean readBool(Context context, String key) {
        // No context reads as false, the same as a missing key.
        if (context == null)
            return false;
        return getModulePreferences(context).getBoolean(key, false);
    }

    public static void storeBool(Context context, String key, boolean value) {
        if (context == null)
            return;
        // apply() writes to disk asynchronously, while later reads in this process see the new
        // value at once.
        getModulePreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Sets the "running" mark; false when it was already set, i.e. the last run never reached
     * cleanPersistanceStorage (onDestroy).
     */
    public static boolean initPersistanceStorage(Context context) {
        // Without a context nothing can be checked, so the run is reported as clean.
        if (context == null)
            return true;
        // E.g. a first launch reads false, stores true and returns true; if the process then ends
        // before cleanPersistanceStorage, the next launch reads true and returns false.
        boolean wasRunning = readBool(context, RUNNING);
        storeBool(context, RUNNING, true);
        return !wasRunning;
    }

    public static void cleanPersistanceStorage(Context context) {
        if (context == null)
            return;
        // Removing the key reads the same as false in readBool.
        getModulePreferences(context).edit().remove(RUNNING).apply();
    }

    //common (the app's default) prefs, read by other SDKs
    private static SharedPreferences getCommonPreferences(Context context) {
        // The app's default preferences file, unlike the private module file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void storeCommonString(Context context, String key, String value) {
        if (context == null)
            return;
        getCommonPreferences(context).edit().putString(key, value).apply();
    }

    public static void storeCommonInt(Context context, String key, int value) {
        if (context == null)
            return;
        getCommonPreferences(context).edit().putInt(key, value).apply();
    }

    public static void removeCommonKey(Context context, String key) {
        if (context == null)
            return;
        getCommonPreferences(context).edit().remove(key).apply();
    }

    public static void clearConsentValues(Context context) {
        if (context == null)
            return;
        // Removes three privacy keys from the default preferences, so code reading them there
        // finds no value.
        getCommonPreferences(context).edit()
                .remove("IABConsent_SubjectToGDPR")
                .remove("IABUSPrivacy_String")
                .remove("gad_rdp")
                .apply();
    }

    //config file
    /**
     * The config text cached by writeToFile, "" when there is none.
     */
    public static String readFromFile(Context context) {
        // The default "" makes an unset name return "" without touching the disk.
        String configName = getModulePreferences(context).getString(CONFIG_NAME, "");
        try {
            if (!configName.isEmpty())
                return new String(Files.readAllBytes(new File(context.getFilesDir(), configName).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A missing or unreadable file is logged and read as "", the same as no cache.
            writeLogs("readFromFile error: " + e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Caches the config in the files dir under configName, on FadsTasksManager's thread. The name
     * is remembered for readFromFile once the file is written.
     */
    public static void writeToFile(Context context, final String config, final String configName) {
        // Application context, so the background task keeps no activity alive.
        final Context appContext = context.getApplicationContext();
        FadsTasksManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Files.write(new File(appContext.getFilesDir(), configName).toPath(), config.getBytes(StandardCharsets.UTF_8));
                    // Stored only after Files.write returns, so a write that throws leaves the
                    // previously stored name unchanged.
                    getModulePreferences(appContext).edit().putString(CONFIG_NAME, configName).apply();
                    writeLogs("config written: " + configName);
                } catch (Exception e) {
                    writeLogs("writeToFile error: " + e.getLocalizedMessage());
                }
            }
        });
    }

    //params
    /**
     * Reads the config (a JSON object keyed by FAdsParams' field names) into the params. Absent
     * keys keep the current values. setInit(false) for null, empty or broken text.
     */
    public static void initParams(Context context, FAds.FAdsParams params, String config, String configName) {
        // Null params: nothing is set, not even the log switch.
        if (params == null)
            return;
        // Set before any check, so these params' log flag governs the logs below, including those
        // on failure.
        logParams = params;
        // A blank config marks the params uninitialized without changing any field.
        if (config == null || config.trim().isEmpty()) {
            writeLogsForce("config " + configName + " is empty");
            params.setInit(false);
            return;
        }
        try {
            // Throws JSONException for text that is not a JSON object, before any field changes;
            // the catch then marks the params uninitialized.
            JSONObject json = new JSONObject(config);

            params.adUnitBanner = readString(json, "adUnitBanner", params.adUnitBanner);
            params.adUnitInterstitial = readString(json, "adUnitInterstitial", params.adUnitInterstitial);
            params.adUnitRewarded = readString(json, "adUnitRewarded", params.adUnitRewarded);
            params.pubNativeAppId = readString(json, "pubNativeAppId", params.pubNativeAppId);
            params.inneractiveAppId = readString(json, "inneractiveAppId", params.inneractiveAppId);
            params.verizonSiteId = readString(json, "verizonSiteId", params.verizonSiteId);
            params.oguryAppId = readString(json, "oguryAppId", params.oguryAppId);
            params.amazonAppKey = readString(json, "amazonAppKey", params.amazonAppKey);
            params.amazonBannerSlotUUID = readString(json, "amazonBannerSlotUUID", params.amazonBannerSlotUUID);
            params.amazonInterstitialSlotUUID = readString(json, "amazonInterstitialSlotUUID", params.amazonInterstitialSlotUUID);

            // optBoolean takes true/false or the strings "true"/"false"; any other value keeps the
            // current one.
            params.amazonTest = readBoolean(json, "amazonTest", params.amazonTest);
            params.amazonIsStatic = readBoolean(json, "amazonIsStatic", params.amazonIsStatic);
            params.bannerShowTimeExt = readBoolean(json, "bannerShowTimeExt", params.bannerShowTimeExt);

            // optLong converts numbers and numeric strings and truncates fractions, e.g. 2.9
            // becomes 2.
            params.amazonLimitRequest = readLong(json, "amazonLimitRequest", params.amazonLimitRequest);
            params.delayInterstitial = readLong(json, "delayInterstitial", params.delayInterstitial);
            params.delayRewarded = readLong(json, "delayRewarded", params.delayRewarded);
            params.bannerDelayLoad = readLong(json, "bannerDelayLoad", params.bannerDelayLoad);
            params.bannerShowTime = readLong(json, "bannerShowTime", params.bannerShowTime);
            params.initTimeOutNetworksInitialization = readLong(json, "initTimeOutNetworksInitialization", params.initTimeOutNetworksInitialization);

            // JSON numbers are read as double and narrowed to float.
            params.bannerLongWaterfall = readFloat(json, "bannerLongWaterfall", params.bannerLongWaterfall);
            params.interstitialLongWaterfall = readFloat(json, "interstitialLongWaterfall", params.interstitialLongWaterfall);
            params.rewardedLongWaterfall = readFloat(json, "rewardedLongWaterfall", params.rewardedLongWaterfall);
            params.bannerLongRequest = readFloat(json, "bannerLongRequest", params.bannerLongRequest);
            params.interstitialLongRequest = readFloat(json, "interstitialLongRequest", params.interstitialLongRequest);
            params.rewardedLongRequest = readFloat(json, "rewardedLongRequest", params.rewardedLongRequest);

            // An array replaces the current one entirely; a missing key or non-array value keeps
            // it.
            params.bannerRequestDelay = readLongArray(json, "bannerRequestDelay", params.bannerRequestDelay);
            params.interstitialRequestDelay = readLongArray(json, "interstitialRequestDelay", params.interstitialRequestDelay);
            params.rewardedRequestDelay = readLongArray(json, "rewardedRequestDelay", params.rewardedRequestDelay);

            JSONObject networks = json.optJSONObject("initializationNetworks");
            if (networks != null) {
                // Copied entry by entry because a HashMap of HashMap values is not assignable to a
                // HashMap of Map values.
                HashMap<String, Map<String, String>> initializationNetworks = new HashMap<>();
                for (Map.Entry<String, HashMap<String, String>> entry : readNested(networks).entrySet())
                    initializationNetworks.put(entry.getKey(), entry.getValue());
                params.initializationNetworks = initializationNetworks;
            }

            JSONObject bidders = json.optJSONObject("bannerBidders");
            // Handed to FAdsParams' add methods rather than assigned, unlike the fields above.
            if (bidders != null)
                params.addBannerBidders(readNested(bidders));
            bidders = json.optJSONObject("interstitialBidders");
            if (bidders != null)
                params.addInterstitialBidders(readNested(bidders));
            bidders = json.optJSONObject("rewardedBidders");
            if (bidders != null)
                params.addRewardedBidders(readNested(bidders));

            // Reached only when every read above has completed.
            params.setInit(true);
            writeLogs("config " + configName + " parsed: " + params);
        } catch (Exception e) {
            // Logged at warning level whatever the log flag is.
            writeLogsForce("config " + configName + " is broken: " + e.getLocalizedMessage());
            params.setInit(false);
        }
    }

    // Lenient readers: a missing, null or mistyped value keeps the current one.
    private static String readString(JSONObject json, String key, String current) {
        if (!json.has(key) || json.isNull(key))
            return current;
        // optString turns numbers and booleans into text, e.g. 123 becomes "123".
        return json.optString(key, current);
    }

    private static boolean readBoolean(JSONObject json, String key, boolean current) {
        // isNull is also true for a missing key, so both cases keep the current value.
        return json.isNull(key) ? current : json.optBoolean(key, current);
    }

    private static long readLong(JSONObject json, String key, long current) {
        return json.isNull(key) ? current : json.optLong(key, current);
    }

    private static float readFloat(JSONObject json, String key, float current) {
        return json.isNull(key) ? current : (float) json.optDouble(key, current);
    }

    private static long[] readLongArray(JSONObject json, String key, long[] current) {
        // optJSONArray gives null for a missing key or a non-array value, which keeps the current
        // array.
        JSONArray array = json.optJSONArray(key);
        if (array == null)
            return current;
        long[] result = new long[array.length()];
        for (int i = 0; i < result.length; i++)
            result[i] = array.optLong(i, 0);
        return result;
    }

    // {name: {key: value}}; entries whose value is not an object are skipped.
    private static HashMap<String, HashMap<String, String>> readNested(JSONObject json) {
        HashMap<String, HashMap<String, String>> result = new HashMap<>();
        Iterator<String> names = json.keys();
        while (names.hasNext()) {
            String name = names.next();
            // Non-object values are skipped, so one bad entry does not drop the rest.
            JSONObject values = json.optJSONObject(name);
            if (values == null)
                continue;
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A JSON null stays a Java null instead of the text optString would return for it.
                map.put(key, values.isNull(key) ? null : values.optString(key));
            }
            result.put(name, map);
        }
        return result;
    }

    //screen
    /**
     * The display density, kept for the dp to px sizes of FAdsBannerSize.
     */
    public static float getDensity(Context context) {
        // A null context returns the kept value unchanged.
        if (context != null) {
            try {
                // Overwrites the kept value on each successful call; a failure keeps the previous
                // one, or 0 if there is none.
                density = context.getResources().getDisplayMetrics().density;
            } catch (Exception e) {
                writeLogs("getDensity error: " + e.getLocalizedMessage());
            }
        }
        return density;
    }

    // 0 while getDensity was never called.
    static float getKeptDensity() {
        return density;
    }

    //threads
    /**
     * Runs at once on the main thread, else posts to the handler (the main looper's when null).
     */
    public static void runOnUiThread(Handler handler, Runnable runnable) {
        if (runnable == null)
            return;
        // Equal loopers mean the caller is on the main thread, and there the runnable runs before
        // this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            if (handler == null)
                handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }

    //impressions
    /**
     * Sends the impression's data to the listener as one "ad_impression_revenue" event and
     * returns the publisher revenue as text ("#0.000000"), or null when it has none.
     */
    public static String sendImpressionData(FAdsListener listener, ImpressionData impressionData, String adUnit) {
        if (impressionData == null)
            return null;
        String revenue = null;
        // May be null; the revenue then stays null and is sent as "".
        Double publisherRevenue = impressionData.getPublisherRevenue();
        if (publisherRevenue != null)
            revenue = revenueFormat().format(publisherRevenue);

        HashMap<String, String> params = new HashMap<>();
        // The caller's ad unit wins; the impression's own id is used only when none is passed.
        params.put("adUnit", adUnit != null ? adUnit : valueOrEmpty(impressionData.getAdUnitId()));
        params.put("format", valueOrEmpty(impressionData.getAdUnitFormat()));
        params.put("adgroup_name", valueOrEmpty(impressionData.getAdGroupName()));
        params.put("revenue", valueOrEmpty(revenue));

        try {
            // The JSON serves only the log line; an exception here drops it from the log, and the
            // event is still sent.
            JSONObject json = impressionData.getJsonRepresentation();
            writeLogs("impression data: " + (json != null ? json.toString() : ""), params);
        } catch (Exception e) {
            writeLogs("impression data", params);
        }

        if (listener != null)
            listener.FAdsEvent("ad_impression_revenue", params, null);
        // Returned even without a listener, so callers such as Banner can add it to their own
        // events.
        return revenue;
    }

    /** Revenue text: six decimals and a dot, whatever the device's locale. */
    static DecimalFormat revenueFormat() {
        // A new instance on each call, since DecimalFormat is not thread-safe and so none is
        // shared.
        return new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US));
    }

    private static String valueOrEmpty(String value) {
        return value == null ? "" : value;
    }
}
