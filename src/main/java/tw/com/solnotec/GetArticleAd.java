/*
 * Requests the article ad settings with a GET and hands the raw reply body back in the result
 * bundle under GETARTICLEADJSON, where ContentAdManager's handler reads it.
 */
package tw.com.solnotec;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import tw.com.solnotec.foundation.ApiRequest;
import tw.com.solnotec.foundation.L;

public class GetArticleAd extends ApiRequest {
    public static final String GETARTICLEADJSON = "GETARTICLEADJSON";
    private static final String TAG = "GetArticleAd";

    public GetArticleAd(Context context, Handler handler, int msgId) {
        super(context, handler, msgId);
    }

    public boolean get() {
        String url = "https://api.newsapp.example/api/AppSetting/GetArticleAD";
        L.d(TAG, "url: %s", url);
        return super.get(url, null);
    }

    @Override
    protected boolean checkParams() {
        return true;
    }

    @Override
    protected boolean parseResponse(String input) {
        if (this.mRtBundle == null) {
            this.mRtBundle = new Bundle();
        }
        this.mRtBundle.putString(GETARTICLEADJSON, input);
        L.d(TAG, String.format("Response:%s", input));
        return true;
    }
}
