/*
 * Wraps a focusable PopupWindow holding a vertical LinearLayout of option rows, shown below an
 * anchor view. open rebuilds the rows from the options list each time, so changes to the list or
 * to selectedPosition show on the next open. close only dismisses; every dismissal, whether by
 * close, an option tap or a touch outside, reaches onDismiss, the one place onClose is reported.
 * The constructor creates the popup that isOpen, toggle, open and close all use.
 */
package com.fenvetix.ui.component;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Drop-down menu of a navigation bar item: a list of options under the item, the selected one
 * marked. Choosing an option closes the menu and reports its index.
 */
public class NavSubMenu implements PopupWindow.OnDismissListener {

    /** 菜单选项 */
    public static class Option {
        public String title;
    }

    private View anchor;
    /**
     * Elements must be Option, since open casts each one; null is treated as an empty list.
     */
    private List options;
    public int selectedPosition;
    private NavSubMenu$OnSubMenuOptionClickListener optionClickListener;
    private NavSubMenu$OnSubMenuOpenOrCloseListener openOrCloseListener;
    public LinearLayout optionLayout;
    private PopupWindow popupWindow;

    public NavSubMenu(View anchor, List options, int selectedPosition,
            NavSubMenu$OnSubMenuOptionClickListener optionClickListener,
            NavSubMenu$OnSubMenuOpenOrCloseListener openOrCloseListener) {
        this.anchor = anchor;
        this.options = options;
        this.selectedPosition = selectedPosition;
        this.optionClickListener = optionClickListener;
        this.openOrCloseListener = openOrCloseListener;
        optionLayout = new LinearLayout(anchor.getContext());
        optionLayout.setOrientation(LinearLayout.VERTICAL);
        optionLayout.setBackgroundColor(Color.WHITE);
        // The last argument makes the popup focusable, so it takes key and touch input while open.
        popupWindow = new PopupWindow(optionLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so outside touches and the back key can dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
    }

    public boolean isOpen() {
        return popupWindow.isShowing();
    }

    public void toggle() {
        if (isOpen()) {
            close();
        } else {
            open();
        }
    }

    public void open() {
        optionLayout.removeAllViews();
        for (int i = 0; options != null && i < options.size(); i++) {
            final int index = i;
            TextView row = new TextView(anchor.getContext());
            row.setText(((Option) options.get(i)).title);
            row.setGravity(Gravity.CENTER);
            // Raw pixels: 24 px above and below each title, none at the sides.
            row.setPadding(0, 24, 0, 24);
            row.setTextColor(i == selectedPosition ? 0xff1e88e5 : 0xff333333);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is stored before close so the next open marks it; dismiss runs
                    // onDismiss at once, so onClose reaches the listener before onOptionClick.
                    selectedPosition = index;
                    close();
                    if (optionClickListener != null) {
                        optionClickListener.onOptionClick(index);
                    }
                }
            });
            optionLayout.addView(row);
        }
        popupWindow.showAsDropDown(anchor);
        if (openOrCloseListener != null) {
            openOrCloseListener.onOpen();
        }
    }

    public void close() {
        popupWindow.dismiss();
    }

    @Override
    public void onDismiss() {
        if (openOrCloseListener != null) {
            openOrCloseListener.onClose();
        }
    }
}
