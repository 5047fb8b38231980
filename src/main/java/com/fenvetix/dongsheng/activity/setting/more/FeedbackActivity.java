/*
 * Collects free-text feedback of up to 200 characters and submits it through MoreRequest. A
 * TextWatcher keeps a remaining-count label in step with the input and trims any character typed
 * past the limit. On submit, empty text is rejected locally with a toast. Otherwise the request
 * runs, and on success the box is cleared; on failure a network error toast is shown.
 */
package com.fenvetix.dongsheng.activity.setting.more;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.bll.business.settings.more.MoreRequest;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

public class FeedbackActivity extends AppBaseActivity implements View.OnClickListener{

	/**
	 * Read on submit and cleared after a successful request.
	 */
	EditText feedbackEdit;
	TextView limitNumberText;
	@Override
	protected final void initData(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_feedback);
		navigationBar.setTitle(R.string.feedback);
		
		feedbackEdit = (EditText)findViewById(R.id.et_feedback);
		Button feedbackButton = (Button)findViewById(R.id.id_common_guide_button);
		feedbackButton.setText(R.string.plat_sumbit);
		feedbackButton.setOnClickListener(this);
		limitNumberText = (TextView)findViewById(R.id.tv_limitnumber);
		limitNumberText.setText("还可以输入200字");
		
		feedbackEdit.addTextChangedListener(new TextWatcher(){

			// Set in onTextChanged, which always runs before afterTextChanged, so it is filled by
			// the time afterTextChanged reads it.
			private CharSequence lastText;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				lastText = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				int inputLength = s.length();
				// The count can briefly go negative; 201 characters shows -1. The trimming below
				// then fires this watcher again and recomputes it for 200.
				int stillCanInputLength = 200 - inputLength;
				limitNumberText.setText("还可以输入" + stillCanInputLength + "字");
				selectionStart = feedbackEdit.getSelectionStart();
				selectionEnd = feedbackEdit.getSelectionEnd();
				
				// over the 200 character limit: drop the character just typed
				if (lastText.length() > 200) {
					s.delete(selectionStart - 1, selectionEnd);
					feedbackEdit.setText(s);

					int newLength = feedbackEdit.getSelectionEnd();
					feedbackEdit.setSelection(newLength);
				}
			}
		});
	}

	@Override
	protected final void onViewClick(View view) {
		super.onViewClick(view);
		switch (view.getId()) {
		case R.id.id_common_guide_button:
			String feedbackEditText = feedbackEdit.getText().toString();
			// Only non-empty text is sent; blank input shows a toast and makes no request.
			if(!StringUtil.isEmpty(feedbackEditText)){
				MoreRequest.createFeedBackRequest(feedbackEditText).execute(new BusinessResponseHandler(FeedbackActivity.this, true){

					@Override
					public void onSuccess(JSONObject jsonObject) {
						super.onSuccess(jsonObject);
						new StringBuilder("成功：").append(jsonObject.toString());
						// Clearing the box also resets the counter label to 200 through the
						// watcher.
						feedbackEdit.setText("");
						ToastUtil.showToast(getApplicationContext(), "提交成功");
					}
					@Override
					public void onFailure(BaseException exception) {
						super.onFailure(exception);
						ToastUtil.showToast(getApplicationContext(), "意见提交失败，请检查网络");
					}

				});
			}else{
				ToastUtil.showToast(this.getApplicationContext(), "请输入反馈内容");
			}
			break;
		default:
			break;
		}
	}
}
