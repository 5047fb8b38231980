package com.fenvetix.dongsheng.activity.main.fragment;

import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.common.LklPreferences;
import org.junit.Test;

public class ScratchTest extends TabsTestBase {
    @Test
    public void t() throws Exception {
        startMain();
        showTab(R.id.tab2);
        idleFor(1000);
        System.out.println("SCRATCH1 " + current().getClass() + " " + requests("wallet/walletInfoQry.do") + " pref=" + LklPreferences.getInstance().getString("UserInfoIntervalTime"));
        LklPreferences.getInstance().remove("UserInfoIntervalTime");
        showTab(R.id.tab1);
        System.out.println("SCRATCH2 " + current().getClass());
        showTab(R.id.tab2);
        idleFor(1000);
        System.out.println("SCRATCH3 " + current().getClass() + " " + requests("wallet/walletInfoQry.do") + " pref=" + LklPreferences.getInstance().getString("UserInfoIntervalTime"));
    }
}
