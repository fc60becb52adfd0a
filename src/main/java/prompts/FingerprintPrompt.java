/*
 * Shows a plain dialog with a title, a message and Cancel while a FingerprintManagerCompat
 * authentication runs. Scanning starts in onResume and is cancelled in onPause, so it runs only
 * while the fragment is resumed and starts again after each return. On success the dialog closes
 * and the listener is told.
 */
package prompts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.maumeesupply.oetouch.R;

import base.BaseDialogFragment;

/**
 * Asks the user to touch the fingerprint reader and tells the listener when a fingerprint was
 * recognised.
 */
public class FingerprintPrompt extends BaseDialogFragment {

    public interface FingerprintListener {
        void onFingerprintAuthenticated();
    }

    private CancellationSignal cancellationSignal;

    public static FingerprintPrompt show(FragmentManager fm, FingerprintListener listener) {
        FingerprintPrompt prompt = new FingerprintPrompt();
        prompt.setListener(listener);
        prompt.show(fm, "FINGERPRINT_PROMPT");
        return prompt;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sdk_fingerprint_title)
                .setMessage(R.string.sdk_fingerprint_message)
                .setNegativeButton(R.string.sdk_cancel, null)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        cancellationSignal = new CancellationSignal();
        // Passes no crypto object and flags of 0. Only the success callback is overridden, so
        // errors and failed reads leave the dialog as it is.
        FingerprintManagerCompat.from(getActivity()).authenticate(null, 0, cancellationSignal,
                new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        // The listener is fetched before the dismiss. dismissAllowingStateLoss
                        // lets the close go ahead even after the host's state has been saved.
                        FingerprintListener listener = getListener(FingerprintListener.class);
                        dismissAllowingStateLoss();
                        if (listener != null)
                            listener.onFingerprintAuthenticated();
                    }
                }, null);
    }

    @Override
    public void onPause() {
        if (cancellationSignal != null) {
            // Cancelling stops the reader, and the signal is dropped so that the next onResume
            // makes a new one.
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        super.onPause();
    }
}
