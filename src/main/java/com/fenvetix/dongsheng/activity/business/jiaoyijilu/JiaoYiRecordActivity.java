/*
 * Screen listing transaction records grouped by date in a pinned-section list with pull-to-refresh
 * and load-more. Loads, deletes and taps pass through the handler as messages. Requests go through
 * the shared JiaoYiRecordRequest, and responses are parsed and merged by the one JiaoYiAyncTask
 * kept in asyncTask before buildItems flattens the groups for the adapter. loadedCount and
 * totalCount drive paging, while initialPosition and selectedPosition track the transaction-type
 * menu, and selectedPosition is returned as the result when the screen closes.
 */
package com.fenvetix.dongsheng.activity.business.jiaoyijilu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.jiaoyijilu.JiaoYiQueryAdapter;
import com.fenvetix.dongsheng.bll.business.jiaoyijilu.JiaoYiQueryAdapter$Item;
import com.fenvetix.dongsheng.bll.business.jiaoyijilu.JiaoYiRecordBean;
import com.fenvetix.dongsheng.bll.business.jiaoyijilu.JiaoYiRecordRequest;
import com.fenvetix.dongsheng.bll.business.jiaoyijilu.JiaoYiSubMenuData;
import com.fenvetix.dongsheng.bll.business.jiaoyijilu.PinneedSectionRereshListView;
import com.fenvetix.dongsheng.bll.business.jiaoyixiangqing.JiaoYiDetailBean;
import com.fenvetix.library.util.DimenUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.common.ConfigFileManager;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;
import com.fenvetix.ui.dialog.DialogUtil;
import com.fenvetix.ui.module.refreshlistview.RefreshListViewFooter;
import com.fenvetix.ui.module.refreshlistview.RefreshListViewHeader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 交易记录页面
 */
public class JiaoYiRecordActivity extends BaseActivity {
	/**
	 * Loaded once, when the class is first initialised, and shared by every instance through
	 * getConfig.
	 */
	private static JSONObject configJson = ConfigFileManager.getInstance()
			.loadConfig("jiaoyi_jilu");

	public static JSONObject getConfig() {
		return configJson;
	}

	/**
	 * Self reference set in initData; the static helpers check it for null before using the screen
	 * as a context.
	 */
	JiaoYiRecordActivity activity;
	JiaoYiQueryAdapter adapter;
	PinneedSectionRereshListView listView;
	private LinearLayout noDataLayout;
	private ProgressBar progressBar;
	JiaoYiRecordActivity$JiaoYiAyncTask asyncTask;
	/**
	 * Sum of pageCount over the pages merged so far; it is reset to 0 on a reload and used as the
	 * next StartPage.
	 */
	int loadedCount = 0;
	/**
	 * Taken from the first page of each load and compared with loadedCount to stop load-more.
	 */
	int totalCount = 0;
	String pageSize = "20";

	/** 读取交易流水的消息 */
	private final int loadMessageWhat = 1000;

	/** 终端筛选 */
	String terminalFilter = "";
	/** 交易类型筛选 */
	String transTypeFilter = "";
	/** 交易类型菜单中最近点选的位置 */
	int initialPosition = 0;
	int selectedPosition = 0; // 加载成功后生效的选中位置，返回时带回

	/**
	 * Created with the instance, so it is bound to the looper of the thread that constructs the
	 * activity.
	 */
	Handler handler = new JiaoYiRecordActivity$1(this);

