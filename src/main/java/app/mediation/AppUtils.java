/*
 * Static helpers for month differences, manifest meta-data lookup, main-thread checks, and
 * conversion between pixels and density-independent pixels using the display density.
 */
package app.mediation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Looper;

import java.util.Calendar;
import java.util.Date;

public class AppUtils {

    /**
     * 某个日期到现在的月数
     */
    public static int monthsSince(Date date) {
        // A null date gives 0 months.
        int ret = 0;
        if (date != null) {
            Calendar now = Calendar.getInstance();
            int nowYear = now.get(Calendar.YEAR);
            int nowMonth = now.get(Calendar.MONTH) + 1;
            // The same Calendar is reused, so the current year and month must be read before
            // setTime overwrites them.
            now.setTime(date);
            int dateYear = now.get(Calendar.YEAR);
            int dateMonth = now.get(Calendar.MONTH) + 1;
            // Day of month is ignored and a future date gives a negative count; e.g. date in month
            // 11 of the previous year and now month 3 gives 12 + 3 - 11 = 4.
            ret = (nowYear - dateYear) * 12 + nowMonth - dateMonth;
        }
        return ret;
    }

    /**
     * Reads a manifest meta-data value as a string; "" when the meta-data can't be read.
     */
    public static String getMetaDataString(Context context, String metaDataKey) {
        BaseBundle metaData = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            metaData = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is printed and leaves metaData null, so the method returns the
            // empty string.
            e.printStackTrace();
        }
        if (null != metaData) {
            return String.valueOf(metaData.get(metaDataKey));
        }
        return "";
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 将px值转换为dip或dp值，保证尺寸大小不变
     */
    public static int pxToDp(Context context, long pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Example: density 2.0 and 45 px gives 22.5, which Math.round turns into 23.
        return Math.round(pxValue / scale);
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     */
    public static int dpToPx(Context context, long dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dpValue * scale);
    }

}
