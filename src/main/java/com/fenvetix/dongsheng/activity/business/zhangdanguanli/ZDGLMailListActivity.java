/*
 * Shows the user's bill mailboxes in a list loaded from a server query, with a footer button that
 * opens the add-mailbox screen. Tapping a row resets that mailbox on the server and then opens the
 * bill analysis screen to import again. Swiping a row left reveals a delete button. Deleting asks
 * for confirmation, tells the server, then drops the entry from the local email list, the local
 * database and the shown list. The activity and its adapters share one list object, and the
 * adapter's delete callback reads the activity's selectedIndex after the request returns.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.zhangdanguanli.ZDGLRequestFactory;
import com.fenvetix.dongsheng.bll.dao.ZhangDanGuanLiDao;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.ui.common.ListUtil;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZDGLMailListActivity extends BaseActivity {
	/** 我的邮箱列表 */
	ListView listView;
	/**
	 * Holds CreditCardMailInfo items; this same object is handed to both adapters, so a removal
	 * made through the adapter shows here too.
	 */
	List mailList;

	/** 即将删除的邮箱index */
	int selectedIndex;

	/**
	 * Stays null until the first non-empty query result, and the delete callback calls
	 * notifyDataSetChanged on it.
	 */
	DataMailListAdapter adapter;

	/**
	 * 数据适配器
	 * 
	 */
	public static class DataMailListAdapter extends BaseAdapter {
		/**
		 * Kept so the delete callback can reach the activity's selectedIndex, list, adapter and
		 * listView.
		 */
		final ZDGLMailListActivity activity;
		Context context;
		List mailList;

		public DataMailListAdapter(ZDGLMailListActivity activity,
				Context context, List list) {
			super();
			this.activity = activity;
			this.context = context;
			mailList = list;
		}
		
		
		/**
		 * Lives on the adapter, so all rows share it: ACTION_DOWN clears it, a horizontal move
		 * over 10 pixels sets it, and ACTION_UP reads it to tell a tap from a swipe.
		 */
		boolean moved = false;

		public int getCount() {
			return mailList.size();
		}

		public Object getItem(int position) {
			return mailList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Shared by all rows like moved, in the row view's pixel coordinates.
		 */
		float downX, currentX;

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				rowView = inflater.inflate(
						R.layout.combination_text_image_button_bgbox,
						parent, false);
			}
			final ImageView rightArrow = (ImageView) rowView
					.findViewById(R.id.id_combination_text_image_image);
			final TextView textType = (TextView) rowView
					.findViewById(R.id.id_combination_text_image_text);
			final Button deleteButton = (Button) rowView.findViewById(R.id.id_btn);
			deleteButton.setText(activity.getString(R.string.delete));
			// Every list element is cast to CreditCardMailInfo, so the list must hold only that
			// type.
			CreditCardMailInfo mailInfo = (CreditCardMailInfo) mailList
					.get(position);

			/* 设置空间的内容 */
			textType.setText(mailInfo.senderName);
			// Rows are recycled, so the delete button is hidden and the arrow shown on every bind.
			// Only a swipe shows the button again.
			deleteButton.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					DialogController.getInstance().showAlertDialog(activity, "",
							activity.getString(R.string.delete_bill_mail_prompt),
							activity.getString(R.string.com_cancel),
							activity.getString(R.string.com_confirm), "",
							new AlertDialog$Builder$AlertDialogClickListener() {

								public void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonTypeEnum,
										AlertDialog dialog) {
									DialogController.getInstance().dismiss();

									// RIGHT_BUTTON is the side given the confirm text; any other
									// button only closes the dialog.
									if (buttonTypeEnum == AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON) {
										rightArrow.setVisibility(View.VISIBLE);
										// The callback reads the row back through
										// activity.selectedIndex rather than through position.
										activity.selectedIndex = position;
										// Asks the server to change this mailbox's state, keyed by
										// its displayed senderName.
										ZDGLRequestFactory
												.createEmailStateSettingRequest(((CreditCardMailInfo) mailList
														.get(position)).senderName,
														"1")
												.execute(new BusinessResponseHandler(
												activity, true) {

											public void onSuccess(JSONObject json) {
												super.onSuccess(json);
												// Tells the main bill screen to reload its data.
												ZDGLMainActivity.needRefresh = true;
												// The local entry and the database row are removed
												// by senderEmail before the list item is removed,
												// while selectedIndex still points at that mailbox.
												LocalEmailList.removeEntry(((CreditCardMailInfo) DataMailListAdapter.this.activity.mailList
														.get(DataMailListAdapter.this.activity.selectedIndex)).senderEmail);
												new ZhangDanGuanLiDao()
														.deleteEmail(((CreditCardMailInfo) DataMailListAdapter.this.activity.mailList
																.get(DataMailListAdapter.this.activity.selectedIndex)).senderEmail);
												DataMailListAdapter.this.activity.mailList
														.remove(DataMailListAdapter.this.activity.selectedIndex);
												DataMailListAdapter.this.activity.adapter
														.notifyDataSetChanged();
												// Recomputes the list height through ListUtil, since
												// the row count has just shrunk by one.
												ListUtil.setListViewHeight(DataMailListAdapter.this.activity.listView);
											}

										});
									}
								}
							});
				}
			});
			rowView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = motionEvent.getX();
						moved = false;
						break;
					case MotionEvent.ACTION_MOVE: {
						// Reads x from the last pointer when several fingers are down.
						currentX = motionEvent.getX(motionEvent
								.getPointerCount() - 1);
						// Example: a press at x=200 that moves to x=185 gives 15 > 10, so the
						// button slides in. A move back to x=215 gives currentX - downX = 15,
						// which hides it again.
						if (downX - currentX > 10) {
							deleteButton.setVisibility(View.VISIBLE);
							rightArrow.setVisibility(View.GONE);
							deleteButton.startAnimation(AnimationUtils
									.loadAnimation(context, R.anim.move));
							moved = true;
						}
						if (currentX - downX > 10) {
							deleteButton.setVisibility(View.GONE);
							rightArrow.setVisibility(View.VISIBLE);
							deleteButton.startAnimation(AnimationUtils
									.loadAnimation(context, R.anim.move2));
							moved = true;
						}
					}
						break;

					case MotionEvent.ACTION_UP:
						// Only a press with no swipe past 10 pixels counts as a tap.
						if (!moved) {
							final CreditCardMailInfo info = ((CreditCardMailInfo) mailList
									.get(position));
							// The reset is keyed by senderEmail; only on success does it open the
							// analysis screen with action "resetImport", the key and the displayed
							// name.
							ZDGLRequestFactory
									.createResetEmailRequest(info.senderEmail)
									.execute(new BusinessResponseHandler(activity, true) {
								public void onSuccess(JSONObject json) {
									super.onSuccess(json);
									Intent intent = new Intent(
											activity, ZDGLBillAnalyze.class);
									intent.setAction("resetImport");
									intent.putExtra("ExtraBillMaillAddresskey",
											info.senderEmail);
									intent.putExtra("ExtraBillMaillAddress",
											info.senderName);
									activity
											.startActivity(intent);
								}

							});
						}
						break;

					}
					// Returning true consumes every event, so the row's own click handling never
					// runs; taps and swipes are handled only here.
					return true;
				}
			});
			return rowView;
		}

	}

	/**
	 * 初始化activity
	 */
	protected final void initData(Bundle savedInstanceState) {
		/* 取得此activity绑定的布局文件 */
		this.setContentView(R.layout.activity_zdgl_mail_list);
		// 标题栏
		this.navigationBar.setTitle(R.string.mail_list);
		/* 找到listView控件 */
		listView = (ListView) findViewById(R.id.id_wdxyk_mail_list);
		/* 增加底部footView */
		Button footView = (Button) getLayoutInflater().inflate(R.layout.plat_common_button,
				listView, false);
		footView.setText(R.string.my_credit_card_add_mail_button);
		// The activity itself handles the footer click in onClick.
		footView.setOnClickListener(this);
		listView.addFooterView(footView);

		mailList = new ArrayList();
		// Puts an empty adapter in place before data arrives; it is not stored in the adapter
		// field.
		DataMailListAdapter listAdapter = new DataMailListAdapter(this, this, mailList);
		listView.setAdapter(listAdapter);
		
		ZDGLRequestFactory.createQueryCreditEmailRequest().execute(new BusinessResponseHandler(this, true) {

			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				// "Email" becomes the displayed senderName and "AppEmailKey" becomes senderEmail,
				// the key used for reset and local deletion.
				JSONArray array = json.optJSONArray("EmailList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObj = array.optJSONObject(i);
					CreditCardMailInfo mail = new CreditCardMailInfo();
					mail.senderName = jsonObj.optString("Email", "");
					mail.senderEmail = jsonObj.optString("AppEmailKey", "");
					mailList.add(mail);
				}
				// An empty result leaves the initial adapter and the list height as they were.
				if(mailList.size()>0){
					if(adapter==null){
						// The first non-empty result replaces the initial adapter with a new one
						// over the same list.
						adapter = new DataMailListAdapter(ZDGLMailListActivity.this, ZDGLMailListActivity.this, mailList);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					ListUtil.setListViewHeight(listView);
				}
			}

		});
	}

	/**
	 * 页面点击响应
	 */
	public void onClick(View v) {
		/* 得到点击的id */
		int viewId = v.getId();

		// Only the add-mailbox button id is handled; other ids fall through to default and do
		// nothing.
		switch (viewId) {
		/* footerView按钮,添加邮箱 */
		case R.id.id_common_guide_button:
			/* 跳转添加邮箱 */
			this.startActivity(new Intent(this, ZDGLInputMailActivity.class));
			break;
		default:
			break;
		}
	}
}
