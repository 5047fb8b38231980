/*
 * Hosts the screen that shows a scan result: it reads the "data" bundle from the launching intent,
 * picks one of three result fragments by its "type" string and puts it in the content container.
 * Each fragment gets this activity as its switch callback, so later screens are shown through
 * switchFragment. The field fragment tracks what is on screen: switchFragment sets it and
 * popFragmentOrFinish re-reads it after a pop. The navigation bar's back item and the hardware
 * back key both go through popFragmentOrFinish.
 */
package com.fenvetix.dongsheng.activity.business.scan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.activity.business.scan.bankcard.PayBillFragement;
import com.fenvetix.dongsheng.activity.business.scan.bankcard.PayOtherFragement;
import com.fenvetix.dongsheng.activity.business.scan.twodimencode.OtherScanResultFragement;
import com.fenvetix.platform.activity.BaseFragement;
import com.fenvetix.platform.activity.BaseFragement$BaseFragementSwitchCallBack;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;
import com.fenvetix.ui.component.NavigationBar$OnNavBarClickListener;

public class ScanResultActivity extends AppBaseActivity implements BaseFragement$BaseFragementSwitchCallBack
{

	 /**
	  * The fragment most recently shown; switchFragment chooses between add and replace from its
	  * type, so it must follow each change of the container.
	  */
	 BaseFragement fragment;

	private final String tag = "ScanResultActivity";

	@Override
	protected final void initData(final Bundle savedInstanceState)
	{
		super.setContentView(R.layout.fragement_scan_result);
		this.navigationBar.setTitle(R.string.scan_result);
		Intent intent = this.getIntent();
		if (intent != null)
		{
			Bundle data = intent.getBundleExtra("data");
			// A missing "type" gives the empty string, which matches no case, so no fragment is
			// shown and the default scan_result title stays.
			String type = data.getString("type", "");
			BaseFragement resultFragement = null;
			if (type.equals("PAY_BILL"))
			{
				this.navigationBar.setTitle(R.string.fenvetix_pay_bill);
				resultFragement = new PayBillFragement();
			}
			else if (type.equals("PAY_SOMEBODY"))
			{
				this.navigationBar.setTitle(R.string.fenvetix_pay_bill);
				resultFragement = new PayOtherFragement();
			}
			else if (type.equals("SCAN_OTHER"))
			{
				resultFragement = new OtherScanResultFragement();
			}
			if (resultFragement != null)
			{
				resultFragement.switchCallBack = this;
				resultFragement.setArguments(data);
				this.switchFragment(resultFragement);
			}
		}
		this.navigationBar.onNavBarClickListener = new NavigationBar$OnNavBarClickListener()
		{
			@Override
			public void onNavigationItemClick(NavigationBar$NavigationBarItem navclick)
			{
				if (navclick == NavigationBar$NavigationBarItem.back)
				{
					popFragmentOrFinish();
				}

			}
		};

	}

	@Override
	public void finish()
	{
		super.finish();
	}

	@Override
	public final void switchFragment(BaseFragement nextFragement)
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_UNSET);
		transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_from_left, R.anim.slide_in_from_left,
				R.anim.slide_out_from_right);
		// Only on top of OtherScanResultFragement is the next fragment added and put on the back
		// stack, so back returns to the scan result; otherwise it replaces the current one and
		// adds no back stack entry. The first call, with fragment still null, replaces.
		if (fragment instanceof OtherScanResultFragement)
		{
			transaction.add(R.id.fragement_scan_result_content, nextFragement);
			transaction.addToBackStack(null);
		}
		else
		{
			transaction.replace(R.id.fragement_scan_result_content, nextFragement);
		}

		transaction.commit();
		fragment = nextFragement;
	}

	public final void popFragmentOrFinish()
	{
		final FragmentManager supportFragmentManager = getSupportFragmentManager();
		if (supportFragmentManager.getBackStackEntryCount() != 0)
		{
			supportFragmentManager.popBackStack();
			// popBackStack是异步执行的，需延后获取当前显示的Fragment
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					// Keeping fragment current matters because switchFragment picks add or replace
					// from its type; it becomes null if the container is empty.
					fragment = (BaseFragement) supportFragmentManager.findFragmentById(R.id.fragement_scan_result_content);
				}
			});
		}
		else
		{
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		boolean flag = false;
		// The back key is always consumed here, so the default back handling never runs; other
		// keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			popFragmentOrFinish();
			flag = true;
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// For request 2000, any result other than RESULT_CANCELED closes this screen with
			// RESULT_OK, passing success back to the activity that started it.
			case 2000:

				if (resultCode != RESULT_CANCELED)
				{
					setResult(RESULT_OK);
					finish();
				}

				break;
		}

	}

}
