package com.solbevex.service.helper;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Abstract class to simplify implementation of
 * {@link TextWatcher#onTextChanged(CharSequence, int, int, int)}.
 */
@SuppressWarnings("unused")
public abstract class OnTextChangedListener implements TextWatcher {

    /**
     * Unused
     */
    @Override
    public void beforeTextChanged(
            CharSequence sequence, int start,
            int count, int after
    ) {
    }

    /**
     * Wrapper that takes a String instead of a CharSequence.
     */
    public abstract void onTextChanged(
            String text, int count
    );

    /**
     * Wrapper that:
     * - Converts `sequence` to String;
     * - Passes that and `count` to `onTextChanged(String, int)`.
     */
    @Override
    public void onTextChanged(
            CharSequence sequence, int start,
            int before, int count
    ) {
        // count is the number of new characters replacing `before` old ones from `start`, for
        // example 1 when one letter is typed and 0 on delete.
        final String text = sequence.toString();
        onTextChanged(text, count);
    }

    /**
     * Unused
     */
    @Override
    public void afterTextChanged(Editable editable) {
    }

}
