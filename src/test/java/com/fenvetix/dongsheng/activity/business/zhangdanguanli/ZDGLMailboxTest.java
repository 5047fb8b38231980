/*
 * Tests the mailbox flows: adding a mailbox on the input screen, the analysis screen, the mailbox
 * list, and deleting or re-importing a mailbox. The input screen polls the backend for the
 * mailbox's import job. The backend's answers set input.inputMode, which decides which input
 * dialog appears, and the tests move the clock forward so each poll fires. Assertions read the
 * backend's user state for the first mailbox, the intents each screen starts, and the local store.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.dao.ZhangDanGuanLiDao;
import com.fenvetix.platform.activity.protocal.EProtocalType;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.ui.roundprogressbar.RoundProgressBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Mailboxes: adding one and importing it, the analysis screen, the mailbox list, deletion and re-import.
 */
public class ZDGLMailboxTest extends BillsTestBase {

    /**
     * The user's first mailbox in the backend's own state, including its job and BillEmailFlag
     * fields.
     */
    private JSONObject mailbox() throws Exception {
        return backend.state("bills").getJSONObject("users").getJSONObject("13800000000")
                .getJSONArray("mailboxes").getJSONObject(0);
    }

    private ZDGLInputMailActivity openInputMailFromEmptyList() throws Exception {
        // With the user's entry gone there are no mailboxes, so the main screen sends the user to
        // mailbox input.
        backend.state("bills").getJSONObject("users").remove("13800000000");
        final ZDGLMainActivity main = (ZDGLMainActivity) launch("CreditCardBills", null);
        idleUntil(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = next(main);
        // The main screen opens the input screen with this action when the mailbox list is empty.
        assertEquals("com.ZDGL.maillist.empty", intent.getAction());
        return open(intent);
    }

    private static void submit(ZDGLInputMailActivity input, String email, String password) {
        ((EditText) input.findViewById(R.id.bill_mail)).setText(email);
        ((EditText) input.findViewById(R.id.mail_password)).setText(password);
        ((CheckBox) input.findViewById(R.id.service_protocol_chk)).setChecked(true);
        // The agreement box is ticked before the click, together with the address and password.
        input.findViewById(R.id.import_button).performClick();
    }

    /** Lets the polls run until the input dialog of the mode is on screen. */
    private static void awaitDialog(final ZDGLInputMailActivity input, final int mode) throws Exception {
        // Each round moves the clock 1 s, so a 5 s poll fires within five rounds. The dialog
        // counts only once its input field is attached to a window.
        idleUntil(() -> {
            advance(1000);
            return input.inputMode == mode && input.vercodeInput != null && input.vercodeInput.isAttachedToWindow();
        });
    }

    /** J3: with no mailbox the input screen opens; the import asks for the image code, then goes to the analysis. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addsAMailboxThroughTheImageCode() throws Exception {
        final ZDGLInputMailActivity input = openInputMailFromEmptyList();
        // Before anything is entered, the import button is disabled.
        assertTrue(!input.findViewById(R.id.import_button).isEnabled());
        submit(input, "zhangsan@163.com", "mail1234");
        // First answer: still logging in (1); a poll 5 s later asks for the image code (4).
        awaitDialog(input, 1);
        // The backend still reports the login job at this point.
        assertEquals("login", mailbox().getString("job"));
        // The picture shows the whole code: its seven-segment figures read back, one per 20 px.
        Bitmap image = ((BitmapDrawable) ((ImageView) dialog(input).contentView.findViewById(R.id.vercode_image)).getDrawable()).getBitmap();
        // Each entry is a segment's sample point as x and y offsets within one figure, in the bit
        // order of the figures list; a pattern's index in that list is the digit it reads as.
        int[][] segments = {{6, 1}, {11, 6}, {11, 17}, {6, 22}, {1, 17}, {1, 6}, {6, 11}};
        List<Integer> figures = Arrays.asList(0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F);
        String read = "";
        // Figures start at x 8 and repeat every 20 px while a 13 px figure still fits; at 128 px
        // width that is x = 8, 28, 48, 68, 88 and 108, six figures.
        for (int x = 8; x + 13 <= image.getWidth(); x += 20) {
            int lit = 0;
            // A segment counts as lit when the pixel's low byte, the blue channel of an ARGB
            // colour, is below 0x80, that is, dark. Segment k sets bit k.
            for (int k = 0; k < 7; k++) lit |= (image.getPixel(x + segments[k][0], 6 + segments[k][1]) & 0xFF) < 0x80 ? 1 << k : 0;
            // A pattern not in the list appends -1, which makes the comparison below fail.
            read += figures.indexOf(lit);
        }
        // The code read from the picture must equal the code the backend expects for this mailbox
        // key.
        assertEquals(backend.code("mail", input.emailKey), read);
        input.vercodeInput.setText(backend.code("mail", input.emailKey));
        press(dialog(input), input.getString(R.string.com_confirm));

        idleUntil(() -> org.robolectric.Shadows.shadowOf(input).peekNextStartedActivity() != null);
        Intent analyze = next(input);
        // A successful first import opens the analysis screen with the firstImport action and the
        // mailbox key.
        assertEquals("firstImport", analyze.getAction());
        assertEquals(input.emailKey, analyze.getStringExtra("ExtraBillMaillAddresskey"));
        // After the import the backend's BillEmailFlag reads "0"; after a deletion it reads "1".
        assertEquals("0", mailbox().getString("BillEmailFlag"));
    }

    /** J3's branch: a wrong mailbox password is told, and the state is no longer polled. */
    @Test
    public void wrongMailboxPasswordStopsTheImport() throws Exception {
        ZDGLInputMailActivity input = open(new Intent(RuntimeEnvironment.getApplication(), ZDGLInputMailActivity.class));
        submit(input, "zhangsan@126.com", "wrong");
        final String told = input.getString(R.string.PW_illegal_title);
        // Polls 1 s at a time until the wrong-password title appears as the latest toast.
        idleUntil(() -> {
            advance(1000);
            return told.equals(ShadowToast.getTextOfLatestToast());
        });
        final int requests = backend.log().size();
        // No request in 15 s, three poll intervals, shows that polling has stopped.
        advance(15000);
        idleFor(200);
        assertEquals(requests, backend.log().size());
    }

    /** J3's special password: a wrong one is asked for again; the right one goes on to the analysis. */
    @Test
    public void asksTheSpecialPasswordAgainUntilRight() throws Exception {
        final ZDGLInputMailActivity input = open(new Intent(RuntimeEnvironment.getApplication(), ZDGLInputMailActivity.class));
        submit(input, "zhangsan@sina.com", "mail1234");
        // Mode 3 asks for the special password.
        awaitDialog(input, 3);
        input.vercodeInput.setText("ivd0000");
        press(dialog(input), input.getString(R.string.com_confirm));
        // The wrong password brings the input back as mode 4.
        awaitDialog(input, 4);
        input.vercodeInput.setText("ivd8888");
        press(dialog(input), input.getString(R.string.com_confirm));
        idleUntil(() -> org.robolectric.Shadows.shadowOf(input).peekNextStartedActivity() != null);
        assertEquals("firstImport", next(input).getAction());
    }

    /** J4: the agreement link opens the bill-service agreement. */
    @Test
    public void agreementLinkOpensTheAgreement() throws Exception {
        ZDGLInputMailActivity input = open(new Intent(RuntimeEnvironment.getApplication(), ZDGLInputMailActivity.class));
        input.findViewById(R.id.service_protocol).performClick();
        Intent intent = next(input);
        assertEquals(ProtocalActivity.class.getName(), intent.getComponent().getClassName());
        // The agreement screen is told which agreement to show by an EProtocalType extra.
        assertEquals(EProtocalType.ZDGL_PROTOCAL, intent.getSerializableExtra("protocalKey"));
        ProtocalActivity page = open(intent);
        // pageThere checks the URL the WebView loaded last.
        assertTrue(pageThere(org.robolectric.Shadows.shadowOf((WebView) page.findViewById(R.id.id_webview)).getLastLoadedUrl()));
    }

    /** J5: the analysis polls until the bills are ready, stores them; refresh runs it again. */
    @Test
    public void analysisStoresTheBillsAndRefreshRunsAgain() throws Exception {
        // With the job set to parsing, the analysis keeps polling until the bills are ready.
        mailbox().put("job", "parsing");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZDGLBillAnalyze.class).setAction("firstImport")
                .putExtra("ExtraBillMaillAddresskey", "K100").putExtra("ExtraBillMaillAddress", "zhangsan@qq.com");
        final ZDGLBillAnalyze analyze = open(intent);
        // The done button is enabled only when the analysis has finished.
        idleUntil(() -> analyze.doneButton.isEnabled());
        assertEquals("共导入4份账单", analyze.billCountView.getText().toString());
        assertEquals(100, ((RoundProgressBar) analyze.findViewById(R.id.round_progressbar)).getProgress());
        // After storing, the local query returns two bills, though four were imported.
        assertEquals(2, new ZhangDanGuanLiDao().queryBills().size());

        analyze.navigationBar.actionButton.performClick();
        // Refresh clears the count at once and runs the analysis again.
        assertEquals("", analyze.billCountView.getText().toString());
        idleUntil(() -> analyze.billCountView.getText().length() > 0);
        // Moves the 1 s progress tick forward until the bar is full again.
        advance(3000);
        assertEquals(100, ((RoundProgressBar) analyze.findViewById(R.id.round_progressbar)).getProgress());

        analyze.doneButton.performClick();
        assertEquals(ZDGLMainActivity.class.getName(), next(analyze).getComponent().getClassName());
    }

