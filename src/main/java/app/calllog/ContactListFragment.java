package app.calllog;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.j_2;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.n0;
import androidx.fragment.app.w_2;

import app.contacts.ContactListAdapter;
import app.contacts.ContactsQuery;
import app.contacts.ImageCache;
import app.contacts.ImageLoader;
import app.listener.ContactsInteractionListener;
import app.loader.ContactsCursorLoader;
import app.loader.CursorLoaderResult;
import common.AppSettings;

import com.zayan.ui2.R;
import com.prirara.zeo.ui.MainActivity;

import java.util.Objects;

/**
 * Contact list backed by loader id 1 and filtered by the static query. Tapping a row opens a
 * ContactDetailSheet for that contact.
 */
public class ContactListFragment extends n0 implements AdapterView.OnItemClickListener, androidx.loader.app.a_2.a_3, j_2 {
    /**
     * Static, so it is shared by every instance and outlives a single fragment. A null value means
     * unfiltered.
     */
    public static String query;
    public ContactListAdapter cursorAdapter;
    public ImageLoader imageFetcher;
    public ContactsInteractionListener listener;
    public Menu optionsMenu;
    public int selectedPosition = 0;

    @Override
    public final void E() {
        // Unpauses the image loader each time E runs, so a pause left by a fling does not persist.
        this.N = true;
        this.imageFetcher.setPaused(false);
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Cursor cursor = this.cursorAdapter.cursor;
        // Columns 0 and 1 of the cursor must be the contact id and lookup key, because they build
        // the lookup URI.
        cursor.moveToPosition(position);

        Uri lookupUri = ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1));
        ContactDetailSheet detailSheet = new ContactDetailSheet();
        Bundle bundle = new Bundle();
        // Same key ContactDetailSheet reads in its s.
        bundle.putParcelable("com.example.android.contactslist.ui.EXTRA_CONTACT_URI", lookupUri);
        detailSheet.Z(bundle);
        Objects.toString(lookupUri);
        detailSheet.j0(A, detailSheet.G);
    }

    /**
     * Unlike v, this casts without checking the context type. An activity lacking
     * ContactsInteractionListener fails here.
     */
    @Override
    public final void u(Activity activity) {
        super.N = true;
        try {
            ContactsInteractionListener interactionListener = (ContactsInteractionListener) activity;
            this.listener = interactionListener;
        } catch (ClassCastException e1) {
            throw new ClassCastException(activity.toString() + " must implement OnContactsInteractionListener");
        }
    }

    @Override
    public final void s(Bundle savedInstanceState) {
        this.N = true;
        g0(this.cursorAdapter);
        f0();
        g0.setOnItemClickListener(this);
        f0();
        g0.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView abs, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView abs, int scrollState) {
                // Pause image loading while the list is flinging
                if (scrollState == SCROLL_STATE_FLING) {
                    imageFetcher.setPaused(true);
                } else {
                    imageFetcher.setPaused(false);
                }
            }
        });
        // Loader 1 is started only while no nonzero position was restored.
        if (this.selectedPosition == 0) {
            androidx.loader.app.a_2.a(this).b(1, this);
        }
    }

    @Override
    public final void v(Context context) {
        super.v(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                this.listener = (ContactsInteractionListener) activity;
            } catch (ClassCastException e1) {
                throw new ClassCastException(activity.toString() + " must implement OnContactsInteractionListener");
            }
        }
    }

    @Override
    public final void w(Bundle savedInstanceState) {
        super.w(savedInstanceState);
        a0(true);
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("query");
            this.selectedPosition = savedInstanceState.getInt("com.example.android.contactslist.ui.SELECTED_ITEM", 0);
        }
        FragmentActivity activity = i();
        FragmentActivity themeActivity = i();
        TypedValue typedValue = new TypedValue();
        // Thumbnail size is the theme's preferred list item height in pixels, truncated to int.
        // For example, 64dp on a 2.0-density display gives 128.
        themeActivity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        themeActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int i = (int) typedValue.getDimension(displaymetrics);
        this.imageFetcher = new ImageLoader(activity, i) {
        };
        this.imageFetcher.loadingBitmap = BitmapFactory.decodeResource(this.imageFetcher.resources, R.drawable.contact_icon);
        // Reuse the image cache kept by a retained fragment, adding that fragment if missing
        w_2 fragmentManager = i().getSupportFragmentManager();
        ImageCache.RetainFragment retainFragment = (ImageCache.RetainFragment) fragmentManager.D("ImageCache");
        if (retainFragment == null) {
            retainFragment = new ImageCache.RetainFragment();
            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            transaction.e(0, retainFragment, "ImageCache", 1);
            transaction.d(true);
        }
        // A new ImageCache is created only when the retained fragment holds none. Otherwise the
        // earlier cache and its thumbnails are reused.
        ImageCache imageCache = (ImageCache) retainFragment.retainedObject;
        if (imageCache == null) {
            imageCache = new ImageCache();
            retainFragment.retainedObject = imageCache;
        }
        this.imageFetcher.cache = imageCache;
        this.cursorAdapter = new ContactListAdapter(i(), this.imageFetcher);
    }

    @Override
    public final View y(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.contact_list_fragment, viewGroup, false);
    }

    @Override
    public final boolean D(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_add_contact) {
            // Opens the system insert-contact screen. The method returns false in every case.
            Intent intent = new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
            d0(intent);
        }
        return false;
    }

    @Override
    public final void G(Bundle outState) {
        // State is saved only while a query is set. Without one, a restore leaves selectedPosition
        // at 0.
        if (!TextUtils.isEmpty(query)) {
            outState.putString("query", query);
            f0();
            outState.putInt("com.example.android.contactslist.ui.SELECTED_ITEM", g0.getCheckedItemPosition());
        }
    }

    @Override
    public final CursorLoaderResult e(int loaderId) {
        Uri uri = null;
        // Only loader id 1 is built, and any other id returns null.
        if (loaderId == 1) {
            // Only null means unfiltered. An empty string is still encoded and appended to the
            // filter URI.
            uri = (query == null) ? ContactsQuery.contentUri : Uri.withAppendedPath(ContactsQuery.filterUri, Uri.encode(query));
            return new ContactsCursorLoader(i(), uri, ContactsQuery.projection, ContactsQuery.selection, ContactsQuery.sortOrder);
        }
        String tag = AppSettings.TAG;
        return null;
    }

    @Override
    public final void d(CursorLoaderResult loaderResult, Object cursor) {
        if (loaderResult.id == 1) {
            this.cursorAdapter.swapCursor((Cursor) cursor);
        }
    }

    @Override
    public final void a(CursorLoaderResult loaderResult) {
        if (loaderResult.id == 1) {
            // On reset the adapter is handed null in place of the previous cursor.
            this.cursorAdapter.swapCursor(null);
        }
    }

    @Override
    public final void x(Menu menu, MenuInflater inflater) {
        this.optionsMenu = menu;
        inflater.inflate(R.menu.contact_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // Searchable info comes from the static MainActivity.instance, which must be set before
        // the menu is built.
        SearchManager searchManager = (SearchManager) i().getSystemService("search");
        SearchView searchView = null;
        if (item != null) {
            searchView = (SearchView) item.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(MainActivity.instance.getComponentName()));
        }
        if (item != null) {
            try {
                item.setOnActionExpandListener(new androidx.core.view.h_2(this));
                item.setActionView(searchView);
            } catch (Exception ex) {
            }
        }
        searchView.setOnQueryTextListener(new SearchView.l_2() {
        });
        // 2 | 8 combines SHOW_AS_ACTION_ALWAYS and SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW. The search
        // item stays on the bar and collapses to an icon.
        item.setShowAsAction(2 | 8);
        // Restore a previous search into the expanded search field
        String currentQuery = query;
        if (currentQuery != null) {
            item.expandActionView();
            SearchView.SearchAutoComplete x = searchView.x;
            x.setText(currentQuery);
            SearchView.SearchAutoComplete x2 = searchView.x;
            // Places the text cursor after the restored query.
            x2.setSelection(x2.length());
            searchView.i0 = currentQuery;
        }
    }
}
