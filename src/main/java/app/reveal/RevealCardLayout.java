package app.reveal;

import android.content.Context;
import android.support.design.circularreveal.CircularRevealFrameLayout;
import android.util.AttributeSet;

/**
 * Adds no members; all behaviour comes from the CircularRevealFrameLayout superclass.
 */
public class RevealCardLayout extends CircularRevealFrameLayout {
    public RevealCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
