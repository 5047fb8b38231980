/*
 * Shows the user's credit-card bills from the local ZhangDanGuanLiDao store, and keeps them
 * current by importing new bills through mail accounts known to the server. With no incoming
 * bundle, initData fetches the server's email list, keeps only the accounts due for another
 * import, sends them to submitImports, and that saves the returned bills and reloads the list.
 * With a bundle carrying bank and tail-number JSON, it opens the detail page for that one card
 * instead, from the database or from a server query. onAppResume reloads the list whenever the
 * static needRefresh flag is set, and loadBills later fills in bank logo URLs that BillAdapter
 * uses when drawing each row.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.zhangdanguanli.ImportBillParameter;
import com.fenvetix.dongsheng.bll.business.zhangdanguanli.ZDGLRequestFactory;
import com.fenvetix.dongsheng.bll.dao.ZhangDanGuanLiDao;
import com.fenvetix.library.util.ImageUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.common.CrashlyticsUtil;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.ui.common.Dimension;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZDGLMainActivity extends BaseActivity {
    private ListView billList;
    BillAdapter billAdapter;
    /**
     * Bills currently shown, filled only by loadBills and read by BillAdapter by position.
     */
    List bills = new ArrayList<CreditCardBill>();
    /**
     * Taken once when the activity is created and used as "now" for the month comparison in the
     * import filter.
     */
    Calendar today = Calendar.getInstance();
    /**
     * Static and public so other screens can ask for a reload on the next resume; onAppResume
     * clears it after loading.
     */
    public static boolean needRefresh = true;
    /**
     * Maps a bank id to a logo URL; loadBills puts "" for each listed bank, then replaces it when
     * the bank list arrives.
     */
    Map bankLogos = new HashMap<String, String>();
    ZhangDanGuanLiDao dao;

    @Override
    protected final void initData(Bundle savedInstanceState) {

        setContentView(R.layout.activity_zhangdanguanli_main);

        // Reset on every creation so the first onAppResume loads bills even if a previous instance
        // cleared the static flag.
        needRefresh = true;

        dao = new ZhangDanGuanLiDao();

        navigationBar.setTitle(R.string.bill_manage);
        navigationBar.onNavBarClickListener = this;
        navigationBar.setBackButtonVisibility(View.VISIBLE);
        navigationBar.setActionButtonVisibility(View.VISIBLE);
        navigationBar.setActionBtnText(R.string.import_bill_new);

        billList = (ListView) findViewById(R.id.zdgl_bill_list);
        // Inflated with the list as parent but not attached, so the footer gets list layout
        // params; its click reaches onViewClick, which opens the mail list for
        // id_common_guide_button.
        View guideView = getLayoutInflater().inflate(R.layout.plat_common_button, billList, false);
        Button guideButton = (Button) guideView;
        guideButton.setText(R.string.add_credit_card);
        guideButton.setOnClickListener(this);
        billList.addFooterView(guideButton);

        billAdapter = new BillAdapter(this);
        billList.setAdapter(billAdapter);

        // A bundle means the screen was opened for one card; without it the full email-based
        // import runs.
        Bundle bundle = getIntent().getBundleExtra("BUSINESS_BUNDLE_KEY");
        if (bundle == null) {

            BusinessResponseHandler mailListHandler = new BusinessResponseHandler(this, true) {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    // The local email list is wiped and rewritten from the server response, so it
                    // mirrors the server's list before it is read back below.
                    LocalEmailList.clearEntries();

                    JSONArray emailList = jsonObject.optJSONArray("EmailList");
                    for (int i = 0; i < emailList.length(); ++i) {
                        JSONObject entryJSON = emailList.optJSONObject(i);
                        String key = entryJSON.optString("AppEmailKey");
                        String email = entryJSON.optString("Email");
                        LocalEmailList.saveEntry(key, email);
                    }

                    Map<String, BasicNameValuePair> pendingImports = new HashMap<String, BasicNameValuePair>();
                    JSONObject localEmailList = LocalEmailList.loadEntries();
                    // No registered mail account, so the user is sent to the mail input screen
                    // instead of importing.
                    if (localEmailList.length() == 0) {
                        openInputMail("com.ZDGL.maillist.empty");
                    } else {
                        Iterator<String> it = localEmailList.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String email = localEmailList.optString(key, "");
                            // Pair name is the email and value is the last bill date; "" means no
                            // date is known, and keys with no database row keep it.
                            BasicNameValuePair keyEmail = new BasicNameValuePair(email, "");
                            pendingImports.put(key, keyEmail);
                        }

                        // 用数据库中各邮箱的lastDate更新或移除待导入的邮箱
                        JSONArray dbMailList = dao.queryEmailLastDates();
                        // Database lastDate values are parsed as yyyyMMdd.
                        SimpleDateFormat lastDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                        for (int i = 0; i < dbMailList.length(); ++i) {
                            JSONObject bill = dbMailList.optJSONObject(i);
                            String appEmailKey = bill.optString("appEmailKey");
                            String lastDate = bill.optString("lastDate");
                            if (pendingImports.containsKey(appEmailKey)) {
                                // If parsing fails this calendar keeps the current time, so its
                                // month normally equals this month, the case becomes 3 and the
                                // email is dropped.
                                Calendar lastDateCal = Calendar.getInstance();
                                try {
                                    lastDateCal.setTime(lastDateFormat.parse(lastDate));
                                } catch (ParseException e) {
                                    LogUtil.log(e);
                                }
                                // Four-digit year plus two-digit month, so comparing the strings
                                // orders them by month.
                                String thisMonth = String.format("%tY%tm", today, today);
                                String lastDateMonth = String.format("%tY%tm", lastDateCal, lastDateCal);
                                // Case 1: last date in an earlier month but today's day is smaller
                                // (today the 10th, last date the 15th); case 2: earlier month and
                                // today's day is at least as large (today the 20th, last date the
                                // 15th); case 3: last date in this month or later. Only case 2
                                // keeps the email, now carrying its lastDate; cases 1 and 3 remove
                                // it.
                                int toggle = lastDateMonth.compareTo(thisMonth) < 0 ?
                                        (today.get(Calendar.DATE) < lastDateCal.get(Calendar.DATE) ? 1 : 2) : 3;
                                switch (toggle) {
                                    case 2: // 日期是当月之前,且此日期不大于今日的日期[lastDate]
                                        String email = pendingImports.get(appEmailKey).getName();
                                        pendingImports.put(appEmailKey, new BasicNameValuePair(email, lastDate));
                                        break;
                                    default:
                                        pendingImports.remove(appEmailKey);
                                        break;
                                }
                            }
                        }
                        // Emails left are either new to the database or past their day of month in
                        // a later month; nothing is requested when none remain.
                        if (!pendingImports.isEmpty()) {
                            submitImports(pendingImports);
                        }
                    }
                }
            };
            mailListHandler.canceledOnTouchOutside = true;
            ZDGLRequestFactory.createQueryCreditEmailRequest().execute(mailListHandler);
        } else {
            try {
                String data = bundle.getString("data");
                if (!StringUtil.isEmpty(data)) {
                    JSONObject jsonObject = new JSONObject(data);
                    // BankId and TailNo identify one card; a local match opens its detail at once
                    // with no logo URL.
                    final String accountBankCode = jsonObject.optString("BankId");
                    final String accountNumber = jsonObject.optString("TailNo");
                    CreditCardBill billDetail = dao.queryBill(accountBankCode, accountNumber);
                    if (billDetail != null) {
                        openBillDetail(billDetail, "");
                    } else {
                        BusinessResponseHandler detailHandler = new BusinessResponseHandler(this, true) {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                super.onSuccess(jsonObject);
                                JSONArray bills = jsonObject.optJSONArray("ResultList");
                                // Only the first result is shown; an empty result sends the user
                                // to add a mail account.
                                if (bills.length() > 0) {
                                    JSONObject firstBill = bills.optJSONObject(0);
                                    if (firstBill != null) {
                                        CreditCardBill billDetail = new CreditCardBill(firstBill.toString());
                                        openBillDetail(billDetail, "");
                                    }
                                } else {
                                    openInputMail("com.ZDGL.maillist.empty");
                                }
                            }
                        };
                        ZDGLRequestFactory.createBillsByAccountQueryRequest(accountBankCode, accountNumber).execute(detailHandler);
                    }
                }
            } catch (JSONException e) {
                CrashlyticsUtil.logException(e);
            }
        }
    }

    @Override
    protected final void onAppResume() {
        // Reloads only when flagged, so returning from other screens keeps the current list unless
        // someone set needRefresh.
        if (needRefresh) {
            loadBills();
            needRefresh = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the request code used by openInputMail; cancelling that screen closes this one as
        // well.
        if (requestCode == 11 && resultCode == RESULT_CANCELED) {
            this.finish();
        }
    }

    @Override
    public final void onNavigationItemClick(NavigationBar$NavigationBarItem item) {
        if (item == NavigationBar$NavigationBarItem.back) {
            this.onBackPressed();
        } else if (item == NavigationBar$NavigationBarItem.action) {
            openMailList();
        }
    }

    @Override
    protected final void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.id_common_guide_button:
                openMailList();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * A null or empty action starts the input screen without an action; the result comes back to
     * onActivityResult under code 11.
     */
    private void openInputMail(String action) {
        Intent intent = new Intent(this, ZDGLInputMailActivity.class);
        if (StringUtil.isNotEmpty(action)) {
            intent.setAction(action);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 11);
    }

    final void loadBills() {
        // The list is rebuilt from the database on each call, and the logo map is rebuilt from the
        // same bills.
        List bills = dao.queryBills();
        this.bills.clear();
        bankLogos.clear();
        for (Object bill : bills) {
            // Bills whose cardNo is "0000" are left out of both the list and the logo map.
            if (!((CreditCardBill) bill).cardNo.equals("0000")) {
                this.bills.add(bill);
                bankLogos.put(((CreditCardBill) bill).bankId, "");
            }
        }
        // The list is redrawn at once from local data; rows show bank logos from the packaged
        // images or, once the request below answers, from URLs.
        billAdapter.notifyDataSetChanged();
        ZDGLRequestFactory.createBankQueryRequest("").execute(new BusinessResponseHandler(this, false, false) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    JSONArray banks = jsonObject.getJSONArray("BankList");
                    int count = banks.length();
                    for (int i = 0; i < count; ++i) {
                        JSONObject bank = banks.getJSONObject(i);
                        String bankId = bank.getString("InnerBankCode");
                        String logo = bank.getString("Url");
                        // Only banks that have a listed bill get a URL, so the map never grows
                        // past the shown bills.
                        if (bankLogos.containsKey(bankId)) {
                            bankLogos.put(bankId, logo);
                        }
                    }
                    // Second redraw so rows without a packaged logo can load the URL just stored.
                    billAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    CrashlyticsUtil.logException(e);
                }
            }
        });
    }

    /**
     * The map holds appEmailKey to a pair of email (name) and lastDate (value), as built in
     * initData.
     */
    private void submitImports(Map map) {
        ArrayList<ImportBillParameter> emailList = new ArrayList<ImportBillParameter>();
        Set keys = map.keySet();
        for (Object key : keys) {
            String email = ((BasicNameValuePair) map.get(key)).getName();
            String lastDate = ((BasicNameValuePair) map.get(key)).getValue();
            ImportBillParameter parameter = new ImportBillParameter();
            parameter.appEmailKey = (String) key;
            parameter.email = email;
            parameter.lastDate = lastDate;
            emailList.add(parameter);
        }
        BusinessResponseHandler billHandler = new BusinessResponseHandler(this, true) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    JSONArray billArray = jsonObject.getJSONArray("BillList");
                    int count = billArray.length();
                    List bills = new ArrayList<CreditCardBill>();
                    for (int i = 0; i < count; ++i) {
                        JSONObject billJSON = billArray.getJSONObject(i);
                        CreditCardBill bill = new CreditCardBill(billJSON.toString());
                        bills.add(bill);
                    }
                    // Returned bills are saved first, then the database, not the response, decides
                    // the next step.
                    dao.saveBills(bills);
                    if (!dao.hasBills()) {
                        // Still no bills after importing, so the user is sent to the input screen
                        // with no action.
                        openInputMail(null);
                    } else {
                        loadBills();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        billHandler.canceledOnTouchOutside = true;
        ZDGLRequestFactory.createBillsQueryRequest(emailList).execute(billHandler);
    }

    /**
     * Works on a clone so the caller's calendar keeps its time; returns the millis of midnight in
     * the calendar's own zone.
     */
    private static long dayStart(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    private void openMailList() {
        Intent intent = new Intent(this, ZDGLMailListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The bill goes into the intent as an extra, so CreditCardBill must be Serializable or
     * Parcelable; an empty bankLogo means no URL is passed on.
     */
    private void openBillDetail(CreditCardBill bill, String bankLogo) {
        Intent intent = new Intent(this, ZDGLDetailActivity.class);
        intent.setAction("action_bill_page");
        intent.putExtra("BILL_KEY", bill);
        intent.putExtra("KEY_BANK_LOGO", bankLogo);
        startActivity(intent);
    }

    /**
     * Reads the activity's bills and bankLogos directly and opens the detail page through the
     * activity, so it must only be used by a ZDGLMainActivity.
     */
    static class BillAdapter extends BaseAdapter {

        final ZDGLMainActivity activity;

        private BillAdapter(ZDGLMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.bills.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the bill; getView reads the bill from activity.bills
            // itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {

            CreditCardBillListItem itemView;
            // Recycled rows keep the text and colours of the previous bill, so every view below is
            // set again for each position.
            if (convertView == null) {
                itemView = new CreditCardBillListItem(activity);
            } else {
                itemView = (CreditCardBillListItem) convertView;
            }

            final CreditCardBill bill = (CreditCardBill) activity.bills.get(position);
            String title = String.format(Locale.getDefault(), "%s %s", bill.bankName, bill.cardNo);
            itemView.bankCardInfoView.setLabelTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
            itemView.bankCardInfoView.setLabelTextColor(Color.BLACK);
            itemView.bankCardInfoView.setLabelText(title);

            // Whole days from today to the due day, across month ends: today the 28th of a
            // 30-day month and due the 3rd gives remains = 5.
            Calendar now = Calendar.getInstance();
            // Dividing by the millis in a day and rounding absorbs 23- or 25-hour days: a 23-hour
            // gap gives 0.958, which rounds to 1.
            int remains = Math.round((dayStart(bill.paymentDueDate) - dayStart(now)) / 86400000F);
            SpannableString dateDue;
            // Calendar.compareTo gives 1 only when now is after the due instant, so this branch
            // covers times up to and including it.
            if (now.compareTo(bill.paymentDueDate) != 1) {//不晚于
                // A recycled overdue row is orange, so the default black is set again.
                itemView.bankCardInfoView.setValueTextColor(Color.BLACK);
                dateDue = new SpannableString(itemView.getResources().getString(R.string.date_inner, remains));
                // Colour and size cover the characters from index 2 up to, but not including, the
                // last one, so the first two characters and the final character keep the default
                // style.
                dateDue.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.orange_fd5f00)), 2, dateDue.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                dateDue.setSpan(new AbsoluteSizeSpan(Dimension.dipToPx(20f, itemView.context)), 2, dateDue.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                itemView.bankCardInfoView.setValueTextColor(itemView.getResources().getColor(R.color.orange_fd5f00));
                dateDue = new SpannableString(itemView.getResources().getString(R.string.bill_over_due));
            }
            itemView.bankCardInfoView.setValueText(dateDue);

            itemView.repaymentDateView.setLabelTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
            itemView.repaymentDateView.setLabelText(bill.nameOnCard);
            Calendar repaymentDate = bill.paymentDueDate;//最后还款日
            itemView.repaymentDateView.setValueTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
            // The repayment_date string gets the due date as a two-digit month and day, such as
            // 03月05日.
            itemView.repaymentDateView.setValueText(
                    String.format(
                            itemView.getResources().getString(R.string.repayment_date),
                            String.format(Locale.getDefault(), "%tm月%td日",
                                    repaymentDate, repaymentDate)
                    )
            );

            // Each amount shows the yuan figure then the dollar figure; new charges always show
            // 0.00 dollars.
            String newBalance = String.format(Locale.getDefault(), "¥%s + $%s", bill.newBalance, bill.usdNewBalance);
            itemView.repaymentAmountView.setValueText(newBalance);

            String minPayment = String.format(Locale.getDefault(), "¥%s + $%s", bill.minPayment, bill.usdMinPayment);
            itemView.lastRepaymentAmountView.setValueText(minPayment);

            String newCharges = String.format(Locale.getDefault(), "¥%s + $%s", bill.newCharges, "0.00");
            itemView.currentConsumerView.setValueText(newCharges);

            Calendar startDate = bill.billStartDate;//出账开始
            Calendar endDate = bill.billDate;//出账结束
            String startDateStr = String.format(Locale.getDefault(), "%tY/%tm/%td",
                    startDate, startDate, startDate);
            String endDateStr = String.format(Locale.getDefault(), "%tY/%tm/%td",
                    endDate, endDate, endDate);
            String billingDate = String.format(Locale.getDefault(), "%s - %s",
                    startDateStr, endDateStr);
            itemView.billingDateView.setValueText(billingDate);

            String bankLogoPath = "";
            Bitmap logo;
            String bankId = bill.bankId;
            // A packaged image named by bank id wins; the downloaded URL is used only when that
            // file does not load.
            logo = ImageUtil.loadBitmap(
                    PackageFileManager.getInstance().getImagesPath() + "/bank/" + bankId + ".png");
            if (logo != null) {
                itemView.setBankLogo(logo);
            } else {
                // Before the bank list arrives the stored URL is "", so loadBankLogo gets an empty
                // path until the second redraw.
                if (activity.bankLogos.containsKey(bankId)) {
                    bankLogoPath = (String) activity.bankLogos.get(bankId);
                    itemView.loadBankLogo(bankLogoPath);
                }
            }

            // Only a URL-based logo is handed to the detail page; with a packaged image the detail
            // receives "".
            final String bankLogo = bankLogoPath;
            //click to detail
            itemView.clickListener = new CreditCardBillListItem$OnClickBillItemListener() {
                @Override
                public void onBillItemClick() {
                    activity.openBillDetail(bill, bankLogo);
                }
            };

            return itemView;
        }
    }
}
