/*
 * Exercises the scanner activity from camera frames and gallery pictures through to the screen
 * each decoded code leads to. open() and openWith() build the activity and call surfaceCreated by
 * hand so the scanner opens its camera. scan() then pushes one generated NV21 preview frame
 * through the shadow camera's callback, and waitForScreen() idles until the scanner starts another
 * activity. A "data" JSON in BUSINESS_BUNDLE_KEY (types pubpay or insurance) changes how the same
 * decoded text is handled. resultScreen() builds ScanResultActivity from the forwarded intent, and
 * bill lookups, payments and saved pictures are checked against BackendTest's backend state.
 */
package com.fenvetix.dongsheng.activity.business.scan.twodimencode;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.business.scan.ScanResultActivity;
import com.fenvetix.dongsheng.activity.common.CommonWebViewActivity;
import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.dongsheng.bll.business.scan.ScanBillLogic;
import com.fenvetix.platform.activity.common.ThirdPartyWebActivity;
import com.fenvetix.testing.BackendTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import static com.fenvetix.dongsheng.activity.business.RecScanScreens.clickDialogButton;
import static com.fenvetix.dongsheng.activity.business.RecScanScreens.dialogShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scanner as the home tab opens it: camera frames, gallery pictures, and what each kind of code leads to. */
public class TwoDimenScanActivityTest extends BackendTest {
    /**
     * Six newline-separated fields. The fourth (Shop) leads to the PAY_BILL page, the fifth is the
     * bill number that page shows and the backend records as Target, and the last is the check
     * code that a wrong value makes fail.
     */
    private static final String SHOP_BILL = "FENVETIX\n1.0\nM0001\nShop\n20261215001\nA1B2C3";
    /**
     * Same layout with Wallet as the fourth field, which leads to the PAY_SOMEBODY page.
     */
    private static final String PAYEE = "FENVETIX\n1.0\nM0003\nWallet\n20261215003\nG7H8I9";

    /**
     * Set by every openWith(); scan(), waitForScreen() and the assertions always act on the most
     * recently opened scanner.
     */
    private TwoDimenScanActivity scanner;

    @Before
    public void logIn() throws Exception {
        login("13800000000", "abc12345");
    }

    /** Opens the scanner with the intent the home tab's scan button sends (or with the given extras) and lets the surface appear. */
    private TwoDimenScanActivity open(Bundle businessBundle) {
        // The intent the home tab's scan button sends: a title extra and SINGLE_TOP.
        Intent intent = new Intent().putExtra("title", "二维码扫描").setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (businessBundle != null) {
            // With a bundle the intent is replaced outright, so it carries neither the title extra
            // nor the flag, only BUSINESS_BUNDLE_KEY.
            intent = new Intent().putExtra("BUSINESS_BUNDLE_KEY", businessBundle);
        }
        return openWith(intent);
    }

