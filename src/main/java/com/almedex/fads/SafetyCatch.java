/*
 * Removes a stored error mark from the module's preferences with apply, which does not wait for
 * the disk write. A null context does nothing, and a failing edit is logged rather than thrown.
 */
package com.almedex.fads;

import android.content.Context;

public class SafetyCatch {

    static final String ERROR_STATE = "fads_error_state";

    /**
     * Clears the module's stored error mark.
     */
    public static void resetErrorState(Context context) {
        if (context == null)
            return;
        try {
            FAdsUtils.getModulePreferences(context).edit().remove(ERROR_STATE).apply();
        } catch (Exception e) {
            FAdsUtils.writeLogs("resetErrorState error: " + e.getLocalizedMessage());
        }
    }
}
