package security;

import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import miralia.sdk.core.NovoSdk;

/**
 * Whether the device can sign in with a fingerprint, and whether the user chose to.
 */
public class FingerprintUtils {

    /**
     * True when the device has a fingerprint reader with at least one fingerprint enrolled.
     */
    public static boolean isFingerprintAvailable(Context context) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        // Both are needed, because a reader with no enrolled fingerprint cannot authenticate.
        return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public static boolean isFingerprintEnabled(Context context) {
        // The user's choice is kept in the SDK cache rather than in the context.
        return NovoSdk.getCache().isFingerprintEnabled();
    }

    public static void setFingerprintEnabled(Context context, boolean enabled) {
        NovoSdk.getCache().setFingerprintEnabled(enabled);
    }
}
