package tw.com.solnotec;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a screen's content clear of the status and navigation bars.
 */
public class SystemBarUtil {
    /**
     * Pads the view by the system bars' insets each time the window hands them out.
     */
    public static void applySystemBarsPadding(Activity activity, View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // setPadding replaces any padding the layout gave the view, so that padding is lost.
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });
    }
}
