package animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for switching tabs: "right" animations move the views as when the tab to the
 * right opens (the new view comes in from the right, the old leaves to the left), "left" ones the
 * other way.
 */
public class TabAnimations {
    private final long duration;

    public TabAnimations(Context context) {
        // Uses the platform's short animation time in milliseconds, read once, so every animation
        // made by this instance shares one duration.
        duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    private Animation slide(float fromX, float toX) {
        // Offsets are fractions of the view's own width: 1 is one full width to the right, -1 one
        // width to the left. Y never moves.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                                                     Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);
        return animation;
    }

    public Animation rightInAnimation() {
        return slide(1f, 0f);
    }

    public Animation rightOutAnimation() {
        return slide(0f, -1f);
    }

    public Animation leftInAnimation() {
        return slide(-1f, 0f);
    }

    public Animation leftOutAnimation() {
        return slide(0f, 1f);
    }
}
