/*
 * Click listener that RecordAdapter sets on each record row. It keeps the adapter and the row
 * position, and a tap on the row runs no action.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.view.View;

class LiShiZhangDanAdapter$RecordAdapter$1 implements View.OnClickListener {
        final LiShiZhangDanAdapter$RecordAdapter recordAdapter;
        final int position;

        LiShiZhangDanAdapter$RecordAdapter$1(LiShiZhangDanAdapter$RecordAdapter recordAdapter, int position) {
            this.recordAdapter = recordAdapter;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
        }
    }
