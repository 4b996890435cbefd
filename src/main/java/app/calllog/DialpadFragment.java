package app.calllog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialer.AppState;
import app.dialpad.DialpadListener;
import app.log.core.ContactsLogDao;
import app.settings.AppSettings;
import com.zayan.ui2.R;
import com.prirara.zeo.generic.CircleButton;
import com.prirara.zeo.generic.PhoneNumberText;
import com.prirara.zeo.ui.CallLandingActivity;
import com.prirara.zeo.ui.MainActivity;

/**
 * Hosts the dial pad. numberView and contactsDb are static so placeCall and the runnables can
 * reach them. Each onCreateView replaces both.
 */
public class DialpadFragment extends Fragment implements DialpadListener {

    public static PhoneNumberText numberView;
    public int cursorStart;
    public int cursorEnd;
    public String savedText;
    public static boolean mainLaunched = false;
    public SharedPreferences prefs;
    public static ContactsLogDao contactsDb;

    @Override
    public void numberOnClick(final View view) {

        // Looked up again on every key so the handler uses the view last stored in
        // AppSettings.dialpadView.
        numberView = ((PhoneNumberText) AppSettings.dialpadView.findViewById(R.id.dailedNumber));

        // Keys at 40 characters or more neither blink nor insert. insertAtCursor has its own,
        // lower cap, so between 17 and 39 characters a key blinks but adds nothing.
        if (numberView.getText().toString().length() < 40) {

            // Fades the key out and back over 200 ms in total: one 100 ms cycle, then one reversed
            // repeat.
            final Animation animation = new AlphaAnimation(1, 0); //to change visibility from visible to invisible
            animation.setDuration(100); //100 ms for each animation cycle
            animation.setInterpolator(new LinearInterpolator());
            animation.setBackgroundColor(android.R.color.white);
            animation.setRepeatCount(1); // Repeat animation once
            animation.setRepeatMode(Animation.REVERSE);

            view.startAnimation(animation);

            switch (view.getId()) {
                case R.id.num_zero:
                    insertAtCursor("0");

                    break;
                case R.id.num_one:
                    insertAtCursor("1");

                    break;
                case R.id.num_two:
                    insertAtCursor("2");

                    break;
                case R.id.num_three:
                    insertAtCursor("3");

                    break;
                case R.id.num_four:
                    insertAtCursor("4");

                    break;
                case R.id.num_five:
                    insertAtCursor("5");

                    break;
                case R.id.num_six:
                    insertAtCursor("6");

                    break;
                case R.id.num_seven:
                    insertAtCursor("7");

                    break;
                case R.id.num_eight:
                    insertAtCursor("8");

                    break;
                case R.id.num_nine:
                    insertAtCursor("9");

                    break;
                case R.id.num_star:
                    insertAtCursor("*");

                    break;
                case R.id.num_hash:
                    insertAtCursor("#");

                    break;
                default:
                    break;
            }
        }


    }

