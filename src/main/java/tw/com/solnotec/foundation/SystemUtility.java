/*
 * Static helpers for display and device info: two ways to force the font scale to 1 so text
 * ignores the user's size setting, a formatter for the current local time, and the device
 * manufacturer and model from Build.
 */
package tw.com.solnotec.foundation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SystemUtility {
    private static final String DATE_FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";
    private static final String TAG = SystemUtility.class.getSimpleName();

    public static void fixedDisplayScale(Context con, Configuration config)
    {
        config.fontScale = 1.0f;

        DisplayMetrics metrics=new DisplayMetrics();

        // The cast needs con to be an Activity; any other context makes this method throw
        // ClassCastException.
        Activity act = (Activity)con;
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // With fontScale fixed at 1, scaledDensity equals density, so sp units size text like dp;
        // for example density 2.0 gives scaledDensity 2.0.
        metrics.scaledDensity = config.fontScale * metrics.density;
        // densityDpi is set from the horizontal physical dpi reported by the current metrics,
        // truncated to an int.
        config.densityDpi = (int) con.getResources().getDisplayMetrics().xdpi;

        act.getBaseContext().getResources().updateConfiguration(config, metrics);
    }

    public static void adjustFontScale(Context context, Configuration configuration)
    {

        L.d(TAG, "adjustFontScale : fontScale:%f", configuration.fontScale);
        // Nothing changes when the scale is already exactly 1, so repeated calls with an unchanged
        // configuration do no work.
        if (configuration.fontScale != 1) {

            L.d(TAG, "configuration.fontScale != 1");

            configuration.fontScale = 1.0f;

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

            metrics.scaledDensity = configuration.fontScale * metrics.density;

            context.getResources().updateConfiguration(configuration, metrics);
        }
    }

    public static String getTodayString() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_FULL);
        Date date = new Date(System.currentTimeMillis());

        int localTimeZone = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        long timePlusTimeZone = System.currentTimeMillis() + localTimeZone;

        L.d(TAG,
                String.format("TimeMillis:%d, TimeZone:%d, PlusTimeZone:%d",
                        System.currentTimeMillis(),
                        localTimeZone,
                        timePlusTimeZone));

        // The returned text uses the default time zone and the pattern year-month-day
        // hour:minute:second with a 24-hour clock.
        return sdf.format(date);
    }


    //--------------------------------------------------------------------------
    //取得手機代理商
    //--------------------------------------------------------------------------
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    //--------------------------------------------------------------------------
    //取得手機型號
    //--------------------------------------------------------------------------
    public static String getModel() {
        return Build.MODEL;
    }
}
