package app.calllog;

import android.view.View;
import android.widget.AdapterView;

import app.contacts.PhoneNumberEntry;
import app.settings.AppSettings;

/**
 * Click handler for the number list. It stores the picked entry on the sheet it was built with.
 */
public final class PhoneClickListener implements AdapterView.OnItemClickListener {
    public final ContactDetailSheet parent;

    public PhoneClickListener(ContactDetailSheet contactDetailSheet) {
        this.parent = contactDetailSheet;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ContactDetailSheet fragment = this.parent;
        fragment.entry = (PhoneNumberEntry) fragment.list.getItemAtPosition(position);
        String number = fragment.entry.number;
        // An exception from the listener skips dismiss and is caught, so a failed handoff leaves the
        // sheet open.
        try {
            fragment.listener.onNumberSelected(number);
            fragment.dismiss();
        } catch (Exception e) {
            if (AppSettings.debugEnabled) e.getMessage();
        }
    }
}
