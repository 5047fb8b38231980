/*
 * Shows a home screen as a pull-to-refresh grouped list with activity, message, recent and
 * popular-business groups, and handles taps and deletes on it. When the fragment's activity is
 * first created, it builds the groups from a config file. It then replays the user's cached
 * welcome response and requests a fresh one, and both go through the same handler. That handler
 * caches the response and fills the groups, the wallet-balance cache, the customer name and the
 * product registry. refreshGroups then copies the first activity and message item from the static
 * lists into their groups. A receiver, live only between onResume and onPause, refreshes the list
 * on a "welcome" platform action.
 */
package com.fenvetix.dongsheng.activity.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVAnalytics;
import com.fenvetix.core.cache.CacheKey;
import com.fenvetix.core.cache.ExpireDate;
import com.fenvetix.core.dao.DBCache;
import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.business.homepage.GroupListAdapter;
import com.fenvetix.dongsheng.activity.business.homepage.GroupListView;
import com.fenvetix.dongsheng.activity.business.homepage.data.HomeItem;
import com.fenvetix.dongsheng.activity.business.homepage.data.HomeItemList;
import com.fenvetix.dongsheng.activity.business.homepage.rerquest.HomeRequest;
import com.fenvetix.dongsheng.activity.business.marketing.ZuiXinHuoDongActivity;
import com.fenvetix.dongsheng.activity.business.marketing.ZuiXinXiaoXiActivity;
import com.fenvetix.dongsheng.activity.business.scan.twodimencode.TwoDimenScanActivity;
import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.dongsheng.activity.setting.devicemanager.SlideView;
import com.fenvetix.dongsheng.bll.common.BusinessLauncher;
import com.fenvetix.dongsheng.bll.common.BusinessStateManager;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.AppUpgradeController;
import com.fenvetix.platform.common.ConfigFileManager;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.PlatFormAction;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.dialog.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;

