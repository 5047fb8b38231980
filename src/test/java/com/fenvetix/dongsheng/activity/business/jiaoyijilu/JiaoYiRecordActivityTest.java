/*
 * Exercises the transaction records against the backend's records for a logged-in user.
 * openChooser builds the main screen and presses its records button to open the type chooser.
 * openRecords picks a type and opens JiaoYiRecordActivity, storing chooser, records and
 * recordsIntent for the test. The helpers read what the list shows through the adapter's items,
 * count list requests in the backend log, and tap rows by adapter index. Waits go through
 * idleUntil, which keeps running the looper until both the expected row count and the end of the
 * list's task are reached.
 */
package com.fenvetix.dongsheng.activity.business.jiaoyijilu;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.business.jiaoyixiangqing.JiaoYiDetailActivity;
import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.dongsheng.bll.business.jiaoyijilu.JiaoYiQueryAdapter$Item;
import com.fenvetix.dongsheng.bll.business.jiaoyijilu.JiaoYiRecordBean;
import com.fenvetix.dongsheng.bll.business.jiaoyixiangqing.JiaoYiDetailBean;
import com.fenvetix.dongsheng.bll.business.jiaoyixiangqing.JiaoYiProgresssView;
import com.fenvetix.testing.BackendTest;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.fenvetix.dongsheng.activity.business.RecScanScreens.clickDialogButton;
import static com.fenvetix.dongsheng.activity.business.RecScanScreens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The transaction records as the home tab's records button opens them. */
public class JiaoYiRecordActivityTest extends BackendTest {
    /**
     * Set by openRecords; tests use them only after calling it.
     */
    private JiaoYiChooseActivity chooser;
    private JiaoYiRecordActivity records;
    private Intent recordsIntent;

    @Before
    public void logIn() throws Exception {
        // Every test runs with this user logged in, whose records the backend serves.
        login("13800000000", "abc12345");
    }

    /** The chooser, opened by the records button of the main screen's home tab. */
    private JiaoYiChooseActivity openChooser() throws Exception {
        // The backend's tabs state is changed before MainActivity is built, so the main screen
        // reads it on creation.
        backend.state("tabs").getJSONObject("latestVersion").put("VersionCode", 1);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button is pressed only once its text reads 交易记录; before that it does not open the
        // chooser.
        idleUntil(() -> "交易记录".equals(main.navigationBar.actionButton.getText().toString()));
        main.navigationBar.actionButton.performClick();
        Intent intent;
        // Other activities the main screen starts are skipped. If the chooser is never among them,
        // intent becomes null and the loop throws.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!JiaoYiChooseActivity.class.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(JiaoYiChooseActivity.class, intent).setup().get();
    }

