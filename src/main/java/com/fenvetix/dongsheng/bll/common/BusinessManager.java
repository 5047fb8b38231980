/*
 * Maps string keys to Activity classes in a static table filled once when the class loads.
 * buildIntent uses the fixed keys "WebApp", "WebView" and "Cashier" for those business types. For
 * Native types it looks up the config's action through getActivityClass.
 */
package com.fenvetix.dongsheng.bll.common;

import com.fenvetix.dongsheng.activity.business.jiaoyijilu.JiaoYiChooseActivity;
import com.fenvetix.dongsheng.activity.business.scan.twodimencode.TwoDimenScanActivity;
import com.fenvetix.dongsheng.activity.business.web.WebActivity;
import com.fenvetix.dongsheng.activity.business.yuechaxun.YuEChaXunActivity;
import com.fenvetix.dongsheng.activity.business.zhangdanguanli.ZDGLBranchMapActivity;
import com.fenvetix.dongsheng.activity.business.zhangdanguanli.ZDGLMainActivity;
import com.fenvetix.dongsheng.activity.common.CommonCityListActivity;
import com.fenvetix.dongsheng.activity.common.CommonWebViewActivity;
import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.platform.activity.TakeCaptureActivity;
import com.fenvetix.platform.activity.common.CashierTransitActivity;
import com.fenvetix.platform.activity.common.CommonCashierActivity;
import com.fenvetix.platform.activity.paypwd.PayPwdSetActivity;
import com.fenvetix.platform.activity.paypwd.PayPwdSetQuestionActivity;
import com.fenvetix.platform.activity.realname.RealnameActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务管理器
 *
 */
public class BusinessManager
{
	/**
	 * Private and written only in the static block, so lookups always see the same fifteen
	 * entries.
	 */
	private static Map classMap = new HashMap();

	static
	{
		classMap.put("WebApp", WebActivity.class);
		classMap.put("CheckBalance", YuEChaXunActivity.class);
        classMap.put("AddBankCard", RealnameActivity.class);
        classMap.put("BankNode", ZDGLBranchMapActivity.class);
        classMap.put("CreditCardBills", ZDGLMainActivity.class);
        classMap.put("Cashier", CommonCashierActivity.class);
		classMap.put("WebView",CommonWebViewActivity.class);
		classMap.put("ZXing", TwoDimenScanActivity.class);
        classMap.put("Main", MainActivity.class);
		classMap.put("CashierTransit", CashierTransitActivity.class);
		classMap.put("AreaList", CommonCityListActivity.class);
        classMap.put("RecordQuery", JiaoYiChooseActivity.class);
        classMap.put("SetPayPwd", PayPwdSetActivity.class);
        classMap.put("ProtectQuestion", PayPwdSetQuestionActivity.class);
        classMap.put("Camera", TakeCaptureActivity.class);
	}

	/**
	 * Example: "RecordQuery" returns JiaoYiChooseActivity. An unknown key returns null, which
	 * buildIntent treats as not configured.
	 */
	public static Class getActivityClass(String key)
	{
		return (Class)classMap.get(key);
	}

	public static Class getWebAppClass()
	{
		// This key is also in the map, so getActivityClass("WebApp") returns the same class; the
		// same holds for the WebView and Cashier getters.
		return (Class)classMap.get("WebApp");
	}

	public static Class getWebViewClass()
	{
		return (Class)classMap.get("WebView");
	}

    public static Class getCashierClass()
    {
        return (Class)classMap.get("Cashier");
    }

}
