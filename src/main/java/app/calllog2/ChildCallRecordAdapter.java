/*
 * Renders ChildCallRecord entries, putting the number in one text view and the name, a tab and the
 * time in the other. The time is styled to sit at the opposite edge, at 70% size, in dark grey. A
 * new row is inflated for every position, and no click handling or selection state is involved.
 */
package app.calllog2;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zayan.ui2.R;

import java.util.ArrayList;

public final class ChildCallRecordAdapter extends ArrayAdapter<String> {
    /**
     * Filled from the raw list given to the constructor, which is also the list ArrayAdapter
     * counts.
     */
    public final ArrayList<ChildCallRecord> records;
    public final Context context;

    public ChildCallRecordAdapter(final FragmentActivity context, final ArrayList records) {
        super(context, R.layout.activity_child_callloglist, records);
        this.context = context;
        this.records = records;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The recycled view is ignored, so each call builds a fresh row.
        final View callListView = li.inflate(R.layout.activity_child_callloglist, parent, false);
        final TextView callTime = callListView.findViewById(R.id.callTime);
        final TextView callNumber = callListView.findViewById(R.id.callNumber);
        final ChildCallRecord record = this.records.get(position);
        callNumber.setText(record.number);
        final SpannableString datetxt = new SpannableString(record.time);
        // Together with the next two spans, the time is
        // moved to the opposite edge, shrunk to 70%, and greyed. time must not be null.
        datetxt.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
                0, datetxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        datetxt.setSpan(new RelativeSizeSpan(0.7f), 0, datetxt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        datetxt.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, datetxt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The name and the styled time share this single text view, separated by a tab.
        callTime.setText(TextUtils.concat(record.name, "\t", datetxt));
        return callListView;
    }
}