    private TwoDimenScanActivity openWith(Intent intent) {
        scanner = Robolectric.buildActivity(TwoDimenScanActivity.class, intent).setup().get();
        SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.activity_capture_preview_view);
        // The surface callback is invoked directly so that the scanner opens the camera that
        // scan() and the flashlight test read from cameraManager.
        scanner.surfaceCreated(preview.getHolder());
        return scanner;
    }

    /** The camera delivers a preview frame (NV21) that shows a QR code of the text. */
    private void scan(String text) throws Exception {
        Camera camera = scanner.cameraManager.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Requests a 240×240 QR matrix with the text encoded as UTF-8.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // An NV21 frame holds width×height luma bytes followed by half as many interleaved chroma
        // bytes; for example, 640×480 gives 307200 + 153600 = 460800 bytes. Filling with 128
        // leaves the chroma neutral.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        // Centres the code in the preview; a preview narrower or shorter than 240 pixels would
        // crop it.
        int left = (size.width - 240) / 2;
        int top = (size.height - 240) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && x < left + 240 && y >= top && y < top + 240 && code.get(x - left, y - top);
                // Only the luma plane is written, using 16 and 235, the video-range black and
                // white levels.
                frame[y * size.width + x] = dark ? (byte) 16 : (byte) 235;
            }
        }
        // Hands the frame to the camera's registered preview callback; decoding and the next
        // screen follow later, hence the idling in waitForScreen().
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private Intent waitForScreen() throws Exception {
        // peek does not consume the intent, so the condition can be polled; the following get
        // consumes it, so the next call waits for a newer one.
        idleUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        return shadowOf(scanner).getNextStartedActivity();
    }

    private ScanResultActivity resultScreen(Intent intent) {
        return Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
    }

    private void advance(long ms) {
        // Moves the main looper's clock forward so that work posted with a delay runs, such as the
        // prompt text checked after 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void cameraFrameIsDecodedAndShown() throws Exception {
        backend.state("tabs").getJSONObject("latestVersion").put("VersionCode", 1);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the home tab the navigation bar's back button is the scan entry; waiting for its
        // label means the tab has finished setting it up.
        idleUntil(() -> "扫一扫".equals(main.navigationBar.backButton.getText().toString()));
        main.navigationBar.backButton.performClick();
        Intent intent;
        // The main screen may start other activities first; this drains them until one targets the
        // scanner, and throws a NullPointerException if none does.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!TwoDimenScanActivity.class.getName().equals(intent.getComponent().getClassName()));
        openWith(intent);
        scan("hello scanner");
        Intent next = waitForScreen();
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        Bundle data = next.getBundleExtra("data");
        assertEquals("SCAN_OTHER", data.getString("type"));
        assertEquals("hello scanner", data.getString("data"));
        // The title comes from the "title" extra of the home tab's intent.
        assertEquals("二维码扫描", scanner.navigationBar.titleView.getText().toString());
    }

    @Test
    public void flashlightButtonTurnsTorchOnAndOff() {
        open(null);
        Camera camera = scanner.cameraManager.camera;
        // Supported modes are set on the camera the scanner has just opened; the button then
        // switches between torch and off.
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        scanner.findViewById(R.id.viewfinder_view_open_flashlight_imageview).performClick();
        assertEquals("torch", camera.getParameters().getFlashMode());
        scanner.findViewById(R.id.viewfinder_view_open_flashlight_imageview).performClick();
        assertEquals("off", camera.getParameters().getFlashMode());
    }

    /** Hands the gallery's picture out as a content provider does: its file path in column _data. */
    public static class Pictures extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the path
         * beforehand, and null makes query return an empty cursor.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the _data column is offered, with at most one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            if (path != null) cursor.addRow(new Object[]{path});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Native graphics make the bitmap keep real pixels, so compress writes a PNG that the scanner
     * can decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPictureIsDecodedOnTheMainThreadAndAnEmptyPickFails() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("from the album", BarcodeFormat.QR_CODE, 400, 400);
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                picture.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Pictures.path = file.getAbsolutePath();
        // Registers the provider under the authority that the picked content URIs below use.
        Robolectric.setupContentProvider(Pictures.class, "recscan.pictures");
        open(null);
        scanner.findViewById(R.id.viewfinder_view_open_album_imageview).performClick();
        // The album button starts a chooser, and its result is delivered back against that same
        // intent.
        Intent chooser = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The scanner resolves this URI through Pictures to the temp file path, decodes it and
        // forwards the text like a camera scan.
        shadowOf(scanner).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://recscan.pictures/1")));
        Intent next = waitForScreen();
        assertEquals("from the album", next.getBundleExtra("data").getString("data"));
        // With no path the cursor has no rows, so the second pick must end in the toast and start
        // nothing.
        Pictures.path = null;
        shadowOf(scanner).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://recscan.pictures/2")));
        idleUntil(() -> "无法读取图片，请换一张图片".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(scanner).peekNextStartedActivity());
    }

    @Test
    public void pubpayReturnsTheCodeToTheCaller() throws Exception {
        Bundle bundle = new Bundle();
        // A pubpay request sets the navigation title and the viewfinder prompt from its JSON.
        bundle.putString("data", new JSONObject().put("type", "pubpay").put("title", "付款码")
                .put("message", "请扫描商户的付款码").toString());
        open(bundle);
        assertEquals("付款码", scanner.navigationBar.titleView.getText().toString());
        // The prompt is applied after a delay, so the clock is advanced 200 ms before reading it.
        advance(200);
        assertEquals("请扫描商户的付款码", scanner.viewfinderView.promptText);
        scan("6201234567890");
        // In pubpay mode the scanner finishes with RESULT_OK and returns the decoded text as
        // "barcode" in a JSON result, instead of opening a screen.
        idleUntil(() -> scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        JSONObject result = new JSONObject(shadowOf(scanner).getResultIntent().getStringExtra("result"));
        assertEquals("6201234567890", result.getString("barcode"));
    }

    @Test
    public void insurancePolicyCodeOpensTheInsurersPage() throws Exception {
        open(null);
        // A query string with productCode, partnerCode and checkNo is appended after an "&" to an
        // https page in ThirdPartyWebActivity, and the scanner finishes.
        scan("productCode=P1234&partnerCode=C1234&checkNo=K123");
        Intent next = waitForScreen();
        assertEquals(ThirdPartyWebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").startsWith("https://"));
        assertTrue(next.getStringExtra("url").endsWith("&productCode=P1234&partnerCode=C1234&checkNo=K123"));
        assertTrue(scanner.isFinishing());
        // a screen that asks for a policy code refuses anything else
        Bundle bundle = new Bundle();
        bundle.putString("data", new JSONObject().put("type", "insurance").toString());
        open(bundle);
        // With checkNo missing, an insurance request shows the format error dialog and starts
        // nothing.
        scan("productCode=P1234&partnerCode=C1234");
        idleUntil(() -> dialogShows(scanner, "太保二维码格式错误"));
        assertNull(shadowOf(scanner).peekNextStartedActivity());
    }

    @Test
    public void urlIsCheckedThenCancelledOrOpenedInTheApp() throws Exception {
        open(null);
        // A link first raises a dialog offering to open it; cancelling it must let scanning
        // continue.
        scan("https://www.fenvetix.com/pay");
        idleUntil(() -> dialogShows(scanner, "打开"));
        clickDialogButton(scanner, "取消");
        // The second frame is sent only after 600 ms of main-looper time, so anything the cancel
        // posted with a delay has run first.
        advance(600);
        scan("https://www.fenvetix.com/news");
        idleUntil(() -> dialogShows(scanner, "打开"));
        clickDialogButton(scanner, "打开");
        Intent next = waitForScreen();
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        // A link on the app's own https host opens inside the app's web view with the URL
        // unchanged.
        assertEquals("https://www.fenvetix.com/news", next.getStringExtra("url"));
    }

    @Test
    public void unsafeUrlOpensOutsideTheApp() throws Exception {
        open(null);
        // A plain-http link on another host is handed to the system with ACTION_VIEW rather than
        // the in-app web view.
        scan("http://evil.example.org/win");
        idleUntil(() -> dialogShows(scanner, "打开"));
        clickDialogButton(scanner, "打开");
        Intent next = waitForScreen();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://evil.example.org/win", next.getDataString());
    }

    @Test
    public void billCodeIsLookedUpAndPaid() throws Exception {
        open(null);
        scan(SHOP_BILL);
        Intent next = waitForScreen();
        assertEquals("PAY_BILL", next.getBundleExtra("data").getString("type"));
        ScanResultActivity result = resultScreen(next);
        // The bill number comes from the code itself, while the shop name, goods label and
        // formatted amount come from the backend's lookup.
        assertEquals("20261215001", text(result, R.id.fragement_scan_result_pay_bill_NO_textview));
        assertEquals("示例超市", text(result, R.id.fragement_scan_result_consumer_name_textview));
        assertEquals("商品名称: 日用品", text(result, R.id.scan_fenvetix_bill_lable_fenvetix_bill_no_textview));
        assertEquals("¥12.34", text(result, R.id.scan_fenvetix_bill_sum_textview));
        // Paying creates a bill whose id (BILL1) goes to the cashier, and the backend records the
        // scanned bill number as its Target.
        result.findViewById(R.id.fragement_scan_result_go_pay_button).performClick();
        idleUntil(() -> shadowOf(result).peekNextStartedActivity() != null);
        JSONObject cashier = new JSONObject(shadowOf(result).getNextStartedActivity()
                .getBundleExtra("BUSINESS_BUNDLE_KEY").getString("data"));
        assertEquals("BILL1", cashier.getString("BillId"));
        assertEquals("20261215001", backend.state("recscan").getJSONObject("billIds").getJSONObject("BILL1").getString("Target"));
    }

    @Test
    public void billWithAnUnknownBusinessOrAWrongCheckCodeDoesNotCrash() throws Exception {
        open(null);
        // An unknown fourth field still opens the result screen, but with no page fragment in its
        // content container.
        scan("FENVETIX\n1.0\nM0004\nOther\n20261215004\nJ0K1L2");
        ScanResultActivity result = resultScreen(waitForScreen());
        assertNull(result.getSupportFragmentManager().findFragmentById(R.id.fragement_scan_result_content));
        open(null);
        // The same shop bill with a wrong last field fails the check, so a dialog appears and
        // nothing is started.
        scan("FENVETIX\n1.0\nM0001\nShop\n20261215001\nWRONG1");
        idleUntil(() -> dialogShows(scanner, "二维码校验失败"));
        assertNull(shadowOf(scanner).peekNextStartedActivity());
    }

    @Test
    public void otherTextShowsItsLink() throws Exception {
        open(null);
        // Text containing a URL is marked isValid, and the result page shows the whole text with a
        // tappable link to just the URL.
        scan("活动详情 https://www.fenvetix.com/a 欢迎参加");
        Intent next = waitForScreen();
        assertTrue(next.getBundleExtra("data").getBoolean("isValid"));
        ScanResultActivity result = resultScreen(next);
        assertEquals("活动详情 https://www.fenvetix.com/a 欢迎参加",
                text(result, R.id.fragement_scan_other_result_context_textview));
        result.findViewById(R.id.fragement_scan_other_result_weburl_textview).performClick();
        Intent web = shadowOf(result).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.fenvetix.com/a", web.getStringExtra("url"));
    }

    @Test
    public void billPictureIsKeptAndSaved() throws Exception {
        open(null);
        scan(SHOP_BILL);
        final ScanResultActivity result = resultScreen(waitForScreen());
        // The bottom bar appears only after the bill picture is ready; the 250 ms advance lets
        // delayed work run before waiting for it.
        advance(250);
        idleUntil(() -> result.findViewById(R.id.fragement_scan_result_bottom_linear).isShown());
        // ScanBillLogic derives the picture's path from the bill number, and the file must already
        // hold data before save is pressed.
        String path = new ScanBillLogic().getBillImagePath(result, "20261215001");
        assertTrue(new File(path).length() > 0);
        result.findViewById(R.id.fragement_scan_bottom_save_imageview).performClick();
        idleUntil(() -> ("图片路径:" + path).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resultPagesShowAgainWhenTheirViewIsRebuilt() throws Exception {
        // Covers the bill, payee and plain-text pages; detaching and re-attaching rebuilds each
        // page's view, which must be shown again.
        for (String code : new String[]{SHOP_BILL, PAYEE, "plain text"}) {
            open(null);
            scan(code);
            FragmentManager pages = resultScreen(waitForScreen()).getSupportFragmentManager();
            Fragment page = pages.findFragmentById(R.id.fragement_scan_result_content);
            pages.beginTransaction().detach(page).commitNow();
            pages.beginTransaction().attach(page).commitNow();
            assertTrue(page.getView().isShown());
        }
    }

    @Test
    public void personsWalletIsPaidTheEnteredAmount() throws Exception {
        open(null);
        scan(PAYEE);
        Intent next = waitForScreen();
        assertEquals("PAY_SOMEBODY", next.getBundleExtra("data").getString("type"));
        final ScanResultActivity result = resultScreen(next);
        assertEquals("李四", text(result, R.id.fragement_scan_result_pay_other_payee_acount_textview));
        assertEquals("13900000000", text(result, R.id.fragement_scan_result_pay_other_payee_wallet_textview));
        // Pressing pay with an empty amount only shows a toast and starts nothing.
        result.findViewById(R.id.fragement_scan_result_pay_other_button).performClick();
        assertEquals("请输入付款金额", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(result).peekNextStartedActivity());
        ((EditText) result.findViewById(R.id.fragement_scan_result_pay_sum_editText)).setText("12.50");
        result.findViewById(R.id.fragement_scan_result_pay_other_button).performClick();
        idleUntil(() -> shadowOf(result).peekNextStartedActivity() != null);
        JSONObject cashier = new JSONObject(shadowOf(result).getNextStartedActivity()
                .getBundleExtra("BUSINESS_BUNDLE_KEY").getString("data"));
        assertEquals("李四", cashier.getJSONObject("_CustomParameter").getString("Name"));
        // The entered amount reaches the backend in hundredths: 12.50 becomes "1250".
        assertEquals("1250", backend.state("recscan").getJSONObject("billIds")
                .getJSONObject(cashier.getString("BillId")).getString("Amount"));
    }

    @Test
    public void backLeavesTheResultAndTheScanner() throws Exception {
        open(null);
        scan("plain text");
        Intent next = waitForScreen();
        ActivityController<ScanResultActivity> result = Robolectric.buildActivity(ScanResultActivity.class, next).setup();
        // The navigation back button finishes the result screen.
        result.get().navigationBar.backButton.performClick();
        assertTrue(result.get().isFinishing());
        ScanResultActivity again = resultScreen(next);
        // A second instance built from the same intent handles the hardware back key itself
        // (onKeyDown returns true) and finishes too.
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(again.isFinishing());
        // The scanner stays open until the result screen reports RESULT_CANCELED for its request,
        // and only then finishes.
        assertFalse(scanner.isFinishing());
        shadowOf(scanner).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertTrue(scanner.isFinishing());
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Fails with a clear assertion when the current page has no view with that id, instead of
        // a NullPointerException.
        assertNotNull(view);
        return view.getText().toString();
    }
}
