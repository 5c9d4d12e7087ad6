/*
 * Requests the side menu from a constant URL and hands back the raw reply. get logs the URL and
 * issues the request through the base class. parseResponse stores the unparsed string in mRtBundle
 * under RET_MENULISTJSON without checking that it is JSON.
 */
package tw.com.solnotec;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import tw.com.solnotec.foundation.ApiRequest;
import tw.com.solnotec.foundation.L;

public class GetStaticMenuList extends ApiRequest {
    private static final String TAG = GetStaticMenuList.class.getSimpleName();
    public static final String RET_MENULISTJSON="RET_MENULISTJSON";

    public GetStaticMenuList(Context context, Handler handler,int apiReqCode) {
        super(context, handler, apiReqCode);

    }

    public boolean get() {

        String reqUrl="https://app-webapi.example/api/AppSetting/GetSideMenu/2";
        L.d(TAG,"url: %s",reqUrl);

        return super.get(reqUrl, null);
    }

    @Override
    protected boolean parseResponse(String result) {
        // Created lazily, so an existing bundle keeps its other entries.
        if (mRtBundle == null) mRtBundle = new Bundle();
        mRtBundle.putString(RET_MENULISTJSON,result);
        L.d(TAG, String.format("Response:%s", result));
        return true;
    }

    @Override
    protected boolean checkParams() {
        // Nothing to validate, since the request URL is a constant.
        return true;
    }
}
