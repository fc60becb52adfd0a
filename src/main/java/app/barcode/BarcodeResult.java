/*
 * Carries one scanned barcode string and converts it to and from an Intent with a fixed action and
 * the "EXTRA_BARCODE" extra, so a scan result can travel between components.
 */
package app.barcode;

import android.content.Intent;

public class BarcodeResult {
    private String barcode;

    public BarcodeResult(String barcode) {
        this.barcode = barcode;
    }

    /**
     * Returns null for any intent with a different action, so callers must check the result; data
     * itself must not be null.
     */
    public static BarcodeResult fromIntent(Intent data) {
        if ("testing.testap.barcode.BARCODE_RESULT".equals(data.getAction()))
            return new BarcodeResult(data.getStringExtra("EXTRA_BARCODE"));
        else
            return null;
    }

    public Intent toIntent() {
        Intent intent = new Intent("testing.testap.barcode.BARCODE_RESULT");
        intent.putExtra("EXTRA_BARCODE", barcode);
        return intent;
    }

    public String getBarcode() {
        return barcode;
    }
}
