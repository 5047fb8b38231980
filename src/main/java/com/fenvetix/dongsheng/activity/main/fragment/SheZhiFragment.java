/*
 * Settings tab fragment hosted by MainActivity. It shows the current account line, wires five rows
 * to their screens, and reports page start and end to AVAnalytics. The upgrade row opens no screen
 * itself: SheZhiFragment$1 queries the upgrade application and stores its state in the
 * package-private apply fields. Unless an application is pending, it then calls
 * requestUserAuthState, whose SheZhiFragment$2 handler decides whether the upgrade screen opens.
 * Navigation bar setup and the account line are redone on every resume.
 */
package com.fenvetix.dongsheng.activity.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.dongsheng.activity.setting.AccountSafeActivity;
import com.fenvetix.dongsheng.activity.setting.MoreActivity;
import com.fenvetix.dongsheng.activity.setting.devicemanager.DeviceManagerActivity;
import com.fenvetix.dongsheng.activity.setting.userinfo.UserInfoActivity;
import com.fenvetix.dongsheng.bll.business.settings.userinfo.UserInfoRequest;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;
import com.fenvetix.ui.component.SingleLineTextView;

public class SheZhiFragment extends BaseFragment implements View.OnClickListener{
    private MainActivity mainActivity;

    private SingleLineTextView accountSafeItem;
    private SingleLineTextView deviceManagerItem;
    private SingleLineTextView userSetupItem; //用户设置
    private SingleLineTextView applyServiceUpgradeItem; //申请服务升级
    private SingleLineTextView moreItem;

    /**
     * Read once in onCreateView from the session user, so a change to this setting shows only
     * after the view is created again.
     */
    Boolean showUserName;
    private String userName;
    private String loginName;
    private TextView loginNameText;

    /**
     * Package-private so SheZhiFragment$1 can write them and SheZhiFragment$2 can read them; they
     * are empty strings until the first upgrade query succeeds, and each success overwrites all
     * three.
     */
    String applyState = "";//当前状态
    String applyReason =  "";//升级原因
    String reviewRemark = "";//审核原因

    // 查询用户认证状态
    static void requestUserAuthState(SheZhiFragment fragment) {
        // Static helper taking the fragment explicitly, so SheZhiFragment$1 can start the
        // auth-state query; each call builds a new handler bound to the fragment and its current
        // activity.
        UserInfoRequest.createUserAuthStateRequest().execute(new SheZhiFragment$2(fragment, fragment.getActivity()));
    }

    @Override
    public final void configureNavigationItem(NavigationBar$NavigationBarItem item) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity=(MainActivity)getActivity();
        View view = inflater.inflate(R.layout.fragment_shezhi, container, false);

        showUserName = ApplicationEx.getInstance().session.currentUser.showUserName; //是否显示用户名

        accountSafeItem = (SingleLineTextView)view.findViewById(R.id.id_accountsafe);
        deviceManagerItem = (SingleLineTextView)view.findViewById(R.id.id_devicemanager);
        userSetupItem = (SingleLineTextView)view.findViewById(R.id.id_userSetup);
        applyServiceUpgradeItem = (SingleLineTextView)view.findViewById(R.id.id_Apply_Service_Upgrade);
        moreItem = (SingleLineTextView)view.findViewById(R.id.id_more);
        loginNameText = (TextView)view.findViewById(R.id.tv_now_login_name);

        accountSafeItem.setOnClickListener(this);
        deviceManagerItem.setOnClickListener(this);
        userSetupItem.setOnClickListener(this);
        applyServiceUpgradeItem.setOnClickListener(this);
        moreItem.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart(StatisticManager.pageNames.get("SheZhiFragment"));
        // Falls back to getActivity when the cached activity was not set, before its navigation
        // bar is used.
        if (mainActivity==null){
            mainActivity=(MainActivity)getActivity();
        }
        configureNavigationBar(mainActivity.navigationBar);

        User user = ApplicationEx.getInstance().session.currentUser;
        loginName = user.loginName;
        userName = user.customerName;
        // The account line shows only for a non-empty login name of exactly 11 characters; for
        // such a login with showUserName true and a non-empty customer name, both appear after the
        // label. A 10-character login clears the text instead.
        if (StringUtil.isNotEmpty(loginName)&&loginName.length()==11) {
            if (showUserName&&StringUtil.isNotEmpty(userName)) { //显示用户名
                loginNameText.setText("当前账户："+loginName+" "+userName);
            }else {
                loginNameText.setText("当前账户："+loginName);
            }
        }else {
            loginNameText.setText("");
        }
    }


    @Override
    public final void configureNavigationBar(NavigationBar navigationBar) {
        // The bar passed in comes from mainActivity and may be null; the code retries from the
        // activity, and the whole setup is skipped if it is still null.
        if (navigationBar==null){
            navigationBar=((MainActivity)getActivity()).navigationBar;
        }
        if (navigationBar!=null){
            navigationBar.setActionButtonVisibility(View.GONE);
            navigationBar.setBackButtonVisibility(View.GONE);
            navigationBar.setTitle("设置");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onFragmentEnd(StatisticManager.pageNames.get("SheZhiFragment"));
    }

    @Override
    public final void onViewClick(View v) {
        super.onViewClick(v);

        // Dispatch by view id; a click on any other view does nothing here beyond the base class
        // handling.
        switch (v.getId()){
            case R.id.id_accountsafe:
                Intent accountsafeIntent = new Intent(getActivity(), AccountSafeActivity.class);
                startActivity(accountsafeIntent);
                break;
            case R.id.id_devicemanager:
                Intent deviceIntent = new Intent(getActivity(), DeviceManagerActivity.class);
                startActivity(deviceIntent);
                break;
            case R.id.id_userSetup:
                Intent userSetup = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(userSetup);
                break;
            // Each tap sends a new upgrade query, and what the user finally sees depends on both
            // replies; no screen opens if the auth state is none of NONE, REJECT, APPLY or PASS.
            case R.id.id_Apply_Service_Upgrade: //申请服务升级
                    //在跳转到登记页面，需要查询当前用户是否已经申请
                    UserInfoRequest.createSecurityLevelUpQueryRequest().execute(new SheZhiFragment$1(this, getActivity()));
                break;
            case R.id.id_more:
                Intent moreIntent = new Intent(getActivity(), MoreActivity.class);
                startActivity(moreIntent);
                break;
        }
    }

}
