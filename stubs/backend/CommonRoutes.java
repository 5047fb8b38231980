/*
 * Stand-in for the app's server (not the real one): the common paths of CommonRequestFactory and
 * LoginRequestFactory: SMS codes (logged in and not), login, open wallet, push token and push notice, lottery
 * token; and the upgrade check (checkURL of main.upgrade). Device authorisation is LoginRoutes'.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CommonRoutes implements Backend.Routes {
    /** BusinessCode of the SMS code for registering: the only logged-in path used before a login. */
    private static final String REGISTER = "228001";
    /** BusinessCode of the SMS code for a forgotten password (not logged in). */
    private static final String FORGET_PASSWORD = "228201";

    public void register(Backend backend) {
        backend.route("common/getSMSCode.do", call -> {
            String mobile = mobile(call);
            String business = call.required("BusinessCode");
            if (REGISTER.equals(business)) {
                if (backend.users().has(mobile)) throw new Backend.Fail("C40001", "该手机号已注册");
            } else {
                call.user();
            }
            return sendCode(backend, call, mobile, business);
        });

        backend.route("common/getSMSCodeNoLogin.do", call -> {
            String mobile = mobile(call);
            String business = call.required("BusinessCode");
            if (FORGET_PASSWORD.equals(business) && !backend.users().has(mobile))
                throw new Backend.Fail("C40002", "该手机号未注册");
            return sendCode(backend, call, mobile, business);
        });

        backend.route("common/verifySMSCode.do", call -> {
            String business = call.required("BusinessCode");
            if (!REGISTER.equals(business)) call.user();
            return verifyCode(backend, call, business);
        });

        backend.route("common/verifySMSCodeNologin.do", call -> verifyCode(backend, call, call.required("BusinessCode")));

        // The password arrives encrypted by the app's CommonEncrypt. DeviceAuth: the user has an authorised device.
        backend.route("common/login.do", call -> {
            String name = call.required("LoginName");
            JSONObject user = backend.users().optJSONObject(name);
            if (user == null || !user.optString("password").equals(LoginRoutes.password(call.required("Password"))))
                throw new Backend.Fail("C40020", "用户名或密码错误");
            call.login(name);
            JSONObject data = new JSONObject(user.toString());
            data.remove("password");
            data.remove("devices");
            if (!data.has("UserId")) data.put("UserId", name);
            if (!data.has("Mobile")) data.put("Mobile", name);
            JSONArray devices = user.optJSONArray("devices");
            data.put("DeviceAuth", devices != null && devices.length() > 0 ? "1" : "0");
            return data;
        });

        backend.route("common/openWallet.do", call -> {
            JSONObject user = call.user();
            if ("1".equals(user.optString("WalletOpened"))) throw new Backend.Fail("W00001", "钱包已开通");
            user.put("WalletOpened", "1");
            return new JSONObject().put("WalletOpened", "1");
        });

        backend.route("common/upPushToken.do", call -> {
            JSONObject token = new JSONObject().put("PushToken", call.required("PushToken"));
            if (call.loginName() != null) token.put("LoginName", call.loginName());
            backend.state("common").getJSONObject("pushTokens").put(call.required("ObjectId"), token);
            return new JSONObject();
        });

        backend.route("common/getPushNotice.do", call -> {
            call.user();
            JSONObject notice = backend.state("common").getJSONObject("pushNotices").optJSONObject(call.required("id"));
            if (notice == null) throw new Backend.Fail("P00001", "消息不存在");
            return notice;
        });

        // checkURL of main.upgrade and of its config entries: a zip holding the newer file, or an empty body
        // when the app's copy (MKey, its MD5) is the latest.
        backend.route("common/checkUpgrade.do", call -> {
            String name = call.required("UpgradeFile");
            byte[] data = latest(backend, name);
            if (data == null || md5(data).equals(call.param("MKey"))) return new Backend.Raw(new byte[0], "application/zip");
            return new Backend.Raw(zip(name.substring(name.lastIndexOf('/') + 1), data), "application/zip");
        });

        // A new token of a known merchant for the logged-in user.
        backend.route("lottery/getTokenId.do", call -> {
            JSONObject user = call.user();
            String merchant = call.required("MerchantNo");
            if (!backend.state("common").getJSONObject("merchants").has(merchant))
                throw new Backend.Fail("L00001", "商户不存在");
            String token = Long.toHexString(Double.doubleToLongBits(Math.random()));
            backend.state("common").getJSONObject("lotteryTokens").put(token,
                    new JSONObject().put("MerchantNo", merchant).put("LoginName", user.getString("LoginName")));
            return new JSONObject().put("TokenId", token);
        });
    }

    /**
     * The server's latest version of an upgradable file (UpgradeFile, e.g. "config/main.upgrade"): the text
     * under that name in state "upgrade" (a binary file such as a web bundle as {"base64": ...}), else the
     * readable file the build leaves under target/assets beside the zips (property backend.assets), else none.
     */
    private static byte[] latest(Backend backend, String name) throws IOException {
        JSONObject binary = backend.state("upgrade").optJSONObject(name);
        if (binary != null) return Base64.getDecoder().decode(binary.optString("base64"));
        String text = backend.state("upgrade").optString(name, null);
        if (text != null) return text.getBytes(StandardCharsets.UTF_8);
        File file = new File(System.getProperty("backend.assets", "target/assets"), name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    private static byte[] zip(String entry, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(data);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** The parameter Mobile, a mainland mobile number. */
    static String mobile(Backend.Call call) {
        String mobile = call.required("Mobile");
        if (!mobile.matches("1[3-9]\\d{9}")) throw new Backend.Fail("C40007", "手机号码格式错误");
        return mobile;
    }

    /** Issues the code (written to the log as "sms <mobile> <code>") and remembers its BusinessCode. */
    private static JSONObject sendCode(Backend backend, Backend.Call call, String mobile, String business) throws Exception {
        backend.issueCode("sms", mobile);
        call.session.put("smsBusiness:" + mobile, business);
        return new JSONObject();
    }

    /** The code sent to the mobile for this BusinessCode in this session; used up when it matches. */
    private static JSONObject verifyCode(Backend backend, Backend.Call call, String business) throws Exception {
        String mobile = mobile(call);
        String code = call.required("SMSCode");
        if (!business.equals(call.session.optString("smsBusiness:" + mobile)) || !backend.checkCode("sms", mobile, code))
            throw new Backend.Fail("F40001", "短信验证码错误");
        call.session.remove("smsBusiness:" + mobile);
        call.session.put("verifiedSms:" + mobile, code);
        return new JSONObject();
    }
}
