/*
 * Displays one credit-card bill with its card summary, bank logo and transaction list, and offers
 * repayment, history and removal of the card's data. initData resolves the bill either from a
 * parcelable extra or, for a message action, from a BillId inside a JSON extra, looking first in
 * the local DAO and then asking the server. Once a bill is known, it runs initBillViews and then
 * loadRecords. loadRecords reads stored transactions for the bill or fetches them from the server,
 * and showRecords builds one row per record and stores the raw JSON array only for fetched data.
 * The bill field and the shared records list carry data between these steps.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.zhangdanguanli.ZDGLRequestFactory;
import com.fenvetix.dongsheng.bll.common.BusinessLauncher;
import com.fenvetix.dongsheng.bll.dao.ZhangDanGuanLiDao;
import com.fenvetix.library.util.ImageUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.ui.common.Dimension;
import com.fenvetix.ui.component.LabelTextView;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.component.TwoLineTextView;
import com.fenvetix.ui.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;

public class ZDGLDetailActivity extends BaseActivity {

    ZhangDanGuanLiDao dao;

    /**
     * Set in initData or in the fetch callback before initBillViews and loadRecords run, both of
     * which read it.
     */
    CreditCardBill bill;

    private Button importBillButton;
    private LinearLayout paymentLayout;
    private Button repaymentButton;
    CreditCardBillListItem billItemView;
    private LabelTextView recordsTitleView;
    private LinearLayout recordsLayout;

    /**
     * Raw list holding ConsumerRecord objects; loadRecords fills it and showRecords reads it back
     * with a cast.
     */
    List records = new ArrayList();

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_zhangdan_detail);
        dao = new ZhangDanGuanLiDao();

        Intent intent = getIntent();
        String action = intent.getAction();
        // An intent without an action is treated as the bill-page case.
        if(StringUtil.isEmpty(action)) {
            action  = "action_bill_page";
        }
        if(action.equals("action_bill_page")) {
            bill = intent.getParcelableExtra("BILL_KEY");
            initBillViews();
            loadRecords();
        } else if(action.equals("action_msg")) {
            // Expects JSON object text with a BillId field. If parsing fails, billId stays empty
            // and nothing is loaded or shown.
            String billIdJson = intent.getStringExtra("KEY_BILL_ID");
            String billId = "";
            try {
                JSONObject json = new JSONObject(billIdJson);
                billId = json.optString("BillId");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(!StringUtil.isEmpty(billId)) {
                // Local lookup comes first; the server request is made only when the DAO returns
                // null.
                bill = dao.queryBill(billId);
                if(bill != null) {
                    initBillViews();
                    loadRecords();
                } else {
                    ZDGLRequestFactory.createBillQueryRequest(billId).execute(new BusinessResponseHandler(this, true){
                        @Override
                        public final void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            // The whole response text is parsed as one bill.
                            bill = new CreditCardBill(response.toString());
                            initBillViews();
                            loadRecords();
                        }
                    });
                }
            }
        }
    }

    final void initBillViews() {
        navigationBar.setTitle(getString(R.string.bill_detail));
        // The action button opens the history list.
        navigationBar.setActionButtonVisibility(View.VISIBLE);
        navigationBar.setActionBtnText(R.string.history_data);
        navigationBar.onNavBarClickListener = this;

        importBillButton = (Button) findViewById(R.id.id_import_bill_btn);
        paymentLayout = (LinearLayout) findViewById(R.id.id_payment_layout);

        // The import button is hidden and the payment area shown, though the import button still
        // gets the click listener.
        importBillButton.setVisibility(View.GONE);
        paymentLayout.setVisibility(View.VISIBLE);
        importBillButton.setOnClickListener(this);
        Button deleteButton = (Button) findViewById(R.id.id_delete_data_btn);
        repaymentButton = (Button) findViewById(R.id.id_repayment_btn_btn);

        deleteButton.setOnClickListener(this);
        repaymentButton.setOnClickListener(this);

        billItemView = (CreditCardBillListItem) findViewById(R.id.id_creditCardBillInfo);
        billItemView.rightArrowView.setVisibility(View.GONE);
        billItemView.bankNameView.setLabelText(bill.bankName);
        // cardNo and nameOnCard fill the two %s slots after a fixed prefix.
        String cardText = String.format(Locale.getDefault(), "\u5c3e\u53f7%s %s", bill.cardNo, bill.nameOnCard);
        billItemView.cardInfoView.setLabelText(cardText);
        // Each amount line pairs the RMB value with the USD value; the credit limit line uses a
        // fixed "0.00" for its USD part.
        String balanceText = String.format(Locale.getDefault(), "\u00a5%s + $%s", bill.newBalance, bill.usdNewBalance);
        billItemView.balanceView.setValueText(balanceText);
        String minPaymentText = String.format(Locale.getDefault(), "\u00a5%s + $%s", bill.minPayment, bill.usdMinPayment);
        billItemView.minPaymentView.setValueText(minPaymentText);
        String creditLimitText = String.format(Locale.getDefault(), "\u00a5%s + $%s", bill.creditLimitRmb, "0.00");
        billItemView.creditLimitView.labelView.setText(R.string.credit_limit);
        billItemView.creditLimitView.setValueText(creditLimitText);
        billItemView.dueDateView.labelView.setText(R.string.due_date);
        Calendar dueDate = bill.paymentDueDate;
        // The same Calendar fills all three conversions: a four-digit year, a two-digit month and
        // a two-digit day joined by hyphens.
        String dueDateText = String.format(Locale.getDefault(), "%tY-%tm-%td", dueDate, dueDate, dueDate);
        billItemView.dueDateView.setValueText(dueDateText);

        // 如果本地有数据, 就从本地查找
        Bitmap logoBitmap = ImageUtil.loadBitmap(PackageFileManager.getInstance().getImagesPath() + "/bank/" + bill.bankId + ".png");
        if(logoBitmap != null) {
            billItemView.setBankLogo(logoBitmap);
        } else {
            String logoUrl = getIntent().getStringExtra("KEY_BANK_LOGO");
            if(StringUtil.isNotEmpty(logoUrl)) {
                billItemView.loadBankLogo(logoUrl);
            } else {
                ZDGLRequestFactory.createBankListQueryRequest(bill.bankId).execute(new BusinessResponseHandler(this, false, false){
                    @Override
                    public final void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            JSONArray jsonArray = response.getJSONArray("BankList");
                            int count = jsonArray.length();
                            for(int i = 0; i < count; i++) {
                                JSONObject bank = jsonArray.getJSONObject(i);
                                // Only the entry of this bill's bank is loaded. If any field is
                                // missing, the catch leaves the logo as it was.
                                if (bill.bankId.equals(bank.getString("InnerBankCode"))) {
                                    billItemView.loadBankLogo(bank.getString("Url"));
                                }
                            }
                        } catch (JSONException e) {
                            // 解析失败时不显示银行图标
                        }
                    }
                });
            }
        }

        // Both views are looked up here, so showRecords depends on initBillViews having run first,
        // which every path in initData keeps by calling loadRecords after it.
        recordsTitleView = (LabelTextView) findViewById(R.id.id_consumer_records_title);
        recordsLayout = (LinearLayout) findViewById(R.id.id_consumer_records);
    }

    @Override
    public final void onNavigationItemClick(NavigationBar$NavigationBarItem item) {
        // Back closes the screen; the action button opens the history screen for this bill's bank
        // and card number.
        if(item == NavigationBar$NavigationBarItem.back) {
            finish();
        } else if (item == NavigationBar$NavigationBarItem.action) {
            Intent intent = new Intent(this,ZDGLHistoryBillActivity.class);
            intent.putExtra("bankId", bill.bankId);
            intent.putExtra("cardNo", bill.cardNo);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            case R.id.id_import_bill_btn:
                startActivity(new Intent(this, ZDGLMailListActivity.class));
                break;

            case R.id.id_repayment_btn_btn:
                Bundle bundle = new Bundle();
                // The repayment business is launched with a fixed data string carrying _BusType 2.
                bundle.putString("data", "{\"_BusType\":\"2\"}");
                BusinessLauncher.launchWithBundle(this, "repayment", bundle);

                break;

            case R.id.id_delete_data_btn:
                DialogController.getInstance().showAlertDialog(ZDGLDetailActivity.this,
                        "",
                        getString(R.string.delete_credit_promt),
                        getString(R.string.com_cancel),
                        getString(R.string.com_confirm),

                        new AlertDialog$Builder$AlertDialogClickListener(){
                            @Override
                            public final void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum
                                                        buttonType, AlertDialog dialog) {
                                DialogController.getInstance().dismiss();
                                // The dialog is dismissed for either button, but only the right
                                // (confirm) button sends the removal request.
                                if (buttonType == AlertDialog$Builder$ButtonTypeEnum
                                        .RIGHT_BUTTON) {
                                    ZDGLRequestFactory.createCreditCardRemoveRequest(bill.cardNo, bill.appEmailKey).execute(new BusinessResponseHandler(ZDGLDetailActivity.this, true) {
                                        @Override
                                        public final void onSuccess(JSONObject response) {
                                            super.onSuccess(response);
                                            // After the server accepts removal, the main screen is
                                            // flagged to reload and the local bills are deleted.
                                            // The delete matches bankId, cardNo and the current
                                            // user, so every stored bill of that card goes, not
                                            // only this one; the activity then finishes with
                                            // RESULT_CANCELED.
                                            ZDGLMainActivity.needRefresh = true;
                                            dao.database.execSQL("delete from t_credit_card_bill where bankId = ? and cardNo = ? and userId = ?",
                                                    new String[]{bill.bankId, bill.cardNo, ApplicationEx.getInstance().session.currentUser.userId});
                                            setResult(RESULT_CANCELED);
                                            finish();
                                        }
                                    });
                                }
                            }
                        });

                break;
            default:
                break;
        }
    }

    final void loadRecords() {
        // A null billId is looked up locally as an empty string, while the server request below
        // receives the raw value.
        List<ConsumerRecord> storedRecords = dao.queryConsumerRecords(bill.billId == null ? "" : bill.billId);
        // Stored records are used first, and showRecords gets null so they are not saved again.
        if(storedRecords.size() > 0) {
            records.clear();
            records.addAll(storedRecords);
            showRecords(null);
        } else {
            ZDGLRequestFactory.createShoppingListQueryRequest(bill.billId).execute(
                    new BusinessResponseHandler(ZDGLDetailActivity.this, true) {
                        @Override
                        public final void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            // The list is cleared before filling. If ShoppingSheet is missing, the
                            // exception skips showRecords and no records are shown.
                            records.clear();
                            try {
                                JSONArray jsonArray = response.getJSONArray("ShoppingSheet");
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject recordJson = jsonArray.optJSONObject(i);
                                    ConsumerRecord record = new ConsumerRecord(recordJson.toString());
                                    records.add(record);
                                }
                                showRecords(jsonArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    private void showRecords(JSONArray jsonArray) {
        // 账单交易记录标题栏
        recordsTitleView.setLabelTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        recordsTitleView.setLabelTextColor(Color.RED);
        recordsTitleView.setLabelText(String.format(getString(R.string.bill_for_month),
                bill.billDate.get(Calendar.MONTH)+1));
        recordsTitleView.setValueText(String.format(
                getString(R.string.transaction_count), records.size()));

        int size = records.size();
        for (int i = 0; i < size; i++) {
            TwoLineTextView consumerRecordView = (TwoLineTextView) getLayoutInflater()
                    .inflate(R.layout.combination_twoline_textview,
                    recordsLayout, false);
            // Row ids are the record indexes, 0 to size minus 1.
            consumerRecordView.setId(i);
            // 10 dp padding on the left, top and bottom and 5 dp on the right, converted to pixels
            // for the screen.
            int padding = Dimension.dipToPx(10F, this);
            int paddingRight = Dimension.dipToPx(5F, this);
            consumerRecordView.setPadding(padding, padding, paddingRight,
                    padding);
            ConsumerRecord record = (ConsumerRecord) records.get(i);

            consumerRecordView.setLeftTextColor(getResources().getColor(R.color.font_gray));
            consumerRecordView.setLeftTextSize(Dimension.dipToPx(14F, this));
            consumerRecordView.setLeftTopText(record.getTransDateText());
            consumerRecordView.setLeftBottomText(record.desc);

            String amountText = "";
            // currencyType 1 uses the RMB format and 2 the USD format; any other type leaves the
            // amount text empty.
            if (record.currencyType == 1)
                amountText = String.format(getString(R.string.RMB_cn_what),
                        record.amountMoney);
            else if (record.currencyType == 2)
                amountText = String.format(getString(R.string.USD_cn_what),
                        record.amountMoney);

            // Amounts that parse below zero are shown green; zero and positive amounts are shown
            // red.
            if (StringUtil.toFloat(record.amountMoney) < 0.0F)
                consumerRecordView.setRightTextColor(getResources().getColor(R.color.color_green_62c904));
            else {
                consumerRecordView.setRightTextColor(Color.RED);
            }

            consumerRecordView.setRightText(amountText);

            recordsLayout.addView(consumerRecordView);
            // A divider goes only between rows, so three records give three rows and two dividers.
            if (i != size - 1) {
                getLayoutInflater().inflate(R.layout.ui_divider_line,
                        recordsLayout);
            }
        }

        // Only server-fetched data arrives with an array, so records are saved once, keyed by the
        // bill's id and billId. A save failure is logged and does not affect the rows already
        // shown.
        if(null != jsonArray) {
            try {
                dao.saveConsumerRecords(bill.id, bill.billId, jsonArray);
            } catch (Exception e) {
                LogUtil.log(e);
            }
        }
    }
}
