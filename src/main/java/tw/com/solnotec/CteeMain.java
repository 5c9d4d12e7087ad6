/*
 * Application subclass that, on creation, turns debug logging off and starts comScore analytics,
 * then logs the app's label. It also owns one lazily opened writable database handed out by
 * getDatabase and released by closeDatabase, plus a flag that callers set, read and clear. On
 * termination it removes the saved current channel from preferences.
 */
package tw.com.solnotec;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;

import java.util.ArrayList;

import tw.com.solnotec.foundation.Database.CteeDBHelper;
import tw.com.solnotec.foundation.L;
import tw.com.solnotec.foundation.MainApp;
import tw.com.solnotec.foundation.Preferences;

public class CteeMain extends MainApp {
    private final String TAG = "CteeMain";
    private CteeDBHelper mDBHelper = null;
    private SQLiteDatabase mCteeDB = null;
    private boolean mIsBackFromContent = false;
    public ArrayList<ContentValues> newsList = null;

    @Override
    public void onCreate() {
        super.onCreate();
        L.setIsDebug(false);
        // The publisher client and app name are added to the configuration before Analytics.start
        // is called.
        PublisherConfiguration myPublisherConfig = new PublisherConfiguration.Builder().publisherId("YOUR_COMSCORE_PUBLISHER_ID").build();
        Analytics.getConfiguration().addClient(myPublisherConfig);
        Analytics.getConfiguration().setApplicationName(getResources().getString(R.string.comscorpe_app_name));
        Analytics.start(this);
        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        // The lookup serves only the log line; a failure leaves applicationInfo null and
        // "(unknown)" is logged.
        try {
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName = applicationInfo != null ? (String) packageManager.getApplicationLabel(applicationInfo) : "(unknown)";
        L.d(TAG, "ApplicationName: %s", applicationName);
    }

    @Override
    public void onTerminate() {
        // The current channel and its name are removed and saved so a later launch starts without
        // them.
        Preferences pref = new Preferences(getApplicationContext(), "ctees.pref");
        pref.remove("PREF_CURR_CHANNEL");
        pref.remove("PREF_CURR_CHANNEL_NAME");
        pref.save();
        L.d(TAG, "onTerminate()");
        super.onTerminate();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        L.d(TAG, "finalize()");
    }

    public SQLiteDatabase getDatabase() {
        // The helper and writable database are opened together on first use and reused until
        // closeDatabase. The helper is kept only once the database opened, so a failed open is
        // tried again on the next call.
        if (this.mDBHelper == null) {
            CteeDBHelper dbHelper = new CteeDBHelper(getApplicationContext());
            this.mCteeDB = dbHelper.getWritableDatabase();
            this.mDBHelper = dbHelper;
        }
        return this.mCteeDB;
    }

    /**
     * Closes the database before its helper and nulls both, so the next getDatabase opens a fresh
     * pair; a second call in a row does nothing.
     */
    public void closeDatabase() {
        SQLiteDatabase database = this.mCteeDB;
        if (database != null) {
            database.close();
        }
        this.mCteeDB = null;
        CteeDBHelper dbHelper = this.mDBHelper;
        if (dbHelper != null) {
            dbHelper.close();
        }
        this.mDBHelper = null;
    }

    /**
     * One-shot flag: set here, read with getBackFromContent, and reset only by
     * clearBackFromContent.
     */
    public void setBackFromContent() {
        this.mIsBackFromContent = true;
    }

    public boolean getBackFromContent() {
        return this.mIsBackFromContent;
    }

    public void clearBackFromContent() {
        this.mIsBackFromContent = false;
    }
}
