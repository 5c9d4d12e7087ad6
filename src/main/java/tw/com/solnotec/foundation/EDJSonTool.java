/*
 * Null-tolerant accessors over org.json. Each returns null, or 0 for ints or false for a put, when
 * the container is null or the key or index is missing or has the wrong type, and logs the
 * JSONException instead of throwing it. Both string getters also URL-decode the value as UTF-8
 * after protecting literal percent and plus signs.
 */
package tw.com.solnotec.foundation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EDJSonTool {

	private static final String TAG = "JSON";
	
	private String mJsonString;
	
	public EDJSonTool(String jsonString) {
		this.mJsonString = jsonString;
	}

	/**
	 * Returns null both for a null object and for a missing or non-array key, so callers cannot
	 * tell these cases apart.
	 */
	public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
		JSONArray result = null;
		if (jsonObject != null) {
			try {
				result = jsonObject.getJSONArray(key);
			} catch (JSONException e) {
				e.printStackTrace();
				L.d(TAG, "Exception:" + e.toString());
			}
		}
		return result;
	}
	
	public static JSONObject getJsonObject(JSONArray jsonArray, int index) {
		JSONObject result = null;
		if (jsonArray != null) {
			try {
				result = jsonArray.getJSONObject(index);
			} catch (JSONException e) {
				e.printStackTrace();
				L.d(TAG, "Exception:" + e.toString());
			}
		}
		return result;
	}
	
	public static JSONObject getJsonObject(JSONObject jsonObject, String key) {
		JSONObject result = null;
		if (jsonObject != null) {
			try {
				result = jsonObject.getJSONObject(key);
			} catch (JSONException e) {
				e.printStackTrace();
				L.d(TAG, "Exception:" + e.toString());
			}
		}
		return result;
	}
	
	public static String getJsonString(JSONArray jsonArray, int index) {
		String result = null;
		if (jsonArray != null) {
			try {
				result = jsonArray.getString(index);
				// Each '%' not followed by two hex digits becomes "%25", so URLDecoder does not
				// throw on it; "50%" becomes "50%25" and decodes back to "50%", while "%41" still
				// decodes to "A".
				result = result.replaceAll("%(?![0-9a-fA-F]{2})", "%25");  
				// Keeps a literal '+' from being decoded into a space: "a+b" becomes "a%2Bb", then
				// decodes to "a+b".
				result = result.replaceAll("\\+", "%2B");
				try {
					result = URLDecoder.decode(result, "UTF-8");
					L.d(TAG, "Response: %s", result);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				L.d(TAG, "Exception:" + e.toString());
			}
		}
		return result;
	}
	
	public static String getJsonString(JSONObject jsonObject, String key) {
		String result = null;
		if (jsonObject != null) {
			try {
				result = jsonObject.getString(key);
				// Same protection as the array version: a lone '%' is escaped and '+' is kept
				// before decoding.
				result = result.replaceAll("%(?![0-9a-fA-F]{2})", "%25");  
				result = result.replaceAll("\\+", "%2B");
				try {
					result = URLDecoder.decode(result, "UTF-8");
					L.d(TAG, "Response: %s", result);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				L.d(TAG, "Exception:" + e.toString());
			}
		}
		return result;
	}
	
	/**
	 * A missing key returns 0, the same as a stored 0; numeric strings such as "12" are converted
	 * by getInt.
	 */
	public static int getJsonInt(JSONObject jsonObject, String key) {
		int result = 0;
		if (jsonObject != null) {
			try {
				result = jsonObject.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
				L.d(TAG, "Exception:" + e.toString());
			}
		}
		return result;
	}
	
	/**
	 * Returns true only when the object is non-null and the put did not throw.
	 */
	public static boolean putString(JSONObject jsonObject, String key, String value) {
		boolean success = false;
		if (jsonObject != null) {
			try {
				jsonObject.put(key, value);
				success = true;
			} catch (JSONException e) {
				e.printStackTrace();
				L.d(TAG, "Exception:" + e.toString());
			}
		}
		return success;
	}
	
}
