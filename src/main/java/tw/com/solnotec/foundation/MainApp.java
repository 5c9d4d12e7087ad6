/*
 * Keeps a static application context and a flag for whether the screen is off, which a receiver
 * for the screen-on and screen-off broadcasts updates. getAppContext returns null until onCreate
 * runs.
 */
package tw.com.solnotec.foundation;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MainApp extends Application {
    private final String TAG = MainApp.class.getSimpleName();
    private static Context appContext;

    private Preferences mPreferences = null;

    private boolean mIsScreenOff = false;

    @Override public void onCreate ()
    {
        super.onCreate();

        // Stored first so any code calling getAppContext gets the application context rather than
        // an activity.
        appContext = getApplicationContext();

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // The flag starts false, so the screen counts as on until the first screen-off broadcast
        // arrives.
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    L.d(TAG, Intent.ACTION_SCREEN_OFF);
                    mIsScreenOff = true;
                }
                else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                    L.d(TAG, Intent.ACTION_SCREEN_ON);
                    mIsScreenOff = false;
                }
            }
        };

        registerReceiver(mReceiver, filter);
    }

    public boolean isScreenOff()
    {
        return mIsScreenOff;
    }

    @Override public void onTerminate()
    {
        super.onTerminate();
    }

    public static Context getAppContext()
    {
        return appContext;
    }
}
