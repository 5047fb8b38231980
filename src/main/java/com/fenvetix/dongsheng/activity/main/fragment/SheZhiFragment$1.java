/*
 * Handles the reply to the service-upgrade status query sent from the settings fragment's upgrade
 * row. On success it stores the apply fields on the fragment. A pending application only gets a
 * toast; any other state chains into the user auth-state query, whose handler reads those fields
 * back.
 */
package com.fenvetix.dongsheng.activity.main.fragment;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.HttpException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

/**
 * 申请服务升级-----查询请求状态
 */
class SheZhiFragment$1 extends BusinessResponseHandler {
    /**
     * Fragment whose applyState, applyReason and reviewRemark fields this handler fills for
     * SheZhiFragment$2 to read later.
     */
    final SheZhiFragment outerFragment;

    SheZhiFragment$1(SheZhiFragment sheZhiFragment, FragmentActivity fragmentActivity) {
        super(fragmentActivity, true);
        outerFragment = sheZhiFragment;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        super.onSuccess(response);
        DialogController.getInstance().dismiss();
       // optString yields an empty string for a missing key, so applyState is never null and the
       // equals check below cannot throw.
       outerFragment.applyState = response.optString("ApplyState");
        outerFragment.applyReason = response.optString("ApplyReason");
        outerFragment.reviewRemark = response.optString("ReviewRemark");
        if (outerFragment.applyState.equals("APPLY")) {
            ToastUtil.showToast(outerFragment.getActivity(), R.string.upgrade_service_audit);
        } else {
           // Every state other than "APPLY", including the empty string from a missing key, goes
           // on to the auth-state check.
           SheZhiFragment.requestUserAuthState(outerFragment);
        }
    }

    @Override
    public final void onFailure(BaseException baseException) {
        DialogController.getInstance().dismiss();
        // A TradeException gets a toast only when its message is non-empty, an HttpException
        // always gets the generic error text, and any other failure only closes the progress
        // dialog.
        if (baseException instanceof TradeException) {
            String errorMsg = ((TradeException) baseException).getErrorMessage();
            if (!StringUtil.isEmpty(errorMsg)) {
                ToastUtil.showToast(outerFragment.getActivity(), errorMsg);
            }
        }
        if (baseException instanceof HttpException) {
            ToastUtil.showToast(outerFragment.getActivity(), outerFragment.getString(R.string.plat_http_error));
        }
    }
}
