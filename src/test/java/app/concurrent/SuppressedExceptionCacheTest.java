/*
 * Checks that SuppressedExceptionCache keeps one suppressed-exception list per throwable object,
 * matched by identity, and that DirectSuppressionStrategy records a suppressed exception on the
 * parent itself.
 */
package app.concurrent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class SuppressedExceptionCacheTest {

    @Test
    public void suppressedExceptionsAreKeptPerParentThrowable() {
        SuppressedExceptionCache cache = new SuppressedExceptionCache();
        Throwable parent = new Exception("close failed");
        Throwable suppressed = new IllegalStateException("flush failed");

        cache.getSuppressedList(parent, true).add(suppressed);

        // The same parent object finds its list again; an equal-looking but different throwable
        // gets a list of its own.
        assertEquals(Collections.singletonList(suppressed), cache.getSuppressedList(parent, true));
        // Throwable does not override equals, so a new exception with the same message is a
        // distinct key with an empty list.
        assertTrue(cache.getSuppressedList(new Exception("close failed"), true).isEmpty());

        new DirectSuppressionStrategy().addSuppressed(parent, suppressed);
        // The direct strategy leaves exactly this one exception in the parent's own getSuppressed
        // array.
        assertArrayEquals(new Throwable[] {suppressed}, parent.getSuppressed());
    }
}
