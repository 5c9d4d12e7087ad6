/*
 * Fetches one channel's news from a URL supplied by the caller and returns the raw reply body
 * under RET_NEWSJSON in the result bundle, leaving parsing to the receiving handler.
 */
package tw.com.solnotec;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import tw.com.solnotec.foundation.ApiRequest;
import tw.com.solnotec.foundation.L;

public class GetChannelNews extends ApiRequest {
    private static final String TAG = "GetChannelNews";
    public static final String RET_NEWSJSON = "RET_NEWSJSON";

    public GetChannelNews(Context context, Handler callbackHandler, int callbackMessageId) {
        super(context, callbackHandler, callbackMessageId);
    }

    /**
     * Unlike the other requests, the URL is not fixed here and is not logged.
     */
    public boolean get(String url) {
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
        this.mRtBundle.putString(RET_NEWSJSON, input);
        L.d(TAG, String.format("Response:%s", input));
        return true;
    }
}
