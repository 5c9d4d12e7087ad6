/*
 * Holds one lazily created instance that maps three channel names to ad unit paths; lookups for
 * any other name get the first channel's unit.
 */
package tw.com.solnotec;

import android.content.ContentValues;

public class ADUnit {
    private static final String TAG = "ADUnit";
    private static ADUnit mInstance;
    private ContentValues mChannelUnitId = new ContentValues();

    public static ADUnit GetInstance() {
        if (mInstance == null) {
            mInstance = new ADUnit();
        }
        return mInstance;
    }

    private ADUnit() {
        mChannelUnitId.put("\u5373\u6642", "YOUR_AD_NETWORK_CODE/app_livenews");
        mChannelUnitId.put("\u7cbe\u9078", "YOUR_AD_NETWORK_CODE/app_best");
        mChannelUnitId.put("\u5546\u60c5", "YOUR_AD_NETWORK_CODE/app_industry");
    }

    /**
     * A null or unregistered name returns the unit stored under the first key put in the
     * constructor, so callers always get a unit back.
     */
    public String getChannelId(String name) {
        String tempChannelId = mChannelUnitId.getAsString(name);
        return tempChannelId == null ? mChannelUnitId.getAsString("\u5373\u6642") : tempChannelId;
    }
}
