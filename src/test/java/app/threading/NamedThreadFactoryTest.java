/*
 * Checks that a thread from `NamedThreadFactory` carries the factory's name and runs the task it
 * was given.
 */
package app.threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NamedThreadFactoryTest {

    @Test
    public void threadsCarryTheFactoryNameAndRunTheirTask() throws InterruptedException {
        AtomicBoolean ran = new AtomicBoolean();

        Thread thread = new NamedThreadFactory("sync-worker").newThread(() -> ran.set(true));
        thread.start();
        // The timeout keeps a stuck task from hanging the run; the `ran` check then fails instead.
        thread.join(5000);

        assertEquals("sync-worker", thread.getName());
        assertTrue(ran.get());
    }
}
