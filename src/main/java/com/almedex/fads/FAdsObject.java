/*
 * Screen-class check: reports a tablet from the smallest screen width in dp, computing that width
 * from display pixels when the configuration leaves it undefined.
 */
package com.almedex.fads;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class FAdsObject {

    /**
     * A tablet has a smallest screen width of 600 dp or more.
     */
    public static boolean isTabletScreen(Activity activity) {
        if (activity == null)
            return false;
        try {
            Configuration configuration = activity.getResources().getConfiguration();
            int smallestDp = configuration.smallestScreenWidthDp;
            if (smallestDp == Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                // E.g. 1080 x 1920 px at density 3 gives 1080 / 3 = 360 dp, so not a tablet.
                smallestDp = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
            }
            return smallestDp >= 600;
        } catch (Exception e) {
            FAdsUtils.writeLogs("isTabletScreen error: " + e.getLocalizedMessage());
            return false;
        }
    }
}
