/*
 * A vertical layout built in code: a prompt TextView above a row holding a numeric code field and
 * a button. The caller handles the button's click through setOnButtonClickListener and then runs
 * startCountDown. That disables the button and shows the seconds left; when the timer ends, the
 * button is re-enabled with a re-request label. stopCountDown and reset cancel any timer and
 * restore the first label. The views get fixed resource ids so they can be found by id.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.RuleUtil;

/**
 * 短信验证码输入框: a prompt line, the code field and a button that requests a code and then
 * counts down 60 seconds before it can be pressed again.
 */
public class CountdownInputBoxView extends LinearLayout {
    private static final int COUNTDOWN_SECONDS = 60;

    private final TextView promptText;
    public final EditText inputEdit;
    public final Button countdownButton;
    /**
     * null when no countdown runs; startCountDown and stopCountDown keep at most one timer alive.
     */
    private CountDownTimer timer;

    public CountdownInputBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        promptText = new TextView(context);
        promptText.setId(R.id.plat_activity_input_verifycode_lable_textview);
        addView(promptText);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        inputEdit = new EditText(context);
        inputEdit.setId(R.id.plat_activity_input_verifycode_edittext);
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the field at six characters.
        inputEdit.setFilters(RuleUtil.getLengthFilters(6));
        inputEdit.setHint(R.string.ui_input_your_verifycode);
        // Width 0 with weight 1 lets the field take all the space the button leaves.
        row.addView(inputEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        countdownButton = new Button(context);
        countdownButton.setId(R.id.plat_activity_input_get_verifycode_button);
        countdownButton.setText(R.string.ui_get_verifycode);
        row.addView(countdownButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        countdownButton.setOnClickListener(listener);
    }

    /**
     * The prompt above the field, e.g. which phone the code was sent to.
     */
    public void setHint(String hint) {
        promptText.setText(hint);
    }

    public void setHint(int resId) {
        promptText.setText(resId);
    }

    public String getInputText() {
        return inputEdit.getText().toString().trim();
    }

    public void startCountDown() {
        // Cancels any running countdown first, so two timers never update the button at once.
        stopCountDown();
        countdownButton.setEnabled(false);
        // 60 000 ms in total, with a tick every 1000 ms.
        timer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownButton.setText(getContext().getString(R.string.ui_countdown_seconds,
                        (int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                // Clears the field so a later stopCountDown has no finished timer to cancel.
                timer = null;
                countdownButton.setEnabled(true);
                // The finished label differs from the first one, which only stopCountDown
                // restores.
                countdownButton.setText(R.string.plat_reacquire_verifyCode);
            }
        };
        // The label shows 60 before the timer's own first tick.
        countdownButton.setText(getContext().getString(R.string.ui_countdown_seconds, COUNTDOWN_SECONDS));
        timer.start();
    }

    public void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Runs even when no timer exists, so it always restores the button's state and first
        // label.
        countdownButton.setEnabled(true);
        countdownButton.setText(R.string.ui_get_verifycode);
    }

    /**
     * Clears the typed code and stops the countdown.
     */
    public void reset() {
        stopCountDown();
        // Empties the field after the countdown has been stopped.
        inputEdit.setText("");
    }
}
