/*
 * Shows one scan result as selectable text plus an optional link, taken from the "data", "url" and
 * "isValid" arguments. The view is inflated once and kept in rootView. Later onCreateView calls
 * only detach it from its old parent and return it, so the arguments are read only on first
 * creation. Tapping the link opens it in the in-app web screen when isValid is true. Otherwise it
 * is handed to any app that can view it, with a toast if none can.
 */
package com.fenvetix.dongsheng.activity.business.scan.twodimencode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.common.CommonWebViewActivity;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseFragement;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.statistic.StatisticManager;

public class OtherScanResultFragement extends BaseFragement
{

    private final String tag;
    private View rootView;
    private TextView contentTextView;
    private TextView webUrlTextView;
    private TextView webUrlLabelTextView;
    private TextView webUrlWarningTextView;

    public OtherScanResultFragement()
    {
        tag = "OtherScanResultFragement";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reusing the inflated view keeps its text and click listener when the fragment's view is
        // created again.
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragement_scan_other_result, container, false);
            contentTextView = (TextView)rootView.findViewById(R.id.fragement_scan_other_result_context_textview);
            webUrlTextView = (TextView)rootView.findViewById(R.id.fragement_scan_other_result_weburl_textview);
            webUrlLabelTextView = (TextView)rootView.findViewById(R.id.fragement_scan_other_result_weburl_lable_textview);
            webUrlWarningTextView = (TextView)rootView.findViewById(R.id.fragement_scan_other_result_weburl_warning_textview);
            makeSelectable(contentTextView);
            makeSelectable(webUrlTextView);
            Bundle arguments = getArguments();
            // With no arguments, the views keep their layout defaults.
            if(arguments != null)
            {
                final String data = arguments.getString("data");
                final String url = arguments.getString("url");
                final boolean isValid = arguments.getBoolean("isValid");
                // Missing or empty data hides the content line instead of showing blank text.
                if(!TextUtils.isEmpty(data))
                {
                    contentTextView.setText(data);
                } else
                {
                    contentTextView.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(url))
                {
                    webUrlTextView.setText(url);
                    webUrlTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view)
                        {
                            // isValid is captured at creation. On each tap it chooses between the
                            // in-app web screen, which also logs a trace event, and an external
                            // viewer.
                            if(isValid)
                            {
                                Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                                intent.putExtra("url", url);
                                startActivity(intent);
                                StatisticManager.init(getActivity());
                                StatisticManager.onEvent("pageTrace", "Scan-7", "", ApplicationEx.getInstance().session.currentUser.userId);
                            } else
                            {
                                try
                                {
                                    // startActivity throws when no app can handle the URI. That
                                    // exception is caught and reported as an invalid website.
                                    Intent browserIntent = new Intent("android.intent.action.VIEW");
                                    browserIntent.setData(Uri.parse(url));
                                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    startActivity(browserIntent);
                                }
                                catch(Exception exception)
                                {
                                    ToastUtil.showToast(getActivity(), R.string.scan_invalid_website);
                                }
                            }
                        }
                    });
                } else
                {
                    // Without a URL, the link, its label and its warning are all hidden.
                    webUrlWarningTextView.setVisibility(View.GONE);
                    webUrlLabelTextView.setVisibility(View.GONE);
                    webUrlTextView.setVisibility(View.GONE);
                }
            }
        } else
        {
            // A retained view may still be attached to the previous container. A view can have
            // only one parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    // 让文本可以长按选择复制
    private static void makeSelectable(TextView textview)
    {
        textview.setFocusableInTouchMode(true);
        textview.setFocusable(true);
        textview.setClickable(true);
        textview.setCursorVisible(false);
        textview.setLongClickable(true);
        textview.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        // Setting the text again as SPANNABLE gives selection a spannable buffer. Together with
        // long-click and the arrow-key movement method, this allows text selection without a
        // visible cursor.
        textview.setText(textview.getText(), TextView.BufferType.SPANNABLE);
    }
}
