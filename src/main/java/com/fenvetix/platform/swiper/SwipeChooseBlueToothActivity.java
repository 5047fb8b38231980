/*
 * Lets the user pick a Bluetooth card reader from a discovered list and passes its address to the
 * shared swiper stack. Every state change goes through a Handler on this activity. Each state
 * message first redraws the layouts in updateViews, and two states also start work in
 * handleMessage. The detector reports found devices through updateDeviceList, which refills the
 * list behind DeviceAdapter, and tapping a row sets selectedIndex. What the bottom button does
 * depends on its current label; on confirm, the address is written into the CSwiperController and
 * a KSN is requested, and onKsnReceived resumes the swipe and closes the page.
 */
package com.fenvetix.platform.swiper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetix.core.swiper.Adapter.SwiperAdapterBluetooth;
import com.fenvetix.core.swiper.Detector.SwiperBluetoothDetectorListener;
import com.fenvetix.core.swiper.Detector.SwiperDetector;
import com.fenvetix.core.swiper.Detector.SwiperDetectorBluetooth;
import com.fenvetix.core.swiper.ESwiperType;
import com.fenvetix.core.swiper.SwiperController;
import com.fenvetix.cswiper6.bluetooth.CSwiperController;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.activity.protocal.EProtocalType;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.common.DialogController;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙刷卡器选择页
 *
 */
