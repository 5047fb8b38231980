/*
 * Shows the account's authorised devices in a list whose rows slide sideways to reveal a delete
 * button, and shows the bound phone number masked. initData asks the server for the device list,
 * fills the shared items list with MessageItem entries, and binds a SlideAdapter that reads items
 * directly. getView wraps each row in a SlideView and stores that view on its item so
 * ListViewCompat can find it by position. It also tags the delete button with the row position.
 * Tapping delete sends a delete request unless the row is this device, and the row is removed on
 * success. The slide listener keeps openSlideView and the bottom title in step with which row is
 * open.
 */
package com.fenvetix.dongsheng.activity.setting.devicemanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.bll.business.settings.device.DeviceRequest;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the devices authorised on this account. Each row slides left to reveal a delete button.
 * The row whose id equals this phone's device id cannot be deleted.
 */
public class DeviceManagerActivity extends AppBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Assigned at the end of initData, after the query is sent; the query's success callback sets
	 * its adapter.
	 */
	ListViewCompat listView;
	/**
	 * The row now slid open, if any: set when a row reports state 2, cleared on state 0 and
	 * whenever getView rebinds a row.
	 */
	SlideView openSlideView;
	SlideAdapter adapter;
	/**
	 * Holds MessageItem entries shared with SlideAdapter, which reads its size and entries
	 * directly, and with ListViewCompat through getItemAtPosition, so list positions equal adapter
	 * positions.
	 */
	List items = new ArrayList();
	String currentDeviceId="";
	/**
	 * Text and colour follow the slide state: orange "on" text when a row opens, gray default text
	 * when it closes, black default text after a delete tap.
	 */
	TextView bottomTitle;
	private TextView bindPhoneView;
    private String phoneNumber;
    private String bindPhoneText;

	@Override
	protected final void initData(Bundle savedInstanceState) {
		setContentView(R.layout.activity_del_listview);
		navigationBar.setTitle(R.string.devicemanager);
		// This device id is compared with every deviceId to mark the current device and to refuse
		// deleting it.
		currentDeviceId = DeviceUtil.getDeviceId(this);
		BusinessRequest deviceQueryRequest = DeviceRequest.createDeviceQueryRequest(DeviceUtil.getDeviceId(this));
		BusinessResponseHandler handler = new BusinessResponseHandler(this, true)
		{
			@Override
			public final void onSuccess(JSONObject json) {
				super.onSuccess(json);
				try
				{
					// Each entry must carry DeviceTime, DeviceName and DeviceId as strings; a
					// missing key or a non-string value throws, and the catch stops parsing while
					// keeping entries already added.
					JSONArray jsonArray = json.getJSONArray("DevicesList");
					int length = jsonArray.length();
					for(int i = 0; i < length; i++)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						MessageItem item = new MessageItem(DeviceManagerActivity.this);
						item.deviceTime = (String) jsonObject.get("DeviceTime");
						item.deviceName = (String) jsonObject.get("DeviceName");
						item.deviceId = (String) jsonObject.get("DeviceId");
						items.add(item);
						adapter = new SlideAdapter(DeviceManagerActivity.this);
						listView.setAdapter(adapter);
					}
				}
				catch(Exception exception)
				{
					return;
				}
			}

			@Override
			public final void onFailure(BaseException exception) {
				super.onFailure(exception);
			}
		};
		handler.canceledOnTouchOutside = true;
		deviceQueryRequest.execute(handler);
		
		bottomTitle = ((TextView) findViewById(R.id.diarydetail_title_bottom));
		bindPhoneView = ((TextView) findViewById(R.id.iv_device_bindphonenumber));
		phoneNumber = ApplicationEx.getInstance().session.currentUser.mobileNumber;
        if (StringUtil.isNotEmpty(phoneNumber)) {
            // Only 11-character numbers are shown, keeping the first three and last four:
            // "12345678901" becomes "123****8901"; any other length or an empty number leaves the
            // text blank.
            if(phoneNumber.length()==11){
            	phoneNumber = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, 11);
                bindPhoneText = "绑定手机号\u3000" + phoneNumber;
                bindPhoneView.setTextColor(this.getResources().getColor(R.color.color_orange_ff7928));
                bindPhoneView.setText(StringUtil.highlight(bindPhoneText, "绑定手机号\u3000", getResources().getColor(R.color.color_gray_727485)));
            }else{
            	bindPhoneView.setText("");
            }
        } else {
        	bindPhoneView.setText("");
        }

		listView = (ListViewCompat) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
	}

	private SlideView focusedView;
	

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if(focusedView != null) {
			focusedView.close();
		}
		
	}

	/**
	 * Handles taps on a row's delete button; the row comes from the Integer tag set in getView.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.delete_holder)
		{
			int position = ((Integer) v.getTag()).intValue();
			// The phone's own device gets a toast and no request is sent.
			if(((MessageItem) items.get(position)).deviceId.equals(currentDeviceId)){
				ToastUtil.showToast(getApplicationContext(), "当前登录设备不可删除");
			}else{
        		String deviceId = ((MessageItem) items.get(position)).deviceId;
        		if(deviceId.equals(currentDeviceId)){
        			adapter.notifyDataSetChanged();
        		}else{
            		BusinessRequest deviceDeleteRequest = DeviceRequest.createDeviceDeleteRequest(((MessageItem) items.get(position)).deviceId, "Android");
            		// The item object, not its position, is captured, so removal hits the right
            		// entry even if the list shifts before the response arrives.
            		final Object item = items.get(position);
    				BusinessResponseHandler handler = new BusinessResponseHandler(DeviceManagerActivity.this, true)
    				{
    					@Override
    					public final void onSuccess(JSONObject json) {
    						super.onSuccess(json);
    						// The row goes only once the server has deleted the device.
    						items.remove(item);
    						adapter.notifyDataSetChanged();
    					}
    
    					@Override
    					public final void onFailure(BaseException exception) {
    						super.onFailure(exception);
    					}
    				};
    				deviceDeleteRequest.execute(handler);
        		}
        		// Runs as soon as the request is sent, before any response, resetting the bottom
        		// title to black default text.
        		bottomTitle.setTextColor(getResources().getColor(R.color.black));
    			bottomTitle.setText(getResources().getString(R.string.diarydetail_title_bottom));
			}
		}
		
	}

	/**
	 * One device row. slideView is set by getView to the view now showing this item;
	 * ListViewCompat reads it to find which view to slide.
	 */
	public static class MessageItem {
		public SlideView slideView;
		public String deviceName;
		public String deviceTime;
		public String deviceId;
		final DeviceManagerActivity owner;
		
		public MessageItem(DeviceManagerActivity activity) {
			owner = activity;
		}
	}

	static class SlideAdapter extends BaseAdapter {
		final DeviceManagerActivity activity;
		private LayoutInflater inflater;
		
		SlideAdapter(DeviceManagerActivity parent) {
			super();
			this.activity = parent;
			this.inflater = parent.getLayoutInflater();
		}
		
		public int getCount() {
			return activity.items.size();
		}
		
		public Object getItem(int position) {
			return activity.items.get(position);
		}
		

		public long getItemId(int position) {
			// Ids are positions, so they shift after a row is removed.
			return position;
		}
		

		public View getView(int position, View convertView, ViewGroup parent) {
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder = null;
			// Only new views get a wrapper, a holder and a slide listener; recycled views keep
			// theirs through the tag.
			if(slideView == null) {
				View itemView = inflater.inflate(R.layout.device_del_list_item, null);
				slideView = new SlideView(activity);
				slideView.content.addView(itemView);
				holder = new ViewHolder(slideView);
				slideView.listener = new SlideView.OnSlideListener()
				{
					public final void onSlideChanged(View view, int state)
					{
						// Any open row is closed on every state change, including the touch-start
						// state 1, so at most one row stays open.
						if(activity.openSlideView != null) {
							activity.openSlideView.close();
						}
						if(state == 2) {
							activity.openSlideView = ((SlideView)view);
							int color = activity.getResources().getColor(R.color.color_orange_ff7928);
							activity.bottomTitle.setTextColor(color);
							activity.bottomTitle.setText(activity.getResources().getString(R.string.diarydetail_title_bottom_on));
						}
						if(state == 0) {
							activity.openSlideView = null;
							activity.bottomTitle.setTextColor(activity.getResources().getColor(R.color.color_gray_727485));
							activity.bottomTitle.setText(activity.getResources().getString(R.string.diarydetail_title_bottom));
						}
					}
				};
				slideView.setTag(holder);
			}else {
				holder = (ViewHolder)slideView.getTag();
			}
			MessageItem item = (MessageItem) activity.items.get(position);
			// A recycled view may still be scrolled open from its last row, so it is closed as it
			// is bound to this item.
			item.slideView = slideView;
			item.slideView.close();
			
			if(item.deviceName==null){
				item.deviceName = "";
			}
			// The current device shows a fixed label in place of its authorisation time; other
			// rows show deviceTime followed by "授权".
			if(item.deviceId.equals(activity.currentDeviceId)){
				holder.nameView.setText(item.deviceName);
				holder.timeView.setText("当前登录设备");
			}else{
				holder.nameView.setText(item.deviceName);
				holder.timeView.setText(item.deviceTime+"授权");
			}
			holder.deleteHolder.setOnClickListener(activity);
			// onClick reads this position back to find the item to delete.
			holder.deleteHolder.setTag(Integer.valueOf(position));
			// Every bind closes and forgets the open row, so a refresh such as
			// notifyDataSetChanged after a delete leaves no menu open.
			if(activity.openSlideView != null) {
				activity.openSlideView.close();
				activity.openSlideView = null;
			}
			
			return slideView;
		}
	}

	/**
	 * Looks up the three row views once per SlideView, searching the whole slide view including
	 * its menu.
	 */
	static class ViewHolder {
		public TextView nameView;
		public TextView timeView;
		public ViewGroup deleteHolder;
		
		ViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.phonename);
			timeView = (TextView) view.findViewById(R.id.time);
			deleteHolder = (ViewGroup)view.findViewById(R.id.delete_holder);
		}
	}
	
}
