package com.fenvetix.dongsheng.bll.common;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.dao.PushDao;
import com.fenvetix.dongsheng.datadefine.PushMsgInfo;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

/**
 * Shows the notice of a tapped push (common/getPushNotice.do) in an alert; the push's own title
 * and text stand in for what the notice lacks.
 */
public class PushMessageManager$1 extends BusinessResponseHandler {
    final PushMessageManager manager;
    final PushMsgInfo info;
    final Context context;

    public PushMessageManager$1(PushMessageManager manager, FragmentActivity activity, PushMsgInfo info, Context context) {
        super(activity);
        this.manager = manager;
        this.info = info;
        this.context = context;
    }

    @Override
    public void onSuccess(JSONObject response) {
        super.onSuccess(response);
        String title = response.optString("title");
        String content = response.optString("content");
        DialogController.getInstance().showMessageDialog(activity,
                StringUtil.isEmpty(title) ? info.title : title,
                StringUtil.isEmpty(content) ? info.alert : content,
                context.getString(R.string.com_confirm),
                new BusinessStateManager$1(BusinessStateManager.getInstance(), DialogController.getInstance()));
    }

    @Override
    public void onFailure(BaseException e) {
        super.onFailure(e);
        PushDao.getInstance().setError(info.id, e.getErrorMessage());
    }
}
