/*
 * Builds a dialog fragment's whole view in code from fields that are filled in before it is shown,
 * normally by DialogUtil.createAlertDialog. onCreateView lays out the title, a content area and a
 * button row, then calls refreshContent to fill the content area from contentView or from message.
 * Each button is tagged with its ButtonTypeEnum, and onClick passes that tag and the dialog to the
 * listener. Clicking never closes the dialog by itself, so the listener must call dismiss if it
 * wants it closed.
 */
package com.fenvetix.ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.library.util.StringUtil;

/**
 * The app's dialog: a title, a message or a content view, and up to three buttons (left, middle,
 * right; a button with no text is not shown). The listener is told which button was pressed.
 */
public class AlertDialog extends DialogFragment implements View.OnClickListener {

	FragmentManager fragmentManager;
	String title;
	String message;
	String leftText;
	String rightText;
	String middleText;
	AlertDialog$Builder$AlertDialogClickListener listener;

	public View contentView;
	public ViewGroup.LayoutParams contentLayoutParams;
	public View rootView;

	private TextView titleView;
	private FrameLayout contentContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_TITLE removes the window's own title bar because titleView takes its place, and
		// theme 0 keeps the default theme.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This is 16 dp in pixels: at density 2.0 it is 32 px, and the bottom of root gets half of
		// that, 16 px.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(padding, padding, padding, padding / 2);

		titleView = new TextView(getActivity());
		titleView.setTextSize(18);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER);
		root.addView(titleView);
		// Applies the title stored before the view existed, and hides titleView when that title is
		// empty.
		setTitle(title);

		contentContainer = new FrameLayout(getActivity());
		contentContainer.setPadding(0, padding / 2, 0, padding / 2);
		root.addView(contentContainer);

		LinearLayout buttons = new LinearLayout(getActivity());
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		addButton(buttons, leftText, AlertDialog$Builder$ButtonTypeEnum.LEFT_BUTTON);
		addButton(buttons, middleText, AlertDialog$Builder$ButtonTypeEnum.MIDDLE_BUTTON);
		addButton(buttons, rightText, AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON);
		root.addView(buttons);

		rootView = root;
		refreshContent();
		return root;
	}

	private void addButton(LinearLayout parent, String text, AlertDialog$Builder$ButtonTypeEnum type) {
		// An empty label means no button, so only the buttons that have text share the row.
		if (StringUtil.isEmpty(text)) {
			return;
		}
		Button button = new Button(getActivity());
		button.setText(text);
		button.setTag(type);
		button.setOnClickListener(this);
		// Width 0 with weight 1 gives each shown button an equal share of the row, so two buttons
		// get half each.
		parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * Shows contentView (if set) in place of the message.
	 */
	public void refreshContent() {
		// contentContainer exists only after onCreateView, so this must not run before it.
		// Clearing first lets repeated calls replace what was shown.
		contentContainer.removeAllViews();
		if (contentView != null) {
			// A view can have only one parent, and addView throws if it already has one, so
			// contentView is first removed from its old parent.
			if (contentView.getParent() != null) {
				((ViewGroup) contentView.getParent()).removeView(contentView);
			}
			contentContainer.addView(contentView, contentLayoutParams != null ? contentLayoutParams
					: new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (StringUtil.isNotEmpty(message)) {
			TextView messageView = new TextView(getActivity());
			messageView.setText(message);
			messageView.setTextColor(Color.DKGRAY);
			messageView.setTextSize(16);
			contentContainer.addView(messageView);
		}
	}

	public void setTitle(String title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
			titleView.setVisibility(StringUtil.isEmpty(title) ? View.GONE : View.VISIBLE);
		}
	}

	public void showDialog() {
		// Adding the dialog through a transaction that allows state loss lets it be shown even
		// after the activity has saved its state.
		fragmentManager.beginTransaction().add(this, "AlertDialog").commitAllowingStateLoss();
	}

	@Override
	public void dismiss() {
		// getFragmentManager is null when the dialog was never added, and in that case dismissing
		// does nothing.
		if (getFragmentManager() != null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onDialogButtonClick((AlertDialog$Builder$ButtonTypeEnum) v.getTag(), this);
		}
	}
}
