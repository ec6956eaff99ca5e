/*
 * Stateless helpers that read the current configuration, display metrics and theme through a
 * Context, plus one pure colour calculation.
 */
package com.mivorio.dev483435.app956420;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

public final class ScreenUtils {
    private ScreenUtils() { }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels in the current orientation, so it changes when the device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The resource id the current theme gives the attribute, or 0. */
    public static int getThemeAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true follows attribute references down to the final resource.
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    /** The primary colour of the given theme or theme overlay. */
    public static int getThemeColor(Context context, int themeResId) {
        TypedArray a = context.obtainStyledAttributes(themeResId, new int[]{android.support.v7.appcompat.R.attr.colorPrimary});
        // Black when the theme does not define colorPrimary.
        int color = a.getColor(0, Color.BLACK);
        // Returns the TypedArray to its shared pool; it must not be read afterwards.
        a.recycle();
        return color;
    }

    /** Black on light colours, white on dark ones. */
    public static int getContrastColor(int color) {
        // Weighted brightness from 0 to 1, ignoring alpha: yellow (255,255,0) gives 0.886 and
        // black, pure red gives 0.299 and white, and grey 128 gives 0.502 and black.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
