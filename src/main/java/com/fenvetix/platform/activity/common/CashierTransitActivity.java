/*
 * Handles an incoming deep link whose scheme is fenvetix and host is pay: it copies four query
 * parameters into a GET request to /gateway.do. On success it wraps the JSON reply with extra
 * fields and opens CommonCashierActivity for a result. The OpenFlag from the reply is kept in a
 * field until the cashier returns. When the cashier returns RESULT_OK with a callBackUrl, that
 * field decides whether the URL is opened by another app, by ThirdPartyWebActivity, or broadcast
 * as load_url. Cancel results can clear the session first, and RESULT_FIRST_USER broadcasts a
 * launcher request.
 */
package com.fenvetix.platform.activity.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvetix.core.http.ERequestDataType;
import com.fenvetix.core.http.ERequestMethod;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.PlatFormBroadcaster;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付中转Activity
 */
public class CashierTransitActivity extends BaseActivity {

    /**
     * Written only in onSuccess and only when the reply has an OpenFlag key; read later in
     * onActivityResult. If it was never set it stays null, and RESULT_OK takes the plain load_url
     * broadcast branch.
     */
    String openFlag;

    @Override
    protected final boolean shouldAutoLogout() {
        return false;
    }
    @Override
    protected final boolean requiresLogin() {
        return false;
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {

        Intent intent = getIntent();

        Uri uri = intent.getData();

        if (uri != null) {

            // Stored on the application object before the scheme and host are checked, so even a
            // link that is then rejected is kept there.
            ApplicationEx.getInstance().uri = uri;

            String scheme = uri.getScheme();
            String host = uri.getHost();

            // Comparing from the literal side means a URI with no scheme or host just fails the
            // test instead of throwing.
            if ("fenvetix".equals(scheme) && "pay".equals(host)) {

                String Installed = uri.getQueryParameter("Installed");
                String _t = uri.getQueryParameter("_t");
                String Service = uri.getQueryParameter("Service");
                String AuthToken = uri.getQueryParameter("AuthToken");

                BusinessRequestParams params = new BusinessRequestParams();

                params.put("Installed", Installed);
                params.put("_t", _t);
                params.put("Service", Service);
                params.put("AuthToken", AuthToken);


                BusinessRequest request = BusinessRequest.create(
                        "/gateway.do", params,
                        ERequestDataType.JSON, ERequestMethod.GET);

                request.execute(new BusinessResponseHandler(this, true) {

                    @Override
                    public void onSuccess(JSONObject responseObject) {
                        super.onSuccess(responseObject);

                        Bundle bundle = new Bundle();
                        // Only the key's presence counts, not its value: a reply holding
                        // ExteranalInvoke false still makes _AppInnerPayment false.
                        boolean externalInvoke = responseObject.has("ExteranalInvoke");

                        if (responseObject.has("OpenFlag"))
                            openFlag = responseObject.optString("OpenFlag");

                        // optString yields an empty string for a missing Entry, so the extra
                        // becomes just "entry:" in that case.
                        String entry = "entry:" + responseObject.optString("Entry");

                        try {
                            // Re-parsing the reply's text builds a separate object, so the keys
                            // added below do not change responseObject itself.
                            JSONObject json = new JSONObject(responseObject.toString());
                            json.put("_BusType", "9");
                            json.put("_AppInnerPayment", !externalInvoke);
                            // optString turns a missing TransName into an empty string, so the
                            // cashier always receives the key.
                            json.put("TransName", responseObject.optString("TransName"));

                            bundle.putString("data",
                                    json.toString());

                            Intent intent = new Intent(context,
                                    CommonCashierActivity.class);
                            intent.putExtra("BUSINESS_BUNDLE_KEY", bundle);
                            intent.putExtra("BUSINESS_TYPE_KEY", entry);
                            // Request code 99 is the only one onActivityResult acts on.
                            startActivityForResult(intent, 99);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(BaseException exception) {
                        // A failed gateway call shows the error text and closes this activity, so
                        // the cashier is never opened.
                        super.onFailure(exception);
                        ToastUtil.showToast(context, exception.getErrorMessage());
                        finish();
                    }

                });
            } else {
                // Any other scheme or host closes the activity at once without a request.
                finish();
            }
        }
    }

    @Override
    protected final void onAppResume() {
        super.onAppResume();
    }

    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent finishes the activity whatever the result code is.
        if (requestCode == 99) {
            if (data != null) {
                switch (resultCode) {
                    // A cancel with result_bundle {"exit":true} clears the session and then
                    // finishes. An empty or unparsable bundle, or one without exit, just finishes.
                    case RESULT_CANCELED:
                        String cancelResult = data.getStringExtra("result_bundle");
                        if (StringUtil.isEmpty(cancelResult)) {
                            finish();
                            return;
                        }
                        boolean needExit = false;
                        try {
                            JSONObject json = new JSONObject(cancelResult);
                            needExit = json.optBoolean("exit", false);
                        } catch (JSONException e) {
                            finish();
                            return;
                        }
                        if (needExit)
                            ApplicationEx.getInstance().session.clear();
                        finish();
                        break;
                    // Success needs result_bundle to be JSON with a non-empty callBackUrl;
                    // otherwise the activity only finishes.
                    case RESULT_OK:
                        String payResult = data.getStringExtra("result_bundle");
                        String callBackUrl = null;
                        if (StringUtil.isEmpty(payResult)) {
                            finish();
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(payResult);
                            callBackUrl = json.optString("callBackUrl", "");

                            if (StringUtil.isEmpty(callBackUrl)) {
                                finish();
                                return;
                            }
                        } catch (JSONException e) {
                            finish();
                            return;
                        }
                        // openFlag "1" opens the URL with ACTION_VIEW, and "2" opens
                        // ThirdPartyWebActivity with the URL in its url extra. Any other value,
                        // such as "0", broadcasts load_url and sets result 677. A null or empty
                        // openFlag does the same as that last case.
                        if (StringUtil.isNotEmpty(openFlag)) {

                            Intent intent = new Intent();

                            if (openFlag.equals("1")) {// 外部浏览器打开

                                Uri uri = Uri.parse(callBackUrl);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(uri);
                            } else if (openFlag.equals("2")) {// 内部浏览器打开

                                intent.setClassName(getPackageName(),
                                        ThirdPartyWebActivity.class.getName());
                                intent.putExtra("url", callBackUrl);
                                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                                // ThirdPartyWebActivity in the task, so the callback page is shown
                                // there.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            } else {// 0 或其他: 当前页面打开
                                PlatFormBroadcaster.send(this, "load_url", callBackUrl);
                                setResult(677);
                                finish();
                                return;
                            }
                            startActivity(intent);
                        } else {
                            PlatFormBroadcaster.send(this, "load_url", callBackUrl);
                            setResult(677);
                        }
                        finish();
                        break;
                    // RESULT_FIRST_USER asks, by broadcast, for the TransactionRecords screen and
                    // then closes.
                    case RESULT_FIRST_USER://交易记录
                        PlatFormBroadcaster.send(this, "launcher", "TransactionRecords");
                        finish();
                        break;
                    default:
                        break;
                }
            } else {
                finish();
                return;
            }
        }
    }
}
