package common;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.zayan.ui2.R;

import app.callbacks.ContactsInteractionListener;
import app.calllog.DialpadFragment;

/**
 * The activity that hosts the tabs (contacts, dial pad, call history): the tabs hand it the
 * numbers the user picks, and the dial pad's keys reach it through android:onClick.
 */
public class BaseActivity extends AppCompatActivity implements ContactsInteractionListener {
    /** The pad's key handler works on the pad's static views, so any instance runs it. */
    private final DialpadFragment keypad = new DialpadFragment();

    public void numberOnClick(View view) {
        keypad.numberOnClick(view);
    }

    /** The number goes into the dial pad, which shows it when its page comes up. */
    @Override
    public void onNumberSelected(String number) {
        AppSettings.dialedNumber = number;
        AppSettings.restoreNumber = true;
        ((ViewPager) findViewById(R.id.viewpager)).setCurrentItem(1);
    }

    @Override
    public void onCallRequested(String number) {
        DialpadFragment.numberView.setText(number);
        DialpadFragment.placeCall();
    }
}
