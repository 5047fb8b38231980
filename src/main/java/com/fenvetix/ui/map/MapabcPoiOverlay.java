/*
 * Subclasses the mapabc PoiOverlay so that b returns a plain white text view for the item at the
 * given index.
 */
package com.fenvetix.ui.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.mapabc.mapapi.map.PoiOverlay;
import com.mapabc.mapapi.poisearch.PoiItem;

import java.util.List;

/**
 * The branch markers. Its popup shows the branch name and its address.
 */
public class MapabcPoiOverlay extends PoiOverlay {

    public MapabcPoiOverlay(Context context, Drawable marker, List poiItems) {
        super(context, marker, poiItems);
    }

    @Override
    protected View b(int index) {
        PoiItem item = getItems().get(index);
        TextView popup = new TextView(context);
        popup.setBackgroundColor(Color.WHITE);
        popup.setTextColor(Color.BLACK);
        popup.setPadding(10, 6, 10, 6);
        // Title and snippet go on two lines. A null part appears as the text "null", because that
        // is how Java string concatenation handles null.
        popup.setText(item.getTitle() + "\n" + item.getSnippet());
        return popup;
    }
}
