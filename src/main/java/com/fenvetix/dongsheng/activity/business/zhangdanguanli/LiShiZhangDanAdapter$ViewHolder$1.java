/*
 * Click listener for a bill label that reports the bill's position, and whether its record list is
 * currently on screen, to the adapter's itemClickListener.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.view.View;

class LiShiZhangDanAdapter$ViewHolder$1
        implements View.OnClickListener
{
    LiShiZhangDanAdapter$ViewHolder$1(LiShiZhangDanAdapter$ViewHolder holder, int position)
    {
        super();
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        boolean shown = holder.recordList.isShown();//是否已经展开了，shown==true表示被选中，需要收起
        // When no listener is set, the tap is ignored.
        if (holder.adapter.itemClickListener != null)
        {
            holder.adapter.itemClickListener.onItemClick(position, shown);
        }
    }

    final LiShiZhangDanAdapter$ViewHolder holder;
    final int position;
}
