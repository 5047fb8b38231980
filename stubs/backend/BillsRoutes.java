/*
 * Stand-in for the app's server (not the real one): the credit-card bill paths (credit/*). State
 * under the "bills" key of seed.json:
 * - mailServers: the mailboxes "out there" by address: password, an optional challenge at login
 *   ("image", "sms" or "special" with its special password) and the bills they hold;
 * - banks: InnerBankCode, BankName, Url;
 * - users: by login name, the linked mailboxes {AppEmailKey, Email, BillEmailFlag, job} and the
 *   cards whose bills were removed ("AppEmailKey|CardNo"). job is the import's phase: submitted,
 *   login, parsing, done. The user's bills are those of the mailboxes whose import is done.
 * The import's MessageType codes are the ones the screens read: 1 logging in, 2 logged in,
 * 3 wrong password, 4/5 image code (5 after a wrong one), 6/7 special password (7 after a wrong
 * one), 11/12 SMS code (12 after a wrong one), 1000 bills ready.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

public class BillsRoutes implements Backend.Routes {

    public void register(final Backend backend) {
        backend.route("credit/submitEmail.do", call -> {
            JSONObject user = user(backend, call);
            String email = call.required("Email");
            JSONObject server = backend.state("bills").getJSONObject("mailServers").optJSONObject(email);
            if (server == null) throw new Backend.Fail("M00001", "不支持该邮箱");
            String password = LoginRoutes.password(call.required("Password"));
            JSONObject mailbox = mailboxByEmail(user, email);
            if (mailbox == null) {
                JSONObject bills = backend.state("bills");
                int next = bills.optInt("nextKey", 1);
                bills.put("nextKey", next + 1);
                mailbox = new JSONObject().put("AppEmailKey", "K" + next).put("Email", email);
                user.getJSONArray("mailboxes").put(mailbox);
            }
            mailbox.put("BillEmailFlag", "1").put("job", "submitted").put("passwordOk", server.getString("password").equals(password))
                    .put("challengePassed", !server.has("challenge")).put("wrongAnswer", false);
            return new JSONObject().put("AppEmailKey", mailbox.getString("AppEmailKey"));
        });

        backend.route("credit/emailStateQry.do", call -> {
            JSONObject mailbox = mailboxByKey(user(backend, call), call.required("AppEmailKey"));
            JSONObject server = backend.state("bills").getJSONObject("mailServers").getJSONObject(mailbox.getString("Email"));
            JSONObject answer = new JSONObject();
            switch (mailbox.getString("job")) {
                case "submitted":
                    mailbox.put("job", "login");
                    return answer.put("MessageType", 1).put("Message", "正在登录邮箱");
                case "login":
                    if (!mailbox.getBoolean("passwordOk")) {
                        return answer.put("MessageType", 3).put("Message", "邮箱密码错误");
                    }
                    if (!mailbox.getBoolean("challengePassed")) {
                        boolean again = mailbox.getBoolean("wrongAnswer");
                        String challenge = server.getString("challenge");
                        if ("special".equals(challenge)) {
                            return answer.put("MessageType", again ? 7 : 6);
                        }
                        String code = backend.issueCode("mail", mailbox.getString("AppEmailKey"));
                        if ("sms".equals(challenge)) {
                            return answer.put("MessageType", again ? 12 : 11);
                        }
                        answer.put("MessageType", again ? 5 : 4).put("Data",
                                Base64.getEncoder().encodeToString(LoginRoutes.captchaImage(code)));
                        if (again) answer.put("Message", "验证码错误,请重新输入");
                        return answer;
                    }
                    mailbox.put("job", "parsing");
                    return answer.put("MessageType", 2).put("Message", "登录成功,正在解析账单");
                case "parsing":
                    mailbox.put("job", "done");
                    return answer.put("MessageType", 1000);
                default:
                    return answer.put("MessageType", 1000);
            }
        });

        backend.route("credit/setEmailCode.do", call -> {
            JSONObject mailbox = mailboxInLogin(backend, call);
            boolean right = backend.checkCode("mail", mailbox.getString("AppEmailKey"), call.required("ValidCode"));
            mailbox.put("challengePassed", right).put("wrongAnswer", !right);
            return new JSONObject();
        });

        backend.route("credit/setPassword.json", call -> {
            JSONObject mailbox = mailboxInLogin(backend, call);
            JSONObject server = backend.state("bills").getJSONObject("mailServers").getJSONObject(mailbox.getString("Email"));
            boolean right = server.optString("special").equals(LoginRoutes.password(call.required("IvdPassword")));
            mailbox.put("challengePassed", right).put("wrongAnswer", !right);
            return new JSONObject();
        });

        backend.route("credit/emailStateSetting.do", call -> {
            JSONObject mailbox = mailboxByEmail(user(backend, call), call.required("Email"));
            if (mailbox == null) throw new Backend.Fail("M00002", "邮箱不存在");
            mailbox.put("BillEmailFlag", call.required("BillEmailFlag"));
            return new JSONObject();
        });

        backend.route("credit/queryCreditEmail.do", call -> {
            String flag = call.required("BillEmailFlag");
            JSONArray list = new JSONArray();
            JSONArray mailboxes = user(backend, call).getJSONArray("mailboxes");
            for (int i = 0; i < mailboxes.length(); i++) {
                JSONObject mailbox = mailboxes.getJSONObject(i);
                if (flag.equals(mailbox.optString("BillEmailFlag"))) {
                    list.put(new JSONObject().put("AppEmailKey", mailbox.getString("AppEmailKey")).put("Email", mailbox.getString("Email")));
                }
            }
            return new JSONObject().put("EmailList", list);
        });

        backend.route("credit/resetEmail.do", call -> {
            JSONObject mailbox = mailboxByKey(user(backend, call), call.required("AppEmailKey"));
            if (!"done".equals(mailbox.getString("job"))) throw new Backend.Fail("M00004", "邮箱尚未导入");
            return new JSONObject();
        });

        // The bills of each mailbox dated after its LastDate (yyyyMMdd, "" = all).
        backend.route("credit/billsQry.do", call -> {
            JSONObject user = user(backend, call);
            JSONArray emailList = new JSONArray(call.required("EmailList"));
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
            JSONArray found = new JSONArray();
            for (int i = 0; i < emailList.length(); i++) {
                JSONObject entry = emailList.getJSONObject(i);
                JSONObject mailbox = mailboxByKey(user, entry.getString("AppEmailKey"));
                if (!"done".equals(mailbox.getString("job"))) throw new Backend.Fail("M00004", "邮箱尚未导入");
                String lastDate = entry.optString("LastDate");
                for (JSONObject bill : bills(backend, user)) {
                    String billDay = day.format(new Date(Long.parseLong(bill.getString("BillDate"))));
                    if (bill.getString("AppEmailKey").equals(mailbox.getString("AppEmailKey"))
                            && (lastDate.isEmpty() || billDay.compareTo(lastDate) > 0)) {
                        found.put(withoutSheet(bill));
                    }
                }
            }
            return new JSONObject().put("BillList", found);
        });

        backend.route("credit/billsQryByAcNo.do", call -> {
            JSONObject user = user(backend, call);
            JSONArray cards = new JSONArray(call.required("List"));
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i);
                for (JSONObject bill : bills(backend, user)) {
                    if (bill.optString("BankId").equals(card.optString("BankId")) && bill.optString("CardNo").equals(card.optString("TailNo"))) {
                        found.add(withoutSheet(bill));
                    }
                }
            }
            found.sort((a, b) -> Long.compare(Long.parseLong(b.optString("BillDate")), Long.parseLong(a.optString("BillDate"))));
            return new JSONObject().put("ResultList", new JSONArray(found));
        });

        backend.route("credit/billQry.do", call -> withoutSheet(bill(backend, user(backend, call), call.required("BillId"))));

        backend.route("credit/shoppingListQry.do", call ->
                new JSONObject().put("ShoppingSheet", bill(backend, user(backend, call), call.required("BillId")).optJSONArray("ShoppingSheet")));

        backend.route("credit/creditCardRemove.do", call -> {
            JSONObject user = user(backend, call);
            String cardNo = call.required("CreditCardNo");
            String key = call.required("AppEmailKey");
            boolean found = false;
            for (JSONObject bill : bills(backend, user)) {
                found |= cardNo.equals(bill.optString("CardNo")) && key.equals(bill.optString("AppEmailKey"));
            }
            if (!found) throw new Backend.Fail("M00005", "没有这张卡的账单");
            user.getJSONArray("removed").put(key + "|" + cardNo);
            return new JSONObject();
        });

        backend.route("credit/banksQry.do", call -> {
            String bankId = call.param("BankId");
            JSONArray banks = backend.state("bills").getJSONArray("banks");
            JSONArray list = new JSONArray();
            for (int i = 0; i < banks.length(); i++) {
                JSONObject bank = banks.getJSONObject(i);
                if (bankId.isEmpty() || bankId.equals(bank.getString("InnerBankCode"))) list.put(bank);
            }
            return new JSONObject().put("BankList", list);
        });
    }

    /** The logged-in user's bill data, created empty. */
    private static JSONObject user(Backend backend, Backend.Call call) throws Exception {
        String name = call.user().getString("LoginName");
        JSONObject users = Backend.object(backend.state("bills"), "users");
        JSONObject user = users.optJSONObject(name);
        if (user == null) {
            user = new JSONObject().put("mailboxes", new JSONArray()).put("removed", new JSONArray());
            users.put(name, user);
        }
        return user;
    }

    private static JSONObject mailboxByEmail(JSONObject user, String email) throws Exception {
        JSONArray mailboxes = user.getJSONArray("mailboxes");
        for (int i = 0; i < mailboxes.length(); i++) {
            if (email.equals(mailboxes.getJSONObject(i).getString("Email"))) return mailboxes.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject mailboxByKey(JSONObject user, String key) throws Exception {
        JSONArray mailboxes = user.getJSONArray("mailboxes");
        for (int i = 0; i < mailboxes.length(); i++) {
            if (key.equals(mailboxes.getJSONObject(i).getString("AppEmailKey"))) return mailboxes.getJSONObject(i);
        }
        throw new Backend.Fail("M00003", "邮箱不存在");
    }

    private static JSONObject mailboxInLogin(Backend backend, Backend.Call call) throws Exception {
        JSONObject mailbox = mailboxByKey(user(backend, call), call.required("AppEmailKey"));
        if (!"login".equals(mailbox.getString("job")) || mailbox.getBoolean("challengePassed")) {
            throw new Backend.Fail("M00006", "当前无需验证");
        }
        return mailbox;
    }

    /** The bills of the user's imported mailboxes, each with its AppEmailKey, less the removed cards. */
    private static List<JSONObject> bills(Backend backend, JSONObject user) throws Exception {
        List<JSONObject> bills = new ArrayList<>();
        JSONArray mailboxes = user.getJSONArray("mailboxes");
        JSONArray removed = user.getJSONArray("removed");
        for (int i = 0; i < mailboxes.length(); i++) {
            JSONObject mailbox = mailboxes.getJSONObject(i);
            if (!"done".equals(mailbox.getString("job"))) continue;
            String key = mailbox.getString("AppEmailKey");
            JSONArray mailBills = backend.state("bills").getJSONObject("mailServers")
                    .getJSONObject(mailbox.getString("Email")).getJSONArray("bills");
            for (int j = 0; j < mailBills.length(); j++) {
                JSONObject bill = new JSONObject(mailBills.getJSONObject(j).toString()).put("AppEmailKey", key);
                if (!removed.toString().contains("\"" + key + "|" + bill.optString("CardNo") + "\"")) bills.add(bill);
            }
        }
        return bills;
    }

    private static JSONObject bill(Backend backend, JSONObject user, String billId) throws Exception {
        for (JSONObject bill : bills(backend, user)) {
            if (billId.equals(bill.getString("BillId"))) return bill;
        }
        throw new Backend.Fail("M00007", "账单不存在");
    }

    private static JSONObject withoutSheet(JSONObject bill) throws Exception {
        JSONObject copy = new JSONObject(bill.toString());
        copy.remove("ShoppingSheet");
        return copy;
    }
}
