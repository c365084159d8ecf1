/*
 * Numeric input field that shows " / " after the second character through a SlashSpan without
 * changing the stored text, so getText still returns only the typed characters. It watches its own
 * edits and reattaches the span after each one.
 */
package com.solbevex.service.custom.slashSpan;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class SerialNumberEditText extends AppCompatEditText implements TextWatcher {

    public SerialNumberEditText(Context context) {
        super(context);
        init();
    }

    public SerialNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SerialNumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Removing the old spans first keeps at most one slash span, at index 1, after any edit,
        // including deletions that shorten the text.
        Object[] spans = editable.getSpans(0, editable.length(), SlashSpan.class);
        for (Object span : spans) {
            editable.removeSpan(span);
        }
        addDateSlash(editable);
    }

    // Draws a slash after the second character once there are at least two
    private void addDateSlash(Editable editable) {
        // The span covers only index 1, so "1234" displays as "12 / 34"; a single character gets
        // no slash.
        if (2 <= editable.length()) {
            editable.setSpan(new SlashSpan(), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
