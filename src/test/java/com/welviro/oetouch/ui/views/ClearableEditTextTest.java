/*
 * Checks the clear button of ClearableEditText. The right-hand compound drawable, index 2, is
 * absent while the field is empty and appears once text is set; a tap on it empties the field,
 * calls the cleared listener with the field itself and removes the drawable again.
 */
package com.welviro.oetouch.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClearableEditTextTest {

    @Test
    public void tappingTheClearButtonEmptiesTheFieldAndTellsTheListener() {
        ClearableEditText field = new ClearableEditText(RuntimeEnvironment.getApplication());
        field.setLayoutParams(new ViewGroup.LayoutParams(400, 60));
        // A one-element array lets the lambda record the field it receives, since a captured local
        // must be effectively final.
        final ClearableEditText[] cleared = new ClearableEditText[1];
        field.setOnTextClearedListener(editText -> cleared[0] = editText);
        assertNull(field.getCompoundDrawables()[2]);

        field.setText("43604");
        assertNotNull(field.getCompoundDrawables()[2]);
        // Measuring and laying out at 400 by 60 gives the drawable real bounds, so a down and up
        // at x 395, y 30, five pixels from the right edge, land on it.
        field.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                      View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        field.layout(0, 0, 400, 60);

        long now = SystemClock.uptimeMillis();
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 395, 30, 0));
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 395, 30, 0));

        assertEquals("", field.getText().toString());
        assertSame(field, cleared[0]);
        assertNull(field.getCompoundDrawables()[2]);
    }
}
