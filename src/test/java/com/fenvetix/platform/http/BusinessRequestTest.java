/*
 * Runs business requests through BusinessRequest, HttpRequest and the async HTTP client against
 * the backend BackendTest provides, and checks what reaches the handler and the user. Each request
 * goes through run, which executes it with a RecordingHandler bound to a bare FragmentActivity and
 * waits until the handler records its end; the handler then holds result, failure, error and
 * progress flags. The cases cover JSON success with analytics events, server refusals, an expired
 * session, malformed bodies, HTTP and socket failures, text, file and byte modes, cookies with
 * global headers, and multipart uploads. Some cases change shared state (connectivity, global
 * headers, the FILE enum constant's target) that later requests see.
 */
package com.fenvetix.platform.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;

import com.avos.avoscloud.AVAnalytics;
import com.fenvetix.core.http.ERequestDataType;
import com.fenvetix.core.http.ERequestMethod;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.HttpResoponseHandler;
import com.fenvetix.dongsheng.R;
import com.fenvetix.library.exception.HttpException;
import com.fenvetix.library.exception.ServerResultDataException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.net.HttpRequestParams$EAccept;
import com.fenvetix.library.net.HttpClient;
import com.fenvetix.library.net.HttpRequestUtil;
import com.fenvetix.platform.activity.login.LoginActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.CommonEncrypt;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.PropertiesUtil;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.request.login.LoginRequestFactory;
import com.fenvetix.testing.BackendTest;
import com.fenvetix.testing.RecordingHandler;

import org.apache.http.client.CookieStore;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Business requests through BusinessRequest, HttpRequest and the async client against the backend stand-in. */
public class BusinessRequestTest extends BackendTest {
    private FragmentActivity activity;

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private RecordingHandler run(BusinessRequest request) throws Exception {
        // The handler shows progress with this text, which lets the tests check progress was shown
        // and then hidden.
        final RecordingHandler handler = new RecordingHandler(activity, "请稍候");
        request.execute(handler);
        // Requests end on the async client's schedule, so waiting on ended is what makes the
        // handler's fields final.
        idleUntil(() -> handler.ended);
        return handler;
    }

