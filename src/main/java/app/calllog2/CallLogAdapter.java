/*
 * Builds one call-log list row per CallRecord. Each row shows the name, with a call count when it
 * is not "1", next to the duration, and the number next to the date, with the second item of each
 * pair styled smaller, grey and aligned to the opposite edge. For named callers it looks up a
 * contact photo through the contacts provider and then tries a generated letter tile. The call
 * icon hands the number to the listener. The caller image toggles selection in the static
 * CallHistoryFragment.selectedContacts set through CallRowClickListener, and rows whose number is
 * in that set are drawn grey.
 */
package app.calllog2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zayan.ui2.R;
import com.prirara.zeo.ui.MainActivity;

import app.callbacks.ContactsInteractionListener;
import app.calllog.CallHistoryFragment;
import app.dialer.DialerHelper;

import java.util.ArrayList;
import java.util.Objects;

public final class CallLogAdapter extends ArrayAdapter<String> {
    public final Context context;
    public final ArrayList<CallRecord> records;
    public final ContactsInteractionListener listener;
    /**
     * The raw list goes to ArrayAdapter so the row count follows its size, and it is also kept as
     * CallRecord items for getView.
     */
    public CallLogAdapter(MainActivity context, ArrayList records,
                          ContactsInteractionListener listener){
        super(context, R.layout.activity_callloglist, records);
        this.listener=listener;
        this.context=context;
        this.records = records;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater li =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and the recycled view is ignored, so every redraw
        // repeats the contact lookup below.
        View callListView = li.inflate(R.layout.activity_callloglist, parent, false);

        TextView calllistName = (TextView)callListView.findViewById(R.id.name);
        TextView calllistNumber = (TextView)callListView.findViewById(R.id.number);
        ImageView calllistImage = (ImageView)callListView.findViewById(R.id.caller_image);
        ImageView calllistCallingImage = (ImageView)callListView.findViewById(R.id.calling_image);


        final CallRecord record = records.get(position);
        String recordName =record.name;
        // callCount must be non-null. For example, name "Ann" with callCount "3" becomes "Ann(3)",
        // while a count of "1" leaves "Ann".
        if(!record.callCount.equals("1")) {
            recordName = recordName+"("+record.callCount+")";
        }
        String date = record.date;
        String duration = record.duration;

        if(duration==null) duration="0:0";
        SpannableString durationtxt = new SpannableString(duration);
        // Together with the next two spans, this pushes
        // the duration after the tab to the opposite edge, at 70% size, in dark grey.
        durationtxt.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0,
                durationtxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //small
        durationtxt.setSpan(new RelativeSizeSpan(0.7f), 0, durationtxt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        durationtxt.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, durationtxt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The tab separates the name from the duration span, which the alignment span moves to the
        // far edge.
        calllistName.setText(TextUtils.concat(recordName, "\t", durationtxt));

        // Unlike duration, date has no fallback for null.
        SpannableString datetxt = new SpannableString(date);
        datetxt.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0, datetxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //small
        datetxt.setSpan(new RelativeSizeSpan(0.7f), 0, datetxt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        datetxt.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, datetxt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        calllistNumber.setText(TextUtils.concat(record.number, "\t", datetxt));

        // Only the exact text "Unknown" skips the lookup, and name must be non-null.
        if(!record.name.equals("Unknown")) {
            String callnumber = record.number;
            String calllistusername = record.name;
            ContentResolver cr = context.getContentResolver();
            // PhoneLookup matches contacts by the encoded phone number, and only the photo URI
            // column is requested.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(callnumber));
            Cursor cursorPhoto = cr.query(uri, new String[]{ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);
            // Only the first matching contact's photo is used. When no contact matches, the image
            // keeps the layout's default.
            if (cursorPhoto.moveToFirst()) {
                int pictureIndex = cursorPhoto.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI);
                String imageuri = cursorPhoto.getString(pictureIndex);
                if (imageuri != null) {
                    if (!imageuri.equals("")) {
                        // Any failure while decoding the photo is swallowed, and the image stays
                        // as it was.
                        try {
                            Uri imguri = Uri.parse(imageuri);
                            Bitmap imageCapture = MediaStore.Images.Media.getBitmap(cr, imguri);
                            calllistImage.setImageBitmap(imageCapture);
                            Objects.toString(imguri);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
            cursorPhoto.close();
            // This runs after the photo step, so when a tile is created it replaces any photo set
            // above.
            try {
                // This check ignores case, unlike the one above, so a name such as "unknown" gets
                // the photo lookup but no tile.
                if(!calllistusername.equalsIgnoreCase("UnKnown")){
                Bitmap bitmap=DialerHelper.createLetterTile(context,calllistusername);
                calllistImage.setImageBitmap(bitmap);}
            } catch (Exception ex) {
                // When creating the tile fails, the row falls back to the generic contact icon.
                calllistImage.setImageResource(R.drawable.contact_icon);
                ex.getMessage();
            }
        }

        calllistCallingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCallRequested(record.number);
            }
        });

        // This listener and the highlight below both colour the image's parent, so both depend on
        // the image sitting directly inside the row's ViewGroup.
        calllistImage.setOnClickListener(new CallRowClickListener(record));
        // A row drawn again keeps the highlight of a selected number.
        if (CallHistoryFragment.selectedContacts.contains(record.number)) {
            ((ViewGroup) calllistImage.getParent()).setBackgroundColor(Color.GRAY);
        }

        return callListView;

    }

}
