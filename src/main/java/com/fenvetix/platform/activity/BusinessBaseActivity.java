package com.fenvetix.platform.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenvetix.dongsheng.R;

/**
 * 业务主界面的基本ACTIVITY，管理子FRAGMENT 的压栈出栈
 */
public abstract class BusinessBaseActivity extends BaseActivity implements BaseFragement$BaseFragementSwitchCallBack {
    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // This goes through BaseActivity's override, so the fragment container sits beneath the
        // navigation bar.
        setContentView(R.layout.plat_common_activity_fragment_container);
        fragmentManager = getSupportFragmentManager();
        // The first fragment takes the same path, but with an empty container it is not added to
        // the back stack, so back on it closes the activity.
        switchFragment(createFirstFragment());

    }

    /**
     * 进入子FRAGMENT 压栈
     *
     * @param baseFragement 要压栈的FRAGMENT
     */
    @Override
    public final void switchFragment(BaseFragement baseFragement) {
        //设置监听
        baseFragement.switchCallBack = this;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_UNSET);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_from_left, R.anim.slide_in_from_left, R.anim.slide_out_from_right);
        fragmentTransaction.replace(R.id.id_fragment_container, baseFragement);
        if (fragmentManager.findFragmentById(R.id.id_fragment_container) != null)
            fragmentTransaction.addToBackStack(null);

        // The commit still goes through after state is saved, but the change can then be lost if
        // the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 创建第一个fragement
     *
     * @return
     */
    protected abstract BaseFragement createFirstFragment();
}
