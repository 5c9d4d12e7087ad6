/*
 * Drives ApiError.showAlert on a fresh Robolectric activity and inspects the latest AlertDialog.
 * One test walks every CallApiType for each ApiErrorType and checks the title, the message and the
 * code appended to it; the other checks that back leaves the alert open and that the negative
 * button runs the second listener.
 */
package tw.com.solnotec.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.solnotec.Enum.ApiErrorType;
import tw.com.solnotec.Enum.CallApiType;

@RunWith(RobolectricTestRunner.class)
public class ApiErrorTest {
    /**
     * Each call sets up its own activity and passes null for both listeners, and
     * getLatestAlertDialog returns the dialog that showAlert just showed.
     */
    private static AlertDialog show(ApiErrorType type, CallApiType call) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ApiError(type).showAlert(activity, call, null, null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void eachErrorTypeHasItsTitleMessageAndACodePerCall() {
        CallApiType[] calls = CallApiType.values();
        // The code tables are indexed in the order of CallApiType.values(), one entry per call
        // type; for the third call type, for example, the test expects 1003 for a response error,
        // 2002 for an unknown error and 1052 for a timeout. A call type beyond the seventh would
        // make the loop index past the end of these arrays.
        int[] respCodes = {1001, 1002, 1003, 1004, 1005, 1006, 1007};
        int[] unknownCodes = {2000, 2001, 2002, 2003, 2004, 2005, 2006};
        int[] timeoutCodes = {1050, 1051, 1052, 1053, 1054, 1055, 1056};
        for (int i = 0; i < calls.length; i++) {
            AlertDialog resp = show(ApiErrorType.API_RESP_ERROR, calls[i]);
            assertEquals("連線失敗", shadowOf(resp).getTitle().toString());
            assertEquals("在載入網頁時遇到問題，請稍候重試\n(代碼:" + respCodes[i] + ")", shadowOf(resp).getMessage().toString());
            AlertDialog unknown = show(ApiErrorType.UNKNOWN, calls[i]);
            assertEquals("連線失敗", shadowOf(unknown).getTitle().toString());
            assertEquals("在載入網頁時遇到問題，請稍候重試\n(代碼:" + unknownCodes[i] + ")", shadowOf(unknown).getMessage().toString());
            AlertDialog timeout = show(ApiErrorType.TIME_OUT, calls[i]);
            assertEquals("網路連線不穩", shadowOf(timeout).getTitle().toString());
            assertEquals("網頁連線時間過長，裝置的網際網路連線不穩或速度過慢\n(代碼:" + timeoutCodes[i] + ")", shadowOf(timeout).getMessage().toString());
            // No-network alerts carry the same code, 1000, whatever call failed.
            AlertDialog offline = show(ApiErrorType.NO_NETWORK, calls[i]);
            assertEquals("網路連線失敗", shadowOf(offline).getTitle().toString());
            assertEquals("目前偵測不到網路，請稍候重試\n(代碼:1000)", shadowOf(offline).getMessage().toString());
        }
    }

    @Test
    public void theAlertIgnoresBackAndHandsEachButtonItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] clicks = {0, 0};
        // The first listener counts into clicks[0] and the second into clicks[1], so the asserts
        // below tell which one the negative button runs.
        new ApiError(ApiErrorType.TIME_OUT).showAlert(activity, CallApiType.GETNEWSCONTENT, (dialog, which) -> clicks[0]++, (dialog, which) -> clicks[1]++);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back is sent as a key-up event, and the dialog must still be showing afterwards.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        assertEquals("重試", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Button clicks are delivered through the main looper, so it is drained before the counts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, clicks[0]);
        assertEquals(1, clicks[1]);
    }
}
