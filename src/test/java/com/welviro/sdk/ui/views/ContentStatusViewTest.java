package com.welviro.sdk.ui.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import miralia.sdk.core.ResourceIds;
import miralia.sdk.core.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentStatusViewTest {

    @Test
    public void aHiddenImageTakesNoHeight() {
        ContentStatusView status = new ContentStatusView(RuntimeEnvironment.getApplication(), ResourceIds.defaultStatusImage, "No orders found");
        status.findViewById(ViewIds.contentStatusImage).setVisibility(View.GONE);

        // The width is fixed at 400 and the height is left open, so the measured height is exactly
        // what the visible children ask for.
        status.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        View caption = status.getChildAt(1);
        int captionMargin = ((ViewGroup.MarginLayoutParams) caption.getLayoutParams()).topMargin;
        // With the image GONE, only the caption (child 1) and its top margin add to the height.
        assertEquals(caption.getMeasuredHeight() + captionMargin, status.getMeasuredHeight());
    }
}
