/*
 * Lists every stored push record in a plain text list for inspection. Each record from PushDao is
 * turned into one comma-joined line of its id, send flag, receive flag and error message, and the
 * lines are shown through an ArrayAdapter.
 */
package com.fenvetix.dongsheng.activity.setting.more;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.bll.dao.PushDao;
import com.fenvetix.library.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushInfoActivity extends AppBaseActivity {

    private ListView listView;
    private PushDao pushDao;

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_push_info);
        navigationBar.setTitle("推送信息");

        listView = (ListView)findViewById(R.id.push_info_listView);
        pushDao = PushDao.getInstance();
       // All records are read at once as a JSONArray, one JSON object per record.
       JSONArray jsonArray = pushDao.getAllPushInfo();
        ArrayList<String> arrayList = new ArrayList();
        int len = jsonArray.length();
        // With no records, only a toast appears and no adapter is attached, so the list stays
        // empty.
        if (len == 0) {
            ToastUtil.showToast(this, "没有推送信息");
        }else {

            for (int i=0; i< len; i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String pushId = jsonObject.optString("pushId");
                    String isSend = jsonObject.optString("isSend");
                    String isReceive = jsonObject.optString("isReceive");
                    String error = jsonObject.optString("errorMsg");
                    // For example, pushId "a1", isSend "1", isReceive "0" and no errorMsg give
                    // "a1, 1,0,". Missing keys become empty strings.
                    String info = pushId+", "+isSend+","+isReceive+","+error;
                    arrayList.add(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrayList);
            listView.setAdapter(adapter);
        }

    }
}
