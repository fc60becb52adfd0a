package base;

import android.support.v4.app.FragmentManager;

import retain.RetainedObject;
import retain.RetainerFragment;

/**
 * Holds one object under a key for as long as the screen lives, across configuration changes.
 */
public class SessionCache extends RetainedObject {
    private Object value;

    public static SessionCache forKey(String key, FragmentManager fm) {
        RetainerFragment retainer = RetainerFragment.findOrCreate(key, fm);
        // The retainer under this key must hold a SessionCache or nothing. Any other retained type
        // throws ClassCastException.
        SessionCache cache = (SessionCache) retainer.getRetained();
        if (cache == null) {
            cache = new SessionCache();
            retainer.setRetained(cache);
        }
        return cache;
    }

    public Object get() {
        return value;
    }

    public void set(Object value) {
        this.value = value;
    }
}
