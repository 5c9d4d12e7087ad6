/*
 * Pins down EDJSonTool's getters. Strings are URL-decoded where they hold valid escapes, while a
 * lone percent or a plus is kept as written. Missing keys, null containers, mistyped values and
 * out-of-range indexes give null or 0 instead of throwing, and putString reports with true or
 * false whether it stored the value.
 */
package tw.com.solnotec.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EDJSonToolTest {
    @Test
    public void stringsAreUrlDecodedButABarePercentAndPlusStay() throws Exception {
        JSONObject object = new JSONObject("{\"a\":\"50%\",\"b\":\"1+1\",\"c\":\"%E5%8F%B0%E8%82%A1\",\"d\":\"a%2Bb 100%\"}");
        assertEquals("50%", EDJSonTool.getJsonString(object, "a"));
        assertEquals("1+1", EDJSonTool.getJsonString(object, "b"));
        assertEquals("台股", EDJSonTool.getJsonString(object, "c"));
        // A valid escape and a bare percent can share one string: %2B becomes + while the trailing
        // 100% stays.
        assertEquals("a+b 100%", EDJSonTool.getJsonString(object, "d"));
        // In one string %20 decodes to a space while the plus stays, so a plus is not read as an
        // encoded space.
        assertEquals("x y+", EDJSonTool.getJsonString(new JSONArray("[\"x%20y+\"]"), 0));
    }

    @Test
    public void missingOrMistypedValuesGiveNullZeroOrFalse() throws Exception {
        JSONObject object = new JSONObject("{\"a\":\"text\",\"n\":5,\"list\":[{\"k\":1}]}");
        assertNull(EDJSonTool.getJsonString(object, "missing"));
        assertNull(EDJSonTool.getJsonString((JSONObject) null, "a"));
        assertEquals(0, EDJSonTool.getJsonInt(object, "a"));
        assertEquals(5, EDJSonTool.getJsonInt(object, "n"));
        assertNull(EDJSonTool.getJsonArray(object, "a"));
        assertNull(EDJSonTool.getJsonObject(object, "n"));
        JSONArray list = EDJSonTool.getJsonArray(object, "list");
        assertEquals(1, EDJSonTool.getJsonInt(EDJSonTool.getJsonObject(list, 0), "k"));
        assertNull(EDJSonTool.getJsonObject(list, 3));
        // putString returns false for a null object, and true once the value is stored.
        assertFalse(EDJSonTool.putString(null, "k", "v"));
        assertTrue(EDJSonTool.putString(object, "a", "v"));
        assertEquals("v", object.getString("a"));
    }
}
