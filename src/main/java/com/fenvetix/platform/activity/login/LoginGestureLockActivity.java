/*
 * Unlocks a stored login with a drawn gesture. On startup it loads the logged-in user and the
 * digest saved as that user's gesture password, then waits for LockPatternView to report a
 * finished pattern. Each pattern becomes a row-column digit string, which is digested and compared
 * with the saved value. A match installs the user as the session user and finishes with RESULT_OK.
 * Each mismatch raises a failure counter kept in LklPreferences; from the fifth failure the screen
 * offers to wipe the gesture and switch to password login, which the two bottom buttons also reach
 * directly.
 */
package com.fenvetix.platform.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.library.encryption.Digest;
import com.fenvetix.library.util.ImageUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.R$id;
import com.fenvetix.platform.R$layout;
import com.fenvetix.platform.R$string;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.AppDoubleBackExit;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.common.LoginUtil;
import com.fenvetix.platform.common.ScreenAdapter;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;
import com.fenvetix.ui.module.lockpattern.LockPatternView;
import com.fenvetix.ui.module.lockpattern.LockPatternView$Cell;
import com.fenvetix.ui.module.lockpattern.LockPatternView$DisplayMode;
import com.fenvetix.ui.module.lockpattern.LockPatternView$OnPatternListener;

import java.util.ArrayList;
import java.util.List;

public class LoginGestureLockActivity extends BaseActivity implements LockPatternView$OnPatternListener {
    /**
     * User loaded at startup and installed into the session on a successful match; it is set to
     * null once password login is opened instead.
     */
    User user;
    private TextView topPromptText;
    private Button leftBtn;
    private Button rightBtn;
    /**
     * Reused buffer that holds the row-column string of the most recent pattern.
     */
    private StringBuilder patternBuilder;
    LockPatternView patternView;
    /**
     * Digest of the gesture password as stored on the user; when it is empty or null, no drawn
     * pattern can match and every attempt counts as a failure.
     */
    private String savedPattern;
    /**
     * Copy of the cells of the latest rejected pattern, used to redraw it in the error style.
     */
    private List<LockPatternView$Cell> pattern;

    @Override
    protected final boolean requiresLogin() {
        return false;
    }

