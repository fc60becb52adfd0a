package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.view.View;

/**
 * Empty list footer as tall as a floating action button with its margins, so the button does not
 * cover the last row.
 */
public class FabSpacerView extends View {
    private static final int HEIGHT_DP = 88;

    public FabSpacerView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2, 88dp is 176px. The height spec is ignored; the width follows the parent's
        // spec.
        int height = Math.round(HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
    }
}
