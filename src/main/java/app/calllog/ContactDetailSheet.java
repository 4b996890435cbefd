package app.calllog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.contacts.ContactNumberAdapter;
import app.contacts.PhoneNumberEntry;
import app.callbacks.ContactsInteractionListener;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Bottom sheet that shows one contact's name, photo and phone numbers. The contact URI comes from
 * the arguments or from saved state. Picking a number passes it to the listener.
 */
public class ContactDetailSheet extends BottomSheetDialogFragment {
    public ContactNumberAdapter adapter;
    public Uri contactUri;
    public boolean hasPhoneNumber = false;
    public ListView list;
    public ContactsInteractionListener listener;
    public BottomSheetDialog dialog;
    public View view;
    /**
     * Filled by loadContact from the de-duplicated number map, and backs the list adapter. This class only
     * ever appends to it.
     */
    public final ArrayList<PhoneNumberEntry> entries = new ArrayList<>();
    public PhoneNumberEntry entry = null;
    public final BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // The sheet has been hidden, so close the dialog
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }
    };

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast relies on the superclass building a BottomSheetDialog. The show listener is
        // attached before the dialog is returned, so it is in place for the first show.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new ShowListener());
        this.dialog = dialog;
        return dialog;
    }

    @Override
    public final void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View inflate = View.inflate(getContext(), com.zayan.ui2.R.layout.contact_detail_item, null);
        this.view = inflate;
        dialog.setContentView(inflate);
        Toolbar toolbar = (Toolbar) dialog.findViewById(com.zayan.ui2.R.id.detail_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });
        // The behavior sits on the layout params of the content view's parent, so this must run
        // after setContentView. With no BottomSheetBehavior attached, the hide callback is never
        // registered.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) this.view.getParent()).getLayoutParams()).getBehavior();
        if (behavior == null || !(behavior instanceof BottomSheetBehavior)) {
            return;
        }
        ((BottomSheetBehavior) behavior).setBottomSheetCallback(this.mBottomSheetBehaviorCallback);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh start reads the URI from the arguments, or null if none were set. A recreated
        // sheet reads it from the saved state under the same key.
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            loadContact(arguments != null ? (Uri) arguments.getParcelable("com.example.android.contactslist.ui.EXTRA_CONTACT_URI") : null);
            return;
        }
        loadContact((Uri) savedInstanceState.getParcelable("com.example.android.contactslist.ui.EXTRA_CONTACT_URI"));
    }

    /** A re-created sheet reads its contact back from here (onActivityCreated). */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("com.example.android.contactslist.ui.EXTRA_CONTACT_URI", contactUri);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Only Activity contexts are checked. An activity without ContactsInteractionListener
        // fails at once with a message naming it.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                this.listener = (ContactsInteractionListener) activity;
            } catch (ClassCastException e1) {
                throw new ClassCastException(activity.toString() + " must implement OnContactsInteractionListener");
            }
        }
    }

    /**
     * Returns before touching any view when there is no activity or the query gives no cursor.
     * Only the first row is read. An empty cursor leaves id, name and photo null and
     * hasPhoneNumber unchanged.
     */
    public final void loadContact(Uri contactUri) {
        Cursor cursor;
        this.contactUri = contactUri;
        String displayName = null;
        if (getActivity() == null || (cursor = getActivity().getContentResolver().query(this.contactUri, null, null, null, null)) == null) {
            return;
        }
        String id = null;
        String photoUri = null;
        if (cursor.moveToFirst()) {
            id = cursor.getString(cursor.getColumnIndex("_id"));
            displayName = cursor.getString(cursor.getColumnIndex("display_name"));
            photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
            String hasNumber = cursor.getString(cursor.getColumnIndex("has_phone_number"));
            // The column is read as text and parsed, and any value above 0 counts, e.g. "1" sets
            // the flag.
            if (Integer.parseInt(hasNumber) > 0) {
                this.hasPhoneNumber = true;
            }
        }
        CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) this.view.findViewById(com.zayan.ui2.R.id.toolbar_layout);
        if (toolbarLayout != null) {
            toolbarLayout.setTitle(displayName);
            toolbarLayout.setExpandedTitleTextColor(ColorStateList.valueOf(getResources().getColor(com.zayan.ui2.R.color.call_button_color)));
        }
        // Any failure while decoding the photo is caught, so the sheet still shows without an
        // image.
        try {
            if (photoUri != null && !photoUri.equals("")) {
                ImageView image = (ImageView) this.view.findViewById(com.zayan.ui2.R.id.contact_detail_image);
                image.setImageBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(photoUri)));
            }
        } catch (Exception e1) {
        }
        if (this.hasPhoneNumber) {
            // Number -> label, so each number is listed once
            HashMap<String, String> hashMap = new HashMap<>();
            if (getActivity() != null) {
                Cursor phoneCursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{id}, null);
                if (phoneCursor != null) {
                    while (phoneCursor.moveToNext()) {
                        int phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                        // Only codes 1, 2 and 3 get their own label, and every other code, 7
                        // included, maps to "Other". A number stored in several rows keeps the
                        // label of the last row read.
                        switch (phoneType) {
                            case 1:
                                hashMap.put(phoneNumber, "Home");
                                break;
                            case 2:
                                hashMap.put(phoneNumber, "Mobile");
                                break;
                            case 3:
                                hashMap.put(phoneNumber, "Work");
                                break;
                            case 4:
                            case 5:
                            case 6:
                            default:
                                hashMap.put(phoneNumber, "Other");
                                break;
                            case 7:
                                hashMap.put(phoneNumber, "Other");
                                break;
                        }
                    }
                    phoneCursor.close();
                    // HashMap iteration order is unspecified, so the listed order need not follow
                    // the provider's row order.
                    for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                        PhoneNumberEntry temp = new PhoneNumberEntry();
                        temp.number = entry.getKey().toString();
                        temp.type = entry.getValue().toString();
                        this.entries.add(temp);
                    }
                    this.adapter = new ContactNumberAdapter(getActivity(), this.entries);
                    this.list = (ListView) this.view.findViewById(com.zayan.ui2.R.id.contact_detail_phone_list);
                    this.list.setAdapter(this.adapter);
                    this.adapter.notifyDataSetChanged();
                    this.list.setOnItemClickListener(new PhoneClickListener(this));
                }
            }
        } else {
            // With no phone number flagged, a toast is shown and the sheet is dismissed instead of building
            // the list.
            Toast.makeText(getActivity(), "No phone numbers found !", Toast.LENGTH_SHORT).show();
            dismiss();
        }
        // Reached only after the early return above is passed, so the cursor exists here.
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }
}
