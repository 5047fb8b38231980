/*
 * Stand-in for the app's server (not the real one): the WEB area's paths. The payment gateway of the
 * fenvetix://pay deep link (/gateway.do, orders by AuthToken), the real-name verification with a bank card
 * (card lookup, the user's real-name data, SMS code to the card's bank mobile, verification), the balance
 * inquiry of a swiped card (common/queryBalance.do, PIN block ISO 9564 format 0) and the transfer mobile check.
 * State: seed key "web" with "orders" (by AuthToken), "cards" (bank records by card number) and "realname"
 * (by login name, written by a verification).
 */
package backend;

import org.json.JSONObject;

import java.util.UUID;

public class WebRoutes implements Backend.Routes {

    public void register(Backend backend) {
        backend.route("gateway.do", call -> {
            JSONObject order = backend.state("web").getJSONObject("orders").optJSONObject(call.required("AuthToken"));
            if (order == null || !order.optString("Service").equals(call.param("Service")))
                throw new Backend.Fail("G00001", "订单不存在或已失效");
            return new JSONObject(order.toString());
        });

        backend.route("realname/queryCardInfo.do", call -> {
            call.user();
            JSONObject card = card(backend, call.required("AccountNo"));
            JSONObject data = new JSONObject();
            for (String key : new String[]{"AccountNo", "BankName", "BankCode", "AccountType", "SupportSMS", "LogoName"})
                data.put(key, card.optString(key));
            return data;
        });

        backend.route("realname/queryAuthInfo.do", call -> {
            JSONObject user = call.user();
            JSONObject verified = backend.state("web").getJSONObject("realname").optJSONObject(call.loginName());
            JSONObject source = verified != null ? verified : user;
            return new JSONObject().put("Identifier", source.optString("Identifier"))
                    .put("CustName", source.optString("CustName")).put("AuthFlag", source.optString("AuthFlag", "0"));
        });

        backend.route("realname/sendSMSCode.do", call -> {
            call.user();
            JSONObject card = card(backend, call.required("AccountNo"));
            String mobile = call.required("MobileNo");
            if (!mobile.equals(card.optString("MobileNo"))) throw new Backend.Fail("R00002", "手机号与银行预留手机号不一致");
            String sid = UUID.randomUUID().toString().replace("-", "");
            call.session.put("realnameSid", sid).put("realnameCard", card.optString("AccountNo"));
            backend.issueCode("sms", mobile);
            return new JSONObject().put("Sid", sid);
        });

        backend.route("realname/verify.do", call -> {
            call.user();
            JSONObject card = card(backend, call.required("AccountNo"));
            if (!call.required("Sid").equals(call.session.optString("realnameSid"))
                    || !card.optString("AccountNo").equals(call.session.optString("realnameCard")))
                throw new Backend.Fail("R00003", "请先获取验证码");
            if (!backend.checkCode("sms", card.optString("MobileNo"), call.required("SMSCode")))
                throw new Backend.Fail("R00004", "验证码错误");
            if (!call.required("CustName").equals(card.optString("HolderName"))
                    || !call.required("Identifier").equalsIgnoreCase(card.optString("Identifier")))
                throw new Backend.Fail("R00005", "持卡人信息与银行预留信息不一致");
            call.session.remove("realnameSid");
            backend.state("web").getJSONObject("realname").put(call.loginName(), new JSONObject()
                    .put("CustName", card.optString("HolderName")).put("Identifier", card.optString("Identifier"))
                    .put("AuthFlag", "1").put("AccountNo", card.optString("AccountNo")));
            return new JSONObject();
        });

        backend.route("common/queryBalance.do", call -> {
            call.user();
            JSONObject card = card(backend, call.required("Pan"));
            if (!call.required("Track2").equals(card.optString("Track2"))) throw new Backend.Fail("Q00002", "卡片信息有误");
            if (!card.optString("Pin").equals(pin(call.required("Pinkey"), card.optString("AccountNo"))))
                throw new Backend.Fail("Q00003", "密码错误");
            String no = card.optString("AccountNo");
            return new JSONObject().put("AccountNo", no).put("AccountType", card.optString("AccountType"))
                    .put("BankName", card.optString("BankName")).put("BankCode", card.optString("BankCode"))
                    .put("SignFlag", card.optString("SignFlag")).put("Amount", card.optString("Balance"))
                    .put("BankCardNo", no.substring(0, 6) + "******" + no.substring(no.length() - 4));
        });

        backend.route("transfer/mobileCheck.do", call -> {
            call.user();
            JSONObject payee = backend.users().optJSONObject(call.required("Mobile"));
            if (payee == null) throw new Backend.Fail("T00001", "该手机号未开通钱包");
            return new JSONObject().put("Mobile", payee.optString("Mobile")).put("CustomerName", payee.optString("CustomerName"));
        });
    }

    private static JSONObject card(Backend backend, String accountNo) {
        JSONObject card = backend.state("web").optJSONObject("cards").optJSONObject(accountNo.replace(" ", ""));
        if (card == null) throw new Backend.Fail("R00001", "不支持该银行卡");
        return card;
    }

    /** The PIN of an ISO 9564 format 0 PIN block, or "" when the block is not one for this card. */
    static String pin(String block, String pan) {
        if (!block.matches("[0-9A-Fa-f]{16}")) return "";
        String digits = pan.substring(0, pan.length() - 1);
        String panField = "0000" + digits.substring(digits.length() - 12);
        StringBuilder field = new StringBuilder();
        for (int i = 0; i < 16; i++)
            field.append(Character.forDigit(Character.digit(block.charAt(i), 16) ^ Character.digit(panField.charAt(i), 16), 16));
        int length = Character.digit(field.charAt(1), 16);
        if (field.charAt(0) != '0' || length < 4 || length > 12) return "";
        return field.substring(2, 2 + length);
    }
}
