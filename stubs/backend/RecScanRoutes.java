/*
 * Stand-in for the app's server (not the real one): the transaction records (list by type with
 * paging and date groups, delete) and the paths of the QR scanner (URL safety check, bill lookup,
 * bill ids for the cashier, bill picture, wallet payment). State under the "recscan" key of
 * seed.json: records by login name, safe hosts, bills by order number, wallets.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecScanRoutes implements Backend.Routes {

    public void register(final Backend backend) {
        backend.route("query/queryTransInfoList.do", call -> {
            JSONArray all = records(backend, call.user());
            String type = call.param("TransType");
            String terminal = call.param("TransTerninal");
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                JSONObject record = all.getJSONObject(i);
                if ((type.isEmpty() || type.equals(record.optString("TradeCode")))
                        && (terminal.isEmpty() || terminal.equals(record.optString("Terminal")))) {
                    found.add(record);
                }
            }
            // newest first
            Collections.sort(found, (a, b) -> b.optString("TradeTime").compareTo(a.optString("TradeTime")));
            int start = number(call.param("StartPage"), 0);
            int size = number(call.param("PageSize"), 20);
            JSONArray groups = new JSONArray();
            JSONObject group = null;
            int count = 0;
            for (int i = start; i < found.size() && i < start + size; i++, count++) {
                JSONObject record = found.get(i);
                String time = record.optString("TradeTime");
                String date = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8);
                if (group == null || !date.equals(group.getString("Date"))) {
                    group = new JSONObject().put("Date", date).put("DetailList", new JSONArray());
                    groups.put(group);
                }
                group.getJSONArray("DetailList").put(record);
            }
            return new JSONObject().put("PageCount", count).put("TotalCount", found.size()).put("RecordList", groups);
        });

        backend.route("query/delTransInfo.do", call -> {
            JSONArray all = records(backend, call.user());
            String jnlNo = call.required("TransJnlNo");
            call.required("TransTime");
            for (int i = 0; i < all.length(); i++) {
                JSONObject record = all.getJSONObject(i);
                if (jnlNo.equals(record.optString("TransJnlNo"))) {
                    if ("2".equals(record.optString("Status"))) throw new Backend.Fail("Q00002", "处理中的交易不能删除");
                    all.remove(i);
                    return new JSONObject();
                }
            }
            throw new Backend.Fail("Q00001", "交易记录不存在");
        });

        backend.route("scan/checkUrl.do", call -> {
            call.user();
            String host;
            try {
                host = new URI(call.required("Url")).getHost();
            } catch (Exception e) {
                host = null;
            }
            JSONArray safe = state(backend).optJSONArray("safeHosts");
            boolean isSafe = false;
            for (int i = 0; host != null && safe != null && i < safe.length(); i++) {
                isSafe |= host.equalsIgnoreCase(safe.getString(i));
            }
            return new JSONObject().put("State", isSafe ? "1" : "0");
        });

        backend.route("scan/queryBill.do", call -> {
            call.user();
            JSONObject bill = bill(backend, call.required("OrderNo"));
            if (!bill.optString("CheckCode").equals(call.required("CheckCode"))
                    || !bill.optString("MerchantId").equals(call.required("MerchantId"))) {
                throw new Backend.Fail("S00002", "二维码校验失败");
            }
            JSONObject answer = new JSONObject(bill.toString());
            answer.remove("CheckCode");
            answer.remove("Avatar");
            return answer;
        });

        backend.route("scan/merchantBillId.do", call -> {
            call.user();
            JSONObject bill = bill(backend, call.required("OrderId"));
            if (!"M00001".equals(bill.optString("BusId")) || !bill.optString("MerchantId").equals(call.required("MerchantId"))) {
                throw new Backend.Fail("S00003", "订单与商户不符");
            }
            return new JSONObject().put("BillId", issueBillId(backend, call.param("OrderId"), bill.optString("Amount")));
        });

        backend.route("scan/payBillId.do", call -> {
            call.user();
            JSONObject bill = bill(backend, call.required("OrderId"));
            if (!"M50005".equals(bill.optString("BusId")) || !bill.optString("BillNo").equals(call.required("BillNo"))
                    || !bill.optString("Amount").equals(call.required("Amount"))) {
                throw new Backend.Fail("S00003", "账单信息不符");
            }
            return new JSONObject().put("BillId", issueBillId(backend, call.param("OrderId"), bill.optString("Amount")));
        });

        backend.route("scan/billAvatar.do", call -> {
            call.user();
            String avatar = bill(backend, call.required("OrderId")).optString("Avatar");
            if (avatar.isEmpty()) throw new Backend.Fail("S00004", "账单没有图片");
            return new JSONObject().put("Avatar", avatar);
        });

        backend.route("scan/walletPayBillId.do", call -> {
            JSONObject user = call.user();
            String wallet = call.required("PayeeWallet");
            JSONObject wallets = state(backend).optJSONObject("wallets");
            if (wallets == null || !wallets.has(wallet)) throw new Backend.Fail("S00005", "收款钱包不存在");
            if (wallet.equals(user.optString("Mobile"))) throw new Backend.Fail("S00006", "不能向自己付款");
            double amount;
            try {
                amount = Double.parseDouble(call.required("Amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (!(amount > 0)) throw new Backend.Fail("S00007", "金额不正确");
            return new JSONObject().put("BillId", issueBillId(backend, wallet, String.valueOf(Math.round(amount * 100))));
        });
    }

    private static JSONObject state(Backend backend) {
        return backend.state("recscan");
    }

    private static JSONArray records(Backend backend, JSONObject user) throws Exception {
        JSONObject byUser = Backend.object(state(backend), "records");
        JSONArray records = byUser.optJSONArray(user.getString("LoginName"));
        if (records == null) {
            records = new JSONArray();
            byUser.put(user.getString("LoginName"), records);
        }
        return records;
    }

    private static JSONObject bill(Backend backend, String orderNo) {
        JSONObject bills = state(backend).optJSONObject("bills");
        JSONObject bill = bills == null ? null : bills.optJSONObject(orderNo);
        if (bill == null) throw new Backend.Fail("S00001", "账单不存在");
        return bill;
    }

    /** A new bill id for the cashier, kept in state "billIds" with what it pays. */
    private static String issueBillId(Backend backend, String target, String amount) throws Exception {
        JSONObject ids = Backend.object(state(backend), "billIds");
        String id = "BILL" + (ids.length() + 1);
        ids.put(id, new JSONObject().put("Target", target).put("Amount", amount));
        return id;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
