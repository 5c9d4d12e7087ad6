/*
 * Sends HTTP requests through Volley and reports each outcome to a caller's Handler as a Message
 * whose what is the msgId given to the constructor. A subclass supplies checkParams, which
 * validates input and can prepare the query string, form map or JSON body, and parseResponse,
 * which receives the response text. get and post reset the error fields and run checkParams. If it
 * fails, they send an ERR_PARAMETERS message at once; otherwise they queue an asynchronous request
 * whose listeners call parseResponse and then send the reply. Every message carries the instance's
 * mRtBundle, so whatever a subclass stores there before the reply is built is delivered with it.
 */
package tw.com.solnotec.foundation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tw.com.solnotec.Enum.ApiErrorType;

public abstract class ApiRequest {
	private static final String TAG = ApiRequest.class.getSimpleName();

	protected static final String REQUEST = "APIREQUEST";
	/**
	 * Bundle keys used in every reply: MESSAGE_ID and ERROR_ID hold ints, and API_ERROR holds the
	 * ApiError built from a Volley failure.
	 */
	public static final String API_ERROR = "API_ERROR";
	public static final String RTCODE = "code";
	public static final String RTMESSAGE = "rtmessage";
	public static final String MESSAGE_ID = "MESSAGE_ID";
	public static final String ERROR_ID = "ERROR_ID";
	protected Handler mHandler;
	protected int mRtMsgId;
	/**
	 * Created on the first reply and reused for every later one, so keys from an earlier reply
	 * stay unless overwritten; an API_ERROR from a failed call is still present after a later
	 * success.
	 */
	protected Bundle mRtBundle = null;

	/**
	 * Codes placed under ERROR_ID: ERR_NONE after a response arrives, ERR_PARAMETERS when
	 * checkParams rejects the call, ERR_EXCEPTION on any Volley error.
	 */
	public static final int ERR_NONE = 0;
	public static final int ERR_PARAMETERS = -1;
	public static final int ERR_NO_RESPONSE = -2;
	public static final int ERR_EXCEPTION = -3;

	/**
	 * get and post reset both fields before each call, so the getters only return what a subclass
	 * stored since the last call started.
	 */
	protected int errorId = ERR_NONE;
	protected String errorLastMsg = null;
	
	/**
	 * These are read only after checkParams has run, so a subclass can fill mParaStr, mParaMap or
	 * reqJsonObject inside checkParams.
	 */
	protected String mUrlStr = null;
	protected String mParaStr = null;
	protected String[] mParameters = null;
	protected Map<String, String> mParaMap = null;
	protected JSONObject reqJsonObject = null;
	
	RequestQueue mVolleyQueue = null;
	private static RequestQueue sVolleyQueue = null;
	
	public String errorMsg = null;
	public String successMsg = null;
	
	/**
	 * Every instance sends through one Volley request queue, built once from the application
	 * context, so its worker threads are started only once.
	 */
	public ApiRequest(Context context, Handler handler, int msgId) {
		this.mHandler = handler;
		this.mRtMsgId = msgId;
		if (sVolleyQueue == null) sVolleyQueue = Volley.newRequestQueue(context.getApplicationContext());
		this.mVolleyQueue = sVolleyQueue;
	}
	
	protected abstract boolean checkParams();
	protected abstract boolean parseResponse(String response);
	
	public int getLastErrorId() {
		return this.errorId;
	}
	
	public String getLastErrorMsg() {
		return this.errorLastMsg;
	}
	
