/*
 * Renders CallRecord entries as compact child rows. The number goes in one text view, and the
 * duration, followed by a tab and the date, goes in the other, with the date styled smaller, dark
 * grey and aligned to the opposite edge. Each row is inflated fresh from the child layout. The
 * layout passed to the superclass is used only by ArrayAdapter's own getView, which this class
 * overrides.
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

import com.zayan.ui2.R;
import com.prirara.zeo.ui.MainActivity;

import java.util.ArrayList;

public final class CallRecordAdapter extends ArrayAdapter<String> {
    public final Context context;
    public final ArrayList<CallRecord> records;

    public CallRecordAdapter(MainActivity context, ArrayList records){
        super(context, R.layout.activity_callloglist, records);
        this.context=context;
        this.records = records;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater li =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The recycled view is ignored, and the child-row layout is inflated for every position.
        View calllistView = li.inflate(R.layout.activity_child_callloglist, parent, false);
        TextView callTime = (TextView)calllistView.findViewById(R.id.callTime);
        TextView callNumber = (TextView)calllistView.findViewById(R.id.callNumber);
        CallRecord record = records.get(position);
        callNumber.setText(record.number);
        // record.date must be non-null here, because it has no fallback the way duration does.
        SpannableString datetxt = new SpannableString(record.date);
        datetxt.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0, datetxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //small
        datetxt.setSpan(new RelativeSizeSpan(0.7f), 0, datetxt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        datetxt.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, datetxt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A null duration is shown as "0:0", matching CallLogAdapter.
        callTime.setText(TextUtils.concat(record.duration == null ? "0:0" : record.duration, "\t", datetxt));

        return calllistView;
    }

}
