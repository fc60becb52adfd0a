package contacts;

/**
 * Told by ContactsFragment which device contact was picked: its name, its contact id and its
 * photo address (null when it has none).
 */
public interface ContactPickListener {
    /**
     * The id is the contact's lookup key, which ContactPickerActivity uses to find the e-mail
     * address.
     */
    void onContactPicked(String name, String id, String photoUri);
}
