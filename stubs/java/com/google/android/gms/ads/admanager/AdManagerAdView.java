// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): a banner view that takes its
// first size, loads for any unit id but an empty one and then shows a plain coloured box. What it
// does is written to logcat under "AdManagerAdView".
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

/**
 * Fake banner: loadAd posts to the main looper and fails on a missing unit id or sizes, else tints
 * itself and reports loaded; measures to its first size.
 */
public class AdManagerAdView extends View {
    private static final String TAG = "AdManagerAdView";

    private AdSize[] adSizes;
    private String adUnitId;
    private AdListener adListener;
    private boolean loading = false;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        if (adSizes == null || adSizes.length == 0) {
            throw new IllegalArgumentException("The supported ad sizes must contain at least one valid ad size.");
        }
        this.adSizes = adSizes;
        requestLayout();
    }

    public AdSize[] getAdSizes() {
        return adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdManagerAdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (adUnitId == null || adUnitId.isEmpty() || adSizes == null) {
                Log.i(TAG, "failed to load: no ad unit or size");
                if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id or size"));
            } else {
                Log.i(TAG, "loaded " + adUnitId);
                setBackgroundColor(Color.rgb(255, 224, 130));
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The real destroy also releases the ad; this only drops the listener.
     */
    public void destroy() {
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSizes == null ? 0 : (int) (adSizes[0].getWidth() * density);
        int height = adSizes == null ? 0 : (int) (adSizes[0].getHeight() * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
