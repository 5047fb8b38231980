/*
 * Hosts the real-name and bank card steps as fragments swapped in one container, starting with
 * AddBankCardFragement. switchFragment replaces the shown fragment and decides whether the step
 * can be returned to. currentFragment tracks the shown fragment so that handleBack can choose
 * between finishing, letting the explanation web page consume back, or popping the back stack. The
 * hardware back key and the navigation bar's back item both go through handleBack.
 */
package com.fenvetix.platform.activity.realname;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.R$anim;
import com.fenvetix.platform.R$id;
import com.fenvetix.platform.R$layout;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.activity.BaseFragement;
import com.fenvetix.platform.activity.BaseFragement$BaseFragementSwitchCallBack;

/**
 * 实名认证与绑定银行卡入口
 * 
 */
public class RealnameActivity extends BaseActivity implements BaseFragement$BaseFragementSwitchCallBack {
    /**
     * Set at once in switchFragment, but after a pop it changes only when the delayed runnable
     * runs, so for a short time it can still name a popped fragment.
     */
    Fragment currentFragment;
    private final String tag = "RealnameActivity";
    
    @Override
    protected final boolean requiresLogin() {
        return false;
    }
    
    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R$layout.activity_setting_accountsafe_realname);
        navigationBar.onNavBarClickListener = new RealnameActivity$1(this);
        switchFragment(new AddBankCardFragement());
    }
    
    /**
     * 添加fragement
     */
    @Override
    public final void switchFragment(BaseFragement fragement) {
        fragement.switchCallBack = this;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transation = manager.beginTransaction();
        transation.setTransition(FragmentTransaction.TRANSIT_UNSET);
        // The last two animations play when a back stack entry is popped, sliding the previous
        // page back in from the left.
        transation.setCustomAnimations(R$anim.slide_in_from_right, R$anim.slide_out_from_left,
                R$anim.slide_in_from_left, R$anim.slide_out_from_right);
        
        // The transaction that shows the first fragment is not put on the back stack, and neither
        // is one whose fragment has the same class as the current one or is an
        // AddBankCardFragement. Example: add card followed by card info records one entry; back
        // pops it to show add card again, and a second back finds zero entries and finishes.
        if (currentFragment != null) {
            if (!currentFragment.getClass().equals(fragement.getClass())
                    && !(fragement instanceof AddBankCardFragement)) {
                LogUtil.log(tag);
                transation.addToBackStack(null);
            }
        }
        
        // Set before commit, which only schedules the transaction, so this field already names the
        // new fragment before the manager shows it.
        currentFragment = fragement;
        transation.replace(R$id.activity_setting_accountsafe_realname_root, fragement);
        transation.commit();
    }
    
    /**
     * 处理返回操作
     */
    public final void handleBack() {
        FragmentManager manager = getSupportFragmentManager();
        int backCount = manager.getBackStackEntryCount();
        // With no entries left, back closes the whole flow.
        if (backCount == 0) {
            finish();
        }
        else {
            // While the explanation fragment's web view is visible, back is handed to that
            // fragment and nothing is popped.
            if (currentFragment instanceof RealNameExplainFragement) {
                LogUtil.log(tag);
                RealNameExplainFragement explainFragement
                        = (RealNameExplainFragement)currentFragment;
                boolean handled = false;
                new StringBuilder("------back------webview--").append(explainFragement.webView.getVisibility());
                LogUtil.log("RealNameExplainFragement");
                // 网页可见时拦截返回
                if (explainFragement.webView.getVisibility() == View.VISIBLE) {
                    LogUtil.log("RealNameExplainFragement");
                    handled = true;
                    // The fragment's own runnable is posted to this thread's queue instead of
                    // running inline.
                    new Handler().post(new RealNameExplainFragement$5(explainFragement));
                }
                if (handled) {
                    LogUtil.log(tag);
                    return;
                }
            }
            
            manager.popBackStack();
            // 出栈完成后再更新当前碎片
            new Handler().postDelayed(new RealnameActivity$2(this, manager), 100);
        }
    }
    
    public final void setTitle(String title) {
        navigationBar.setTitle(title);
    }
    
    public final void hideActionButton() {
        // INVISIBLE keeps the button's space in the bar, unlike GONE.
        navigationBar.setActionButtonVisibility(View.INVISIBLE);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so every back press goes through handleBack and
        // never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
