/*
 * Tests the credit-card bill screens end to end through the "CreditCardBills" business. Each test
 * edits the backend's mail or user state where needed, then launches the main screen, which
 * imports bills on start and lists two entries. From there taps lead to the detail, history,
 * delete and repay flows. The tests check views, the local ZhangDanGuanLiDao store, and the
 * backend's state and request log. Bill dates are written as epoch-millisecond strings at local
 * noon, so the dates the screens read back fall on the intended day.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.common.BusinessManager;
import com.fenvetix.dongsheng.bll.dao.ZhangDanGuanLiDao;
import com.fenvetix.ui.component.LabelTextView;
import com.fenvetix.ui.module.holographlibrary.Bar;
import com.fenvetix.ui.module.holographlibrary.BarGraph;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The bill screens from the launcher's "CreditCardBills": list, detail, history, deletion, repayment.
 */
public class ZDGLBillsTest extends BillsTestBase {

    /**
     * Returns the backend's own JSON object for the bill in the test mailbox, so put() on it
     * changes what a later import fetches; an unknown id fails the test.
     */
    private JSONObject mailBill(String billId) throws Exception {
        JSONArray bills = backend.state("bills").getJSONObject("mailServers").getJSONObject("zhangsan@qq.com").getJSONArray("bills");
        for (int i = 0; i < bills.length(); i++) {
            if (billId.equals(bills.getJSONObject(i).getString("BillId"))) {
                return bills.getJSONObject(i);
            }
        }
        throw new AssertionError(billId);
    }

    private ZDGLMainActivity openMain() throws Exception {
        final ZDGLMainActivity main = (ZDGLMainActivity) launch("CreditCardBills", null);
        // Ready once the import has filled the list with its two entries.
        idleUntil(() -> main.bills.size() == 2);
        return main;
    }

