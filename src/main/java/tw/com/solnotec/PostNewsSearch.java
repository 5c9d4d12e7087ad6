/*
 * Searches news by keyword. post builds a JSON body that asks for the first page of up to 50
 * matches across keyword, author name and title, then sends it through ApiRequest. parseResponse
 * hands back the raw response text in a Bundle under RET_SEARCHNEWSJSON.
 */
package tw.com.solnotec;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import org.json.JSONObject;

import tw.com.solnotec.foundation.ApiRequest;
import tw.com.solnotec.foundation.L;

public class PostNewsSearch extends ApiRequest {
    private static final String TAG = PostNewsSearch.class.getSimpleName();

    public static final String RET_SEARCHNEWSJSON = "RET_SEARCHNEWSJSON";
    public static final String KEY_KEYWORD = "Keyword";
    public static final String KEY_COLUMN = "Column";
    public static final String KEY_NEXTPAGE = "nextPage";
    public static final String KEY_PAGESIZE = "PageSize";

    public PostNewsSearch(Context activity, Handler handler, int message) {
        super(activity, handler, message);
    }

    public boolean post(String keyword) {
        // Each call builds a new body, so only the keyword differs from one search to the next.
        reqJsonObject = new JSONObject();
        try {
            reqJsonObject.put(KEY_KEYWORD, keyword);
            reqJsonObject.put(KEY_COLUMN, "Keyword,AuthorName,Title");
            // nextPage 0 and PageSize 50 always request the first page; this class never asks for
            // later pages.
            reqJsonObject.put(KEY_NEXTPAGE, 0);
            reqJsonObject.put(KEY_PAGESIZE, 50);
        }
        catch (Exception ex) {
            // A put failure is only logged, and the request is still sent with whatever fields
            // were already set.
            Log.d("post jsonObject put error", ex.getLocalizedMessage());
        }

        return super.post("https://app-webapi.news.example/api/search", true);
    }

    @Override
    protected boolean checkParams() {
        // No validation: an empty keyword is sent as is, and a null one leaves the Keyword field
        // out, since JSONObject.put with a null value removes the key.
        return true;
    }

    @Override
    protected boolean parseResponse(String resp) {
        if (mRtBundle == null)
            mRtBundle = new Bundle();

        // The Bundle is created once and reused, so each response replaces the previous one under
        // this key.
        mRtBundle.putString(RET_SEARCHNEWSJSON, resp);
        L.d(TAG, String.format("Response:%s", resp));

        return true;
    }
}
