/*
 * Replacement span that draws its covered text followed by " / ". getSize reserves the width of
 * that text plus two spaces and a slash, so the text after it is laid out past the added
 * characters.
 */
package com.solbevex.service.custom.slashSpan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class SlashSpan extends ReplacementSpan {

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return (int) (paint.measureText(" ", 0, 1)*2 + paint.measureText("/", 0, 1) + paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        String textString =
                text.subSequence(start, end) + " / ";
        canvas.drawText(textString, x, y, paint);
    }
}
