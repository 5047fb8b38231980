/*
 * Shows the details of one transaction record passed in the launching intent, on a screen that
 * requires login. The header is either a status line with an icon or, for trade code U16, a
 * three-step progress view. The body then gets one labelled line for each non-empty record field,
 * in a fixed order, and a few fields are chosen or hidden by trade code. When the intent or the
 * extra is missing, or the record is null, only the layout and title are set.
 */
package com.fenvetix.dongsheng.activity.business.jiaoyixiangqing;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.bll.business.jiaoyixiangqing.JiaoYiDetailBean;
import com.fenvetix.dongsheng.bll.business.jiaoyixiangqing.JiaoYiDetailView;
import com.fenvetix.dongsheng.bll.business.jiaoyixiangqing.JiaoYiProgresssView;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;

public class JiaoYiDetailActivity extends AppBaseActivity {
    private JiaoYiDetailView detailView;
    private JiaoYiProgresssView progressView;
    private TextView topTextView;

    @Override
    protected final boolean requiresLogin() {
        return true;
    }

    @Override
    public final void onNavigationItemClick(NavigationBar$NavigationBarItem navigationBarItem) {
        super.onNavigationItemClick(navigationBarItem);
        // Only the back item closes the screen; every other item gets just the base handling.
        if (navigationBarItem == NavigationBar$NavigationBarItem.back) {
            finish();
        }
    }

