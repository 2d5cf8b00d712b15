/*
 * Holds a banner's size in dp and converts it to pixels with a density fixed when the object is
 * built, so a later change of the kept density does not alter its pixel sizes.
 */
package com.almedex.fads;

import android.content.Context;

/**
 * A banner size in dp, with its pixel size through the density FAdsUtils.getDensity kept.
 */
public class FAdsBannerSize {

    private final int widthDp;
    private final int heightDp;
    private final float density;

    public FAdsBannerSize(Context context, int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        // Prefers the density FAdsUtils kept, then the context's display density, then 1, so an
        // unset density never yields zero pixels.
        float kept = FAdsUtils.getKeptDensity();
        if (kept <= 0 && context != null)
            kept = context.getResources().getDisplayMetrics().density;
        this.density = kept > 0 ? kept : 1;
    }

    public int getBannerWidthDp() {
        return widthDp;
    }

    public int getBannerHeightDp() {
        return heightDp;
    }

    /**
     * Truncates: 320 dp at density 2.625 gives 840 px, and 50 dp gives 131 px (131.25 cut).
     */
    public int getBannerWidthPx() {
        return (int) (widthDp * density);
    }

    public int getBannerHeightPx() {
        return (int) (heightDp * density);
    }

    @Override
    public String toString() {
        return "FAdsBannerSize{width=" + widthDp + ", height=" + heightDp + "}";
    }
}
