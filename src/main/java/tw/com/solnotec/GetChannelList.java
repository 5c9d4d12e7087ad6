/*
 * Fetches the channel menu with a parameterless GET and returns the raw reply body in the result
 * bundle under RET_NEWSLISTJSON for the caller's handler to parse.
 */
package tw.com.solnotec;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import tw.com.solnotec.foundation.ApiRequest;
import tw.com.solnotec.foundation.L;

public class GetChannelList extends ApiRequest {
    private static final String TAG = "GetChannelList";
    public static final String RET_NEWSLISTJSON = "RET_NEWSLISTJSON";

    public GetChannelList(Context context, Handler callbackHandler, int callbackMessageId) {
        super(context, callbackHandler, callbackMessageId);
    }

    /**
     * Returns whatever the base get reports; the body itself arrives later through parseResponse.
     */
    public boolean get() {
        String url = "https://api.newsapp.example/api/AppSetting/GetMenu";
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
        this.mRtBundle.putString(RET_NEWSLISTJSON, input);
        L.d(TAG, String.format("Response:%s", input));
        return true;
    }
}
