package app.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zayan.ui2.R;

import java.util.ArrayList;

/**
 * This class is an adapter class to display a list view of contact's numbers it handles the views
 * (to display each list item in a row)
 */
public final class ContactNumberAdapter extends ArrayAdapter<String>
{

    /**
     * Held to reach the inflater service in getView.
     */
    public final Context context;
    public final ArrayList<PhoneNumberEntry> numbers;

    /**
     * The raw list must hold only PhoneNumberEntry objects, or reading a row fails with a
     * ClassCastException. The same list goes to the superclass, so the row count follows it.
     */
    public ContactNumberAdapter(FragmentActivity context,
            ArrayList numbers)
    {
        super(context, R.layout.contact_number_details_list, numbers);
        this.context = context;
        this.numbers = numbers;
    }
    
    // view for each row to display in list
   
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.contact_number_details_list, parent,
                false);
        // Each row shows the entry's type and number.
        TextView type = (TextView) rowView.findViewById(R.id.type);
        TextView number = (TextView) rowView
                .findViewById(R.id.caller_number);
        
        PhoneNumberEntry ob = numbers.get(position);
        type.setText(ob.type);
        number.setText(ob.number);
        return rowView;
    }

}
