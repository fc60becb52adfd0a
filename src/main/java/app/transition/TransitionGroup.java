package app.transition;

import android.support.transition.l_2;

public class TransitionGroup extends l_2 {
    public TransitionGroup() {
        // Sets up the child transitions when constructed.
        initTransitions();
    }

    private void initTransitions() {
        // Sets the ordering mode before children are added.
        o0(1);
        h0(new android.support.transition.c_2(2)).h0(new android.support.transition.b_2())
                .h0(new android.support.transition.c_2(1));
    }
}
