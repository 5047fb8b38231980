package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

/**
 * Item点击监听事件
 */
public interface LiShiZhangDanAdapter$OnLiShiZhangDanItemClickListener {

        /**
         * item单击回调
         * @param position 点击的item位置
         * @param showServiceUi 是否展开/收起item的详细消费流水列表
         */
        void onItemClick(int position, boolean showServiceUi);
    }
