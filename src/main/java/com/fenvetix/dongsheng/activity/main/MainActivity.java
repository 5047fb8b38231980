/*
 * Hosts four tab fragments in a FragmentController keyed 0 to 3, in the same order as TAB_IDS, so
 * a tab view's index is its fragment's key. Clicking a tab marks that tab selected and shows its
 * fragment. Navigation-bar clicks and the activity's own results are forwarded to the fragment
 * currently shown. The home page's new items drive the title badge through refreshBadge, and the
 * wallet tab's marker is cleared whenever the wallet tab is opened.
 */
package com.fenvetix.dongsheng.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.business.homepage.data.HomeItem;
import com.fenvetix.dongsheng.activity.main.fragment.FenvetixServiceFragment;
import com.fenvetix.dongsheng.activity.main.fragment.FragmentController;
import com.fenvetix.dongsheng.activity.main.fragment.HomeFragment;
import com.fenvetix.dongsheng.activity.main.fragment.QianBaoFragment;
import com.fenvetix.dongsheng.activity.main.fragment.SheZhiFragment;
import com.fenvetix.dongsheng.bll.common.PushMessageManager;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;

import java.util.List;

/**
 * The main screen: four tabs (home, wallet, services, settings) under the navigation bar, whose
 * clicks go to the tab shown. A logged-in user is needed (BaseActivity's login gate).
 */
public class MainActivity extends BaseActivity {

	/**
	 * An index into this array is also the fragment's key in fragmentController.fragments, so the
	 * two orders must match.
	 */
	private static final int[] TAB_IDS = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};

	FragmentController fragmentController;

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		fragmentController = new FragmentController(this);
		fragmentController.fragments.put(0, new HomeFragment());
		fragmentController.fragments.put(1, new QianBaoFragment());
		fragmentController.fragments.put(2, new FenvetixServiceFragment());
		fragmentController.fragments.put(3, new SheZhiFragment());
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		// The home tab, key 0, is shown first and marked selected.
		showTab(0);
	}

	private void showTab(int index) {
		// Exactly one tab view ends up selected: the one at index.
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		// Opening the wallet (index 1) hides its marker, so setBalanceIncreased(true) shows the
		// marker only until the wallet is next viewed.
		if (index == 1) {
			setBalanceIncreased(false);
		}
		fragmentController.showFragment(index);
	}

	@Override
	protected void onViewClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			// Clicking the tab that is already shown does nothing, so its fragment is not shown
			// again.
			if (v.getId() == TAB_IDS[i] && i != fragmentController.currentIndex) {
				showTab(i);
			}
		}
	}

	@Override
	public void onNavigationItemClick(NavigationBar$NavigationBarItem item) {
		// fragmentController is null until initData runs, and no fragment is current before the
		// first showFragment call.
		if (fragmentController != null && fragmentController.getCurrentFragment() != null) {
			fragmentController.getCurrentFragment().configureNavigationItem(item);
		}
	}

	/**
	 * Shows the badge beside the title while an activity or a message on the home page is new.
	 */
	public void refreshBadge() {
		boolean hasNew = hasNew(HomeFragment.activityItems) || hasNew(HomeFragment.messageItems);
		navigationBar.badgeView.setVisibility(hasNew ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns true at the first item whose isNew is set. An empty list gives false. Every element
	 * must be a HomeItem, or the cast throws.
	 */
	private static boolean hasNew(List items) {
		for (Object item : items) {
			if (((HomeItem) item).isNew) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks the wallet tab while the balance has grown since the wallet was last opened.
	 */
	public void setBalanceIncreased(boolean increased) {
		findViewById(R.id.tab2tips).setVisibility(increased ? View.VISIBLE : View.GONE);
	}

	/**
	 * A push tapped while the app could not show it is shown now.
	 */
	@Override
	protected void onAppResume() {
		super.onAppResume();
		PushMessageManager.getInstance().showPendingPush(this);
	}

	/**
	 * Results of screens the activity started for a tab (the avatar picker) go to the tab shown, once
	 * it is added with its view (the login gate's result comes before the first tab is).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The support library puts a fragment's index into the upper 16 bits of requests that
		// fragments start, and super already routes those. Only requests the activity started
		// itself, such as 3021 (3021 >> 16 is 0), are forwarded here, and only once the current
		// fragment has a view.
		if ((requestCode >> 16) == 0 && fragmentController != null && fragmentController.getCurrentFragment() != null
				&& fragmentController.getCurrentFragment().getView() != null) {
			fragmentController.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
		}
	}
}