    /**
     * Inserts num at the selection start and moves the cursor just past it. For example, "123"
     * with the cursor at 1 and num "9" becomes "1923" with the cursor at 2. Only the selection
     * start is used, so a selected range is not replaced.
     */
    public final void insertAtCursor(String num) {

        String text = numberView.getText().toString();
        cursorStart = numberView.getSelectionStart();
        // The check runs before inserting, so the text can grow to at most 16 characters.
        if (numberView.getText().length() <= 15) {
            StringBuilder result = new StringBuilder();
            result.append(text.substring(0, cursorStart));
            result.append(num);
            // For the ASCII digits, '*', '#' and '+' that the pad enters, the byte length equals
            // the character count.
            result.append(text.substring(cursorStart, text.getBytes().length));
            cursorStart++;
            text = result.toString();
            numberView.setText(text);
            numberView.setSelection(cursorStart);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {


        super.onActivityCreated(savedInstanceState);
        // The number field takes input from the pad keys, so the soft keyboard stays hidden.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // getView() or getCurrentFocus() may be null here. The resulting exception is
            // swallowed and the hint change still applies.
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does nothing until onCreateView has set AppSettings.dialpadView.
     */
    public final void updateStatus(String registrationState) {
        if (AppSettings.dialpadView != null) {
            TextView statusTxt = (TextView) AppSettings.dialpadView.findViewById(R.id.statusTxt);
            statusTxt.setText((registrationState));
        }

        if (AppSettings.dialpadView != null && AppSettings.offline) {
            ImageView statusImg = (ImageView) AppSettings.dialpadView.findViewById(R.id.status_icon);
            statusImg.setImageResource(R.drawable.disconnect);
        } else if (AppSettings.dialpadView != null && !AppSettings.offline) {
            ImageView statusImg = (ImageView) AppSettings.dialpadView.findViewById(R.id.status_icon);
            statusImg.setImageResource(R.drawable.online);
        }
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View dialpadView = inflater.inflate(R.layout.activity_dialpad, container, false);
        // Published so other classes and later lookups can find the number and status views.
        AppSettings.dialpadView = dialpadView;

        prefs = this.getActivity().getSharedPreferences("user_acc_pref",
                Context.MODE_PRIVATE);

        ImageButton backDeleteButton = (ImageButton) dialpadView.findViewById(R.id.backDelete);
        LinearLayout zeroButton = (LinearLayout) dialpadView.findViewById(R.id.num_zero);



        numberView = ((PhoneNumberText) dialpadView.findViewById(R.id.dailedNumber));

        setHasOptionsMenu(true);
        contactsDb = new ContactsLogDao(getActivity());


        backDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Backspace handler.
                cursorStart = numberView.getSelectionStart();
                cursorEnd = numberView.getSelectionEnd();
                savedText = numberView.getText().toString();
                String text = savedText;

                // Cursor at the start: the text is set again unchanged.
                if (cursorStart == 0 && cursorEnd == 0) {
                    // cursor at the start: nothing to delete
                } else {
                    // Collapsed cursor: remove the character before it. For example, "1234" with
                    // the cursor at 3 becomes "124" with the cursor at 2.
                    if (cursorStart == (cursorEnd) && cursorStart > 0) {
                        String head = text.substring(0, cursorStart);
                        String tail = savedText.substring(cursorStart, savedText.getBytes().length);
                        text = head.substring(0, head.getBytes().length - 1);
                        text = text + "" + tail;
                        cursorStart--;
                    } else if (cursorStart != cursorEnd) {
                        String head = text.substring(0, cursorStart);
                        String tail = savedText.substring(cursorEnd, savedText.getBytes().length);
                        text = head + "" + tail;
                    }
                }

                numberView.setText(text);
                numberView.setSelection(cursorStart);
            }
        });

        CircleButton dial = (CircleButton) dialpadView.findViewById(R.id.phone_dial);
        dial.setOnClickListener( new DialButtonListener(this));


        backDeleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                // Long press on backspace clears the whole number.
                MainActivity.instance.runOnUiThread(new ClearNumberRunnable());


                return true;
            }
        });

        zeroButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press on zero enters '+', under the same 16-character cap.
                insertAtCursor("+");
                return true;
            }
        });


        return dialpadView;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.dialpad_menu, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refersh:
                MainActivity.registerSip();
                break;
        }
        // Returns false in all cases, so the event continues to other handlers even after the
        // refresh.
        return false;
    }


    @Override
    public final void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            // restoreNumber is a one-shot flag. It is reset after the stored number is shown.
            if (AppSettings.restoreNumber == true) {

                // Every run of characters that are not letters or digits is removed. For example,
                // "+1 555-0100" becomes "15550100", losing the '+'.
                AppSettings.dialedNumber = AppSettings.dialedNumber.replaceAll("[^a-zA-Z0-9]+", "");
                EditText number = (EditText) AppSettings.dialpadView.findViewById(R.id.dailedNumber);
                number.setText(AppSettings.dialedNumber);
                AppSettings.restoreNumber = false;
            }
        }
    }


    /**
     * An empty field does not dial. It is filled with the contact_id of the most recently called
     * log entry, so a second press dials it.
     */
    public static void placeCall() {

        // Set even when the field is empty and nothing is dialed.
        AppSettings.dialRequested = true;
        AppSettings.dialedNumber = numberView.getText().toString();
        if (AppSettings.dialedNumber.equals("")) {

            // fill in the number of the most recent call
            String phone = "";
            Cursor c;
            contactsDb.lastQuery = "select * from master_contacts_log ORDER BY lastCalledTime DESC LIMIT 1";
            contactsDb.open();
            c = contactsDb.query(contactsDb.lastQuery);
            // With no log row or no matching column, the field becomes "".
            if (c != null && c.moveToFirst()) {
                try {
                    phone = c.getString(c.getColumnIndex("contact_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            numberView.setText(phone);


        } else {
            if (!AppSettings.dialedNumber.equals("") && AppSettings.dialedNumber.length() > 0) {

                // The cleaned number stays in AppSettings.dialedNumber when CallLandingActivity
                // starts.
                AppSettings.dialedNumber = AppSettings.dialedNumber.replaceAll("\\s", "").replaceAll("[^a-zA-Z0-9]+", "");
                boolean isDefaultSipAcc = AppState.initialized;
                if (isDefaultSipAcc) {
                    Intent dialerIntent = new Intent(MainActivity.instance, CallLandingActivity.class);
                    MainActivity.instance.startActivity(dialerIntent);
                } else {
                    Intent dialerIntent = new Intent(MainActivity.instance,  CallLandingActivity.class);
                    MainActivity.instance.startActivity(dialerIntent);
                }

            }
        }
    }


}
