/*
 * Checks that PermissionGate.canRequest answers true only the first time each request code is
 * asked, and false after that.
 */
package permissions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PermissionGateTest {

    @Test
    public void eachRequestCodeIsAskedOnce() {
        assertTrue(PermissionGate.canRequest(41));
        assertFalse(PermissionGate.canRequest(41));
        assertTrue(PermissionGate.canRequest(42));
    }
}
