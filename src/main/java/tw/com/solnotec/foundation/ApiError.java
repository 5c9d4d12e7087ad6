/*
 * Wraps an error category and turns it into a modal alert for a failed request. The title depends
 * only on the category. The message text and its numeric code depend on both the category and the
 * request type passed in. showAlert offers leave and retry buttons, while showRetryAlert offers
 * only retry. Both dialogs ignore outside touches and the back key, so a button click is the only
 * way to close them.
 */
package tw.com.solnotec.foundation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.Serializable;

import tw.com.solnotec.Enum.ApiErrorType;
import tw.com.solnotec.Enum.CallApiType;

public class ApiError implements Serializable {
    /**
     * Category that drives every title, message and code; it is set only in the constructor.
     */
    ApiErrorType apiErrorType;

    public ApiError(ApiErrorType apiErrorType) {
        this.apiErrorType = apiErrorType;
    }

    /**
     * The positive button is labelled leave and the negative one retry; each passed listener runs
     * on its click.
     */
    public void showAlert(Activity activity, CallApiType callApiType, DialogInterface.OnClickListener onLeaveListener, DialogInterface.OnClickListener onRetryListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getErrorTitle());
        builder.setMessage(getErrorMessage(callApiType));
        builder.setPositiveButton("離開", onLeaveListener);
        builder.setNegativeButton("重試", onRetryListener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Consume the back key so the dialog can only be closed by its buttons
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK);
        dialog.show();
    }

    /**
     * Same dialog as showAlert without a leave button, so the user can only retry.
     */
    public void showRetryAlert(Activity activity, CallApiType callApiType, DialogInterface.OnClickListener onRetryListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getErrorTitle());
        builder.setMessage(getErrorMessage(callApiType));
        builder.setNegativeButton("重試", onRetryListener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Consume the back key so the dialog can only be closed by its button
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK);
        dialog.show();
    }

    /**
     * API_RESP_ERROR and UNKNOWN share a title; any other category value gets an empty title.
     */
    private String getErrorTitle() {
        switch (this.apiErrorType) {
            case NO_NETWORK:
                return "網路連線失敗";
            case API_RESP_ERROR:
            case UNKNOWN:
                return "連線失敗";
            case TIME_OUT:
                return "網路連線不穩";
            default:
                return "";
        }
    }

    /**
     * NO_NETWORK carries a fixed code 1000 in its text, while the other three categories take
     * their code from getErrorCode. An unmatched category gives an empty message.
     */
    private String getErrorMessage(CallApiType callApiType) {
        switch (this.apiErrorType) {
            case NO_NETWORK:
                return "目前偵測不到網路，請稍候重試\n(代碼:1000)";
            case API_RESP_ERROR:
                return "在載入網頁時遇到問題，請稍候重試\n(代碼:" + getErrorCode(callApiType) + ")";
            case UNKNOWN:
                return "在載入網頁時遇到問題，請稍候重試\n(代碼:" + getErrorCode(callApiType) + ")";
            case TIME_OUT:
                return "網頁連線時間過長，裝置的網際網路連線不穩或速度過慢\n(代碼:" + getErrorCode(callApiType) + ")";
            default:
                return "";
        }
    }

    /**
     * Codes are grouped by category: API_RESP_ERROR gives 1001 to 1007, UNKNOWN gives 2000 to
     * 2006, and TIME_OUT gives 1050 to 1056. Within each group they follow the request order
     * channel news, channel list, news content, dynamic menu, static menu, search, login. For
     * example TIME_OUT on GETNEWSCONTENT returns 1052. An unlisted request type returns -1, which
     * then shows in the message as (代碼:-1).
     */
    private int getErrorCode(CallApiType callApiType) {
        ApiErrorType errorType = this.apiErrorType;
        // Returns 1000 for every request type, matching the code written into the NO_NETWORK
        // message.
        if (errorType == ApiErrorType.NO_NETWORK) {
            return 1000;
        }
        if (errorType == ApiErrorType.API_RESP_ERROR) {
            if (callApiType == CallApiType.GETCHANNELNEWS) {
                return 1001;
            }
            if (callApiType == CallApiType.GETCHANNELLIST) {
                return 1002;
            }
            if (callApiType == CallApiType.GETNEWSCONTENT) {
                return 1003;
            }
            if (callApiType == CallApiType.GETDYNAMICMENULIST) {
                return 1004;
            }
            if (callApiType == CallApiType.GETSTATICMENULIST) {
                return 1005;
            }
            if (callApiType == CallApiType.POSTNEWSSEARCH) {
                return 1006;
            }
            return callApiType == CallApiType.POSTLOGIN ? 1007 : -1;
        } else if (errorType == ApiErrorType.UNKNOWN) {
            if (callApiType == CallApiType.GETCHANNELNEWS) {
                return 2000;
            }
            if (callApiType == CallApiType.GETCHANNELLIST) {
                return 2001;
            }
            if (callApiType == CallApiType.GETNEWSCONTENT) {
                return 2002;
            }
            if (callApiType == CallApiType.GETDYNAMICMENULIST) {
                return 2003;
            }
            if (callApiType == CallApiType.GETSTATICMENULIST) {
                return 2004;
            }
            if (callApiType == CallApiType.POSTNEWSSEARCH) {
                return 2005;
            }
            return callApiType == CallApiType.POSTLOGIN ? 2006 : -1;
        } else if (errorType != ApiErrorType.TIME_OUT) {
            return -1;
        } else {
            if (callApiType == CallApiType.GETCHANNELNEWS) {
                return 1050;
            }
            if (callApiType == CallApiType.GETCHANNELLIST) {
                return 1051;
            }
            if (callApiType == CallApiType.GETNEWSCONTENT) {
                return 1052;
            }
            if (callApiType == CallApiType.GETDYNAMICMENULIST) {
                return 1053;
            }
            if (callApiType == CallApiType.GETSTATICMENULIST) {
                return 1054;
            }
            if (callApiType == CallApiType.POSTNEWSSEARCH) {
                return 1055;
            }
            return callApiType == CallApiType.POSTLOGIN ? 1056 : -1;
        }
    }
}
