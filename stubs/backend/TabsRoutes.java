/*
 * Stand-in for the app's server (not the real one): the paths of the main screen's tabs. The home
 * page (common/welcomeQry.do) and what it hides (common/hide*.do, common/hideMessage.do), the
 * wallet summary, the avatar (query, upload, image), the app-version check, the bank list and the
 * city lists. Per-user data lives under the "tabs" key of seed.json by login name.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

public class TabsRoutes implements Backend.Routes {

    public void register(final Backend backend) {
        backend.route("common/welcomeQry.do", call -> {
            JSONObject user = call.user();
            JSONObject home = new JSONObject(userData(backend, "home", user).toString());
            home.put("CustomerName", user.optString("CustomerName", user.optString("CustName")));
            home.put("WalletInfo", new JSONObject().put("WalletBalance", userData(backend, "wallet", user).optString("WalletBalance")));
            home.put("ChannelProductList", tabs(backend).optJSONArray("channelProducts"));
            return home;
        });

        backend.route("common/hideCreditCard.do", call ->
                hide(backend, call, "CreditPayeeList", "PayeeAcNo", call.required("PayeeAcNo"), null, null));
        backend.route("common/hideTransferCard.do", call ->
                hide(backend, call, "TransferPayeeList", "PayeeAcNo", call.required("PayeeAcNo"), "BusinessType", call.required("BusinessType")));
        backend.route("common/hideMobilePhone.do", call ->
                hide(backend, call, "MobileList", "Mobile", call.required("Mobile"), null, null));

        backend.route("common/hideMessage.do", call -> {
            JSONObject user = call.user();
            JSONArray ids;
            try {
                // The app writes the ids unquoted: [{MessageId:7},{MessageId:9}].
                ids = new JSONArray(call.required("MessageList"));
            } catch (org.json.JSONException e) {
                throw new Backend.Fail("TS0001", "MessageList 格式错误");
            }
            JSONArray messages = userData(backend, "home", user).optJSONArray("MessageList");
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.getJSONObject(i).optString("MessageId");
                int index = indexOf(messages, "MessageId", id, null, null);
                if (index < 0) throw new Backend.Fail("H00002", "消息不存在");
                messages.remove(index);
            }
            return new JSONObject();
        });

        backend.route("wallet/walletInfoQry.do", call -> {
            JSONObject user = call.user();
            JSONObject wallet = userData(backend, "wallet", user);
            if (!wallet.has("WalletBalance")) throw new Backend.Fail("W00002", "钱包未开通");
            return new JSONObject().put("UserName", user.optString("CustomerName", user.optString("CustName")))
                    .put("WalletBalance", wallet.optString("WalletBalance"))
                    .put("BankCardCount", String.valueOf(wallet.optJSONArray("BankCards").length()))
                    .put("GiftNum", String.valueOf(wallet.optJSONArray("Gifts").length()));
        });

        backend.route("common/avatarQry.do", call -> {
            JSONObject user = call.user();
            if (!call.param("UserId").equals(user.optString("UserId", user.getString("LoginName"))))
                throw new Backend.Fail("TS0003", "无权查询该用户头像");
            JSONObject avatar = tabs(backend).getJSONObject("avatars").optJSONObject(user.getString("LoginName"));
            if (avatar == null) return new JSONObject().put("URL", "").put("CreateTime", "");
            return new JSONObject().put("URL", backend.url() + "/common/avatarImage.do?LoginName=" + user.getString("LoginName"))
                    .put("CreateTime", avatar.getString("CreateTime"));
        });

        backend.route("common/avatarImage.do", call -> {
            JSONObject avatar = tabs(backend).getJSONObject("avatars").optJSONObject(call.required("LoginName"));
            if (avatar == null) throw new Backend.Fail("H00003", "没有头像");
            return new Backend.Raw(Base64.getDecoder().decode(avatar.getString("Image")), "image/png");
        });

        backend.route("common/avatarUpload.do", call -> {
            JSONObject user = call.user();
            Backend.Part part = call.files.get("Avatar");
            if (part == null || part.data.length == 0) throw new Backend.Fail("TS0001", "缺少头像");
            String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
            tabs(backend).getJSONObject("avatars").put(user.getString("LoginName"),
                    new JSONObject().put("Image", Base64.getEncoder().encodeToString(part.data)).put("CreateTime", time));
            return new JSONObject().put("CreateTime", time);
        });

        backend.route("common/checkVersion.do", call -> {
            JSONObject latest = tabs(backend).getJSONObject("latestVersion");
            int current;
            try {
                current = Integer.parseInt(call.required("AppVersionCode"));
            } catch (NumberFormatException e) {
                throw new Backend.Fail("TS0001", "版本号错误");
            }
            boolean newer = "android".equals(call.param("PhoneSysType")) && latest.getInt("VersionCode") > current;
            JSONObject answer = new JSONObject().put("NewVersion", newer ? "1" : "0");
            if (newer) {
                answer.put("VersionName", latest.getString("VersionName")).put("UpdateDesc", latest.getString("UpdateDesc"))
                        .put("DownloadURL", backend.url() + "/" + latest.getString("DownloadPath"));
            }
            return answer;
        });

        backend.route("common/bankListQry.do", call ->
                new Backend.Raw(new JSONObject().put("BankList", tabs(backend).getJSONArray("banks")).toString().getBytes("UTF-8"),
                        "application/json;charset=UTF-8"));

        backend.route("common/cityListQry.do", call -> cities(backend, call, "cities"));
        backend.route("common/travelCityListQry.do", call -> cities(backend, call, "travelCities"));
    }

    private static JSONObject tabs(Backend backend) {
        return backend.state("tabs");
    }

    /** The user's object under tabs.<kind>, created empty. */
    private static JSONObject userData(Backend backend, String kind, JSONObject user) throws org.json.JSONException {
        JSONObject all = tabs(backend).optJSONObject(kind);
        if (all == null) tabs(backend).put(kind, all = new JSONObject());
        JSONObject data = all.optJSONObject(user.getString("LoginName"));
        if (data == null) all.put(user.getString("LoginName"), data = new JSONObject());
        return data;
    }

    private static JSONObject hide(Backend backend, Backend.Call call, String list, String key, String value,
                                   String key2, String value2) throws org.json.JSONException {
        JSONArray entries = userData(backend, "home", call.user()).optJSONArray(list);
        int index = indexOf(entries, key, value, key2, value2);
        if (index < 0) throw new Backend.Fail("H00001", "记录不存在");
        entries.remove(index);
        return new JSONObject();
    }

    /** Index of the entry whose fields (or its Data's) match, or -1. */
    private static int indexOf(JSONArray entries, String key, String value, String key2, String value2) {
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            JSONObject data = entry.optJSONObject("Data") == null ? entry : entry.optJSONObject("Data");
            if (value.equals(data.optString(key)) && (key2 == null || value2.equals(data.optString(key2)))) return i;
        }
        return -1;
    }

    private static JSONObject cities(Backend backend, Backend.Call call, String kind) throws org.json.JSONException {
        call.user();
        JSONObject list = tabs(backend).getJSONObject(kind);
        if (!list.getJSONArray("Businesses").toString().contains("\"" + call.required("BusId") + "\""))
            throw new Backend.Fail("H00005", "该业务暂无城市服务");
        return new JSONObject().put("List", list.getJSONArray("List")).put("HotList", list.getJSONArray("HotList"));
    }
}
