/*
 * Sends a username and a link to a fixed web API endpoint as one Base64-encoded query parameter.
 * get copies both values from a Bundle into fields and starts the base class request. checkParams
 * rejects empty values and extends mUrlStr with the encoded msg parameter. parseResponse only logs
 * the reply.
 */
package tw.com.solnotec;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tw.com.solnotec.foundation.ApiRequest;
import tw.com.solnotec.foundation.L;

public class GetGALog extends ApiRequest {
    private static final String TAG = GetGALog.class.getSimpleName();

    public static final String PARA_USERNAME = "PARA_USERNAME";
    public static final String PARA_LINK = "PARA_LINK";

    private String mUPara = null;
    private String mPPara = null;

    public GetGALog(Context context, Handler handler, int apiReqCode) {
        super(context, handler, apiReqCode);
    }

    /**
     * A missing key leaves its field null, which checkParams then rejects; the endpoint URL itself
     * is constant and takes no per-call values.
     */
    public boolean get(Bundle bundle) {
        mUPara = bundle.getString(GetGALog.PARA_USERNAME);
        mPPara = bundle.getString(GetGALog.PARA_LINK);

        return super.get("https://api.example/api/m2q?code=FUNCTION_KEY_PLACEHOLDER", null);
    }

    @Override
    protected boolean checkParams() {
        // only send when both u and p are set
        if(mUPara == null || "".equals(mUPara) ||
                mPPara == null || "".equals(mPPara)) {
            return false;
        }

        // Example: u "amy" and p "x" give "u=amy&p=x", encoded as UTF-8, then as one unwrapped
        // Base64 line, URL-encoded and appended after the existing "code" parameter.
        String msg = String.format("u=%s&p=%s", mUPara, mPPara);
        try {
            msg = String.format("msg=%s", URLEncoder.encode(Base64.encodeToString(msg.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8"));
            mUrlStr = String.format("%s&%s", mUrlStr, msg);
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only when UTF-8 encoding throws, and mUrlStr is left unchanged.
        return false;
    }

    @Override
    protected boolean parseResponse(String result) {
        // No result bundle is filled, so any reply counts as success.
        L.d(TAG, "response: %s", result);

        return true;
    }
}
