/*
 * Handles the user auth-state reply that SheZhiFragment$1 requests once no upgrade application is
 * pending. The AuthState string picks the outcome: "NONE" or "REJECT" prompts the user to complete
 * their profile, and "APPLY" shows a review-pending toast. "PASS" opens
 * ApplyServiceUpgradeActivity with the identity fields from this reply plus the apply fields
 * SheZhiFragment$1 stored on the fragment. Any other value, including a missing key, only closes
 * the progress dialog.
 */
package com.fenvetix.dongsheng.activity.main.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.setting.userinfo.ApplyServiceUpgradeActivity;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.HttpException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

//用户信息
class SheZhiFragment$2 extends BusinessResponseHandler {
    /**
     * Source of the apply fields put on the upgrade intent; SheZhiFragment$1 writes them before it
     * starts this request.
     */
    final SheZhiFragment outerFragment;

    SheZhiFragment$2(SheZhiFragment sheZhiFragment, FragmentActivity fragmentActivity) {
        // Both callbacks close the progress themselves; the handler must not close the prompt
        // they open when the request ends.
        super(fragmentActivity, true, false);
        outerFragment = sheZhiFragment;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        super.onSuccess(response);
        DialogController.getInstance().dismiss();
        String customerName = response.optString("CustomerName");
        String identifier = response.optString("Identifier");
        String frontFileName = response.optString("FrontFileName");
        String backFileName = response.optString("BackFileName");
        String authState = response.optString("AuthState");
        // These are separate ifs, but the tested values differ, so at most one branch runs per
        // reply.
        if (authState.equals("NONE") || authState.equals("REJECT")) {
            DialogController.getInstance().
                    showAlertDialog(outerFragment.getActivity(), "", outerFragment.getString(R.string.user_info_bug_prompt),
                            outerFragment.getString(R.string.com_cancel), outerFragment.getString(R.string.immediately_complete),
                            new SheZhiFragment$2$1(this)
                    );

        }
        if (authState.equals("APPLY")) {
            ToastUtil.showToast(outerFragment.getActivity(), R.string.user_examine_prompt);
        }
        if(authState.equals("PASS")){
            Intent intent = new Intent(outerFragment.getActivity(),ApplyServiceUpgradeActivity.class);
            // These extra names are the contract with ApplyServiceUpgradeActivity, which must read
            // the same keys.
            intent.putExtra("status", outerFragment.applyState);
            intent.putExtra("applyReason", outerFragment.applyReason);
            intent.putExtra("reviewRemark", outerFragment.reviewRemark);
            intent.putExtra("customerName", customerName);
            intent.putExtra("identifier", identifier);
            intent.putExtra("frontFileName", frontFileName);
            intent.putExtra("backFileName", backFileName);
            outerFragment.startActivity(intent);
        }

    }

    @Override
    public final void onFailure(BaseException baseException) {
        DialogController.getInstance().dismiss();
        // Only a TradeException with a non-empty message or an HttpException produces a toast;
        // other failures just close the dialog.
        if (baseException instanceof TradeException) {
            String errorMsg = ((TradeException) baseException).getErrorMessage();
            if (!StringUtil.isEmpty(errorMsg)) {
                ToastUtil.showToast(outerFragment.getActivity(), errorMsg);
            }
        }
        if (baseException instanceof HttpException) {
            ToastUtil.showToast(outerFragment.getActivity(), R.string.http_error);
        }
    }
}
