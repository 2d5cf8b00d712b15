package com.almedex.fads;

import android.app.ActivityManager;

public class SystemDeviceManager {

    /**
     * Whether this app's process is in the foreground (or visible) now.
     */
    public static boolean isAppInForegroundMode() {
        try {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        } catch (Throwable t) {
            // Unknown state: ads are not blocked because of it.
            FAdsUtils.writeLogs("isAppInForegroundMode error: " + t.getLocalizedMessage());
            return true;
        }
    }
}
