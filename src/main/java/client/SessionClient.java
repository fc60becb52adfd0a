package client;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.internal.ClientSettings;

/**
 * Sign-in coordinator of an API client session: it keeps the context, the handler its callbacks
 * run on and the client settings the session was built with.
 */
public final class SessionClient {
    private final Context context;
    private final Handler handler;
    private final ClientSettings clientSettings;

    /**
     * All three are stored as given, and being final, they are never replaced.
     */
    public SessionClient(Context context, Handler handler, ClientSettings clientSettings) {
        this.context = context;
        this.handler = handler;
        this.clientSettings = clientSettings;
    }
}
