/*
 * Helpers for the downloader. formatBytes writes a byte count using the largest binary unit the
 * count reaches. isTitleStyleMatched checks whether the notification title color resource equals
 * the text color in the notification title style. The two static NotificationChannel fields are
 * shared slots, and no code here sets them.
 */
package hades.downloader;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.res.TypedArray;

import com.bytedance.hades.downloader.R;

import java.text.DecimalFormat;

public class DownloadUtils {

    public static NotificationChannel downloadChannel;
    public static NotificationChannel notificationChannel;

    public static String formatBytes(long totalBytes,boolean showDecimals) {
        String result;
        String number;
        // Units are checked from largest to smallest, and the first one that does not exceed the
        // count is used. For example, 1536 fails TB, GB and MB, then matches KB and gives 1.5.
        // That prints as "1.5 KB" with decimals, or as "2 KB" without them, because DecimalFormat
        // rounds half-even.
        long[] unitSizes = {1099511627776L,   1073741824, 1048576, 1024, 1};
        String[] unitNames = {"TB", "GB", "MB", "KB", "B"};
        // Zero and negative counts return early as "0 B". Any count of 1 or more matches the
        // 1-byte unit at the latest.
        if (totalBytes < 1) {
            return 0 + " " + unitNames[4];
        }
        int i = 0;
        while (true) {
            if (i >= 5) {
                result = null;
                break;
            } else if (totalBytes >= unitSizes[i]) {
                String unit = unitNames[i];
                double d = totalBytes;
                if (unitSizes[i] > 1) {
                    d /= unitSizes[i];
                }
                // GB and TB always keep two decimals
                if(showDecimals || "GB".equals(unit) || "TB".equals(unit)) {
                    number = new DecimalFormat("#.##").format(d);
                } else {
                    number = new DecimalFormat("#").format(d);
                }
                result = new StringBuilder(number).append(" ").append(unit).toString();
                break;
            } else {
                    i++;
                }
        }
        return result;
    }

    public static boolean isTitleStyleMatched(Context context) {
        TypedArray typedArray = null;
        if (context == null) {
            return false;
        }
        try {
            int color = context.getResources().getColor(R.color.download_notification_title_color);
            typedArray = context.obtainStyledAttributes(R.style.download_style_notification_title, new int[]{android.R.attr.textColor, android.R.attr.textSize});
            // Only the color is compared, even though textSize is also requested. If the style
            // lacks textColor, 0 is used.
            boolean isColorEqual = color == typedArray.getColor(0, 0);
            try {
                typedArray.recycle();
                return isColorEqual;
            } catch (Throwable ignore) {
                return isColorEqual;
            }
        } catch (Throwable t) {
            // The array is recycled on failure as well, so an exception never leaves it
            // unreleased.
            if (typedArray != null) {
                try {
                    typedArray.recycle();
                } catch (Throwable ignore) {
                }
            }
            return false;
        }
    }


}
