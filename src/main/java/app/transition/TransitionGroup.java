/*
 * Runs a fade-out, then a bounds change, then a fade-in, one after another.
 */
package app.transition;

import android.support.transition.ChangeBounds;
import android.support.transition.Fade;
import android.support.transition.TransitionSet;

public class TransitionGroup extends TransitionSet {
    public TransitionGroup() {
        initTransitions();
    }

    private void initTransitions() {
        // Sequential ordering makes each transition wait for the one before; without it, all three
        // would run at once.
        setOrdering(ORDERING_SEQUENTIAL);
        addTransition(new Fade(Fade.OUT)).addTransition(new ChangeBounds())
                .addTransition(new Fade(Fade.IN));
    }
}
