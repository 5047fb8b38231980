/*
 * Shows the progress of a mailbox bill import for one email account and ends with a button back to
 * the main bill screen. initData reads the account key and address from the launching intent and
 * calls startAnalysis. startAnalysis restarts a one-second tick that moves the round progress bar,
 * then either polls the import status or starts an import directly, depending on the intent
 * action. Polling repeats every five seconds through GetImportStatusTask until the server reports
 * a final status or asks for a re-import. An import fetches the bill list, stores it through the
 * DAO and enables the done button, and both paths end in onAnalysisCompleted, which jumps the bar
 * to 100.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.zhangdanguanli.ImportBillParameter;
import com.fenvetix.dongsheng.bll.business.zhangdanguanli.ZDGLRequestFactory;
import com.fenvetix.dongsheng.bll.dao.ZhangDanGuanLiDao;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.roundprogressbar.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;

public class ZDGLBillAnalyze extends BaseActivity implements Handler.Callback {

    /**
     * Default that selects the status poll; initData replaces it with the intent's action when an
     * intent is present.
     */
    public String action = "firstImport";

    String appEmailKey;
    String email;

    private TextView statusView;
    private TextView mailAddressView;
    private RoundProgressBar progressBar;
    private TextView percentView;
    TextView billCountView;

    Button doneButton;
    GetImportStatusTask importStatusTask;

    /**
     * Percentage shown on the bar: startAnalysis resets it to 1, each tick adds one up to 91, and
     * only onAnalysisCompleted sets it to 100.
     */
    private int progress;

    ZhangDanGuanLiDao dao;

    /**
     * Built with this activity as its callback, so messages sent here land in handleMessage.
     * Runnables posted here, such as the status task, run on the thread that created the activity.
     */
    Handler handler = new Handler(this);

    @Override
    protected final void initData(Bundle bundle) {
        setContentView(R.layout.activity_zhangdanguanli_billanalyze);
        this.dao = new ZhangDanGuanLiDao();
        navigationBar.setTitle(R.string.bill_analyze);
        navigationBar.setActionButtonVisibility(View.VISIBLE);
        navigationBar.setActionBtnText(R.string.refresh);
        navigationBar.onNavBarClickListener = this;

        mailAddressView = (TextView) findViewById(R.id.mail_address);
        statusView = (TextView) findViewById(R.id.status);
        progressBar = (RoundProgressBar) findViewById(R.id.round_progressbar);
        percentView = (TextView) findViewById(R.id.persent);
        doneButton = (Button) findViewById(R.id.done_button);
        billCountView = (TextView)findViewById(R.id.bill_count);

        // The bar's scale matches the 0 to 100 range of progress.
        progressBar.max = 100;
        progressBar.setRoundProgressColor(-614893);
        progressBar.setRoundColor(-2891549);

        // Stays disabled until an import has handled its bill list response.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(this);

        Intent intent = getIntent();
        if(null != intent){
            action = intent.getAction();
            appEmailKey = intent.getStringExtra("ExtraBillMaillAddresskey");
            email = intent.getStringExtra("ExtraBillMaillAddress");
        }
        mailAddressView.setText(email);

        // A single task instance is kept so startAnalysis can remove it from the handler by
        // identity before a new run.
        importStatusTask = new GetImportStatusTask(this);

        startAnalysis();
    }

    @Override
    public final void onNavigationItemClick(NavigationBar$NavigationBarItem item) {
        if(item == NavigationBar$NavigationBarItem.action) {
            startAnalysis();
        } else if (item == NavigationBar$NavigationBarItem.back) {
            finish();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 202, the progress tick, is handled here; any other message returns false so
        // the Handler processes it itself.
        boolean bReturn = true;

        switch (msg.what) {
            // 刷新解析进度
            case 202:
                // Guards values above 100; 100 itself is still drawn.
                if(progress > 100) {
                    return bReturn;
                }
                progressBar.setProgress(progress);
                percentView.setText(String.format("%d%%", progress));
                // Ticks stop at 91, so at one tick per second the bar climbs from 1 to 91 in about
                // 90 seconds and then waits; onAnalysisCompleted sends one more tick that draws
                // 100 without scheduling another.
                if(progress < 91) {
                    progress ++;
                    handler.sendEmptyMessageDelayed(202, 1000);
                }
                break;

            default:
                bReturn = false;
                break;
        }
        return bReturn;
    }

    @Override
    protected final void onViewClick(View view) {
        super.onViewClick(view);
        // Flags the main screen to reload. With CLEAR_TOP, an existing ZDGLMainActivity in the
        // task is brought back and the activities above it are closed, this one included.
        if(view == doneButton) {
            ZDGLMainActivity.needRefresh = true;
            Intent intent = new Intent(this, ZDGLMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * 开始解析
     */
    private void startAnalysis() {
        // Restarts the bar at 1 and clears the previous count before any server call.
        progress = 1;
        statusView.setText(R.string.analyzing);
        billCountView.setText("");
        // A restart drops the ticks and the poll of the run before, so only one of each goes on.
        handler.removeMessages(202);
        handler.removeCallbacks(importStatusTask);
        handler.sendEmptyMessage(202);

        // Any other action starts the ticks but sends no request.
        if(action.equals("firstImport")) {
            queryImportStatus();
        } else if(action.equals("resetImport")) {
            importBills(appEmailKey, email);
        }
    }

    /**
     * 查询导入账单的状态
     */
    final void queryImportStatus() {
        // Each response goes to onImportStatus, which decides whether to stop, import or poll
        // again.
        ZDGLRequestFactory.createEmailStateQueryRequest(appEmailKey).execute(new BusinessResponseHandler(){
            @Override
            public final void onSuccess(JSONObject response) {
                super.onSuccess(response);
                onImportStatus(response);
            }
        });
    }

    /**
     * Shared end point of both paths: progress becomes 100 and an immediate tick draws 100%,
     * scheduling nothing further because 100 is not below 91.
     */
    final void onAnalysisCompleted() {
        statusView.setText(getString(R.string.analyze_completed));
        progress = 100;
        handler.sendEmptyMessage(202);
    }

    private void importBills(String appEmailKey, String email) {
        LocalEmailList.saveEntry(appEmailKey, email);

        List<ImportBillParameter> parameters = new ArrayList<ImportBillParameter>();
        // One parameter for this account with an empty lastDate is sent as a one-element list.
        ImportBillParameter parameter = new ImportBillParameter();
        parameter.appEmailKey = appEmailKey;
        parameter.email = email;
        parameter.lastDate = "";
        parameters.add(parameter);
        ZDGLRequestFactory.createBillsQueryRequest(parameters).execute(new BusinessResponseHandler(){
            @Override
            public final void onSuccess(JSONObject response) {
                super.onSuccess(response);

                JSONArray jsonArray = response.optJSONArray("BillList");
                // A response without the list counts as no bills.
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                // Example: three entries show the colored total-count text with 3, while zero
                // entries show the not-found text.
                int count = jsonArray.length();

                if(count == 0) {
                    billCountView.setText(getString(R.string.no_found_bill));
                } else {
                    String msg = getString(R.string.bill_total_count, count);
                    CharSequence ss = StringUtil.toColoredText(msg, getResources().getColor(R.color.color_orange_f69e13));
                    billCountView.setText(ss);
                }


                // Each entry is rebuilt from its JSON text into a CreditCardBill, and all are
                // saved in one DAO call. A malformed entry stops the loop and is logged, so
                // nothing is saved, but the button and completion steps below still run.
                try {
                    List<CreditCardBill> bills = new ArrayList<CreditCardBill>();
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        CreditCardBill bill = new CreditCardBill(jo.toString());
                        bills.add(bill);
                    }
                    dao.saveBills(bills);
                } catch (JSONException e) {
                    LogUtil.log(e);
                }

                // This is the only place the done button is enabled, so it becomes usable once the
                // bill list response has been handled.
                doneButton.setEnabled(true);
                onAnalysisCompleted();
            }
        });
    }

    private void onImportStatus(JSONObject response) {
        // Responses that arrive after the activity began finishing are ignored, which also ends
        // the polling chain.
        if(response != null && !isFinishing()) {
            // A missing MessageType reads as 0, which falls to the default branch and is polled
            // again.
            int status = response.optInt("MessageType", 0);
            switch (status) {
                // 终态: 结束解析并提示
                case 202:
                case 302:
                case 402:
                case 502:
                case 903:
                case 5002:
                    onAnalysisCompleted();

                    if(null != response) {
                        ToastUtil.showToast(this, response.optString("Message", getString(R.string.import_bill_fail)));
                    }
                    break;

                // MessageType=1000 重新导入
                case 1000:
                    importBills(appEmailKey, email);
                    break;

                // 非终态, 稍后重新查询
                default:
                    // Re-posts the same task after 5000 ms; it calls queryImportStatus again, so
                    // polling goes on until a terminal code, 1000, or the activity finishing.
                    handler.postDelayed(importStatusTask, 5000);
                    break;
            }
        }
    }

    /**
     * 定时查询导入状态
     */
    private static class GetImportStatusTask implements Runnable {
        /**
         * The activity this task polls for; a run skips the query once the activity is finishing.
         */
        final ZDGLBillAnalyze analyze;

        private GetImportStatusTask(ZDGLBillAnalyze analyze) {
            this.analyze = analyze;
        }

        @Override
        public void run() {
            if (!analyze.isFinishing()) {
                analyze.queryImportStatus();
            }
        }
    }
}
