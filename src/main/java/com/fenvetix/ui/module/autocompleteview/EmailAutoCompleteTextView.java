/*
 * Rebuilds the drop-down after every edit: afterTextChanged sets a fresh ArrayAdapter filled by
 * suggestions. setThreshold(1) lets the list appear after a single typed character.
 */
package com.fenvetix.ui.module.autocompleteview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An address field that offers the common mail domains once the user has typed the name part:
 * "abc" or "abc@1" offer "abc@163.com", "abc@126.com", ...
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * The order of this array is the order in which suggestions are listed.
     */
    private static final String[] DOMAINS = {"qq.com", "163.com", "126.com", "sina.com", "sohu.com",
            "139.com", "gmail.com", "hotmail.com", "outlook.com", "yahoo.com"};

    public EmailAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.autoCompleteTextViewStyle);
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setAdapter(new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_dropdown_item_1line, suggestions(s.toString())));
            }
        });
    }

    static List<String> suggestions(String text) {
        List<String> list = new ArrayList<String>();
        // Only the first '@' splits the text, so "a@b@c" has the domain "b@c" and matches nothing.
        int at = text.indexOf('@');
        String name = at < 0 ? text : text.substring(0, at);
        String domain = at < 0 ? "" : text.substring(at + 1);
        // With no name part, as in "@qq", there is nothing to complete and the list is empty.
        if (name.length() == 0) {
            return list;
        }
        for (String candidate : DOMAINS) {
            if (candidate.startsWith(domain)) {
                list.add(name + "@" + candidate);
            }
        }
        return list;
    }
}