    @Override
    protected final void initData(Bundle bundle) {
        setContentView(R.layout.activity_jiaoyi_detial);
        this.progressView = (JiaoYiProgresssView) findViewById(R.id.activity_jiaoyi_detail_progress);
        this.detailView = (JiaoYiDetailView) findViewById(R.id.activity_jiaoyi_detail_textview);
        this.topTextView = (TextView) findViewById(R.id.activity_jiaoyi_detail_top_textview);
        navigationBar.setTitle(getString(R.string.jiaoyi_detail));
        if (getIntent() == null || !getIntent().hasExtra("INTENT_DATA_OBJECT_TYPE")) {
            return;
        }
        JiaoYiDetailBean record = (JiaoYiDetailBean) getIntent().getSerializableExtra("INTENT_DATA_OBJECT_TYPE");
        if (record == null) {
            return;
        }
        // tradeCode and tradeStatus must be non-null, because equals is called on them directly.
        if (!record.tradeCode.equals("U16")) {
            // This condition holds only when the status is "03", which gets the error icon; every
            // other status, "00" included, gets the green icon.
            if (!record.tradeStatus.equals("00") && record.tradeStatus.equals("03")) {
                showTopDrawable(R.drawable.img_trade_err);
            } else {
                showTopDrawable(R.drawable.btn_choose_green);
            }
            this.topTextView.setText(record.statusMessage);
            this.progressView.setVisibility(View.GONE);
            this.topTextView.setVisibility(View.VISIBLE);
        } else {
            // U16 shows the step progress instead of the top status line
            this.progressView.stepOneImage.setImageResource(R.drawable.jiaoyi_progress_yes);
            this.progressView.stepTwoImage.setImageResource(R.drawable.jiaoyi_progress_yes);
            String status = record.tradeStatus;
            this.progressView.tradeTypeText.setText(record.tradeType);
            // Statuses other than "00" and "03" show a fixed result text and leave step three and
            // the line unchanged. "00" shows the message and "03" shows the message and remark on
            // two lines; both of these mark step three and tint the line.
            if (!status.equals("00") && !status.equals("03")) {
                this.progressView.resultText.setText("\u5230\u8d26");
            } else {
                if (status.equals("00")) {
                    this.progressView.resultText.setText(record.statusMessage);
                } else {
                    this.progressView.resultText.setText(record.statusMessage + "\n" + record.statusRemark);
                }
                this.progressView.stepThreeImage.setImageResource(R.drawable.jiaoyi_progress_yes);
                this.progressView.progressLine.setBackgroundResource(R.color.blue_97bcc5);
            }
        }
        JiaoYiDetailView view = this.detailView;
        view.addLine("\u4ea4\u6613\u7c7b\u578b", record.tradeType);
        view.addLine("\u4ea4\u6613\u7ec8\u7aef", record.terminal);
        // For U34 the name line shows tradeType instead, but only when tradeName itself is
        // non-empty.
        if (!StringUtil.isEmpty(record.tradeName)) {
            // trim() here lets a padded code still match U34, while the other trade-code checks
            // compare untrimmed values.
            if (record.tradeCode.trim().equals("U34")) {
                view.addLine("\u4ea4\u6613\u540d\u79f0", record.tradeType);
            } else {
                view.addLine("\u4ea4\u6613\u540d\u79f0", record.tradeName);
            }
        }
        if (!TextUtils.isEmpty(record.merchantName)) {
            view.addLine("\u5546\u6237\u540d\u79f0", record.merchantName);
        }
        // Every minus sign is removed, so "-12.50" displays as "12.50"; the fee below is handled
        // the same way.
        if (!TextUtils.isEmpty(record.amount)) {
            view.addLine("\u4ea4\u6613\u91d1\u989d",
                    record.amount.contains("-") ? record.amount.replace("-", "") : record.amount);
        }
        // The payment method line is left out for trade codes U28 and U29.
        if (!TextUtils.isEmpty(record.payMethod) && !record.tradeCode.equals("U29")
                && !record.tradeCode.equals("U28")) {
            view.addLine("\u652f\u4ed8\u65b9\u5f0f", record.payMethod);
        }
        if (!TextUtils.isEmpty(record.fee)) {
            view.addLine("\u624b\u7eed\u8d39",
                    record.fee.contains("-") ? record.fee.replace("-", "") : record.fee);
        }
        if (!TextUtils.isEmpty(record.payCardNo)) {
            view.addLine("\u4ed8\u6b3e\u5361\u53f7", record.payCardNo);
        }
        if (!TextUtils.isEmpty(record.payeeBank)) {
            view.addLine("\u6536\u6b3e\u94f6\u884c", record.payeeBank);
        }
        if (!TextUtils.isEmpty(record.payeeCardNo)) {
            view.addLine("\u6536\u6b3e\u5361\u53f7", record.payeeCardNo);
        }
        if (!TextUtils.isEmpty(record.payerMobile)) {
            view.addLine("\u6c47\u6b3e\u624b\u673a\u53f7", record.payerMobile);
        }
        if (!TextUtils.isEmpty(record.payeeMobile)) {
            // U02 records show the payee mobile under a different label from all other trade
            // codes.
            if (record.tradeCode.equals("U02")) {
                view.addLine("\u5145\u503c\u624b\u673a\u53f7", record.payeeMobile);
            } else {
                view.addLine("\u6536\u6b3e\u624b\u673a\u53f7", record.payeeMobile);
            }
        }
        if (!TextUtils.isEmpty(record.payeeName)) {
            view.addLine("\u6536\u6b3e\u4eba\u59d3\u540d", record.payeeName);
        }
        if (!TextUtils.isEmpty(record.currentRepayAmount)) {
            view.addLine("\u672c\u671f\u5e94\u8fd8\u91d1\u989d", record.currentRepayAmount);
        }
        if (!TextUtils.isEmpty(record.installmentCount)) {
            view.addLine("\u5206\u671f\u671f\u6570", record.installmentCount);
        }
        if (!TextUtils.isEmpty(record.installableAmount)) {
            view.addLine("\u53ef\u5206\u671f\u91d1\u989d", record.installableAmount);
        }
        if (!TextUtils.isEmpty(record.remark)) {
            view.addLine("\u7559\u8a00", record.remark);
        }
        // The journal number and time lines are added even when empty; the time goes through
        // formatTime first.
        view.addLine("\u4ea4\u6613\u6d41\u6c34\u53f7", record.transJnlNo);
        view.addLine("\u4ea4\u6613\u65f6\u95f4", JiaoYiDetailView.formatTime(record.tradeTime));
        // postInvalidate asks the detail view to redraw after the lines were added.
        view.postInvalidate();
    }

    private void showTopDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size; the icon sits to the left of the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.topTextView.setCompoundDrawables(drawable, null, null, null);
    }
}
