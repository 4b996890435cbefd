/*
 * Toggles a call record's number in the shared static CallHistoryFragment.selectedContacts set and
 * colours the clicked view's parent grey when selected or transparent when not. CallLogAdapter
 * reads the same set to restore the grey on redraw.
 */
package app.calllog2;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import app.calllog.CallHistoryFragment;

public final class CallRowClickListener implements View.OnClickListener {
    public final CallRecord record;

    public CallRowClickListener(CallRecord record) {
        this.record = record;
    }

    // Toggles the selection of the record's number and marks the row accordingly
    @Override
    public void onClick(View view) {
        // The clicked view's parent must be a ViewGroup, or this cast throws.
        ViewGroup row = (ViewGroup) view.getParent();
        // Selection is keyed by number, so every row with the same number shares one selected
        // state.
        if (CallHistoryFragment.selectedContacts.contains(record.number)) {
            CallHistoryFragment.selectedContacts.remove(record.number);
            row.setBackgroundColor(Color.TRANSPARENT);
        } else {
            CallHistoryFragment.selectedContacts.add(record.number);
            row.setBackgroundColor(Color.GRAY);
        }
    }
}