    private static BusinessRequestParams params(String... pairs) {
        BusinessRequestParams params = new BusinessRequestParams();
        // Arguments are read as key, value, key, value; params() with none gives empty params.
        for (int i = 0; i < pairs.length; i += 2) {
            params.putParam(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    private static String lastEvent(String event) {
        // Scans from the newest event back, so a repeated event name yields the latest request's
        // record.
        for (int i = AVAnalytics.events.size() - 1; i >= 0; i--) {
            if (AVAnalytics.events.get(i).startsWith("event " + event + " ")) return AVAnalytics.events.get(i);
        }
        return null;
    }

    @Test
    public void returnDataReachesHandlerWithProgressAndDurationEvent() throws Exception {
        // The seed user's password is encrypted as the app sends it, so the backend accepts the
        // login.
        RecordingHandler handler = run(LoginRequestFactory.loginRequest("13800000000", CommonEncrypt.encrypt("abc12345")));

        assertEquals("U0001", ((JSONObject) handler.result).getString("UserId"));
        assertTrue(handler.progressShown);
        // The progress dialog must be gone once the request ends.
        assertFalse(DialogController.getInstance().isShowing);
        String event = lastEvent("requestDuration");
        // The duration event carries the full URL, a success status and a guid.
        assertTrue(event, event.contains("url=" + backend.url() + "common/login.do"));
        assertTrue(event, event.contains("status=success") && event.contains("guid="));
    }

    @Test
    public void tradeErrorShowsServerMessage() throws Exception {
        RecordingHandler handler = run(LoginRequestFactory.loginRequest("13800000000", CommonEncrypt.encrypt("wrong1")));

        // A server refusal arrives as a TradeException with the server's code, and its message is
        // shown as a toast.
        assertEquals("C40020", ((TradeException) handler.failure).errorCode);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(DialogController.getInstance().isShowing);
        // For a refusal the event's status is the server's message, not "success".
        assertTrue(lastEvent("requestDuration").contains("status=用户名或密码错误"));
    }

    @Test
    public void expiredLoginEndsSessionAndOpensLogin() throws Exception {
        login("13800000000", "abc12345");
        // backend.reset() runs after the login, so the next request is answered with TS0002.
        backend.reset();

        RecordingHandler handler = run(CommonRequestFactory.getPushNotice("1"));

        assertEquals("TS0002", ((TradeException) handler.failure).errorCode);
        // TS0002 ends the session and starts the login screen for a result from the current
        // activity.
        assertFalse(ApplicationEx.getInstance().session.loggedIn);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void bodyThatIsNoEnvelopeShowsDataError() throws Exception {
        // The upgrade file's content is "{}", which is JSON but not the expected envelope.
        backend.state("upgrade").put("config/a.json", "{}");

        RecordingHandler handler = run(BusinessRequest.create("common/checkUpgrade.do",
                params("UpgradeFile", "config/a.json", "MKey", "new"), ERequestDataType.JSON, ERequestMethod.POST));

        assertTrue(handler.failure instanceof ServerResultDataException);
        // A malformed body shows a dialog, not a toast, and it is still showing when the handler
        // ends.
        assertTrue(DialogController.getInstance().isShowing);
    }

    @Test
    public void httpFailuresShowNetworkTexts() throws Exception {
        RecordingHandler notFound = run(BusinessRequest.create("common/noSuchPath.do", params(), null, ERequestMethod.POST));
        assertEquals(404, ((HttpException) notFound.failure).statusCode);
        // An unknown path gives HTTP 404 with the general HTTP error toast.
        assertEquals(activity.getString(R.string.plat_http_error), ShadowToast.getTextOfLatestToast());

        // No network: a refused connection (socket error) is 1008, an answer that never comes is 1004.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Port 0 binds a free port; this socket accepts but never sends a reply.
        ServerSocket silent = new ServerSocket(0);
        int closedPort;
        // The port is freed at once, so a connection to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        BusinessRequest refused = CommonRequestFactory.getSmsCodeNoLogin("13800000000", "0", "228201");
        refused.url = "http://127.0.0.1:" + closedPort + "/common/getSMSCodeNoLogin.do";
        // A refused connection gives code 1008.
        assertEquals(1008, ((HttpException) run(refused).failure).statusCode);

        Thread closer = new Thread(() -> {
            // Accepts one connection, reads up to 256 bytes of the request and closes it without
            // writing any reply.
            try (Socket socket = silent.accept()) {
                socket.getInputStream().read(new byte[256]);
            } catch (Exception ignored) {
            }
        });
        closer.start();
        BusinessRequest unanswered = CommonRequestFactory.getSmsCodeNoLogin("13800000000", "0", "228201");
        unanswered.url = "http://127.0.0.1:" + silent.getLocalPort() + "/common/getSMSCodeNoLogin.do";
        // With no reply the client reports 1004, and since no network is active the toast is the
        // network-unavailable text.
        assertEquals(1004, ((HttpException) run(unanswered).failure).statusCode);
        assertEquals(activity.getString(R.string.plat_network_unavailable), ShadowToast.getTextOfLatestToast());
        // The listening socket is closed only after the request has ended.
        silent.close();
    }

    @Test
    public void textModeHandsOnBodyAndError() throws Exception {
        RecordingHandler ok = run(BusinessRequest.create("common/getSMSCodeNoLogin.do",
                params("Mobile", "13800000000", "BusinessType", "0", "BusinessCode", "228201"), ERequestDataType.TEXT, ERequestMethod.POST));
        // In TEXT mode the result is the raw body, which the test parses itself.
        assertEquals("TS0000", new JSONObject((String) ok.result).getString("_ReturnCode"));
        assertNull(ok.error);

        RecordingHandler refused = run(BusinessRequest.create("common/getSMSCodeNoLogin.do",
                params("Mobile", "13700000000", "BusinessType", "0", "BusinessCode", "228201"), ERequestDataType.TEXT, ERequestMethod.POST));
        assertTrue(((String) refused.result).contains("C40002"));
        // Even in TEXT mode a refused body is still passed on as the result, while the refusal
        // also arrives as a TradeException in error.
        assertEquals("C40002", ((TradeException) refused.error).errorCode);
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsToFileAndToBytes() throws Exception {
        backend.state("upgrade").put("config/a.json", "{\"v\":2}");
        File target = new File(activity.getFilesDir(), "config/a.json.zip");
        final File[] delivered = new File[1];
        final boolean[] ended = new boolean[1];
        ERequestDataType type = ERequestDataType.FILE;
        // FILE is an enum constant, so setting its file target changes it for every later use of
        // FILE.
        type.file = target;
        BusinessRequestParams fileParams = params("UpgradeFile", "config/a.json", "MKey", "new");
        // STREAM accept makes the request send "application/octet-stream" as the Accept header.
        fileParams.accept = HttpRequestParams$EAccept.STREAM;
        HttpRequest request = HttpRequest.create(fileParams, type, ERequestMethod.POST);
        request.url = PropertiesUtil.getServerUrl() + "common/checkUpgrade.do";
        request.execute(new HttpResoponseHandler() {
            @Override
            public void onSuccess(File file) {
                delivered[0] = file;
            }

            @Override
            public void onFinish() {
                ended[0] = true;
            }
        });
        idleUntil(() -> ended[0]);

        // The handler receives the same File object that was set as the target.
        assertEquals(target, delivered[0]);
        assertEquals("application/octet-stream", backend.lastCall.headers.get("accept"));
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(target))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("a.json", entry.getName());
            // The stored content is 7 bytes long, so one read of 7 bytes must return all of it.
            byte[] content = new byte[7];
            assertEquals(7, zip.read(content));
            assertArrayEquals("{\"v\":2}".getBytes("UTF-8"), content);
        }

        RecordingHandler bytes = run(BusinessRequest.create("common/checkUpgrade.do",
                params("UpgradeFile", "config/a.json", "MKey", "new"), ERequestDataType.BINARY, ERequestMethod.POST));
        // BINARY mode hands over the raw bytes; "PK" is the zip signature at the start of the
        // archive.
        assertEquals("PK", new String((byte[]) bytes.result, 0, 2, "UTF-8"));
    }

    @Test
    public void cookiesAndGlobalHeadersGoWithEveryRequest() throws Exception {
        // A header set once through HttpRequestUtil goes out with every later request.
        HttpRequestUtil.setHeader("X-Client", "fenvetix-test");
        run(LoginRequestFactory.loginRequest("13800000000", CommonEncrypt.encrypt("abc12345")));

        RecordingHandler notice = run(CommonRequestFactory.getPushNotice("1"));

        assertEquals("系统通知", ((JSONObject) notice.result).getString("Title"));
        assertEquals("fenvetix-test", backend.lastCall.headers.get("x-client"));
        // Cookies live in the shared client's "http.cookie-store", so the login's cookie is sent
        // with the next request.
        CookieStore cookies = (CookieStore) HttpClient.getInstance().httpContext.getAttribute("http.cookie-store");
        assertEquals(Backend.COOKIE, cookies.getCookies().get(0).getName());
    }

    @Test
    public void multipartSendsTextAndFileParts() throws Exception {
        BusinessRequestParams multipart = params("PushToken", "push-token", "ObjectId", "object-2");
        multipart.multipart = true;
        // multipart must be set for the file part to go out as a separate upload part next to the
        // text parameters.
        multipart.putFile("Photo", new ByteArrayInputStream(new byte[] {1, 2, 3}), "front.jpg");

        RecordingHandler handler = run(BusinessRequest.create("common/upPushToken.do", multipart, ERequestDataType.JSON, ERequestMethod.POST));

        assertNull(handler.failure);
        // The backend stores the push token under the ObjectId sent with it.
        assertEquals("push-token", backend.state("common").getJSONObject("pushTokens").getJSONObject("object-2").getString("PushToken"));
        assertEquals("front.jpg", backend.lastCall.files.get("Photo").fileName);
        // The file part arrives with its file name and its exact three bytes.
        assertArrayEquals(new byte[] {1, 2, 3}, backend.lastCall.files.get("Photo").data);
    }
}
