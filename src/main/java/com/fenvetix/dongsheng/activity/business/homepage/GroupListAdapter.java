/*
 * Flattens the home page's groups into list rows and binds each row to its view. buildRows runs on
 * every getCount and turns the groups into {group, item} pairs. getItem, getItemViewType and
 * getView all index that row list, so they see the groups as of the last count. Item rows outside
 * the popular group sit inside a SlideView whose menu button serves as the delete button. Every
 * click, on the row or on that button, goes to onItemStateListener together with the clicked view.
 */
package com.fenvetix.dongsheng.activity.business.homepage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.business.homepage.data.HomeItem;
import com.fenvetix.dongsheng.activity.business.homepage.data.HomeItemList;
import com.fenvetix.dongsheng.activity.setting.devicemanager.SlideView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the home groups as one list: a header row for each group with a name, then a row per
 * item. Item rows slide left to show a delete button, except those of the popular group.
 */
public class GroupListAdapter extends BaseAdapter {

    public interface OnItemStateListener {
        void onItemSlide(SlideView slideView);

        /**
         * view is the row's content (grouplistview_content) or its delete button (btn_delete);
         * sub is the item's index in its group, -1 for a header row.
         */
        void onItemClick(HomeItem item, int groupIndex, int sub, View view);
    }

    /**
     * Separate view types keep headers, slide rows and plain rows apart, so a recycled convertView
     * always has the layout its row needs.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SLIDE = 1;
    private static final int TYPE_PLAIN = 2;

    public OnItemStateListener onItemStateListener;

    private Context context;
    /**
     * Holds HomeItemList elements, and every access casts them.
     */
    private List groups;
    /** {groupIndex, sub} per row. */
    private List<int[]> rows = new ArrayList<int[]>();

    public GroupListAdapter(Context context, List<HomeItemList> groups) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * Example: a group named "Cards" with two items, followed by an unnamed group whose first item
     * has no id and whose second has one, gives rows {0,-1}, {0,0}, {0,1}, {1,1}. sub stays the
     * item's index within its group, skipped items included.
     */
    private void buildRows() {
        rows.clear();
        for (int g = 0; g < groups.size(); g++) {
            HomeItemList group = (HomeItemList) groups.get(g);
            // A group with a null or empty name gets no header row.
            if (group.listName != null && group.listName.length() > 0) {
                rows.add(new int[]{g, -1});
            }
            for (int i = 0; i < group.items.size(); i++) {
                // The placeholder item of the recent group has no id and shows no row.
                if (((HomeItem) group.items.get(i)).itemId != null) {
                    rows.add(new int[]{g, i});
                }
            }
        }
    }

    /**
     * The rows follow the groups as they are when the list asks.
     */
    @Override
    public int getCount() {
        buildRows();
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        int[] row = rows.get(position);
        HomeItemList group = (HomeItemList) groups.get(row[0]);
        return row[1] < 0 ? group : group.items.get(row[1]);
    }

    @Override
    public long getItemId(int position) {
        // Positions shift when the groups change, so ids do not stay attached to items across
        // rebuilds.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ values, because the list keeps one recycle pool per type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int[] row = rows.get(position);
        if (row[1] < 0) {
            return TYPE_HEADER;
        }
        // Only the group tagged PopularList gets plain rows, so its items cannot be slid open.
        return "PopularList".equals(((HomeItemList) groups.get(row[0])).listTag) ? TYPE_PLAIN : TYPE_SLIDE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int[] row = rows.get(position);
        final HomeItemList group = (HomeItemList) groups.get(row[0]);
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_home_group_header, null);
            }
            ((TextView) convertView.findViewById(R.id.home_group_title)).setText(group.listName);
            return convertView;
        }
        if (convertView == null) {
            View content = View.inflate(context, R.layout.item_home_group, null);
            if (type == TYPE_SLIDE) {
                SlideView slideView = new SlideView(context);
                ((ViewGroup) slideView.findViewById(R.id.slidview_content)).addView(content,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The menu of the slide row is the home page's delete button.
                slideView.findViewById(R.id.delete_holder).setId(R.id.btn_delete);
                convertView = slideView;
            } else {
                convertView = content;
            }
        }
        // row[1] is never -1 here, because header rows returned above.
        final HomeItem item = (HomeItem) group.items.get(row[1]);
        View content = convertView.findViewById(R.id.grouplistview_content);
        ((TextView) content.findViewById(R.id.home_item_title)).setText(item.title);
        TextView subTitle = (TextView) content.findViewById(R.id.home_item_subtitle);
        subTitle.setText(item.subTitle);
        subTitle.setVisibility(item.subTitle == null || item.subTitle.length() == 0 ? View.GONE : View.VISIBLE);
        content.findViewById(R.id.home_item_new).setVisibility(item.isNew ? View.VISIBLE : View.GONE);
        String icon = iconUrl(group.listTag, item);
        ImageView iconView = (ImageView) content.findViewById(R.id.home_item_icon);
        // The placeholder stays behind a loaded icon, and shows when there is none.
        iconView.setBackgroundResource(R.drawable.home_item_icon);
        // A recycled view may still show another item's icon, so the icon is cleared before
        // loading.
        iconView.setImageDrawable(null);
        if (icon != null) {
            HomeItem.loadImage(iconView, icon);
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemStateListener != null) {
                    // row and item are the ones captured when this row was bound. A later rebuild
                    // creates new arrays and leaves these unchanged.
                    onItemStateListener.onItemClick(item, row[0], row[1], v);
                }
            }
        };
        content.setOnClickListener(click);
        // A recycled slide row is shut first, so a menu left open for the item it showed before
        // does not carry over.
        if (convertView instanceof SlideView) {
            ((SlideView) convertView).close();
            // The delete button shares the row's listener, which tells the two apart by the view
            // passed.
            convertView.findViewById(R.id.btn_delete).setOnClickListener(click);
        }
        return convertView;
    }

    /**
     * Bank logos for card lists, operator logos for phone numbers, shortcut icons for popular
     * businesses; null where the row has no picture of its own.
     */
    private static String iconUrl(String listTag, HomeItem item) {
        // For example, item id 7 gives shortcutPath + "7.png"; popular items need no extraData.
        if ("PopularList".equals(listTag)) {
            return HomeItem.shortcutPath + item.itemId + ".png";
        }
        if (item.extraData == null) {
            return null;
        }
        if ("CreditPayeeList".equals(listTag) || "TransferPayeeList".equals(listTag)) {
            // The BankId value in extraData names the logo file.
            return HomeItem.bankPath + item.extraData.optString("BankId") + ".png";
        }
        if ("MobileList".equals(listTag)) {
            return HomeItem.operatorPath + item.extraData.optString("Operator") + ".png";
        }
        return null;
    }

    /**
     * Called by GroupListView when a drag leaves a row's menu open.
     */
    final void slideOpened(SlideView slideView) {
        if (onItemStateListener != null) {
            onItemStateListener.onItemSlide(slideView);
        }
    }
}
