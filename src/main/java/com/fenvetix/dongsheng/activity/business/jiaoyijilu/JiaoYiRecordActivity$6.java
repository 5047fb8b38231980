/*
 * Listener for the delete confirmation dialog built by confirmDelete; it holds the record and its
 * group and child positions. The dialog is always dismissed. Only the right button, and only while
 * the activity reference is set, sends a delete request for the record's journal number through
 * the shared JiaoYiRecordRequest instance, with the reply going to JiaoYiRecordActivity$6$1.
 */
package com.fenvetix.dongsheng.activity.business.jiaoyijilu;

import com.fenvetix.dongsheng.bll.business.jiaoyijilu.JiaoYiRecordRequest;
import com.fenvetix.dongsheng.bll.business.jiaoyixiangqing.JiaoYiDetailBean;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

import java.util.Date;

class JiaoYiRecordActivity$6 implements AlertDialog$Builder$AlertDialogClickListener {
    final JiaoYiRecordActivity activity;
    final int childPosition;
    final JiaoYiDetailBean detailBean;
    final int groupPosition;

    JiaoYiRecordActivity$6(final JiaoYiRecordActivity recordActivity, final JiaoYiDetailBean detailBean, final int groupPosition, final int childPosition) {
        super();
        this.activity = recordActivity;
        this.detailBean = detailBean;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public final void onDialogButtonClick(final AlertDialog$Builder$ButtonTypeEnum buttonTypeEnum, final AlertDialog alertDialog) {
        alertDialog.dismiss();
        if (buttonTypeEnum == AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON && this.activity.activity != null) {
            final JiaoYiRecordRequest request = JiaoYiRecordRequest.getInstance(this.activity.activity);
            final String transJnlNo = this.detailBean.transJnlNo;
            // The response handler keeps this listener so that a success can remove the same group
            // and child position locally.
            final JiaoYiRecordActivity$6$1 businessResponseHandler = new JiaoYiRecordActivity$6$1(this, this.activity.activity, "处理中...");
            final BusinessRequestParams businessRequestParams = new BusinessRequestParams();
            businessRequestParams.put("TransJnlNo", transJnlNo);
            // TransTime is the device's current time, formatted with a two-digit year.
            businessRequestParams.put("TransTime", DateUtil.format(new Date(), "yy年MM月dd日 HH:mm:ss"));
            // A new BusinessRequest replaces the one on the shared instance and takes that
            // instance's context, as requestRecords does for loads.
            request.businessRequest = new BusinessRequest();
            request.businessRequest.context = request.context;
            request.businessRequest.init("query/delTransInfo.do", businessRequestParams);
            request.businessRequest.execute(businessResponseHandler);
        }
    }
}
