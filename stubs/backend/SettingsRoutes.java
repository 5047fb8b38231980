/*
 * Stand-in for the app's server (not the real one): the paths of the settings screens (setting/* and
 * common/device*): login and pay passwords, the pay-password security question, no-password pay, the
 * login phone, the security check, devices, feedback, ID-card audit and service-upgrade applications.
 * Per-user data lives under the "settings" key of seed.json by login name; the login fields (PayPwdSet,
 * PayPwdQuestionSet, NoPwdPay, ...) are kept on the user of "users" so that login returns them.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Iterator;

public class SettingsRoutes implements Backend.Routes {
    /** Wrong login passwords in a row before C40010 (log out and in again). */
    private static final int MAX_PASSWORD_FAILURES = 3;

    public void register(final Backend backend) {
        backend.route("setting/checkPwdInvalid.do", call -> {
            checkLoginPassword(backend, call, "Password");
            return new JSONObject();
        });

        backend.route("setting/updPassword.do", call -> {
            JSONObject user = checkLoginPassword(backend, call, "Password");
            String password = secret(call.required("NewPassword"));
            if (!password.equals(secret(call.required("ConfirmPassword")))) throw new Backend.Fail("C40013", "两次输入的新密码不一致");
            if (password.length() < 6 || password.length() > 20) throw new Backend.Fail("C40014", "密码长度应为6-20位");
            user.put("password", password);
            return new JSONObject();
        });

        backend.route("setting/noPasswordPay.do", call -> {
            JSONObject user = checkLoginPassword(backend, call, "TrsPassword");
            String state = call.required("State");
            String amount = call.required("Amount");
            if (!state.matches("[01]") || !amount.matches("0|100|200|300|500|1000") || (state.equals("1") == amount.equals("0")))
                throw new Backend.Fail("C40015", "免密额度不正确");
            user.put("NoPwdPay", state).put("NoPwdPayAmount", amount);
            return new JSONObject();
        });

        backend.route("setting/setPayPwd.do", call -> {
            JSONObject user = call.user();
            if ("1".equals(user.optString("PayPwdSet"))) throw new Backend.Fail("C40016", "已设置支付密码");
            area(backend, "payPasswords").put(user.getString("LoginName"), payPassword(call, "PayPassword"));
            user.put("PayPwdSet", "1");
            return new JSONObject();
        });

        backend.route("setting/updPayPwd.do", call -> {
            JSONObject user = checkPayPassword(backend, call, "PayPassword");
            area(backend, "payPasswords").put(user.getString("LoginName"), payPassword(call, "NewPayPassword"));
            return new JSONObject();
        });

        backend.route("setting/setPayPwdQuestion.do", call -> {
            JSONObject user = checkPayPassword(backend, call, "PayPassword");
            String questionId = call.required("QuestionId");
            JSONArray questions = backend.state("login").optJSONArray("questions");
            boolean known = false;
            for (int i = 0; questions != null && i < questions.length(); i++) {
                known |= questionId.equals(questions.getJSONObject(i).optString("QuestionId"));
            }
            if (!known) throw new Backend.Fail("C40018", "密保问题不存在");
            area(backend, "questions").put(user.getString("LoginName"),
                    new JSONObject().put("QuestionId", questionId).put("Answer", call.required("Answer")));
            user.put("PayPwdQuestionSet", "1");
            return new JSONObject();
        });

        backend.route("setting/resetPayPwd.do", call -> {
            JSONObject user = call.user();
            JSONObject question = area(backend, "questions").optJSONObject(user.getString("LoginName"));
            if (question == null) throw new Backend.Fail("C40019", "尚未设置密保问题");
            if (!question.getString("QuestionId").equals(call.required("QuestionId"))
                    || !question.getString("Answer").equals(call.required("Answer")))
                throw new Backend.Fail("C40020", "密保问题或答案不正确");
            area(backend, "payPasswords").put(user.getString("LoginName"), payPassword(call, "NewPayPassword"));
            user.put("PayPwdSet", "1");
            return new JSONObject();
        });

        // Pay without entering the pay password: Enable "1"/"0", confirmed by the pay password.
        backend.route("setting/payPwdFree.do", call -> {
            JSONObject user = checkPayPassword(backend, call, "PayPassword");
            String enable = call.required("Enable");
            if (!enable.matches("[01]")) throw new Backend.Fail("TS0001", "参数错误 Enable");
            user.put("NoPwdPay", enable);
            return new JSONObject();
        });

        backend.route("setting/checkIdCard.do", call -> {
            JSONObject user = call.user();
            String identifier = user.optString("Identifier");
            if (identifier.isEmpty() || !identifier.equalsIgnoreCase(call.required("Identifier")))
                throw new Backend.Fail("C40006", "身份证号码不正确");
            call.session.put("idCardChecked", user.getString("LoginName"));
            return new JSONObject();
        });

        // The new phone's SMS code must have passed verifySMSCode.do in this session; the user moves
        // to the new login name with all of the area's data.
        backend.route("setting/updUserMobile.do", call -> {
            JSONObject user = call.user();
            String mobile = CommonRoutes.mobile(call);
            if (!call.session.has("verifiedSms:" + mobile)) throw new Backend.Fail("F40001", "短信验证码校验失败");
            if (backend.users().has(mobile)) throw new Backend.Fail("C40001", "该手机号已注册");
            String old = user.getString("LoginName");
            backend.users().remove(old);
            user.put("LoginName", mobile).put("Mobile", mobile);
            backend.users().put(mobile, user);
            JSONObject settings = backend.state("settings");
            for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                JSONObject byUser = settings.optJSONObject(keys.next());
                if (byUser != null && byUser.has(old)) byUser.put(mobile, byUser.remove(old));
            }
            call.session.remove("verifiedSms:" + mobile);
            call.login(mobile);
            return new JSONObject();
        });

        // 25 points each: real name, avatar (uploaded through common/avatarUpload.do), gesture (as the app reports it), at least one device.
        backend.route("setting/securityCheck.do", call -> {
            JSONObject user = call.user();
            String gesture = "1".equals(call.param("GestureFlag")) ? "1" : "0";
            String auth = "1".equals(user.optString("RealNameAuth")) ? "1" : "0";
            JSONObject avatars = backend.state("tabs").optJSONObject("avatars");
            String avatar = avatars != null && avatars.has(user.getString("LoginName")) ? "1" : "0";
            int devices = devices(user).length();
            int score = 25 * (Integer.parseInt(gesture) + Integer.parseInt(auth) + Integer.parseInt(avatar) + (devices > 0 ? 1 : 0));
            return new JSONObject().put("DeviceCount", String.valueOf(devices)).put("AuthFlag", auth)
                    .put("AvatarFlag", avatar).put("GestureFlag", gesture).put("Score", String.valueOf(score));
        });

        backend.route("common/deviceQuery.do", call -> {
            JSONObject user = call.user();
            JSONArray ids = devices(user);
            JSONObject names = area(backend, "devices");
            JSONArray list = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject info = names.optJSONObject(ids.getString(i));
                list.put(new JSONObject().put("DeviceId", ids.getString(i))
                        .put("DeviceName", info == null ? "Android设备" : info.optString("DeviceName"))
                        .put("DeviceTime", info == null ? "" : info.optString("DeviceTime")));
            }
            return new JSONObject().put("DevicesList", list);
        });

        backend.route("common/deviceDelete.do", call -> {
            JSONArray ids = devices(call.user());
            String id = call.required("DeviceId");
            for (int i = 0; i < ids.length(); i++) {
                if (id.equals(ids.getString(i))) {
                    ids.remove(i);
                    return new JSONObject();
                }
            }
            throw new Backend.Fail("C40021", "设备不存在");
        });

        backend.route("setting/feedBack.do", call -> {
            JSONObject user = call.user();
            String suggestion = call.required("Suggestion");
            if (suggestion.length() > 200) throw new Backend.Fail("C40022", "反馈内容不能超过200字");
            JSONArray feedback = backend.state("settings").optJSONArray("feedback");
            if (feedback == null) backend.state("settings").put("feedback", feedback = new JSONArray());
            feedback.put(new JSONObject().put("LoginName", user.getString("LoginName")).put("Suggestion", suggestion));
            return new JSONObject();
        });

        backend.route("setting/queryUserAuthState.do", call -> {
            JSONObject user = call.user();
            JSONObject audit = area(backend, "audits").optJSONObject(user.getString("LoginName"));
            if (audit == null) {
                audit = new JSONObject().put("AuthState", "NONE").put("AuthFlag", "0").put("AuthRemark", "")
                        .put("CustomerName", user.optString("CustName")).put("Identifier", user.optString("Identifier"))
                        .put("FrontFileName", "").put("BackFileName", "");
            }
            return audit;
        });

        backend.route("setting/getUserIdCardImage.do", call -> {
            call.user();
            JSONObject images = area(backend, "images");
            String front = images.optString(call.required("FrontFileName"), null);
            String back = images.optString(call.required("BackFileName"), null);
            if (front == null || back == null) throw new Backend.Fail("C40023", "证件照片不存在");
            return new JSONObject().put("IdentifierImageFront", front).put("IdentifierImageBack", back);
        });

        // Both sides as files; a new audit starts (APPLY) unless one passed or is under way.
        backend.route("setting/idCardImageUpload.do", call -> {
            JSONObject user = call.user();
            String name = user.getString("LoginName");
            JSONObject audits = area(backend, "audits");
            JSONObject audit = audits.optJSONObject(name);
            String state = audit == null ? "NONE" : audit.optString("AuthState");
            if (state.equals("PASS") || state.equals("APPLY")) throw new Backend.Fail("C40024", "资料审核中或已通过，无需重复提交");
            Backend.Part front = call.files.get("IdentifierImageFront");
            Backend.Part back = call.files.get("IdentifierImageBack");
            if (front == null || back == null || front.data.length == 0 || back.data.length == 0)
                throw new Backend.Fail("C40025", "请上传身份证正反面照片");
            JSONObject images = area(backend, "images");
            String frontName = name + "_front_" + images.length() + ".jpg";
            String backName = name + "_back_" + images.length() + ".jpg";
            images.put(frontName, Base64.getEncoder().encodeToString(front.data));
            images.put(backName, Base64.getEncoder().encodeToString(back.data));
            audits.put(name, new JSONObject().put("AuthState", "APPLY").put("AuthFlag", "0")
                    .put("AuthRemark", "资料已提交，请等待审核")
                    .put("CustomerName", call.required("CustomerName")).put("Identifier", call.required("Identifier"))
                    .put("FrontFileName", frontName).put("BackFileName", backName));
            return new JSONObject();
        });

        backend.route("setting/securityLevelUpQuery.do", call -> {
            JSONObject user = call.user();
            JSONObject apply = area(backend, "upgrades").optJSONObject(user.getString("LoginName"));
            return apply != null ? apply
                    : new JSONObject().put("ApplyState", "NONE").put("ApplyReason", "").put("ReviewRemark", "");
        });

        backend.route("setting/securityLevelUpApply.do", call -> {
            JSONObject user = call.user();
            JSONObject upgrades = area(backend, "upgrades");
            JSONObject apply = upgrades.optJSONObject(user.getString("LoginName"));
            if (apply != null && apply.optString("ApplyState").matches("APPLY|PASS")) throw new Backend.Fail("C40026", "申请审核中或已通过");
            String reason = call.required("ApplyReason");
            if (reason.length() > 200) throw new Backend.Fail("C40022", "申请理由不能超过200字");
            upgrades.put(user.getString("LoginName"), new JSONObject().put("ApplyState", "APPLY")
                    .put("ApplyReason", reason).put("ReviewRemark", ""));
            return new JSONObject();
        });
    }

    /** The settings area's map of one kind (by login name or id), created when missing. */
    private static JSONObject area(Backend backend, String kind) throws Exception {
        return Backend.object(backend.state("settings"), kind);
    }

    private static JSONArray devices(JSONObject user) throws Exception {
        JSONArray devices = user.optJSONArray("devices");
        if (devices == null) user.put("devices", devices = new JSONArray());
        return devices;
    }

    /**
     * A password as the app sends it: encrypted by CommonEncrypt on the password screens, the plain
     * text typed into DialogController's password dialog.
     */
    private static String secret(String value) {
        try {
            return LoginRoutes.password(value);
        } catch (Backend.Fail plain) {
            return value;
        }
    }

    /** The login password in the parameter; wrong ones count, and the third in a row gives C40010. */
    private static JSONObject checkLoginPassword(Backend backend, Backend.Call call, String param) throws Exception {
        JSONObject user = call.user();
        JSONObject failures = area(backend, "passwordFailures");
        String name = user.getString("LoginName");
        if (secret(call.required(param)).equals(user.optString("password"))) {
            failures.remove(name);
            return user;
        }
        int count = failures.optInt(name) + 1;
        failures.put(name, count);
        if (count >= MAX_PASSWORD_FAILURES) throw new Backend.Fail("C40010", "登录密码错误次数过多，请重新登录");
        throw new Backend.Fail("C40009", "登录密码错误，还可以输入" + (MAX_PASSWORD_FAILURES - count) + "次");
    }

    /** A new pay password: 6 digits. */
    private static String payPassword(Backend.Call call, String param) {
        String password = secret(call.required(param));
        if (!password.matches("\\d{6}")) throw new Backend.Fail("C40017", "支付密码须为6位数字");
        return password;
    }

    private static JSONObject checkPayPassword(Backend backend, Backend.Call call, String param) throws Exception {
        JSONObject user = call.user();
        String stored = area(backend, "payPasswords").optString(user.getString("LoginName"), null);
        if (stored == null) throw new Backend.Fail("C40027", "尚未设置支付密码");
        if (!stored.equals(secret(call.required(param)))) throw new Backend.Fail("C40012", "支付密码错误");
        return user;
    }
}
