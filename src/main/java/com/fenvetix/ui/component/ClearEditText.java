/*
 * EditText that shows a clear mark as its right compound drawable while it is enabled, focused and
 * non-empty, and empties itself when that mark is tapped. updateClearMark decides whether the mark
 * shows and runs on creation, on focus changes and after each text change. onTouchEvent acts only
 * while the mark is shown.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenvetix.dongsheng.R;

/**
 * 带清除按钮的输入框: while the field has focus and text, a clear mark shows at its right end; a
 * tap on the mark empties the field.
 */
public class ClearEditText extends EditText implements TextWatcher {
    private final Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(R.drawable.ui_clear_edit);
        // Bounds must be set here because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, uses the bounds already on the drawable.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(this);
        updateClearMark();
    }

    private void updateClearMark() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = isEnabled() && hasFocus() && length() > 0 ? clearDrawable : null;
        // The left, top and bottom drawables are kept; the right slot always holds the mark or
        // nothing.
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearMark();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A lift counts as a tap on the mark when it lands within the mark's width from the right
        // padding edge, e.g. width 300, padding 10 and mark 40 mean x ≥ 250.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            // Clearing fires afterTextChanged, which hides the mark. Returning true keeps this up
            // event from EditText's own handling.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearMark();
    }
}
