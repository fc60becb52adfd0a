package app.concurrent;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds map of weak references to throwable and its suppressed
 * throwables.
 */
final class SuppressedExceptionCache {

    /**
     * Weak keys let parent throwables be collected; stale entries are purged at the start of each
     * lookup.
     */
    private final ConcurrentHashMap<WeakThrowableKey, List<Throwable>> suppressedMap
            = new ConcurrentHashMap<>(16, 0.75f, 10);

    private final ReferenceQueue<Throwable> referenceQueue
            = new ReferenceQueue<>();

    /**
     * Gets a list of suppressed throwables for given parent throwable.
     * If there is no such list, it is created.
     *
     * @param throwable  exception that suppresses other exceptions
     * @param createList not used; a missing list is always created
     * @return a list of suppressed exceptions
     */
    public final List<Throwable> getSuppressedList(Throwable throwable, boolean createList) {

        // remove collected keys
        for (Reference<? extends Throwable> key = referenceQueue.poll(); key != null
                ; key = referenceQueue.poll()) {

            // Removal works on a cleared key because equals checks identity before comparing
            // referents.
            suppressedMap.remove(key);
        }

        // get list for the key, if available
        List<Throwable> retList = suppressedMap.get(new WeakThrowableKey(throwable, null));
        // The lookup key has no queue, so it is never enqueued for purging.
        if (retList != null) return retList;

        // create a new list
        retList = new Vector<>(2);

        // put the list and return it
        List<Throwable> prevList = suppressedMap.putIfAbsent(
                new WeakThrowableKey(throwable, referenceQueue), retList);

        // putIfAbsent makes racing threads share one list, so no suppressed throwable is lost.
        if (prevList == null) return retList; // there wasn't any suppressed exception list

        // other thread was faster, use their list
        return prevList;
    }
}
