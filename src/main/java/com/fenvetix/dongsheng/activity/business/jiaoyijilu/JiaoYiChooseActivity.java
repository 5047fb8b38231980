/*
 * Shows the transaction sub-menu options as a single-choice list with a check mark on the chosen
 * row. Tapping a row marks it and opens the record screen with that position. A successful result
 * from that screen can move the mark to the position it returns. Both paths update the adapter's
 * selectedPosition and then refresh the list.
 */
package com.fenvetix.dongsheng.activity.business.jiaoyijilu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.jiaoyijilu.JiaoYiSubMenuData;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.ui.component.NavSubMenu;

import java.util.ArrayList;
import java.util.List;

public class JiaoYiChooseActivity extends BaseActivity {

	class JiaoYiChooseAdapter extends BaseAdapter {

		private Context context;
		/**
		 * The list given to the constructor must be an ArrayList, or the cast throws
		 * ClassCastException.
		 */
		private ArrayList options;
		/**
		 * -1 means no row is checked; getView shows the check image only on the row whose position
		 * matches this value.
		 */
		int selectedPosition = -1;

		class ViewHolder {
			ImageView checkedImage;
			TextView optionText;
		}

		JiaoYiChooseAdapter(Context context, List list) {
			this.context = context;
			options = (ArrayList) list;
		}

		@Override
		public int getCount() {
			return options == null ? 0 : options.size();
		}

		@Override
		public Object getItem(int position) {
			if (options == null) {
				return null;
			}
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id passed to click listeners carries no meaning and
			// only the position identifies a row.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			NavSubMenu.Option option = (NavSubMenu.Option) options.get(position);

			// On first use the row is inflated and its two child views are cached in a ViewHolder
			// tag; recycled rows reuse the tag and skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_jiaoyi_choose_item, null);
				viewHolder = new ViewHolder();
				viewHolder.checkedImage = (ImageView) convertView
						.findViewById(R.id.activity_jiaoyi_choose_checked_image);
				viewHolder.optionText = (TextView) convertView
						.findViewById(R.id.activity_jiaoyi_choose_option);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (option != null) {
				viewHolder.optionText.setText(option.title);
			}
			// INVISIBLE rather than GONE keeps the image's space, so the text stays aligned
			// whether or not a row is checked.
			viewHolder.checkedImage.setVisibility(selectedPosition == position ? View.VISIBLE
					: View.INVISIBLE);
			return convertView;
		}

	}

	JiaoYiChooseAdapter adapter;
	private ListView listView;

	private final int requestCode = 2000;

	@Override
	protected final void initData(Bundle bundle) {
		setContentView(R.layout.activity_jiaoyi_choose);
		listView = (ListView) findViewById(R.id.activity_jiaoyi_choose_listview);
		adapter = new JiaoYiChooseAdapter(this,
				JiaoYiSubMenuData.getMenuOptions());
		listView.setAdapter(adapter);
		navigationBar.setTitle(getString(R.string.jiaoyi_choose));
		navigationBar.setActionButtonVisibility(View.GONE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				adapter.selectedPosition = position;
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(JiaoYiChooseActivity.this,
						JiaoYiRecordActivity.class);
				intent.putExtra("choosePosition", position);
				startActivityForResult(intent, requestCode);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The parameter shadows the field, so this.requestCode is needed to compare against 2000;
		// other requests and cancelled results are ignored.
		if (requestCode != this.requestCode || resultCode != Activity.RESULT_OK) {
			return;
		}

		if (data != null && data.hasExtra("choosePosition")) {
			int position = data.getIntExtra("choosePosition", 0);
			// The list refreshes only when the returned position differs; a missing extra leaves
			// the mark where the tap put it.
			if (adapter.selectedPosition != position) {
				adapter.selectedPosition = position;
				adapter.notifyDataSetChanged();
			}
		}
	}
}