    @Override
    protected final void initData(Bundle bundle) {
        this.setContentView(R$layout.plat_activity_register_lockpattern);
        this.patternBuilder = new StringBuilder();
        this.pattern = new ArrayList<LockPatternView$Cell>();
        // Requires UserDao to hold a logged-in user, because its fields are read straight away.
        this.user = UserDao.getInstance().getLoginUser();
        this.savedPattern = user.gesturePassword;
        this.navigationBar.setVisibility(View.GONE);
        this.findViewById(R$id.id_gesture_navigation_bar).setVisibility(View.GONE);
        ImageView img = (ImageView) findViewById(R$id.id_avatar_img);
        img.setVisibility(View.VISIBLE);
        // The avatar is looked up by login name; without a bitmap the layout's own image stays.
        Bitmap bitmap = ImageUtil.loadBitmap(this, this.user.loginName);
        if (bitmap != null)
            img.setImageBitmap(bitmap);
        this.topPromptText = (TextView) this.findViewById(R$id.lock_pattern_top_prompt_text);
        // Shows the login name passed through StringUtil.mask with the arguments 3 and 6; after a
        // failed attempt this text is replaced by the remaining-attempts message.
        this.topPromptText.setText(StringUtil.mask(this.user.loginName, 3, 6));
        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R$id.lock_pattern_bottom_layout);
        bottomLayout.setVisibility(View.VISIBLE);
        this.leftBtn = (Button) findViewById(R$id.lock_pattern_bottom_left_btn);
        this.rightBtn = (Button) findViewById(R$id.lock_pattern_bottom_right_btn);
        this.leftBtn.setOnClickListener(this);
        this.rightBtn.setOnClickListener(this);
        this.patternView = (LockPatternView) findViewById(R$id.lock_pattern_view);
        // Registers this activity to receive onPatternDetected when the user finishes drawing.
        this.patternView.onPatternListener = this;
        ScreenAdapter.adapt(this, this.patternView);
        // This local shadows the user field and reads the session user, which may be null; it only
        // supplies the login name for the statistics event, or an empty string when no session
        // user exists.
        User user = ApplicationEx.getInstance().session.currentUser;
        String cardNo = "";
        if (user != null)
            cardNo = user.loginName;
        StatisticManager.init(this);
        StatisticManager.onEvent(StatisticManager.EVENT_TYPE, "Login-9", "", cardNo);
    }

    @Override
    public void onBackPressed() {
        // Back does not return to a previous screen; it goes through the app's double-back exit
        // handling.
        AppDoubleBackExit.handleDoubleBackExit(this);
    }

    @Override
    protected final void onViewClick(View view) {
        super.onViewClick(view);
        if (view.getId() == R$id.lock_pattern_bottom_left_btn) {
            // Left button: asks for confirmation before dropping the gesture and switching to
            // password login.
            DialogController.getInstance().showAlertDialog(this, "",
                    getString(R$string.plat_forget_gestrue_pwd_login_prompt),
                    getString(R$string.com_cancel),
                    getString(R$string.plat_aging_login),
                    new AlertDialog$Builder$AlertDialogClickListener() {
                        @Override
                        public final void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonTypeEnum,
                                            AlertDialog alertDialog) {
                            DialogController.getInstance().dismiss();
                            // Only the right dialog button acts; the cancel button just closes the
                            // dialog.
                            if (buttonTypeEnum == AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON) {
                                // Resets failures and blanks the session user's gesture password,
                                // saving it so the gesture lock no longer applies, then opens
                                // password login.
                                clearErrorCount();
                                User user = ApplicationEx.getInstance().session.currentUser;
                                user.gesturePassword = "";
                                UserDao.getInstance().saveUser(user);
                                LoginUtil.startLogin(LoginGestureLockActivity.this);
                                LoginGestureLockActivity.this.user = null;
                            }
                        }
                    });
        } else if (view.getId() == R$id.lock_pattern_bottom_right_btn) {
            // The right button goes straight to password login, keeping the saved gesture but
            // resetting the failure counter.
            clearErrorCount();
            LoginUtil.startLogin(this);
            this.user = null;
        }
    }

    @Override
    public final void onPatternDetected(List list) {
        if (list != null) {
            // Cleared first so each attempt is compared as its own string.
            this.patternBuilder.setLength(0);
            for (int i = 0; i < list.size(); ++i) {
                LockPatternView$Cell cell = (LockPatternView$Cell) list.get(i);
                // Each cell adds its row and then its column, so the cells (0,0),(1,1),(2,2)
                // become "001122"; that string is digested and compared with savedPattern.
                this.patternBuilder.append(cell.row).append(cell.column);
            }
            if (StringUtil.isNotEmpty(this.savedPattern) && savedPattern.equals(Digest.digest(this.patternBuilder.toString()))) {
                this.patternView.clearPattern();
                this.clearErrorCount();
                // Persists the login info and makes this user the session user before returning
                // RESULT_OK to the caller.
                SaveUserLoginInfo.save(this.user);
                ApplicationEx.getInstance().session.currentUser = this.user;
                this.setResult(RESULT_OK);
                this.finish();
            } else {
                // The counter lives in preferences, so failures add up across launches until a
                // match or a switch to password login clears it.
                LklPreferences.getInstance().putInt(
                        "key_gesture_error_count", getErrorCount() + 1);

                this.topPromptText.setTextColor(Color.parseColor("#ff3e3e"));
                // Remaining attempts are 5 minus the updated count: after the first failure the
                // count is 1 and the message shows 4, and at the fifth failure it shows 0.
                this.topPromptText.setText(String.format(getString(R$string.plat_gesture_pwd_what_error), 5 - this.getErrorCount()));
                // From the fifth failure on, every further mismatch shows this dialog again,
                // because the counter keeps rising.
                if (this.getErrorCount() >= 5) {
                    DialogController.getInstance().showMessageDialog(this, null,
                            getString(R$string.plat_gesture_input_five_error),
                            new AlertDialog$Builder$AlertDialogClickListener() {

                                @Override
                                public final void onDialogButtonClick(
                                        AlertDialog$Builder$ButtonTypeEnum buttonTypeEnum,
                                        AlertDialog alertDialog) {
                                    // Only the middle button of the message dialog resets the
                                    // gesture and opens password login.
                                    if (buttonTypeEnum == AlertDialog$Builder$ButtonTypeEnum.MIDDLE_BUTTON) {
                                        LoginGestureLockActivity.this
                                                .clearErrorCount();
                                        User user = ApplicationEx
                                                .getInstance().session.currentUser;
                                        user.gesturePassword = "";
                                        UserDao.getInstance().saveUser(user);
                                        LoginUtil.startLogin(LoginGestureLockActivity.this);
                                        LoginGestureLockActivity.this.user = null;
                                    }
                                }
                            });
                }
                // Copies the reported cells so the view's own pattern list and draw grid can be
                // rebuilt from them.
                this.pattern.clear();
                this.pattern.addAll(list);
                // Redraw the entered pattern in the wrong display mode
                patternView.pattern.clear();
                patternView.pattern.addAll(this.pattern);
                // The lookup grid is reset so that only the reported cells are marked as drawn.
                patternView.clearPatternDrawLookup();
                for (LockPatternView$Cell cell : this.pattern) {
                    patternView.patternDrawLookup[cell.row][cell.column] = true;
                }
                // Switches the view to its error style before the redraw is requested.
                patternView.patternDisplayMode = LockPatternView$DisplayMode.Wrong;
                if (patternView.patternDisplayMode == LockPatternView$DisplayMode.Animate) {
                    if (patternView.pattern.size() == 0) {
                        throw new IllegalStateException(
                                "you must have a pattern to animate if you want to set the display mode to animate");
                    }
                    patternView.animatingPeriodStart = SystemClock.elapsedRealtime();
                    LockPatternView$Cell cell = (LockPatternView$Cell) patternView.pattern.get(0);
                    patternView.inProgressX = patternView.getCenterXForColumn(cell.column);
                    patternView.inProgressY = patternView.getCenterYForRow(cell.row);
                    patternView.clearPatternDrawLookup();
                }
                patternView.invalidate();

                // After 500 ms the pattern is cleared so the user can draw again.
                patternView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        patternView.clearPattern();
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A password login opened by the bottom buttons or after five failures stands in for the
        // gesture: its success ends this screen as a gesture match would.
        if (requestCode == LoginUtil.LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Read from preferences on every call, so it reflects the latest increment.
     */
    private static int getErrorCount() {
        return LklPreferences.getInstance().getInt("key_gesture_error_count");
    }

    /**
     * Removes the key rather than writing zero; it is called on a match and on each path to
     * password login.
     */
    static void clearErrorCount() {
        LklPreferences.getInstance().remove("key_gesture_error_count");
    }
}
