/*
 * Fetches raw content from a URL given by the caller. The constructor stores the URL, get logs it
 * and requests it through the base class, and parseResponse saves the unparsed reply in mRtBundle
 * under GETCONTENTTJSON.
 */
package tw.com.solnotec;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import tw.com.solnotec.foundation.ApiRequest;
import tw.com.solnotec.foundation.L;

public class GetNewsContent extends ApiRequest {
    private static final String TAG = GetNewsContent.class.getSimpleName();
    public static final String GETCONTENTTJSON="GETCONTENTTJSON";
    private String contentUrl;

    public GetNewsContent(Context context, Handler handler,int apiReqCode,String contentUrl) {
        super(context, handler, apiReqCode);
        this.contentUrl=contentUrl;
    }

    public boolean get() {
        L.d(TAG,"url: %s",contentUrl);

        return super.get(contentUrl, null);
    }

    @Override
    protected boolean parseResponse(String result) {
        // Created lazily, so an existing bundle is reused and keeps its other entries.
        if (mRtBundle == null) mRtBundle = new Bundle();
        mRtBundle.putString(GETCONTENTTJSON,result);
        L.d(TAG, String.format("Response:%s", result));
        return true;
    }

    @Override
    protected boolean checkParams() {
        // Nothing is checked here; a null or empty contentUrl is passed on as is.
        return true;
    }

}
