/*
 * Enables a button only while each watched EditText holds at least its minimum number of
 * characters. The constructor registers itself as watcher on every field and checks once, so the
 * button starts in the right state. afterTextChanged re-checks all fields after any edit.
 */
package com.fenvetix.ui.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 下一步按钮控制: the button is enabled once every field holds at least its length, and checked
 * again whenever one of the fields changes.
 */
public class NextStepTextWatcherControl implements TextWatcher {
    private final HashMap<EditText, Integer> fields;
    private final Button button;

    public NextStepTextWatcherControl(HashMap<EditText, Integer> fields, Button button) {
        this.fields = fields;
        this.button = button;
        for (EditText edit : fields.keySet()) {
            edit.addTextChangedListener(this);
        }
        update();
    }

    private void update() {
        boolean enabled = true;
        for (Map.Entry<EditText, Integer> entry : fields.entrySet()) {
            // The first field that is too short ends the check. With {phone: 11, code: 6}, 11 and
            // 5 characters keep the button disabled, and an empty map enables it.
            if (entry.getKey().getText().length() < entry.getValue()) {
                enabled = false;
                break;
            }
        }
        button.setEnabled(enabled);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        update();
    }
}
