/*
 * Checks that the proxy returned by AdvertisingIdStub.asInterface sends each method under its own
 * transaction code. ServiceStub plays the service in-process: it records every code in arrival
 * order and answers codes 1, 2 and 6 by writing a reply. The test compares the proxy's return
 * values, the int the proxy sent with code 2, and the recorded code list.
 */
package advertising.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import remote.RemoteStub;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdProxyTest {

    /** In-process service side: records each call and answers it by its transaction code. */
    static class ServiceStub extends RemoteStub {
        final List<Integer> codes = new ArrayList<>();
        /**
         * Stays -1 until a code-2 call stores the int it received; the test expects false to
         * arrive as 0.
         */
        int hintSent = -1;

        ServiceStub() {
            super("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        }

        @Override
        protected boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags) {
            codes.add(code);
            // Written before the switch, so even an unhandled code gets a no-exception header in
            // its reply.
            reply.writeNoException();
            switch (code) {
                case 1:
                    reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                    return true;
                case 2:
                    hintSent = data.readInt();
                    reply.writeInt(1);
                    return true;
                case 6:
                    reply.writeInt(0);
                    return true;
                default:
                    return false;
            }
        }
    }

    @Test
    public void proxyMarshalsEachCallUnderItsCode() throws Exception {
        ServiceStub service = new ServiceStub();

        // The binder holds no AdvertisingIdInterface of its own, so asInterface wraps it in a proxy.
        AdvertisingIdInterface ids = AdvertisingIdStub.asInterface(service);

        assertTrue(ids instanceof AdvertisingIdProxy);
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", ids.getId());
        // True because the code-2 reply writes 1.
        assertTrue(ids.setLimitAdTracking(false));
        assertEquals(0, service.hintSent);
        // False because the code-6 reply writes 0.
        assertFalse(ids.isLimitAdTrackingEnabled());
        // The order matches the call order above: getId, then setLimitAdTracking, then
        // isLimitAdTrackingEnabled.
        assertEquals(Arrays.asList(1, 2, 6), service.codes);
    }
}