    private CreditCardBillListItem row(ZDGLMainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.zdgl_bill_list);
        // With a null convertView, getView binds a fresh row that is not attached to the list. The
        // row is still enough to read its texts and fire its click.
        return (CreditCardBillListItem) main.billAdapter.getView(position, null, list);
    }

    /** J1 and J9: the silent import fills the list (newest first); a row opens its detail and records. */
    @Test
    public void listsImportedBillsAndOpensOneWithItsTransactions() throws Exception {
        // Due on the 3rd of next month: a month end lies between today and the due day.
        LocalDate due = LocalDate.now().plusMonths(1).withDayOfMonth(3);
        // Noon local time, converted to epoch milliseconds, keeps the same calendar day when the
        // app converts it back in the same zone.
        mailBill("B1003").put("PaymentDueDate", String.valueOf(due.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));

        ZDGLMainActivity main = openMain();
        // Newest first: row 0 holds the other card's bill, so the card checked below is at row 1.
        assertEquals("ICBC", ((CreditCardBill) main.bills.get(0)).bankId);
        CreditCardBillListItem cmb = row(main, 1);
        assertEquals("招商银行 1234", cmb.bankCardInfoView.labelView.getText().toString());
        // Days left is the calendar-day difference from today to the due day; from the 20th of a
        // 30-day month to the 3rd of the next, it is 10 + 3 = 13.
        assertEquals("还有" + ChronoUnit.DAYS.between(LocalDate.now(), due) + "天", cmb.bankCardInfoView.valueView.getText().toString());
        assertEquals("¥3100.00 + $0.00", cmb.repaymentAmountView.valueView.getText().toString());

        // The click starts the detail screen's intent, which next() takes and open() builds.
        cmb.performClick();
        final ZDGLDetailActivity detail = open(next(main));
        final LinearLayout records = (LinearLayout) detail.findViewById(R.id.id_consumer_records);
        // The record container reaches 5 children only after the detail has loaded this bill's
        // records.
        idleUntil(() -> records.getChildCount() == 5);
        assertEquals("招商银行", detail.billItemView.bankNameView.labelView.getText().toString());
        assertEquals("尾号1234 张三", detail.billItemView.cardInfoView.labelView.getText().toString());
        assertEquals("¥310.00 + $0.00", detail.billItemView.minPaymentView.valueView.getText().toString());
        assertEquals("¥20000.00 + $0.00", detail.billItemView.creditLimitView.valueView.getText().toString());
        assertEquals("3笔交易", title(detail).valueView.getText().toString());
        // Opening the detail stored the bill's three records locally, keyed by bill id.
        assertEquals(3, new ZhangDanGuanLiDao().queryConsumerRecords("B1003").size());
    }

    /**
     * Same noon-to-epoch-millisecond form as the due date above, as a string.
     */
    private static String day(LocalDate date) {
        return String.valueOf(date.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    /**
     * J1's rule: a mailbox is imported again only from its last stored bill on (the DAO's yyyyMMdd date), and
     * only when that bill is from an earlier month; a bill fetched again replaces the stored one.
     */
    @Test
    public void importsAgainOnlyAfterTheLastStoredBill() throws Exception {
        // lastMonth is the first day of the previous month. Every bill first moves a month earlier
        // than that, then B2001 alone moves to lastMonth, which makes it the newest stored bill.
        LocalDate lastMonth = LocalDate.now().minusMonths(1).withDayOfMonth(1);
        for (String billId : new String[]{"B1001", "B1002", "B1003", "B2001"}) {
            mailBill(billId).put("BillDate", day(lastMonth.minusMonths(1)));
        }
        mailBill("B2001").put("BillDate", day(lastMonth));
        // The first launch imports and stores everything; finishing it lets the next launch start
        // afresh.
        openMain().finish();

        // B1003 is now from this month, later than every stored bill.
        mailBill("B1003").put("BillDate", day(LocalDate.now()));
        final ZDGLMainActivity main = (ZDGLMainActivity) launch("CreditCardBills", null);
        // Waits until B1003 heads the list, which shows the second import has taken it.
        idleUntil(() -> main.bills.size() == 2 && "B1003".equals(((CreditCardBill) main.bills.get(0)).billId));
        // %tY%<tm%<td runs year, month and day together as yyyyMMdd, the form the DAO's date
        // takes.
        String lastDate = String.format("%tY%<tm%<td", java.sql.Date.valueOf(lastMonth));
        // The import request must send LastDate equal to lastMonth, the date of the newest stored
        // bill.
        assertTrue(backend.log().toString().contains("\"LastDate\":\"" + lastDate + "\""));
        // Still three stored bills for that card: the refetched B1003 replaced its stored copy
        // rather than adding a fourth.
        assertEquals(3, new ZhangDanGuanLiDao().queryBills("CMB", "1234").size());

        // The newest stored bill is from this month now: no import.
        final int requests = backend.log().size();
        launch("CreditCardBills", null);
        // The mailbox query marks the point where the third launch has decided whether to import;
        // the 300 ms after it leave room for any bills request to follow.
        idleUntil(() -> backend.log().subList(requests, backend.log().size()).toString().contains("queryCreditEmail"));
        idleFor(300);
        assertFalse(backend.log().subList(requests, backend.log().size()).toString().contains("billsQry"));
    }

    /** J2: a home item with BankId and TailNo opens that card's newest bill, asked from the server. */
    @Test
    public void homeItemOpensTheCardsBill() throws Exception {
        Bundle bundle = new Bundle();
        // The same data JSON a home item passes, naming the card by bank id and tail number.
        bundle.putString("data", "{\"BankId\":\"CMB\",\"TailNo\":\"1234\"}");
        final ZDGLMainActivity main = (ZDGLMainActivity) launch("CreditCardBills", bundle);
        // peek leaves the intent queued, so next() can still take it below.
        idleUntil(() -> shadowIntent(main) != null);
        Intent intent = next(main);
        assertEquals("action_bill_page", intent.getAction());
        // The opened bill is the card's newest one, passed as a Parcelable under BILL_KEY.
        assertEquals("B1003", ((CreditCardBill) intent.getParcelableExtra("BILL_KEY")).billId);
    }

    /** J10: a message carrying a BillId opens that bill, asked from the server when not stored. */
    @Test
    public void messageOpensItsBill() throws Exception {
        // action_msg makes the detail screen read the bill id from the JSON in KEY_BILL_ID.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZDGLDetailActivity.class)
                .setAction("action_msg").putExtra("KEY_BILL_ID", "{\"BillId\":\"B1002\"}");
        final ZDGLDetailActivity detail = open(intent);
        final LinearLayout records = (LinearLayout) detail.findViewById(R.id.id_consumer_records);
        // One child appears once B1002's single record has arrived.
        idleUntil(() -> records.getChildCount() == 1);
        assertEquals("10月账单", title(detail).labelView.getText().toString());
        assertEquals("¥2500.50 + $0.00", detail.billItemView.balanceView.valueView.getText().toString());
    }

    /**
     * Opens the detail of row 1, the card with three stored bills, and waits until its records are
     * shown.
     */
    private ZDGLDetailActivity openStoredDetail() throws Exception {
        ZDGLMainActivity main = openMain();
        row(main, 1).performClick();
        final ZDGLDetailActivity detail = open(next(main));
        final LinearLayout records = (LinearLayout) detail.findViewById(R.id.id_consumer_records);
        idleUntil(() -> records.getChildCount() == 5);
        return detail;
    }

    /** J11: deleting a card's bills after confirming removes them on the server and here. */
    @Test
    public void deletesTheCardsBills() throws Exception {
        final ZDGLDetailActivity detail = openStoredDetail();
        detail.findViewById(R.id.id_delete_data_btn).performClick();
        // Deletion goes ahead only after the confirm button in the dialog is pressed.
        press(dialog(detail), detail.getString(R.string.com_confirm));
        // The detail finishes itself once the deletion is done.
        idleUntil(detail::isFinishing);
        assertTrue(new ZhangDanGuanLiDao().queryBills("CMB", "1234").isEmpty());
        // Only the other card's bill is left.
        assertEquals(1, new ZhangDanGuanLiDao().queryBills().size());
        // The backend records the removal as the mailbox key and the tail number joined by a bar.
        assertTrue(backend.state("bills").getJSONObject("users").getJSONObject("13800000000")
                .getJSONArray("removed").toString().contains("K100|1234"));
    }

    /** J12: the repay button launches the "repayment" business with _BusType 2. */
    @Test
    public void repayLaunchesRepayment() throws Exception {
        ZDGLDetailActivity detail = openStoredDetail();
        detail.findViewById(R.id.id_repayment_btn_btn).performClick();
        Intent intent = next(detail);
        // Repayment opens in the web app screen that BusinessManager names.
        assertEquals(BusinessManager.getWebAppClass().getName(), intent.getComponent().getClassName());
        // The business bundle's data JSON carries _BusType as the string "2".
        assertTrue(intent.getBundleExtra("BUSINESS_BUNDLE_KEY").getString("data").contains("\"_BusType\":\"2\""));
    }

    /** J13 and J14: the detail's nav action shows the card's history; a row expands into its records. */
    @Test
    public void historyGraphsTheBillsAndExpandsOne() throws Exception {
        ZDGLDetailActivity detail = openStoredDetail();
        // The nav bar's action button opens the card's history.
        detail.navigationBar.actionButton.performClick();
        final ZDGLHistoryBillActivity history = open(next(detail));
        final BarGraph graph = (BarGraph) history.findViewById(R.id.id_bill_history_graph);
        // One bar per stored bill of the card.
        idleUntil(() -> graph.getBars().size() == 3);
        List<Bar> bars = graph.getBars();
        // Bars run oldest to newest from left to right, while the list below is newest first, so
        // list row 1 is B1002.
        assertEquals("9月", bars.get(0).label);
        assertEquals("11月", bars.get(2).label);
        // The newest bar alone is drawn in yellow.
        assertEquals(history.getResources().getColor(R.color.yellow_FFCC00), bars.get(2).color);
        assertEquals("共3个月", graph.subtitleView.getText().toString());

        // B1002 (row 1) has no stored records: they come from the server and are stored.
        ListView list = (ListView) history.findViewById(R.id.lv_lishizhangdan);
        // Row 1's bill header is tapped; the screen fetches the records it lacks, then marks the
        // row as selected.
        history.adapter.getView(1, null, list).findViewById(R.id.lishizhangdan_bill).performClick();
        idleUntil(() -> history.adapter.selectedPosition == 1);
        assertEquals(1, history.bills.get(1).records.size());
        assertEquals(1, new ZhangDanGuanLiDao().queryConsumerRecords("B1002").size());
        // A freshly bound view of the selected row shows its records expanded.
        View expanded = history.adapter.getView(1, null, list).findViewById(R.id.lv_record);
        assertEquals(View.VISIBLE, expanded.getVisibility());

        // B1003 (row 0) shows each of its three records.
        history.adapter.getView(0, null, list).findViewById(R.id.lishizhangdan_bill).performClick();
        idleUntil(() -> history.adapter.selectedPosition == 0);
        assertEquals(3, history.bills.get(0).records.size());
        View row = history.adapter.getView(0, null, list);
        // Measuring and laying out the row at 480 px lets the inner ListView create its child
        // views; without a layout its child count stays 0.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        assertEquals(3, ((ListView) row.findViewById(R.id.lv_record)).getChildCount());

        // The expanded row stays so when bound again; a tap on it collapses it.
        assertEquals(View.VISIBLE, history.adapter.getView(0, row, list).findViewById(R.id.lv_record).getVisibility());
        // Gives the list on screen time to lay out, so getChildAt(0) returns row 0.
        idleFor(100);
        list.getChildAt(0).findViewById(R.id.lishizhangdan_bill).performClick();
        // Tapping the expanded row again collapses it; -1 means no row is selected.
        assertEquals(-1, history.adapter.selectedPosition);
    }

    private static LabelTextView title(ZDGLDetailActivity detail) {
        return (LabelTextView) detail.findViewById(R.id.id_consumer_records_title);
    }

    private static Intent shadowIntent(ZDGLMainActivity main) {
        // Peeks without removing, unlike next().
        return org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity();
    }
}