public class HomeFragment extends BaseFragment
		implements
			GroupListAdapter.OnItemStateListener,
			GroupListView.OnGroupListViewPullToRefreshListener {

	/**
	 * Formats the header's last-refresh time as month-day then 24-hour time. It is static, so
	 * every instance shares one formatter.
	 */
	static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM-dd HH:mm",
			Locale.getDefault());

	/**
	 * Groups in display order, built once in onActivityCreated. The groupIndex values that the
	 * adapter passes back index this list, and findGroup searches it by listTag.
	 */
	List groupLists = new ArrayList();
	GroupListAdapter groupAdapter;
	GroupListView groupListView;

	/**
	 * Static, so the lists outlive a fragment instance. They hold every parsed item of the last
	 * response, but refreshGroups shows only the first one, and requestDeleteItem reads every
	 * message id from messageItems.
	 */
	public static List messageItems = new ArrayList();
	public static List activityItems = new ArrayList();

	/**
	 * The handler clears listName on each response and sets the recent-business title only when
	 * some ordinary list has entries. onCreateView seeds this group with one empty item.
	 */
	final HomeItemList recentGroup = HomeItemList.create();

	String customerName;
	/**
	 * Tracks the single row whose slide is open, so only one row shows its delete button at a
	 * time.
	 */
	private SlideView openedSlideView;
	private MainActivity mainActivity;
	private View rootView;

	DBCache dbCache;

	public HomeFragment() {
	}

	public void onResume(){
		super.onResume();

		// Read on every resume so the title follows the current session user. The handler may
		// later replace it with the response's CustomerName.
		customerName = ApplicationEx.getInstance().session.currentUser.customerName;

	
		if(mainActivity==null){
			mainActivity = (MainActivity)this.getActivity();
		}
		configureNavigationBar(mainActivity.navigationBar);
		// Registered here and unregistered in onPause, so broadcasts trigger refreshes only while
		// the fragment is resumed. The not-exported flag keeps other apps from delivering to it.
		getActivity().registerReceiver(platformReceiver, new IntentFilter("com.fenvetix.mobilebank.PLATFORM_ACTION"), Context.RECEIVER_NOT_EXPORTED);
		AVAnalytics.onFragmentStart(StatisticManager.pageNames.get("HomeFragment"));
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(platformReceiver);
		AVAnalytics.onFragmentEnd(StatisticManager.pageNames.get("HomeFragment"));
	}

	// 处理删除等 显示的情况
	@Override
	public final void onItemSlide(SlideView slide) {
		// Closes the previous row only when a different row slides open, and re-sliding the same
		// row leaves it alone.
		if (openedSlideView != null) {
			if (openedSlideView != slide)
				openedSlideView.close();
		}
		openedSlideView = slide;
	}

	@Override
	public final void configureNavigationBar(NavigationBar navigationBar) {

		if (navigationBar == null)
			return;

		// The back button is reused as the scan entry and the action button as the records entry;
		// configureNavigationItem maps both taps.
		navigationBar.setActionBtnText(R.string.jiaoyi_jilu);
		String scan = navigationBar.getContext().getString(R.string.scan);
		navigationBar.backButton.setText(scan);
		navigationBar.setBackButtonVisibility(View.VISIBLE);
		navigationBar.setActionButtonVisibility(View.VISIBLE);

		// An empty customer name falls back to the app name. The badge is refreshed in either
		// case.
		if (StringUtil.isEmpty(customerName)) {
			 navigationBar.setTitle(R.string.app_name);
			((MainActivity)getActivity()).refreshBadge();
		}else{
		    navigationBar.setTitle(customerName);
			((MainActivity)getActivity()).refreshBadge();
		}
	}

	@Override
	public final void configureNavigationItem(NavigationBar$NavigationBarItem item) {
		Intent intent = new Intent();
		// SINGLE_TOP stops repeated taps from stacking a second scan screen when one is already on
		// top.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		switch (item) {
			case back :
				intent.setClass(getActivity(), TwoDimenScanActivity.class);
				intent.putExtra("title", getString(R.string.two_dimen_scan));
				startActivity(intent);
				break;
			case action :
				BusinessLauncher.launchWithContext(getActivity(), "TransactionRecords");
				break;
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mainActivity = (MainActivity)this.getActivity();
		// The root view is kept across view recreation. The first call builds the cache, adapter
		// and listeners, and later calls detach the view from its old parent because a view can
		// have only one parent.
		if (rootView == null) {

			dbCache = new DBCache();
			// 添加最近交易 数据模型
			recentGroup.addItem(new HomeItem());

			rootView = inflater.inflate(R.layout.fragment_homepage, container, false);
			groupListView = (GroupListView) rootView;

			groupAdapter = new GroupListAdapter(getActivity(), groupLists);
			groupAdapter.onItemStateListener = this;
			groupListView.setAdapter(groupAdapter);
			groupListView.listener = this;
		}else{
			// Do not inflate the layout again.
			// The returned View of onCreateView will be added into the fragment.
			// However it is not allowed to be added twice even if the parent is the same.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The isEmpty guard builds the groups once per fragment instance, even when the view is
		// recreated.
		if (groupLists.isEmpty()) {
			// Group order: activity, message, recent, then one empty group per popular config
			// entry, then the popular group itself.
			groupLists.add(createGroup("ActivityList", "ActivityList"));
			groupLists.add(createGroup("MessageList", "MessageList"));
			groupLists.add(recentGroup);
			
			JSONObject config = ConfigFileManager.getInstance().loadConfig("popular_business");
			JSONArray jsonArray = config.optJSONArray("config");
			List popularItems = new ArrayList();
			// Each config entry yields an empty group, coded by its itemId and tagged by its
			// listName, which a response key of that name will fill. It also yields a popular item
			// whose listName is overwritten only after createGroup has read it.
			for (int k = 0; k < jsonArray.length(); k++) {
				JSONObject json = jsonArray.optJSONObject(k);
				HomeItem item = new HomeItem(json);
				groupLists.add(createGroup(item.itemId, item.listName));
				item.listName = "PopularList";
				popularItems.add(item);
			}
			HomeItemList popular = HomeItemList.create();
			popular.listName = getString(R.string.home_popular_business);
			popular.listTag = "PopularList";
			popular.items = popularItems;
			groupLists.add(popular);

			// Shows the cached response, or an empty object, before the network answers. This
			// direct call does not run onFinish, so the adapter is notified when the request
			// started by onRefresh finishes.
			homeResponseHandler.onSuccess(loadHistoryCache());

			onRefresh();
		}
	}

	// 点击每个 item 的处理
	@Override
	public final void onItemClick(HomeItem item, int groupIndex, int sub, View view) {

		// Any click first closes an open slide row.
		if (openedSlideView != null) {
			openedSlideView.close();
		}

		// Clicks with no item, or with a sub of -1, do nothing beyond closing the slide.
		if (item == null || sub == -1)
			return;
		switch (view.getId()) {
			// Delete depends on listName: activities are removed locally with no request, messages
			// send a hide request at once, and other lists ask for confirmation first. In the
			// dialog, the right button sends the request and the left one dismisses it.
			case R.id.btn_delete :
				String listName = item.listName;
				if ("ActivityList".equals(listName)) {
					HomeFragment.activityItems.clear();
					((HomeItemList) groupLists.get(groupIndex)).removeItem(sub);
					groupAdapter.notifyDataSetChanged();
				} else if ("MessageList".equals(listName)) {
					requestDeleteItem(item, groupIndex, sub);
				} else {
					final DialogController controller = DialogController.getInstance();

					controller.showAlertDialog(getActivity(), null, getString(R.string.home_delete_business_entry), getString(R.string.button_cancel), getString(R.string.button_ok), new AlertDialog$Builder$AlertDialogClickListener() {
						@Override
						public void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonType, AlertDialog dlg) {
							switch (buttonType) {
								case RIGHT_BUTTON :
									requestDeleteItem(item, groupIndex, sub);
									break;
								case LEFT_BUTTON :
									controller.dismiss();
									break;
							}
						}
					});
				}
				break;
			// Opening an activity stores its AdId under a per-user key for 365 days, so
			// refreshGroups stops marking it new. Both activity and message screens use request
			// code 111, and onActivityResult then rebuilds the groups. Any other item launches the
			// business named by its itemId, with extraData passed as a JSON string under "data".
			case R.id.grouplistview_content :
				final String itemId = item.itemId;
				if ("ActivityList".equals(itemId)) {
					String activityId = item.rawData.optString("AdId");
					String key = ApplicationEx.getInstance().session.currentUser.userId.concat("_KEY_ACTIVITY_ID");
					dbCache.saveByDate(CacheKey.create(key), ExpireDate.afterDays(365), activityId);
					startActivityForResult(new Intent(getActivity(), ZuiXinHuoDongActivity.class), 111);
				} else if ("MessageList".equals(itemId)) {
					startActivityForResult(new Intent(getActivity(), ZuiXinXiaoXiActivity.class), 111);
				} else {
					Bundle bundle = null;
					if (item.extraData != null) {
						bundle = new Bundle(1);
						bundle.putString("data", item.extraData.toString());
					}
					BusinessLauncher.launchWithBundle(getActivity(),itemId,bundle);
				}
				break;
		}
	}

	@Override
	public final void onRefresh() {
		// The shared handler is reused: each call points it at the current activity, with no
		// progress dialog and cancellation on an outside touch.
		final BusinessResponseHandler handler = homeResponseHandler;
		handler.activity = this.getActivity();
		handler.showDialog = false;
		handler.canceledOnTouchOutside = true;
		HomeRequest.createWelcomeRequest().execute(handler);
	}
	
	private BusinessResponseHandler homeResponseHandler = new BusinessResponseHandler() {
		
		@Override
		public void onSuccess(JSONObject resp) {

			// Both the cached replay and late network replies can arrive after the fragment is
			// detached. getString and the MainActivity casts below need a live activity.
			if(isDetached() || getActivity()==null || getActivity().isFinishing()){
				return;
			}

			// 设置缓存
			String key = ApplicationEx.getInstance().session.currentUser.userId.concat("_KEY_HISTORY");
			// Stores the raw response per user for 365 days; loadHistoryCache reads the same key.
			dbCache.saveByDate(CacheKey.create(key), ExpireDate.afterDays(365), resp.toString());

			// 清空 最近交易 属性
			recentGroup.listName = "";

			// Dispatches on each top-level key. Null or empty-text values are skipped, so a blank
			// field leaves the existing data untouched.
			Iterator it = resp.keys();
			while (it != null && it.hasNext()) {
				String name = (String) it.next();
				Object value = resp.opt(name);
				if (value == null || StringUtil.isEmpty(value.toString()))
					continue;

				if ("WalletInfo".equals(name)) {
					JSONObject json = (JSONObject) value;
					// Example: with a cached 100.0 and a new 150.0, the increase flag is set and
					// 150.0 is cached. A cached value of 0, or no cached value, never sets the
					// flag, so the first load does not count as an increase.
					double newBalance = json.optDouble("WalletBalance");

					double currentBalance = getWalletBalance();
					if (currentBalance > 0 && newBalance > currentBalance) {
						((MainActivity)getActivity()).setBalanceIncreased(true);
					}

					if (currentBalance != newBalance) {
						String balanceKey = ApplicationEx.getInstance().session.currentUser.userId.concat("_KEY_WALLET_BALANCE");
						dbCache.saveByDate(CacheKey.create(balanceKey), ExpireDate.afterDays(365), String.valueOf(newBalance));
					}
				} else if ("CustomerName".equals(name)) {
					customerName = value.toString();
					if (isVisible()) {
						configureNavigationBar(((MainActivity)getActivity()).navigationBar);
					}
				} else if ("ChannelProductList".equals(name)) {
					// Product registrations are replaced as a whole: the registry is cleared, then
					// each product in the array is registered.
					BusinessStateManager.getInstance();
					BusinessStateManager.clear();

					JSONArray products = (JSONArray) value;

					for (int i = 0; i < products.length(); i++) {
						JSONObject product = products.optJSONObject(i);
						BusinessStateManager.register(product);
					}
				} else {
					// Any other key fills the group whose listTag equals it, and unknown keys are
					// ignored. Activity and message items go to the static lists for
					// refreshGroups. A message without "State" is treated as new. Other lists fill
					// their group directly, and any that has entries gives the recent group its
					// title.
					HomeItemList group = findGroup(name);
					if (group == null)
						continue;
					group.items.clear();
					JSONArray jsonArray = (JSONArray) value;
					int count = jsonArray.length();
					if ("ActivityList".equals(name)) {
						activityItems.clear();
						for (int j = 0; j < count; j++) {
							JSONObject json = jsonArray.optJSONObject(j);
							HomeItem item = new HomeItem(json);
							item.itemId = group.listCode;
							item.listName = group.listTag;
							activityItems.add(item);
						}
					} else if ("MessageList".equals(name)) {
						messageItems.clear();
						for (int j = 0; j < count; j++) {
							JSONObject json = jsonArray.optJSONObject(j);
							HomeItem item = new HomeItem(json);
							item.isNew = json.optString("State", "1").equals("1");
							item.itemId = group.listCode;
							item.listName = group.listTag;
							messageItems.add(item);
						}
					} else {
						if (count > 0) {
							recentGroup.listName = getString(R.string.recent_business);
						}
						for (int j = 0; j < count; j++) {
							JSONObject json = jsonArray.optJSONObject(j);
							HomeItem item = new HomeItem(json);
							item.itemId = group.listCode;
							item.listName = group.listTag;
							group.addItem(item);
						}
					}
				}
			}

			// Runs after every key is handled, so the activity and message groups reflect the
			// newly filled static lists.
			refreshGroups();
		}

		@Override
		public void onFinish() {
			// Runs after the request completes. It notifies the adapter, stamps the header time,
			// ends any pull-to-refresh state, then checks for an upgrade. Exceptions from the
			// upgrade check are printed, so they cannot break the list update.
			super.onFinish();
			final GroupListView listView = groupListView;

			groupAdapter.notifyDataSetChanged();

			String timeStr = dateTimeFormat.format(System.currentTimeMillis());
			listView.headerTime.setText(timeStr);

			if (listView.isRefreshing) {
				listView.isRefreshing = false;
				listView.resetHeaderHeight();
			}

			try {
				new AppUpgradeController(getActivity());
				AppUpgradeController.checkUpgrade();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private BroadcastReceiver platformReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "welcome" platform action triggers a refresh; other actions and a missing
			// extra are ignored.
			if ("com.fenvetix.mobilebank.PLATFORM_ACTION".equals(intent.getAction())) {
				PlatFormAction action = intent.getParcelableExtra("action_key");
				if (action != null) {
					if ("welcome".equals(action.actionName)) {
						LogUtil.log("Home received platform broadcast ");
						onRefresh();
					}
				}
			}
		}
	};
	
	/**
	 * Shows at most one item per group. The activity item is marked new when its AdId differs from
	 * the stored one: with "A" stored and "B" latest it is new, and once "B" is opened and stored
	 * it is not. A message's isNew was already set during parsing.
	 */
	final void refreshGroups() {
		HomeItemList activityGroup = findGroup("ActivityList");
		activityGroup.items.clear();
		if (!activityItems.isEmpty()) {
			HomeItem item = (HomeItem) activityItems.get(0);
			String activityId = item.rawData.optString("AdId");
			String key = ApplicationEx.getInstance().session.currentUser.userId.concat("_KEY_ACTIVITY_ID");
			String localId = dbCache.get(CacheKey.create(key));
			item.isNew = !activityId.equals(localId);
			activityGroup.addItem(item);
		}
		HomeItemList messageGroup = findGroup("MessageList");
		messageGroup.items.clear();
		if (!messageItems.isEmpty()) {
			messageGroup.addItem((HomeItem) messageItems.get(0));
		}
	}
	
	/**
	 * Linear search that returns the first group whose listTag matches, or null.
	 */
	private HomeItemList findGroup(String collectionName) {
		for (Iterator iterator = groupLists.iterator(); iterator.hasNext();) {
			HomeItemList group = (HomeItemList) iterator.next();
			if (group.listTag.equals(collectionName)) {
				return group;
			}
		}
		return null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request or result code, so returning from either detail screen refreshes
		// the new markers.
		refreshGroups();
		groupAdapter.notifyDataSetChanged();
	}

	/**
	 * A missing value or unparsable text yields an empty object, so the handler changes no groups
	 * but still writes the cache.
	 */
	private JSONObject loadHistoryCache() {

		String key = ApplicationEx.getInstance().session.currentUser.userId.concat("_KEY_HISTORY");
		String s = dbCache.get(CacheKey.create(key));
		JSONObject object;
		try {
			object = new JSONObject(s);
		} catch (Exception e) {
			object = new JSONObject();
		}
		return object;
	}

	/**
	 * The listCode becomes each item's itemId, which is used as the launch key, and the listTag is
	 * used both for lookup and as each item's listName.
	 */
	private HomeItemList createGroup(String listCode, String listTag) {
		HomeItemList group = HomeItemList.create();
		group.listCode = listCode;
		group.listTag = listTag;
		return group;
	}

	/**
	 * A missing or non-numeric value gives 0.00, which also keeps the handler from flagging a
	 * balance increase.
	 */
	final double getWalletBalance() {
		String userId = ApplicationEx.getInstance().session.currentUser.userId;
		String value = dbCache.get(CacheKey.create(userId.concat("_KEY_WALLET_BALANCE")));
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0.00;
		}
	}

	/**
	 * Builds a hide request from the item's extraData according to its listName. For messages, it
	 * hides every cached message id at once because the group shows only the first. ActivityList
	 * and unknown lists get no request, so nothing is sent.
	 */
	final void requestDeleteItem(final HomeItem item, final int groupIndex, final int sub) {
		BusinessRequest request = null;
		String listName = item.listName;
		JSONObject extraData = item.extraData;
		if (listName.equals("CreditPayeeList")) {
			request = HomeRequest.createHideCardRequest(extraData.optString("PayeeAcNo"));
		} else if (listName.equals("TransferPayeeList")) {
			request = HomeRequest.createHideTransferCardRequest(extraData.optString("PayeeAcNo"), extraData.optString("BusinessType"));
		} else if (listName.equals("MobileList")) {
			request = HomeRequest.createHideMobileRequest(extraData.optString("Mobile"));
		} else if (listName.equals("MessageList")) {
			String[] ids = new String[HomeFragment.messageItems.size()];
			for (int i = 0; i < ids.length; i++) {
				HomeItem msgItem = (HomeItem) HomeFragment.messageItems.get(i);
				ids[i] = msgItem.rawData.optString("MessageId");
			}
			request = HomeRequest.createHideMessagesRequest(ids);
		} else if (listName.equals("ActivityList")) {

		} else {
			request = null;
		}

		if (request != null) {
			// On success, a message delete clears the static list, then the item at sub is removed
			// from the group at groupIndex. Both indices were captured at click time.
			request.execute(new BusinessResponseHandler(getActivity(), false) {
				@Override
				public void onSuccess(JSONObject resp) {
					String listName = item.listName;
					if ("MessageList".equals(listName)) {
						HomeFragment.messageItems.clear();
					} else if ("ActivityList".equals(listName)) {
						HomeFragment.activityItems.clear();
					}
					HomeItemList group = (HomeItemList) groupLists.get(groupIndex);
					group.removeItem(sub);
					groupAdapter.notifyDataSetChanged();
				}
			});
		}
	}

}