	@Override
	protected final void initData(Bundle savedInstanceState) {
		setContentView(R.layout.fragement_jiaoyi);
		this.activity = this;
		listView = (PinneedSectionRereshListView) this
				.findViewById(R.id.fragement_jiaoyi_pinnedListView);
		PinneedSectionRereshListView.footerRefreshEnabled = true;
		listView.footerView = new RefreshListViewFooter(listView.getContext());
		listView.addFooterView(listView.footerView);
		PinneedSectionRereshListView.headerRefreshEnabled = true;
		listView.headerContent.setVisibility(View.VISIBLE);
		noDataLayout = (LinearLayout) this
				.findViewById(R.id.fragement_jiaoyi_pinelist_no_data_linear);
		progressBar = (ProgressBar) this
				.findViewById(R.id.fragement_jiaoyi_progressbar);
		adapter = new JiaoYiQueryAdapter(activity);
		// The adapter is given the same handler that routes load, delete and tap messages.
		adapter.handler = handler;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new JiaoYiRecordActivity$2(this));
		listView.refreshListener = new JiaoYiRecordActivity$3(this);
		navigationBar.onNavBarClickListener = new JiaoYiRecordActivity$4(this);
		navigationBar.setTitle(getString(R.string.jiaoyi_jilu));
		navigationBar.setActionButtonVisibility(View.GONE);
		setMenuIcon(R.drawable.jiaoyi_jilu_center_menu_down_icon);

