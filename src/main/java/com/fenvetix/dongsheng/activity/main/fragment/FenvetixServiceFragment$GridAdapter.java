/*
 * Feeds the fragment's businesses list into the service grid, one cell per entry in list order.
 * The constructor picks an icon size from the screen width once. getView inflates a new cell or
 * reuses a recycled one, sets its title, and loads its icon image through Picasso from the
 * fragment's density-specific folder.
 */
package com.fenvetix.dongsheng.activity.main.fragment;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.datadefine.Business;
import com.fenvetix.library.util.DimenUtil;
import com.squareup.picasso.Picasso;

class FenvetixServiceFragment$GridAdapter
  extends BaseAdapter
{
  final FenvetixServiceFragment fragment;
  int iconSize;
  int screenHeight;
  int screenWidth;
  
  public FenvetixServiceFragment$GridAdapter(FenvetixServiceFragment fragment)
  {
    this.fragment = fragment;
    this.screenWidth = fragment.getResources().getDisplayMetrics().widthPixels;
    this.screenHeight = fragment.getResources().getDisplayMetrics().heightPixels;
    // Narrow screens get a fixed 64 with no dp conversion. Otherwise the size is 80 dp, or 112 dp
    // above 700 px wide; e.g. 1080 px wide gives dp2px(112).
    if (this.screenWidth < 400)
    {
      this.iconSize = 64;
    }
    else
    {
      this.iconSize = DimenUtil.dp2px(fragment.getActivity(), this.screenWidth > 700 ? 112.0F : 80.0F);
    }
    Log.e("Device DisplayMetrics : ", "widthPixels = " + this.screenWidth + " heightPixels = " + this.screenHeight + " Icon Size = " + this.iconSize);
  }
  
  public int getCount()
  {
    return this.fragment.businesses.size();
  }
  
  private Business getBusiness(int position)
  {
    return (Business)this.fragment.businesses.get(position);
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  public Object getItem(int position)
  {
    return getBusiness(position);
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    FenvetixServiceFragment$GridAdapter$ViewHolder holder;
    if (convertView == null)
    {
      convertView = View.inflate(this.fragment.getActivity(), R.layout.item_fenvetix_service, null);
      // Each cell is one third of the screen width tall, e.g. 360 px on a 1080 px wide screen.
      convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.screenWidth / 3));
      holder = new FenvetixServiceFragment$GridAdapter$ViewHolder(this);
      holder.iconView = ((ImageView)convertView.findViewById(R.id.icon));
      holder.titleView = ((TextView)convertView.findViewById(R.id.text));
      convertView.setTag(holder);
    }
    else
    {
      // A reused cell carries the holder that was set as its tag when it was first inflated.
      holder = (FenvetixServiceFragment$GridAdapter$ViewHolder)convertView.getTag();
    }
    Business business = getBusiness(position);
    holder.titleView.setText(business.name);
    // Built the same way as in the fragment's onCreate, which kept only the entries whose file at
    // this URL exists.
    String iconUrl = this.fragment.getIconBaseUrl() + business.icon + ".png";
    Picasso.with(holder.iconView.getContext()).load(iconUrl).into(holder.iconView, null);
    return convertView;
  }
}
