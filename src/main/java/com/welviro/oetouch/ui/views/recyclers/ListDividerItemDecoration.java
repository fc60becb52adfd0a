/*
 * Draws the theme's listDivider drawable under every visible child, spanning the RecyclerView's
 * width inside its left and right padding. getItemOffsets reserves a bottom gap equal to the
 * drawable's intrinsic height. onDrawOver then paints the divider into that gap after the children
 * are drawn.
 */
package com.welviro.oetouch.ui.views.recyclers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable listDivider;

    public ListDividerItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(null, new int[]{android.R.attr.listDivider });
        listDivider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = listDivider.getIntrinsicHeight();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int height = listDivider.getIntrinsicHeight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = parent.getChildAt(i);
            final int bottom = child.getBottom();
            // Example: a 2 px divider under a child whose bottom is 300 gets bounds from 300 to
            // 302, exactly the gap reserved below it.
            listDivider.setBounds(left, bottom, right, bottom + height);
            listDivider.draw(c);
        }
    }
}
