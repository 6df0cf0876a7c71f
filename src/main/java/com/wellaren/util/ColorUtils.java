package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {

    /** White for what stands on a dark colour, black for what stands on a light one. */
    public static int getContrastColor(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance < 128 ? Color.WHITE : Color.BLACK;
    }
}