	/**
	 * Returns true when the request was queued, not when it succeeded; the real result arrives
	 * later through the handler. On false, the ERR_PARAMETERS message has already been sent before
	 * the method returns.
	 */
	public boolean get(String apiStr, String[] params) {
		boolean success = false;
		this.mParameters = params;
		this.errorId = ERR_NONE;
		this.errorLastMsg = null;
		this.mUrlStr = apiStr;		
		if (checkParams() == false) {			
			// parameter incorrect
			Message message = new Message();
			if (this.mRtBundle == null) this.mRtBundle = new Bundle();
            message.what = this.mRtMsgId;
            mRtBundle.putInt(ApiRequest.MESSAGE_ID, this.mRtMsgId);
            mRtBundle.putInt(ApiRequest.ERROR_ID, ApiRequest.ERR_PARAMETERS);
            message.setData(mRtBundle);
           	this.mHandler.sendMessage(message);
           	success = false;
		} else {
			// The query is appended only when it is non-empty; for example, apiStr "api/list" with
			// mParaStr "a=1&b=2" gives "api/list?a=1&b=2".
			if ((mParaStr != null) && (!"".equals(mParaStr))) {
				mUrlStr = String.format("%s?%s", apiStr, mParaStr);
			}
			L.d(TAG, "api path: %s", mUrlStr);
			httpGet();
			L.d(TAG, "exit httpGet");
			success = true;
		}
		return success;
	}
	
	/**
	 * Unlike get, this leaves mParameters as it was, so checkParams sees whatever an earlier call
	 * set. useJsonArray true sends reqJsonObject as a JSON body; false sends mParaMap as form
	 * fields.
	 */
	public boolean post(String apiStr, boolean useJsonArray) {
		boolean success = false;
		this.mUrlStr = apiStr;
		this.errorId = ERR_NONE;
		this.errorLastMsg = null;
		if (checkParams() == false) {			
			// parameter incorrect
			Message message = new Message();    
			if (this.mRtBundle == null) this.mRtBundle = new Bundle();
            message.what = this.mRtMsgId;
            mRtBundle.putInt(ApiRequest.MESSAGE_ID, this.mRtMsgId);
            mRtBundle.putInt(ApiRequest.ERROR_ID, ApiRequest.ERR_PARAMETERS);
            message.setData(mRtBundle);
           	this.mHandler.sendMessage(message);
           	success = false;
		} else {
			L.d(TAG, "api path: %s", mUrlStr);
			if (useJsonArray)
				httpPostJson();
			else
				httpPost();
			L.d(TAG, "exit httpPost");
			success = true;
		}
		return success;
	}
	
