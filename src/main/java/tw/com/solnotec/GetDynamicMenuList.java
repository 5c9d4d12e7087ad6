/*
 * Fetches the side menu from a fixed endpoint with a parameterless GET and returns the raw reply
 * body under RET_MENULISTJSON in the result bundle for the receiving handler to parse.
 */
package tw.com.solnotec;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import tw.com.solnotec.foundation.ApiRequest;
import tw.com.solnotec.foundation.L;

public class GetDynamicMenuList extends ApiRequest {
    private static final String TAG = "GetDynamicMenuList";
    public static final String RET_MENULISTJSON = "RET_MENULISTJSON";

    public GetDynamicMenuList(Context context, Handler callbackHandler, int callbackMessageId) {
        super(context, callbackHandler, callbackMessageId);
    }

    public boolean get() {
        String url = "https://api.newsapp.example/api/AppSetting/GetSideMenu/1";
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
        this.mRtBundle.putString(RET_MENULISTJSON, input);
        L.d(TAG, String.format("Response:%s", input));
        return true;
    }
}
