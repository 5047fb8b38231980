/*
 * Holds the icon and title views of one service grid cell, stored as the cell's tag so recycled
 * cells skip the view lookups.
 */
package com.fenvetix.dongsheng.activity.main.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class FenvetixServiceFragment$GridAdapter$ViewHolder {
    ImageView iconView;
    TextView titleView;
    final FenvetixServiceFragment$GridAdapter adapter;

    FenvetixServiceFragment$GridAdapter$ViewHolder(FenvetixServiceFragment$GridAdapter adapter) {
        this.adapter = adapter;
    }
}
