/*
 * Lays out a RelativeLayout bar: a back button on the left, an action button on the right that
 * starts GONE, a centred title and a small badge dot to the title's right, all sized from a 48 dp
 * height. The three clickable views share this object as their click listener and carry their
 * NavigationBarItem as a view tag, which onClick reads back to tell what was tapped. setSubMenu
 * binds a NavSubMenu to one item; from then on clicks on that item toggle the menu instead of
 * reaching onNavBarClickListener, until hideSubMenu drops it.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The bar at the top of each screen: a back button on the left, the title in the middle (it can
 * open a drop-down menu), an action button on the right and a badge dot beside the title. Clicks go
 * to onNavBarClickListener.
 */
public class NavigationBar extends RelativeLayout implements View.OnClickListener {

	public NavigationBar$OnNavBarClickListener onNavBarClickListener;

	public Button backButton;
	public Button actionButton;
	public TextView titleView;
	public View badgeView;

	private NavSubMenu subMenu;
	private NavigationBar$NavigationBarItem subMenuItem;

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
		// 48 dp in pixels, e.g. 144 at density 3, used as the bar's minimum height and as each
		// child's height.
		int height = dp(48);
		setMinimumHeight(height);

		backButton = newButton(context, "返回", NavigationBar$NavigationBarItem.back);
		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		backParams.addRule(ALIGN_PARENT_LEFT);
		addView(backButton, backParams);

		actionButton = newButton(context, "", NavigationBar$NavigationBarItem.action);
		actionButton.setVisibility(View.GONE);
		LayoutParams actionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		actionParams.addRule(ALIGN_PARENT_RIGHT);
		addView(actionButton, actionParams);

		titleView = new TextView(context);
		// A generated id is needed because the badge's RIGHT_OF rule points at the title by id.
		titleView.setId(View.generateViewId());
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		// onClick casts this tag back to an item, so every view using this listener must carry
		// one.
		titleView.setTag(NavigationBar$NavigationBarItem.title);
		titleView.setOnClickListener(this);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(titleView, titleParams);

		badgeView = new View(context);
		badgeView.setBackgroundColor(Color.rgb(0xff, 0x3e, 0x3e));
		badgeView.setVisibility(View.GONE);
		// An 8 dp square, 12 dp down from the top.
		LayoutParams badgeParams = new LayoutParams(dp(8), dp(8));
		badgeParams.addRule(RIGHT_OF, titleView.getId());
		badgeParams.topMargin = dp(12);
		addView(badgeView, badgeParams);
	}

	private Button newButton(Context context, String text, NavigationBar$NavigationBarItem item) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(Color.rgb(0x15, 0x65, 0xc0));
		button.setTag(item);
		button.setOnClickListener(this);
		return button;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	/**
	 * An icon at the right of the title (0 for none).
	 */
	public void setTitleIcon(int resId) {
		// Also clears any left, top and bottom drawables on the title.
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
	}

	public void setActionBtnText(int resId) {
		actionButton.setText(resId);
	}

	public void setBackButtonVisibility(int visibility) {
		backButton.setVisibility(visibility);
	}

	public void setActionButtonVisibility(int visibility) {
		actionButton.setVisibility(visibility);
	}

	/**
	 * A drop-down menu under the item, opened and closed by clicking it.
	 */
	public void setSubMenu(NavigationBar$NavigationBarItem item, List options, int selectedPosition,
			NavSubMenu$OnSubMenuOptionClickListener optionClickListener,
			NavSubMenu$OnSubMenuOpenOrCloseListener openOrCloseListener) {
		// back and action map to their buttons; title and any other value map to the title view.
		View anchor = item == NavigationBar$NavigationBarItem.back ? backButton
				: item == NavigationBar$NavigationBarItem.action ? actionButton : titleView;
		// selectedPosition is only the starting highlight; NavSubMenu updates its own copy on each
		// choice.
		subMenu = new NavSubMenu(anchor, options, selectedPosition, optionClickListener, openOrCloseListener);
		subMenuItem = item;
	}

	/**
	 * Closes and forgets the drop-down menu.
	 */
	public void hideSubMenu() {
		// isOpen is checked first; the menu's own dismiss listener then reports onClose.
		if (subMenu != null && subMenu.isOpen()) {
			subMenu.close();
		}
		// Cleared even if the menu was already closed, so later clicks on that item go back to
		// onNavBarClickListener.
		subMenu = null;
	}

	@Override
	public void onClick(View v) {
		NavigationBar$NavigationBarItem item = (NavigationBar$NavigationBarItem) v.getTag();
		// subMenuItem stays set after hideSubMenu, so the null check on subMenu is what decides.
		if (subMenu != null && subMenuItem == item) {
			subMenu.toggle();
			return;
		}
		if (onNavBarClickListener != null) {
			onNavBarClickListener.onNavigationItemClick(item);
		}
	}
}
