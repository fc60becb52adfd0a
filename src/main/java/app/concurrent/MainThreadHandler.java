/*
 * An Android Handler bound to a given Looper, optionally with a Callback, whose dispatchMessage is
 * final so subclasses cannot change how messages are dispatched.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainThreadHandler extends Handler {
    public MainThreadHandler(Looper looper) {
        super(looper);
    }

    public MainThreadHandler(Looper looper, Callback cb) {
        super(looper, cb);
    }

    @Override
    public final void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
    }
}
