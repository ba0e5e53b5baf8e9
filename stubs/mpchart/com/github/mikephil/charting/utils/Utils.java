package com.github.mikephil.charting.utils;

import java.util.Locale;

/** Stand-in for MPAndroidChart's Utils (MPAndroidChart is not served here): number formatting. */
public final class Utils {
    private Utils() {
    }

    /** The number with digitCount decimals, a "." mark and, if asked, "," between thousands. */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        return String.format(Locale.US, separateThousands ? "%,." + digitCount + "f" : "%." + digitCount + "f", number);
    }
}
