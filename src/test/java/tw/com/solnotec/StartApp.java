package tw.com.solnotec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.NewsApiServer;

/**
 * The app's start here: Robolectric hosts MainActivity (and so CteeMain) against the stand-in
 * news server, prints what the screen shows and writes target/screen.png, and target/menu.png with
 * the side menu open. Not part of the test run; README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static void png(MainActivity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen: " + path);
    }

    @Test
    public void start() throws Exception {
        NewsApiServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView news = activity.findViewById(R.id.newsListView);
        ListView menu = activity.findViewById(R.id.slideMenuList);
        Idle.until(() -> news.getCount() > 10 && menu.getCount() > 5);

        LinearLayout channels = activity.findViewById(R.id.channelLinearLayout);
        StringBuilder out = new StringBuilder("Channels:");
        for (int i = 0; i < channels.getChildCount(); i++) {
            out.append(' ').append(((TextView) channels.getChildAt(i).findViewById(R.id.channelNameTextView)).getText());
        }
        out.append("\nNews:");
        for (int i = 0; i < news.getCount() && i < 8; i++) {
            TextView title = news.getAdapter().getView(i, null, news).findViewById(R.id.newsTitleText);
            out.append("\n  ").append(title.getVisibility() == View.VISIBLE ? title.getText() : "(ad)");
        }
        out.append("\nSide menu:");
        for (int i = 0; i < menu.getCount(); i++) {
            out.append("\n  ").append(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.menuText)).getText());
        }
        System.out.println(out);

        png(activity, "target/screen.png");
        activity.findViewById(R.id.menuImage).performClick();
        AppTest.settle(activity.findViewById(R.id.slideMenuLayout));
        png(activity, "target/menu.png");
    }
}
