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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.contacts.ContactListAdapter;
import app.contacts.ContactsQuery;
import app.contacts.ImageCache;
import app.contacts.ImageLoader;
import app.callbacks.ContactsInteractionListener;

import com.zayan.ui2.R;
import com.prirara.zeo.ui.MainActivity;

import java.util.Objects;

/**
 * Contact list backed by loader id 1 and filtered by the static query. Tapping a row opens a
 * ContactDetailSheet for that contact.
 */
public class ContactListFragment extends ListFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, MenuItem.OnActionExpandListener {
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

    /** Loads contact photos; the loader's context is this fragment's. */
    public final class ContactPhotoLoader extends ImageLoader {
        ContactPhotoLoader(FragmentActivity activity, int imageSize) {
            super(activity, imageSize);
        }

        public Context getContext() {
            return ContactListFragment.this.getContext();
        }
    }

    @Override
    public final void onPause() {
        // Unpauses the image loader each time the fragment pauses, so a pause left by a fling does not persist.
        super.onPause();
        this.imageFetcher.setPaused(false);
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Cursor cursor = this.cursorAdapter.getCursor();
        // Columns 0 and 1 of the cursor must be the contact id and lookup key, because they build
        // the lookup URI.
        cursor.moveToPosition(position);

        Uri lookupUri = ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1));
        ContactDetailSheet detailSheet = new ContactDetailSheet();
        Bundle bundle = new Bundle();
        // Same key ContactDetailSheet reads in its onActivityCreated.
        bundle.putParcelable("com.example.android.contactslist.ui.EXTRA_CONTACT_URI", lookupUri);
        detailSheet.setArguments(bundle);
        Objects.toString(lookupUri);
        detailSheet.show(getParentFragmentManager(), null);
    }

    /**
     * Unlike onAttach(Context), this casts without checking the context type. An activity lacking
     * ContactsInteractionListener fails here.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            ContactsInteractionListener interactionListener = (ContactsInteractionListener) activity;
            this.listener = interactionListener;
        } catch (ClassCastException e1) {
            throw new ClassCastException(activity.toString() + " must implement OnContactsInteractionListener");
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(this.cursorAdapter);
        getListView().setOnItemClickListener(this);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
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
            LoaderManager.getInstance(this).initLoader(1, null, this);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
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
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("query");
            this.selectedPosition = savedInstanceState.getInt("com.example.android.contactslist.ui.SELECTED_ITEM", 0);
        }
        FragmentActivity activity = getActivity();
        FragmentActivity themeActivity = getActivity();
        TypedValue typedValue = new TypedValue();
        // Thumbnail size is the theme's preferred list item height in pixels, truncated to int.
        // For example, 64dp on a 2.0-density display gives 128.
        themeActivity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        themeActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int i = (int) typedValue.getDimension(displaymetrics);
        this.imageFetcher = new ContactPhotoLoader(activity, i);
        this.imageFetcher.loadingBitmap = BitmapFactory.decodeResource(this.imageFetcher.resources, R.drawable.contact_icon);
        // Reuse the image cache kept by a retained fragment, adding that fragment if missing
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        ImageCache.RetainedCacheFragment retainFragment = (ImageCache.RetainedCacheFragment) fragmentManager.findFragmentByTag("ImageCache");
        if (retainFragment == null) {
            retainFragment = new ImageCache.RetainedCacheFragment();
            fragmentManager.beginTransaction().add(retainFragment, "ImageCache").commitAllowingStateLoss();
        }
        // A new ImageCache is created only when the retained fragment holds none. Otherwise the
        // earlier cache and its thumbnails are reused.
        ImageCache imageCache = (ImageCache) retainFragment.retainedData;
        if (imageCache == null) {
            imageCache = new ImageCache();
            retainFragment.retainedData = imageCache;
        }
        this.imageFetcher.cache = imageCache;
        this.cursorAdapter = new ContactListAdapter(getActivity(), this.imageFetcher);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.contact_list_fragment, viewGroup, false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_add_contact) {
            // Opens the system insert-contact screen. The method returns false in every case.
            Intent intent = new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
            startActivity(intent);
        }
        return false;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // State is saved only while a query is set. Without one, a restore leaves selectedPosition
        // at 0.
        if (!TextUtils.isEmpty(query)) {
            outState.putString("query", query);
            outState.putInt("com.example.android.contactslist.ui.SELECTED_ITEM", getListView().getCheckedItemPosition());
        }
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        Uri uri = null;
        // Only loader id 1 is built, and any other id returns null.
        if (loaderId == 1) {
            // Only null means unfiltered. An empty string is still encoded and appended to the
            // filter URI.
            uri = (query == null) ? ContactsQuery.contentUri : Uri.withAppendedPath(ContactsQuery.filterUri, Uri.encode(query));
            return new CursorLoader(getActivity(), uri, ContactsQuery.projection, ContactsQuery.selection, null, ContactsQuery.sortOrder);
        }
        return null;
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loaderResult, Cursor cursor) {
        if (loaderResult.getId() == 1) {
            this.cursorAdapter.swapCursor(cursor);
        }
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loaderResult) {
        if (loaderResult.getId() == 1) {
            // On reset the adapter is handed null in place of the previous cursor.
            this.cursorAdapter.swapCursor(null);
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.optionsMenu = menu;
        inflater.inflate(R.menu.contact_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // Searchable info comes from the static MainActivity.instance, which must be set before
        // the menu is built.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService("search");
        SearchView searchView = null;
        if (item != null) {
            searchView = (SearchView) item.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(MainActivity.instance.getComponentName()));
        }
        if (item != null) {
            try {
                item.setOnActionExpandListener(this);
                item.setActionView(searchView);
            } catch (Exception ex) {
            }
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // An empty field means unfiltered; the list reloads only when the filter changes.
                String newQuery = TextUtils.isEmpty(text) ? null : text;
                if (Objects.equals(query, newQuery)) {
                    return true;
                }
                query = newQuery;
                LoaderManager.getInstance(ContactListFragment.this).restartLoader(1, null, ContactListFragment.this);
                return true;
            }
        });
        // The search item stays on the bar and collapses to an icon.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Restore a previous search into the expanded search field
        String currentQuery = query;
        if (currentQuery != null) {
            item.expandActionView();
            // Places the text cursor after the restored query.
            searchView.setQuery(currentQuery, false);
        }
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        // Closing the search shows every contact again.
        if (query != null) {
            query = null;
            LoaderManager.getInstance(this).restartLoader(1, null, this);
        }
        return true;
    }
}
