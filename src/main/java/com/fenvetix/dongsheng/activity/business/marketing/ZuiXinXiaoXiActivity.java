/*
 * Lists the user's messages taken from HomeFragment.messageItems. When a row is tapped, it opens a
 * screen chosen by the message's type and then asks the server to hide that message. The local
 * list is built in the same order as the shared one. The hide response removes the same position
 * from both lists, so they stay aligned, and the adapter reads the local list directly. The title
 * counts the shared list and is refreshed after each successful hide. Web page messages of types 6
 * and 7 are only marked read, not removed.
 */
package com.fenvetix.dongsheng.activity.business.marketing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.business.homepage.data.HomeItem;
import com.fenvetix.dongsheng.activity.business.homepage.rerquest.HomeRequest;
import com.fenvetix.dongsheng.activity.business.jiaoyixiangqing.JiaoYiDetailActivity;
import com.fenvetix.dongsheng.activity.business.zhangdanguanli.ZDGLDetailActivity;
import com.fenvetix.dongsheng.activity.common.CommonWebViewActivity;
import com.fenvetix.dongsheng.activity.main.fragment.HomeFragment;
import com.fenvetix.dongsheng.bll.business.jiaoyixiangqing.JiaoYiDetailBean;
import com.fenvetix.dongsheng.bll.common.BusinessLauncher;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.platform.statistic.StatisticManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZuiXinXiaoXiActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Each hide request gets its own handler, which keeps the message it hides. The row is looked
     * up when the response arrives, since an earlier response may have removed rows before it.
     */
    private BusinessResponseHandler responseHandler(final BusinessMessage message) {
        return new BusinessResponseHandler() {
            public final void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // The state changes before the lookup, so this object shows as read even if its
                // row is already gone.
                message.state = "0";
                // BusinessMessage does not override equals, so indexOf finds this exact object and
                // not another one with the same id. For example, with rows A, B and C, taps on A
                // and then C, and responses in that order: A's response removes index 0, and C's
                // lookup then finds index 1 instead of 2.
                int position = ZuiXinXiaoXiActivity.this.messages.indexOf(message);
                // A message tapped twice is removed by the first response only.
                if (position < 0) {
                    return;
                }
                ((HomeItem) HomeFragment.messageItems.get(position)).isNew = false;
                // web page messages stay in the list once read, all others are removed
                boolean isWebPage = message.messageType == 6 || message.messageType == 7;
                if (!isWebPage) {
                    HomeFragment.messageItems.remove(position);
                    ZuiXinXiaoXiActivity.this.messages.remove(position);
                }
                // The title is refreshed after the removal so that its count matches the shorter
                // shared list.
                ZuiXinXiaoXiActivity.this.refreshTitle();
                ZuiXinXiaoXiActivity.this.adapter.notifyDataSetChanged();
            }
        };
    }
    MarketingAdapter adapter;
    /**
     * The order matches HomeFragment.messageItems, and responseHandler depends on this.
     */
    ArrayList messages = new ArrayList();
    /**
     * Both fields are set on each tap. The hide request reads selectedMessage right away, and its
     * handler keeps its own reference to the message.
     */
    int selectedPosition;
    BusinessMessage selectedMessage;

    protected final void initData(Bundle bundle) {
        setContentView(R.layout.activity_marketing);
        // This can run before the list is built because it counts HomeFragment.messageItems, not
        // messages.
        refreshTitle();
        for (HomeItem homeItem : (List<HomeItem>) HomeFragment.messageItems) {
            this.messages.add(new BusinessMessage(homeItem.rawData));
        }
        this.adapter = new MarketingAdapter(this, this.messages);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        this.selectedPosition = position;
        this.selectedMessage = (BusinessMessage) this.messages.get(this.selectedPosition);
        BusinessMessage businessMessage = this.selectedMessage;
        // Gives "" when there is no MessageData, so the detail screens receive an empty string
        // rather than null.
        String data = businessMessage.messageData == null ? "" : businessMessage.messageData.toString();
        Intent intent;
        // Type 1 opens transaction detail and type 2 opens bill detail, passing the whole
        // MessageData JSON as the bill id. Types 3 and 8 launch with the tagged bundle, and 6 and
        // 7 open the web view. Any other type, including 0, only shows the content as a toast.
        switch (businessMessage.messageType) {
            case 1:
                intent = new Intent(this, JiaoYiDetailActivity.class);
                intent.putExtra("INTENT_DATA_OBJECT_TYPE", new JiaoYiDetailBean().parseJson(data));
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(this, ZDGLDetailActivity.class);
                intent.setAction("action_msg");
                intent.putExtra("KEY_BILL_ID", data);
                startActivity(intent);
                break;
            case 3:
                // toBundle adds "_BusType" to messageData, and the key stays there for later taps.
                BusinessLauncher.launchWithBundle(this, "repayment", businessMessage.toBundle());
                break;
            case 6:
            case 7:
                StatisticManager.init(this);
                StatisticManager.onEvent("pageTrace", "Message-2", "", ApplicationEx.getInstance().session.currentUser.userId);
                intent = new Intent(this, CommonWebViewActivity.class);
                intent.putExtra(BusinessMessage.class.getName(), businessMessage);
                startActivity(intent);
                break;
            case 8:
                // Para is not copied into a field, so it is read from the raw JSON. It is "" when
                // absent.
                BusinessLauncher.launchWithBundle(this, businessMessage.json.optString("Para"), businessMessage.toBundle());
                break;
            default:
                ToastUtil.showToast(this, businessMessage.content);
                break;
        }
        // The request is sent after every branch, including the toast. Each tap sends its own
        // request, and responseHandler handles a message that is already removed.
        HomeRequest.createHideMessagesRequest(new String[]{this.selectedMessage.messageId}).execute(responseHandler(this.selectedMessage));
    }

    final void refreshTitle() {
        // With three shared items this builds the my_message text followed by " (3) ".
        this.navigationBar.setTitle(String.format(new StringBuilder(getString(R.string.my_message)).append(" (%d) ").toString(), new Object[]{Integer.valueOf(HomeFragment.messageItems.size())}));
    }
}
