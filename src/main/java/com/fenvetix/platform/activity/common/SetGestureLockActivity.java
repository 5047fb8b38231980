/*
 * Lets the user draw a gesture password twice and saves it when both drawings match. The first
 * valid drawing is kept in selectedPattern. A second matching one is turned into a row/column
 * string, digested, stored on the session's current user through UserDao, and ends the screen with
 * RESULT_OK. The Intent action picks the mode: the guide action shows a skip button that records a
 * per-user skip flag, and the setting action shows a back button and allows back presses.
 */
package com.fenvetix.platform.activity.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetix.library.encryption.Digest;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.common.ScreenAdapter;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.module.lockpattern.LockPatternView;
import com.fenvetix.ui.module.lockpattern.LockPatternView$Cell;
import com.fenvetix.ui.module.lockpattern.LockPatternView$OnPatternListener;

import java.util.ArrayList;
import java.util.List;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;
import com.fenvetix.ui.component.NavigationBar$OnNavBarClickListener;

public class SetGestureLockActivity extends BaseActivity implements LockPatternView$OnPatternListener {
    private LockPatternView lockPatternView;

    private TextView promptText;

    /**
     * Empty means the next drawing is the first one. It is cleared on a mismatch so both drawings
     * must be made again.
     */
    private List selectedPattern = new ArrayList();

    private NavigationBar gestureNavigationBar;

    String action = "";

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.plat_activity_register_lockpattern);

        action = getIntent().getAction();
        // A missing action becomes an empty string so the equals checks below cannot throw. With
        // any other action no buttons are set up and no click or back press does anything.
        if (action == null)
            action = "";

        // The base class's bar is hidden; this screen uses the gesture bar from its own layout.
        this.navigationBar.setVisibility(View.GONE);

        gestureNavigationBar = (NavigationBar) findViewById(R.id.id_gesture_navigation_bar);
        gestureNavigationBar.setTitle(R.string.plat_set_gesture_password);

        if (action.equals("com.set.gesture.guide")) {
            gestureNavigationBar.setBackButtonVisibility(View.GONE);
            gestureNavigationBar.setActionButtonVisibility(View.VISIBLE);
            gestureNavigationBar.setActionBtnText(R.string.plat_skip);
        } else if (action.equals("com.set.gesture.settting")) {
            gestureNavigationBar.setBackButtonVisibility(View.VISIBLE);
            gestureNavigationBar.setActionButtonVisibility(View.GONE);
        }

        gestureNavigationBar.onNavBarClickListener = new NavigationBar$OnNavBarClickListener() {

            @Override
            public void onNavigationItemClick(NavigationBar$NavigationBarItem item) {

                if (action.equals("com.set.gesture.guide")) {
                    if (item == NavigationBar$NavigationBarItem.action) {

                        // The key is the literal prefix followed by the current user's mobile
                        // number, so the skip is remembered per user. This needs
                        // session.currentUser to be set.
                        LklPreferences.getInstance().putBoolean(
                                "igonre_set_gesture"
                                        + ApplicationEx.getInstance().session.currentUser.mobileNumber, true);

                        setResult(RESULT_OK);
                        finish();
                    }
                } else if (action.equals("com.set.gesture.settting")) {
                    if (item == NavigationBar$NavigationBarItem.back) {
                        finish();
                    }

                }

            }
        };
        promptText = (TextView) findViewById(R.id.lock_pattern_top_prompt_text);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        // Registering this activity makes the view call onPatternDetected after each drawing.
        lockPatternView.onPatternListener = this;

        ScreenAdapter.adapt(this, lockPatternView);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back does nothing in guide mode and the user must skip or
        // finish the drawing.
        if (action.equals("com.set.gesture.settting"))
            finish();
    }

    // 第一次绘制时记录图案，第二次绘制时与第一次比对
    @Override
    public void onPatternDetected(List pattern) {
        // A null pattern is ignored and leaves the current state as it is.
        if (pattern != null) {
            if (selectedPattern.size() > 0) {

                // Relies on List.equals, which compares the cells element by element and in order,
                // so the same cells drawn in another order do not match.
                if (selectedPattern.equals(pattern)) {
                    promptText.setText(R.string.plat_set_success);
                    promptText.setTextColor(Color.WHITE);
                    ToastUtil.showToast(this,
                            getString(R.string.plat_set_success),
                            Toast.LENGTH_SHORT, Gravity.BOTTOM);
                    // Cells are written as row then column. For example, cells (0,0), (1,1) and
                    // (2,2) give "001122", and only the digest of that string is stored.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < selectedPattern.size(); i++) {
                        LockPatternView$Cell cell = (LockPatternView$Cell) selectedPattern
                                .get(i);
                        sb.append(cell.row);
                        sb.append(cell.column);
                    }
                    User user = ApplicationEx.getInstance().session.currentUser;
                    user.gesturePassword = Digest.digest(sb.toString());

                    UserDao.getInstance().saveUser(user);

                    setResult(RESULT_OK);
                    finish();

                } else {
                    promptText.setText(R.string.plat_reset_gesture_password_error);
                    promptText.setTextColor(Color.parseColor("#ff3e3e"));
                    selectedPattern.clear();
                }
                // Runs after either outcome, so the grid is emptied for the next drawing.
                lockPatternView.clearPattern();
            } else {

                // A first drawing of 1 to 3 cells is rejected. An empty list falls through to the
                // else branch but leaves selectedPattern empty, so the next drawing still counts
                // as the first.
                if (pattern.size() > 0 && pattern.size() < 4) {
                    promptText.setText(R.string.plat_set_gesture_password_error);
                    promptText.setTextColor(Color.parseColor("#ff3e3e"));
                    lockPatternView.clearPattern();
                } else {
                    promptText
                            .setText(R.string.plat_reset_gesture_password_prompt);
                    promptText.setTextColor(Color.WHITE);
                    selectedPattern.clear();
                    selectedPattern.addAll(pattern);

                    lockPatternView.clearPattern();
                }
            }
        }
    }
}
