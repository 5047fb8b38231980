/*
 * Handles the reply to the notice request of a tapped push. On success it shows an alert with the
 * notice's title and content, falling back to the push's own. On failure it records the error on
 * the stored push by id.
 */
package com.fenvetix.dongsheng.bll.common;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.dao.PushDao;
import com.fenvetix.dongsheng.datadefine.PushMsgInfo;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;
import com.fenvetix.ui.dialog.DialogUtil;

import org.json.JSONObject;

/**
 * Shows the notice of a tapped push (common/getPushNotice.do) in an alert; the push's own title
 * and text stand in for what the notice lacks.
 */
public class PushMessageManager$1 extends BusinessResponseHandler {
    final PushMessageManager manager;
    /**
     * The tapped push, used for the fallback text and, on failure, for its id.
     */
    final PushMsgInfo info;
    /**
     * Supplies the confirm button's text; showPendingPush passes the same activity here and as the
     * activity.
     */
    final Context context;

    public PushMessageManager$1(PushMessageManager manager, FragmentActivity activity, PushMsgInfo info, Context context) {
        // No progress; the notice's alert stays up when the request ends.
        super(activity, false, false);
        this.manager = manager;
        this.info = info;
        this.context = context;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // The superclass runs first on both paths, before the dialog is shown or the error is
        // recorded.
        super.onSuccess(response);
        // An absent key gives "", and an empty value selects the push's fallback text.
        String title = response.optString("Title");
        String content = response.optString("Content");
        // Its own dialog, not the controller's one: a request ending meanwhile closes that one.
        DialogUtil.createAlertDialog(activity.getSupportFragmentManager(), 0,
                StringUtil.isEmpty(title) ? info.title : title,
                StringUtil.isEmpty(content) ? info.alert : content, "", "", context.getString(R.string.com_confirm),
                new AlertDialog$Builder$AlertDialogClickListener() {
                    @Override
                    public void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonType, AlertDialog dialog) {
                        // The only button just closes the dialog; nothing else is recorded.
                        dialog.dismiss();
                    }
                }).showDialog();
    }

    @Override
    public void onFailure(BaseException e) {
        super.onFailure(e);
        // The error text is stored against the push id.
        PushDao.getInstance().setError(info.id, e.getErrorMessage());
    }
}