		// A position passed in by the caller preselects the menu option, and both positions start
		// equal, so no restore happens before the first load.
		if (getIntent() != null && getIntent().hasExtra("choosePosition")) {
			selectedPosition = getIntent().getIntExtra("choosePosition", 0);
			initialPosition = selectedPosition;
		}
		// 设置交易类型菜单
		setupSubMenu();
	}

	final void setMenuIcon(int rid) {
		navigationBar.setTitleIcon(rid);
	}

	final void setupSubMenu() {
		List list = JiaoYiSubMenuData.getSubMenuList();
		JiaoYiRecordActivity$NavigationBarItemClickListener itemCall = new JiaoYiRecordActivity$NavigationBarItemClickListener(
				this);
		navigationBar.setSubMenu(NavigationBar$NavigationBarItem.title, list, selectedPosition,
				itemCall, itemCall);
		// The filter is reset to the selected option, which is how a failed load falls back to the
		// last working type.
		transTypeFilter = JiaoYiSubMenuData.getFilterValue(1, selectedPosition);
	}

	@Override
	protected final void onAppResume() {
		super.onAppResume();
		if (adapter != null && adapter.getCount() == 0) {
			// Runs only while the list is empty. It opens the header to 50 dp by passing the
			// difference from its current height, shows the refreshing state, starts a refresh,
			// and then lets the header settle back.
			listView.updateHeaderHeight(DimenUtil.dp2px(listView.getContext(), 50.0F)
					- listView.headerView.container.getHeight());
			listView.headerView.setState(RefreshListViewHeader.STATE_REFRESHING);
			if (listView.refreshListener != null) {
				listView.refreshListener.onRefresh();
			}
			listView.resetHeaderHeight();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (asyncTask != null && asyncTask.isCancelled()) {
			asyncTask.cancel(true);
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	/**
	 * Returns selectedPosition, so the caller gets the last menu option that loaded successfully,
	 * not just the last one tapped.
	 */
	final void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("choosePosition", this.selectedPosition);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * loading shows the progress bar. When loading is false, updateNoData decides whether the
	 * no-data view is updated from the adapter count, so a failed load leaves that view as it was.
	 */
	private synchronized void setLoadingState(boolean loading, boolean updateNoData) {
		if (loading) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
			if (updateNoData)
				if (adapter.getCount() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
				} else {
					noDataLayout.setVisibility(View.GONE);
				}
		}
	}

	/** 把分组的交易记录展开成列表项：每组一个标题项，后跟该组的各条记录 */
	static List buildItems(List records) {
		// Example: two groups with 2 and 1 records give five items: header g0 at 0, children g0 c0
		// at 1 and c1 at 2, header g1 at 3, and child g1 c0 at 4. A null group still gets its
		// header, and a null list gives an empty result.
		List items = new ArrayList<>();
		int groupCount = records == null ? 0 : records.size();
		int index = 0;
		int position = 0;
		int groupPosition = 0;
		while (index < groupCount) {
			JiaoYiQueryAdapter$Item header = new JiaoYiQueryAdapter$Item(1);
			header.groupPosition = groupPosition;
			int nextPosition = position + 1;
			header.listPosition = position;
			header.childPosition = -1;
			items.add(header);
			int childCount = records.get(index) == null ? 0
					: ((JiaoYiRecordBean) records.get(index)).detailList.size();
			position = nextPosition;
			int childPosition = 0;
			while (childPosition < childCount) {
				JiaoYiQueryAdapter$Item child = new JiaoYiQueryAdapter$Item(0);
				child.groupPosition = groupPosition;
				child.listPosition = position;
				child.childPosition = childPosition;
				items.add(child);
				childPosition++;
				position++;
			}
			index++;
			groupPosition++;
		}
		return items;
	}

	static void requestRecords(JiaoYiRecordActivity activity, int startPage) {
		if (activity.activity != null) {
			String page = String.valueOf(startPage);
			JiaoYiRecordRequest request = JiaoYiRecordRequest.getInstance(activity.activity);
			String transTypeFilter = activity.transTypeFilter;
			String terminalFilter = activity.terminalFilter;
			String pageSize = activity.pageSize;
			JiaoYiRecordActivity$5 responseHandler = new JiaoYiRecordActivity$5(activity,
					activity.activity, startPage);
			BusinessRequestParams params = new BusinessRequestParams();
			// Empty filters are left out of the request rather than sent blank.
			if (!TextUtils.isEmpty(transTypeFilter)) {
				params.put("TransType", transTypeFilter);
			}
			if (!TextUtils.isEmpty(terminalFilter)) {
				params.put("TransTerninal", terminalFilter);
			}
			if (!TextUtils.isEmpty(page)) {
				params.put("StartPage", page);
			}
			if (!TextUtils.isEmpty(pageSize)) {
				params.put("PageSize", pageSize);
			}
			// Paging goes through StartPage and PageSize; StartCount is always sent as 0.
			params.put("StartCount", "0");
			params.put("cacheRuleName", "queryTransInfoList");
			params.put("u", "");
			request.businessRequest = new BusinessRequest();
			request.businessRequest.context = request.context;
			request.businessRequest.init("query/queryTransInfoList.do", params);
			request.businessRequest.execute(responseHandler);
		}
	}

	static void confirmDelete(JiaoYiRecordActivity activity, int groupPosition, int childPosition) {
		JiaoYiDetailBean bean = activity.adapter.getDetailBean(groupPosition, childPosition);
		if (bean != null && activity.activity != null) {
			// A record with status "2" cannot be deleted, so a toast explains this instead of
			// showing the dialog.
			if (bean.status.equals("2") && activity.activity != null) {
				ToastUtil.showToast(activity.activity,
						activity.getString(R.string.jiaoyi_record_no_delete_alert_message));
			} else {
				// The confirm listener keeps the bean and positions so the delete result can be
				// applied to the same row.
				DialogUtil.createAlertDialog(activity.activity.getSupportFragmentManager(), 0,
						activity.getString(R.string.jiaoyi_reminder),
						activity.getString(R.string.jiaoyi_delete_alter_message),
						activity.getString(R.string.com_cancel),
						activity.getString(R.string.com_confirm), "",
						new JiaoYiRecordActivity$6(activity, bean, groupPosition, childPosition))
						.showDialog();
			}
		}
	}

	/**
	 * Static bridges let the handler, response and task classes reach this screen's private state
	 * and methods.
	 */
	static void updateLoadingState(JiaoYiRecordActivity activity, boolean loading, boolean updateNoData) {
		activity.setLoadingState(loading, updateNoData);
	}

	/**
	 * Clears the paging count before a reload's page is parsed; the return value is always 0.
	 */
	static int resetLoadedCount(JiaoYiRecordActivity activity) {
		activity.loadedCount = 0;
		return 0;
	}
}
