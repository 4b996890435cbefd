package app.contacts;

/**
 * This class is used to store a phone number and its type
 */
public final class PhoneNumberEntry
{
    /**
     * Both fields go straight into a row's TextViews in ContactNumberAdapter.
     */
    public String number;
    public String type;
}
