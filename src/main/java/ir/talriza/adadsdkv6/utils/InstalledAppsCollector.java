package ir.talriza.adadsdkv6.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class InstalledAppsCollector {

    /**
     * The display's width in pixels, at most its height, so a landscape screen keeps the portrait
     * width.
     */
    public static int getScreenWidthCapped() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
