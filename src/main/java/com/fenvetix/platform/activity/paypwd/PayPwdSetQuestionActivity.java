/*
 * Picks a security question from PasswordSecurityListActivity, takes an answer and a 6-digit pay
 * password, and sends them through PasswordRequest. The findPayPwd extra read in initData sets the
 * mode for the whole screen: the title, the password hint, which request submit builds and which
 * user flag is set on success. The chosen question and its list position come back through
 * onActivityResult and stay in fields. submit runs only once a question, a non-empty answer and a
 * 6-digit password are all present.
 */
package com.fenvetix.platform.activity.paypwd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.settings.PasswordRequest;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.activity.login.PasswordSecurityListActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.CommonEncrypt;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.ui.common.CommmonSelectData;

import org.json.JSONObject;

/**
 * 密保问题: a question picked from the login module's list and its answer. Set mode confirms them
 * with the pay password; recovery mode (extra findPayPwd) checks them and sets a new pay password.
 */
public class PayPwdSetQuestionActivity extends BaseActivity {
    /**
     * This code ties the result in onActivityResult to the question-list launch.
     */
    private final int questionRequestCode = 1;
    private boolean findPayPwd;
    private TextView questionText;
    private EditText answerEdit;
    private EditText payPwdEdit;
    CommmonSelectData question;
    /**
     * The position is sent to the list screen each time it opens. -1 means nothing has been picked
     * yet.
     */
    private int questionPosition = -1;

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_paypwd_set_question);
        findPayPwd = getIntent().getBooleanExtra("findPayPwd", false);
        navigationBar.setTitle(findPayPwd ? R.string.plat_password_security_find_pay_pwd_title : R.string.plat_password_security_title);

        questionText = (TextView) findViewById(R.id.id_question_title);
        answerEdit = (EditText) findViewById(R.id.id_answer);
        payPwdEdit = (EditText) findViewById(R.id.id_password);
        if (findPayPwd) {
            payPwdEdit.setHint(R.string.plat_input_pay_password_prompt);
        }
        findViewById(R.id.id_question_layout).setOnClickListener(this);
        findViewById(R.id.id_common_guide_button).setOnClickListener(this);
    }

    @Override
    protected final void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.id_question_layout:
                Intent intent = new Intent(this, PasswordSecurityListActivity.class);
                intent.putExtra("position", questionPosition);
                startActivityForResult(intent, questionRequestCode);
                break;
            case R.id.id_common_guide_button:
                String answer = answerEdit.getText().toString().trim();
                String payPwd = payPwdEdit.getText().toString().trim();
                // The checks run in order and the first failure shows a toast: question, then
                // answer, then password. A password like "12345" is reported only after a question
                // and an answer exist.
                if (question == null) {
                    ToastUtil.showToast(this, R.string.plat_password_security_prompt0);
                } else if (StringUtil.isEmpty(answer)) {
                    ToastUtil.showToast(this, R.string.plat_password_security_prompt1);
                } else if (!payPwd.matches("\\d{6}")) {
                    ToastUtil.showToast(this, R.string.plat_input_pay_password_error);
                } else {
                    // The password is encrypted here, so submit only ever sees the encrypted
                    // value. The answer is sent as typed, after trimming.
                    submit(answer, CommonEncrypt.encrypt(payPwd));
                }
                break;
        }
    }

    private void submit(String answer, String encryptedPayPwd) {
        // Both requests take the same three values; only the factory method changes with the mode.
        BusinessRequest request = findPayPwd
                ? PasswordRequest.createResetPayPasswordRequest(question.id, answer, encryptedPayPwd)
                : PasswordRequest.createSetPayPasswordQuestionRequest(question.id, answer, encryptedPayPwd);
        request.execute(new BusinessResponseHandler(this, true) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                User user = ApplicationEx.getInstance().session.currentUser;
                // Recovery leaves the user with a pay password, while set mode records that a
                // question exists. In both modes the updated user is saved through UserDao.
                if (findPayPwd) {
                    user.hasPayPassword = true;
                } else {
                    user.hasSecurityQuestion = true;
                }
                UserDao.getInstance().saveUser(user);
                ToastUtil.showToast(PayPwdSetQuestionActivity.this, R.string.set_ok);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the previous question in place.
        if (requestCode == questionRequestCode && resultCode == RESULT_OK && data != null) {
            question = (CommmonSelectData) data.getSerializableExtra("data");
            // The position is kept for the next launch of the list. A missing extra resets it to
            // -1.
            questionPosition = data.getIntExtra("position", -1);
            questionText.setText(question.content);
        }
    }
}
