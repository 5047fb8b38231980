/*
 * Supplies list rows for both marketing screens from one list of BusinessActivity or
 * BusinessMessage objects. The hosting context picks the row layout when a view is first inflated,
 * and the item's class picks which views are filled. Rows are recycled through a Holder stored as
 * the view's tag.
 */
package com.fenvetix.dongsheng.activity.business.marketing;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.ui.component.TwoLineTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MarketingAdapter extends BaseAdapter {
    /**
     * format receives publishTime as a Long, which it treats as milliseconds since the epoch. A
     * missing PublishTime of 0 therefore prints the epoch date in the device time zone.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private Context context;
    /**
     * The activity's own list is held by reference. The activity removes entries from it and then
     * calls notifyDataSetChanged, and the adapter sees the change.
     */
    private List items;

    public MarketingAdapter(Context context, List list) {
        this.context = context;
        this.items = list;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a row is removed.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null) {
            // Only the two marketing activities set a layout; any other context keeps 0.
            int layoutId = 0;
            if (this.context instanceof ZuiXinHuoDongActivity) {
                layoutId = R.layout.item_zuixinhuodong;
            } else if (this.context instanceof ZuiXinXiaoXiActivity) {
                layoutId = R.layout.item_zuixinxiaoxi;
            }
            view = View.inflate(this.context, layoutId, null);
            holder = new Holder();
            // All five views are looked up whatever the layout. Views a layout lacks come back
            // null, and each branch below touches only the views of its own item type.
            holder.content = (TwoLineTextView) view.findViewById(R.id.item_content);
            holder.image = (ImageView) view.findViewById(R.id.item_img);
            holder.date = (TextView) view.findViewById(R.id.item_date);
            holder.contentLeft = (TextView) view.findViewById(R.id.item_content_l);
            holder.title = (TextView) view.findViewById(R.id.item_title);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        Object item = getItem(position);
        if (item instanceof BusinessActivity) {
            BusinessActivity businessActivity = (BusinessActivity) item;
            holder.title.setText(businessActivity.title);
            holder.contentLeft.setText(businessActivity.description);
            holder.date.setText(this.dateFormat.format(Long.valueOf(businessActivity.publishTime)));
            Uri imageUri = Uri.parse(businessActivity.imgUrl);
            // Picasso loads asynchronously, showing img_loading until the image arrives and
            // img_loading_lose if it fails. A new into on a recycled ImageView replaces that
            // view's earlier request.
            RequestCreator requestCreator = Picasso.with(holder.image.getContext()).load(imageUri).placeholder(R.drawable.img_loading);
            requestCreator.error(R.drawable.img_loading_lose);
            requestCreator.into(holder.image, null);
        } else if (item instanceof BusinessMessage) {
            BusinessMessage businessMessage = (BusinessMessage) item;
            holder.content.setLeftTopText(businessMessage.title);
            holder.content.setLeftBottomText(this.dateFormat.format(Long.valueOf(businessMessage.publishTime)));
            // State "1" shows the unread icon and any other value shows the read one.
            holder.content.icon.setImageResource("1".equals(businessMessage.state) ? R.drawable.img_message : R.drawable.img_message_readed);
        }
        return view;
    }

    /**
     * Caches the looked-up views so that recycled rows skip findViewById.
     */
    class Holder {
        TwoLineTextView content;
        TextView contentLeft;
        TextView date;
        ImageView image;
        TextView title;
    }
}
