/*
 * Puts a ListView of weight 1 beside a 24 dp IndexBar and adds overlayView to the window manager
 * as a 96 dp untouchable, unfocusable window. setData keeps the rows and calls refresh, which
 * gathers each distinct non-null sortCharacter, in first-seen order, as the bar's sections and
 * redraws bar and list. The adapter and bar share items: the adapter starts a header where
 * sortCharacter differs from the row above, and a touch on the bar picks a section, then
 * positionOfSection finds its first row. Rows must be grouped by sortCharacter for headers and
 * jumps to line up.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list in sections (location, history, hot, then one per initial letter) with an index bar on
 * the right. Touching the bar jumps to a section and shows its name large over the screen
 * (overlayView, a window of viewManager; the host removes it when it is destroyed). A section
 * header is shown where sortCharacter changes. The first row gets a refresh button when the list
 * has a location row.
 */
public class SortListView extends LinearLayout {

    public SortListView$ListItemClick listItemClick;
    public IndexBar indexBar;
    public WindowManager viewManager;
    public TextView overlayView;
    ListView listView;
    List<SortListView$SortListData> items = new ArrayList<SortListView$SortListData>();
    /**
     * When true, row 0 gets the refresh button.
     */
    boolean hasLocation;
    /**
     * Rows whose name equals this are drawn in the highlight colour.
     */
    String selectedName;
    private final Adapter adapter = new Adapter();

    public SortListView(Context context) {
        this(context, null);
    }

    public SortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listItemClick != null) {
                    listItemClick.onListItemClick(items.get(position), position);
                }
            }
        });
        addView(listView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        indexBar = new IndexBar(context);
        addView(indexBar, new LayoutParams(dp(24), LayoutParams.MATCH_PARENT));

        overlayView = new TextView(context);
        overlayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        overlayView.setTextColor(Color.WHITE);
        overlayView.setBackgroundColor(Color.argb(0xAA, 0x33, 0x33, 0x33));
        overlayView.setGravity(Gravity.CENTER);
        overlayView.setVisibility(INVISIBLE);
        viewManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A 96 dp square, e.g. 288 px at density 3; TRANSLUCENT lets its half-transparent
        // background show what is beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(dp(96), dp(96),
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Added once here; later code only changes its text and visibility.
        viewManager.addView(overlayView, params);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * The list is kept as given, not copied, so later changes to it show after refresh.
     */
    public void setData(List<SortListView$SortListData> data, boolean hasLocation, boolean hasHistory, boolean hasHot) {
        this.items = data;
        this.hasLocation = hasLocation;
        refresh();
    }

    public void refresh() {
        // e.g. sortCharacters A, A, B, null, C give the sections [A, B, C].
        List<String> sections = new ArrayList<String>();
        for (SortListView$SortListData item : items) {
            if (item.sortCharacter != null && !sections.contains(item.sortCharacter)) {
                sections.add(item.sortCharacter);
            }
        }
        indexBar.sections = sections;
        indexBar.invalidate();
        adapter.notifyDataSetChanged();
    }

    /**
     * Only row colours change; notifyDataSetChanged makes getView rebuild the visible rows.
     */
    public void setSelectedName(String name) {
        selectedName = name;
        adapter.notifyDataSetChanged();
    }

    /** The first row of a section, or -1. */
    int positionOfSection(String section) {
        for (int i = 0; i < items.size(); i++) {
            if (section.equals(items.get(i).sortCharacter)) {
                return i;
            }
        }
        return -1;
    }

    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SortListView$SortListData item = items.get(position);
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(VERTICAL);
            // e.g. A, A, B gives headers on rows 0 and 2; a null sortCharacter is compared as the
            // string null, so it never matches the row above.
            if (position == 0 || !String.valueOf(item.sortCharacter).equals(items.get(position - 1).sortCharacter)) {
                TextView header = new TextView(getContext());
                header.setText(item.sortCharacter);
                header.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
                header.setTextColor(Color.DKGRAY);
                header.setPadding(dp(10), dp(2), 0, dp(2));
                row.addView(header);
            }
            LinearLayout line = new LinearLayout(getContext());
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setPadding(dp(10), dp(8), dp(10), dp(8));
            TextView name = new TextView(getContext());
            name.setText(item.name);
            name.setTextColor(item.name != null && item.name.equals(selectedName)
                    ? Color.rgb(0x00, 0x8B, 0xCE) : Color.BLACK);
            line.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // The first row gets the button when setData was told there is a location row.
            if (hasLocation && position == 0) {
                Button refreshButton = new Button(getContext());
                refreshButton.setText("重新定位");
                // Not focusable, so taps on the rest of the row still reach the list's item click
                // listener.
                refreshButton.setFocusable(false);
                refreshButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listItemClick != null) {
                            listItemClick.onRefreshClick();
                        }
                    }
                });
                line.addView(refreshButton);
            }
            row.addView(line);
            return row;
        }
    }

    /** The section names down the right edge; upperCase tells the list to file pinyin under capitals. */
    public class IndexBar extends View {
        public boolean upperCase = true;
        List<String> sections = new ArrayList<String>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IndexBar(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (sections.isEmpty()) {
                return;
            }
            // e.g. 600 px over 20 sections gives 30 px per slot.
            float slot = getHeight() / (float) sections.size();
            paint.setColor(Color.rgb(0x00, 0x8B, 0xCE));
            paint.setTextAlign(Paint.Align.CENTER);
            // 80% of a slot, capped at 12 dp, e.g. 24 px for 30 px slots when 12 dp is 36 px.
            paint.setTextSize(Math.min(slot * 0.8f, dp(12)));
            for (int i = 0; i < sections.size(); i++) {
                String label = sections.get(i);
                // Only the first character is drawn, centred, with its baseline a quarter slot
                // above the slot's bottom.
                canvas.drawText(label.substring(0, 1), getWidth() / 2f, slot * (i + 1) - slot / 4, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (sections.isEmpty() || getHeight() == 0) {
                return false;
            }
            // Touch y as a share of the height times the section count, e.g. y 450 of 600 with 20
            // sections gives 15; clamping makes drags above or below the bar map to the first or
            // last section.
            int index = (int) (event.getY() / getHeight() * sections.size());
            index = Math.max(0, Math.min(sections.size() - 1, index));
            // Lifting or cancelling only hides the overlay; the list stays where the last move put
            // it.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                overlayView.setVisibility(INVISIBLE);
                return true;
            }
            String section = sections.get(index);
            int position = positionOfSection(section);
            // On -1 the list stays put, but the section name is still shown.
            if (position >= 0) {
                listView.setSelection(position);
            }
            overlayView.setText(section);
            overlayView.setVisibility(VISIBLE);
            // Returning true keeps this view receiving the rest of the gesture.
            return true;
        }
    }
}
