package app.api.internal;

import android.os.Bundle;

/**
 * How far a lifecycle owner has got (0 not created, 1 created, 2 started, 3 resumed, 4 stopped,
 * 5 destroyed) and the state it was created with.
 */
final class LifecycleState {
    /**
     * Starts at 0, not created, because int fields default to zero.
     */
    int state;
    Bundle savedInstanceState;
}
