package app.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welviro.oetouch.model.Address;

/**
 * Builds the intents that hand a phone number, address or e-mail to other apps.
 */
public class IntentFactory {

    /**
     * Null when no app on the device can dial.
     */
    public static Intent dialIntent(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        // resolveActivity gives null when no installed app handles the intent.
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    /**
     * Directions between two addresses; a null end is left to the maps app, which takes the
     * current location.
     */
    public static Intent directionsIntent(Address origin, Address destination) {
        Uri.Builder uri = Uri.parse("https://maps.google.com/maps").buildUpon();
        // appendQueryParameter encodes the address text.
        if (origin != null) uri.appendQueryParameter("saddr", formatAddress(origin));
        if (destination != null) uri.appendQueryParameter("daddr", formatAddress(destination));
        return new Intent(Intent.ACTION_VIEW, uri.build());
    }

    public static Intent mapIntent(Address address) {
        // The 0,0 position with a q query makes the maps app search for the address.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(formatAddress(address))));
    }

    public static Intent createEmailIntent(String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        // The recipient goes both in the mailto URI and in EXTRA_EMAIL, for apps that read only
        // one of them.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    private static String formatAddress(Address address) {
        return join(", ", address.getAddressLine1(), address.getAddressLine2(), address.getLocality(), address.getRegion(),
                    address.getPostalCode());
    }

    /**
     * The parts that are neither null nor empty, in order, with the separator between them.
     */
    public static String join(String separator, String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            // e.g. join(", ", "A", "", null, "B") gives "A, B"; if every part is empty the result
            // is "".
            if (part != null && part.length() > 0) {
                if (text.length() > 0) text.append(separator);
                text.append(part);
            }
        }
        return text.toString();
    }
}
