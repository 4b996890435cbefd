package app.calllog;

import android.view.View;
import android.widget.AdapterView;

import app.calllog2.ChildCallRecord;
import app.settings.AppSettings;

/**
 * On a row tap, stores that row as selectedEntry and hands its number to the sheet's listener,
 * then calls dismiss. Any exception, including a null listener, is swallowed and dismiss is skipped.
 */
public final class ContactItemClickListener implements AdapterView.OnItemClickListener {
    public final CallLogDetailSheet sheet;

    public ContactItemClickListener(CallLogDetailSheet callLogDetailSheet) {
        this.sheet = callLogDetailSheet;
    }

    @Override // AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        CallLogDetailSheet callLogDetailSheet = this.sheet;
        callLogDetailSheet.selectedEntry = (ChildCallRecord) callLogDetailSheet.phoneListView.getItemAtPosition(i);
        String str = this.sheet.selectedEntry.number;
        try {
            this.sheet.listener.onNumberSelected(str);
            this.sheet.dismiss();
        } catch (Exception e) {
            if (AppSettings.debug) {
                e.getMessage();
            }
        }
    }
}
