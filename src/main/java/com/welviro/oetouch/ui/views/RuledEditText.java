/*
 * Draws a faint ruling line one pixel under each text baseline across the padded width, before the
 * edit text paints its text on top. The lines continue past the last text line until they fill the
 * view's height.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Multi-line edit text drawn as ruled paper: a line under every text line down to the bottom of
 * the view.
 */
public class RuledEditText extends AppCompatEditText {
    private final Paint paint = new Paint();

    public RuledEditText(Context context) {
        super(context);
        init();
    }

    public RuledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RuledEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        // The alpha byte in this ARGB value is partial, which keeps the ruling faint.
        paint.setColor(0x400000FF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        // The larger of the real line count and the number of lines that fit the height. For
        // example, a height of 300 with a line height of 40 gives 7, unless the text has more
        // lines.
        int count = Math.max(getLineCount(), getHeight() / lineHeight);
        // Returns the first line's baseline, which already includes the top padding.
        int baseline = getLineBounds(0, null);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();

        for (int i = 0; i < count; i++) {
            canvas.drawLine(left, baseline + 1, right, baseline + 1, paint);
            baseline += lineHeight;
        }
        // Called last so the text is drawn over the lines.
        super.onDraw(canvas);
    }
}
