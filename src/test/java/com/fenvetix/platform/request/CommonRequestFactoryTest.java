/*
 * Drives the SMS, login, device-authorisation, wallet, push and lottery-token requests of
 * CommonRequestFactory and LoginRequestFactory through send() against the backend, and checks each
 * outcome as one code string. code() turns any finished handler into TS0000 on success or the
 * failure's errorCode, so successes and failures are asserted alike. The backend is reset before
 * each test, and login() sets the session cookie that later requests carry, so the steps inside
 * each test depend on their order.
 */
package com.fenvetix.platform.request;

import com.fenvetix.library.exception.TradeException;
import com.fenvetix.platform.common.CommonEncrypt;
import com.fenvetix.platform.request.login.LoginRequestFactory;
import com.fenvetix.testing.BackendTest;
import com.fenvetix.testing.RecordingHandler;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The requests of CommonRequestFactory and LoginRequestFactory reach the backend stand-in and come back. */
public class CommonRequestFactoryTest extends BackendTest {
    /**
     * Returns TS0000 when failure is null, else the errorCode of the failure cast to
     * TradeException; a failure of any other type ends the test with a ClassCastException.
     */
    private static String code(RecordingHandler handler) {
        return handler.failure == null ? "TS0000" : ((TradeException) handler.failure).errorCode;
    }

    @Test
    public void smsCodesWithAndWithoutLogin() throws Exception {
        // register (not logged in): a new mobile
        assertEquals("TS0000", code(send(CommonRequestFactory.getSmsCode("13700000000", "0", "228001"))));
        // A malformed code is refused with F40001 before the real one is tried.
        assertEquals("F40001", code(send(CommonRequestFactory.verifySmsCode("13700000000", "000000x", "0", "228001"))));
        // smsCode reads the code the backend last sent to this number, so the getSmsCode above
        // must have run first.
        assertEquals("TS0000", code(send(CommonRequestFactory.verifySmsCode("13700000000", smsCode("13700000000"), "0", "228001"))));

        // forgotten password: a registered mobile; a code is used once
        assertEquals("C40002", code(send(CommonRequestFactory.getSmsCodeNoLogin("13700000000", "0", "228201"))));
        // No assertion here: this send only makes the backend issue the code that smsCode reads
        // next.
        send(CommonRequestFactory.getSmsCodeNoLogin("13800000000", "0", "228201"));
        String sms = smsCode("13800000000");
        assertEquals("TS0000", code(send(CommonRequestFactory.verifySmsCodeNoLogin("13800000000", sms, "0", "228201"))));
        // Verifying the same code a second time gives F40001, the same answer as a wrong code.
        assertEquals("F40001", code(send(CommonRequestFactory.verifySmsCodeNoLogin("13800000000", sms, "0", "228201"))));

        // device authorisation needs the login
        assertEquals("TS0002", code(send(CommonRequestFactory.getSmsCode("13800000000", "0", "228102"))));
        // The login sets the session, after which the request that gave TS0002 just above
        // succeeds.
        login("13800000000", "abc12345");
        assertEquals("TS0000", code(send(CommonRequestFactory.getSmsCode("13800000000", "0", "228102"))));
        // The code issued under 228102 is refused when verified with 228203.
        assertEquals("F40001", code(send(CommonRequestFactory.verifySmsCode("13800000000", smsCode("13800000000"), "0", "228203"))));
    }

    @Test
    public void loginDeviceAuthAndOpenWallet() throws Exception {
        // login() returns the raw answer JSON, and a first login reports DeviceAuth "0".
        assertEquals("0", login("13900000000", "abc12345").getString("DeviceAuth"));

        send(CommonRequestFactory.getSmsCode("13900000000", "0", "228102"));
        assertEquals("TS0000", code(send(LoginRequestFactory.deviceAuthRequest("device-1", smsCode("13900000000"), "Pixel"))));
        // Logs in again through send rather than login() to read DeviceAuth, which is "1" once the
        // authorisation above succeeded.
        RecordingHandler again = send(LoginRequestFactory.loginRequest("13900000000", CommonEncrypt.encrypt("abc12345")));
        assertEquals("1", ((JSONObject) again.result).getString("DeviceAuth"));

        assertEquals("TS0000", code(send(LoginRequestFactory.openWalletRequest())));
        // Opening the wallet succeeds once; a second attempt gives W00001.
        assertEquals("W00001", code(send(LoginRequestFactory.openWalletRequest())));
    }

    @Test
    public void pushTokenNoticeAndLotteryToken() throws Exception {
        // Sent with no login; the backend stores the token in its common state under the object
        // id, as the next assertion reads back.
        assertEquals("TS0000", code(send(CommonRequestFactory.upPushToken("push-token", "object-1"))));
        assertEquals("push-token", backend.state("common").getJSONObject("pushTokens")
                .getJSONObject("object-1").getString("PushToken"));

        login("13800000000", "abc12345");
        RecordingHandler notice = send(CommonRequestFactory.getPushNotice("1"));
        // lastCall holds the most recent request, so this checks that getPushNotice goes out as
        // GET.
        assertEquals("GET", backend.lastCall.method);
        assertEquals("欢迎使用", ((JSONObject) notice.result).getString("Content"));
        assertEquals("P00001", code(send(CommonRequestFactory.getPushNotice("9"))));

        // The TokenId from the answer is then looked up as a key in the backend's lotteryTokens,
        // so the token returned is the one stored.
        String token = ((JSONObject) send(CommonRequestFactory.getTokenId("M0001")).result).getString("TokenId");
        assertNotNull(backend.state("common").getJSONObject("lotteryTokens").optJSONObject(token));
        RecordingHandler unknown = send(CommonRequestFactory.getTokenId("M9999"));
        assertEquals("L00001", code(unknown));
        // A failed request leaves result null.
        assertNull(unknown.result);
    }
}
