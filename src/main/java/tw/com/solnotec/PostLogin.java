/*
 * Sends a username and password to the login endpoint through ApiRequest and returns the raw
 * response in a Bundle under RET_LOGINJSON. post fills mParaMap, checkParams requires both values
 * to be non-empty, and parseResponse stores the response text without parsing it.
 */
package tw.com.solnotec;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.HashMap;

import tw.com.solnotec.foundation.ApiRequest;
import tw.com.solnotec.foundation.L;

public class PostLogin extends ApiRequest {
    private static final String TAG = PostLogin.class.getSimpleName();

    public static final String PARA_USERNAME = "username";
    public static final String PARA_PASSWORD = "password";
    public static final String RET_LOGINJSON = "RET_LOGINJSON";

    public PostLogin(Context activity, Handler handler, int message) {
        super(activity, handler, message);
    }

    public boolean post(Bundle paras) {
        // A new map on each call, so no values carry over from an earlier login attempt.
        mParaMap = new HashMap<>();
        mParaMap.put(PARA_USERNAME, paras.getString(PARA_USERNAME));
        mParaMap.put(PARA_PASSWORD, paras.getString(PARA_PASSWORD));

        return super.post("https://api.news.example/api/v4/app/login", false);
    }

    @Override
    protected boolean checkParams() {
        boolean paraCorrect = false;
        String username = mParaMap.get(PARA_USERNAME);
        String password = mParaMap.get(PARA_PASSWORD);

        // Null and empty strings both fail the check; values made only of whitespace pass.
        if(username!=null && !"".equals(username) && password!=null && !"".equals(password))
            paraCorrect = true;

        // The password is masked in the log; the username is logged as given.
        L.d(TAG, "Login: %s / %s", username, "***");

        return paraCorrect;
    }

    @Override
    protected boolean parseResponse(String resp) {
        // The Bundle is created once and reused, and each response replaces the previous one under
        // the same key.
        if (mRtBundle == null)
            mRtBundle = new Bundle();

        mRtBundle.putString(RET_LOGINJSON, resp);
        L.d(TAG, String.format("Response:%s", resp));

        return true;
    }
}