	private void httpGet() {
		L.d(TAG, "enter httpGet");
		// send api request
		StringRequest stringRequest=new StringRequest(mUrlStr, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				// parse the response
				parseResponse(s);
		        // return message to handler
				Message message = new Message();
				if (mRtBundle == null) mRtBundle = new Bundle();
                message.what = mRtMsgId;
                mRtBundle.putInt(ApiRequest.MESSAGE_ID, mRtMsgId);
                mRtBundle.putInt(ApiRequest.ERROR_ID, ApiRequest.ERR_NONE);
                message.setData(mRtBundle);
               	mHandler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				L.d(TAG, "volleyError.....");
				// return message to handler
				Message message = new Message();   
				if (mRtBundle == null) mRtBundle = new Bundle();
                message.what = mRtMsgId;
                mRtBundle.putInt(ApiRequest.MESSAGE_ID, ApiRequest.ERR_PARAMETERS);
                mRtBundle.putSerializable(ApiRequest.API_ERROR, createApiError(volleyError));
                mRtBundle.putInt(ApiRequest.ERROR_ID, ApiRequest.ERR_EXCEPTION);
                message.setData(mRtBundle);
                mHandler.sendMessage(message);
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-type", "application/x-www-form-urlencoded");
				return params;
			}
		};
		// 40000 ms timeout with one retry; with a backoff multiplier of 1.0, Volley doubles the
		// timeout for the retry, so the second attempt waits up to 80000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
		mVolleyQueue.add(stringRequest);
	}

	/**
	 * Clears the cache of the queue shared by every instance before each POST, which also drops
	 * any cached GET responses. No retry policy is set here, so Volley's defaults apply.
	 */
	private void httpPost() {
		L.d(TAG, "enter httpPost");
		mVolleyQueue.getCache().clear();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, mUrlStr,
	        new Response.Listener<String>() {
	        	@Override
	        	public void onResponse(String s) {
	        		L.d(TAG, "volleySuccess.....");
					parseResponse(s);
					// return message to handler
					Message message = new Message();
					if (mRtBundle == null) mRtBundle = new Bundle();
	                message.what = mRtMsgId;
	                mRtBundle.putInt(ApiRequest.MESSAGE_ID, mRtMsgId);
	                mRtBundle.putInt(ApiRequest.ERROR_ID, ApiRequest.ERR_NONE);
	                message.setData(mRtBundle);
	               	mHandler.sendMessage(message);
	        	}
	        }, new Response.ErrorListener() {
	        	@Override
	        	public void onErrorResponse(VolleyError volleyError) {
	        		L.d(TAG, "volleyError...");
	        		// return message to handler
					Message message = new Message();   
					if (mRtBundle == null) mRtBundle = new Bundle();
	                message.what = mRtMsgId;
	                mRtBundle.putInt(ApiRequest.MESSAGE_ID, ApiRequest.ERR_PARAMETERS);
	                mRtBundle.putInt(ApiRequest.ERROR_ID, ApiRequest.ERR_EXCEPTION);
	                mRtBundle.putSerializable(ApiRequest.API_ERROR, createApiError(volleyError));
	                message.setData(mRtBundle);
	                mHandler.sendMessage(message);
	        	}
		}){
			@Override
			protected Map<String, String> getParams() {
				L.d(TAG, "getParams....");
				// the password itself is never written to the log
				L.d(TAG, "userName: %s, passWord: %s", mParaMap.get("username"), "****");
				return mParaMap;
			}
		};
		mVolleyQueue.add(stringRequest);
	}
	
	private void httpPostJson() {
		L.d(TAG, "enter httpPostJson");
		mVolleyQueue.getCache().clear();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, mUrlStr, reqJsonObject, 
    		new Response.Listener<JSONObject>() {
        	@Override
        	public void onResponse(JSONObject jsonObject) {
        		L.d(TAG, "volleySuccess.....");
        		// The JSON reply is turned back into text so parseResponse receives a String on
        		// all three paths.
        		String jsonString = jsonObject.toString();
				parseResponse(jsonString);
				// return message to handler
				Message message = new Message();
				if (mRtBundle == null) mRtBundle = new Bundle();
                message.what = mRtMsgId;
                mRtBundle.putInt(ApiRequest.MESSAGE_ID, mRtMsgId);
                mRtBundle.putInt(ApiRequest.ERROR_ID, ApiRequest.ERR_NONE);
                message.setData(mRtBundle);
               	mHandler.sendMessage(message);
        	}
        }, new Response.ErrorListener() {
        	@Override
        	public void onErrorResponse(VolleyError volleyError) {
        		L.d(TAG, "volleyError...");
        		// return message to handler
				Message message = new Message();   
				if (mRtBundle == null) mRtBundle = new Bundle();
                message.what = mRtMsgId;
                mRtBundle.putInt(ApiRequest.MESSAGE_ID, ApiRequest.ERR_PARAMETERS);
                mRtBundle.putInt(ApiRequest.ERROR_ID, ApiRequest.ERR_EXCEPTION);
                mRtBundle.putSerializable(ApiRequest.API_ERROR, createApiError(volleyError));
                message.setData(mRtBundle);
                mHandler.sendMessage(message);
        	}
		});
		
		mVolleyQueue.add(jsonObjectRequest);
	}
	
	/**
	 * Maps Volley error classes to ApiErrorType: a timeout becomes TIME_OUT, network errors become
	 * NO_NETWORK, server and parse errors become API_RESP_ERROR, and any other subclass, such as
	 * AuthFailureError, stays UNKNOWN.
	 */
	private ApiError createApiError(VolleyError error) {
		ApiError apiError = new ApiError(ApiErrorType.UNKNOWN);
		if (error instanceof NetworkError) {
			apiError = new ApiError(ApiErrorType.NO_NETWORK);
		} else if (error instanceof ServerError) {
			apiError = new ApiError(ApiErrorType.API_RESP_ERROR);
	    } else if (error instanceof ParseError) {
	    	apiError = new ApiError(ApiErrorType.API_RESP_ERROR);
	    } else if (error instanceof TimeoutError) {
	    	apiError = new ApiError(ApiErrorType.TIME_OUT);
     	}
		return apiError;
	}
			
}
