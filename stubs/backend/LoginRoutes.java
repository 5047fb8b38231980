/*
 * Stand-in for the app's server (not the real one): the paths of the login module screens: register,
 * captcha image, mobile check, reset password, device authorisation, security questions. Login and SMS
 * codes are CommonRoutes'. Passwords arrive encrypted by the app's CommonEncrypt (RSA with the server's
 * public key); password(...) reads them with the private key below.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Random;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class LoginRoutes implements Backend.Routes {
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAJM/kedyIW9YcVSBtLkyC9pn0+l5/35MlOYf3fFllKf/1YyY/Zav4WQ3EsDR7ciZ3jVv9V6r+8O9D4E6EcVgxlo3Z9nxsMvFtjy+TQolw8H4mQeORUTAHXnxPlqINaHmqdh92A3iElKVyN7uaMrQWes5YOB0XNUlGzp+pxJcWuQBAgMBAAECgYAh/VKYsme1ZB0E/MvS1BKYX88y3c50QQk99a0tw90EyrFouwgOeJr2nx/dEpho7du1ShrBt8Ft9X5WvijL/wLKBQDR+qQA4k8wGr4hsZMTbB0WrOZdrXy9No09ubZaE7B5FAcsbu4mwzZX/+uc6075G12D6zbzqc/lyH2Kzvsz4QJBAO0n2tCqcQfThwOoBXJ7O4Z5rMX2lfVEFdIzfzGCf3KA/hvoRM0VXHBWnPOApPJQuyB1pSG2kbTYs4ZxToYfBksCQQCe8tkqIRmEnpLnfA8hIS5UD1Uyw73BD6HMSOxHVUDhGIbp2h3/A10Cs/9EoHN1DU9UgjDAQdT1AWrN6nBeDT9jAkEA6PRVRNOn5AAsh7LsZuAWQKoUxQDLnPkcVjavonqFpnx/H/qwWqO5AcCSu76KSFx09BWb99nWlsam0lFKyQSAsQJBAIxcZXs3iYI8SfvS6MVXuMKQW6sdgWaIOFfemZAQb9+WuiSt8Uktnifx7Vyb1/kojMJSyVwthjHpU3iNKzdSuYMCQAQKpC13EZJh683XST5Ef90BdQ4mwJC+2uXhDIhF+pdS65h8rK/wGKiYppCqP4orhLEyElxpQnb7ZVlpudsdsqY=";
    private final Random random = new Random();

    /** The plain text of a password that the app's CommonEncrypt sent, or a Fail when it can't be read. */
    public static String password(String encrypted) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), "UTF-8");
        } catch (Exception e) {
            throw new Backend.Fail("C40005", "密码格式错误");
        }
    }

    public void register(Backend backend) {
        backend.route("common/checkMobile.do", call -> {
            String mobile = CommonRoutes.mobile(call);
            if (backend.users().has(mobile)) throw new Backend.Fail("C40001", "该手机号已注册");
            return new JSONObject();
        });

        backend.route("common/register.do", call -> {
            String mobile = CommonRoutes.mobile(call);
            if (backend.users().has(mobile)) throw new Backend.Fail("C40001", "该手机号已注册");
            String password = newPassword(call);
            smsVerified(call, mobile);
            // The registering device is authorised with the account (it received the SMS code).
            JSONArray devices = new JSONArray();
            if (!call.param("DeviceId").isEmpty()) devices.put(call.param("DeviceId"));
            JSONObject user = new JSONObject().put("LoginName", mobile).put("Mobile", mobile)
                    .put("password", password).put("AgreeProtocol", "1").put("devices", devices);
            backend.users().put(mobile, user);
            return new JSONObject();
        });

        // A new 4-digit captcha for this session, as a PNG; the code goes to the log ("captcha <session> <code>").
        backend.route("common/getCaptcha.do", call -> {
            if (!call.session.has("id")) call.session.put("id", Long.toHexString(random.nextLong()));
            String code = String.format("%04d", random.nextInt(10000));
            call.session.put("captcha", code);
            backend.log("captcha " + call.session.getString("id") + " " + code);
            return new Backend.Raw(captchaImage(code), "image/png");
        });

        // Forget password, first step: the captcha (used up either way) and a registered mobile.
        backend.route("common/verifyMobile.do", call -> {
            String mobile = CommonRoutes.mobile(call);
            String captcha = call.session.optString("captcha", null);
            call.session.remove("captcha");
            if (captcha == null || !captcha.equals(call.param("VerifyCode"))) throw new Backend.Fail("C40003", "图形验证码错误");
            JSONObject user = backend.users().optJSONObject(mobile);
            if (user == null) throw new Backend.Fail("C40002", "该手机号未注册");
            call.session.put("resetMobile", mobile);
            return new JSONObject().put("AuthFlag", user.optString("AuthFlag", "0"));
        });

        backend.route("common/verifyIdCard.do", call -> {
            JSONObject user = resetUser(backend, call);
            if (!user.optString("Identifier").equalsIgnoreCase(call.required("Identifier")))
                throw new Backend.Fail("C40006", "身份证号码不正确");
            return new JSONObject();
        });

        // Only for the mobile that passed verifyMobile in this session.
        backend.route("common/resetPassword.do", call -> {
            JSONObject user = resetUser(backend, call);
            String password = newPassword(call);
            smsVerified(call, user.getString("LoginName"));
            user.put("password", password);
            call.session.remove("resetMobile");
            return new JSONObject();
        });

        // The logged-in user's SMS code for device authorisation (228102) was checked by verifySMSCode.do in
        // this session; this one must be that code (or the unused code itself), then the device joins the user's.
        backend.route("common/deviceAuth.do", call -> {
            JSONObject user = call.user();
            String mobile = user.optString("Mobile", user.optString("LoginName"));
            String verified = call.session.optString("verifiedSms:" + mobile, null);
            if (!call.required("SMSCode").equals(verified) && !backend.checkCode("sms", mobile, call.param("SMSCode")))
                throw new Backend.Fail("F40001", "短信验证码错误");
            call.session.remove("verifiedSms:" + mobile);
            JSONArray devices = user.optJSONArray("devices");
            if (devices == null) user.put("devices", devices = new JSONArray());
            String device = call.required("DeviceId");
            for (int i = 0; i < devices.length(); i++) {
                if (device.equals(devices.optString(i))) return new JSONObject();
            }
            devices.put(device);
            return new JSONObject();
        });

        backend.route("common/getQuestionList.do", call -> {
            call.user();
            return new JSONObject().put("List", backend.state("login").optJSONArray("questions"));
        });
    }

    /** The SMS code sent to the mobile was checked in this session (verifySMSCode.do / ...Nologin.do); used up here. */
    private static void smsVerified(Backend.Call call, String mobile) {
        if (call.session.remove("verifiedSms:" + mobile) == null) throw new Backend.Fail("C40011", "请先验证短信验证码");
    }

    private static JSONObject resetUser(Backend backend, Backend.Call call) throws Exception {
        String mobile = CommonRoutes.mobile(call);
        if (!mobile.equals(call.session.optString("resetMobile"))) throw new Backend.Fail("C40008", "请先验证手机号");
        return backend.users().optJSONObject(mobile);
    }

    /** Password and ConfirmPassword: readable, equal, 6 to 20 characters. */
    private static String newPassword(Backend.Call call) {
        String password = password(call.required("Password"));
        if (!password.equals(password(call.required("ConfirmPassword")))) throw new Backend.Fail("C40009", "两次输入的密码不一致");
        if (password.length() < 6 || password.length() > 20) throw new Backend.Fail("C40010", "密码长度应为6-20位");
        return password;
    }

    /** The digits drawn as seven-segment figures, dark on light, on an image as wide as the code needs. */
    static byte[] captchaImage(String code) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int width = 10 + 20 * code.length();
        BufferedImage image = new BufferedImage(width, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEF3F8));
        g.fillRect(0, 0, width, 36);
        g.setColor(new Color(0x1A237E));
        for (int i = 0; i < code.length(); i++) {
            int s = segments[code.charAt(i) - '0'];
            int x = 8 + i * 20, y = 6;
            if ((s & 1) != 0) g.fillRect(x, y, 12, 3);
            if ((s & 2) != 0) g.fillRect(x + 10, y, 3, 12);
            if ((s & 4) != 0) g.fillRect(x + 10, y + 11, 3, 13);
            if ((s & 8) != 0) g.fillRect(x, y + 21, 12, 3);
            if ((s & 16) != 0) g.fillRect(x, y + 11, 3, 13);
            if ((s & 32) != 0) g.fillRect(x, y, 3, 12);
            if ((s & 64) != 0) g.fillRect(x, y + 10, 12, 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
