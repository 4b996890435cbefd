package app.callbacks;

/**
 * Implemented by the activity that hosts the tabs: the contacts and call-history lists and their
 * detail sheets hand it the number the user picked.
 */
public interface ContactsInteractionListener {
    /** A number was picked: it goes to the dial pad. */
    void onNumberSelected(String number);

    /** The call icon of a call-history row was tapped: that number is dialled. */
    void onCallRequested(String number);
}