    private ZDGLMailListActivity openMailList() throws Exception {
        final ZDGLMainActivity main = (ZDGLMainActivity) launch("CreditCardBills", null);
        idleUntil(() -> main.bills.size() == 2);
        // The guide button opens the mailbox list.
        main.findViewById(R.id.id_common_guide_button).performClick();
        final ZDGLMailListActivity list = open(next(main));
        // The adapter appears only after the list has loaded.
        idleUntil(() -> list.adapter != null);
        return list;
    }

    private static void touch(View row, int action, float x) {
        // A single touch event at x, with y fixed at 10 and both times 0.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    /** J6 and J7: the list shows the mailbox; a left swipe shows delete, which removes it here and on the server. */
    @Test
    public void listsAndDeletesAMailbox() throws Exception {
        final ZDGLMailListActivity list = openMailList();
        ListView listView = (ListView) list.findViewById(R.id.id_wdxyk_mail_list);
        View row = list.adapter.getView(0, null, listView);
        assertEquals("zhangsan@qq.com", ((TextView) row.findViewById(R.id.id_combination_text_image_text)).getText().toString());

        // Pressing at 200 and moving to 150, a 50 px drag to the left, reveals the row's delete
        // button.
        touch(row, MotionEvent.ACTION_DOWN, 200);
        touch(row, MotionEvent.ACTION_MOVE, 150);
        View delete = row.findViewById(R.id.id_btn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        press(dialog(list), list.getString(R.string.com_confirm));
        idleUntil(() -> list.mailList.isEmpty());
        // The deletion reaches the backend as BillEmailFlag "1".
        assertEquals("1", mailbox().getString("BillEmailFlag"));
        assertTrue(new ZhangDanGuanLiDao().queryBills().isEmpty());
        // The locally kept mailbox list is emptied as well.
        assertEquals(0, LocalEmailList.loadEntries().length());
    }

    /** J8: tapping a mailbox re-imports it in the analysis screen. */
    @Test
    public void tapReimportsTheMailbox() throws Exception {
        final ZDGLMailListActivity list = openMailList();
        View row = list.adapter.getView(0, null, (ListView) list.findViewById(R.id.id_wdxyk_mail_list));
        // A down and an up at the same x, with no move between, count as a tap, not a swipe.
        touch(row, MotionEvent.ACTION_DOWN, 200);
        touch(row, MotionEvent.ACTION_UP, 200);
        idleUntil(() -> org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity() != null);
        Intent intent = next(list);
        // Re-importing uses the resetImport action with the mailbox key.
        assertEquals("resetImport", intent.getAction());
        assertEquals("K100", intent.getStringExtra("ExtraBillMaillAddresskey"));
    }
}
