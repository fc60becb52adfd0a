/*
 * Builds a text block from the caller's text. When the signed-in SDK user is a customer, the block
 * first gets the given user's contact name, customer name and phone, each on its own line, then a
 * blank line.
 */
package app.display;

import android.text.Editable;

import com.welviro.oetouch.model.User;
import com.welviro.sdk.NovoUser;

public class CustomerHeaderBuilder {

    public static String buildHeader(User customerUser, String text) {
        StringBuilder result = new StringBuilder();
        NovoUser currentUser = NovoUser.getCurrentUser();
        if (currentUser != null && currentUser.getUserType() == NovoUser.UserType.Customer) {
            result.append(customerUser.getContactFirstName())
                .append(' ')
                .append(customerUser.getContactLastName())
                .append('\n')
                .append(customerUser.getCustomerName())
                .append('\n')
                .append(customerUser.getPhone())
                .append("\n\n");
        }
        result.append(text);
        return result.toString();
    }

    public static String buildHeaderFromEditable(User customerUser, Editable text) {
        // A null Editable becomes an empty string, so the result is only the contact lines, or
        // nothing at all.
        return buildHeader(customerUser, text != null ? text.toString() : "");
    }
}
