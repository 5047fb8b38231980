/*
 * Shows a selectable list of security questions fetched from the server and returns the tapped one
 * to the caller. The incoming "position" extra marks a previously chosen row. The question request
 * fills both questions and the adapter, and onItemClick reads back from that same list. It puts
 * the chosen item and its index into the result before finishing.
 */
package com.fenvetix.platform.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.platform.request.login.PasswordSecurityRequestFactory;
import com.fenvetix.ui.common.CommmonSelectData;
import com.fenvetix.ui.common.CommonSelectListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class PasswordSecurityListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    ListView listView;
    CommonSelectListAdapter adapter;
    ArrayList<CommmonSelectData> questions;

    /**
     * Stays -1 when no "position" extra is passed, and is then handed unchanged to the adapter as
     * the selected row.
     */
    int selectedPosition = -1;// 已选择安全问题的位置

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_password_security_list);

        navigationBar.setTitle(R.string.plat_password_security_prompt3);

        listView = (ListView) findViewById(R.id.id_question_list);
        listView.setOnItemClickListener(this);

        if (getIntent() != null) {
            selectedPosition = getIntent().getIntExtra("position", -1);
        }

        // Load Data
        PasswordSecurityRequestFactory.getQuestionList().execute(new BusinessResponseHandler(PasswordSecurityListActivity.this,
                getResources().getString(R.string.pull_to_load_loading_label), (byte) 0) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // Reads the "List" array; a missing or empty array leaves questions and the
                // adapter unset and only shows a toast.
                JSONArray array = response.optJSONArray("List");
                if (array != null && array.length() > 0) {
                    // 更新数据
                    questions = new ArrayList<CommmonSelectData>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        // Each array element becomes one CommmonSelectData, and optString fills
                        // any absent key with an empty string rather than failing.
                        CommmonSelectData data = new CommmonSelectData();
                        data.id = jsonObject.optString("QuestionId");
                        data.content = jsonObject.optString("QuestionContent");
                        data.type = jsonObject.optString("QuestionType");
                        data.note = jsonObject.optString("AnswerNote");
                        data.flag = jsonObject.optString("QuestionFlag");
                        questions.add(data);
                    }
                    // 展示列表
                    adapter = new CommonSelectListAdapter(context, questions, R.drawable.navsubmenu_checked, true);
                    listView.setAdapter(adapter);
                    // 设置已选中项
                    adapter.setSelectedPosition(selectedPosition);
                } else {
                    ToastUtil.showToast(context, R.string.plat_password_security_prompt5);
                }
            }

            @Override
            public void onFailure(BaseException e) {
                super.onFailure(e);
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 返回信息
        CommmonSelectData data = questions.get(position);
        Intent intent = new Intent();
        intent.putExtra("data", data);
        // The index is sent back under the same "position" key that initData reads when the
        // activity is opened.
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);

        finish();
    }
}
