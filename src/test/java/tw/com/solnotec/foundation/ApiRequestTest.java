/*
 * Exercises ApiRequest subclasses against the news server. Each request reports to a Handler on
 * the main looper, which checks for message id 7, the id given at construction, and copies every
 * reply Bundle into replies. Tests read the error id, message id, ApiError and body from those
 * bundles, covering rejected parameters, a good answer, the GA log query, the shared Volley queue,
 * a stopped server and an error status.
 */
package tw.com.solnotec.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.NewsApiServer;
import tw.com.solnotec.AppTest;
import tw.com.solnotec.Enum.ApiErrorType;
import tw.com.solnotec.GetChannelList;
import tw.com.solnotec.Idle;
import tw.com.solnotec.GetChannelNews;
import tw.com.solnotec.GetGALog;
import tw.com.solnotec.PostLogin;

public class ApiRequestTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Bundle> replies = new ArrayList<>();
    /**
     * Replies arrive as Messages, and their data is copied because a Message and its Bundle can be
     * recycled after handleMessage returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        assertEquals(7, msg.what);
        replies.add(new Bundle(msg.getData()));
        return true;
    });

    /**
     * Waits until the first reply has arrived and returns it; tests that use this send a single
     * request and read only index 0.
     */
    private Bundle reply() {
        Idle.until(() -> !replies.isEmpty());
        return replies.get(0);
    }

    @Test
    public void missingParametersAreRejectedWithoutAnyCall() {
        // An empty bundle, and a login bundle holding only the user name, are both refused at
        // once: get and post return false, yet each still posts an ERR_PARAMETERS reply with
        // message id 7, which idle() lets through.
        assertFalse(new GetGALog(context, handler, 7).get(new Bundle()));
        Bundle login = new Bundle();
        login.putString(PostLogin.PARA_USERNAME, "amy");
        assertFalse(new PostLogin(context, handler, 7).post(login));
        idle();
        assertEquals(2, replies.size());
        for (Bundle reply : replies) {
            assertEquals(ApiRequest.ERR_PARAMETERS, reply.getInt(ApiRequest.ERROR_ID));
            assertEquals(7, reply.getInt(ApiRequest.MESSAGE_ID));
        }
    }

    @Test
    public void anAnswerComesBackWithItsBody() {
        assertTrue(new GetChannelList(context, handler, 7).get());
        Bundle reply = reply();
        assertEquals(ApiRequest.ERR_NONE, reply.getInt(ApiRequest.ERROR_ID));
        assertTrue(reply.getString(GetChannelList.RET_NEWSLISTJSON).startsWith("[{\"name\":\"即時\""));
    }

    @Test
    public void theGaLogCarriesALongLinkWhole() {
        Bundle log = new Bundle();
        log.putString(GetGALog.PARA_USERNAME, "amy");
        log.putString(GetGALog.PARA_LINK, "https://www.newsportal.example/news/20261202002?from=app");
        assertTrue(new GetGALog(context, handler, 7).get(log));
        assertEquals(ApiRequest.ERR_NONE, reply().getInt(ApiRequest.ERROR_ID));
        // The server records the query it received; the link's own ? and = reach it intact after
        // the u and p parameters.
        assertEquals(Arrays.asList("u=amy&p=https://www.newsportal.example/news/20261202002?from=app"), server.getGaLogs());
    }

    @Test
    public void everyRequestSendsThroughOneQueue() {
        ApiRequest list = new GetChannelList(context, handler, 7);
        ApiRequest news = new GetChannelNews(context, handler, 7);
        // Both subclasses hold the very same Volley queue instance.
        assertSame(list.mVolleyQueue, news.mVolleyQueue);
    }

    @Test
    public void noNetworkIsReportedAsSuch() {
        // With the server down, the reply carries -1 as message id instead of 7, ERR_EXCEPTION as
        // error id, and an ApiError of type NO_NETWORK under API_ERROR.
        NewsApiServer.stop();
        new GetChannelList(context, handler, 7).get();
        Bundle reply = reply();
        assertEquals(-1, reply.getInt(ApiRequest.MESSAGE_ID));
        assertEquals(ApiRequest.ERR_EXCEPTION, reply.getInt(ApiRequest.ERROR_ID));
        assertEquals(ApiErrorType.NO_NETWORK, ((ApiError) reply.getSerializable(ApiRequest.API_ERROR)).apiErrorType);
    }

    @Test
    public void aServerErrorStatusIsAResponseError() {
        // The "none" channel makes the server answer with an error status, which is reported as
        // API_RESP_ERROR, again with message id -1.
        new GetChannelNews(context, handler, 7).get("https://api.newsapp.example/api/News/GetChannelNews/none");
        Bundle reply = reply();
        assertEquals(-1, reply.getInt(ApiRequest.MESSAGE_ID));
        assertEquals(ApiErrorType.API_RESP_ERROR, ((ApiError) reply.getSerializable(ApiRequest.API_ERROR)).apiErrorType);
    }
}