public class SwipeChooseBlueToothActivity extends BaseActivity implements
		Handler.Callback, SwiperBluetoothDetectorListener, GetSwipeKsnTask.GetKsnListener {

	/**
	 * State codes sent as Message.what through the handler; each one picks a layout in
	 * updateViews, and OPEN_BLUETOOTH and SEARCHING also trigger work in handleMessage.
	 */
	private static final int STATE_OPEN_BLUETOOTH = 200;
	private static final int STATE_BLUETOOTH_DISABLED = 201;
	private static final int STATE_BLUETOOTH_SEARCHING = 202;
	private static final int STATE_BLUETOOTH_SEARCHED = 203;

	private View searchView;
	private View helpView;
	Button confirmButton;
	private LinearLayout loadingLayout;
	private LinearLayout loadingFinishLayout;
	private LinearLayout searchLayout;
	private ProgressBar progressBar;
	private TextView hintView;
	private ListView deviceListView;
	private Handler handler;
	private DialogController dialogController = DialogController.getInstance();

	/**
	 * Devices shown in the list; replaced as a whole on each detector update and indexed by
	 * selectedIndex.
	 */
	List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private DeviceAdapter deviceAdapter = new DeviceAdapter();
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();
	private SwiperDetectorBluetooth detector = new SwiperDetectorBluetooth(this);
	private SwipeLauncher swipeLauncher = SwipeLauncher.getInstance();
	/**
	 * -1 means no row is chosen; it is reset on each new search so confirm cannot point at a
	 * position from an older list.
	 */
	int selectedIndex = -1;
	/**
	 * Stays false until the first search starts, so updateDeviceList ignores detector callbacks
	 * that arrive before that.
	 */
	private boolean searchStarted = false;
	/**
	 * True from the start of a search until the detector reports a null device; while true, taps
	 * on the search view only show a toast.
	 */
	private boolean searching = false;

	@Override
	public boolean handleMessage(Message msg) {
		// Views are updated before the switch, so DISABLED and SEARCHED get their layout even
		// though the switch does nothing for them.
		updateViews(msg.what);
		switch (msg.what) {
		case STATE_OPEN_BLUETOOTH:
			// Reached two seconds after enable(); if the adapter is still off, the disabled layout
			// with its settings button is shown.
			if (bluetoothAdapter.isEnabled()) {
				sendState(STATE_BLUETOOTH_SEARCHING);
			} else {
				sendState(STATE_BLUETOOTH_DISABLED);
			}
			break;
		case STATE_BLUETOOTH_SEARCHING:
			searching = true;
			searchStarted = true;
			// Selection and old results are cleared before discovery so a stale device cannot be
			// confirmed.
			selectedIndex = -1;
			devices.clear();
			deviceAdapter.notifyDataSetChanged();
			if (bluetoothAdapter.isEnabled()) {
				detector.startDiscovery();
				setProgressVisible(true);
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected final void initData(Bundle bundle) {
		setContentView(R.layout.activity_choose_bluetooth_device);
		navigationBar.setTitle(R.string.plat_swipe_connect_bluetooth);
		// Created before any sendState call, because sendState uses this handler.
		handler = new Handler(this);
		loadingFinishLayout = (LinearLayout) findViewById(R.id.bluetooth_loading_finish_ll);
		loadingLayout = (LinearLayout) findViewById(R.id.bluetooth_loading_ll);
		searchLayout = (LinearLayout) findViewById(R.id.bluetooth_search_ll);
		hintView = (TextView) findViewById(R.id.bluetooth_hint);
		confirmButton = (Button) findViewById(R.id.id_common_guide_button);
		confirmButton.setText(R.string.com_confirm);
		confirmButton.setOnClickListener(this);
		deviceListView = (ListView) findViewById(R.id.list_view);
		deviceListView.setAdapter(deviceAdapter);

		searchView = findViewById(R.id.search);
		searchView.setOnClickListener(this);
		helpView = findViewById(R.id.help);
		helpView.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.bluetooth_id_progressBar);
		// The listener is set before any search starts so detector results reach updateDeviceList.
		detector.listener = this;
		if (bluetoothAdapter.isEnabled()) {
			sendState(STATE_BLUETOOTH_SEARCHING);
		} else {
			// Turning Bluetooth on is asynchronous; rather than listening for a state broadcast,
			// the delayed OPEN_BLUETOOTH message checks isEnabled again after 2000 ms.
			bluetoothAdapter.enable();// 打开蓝牙
			// Called directly instead of through the handler so the loading layout appears at
			// once.
			updateViews(STATE_OPEN_BLUETOOTH);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					sendState(STATE_OPEN_BLUETOOTH);
				}
			}, 2000);

		}

	}

	private void sendState(int state) {
		Message msg = handler.obtainMessage(state);
		handler.sendMessage(msg);
	}

	private void setProgressVisible(boolean visible) {
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The loading layout is shown only for OPEN_BLUETOOTH and the finish layout for every other
	 * state; the search layout is shown only for SEARCHING and the hint for every other state. For
	 * SEARCHED, loading and search are hidden, and finish and the hint (with the not-found text)
	 * are shown.
	 */
	private void updateViews(int state) {
		int loadingViewVisibility = state == STATE_OPEN_BLUETOOTH ? View.VISIBLE
				: View.GONE;
		int loadingFinishViewVisibility = loadingViewVisibility == View.VISIBLE ? View.GONE
				: View.VISIBLE;
		int searchViewVisibility = state == STATE_BLUETOOTH_SEARCHING ? View.VISIBLE
				: View.GONE;
		int hintVisibility = searchViewVisibility == View.VISIBLE ? View.GONE
				: View.VISIBLE;
		loadingLayout.setVisibility(loadingViewVisibility);
		loadingFinishLayout.setVisibility(loadingFinishViewVisibility);
		searchLayout.setVisibility(searchViewVisibility);
		hintView.setVisibility(hintVisibility);
		// The label set here also acts as a mode flag that onViewClick compares against, so each
		// label must stay matched to its action.
		switch (state) {
		case STATE_OPEN_BLUETOOTH:
			confirmButton.setEnabled(false);
			confirmButton.setText(getString(R.string.com_confirm));
			break;
		case STATE_BLUETOOTH_DISABLED:
			confirmButton.setEnabled(true);
			confirmButton.setText(getString(R.string.plat_swipe_set));
			hintView.setText(getString(R.string.plat_swipe_open_bluetooth));
			break;
		case STATE_BLUETOOTH_SEARCHING:
			confirmButton.setEnabled(false);
			confirmButton.setText(getString(R.string.com_confirm));
			break;
		case STATE_BLUETOOTH_SEARCHED:
			confirmButton.setEnabled(true);
			confirmButton.setText(getString(R.string.plat_swipe_try_again));
			hintView.setText(getString(R.string.plat_swipe_bluetooth_not_found));
			break;
		}
	}

	@Override
	protected final void onViewClick(View view) {
		super.onViewClick(view);
		if (view == searchView) {
			if (searching) {
				ToastUtil.showToast(this, getString(R.string.plat_swipe_searching));
			} else {
				sendState(STATE_BLUETOOTH_SEARCHING);
			}
		} else if (view == helpView) {
			Intent intent = new Intent(this, ProtocalActivity.class);
			intent.putExtra("protocalKey",
					EProtocalType.SWIPE_INTRODUCE);
			startActivity(intent);
		} else if (view == confirmButton) {
			// The action is chosen by comparing the label: confirm connects, the settings label
			// opens Bluetooth settings, and the try-again label restarts the search.
			String btnTxt = confirmButton.getText().toString();
			if (btnTxt.equals(getString(R.string.com_confirm))) {
				// Discovery is cancelled before the chosen device is used.
				if (detector != null) {
					if (detector.bluetoothAdapter != null
							&& detector.bluetoothAdapter.isDiscovering()) {
						detector.bluetoothAdapter.cancelDiscovery();
					}
				}
				swipeLauncher.setSwiperType(ESwiperType.Bluetooth.toString());
				// The confirm label is only set for OPEN_BLUETOOTH and SEARCHING, where the button
				// starts disabled; getView enables it only when selectedIndex >= 0.
				BluetoothDevice blueDevice = devices.get(selectedIndex);
				SwiperManager manager = SwiperManager.getInstance(swipeLauncher);
				String address = blueDevice.getAddress();
				boolean result = false;
				// The address reaches the reader only when the manager has a controller whose
				// adapter is a SwiperAdapterBluetooth with a non-null cSwiperController; in any
				// other case result stays false and a failure toast is shown.
				if (manager.swiperController != null) {
					SwiperController controller = manager.swiperController;
					// "btaddr:" is 7 characters long, so substring(7) below returns exactly the
					// device address again.
					String[] params = { "btaddr:" + address };
					if (controller.swiperAdapter instanceof SwiperAdapterBluetooth) {
						SwiperAdapterBluetooth bluetoothSwiperAdapter = (SwiperAdapterBluetooth) controller.swiperAdapter;
						if (bluetoothSwiperAdapter.cSwiperController != null) {
							CSwiperController cSwiperController = bluetoothSwiperAdapter.cSwiperController;
							if (CSwiperController.BTADDR_PATTERN.matcher(params[0]).find()) {
								// strip the "btaddr:" prefix
								cSwiperController.btAddress = params[0].substring(7);
								result = true;
							} else {
								cSwiperController.logger.error("illegal format:" + params[0]);
							}
						}
					}
				}
				if (result) {
					String deviceName = blueDevice.getName();
					if (swipeLauncher.deviceInfo != null) {
						swipeLauncher.deviceInfo.deviceName = deviceName;
					}
					// Set before getKsn; onKsnReceived clears it once the KSN arrives.
					swipeLauncher.waitingForKsn = true;
					swipeLauncher.getKsn(this);
				} else {
					ToastUtil.showToast(this, R.string.plat_select_swipe_connect_failed);
				}
			} else if (btnTxt.equals(getString(R.string.plat_swipe_set))) {
				if (bluetoothAdapter.isEnabled()) {
					sendState(STATE_BLUETOOTH_SEARCHING);
				} else {
					// Request code 111 is the one onActivityResult matches.
					startActivityForResult(new Intent(
							Settings.ACTION_BLUETOOTH_SETTINGS), 111);
				}
			} else if (btnTxt.equals(getString(R.string.plat_swipe_try_again))) {
				sendState(STATE_BLUETOOTH_SEARCHING);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from settings the adapter is checked again; any other request code falls back
		// to the disabled state.
		if (requestCode == 111) {
			if (bluetoothAdapter.isEnabled()) {
				sendState(STATE_BLUETOOTH_SEARCHING);
			} else {
				sendState(STATE_BLUETOOTH_DISABLED);
			}
		} else {
			sendState(STATE_BLUETOOTH_DISABLED);
		}
	}

	/**
	 * Reads straight from devices, so callers must notify it after changing that list; the row at
	 * selectedIndex shows the checked image.
	 */
	private class DeviceAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return getDevice(position);
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		private BluetoothDevice getDevice(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(SwipeChooseBlueToothActivity.this,
						R.layout.item_bluetooth_device, null);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.device_name);
				viewHolder.addressView = (TextView) convertView
						.findViewById(R.id.device_address);
				viewHolder.checkView = (ImageView) convertView
						.findViewById(R.id.selected);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The listener is bound again on every getView because a recycled row can show a
			// different position; notifyDataSetChanged redraws all rows so the check mark moves.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedIndex = position;
					notifyDataSetChanged();
				}
			});
			BluetoothDevice device = getDevice(position);
			viewHolder.nameView.setText(device.getName());
			viewHolder.addressView.setText(device.getAddress());
			if (selectedIndex >= 0 && selectedIndex == position) {
				viewHolder.checkView.setImageResource(R.drawable.ui_check_on);
			} else {
				viewHolder.checkView.setImageResource(R.drawable.ui_check_off);
			}
			// Drawing any row re-applies the enabled state of confirm from the current selection.
			confirmButton.setEnabled(selectedIndex >= 0);
			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			TextView addressView;
			ImageView checkView;
		}

	}

	/**
	 * A non-null device means deviceList holds the full current set of found devices, which
	 * replaces devices; a null device marks the end of discovery.
	 */
	@Override
	public final void updateDeviceList(List deviceList,
			BluetoothDevice device) {
		if (!searchStarted) {
			return;
		}
		if (device == null) {
			searching = false;
			setProgressVisible(false);
		} else {
			devices.clear();
			devices.addAll(deviceList);
			// Setting the adapter again makes the list redraw with the new contents.
			deviceListView.setAdapter(deviceAdapter);
		}
		// An empty list, in either case, switches to the not-found state with a retry button.
		if (deviceList.isEmpty()) {
			sendState(STATE_BLUETOOTH_SEARCHED);
		}
	}

	@Override
	public final void onDetectorAttached(SwiperDetector swiperDetector) {

	}

	@Override
	public final void onMessage(String message) {

	}

	@Override
	public final void onDetectorDetached(SwiperDetector swiperDetector) {

	}

	@Override
	public final SwiperController getSwiperController() {
		return null;
	}

	/**
	 * Stores the KSN on the shared launcher, resumes the pending swipe, and closes this page.
	 */
	@Override
	public final void onKsnReceived(String ksn) {
		swipeLauncher.waitingForKsn = false;
		swipeLauncher.ksn = ksn;
		swipeLauncher.resumeSwipe();
		finish();
	}

	/**
	 * Shows the KSN-fetching message dialog with this activity as its host.
	 */
	@Override
	public final void showKsnDialog() {
		dialogController.showMessageDialog(
				this,
				getResources().getString(
						R.string.plat_select_swipe_getksn_title),
						getResources().getString(R.string.plat_select_swipe2), null);
	}

	@Override
	public final FragmentActivity getActivity() {
		return this;
	}

	/**
	 * Stops discovery, clears the detector's device list and started flag, and unregisters the
	 * detector as a broadcast receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs only if the detector has a context.
		if (detector.context != null) {
			if (detector.bluetoothAdapter != null
					&& detector.bluetoothAdapter.isDiscovering()) {
				detector.bluetoothAdapter.cancelDiscovery();
			}
			detector.devices.clear();
			detector.started = false;
			try {
				detector.context.unregisterReceiver(detector);
			} catch (Exception e) {
				// the receiver may not be registered
			}
		}
	}

}