    /** Picks the type at the position in the chooser and waits for the first page. */
    private JiaoYiRecordActivity openRecords(int position) throws Exception {
        chooser = openChooser();
        ListView list = (ListView) chooser.findViewById(R.id.activity_jiaoyi_choose_listview);
        // Clicking passes a freshly built row view; position selects the type in list order.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        recordsIntent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(JiaoYiRecordActivity.class.getName(), recordsIntent.getComponent().getClassName());
        records = Robolectric.buildActivity(JiaoYiRecordActivity.class, recordsIntent).setup().get();
        // asyncTask is null until loading starts, so it must be non-null and FINISHED before the
        // first page counts as loaded.
        idleUntil(() -> records.asyncTask != null && records.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
        return records;
    }

    private void waitForShown(final int count) throws Exception {
        // Waiting on the count alone could stop while a request is still in flight; the finished
        // task ensures the list has settled.
        idleUntil(() -> shown().size() == count && records.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** The records shown, in list order. */
    private List<JiaoYiDetailBean> shown() {
        List<JiaoYiDetailBean> beans = new ArrayList<>();
        for (int i = 0; i < records.adapter.getCount(); i++) {
            JiaoYiQueryAdapter$Item item = records.adapter.getListItem(i);
            // Only items of type 0 hold a record; the others, such as date headers, are skipped.
            if (item.type == 0) beans.add(records.adapter.getDetailBean(item.groupPosition, item.childPosition));
        }
        return beans;
    }

    private int requests() {
        int count = 0;
        for (String line : backend.log()) if (line.contains("queryTransInfoList")) count++;
        return count;
    }

    private void tapRow(int index) {
        View row = records.adapter.getView(index, null, records.listView);
        // The list's positions include header views, so the adapter index is shifted by their
        // count before the click.
        records.listView.performItemClick(row, index + records.listView.getHeaderViewsCount(), index);
        // Runs the work the click posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adapter index of the record row with that journal number, or −1 when it is not shown.
     */
    private int rowOf(String transJnlNo) {
        for (int i = 0; i < records.adapter.getCount(); i++) {
            JiaoYiQueryAdapter$Item item = records.adapter.getListItem(i);
            if (item.type == 0 && transJnlNo.equals(records.adapter.getDetailBean(item.groupPosition, item.childPosition).transJnlNo)) return i;
        }
        return -1;
    }

    @Test
    public void chooserOpensTheChosenTypeAndGetsItBack() throws Exception {
        // The type at position 2 lists only U16 records.
        openRecords(2);
        for (JiaoYiDetailBean bean : shown()) assertEquals("U16", bean.tradeCode);
        records.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(records).getResultCode());
        // The record screen's result is handed back by hand, and the chooser then marks the type
        // it came back with.
        shadowOf(chooser).receiveResult(recordsIntent, Activity.RESULT_OK, shadowOf(records).getResultIntent());
        assertEquals(2, chooser.adapter.selectedPosition);
    }

    @Test
    public void recordsAreGroupedByDateTwentyAPage() throws Exception {
        openRecords(0);
        // The backend holds 27 records. The first page shows 20, in 3 date groups, and the first
        // group holds 5 records.
        assertEquals(20, shown().size());
        assertEquals(20, records.loadedCount);
        assertEquals(27, records.totalCount);
        JiaoYiRecordBean first = (JiaoYiRecordBean) records.adapter.recordList.get(0);
        assertEquals("2026-12-15", first.date);
        assertEquals(5, first.detailList.size());
        assertEquals(3, records.adapter.recordList.size());
        View header = records.adapter.getView(0, null, records.listView);
        assertEquals("2026-12-15", ((TextView) header.findViewById(R.id.item_jiaoyi_group_date)).getText().toString());
    }

    @Test
    public void titleMenuChangesTheType() throws Exception {
        openRecords(0);
        // Tapping the title opens a type menu. Choosing 信用卡还款 closes it and reloads with position
        // 3, which holds 9 U28 records.
        records.navigationBar.titleView.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        find(menu.getContentView(), "信用卡还款").performClick();
        assertFalse(menu.isShowing());
        idleUntil(() -> records.selectedPosition == 3);
        waitForShown(9);
        for (JiaoYiDetailBean bean : shown()) assertEquals("U28", bean.tradeCode);
        assertEquals(3, records.selectedPosition);
    }

    @Test
    public void loadMoreMergesTheDateAndStopsAtTheEnd() throws Exception {
        openRecords(0);
        // The second page brings the total to 27 in 4 groups. The third group reaches 12 records
        // because the date shared across the page boundary is merged.
        records.listView.refreshListener.onLoadMore();
        waitForShown(27);
        assertEquals(4, records.adapter.recordList.size());
        assertEquals(12, ((JiaoYiRecordBean) records.adapter.recordList.get(2)).detailList.size());
        int sent = requests();
        // With all 27 loaded, another load-more only toasts and sends no request.
        records.listView.refreshListener.onLoadMore();
        idleFor(100);
        assertEquals("没有更多记录了", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, requests());
        assertEquals(27, shown().size());
    }

    @Test
    public void pullingTheListDownReloadsTheFirstPage() throws Exception {
        openRecords(0);
        records.listView.refreshListener.onLoadMore();
        waitForShown(27);
        long now = SystemClock.uptimeMillis();
        // A 300 px downward drag, from y 100 to y 400, triggers a refresh that reloads only the
        // first 20 records.
        records.listView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        records.listView.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        records.listView.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        waitForShown(20);
        assertEquals(20, records.loadedCount);
    }

    @Test
    public void tappingAHeaderCollapsesAndExpandsItsGroupAndTheLastOneLoadsMore() throws Exception {
        openRecords(0);
        // Tapping the first header collapses its 5 records, leaving 15, and shows ▼ as its arrow;
        // tapping it again brings back 20.
        tapRow(0);
        waitForShown(15);
        assertEquals("\u25BC", ((TextView) records.adapter.getView(0, null, records.listView)
                .findViewById(R.id.item_jiaoyi_group_arrow)).getText().toString());
        tapRow(0);
        waitForShown(20);
        // 20 records plus 3 headers make 23 rows, so row 13 is the last group's header, followed
        // by its 9 records.
        int last = records.adapter.getCount() - 10;
        tapRow(last);
        // Collapsing that group leaves 11 records. Expanding it again shows 20, and after 250 ms
        // of looper time the next page has loaded too, giving 27.
        waitForShown(11);
        tapRow(last);
        waitForShown(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        waitForShown(27);
    }

    @Test
    public void theNoDataViewShowsOnlyWithoutRecords() throws Exception {
        openRecords(0);
        View noData = records.findViewById(R.id.fragement_jiaoyi_pinelist_no_data_linear);
        assertEquals(View.GONE, noData.getVisibility());
        // Emptying this user's records on the backend makes the refresh return nothing, which
        // shows the no-data view.
        backend.state("recscan").getJSONObject("records").put("13800000000", new JSONArray());
        records.listView.refreshListener.onRefresh();
        waitForShown(0);
        assertEquals(0, records.adapter.getCount());
        assertEquals(View.VISIBLE, noData.getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesTheRecord() throws Exception {
        openRecords(0);
        // The second record is deleted; after the confirm button it leaves the list and the
        // backend keeps 26 of 27.
        String jnlNo = shown().get(1).transJnlNo;
        View row = records.adapter.getView(rowOf(jnlNo), null, records.listView);
        row.findViewById(R.id.item_jiaoyi_record_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickDialogButton(records, records.getString(R.string.com_confirm));
        idleUntil(() -> rowOf(jnlNo) < 0);
        waitForShown(20);
        assertEquals(26, backend.state("recscan").getJSONObject("records").getJSONArray("13800000000").length());
    }

    @Test
    public void recordInProcessIsNotDeleted() throws Exception {
        openRecords(0);
        // Row 1 is the first record, directly under its date header. Its status "2" makes the
        // delete button refuse with a toast and leave all 27 records on the backend.
        View row = records.adapter.getView(1, null, records.listView);
        assertEquals("2", shown().get(0).status);
        row.findViewById(R.id.item_jiaoyi_record_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("处理中的交易不能删除", ShadowToast.getTextOfLatestToast());
        assertEquals(27, backend.state("recscan").getJSONObject("records").getJSONArray("13800000000").length());
    }

    @Test
    public void tappingARecordShowsItsDetail() throws Exception {
        openRecords(0);
        // The fourth record is a transfer whose detail shows a progress view and lines with its
        // journal number and bank. The third, a failed repayment, has no progress view and no
        // payment-method line.
        JiaoYiDetailBean transfer = shown().get(3);
        tapRow(rowOf(transfer.transJnlNo));
        Intent intent = shadowOf(records).getNextStartedActivity();
        assertEquals(JiaoYiDetailActivity.class.getName(), intent.getComponent().getClassName());
        JiaoYiDetailActivity detail = Robolectric.buildActivity(JiaoYiDetailActivity.class, intent).setup().get();
        JiaoYiProgresssView progress = (JiaoYiProgresssView) detail.findViewById(R.id.activity_jiaoyi_detail_progress);
        assertEquals("U16", transfer.tradeCode);
        assertEquals("转账成功", progress.resultText.getText().toString());
        View lines = detail.findViewById(R.id.activity_jiaoyi_detail_textview);
        assertTrue(find(lines, transfer.transJnlNo) != null);
        assertTrue(find(lines, "工商银行") != null);
        JiaoYiDetailBean repay = shown().get(2);
        tapRow(rowOf(repay.transJnlNo));
        detail = Robolectric.buildActivity(JiaoYiDetailActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.activity_jiaoyi_detail_progress).getVisibility());
        assertEquals("还款失败", ((TextView) detail.findViewById(R.id.activity_jiaoyi_detail_top_textview)).getText().toString());
        assertNull(find(detail.findViewById(R.id.activity_jiaoyi_detail_textview), "支付方式"));
    }
}
