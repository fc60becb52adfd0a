package app.reveal;

import android.content.Context;
import android.support.design.circularreveal.CircularRevealFrameLayout;
import android.util.AttributeSet;

/**
 * Adds no members of its own; all behaviour comes from CircularRevealFrameLayout.
 */
public class RevealFrameLayout extends CircularRevealFrameLayout {
    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
