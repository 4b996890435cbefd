/*
 * Fills contact list rows from a cursor, highlighting the current search text in each name and
 * showing a photo from the bitmap cache, a generated name image or a background load. swapCursor
 * puts the same cursor into the adapter and the alphabet indexer, so the SectionIndexer methods
 * can map letters to list positions. Photo loads go through the ImageLoader's cache and worker
 * tasks, and each ImageView keeps its pending task in an AsyncDrawable, so rebinding a reused view
 * either keeps or cancels that task. Each cursor read depends on the column order of
 * ContactsQuery.projection.
 */
package app.contacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import app.calllog.ContactListFragment;
import app.dialer.DialerHelper;

import com.zayan.ui2.R;

import java.util.Locale;

public final class ContactListAdapter extends CursorAdapter
        implements SectionIndexer
{
    public final LayoutInflater inflater;
    public final AlphabetIndexer alphabetIndexer;

    public final TextAppearanceSpan highlightSpan;

    public final ImageLoader imageLoader;

    public ContactListAdapter(FragmentActivity context, ImageLoader imageOp)
    {
        // The adapter starts with no cursor and flags 0, so it shows no rows until swapCursor
        // supplies data.
        super(context, null, 0);
        imageLoader = imageOp;
        inflater = LayoutInflater.from(context);

        // Index of the sort key column in ContactsQuery.projection
        int sortKeyColumn = 4;
        String alphabet = context.getString(R.string.alphabet);
        // The indexer also starts with no cursor, and each character of R.string.alphabet becomes
        // one section.
        alphabetIndexer = new AlphabetIndexer(null, sortKeyColumn, alphabet);
        highlightSpan = new TextAppearanceSpan(context,
                R.style.searchTextHiglight);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        final View view = inflater.inflate(R.layout.contact_list_item, parent,
                false);

        final ContactViewHolder viewHolder = new ContactViewHolder();
        viewHolder.nameView = (TextView) view.findViewById(android.R.id.text1);
        viewHolder.numberView = (TextView) view.findViewById(android.R.id.text2);
        viewHolder.photoView = (ImageView) view.findViewById(android.R.id.icon);
        // The holder is stored as the view's tag, so bindView can reach the child views of a
        // reused row without looking them up again.
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public final Cursor swapCursor(Cursor cursor)
    {
        // Updating the indexer before the superclass swap means section lookups made while the
        // list refreshes already use the new cursor.
        alphabetIndexer.setCursor(cursor);
        return super.swapCursor(cursor);
    }

    @Override
    public final void bindView(View itemView, Context context, Cursor cursor)
    {
        ContactViewHolder holder = (ContactViewHolder) itemView.getTag();

        // Columns 3 and 2 of ContactsQuery.projection
        final String photoUri = cursor.getString(3);
        final String displayName = cursor.getString(2);

        // The match ignores case, using the default locale. For example, the query "an" on "Dana"
        // gives startIndex 1, so the span covers characters 1 to 3.
        int startIndex = -1;
        if (!TextUtils.isEmpty(ContactListFragment.query))
            startIndex = displayName.toLowerCase(Locale.getDefault())
                    .indexOf(ContactListFragment.query.toLowerCase(Locale.getDefault()));

        // With no match, the name is shown plain, and the number view is shown only while a search
        // query is set.
        if (startIndex == -1)
        {
            holder.nameView.setText(displayName);

            if (TextUtils.isEmpty(ContactListFragment.query))
                holder.numberView.setVisibility(View.GONE);
            else
                holder.numberView.setVisibility(View.VISIBLE);

        }
        else
        {
            final SpannableString highlightedName = new SpannableString(displayName);
            highlightedName.setSpan(highlightSpan, startIndex, startIndex
                    + ContactListFragment.query.length(), 0);
            holder.nameView.setText(highlightedName);
            holder.numberView.setVisibility(View.GONE);
        }

        // Columns 0 and 1 of ContactsQuery.projection
        final long contactId = cursor.getLong(0);
        final String lookupKey = cursor.getString(1);
        ContactsContract.Contacts.getLookupUri(contactId, lookupKey);

        final ImageView photoView = holder.photoView;
        if (photoUri == null)
        {
            // No photo: build an image from the display name
            try
            {
                // If building the name image throws, the row falls back to the default contact
                // icon.
                photoView.setImageBitmap(DialerHelper.createNameBitmap(context, displayName));
            }
            catch (Exception e)
            {
                photoView.setImageResource(R.drawable.contact_icon);
                e.getMessage();
            }
        }
        else
        {
            Bitmap bitmap = null;
            final ImageCache cache = imageLoader.cache;
            if (cache != null && cache.bitmapCache != null)
            {
                bitmap = (Bitmap) cache.bitmapCache.get(photoUri);
            }

            if (bitmap != null)
            {
                photoView.setImageBitmap(bitmap);
            }
            else
            {
                ImageLoader.BitmapWorkerTask currentTask = null;
                if (photoView != null)
                {
                    final Drawable drawable = photoView.getDrawable();
                    // A reused row may still hold the AsyncDrawable from an earlier bind. Its weak
                    // reference returns null once that task has been collected.
                    if (drawable instanceof ImageLoader.AsyncDrawable)
                    {
                        currentTask = ((ImageLoader.AsyncDrawable) drawable).task.get();
                    }
                }

                // Start a new task unless one is already loading the same photo
                boolean startTask = true;
                if (currentTask != null)
                {
                    final Object currentData = currentTask.data;
                    // If the task is already loading this same URI, it is left running. If it is
                    // loading another URI, it is cancelled so that it does not keep working for a
                    // row that now shows a different contact.
                    if (currentData != null && currentData.equals(photoUri))
                    {
                        startTask = false;
                    }
                    else
                    {
                        currentTask.cancel(true);
                    }
                }

                if (startTask)
                {
                    // The AsyncDrawable shows loadingBitmap in the meantime and links the view to
                    // the new task. The task checks this link before decoding and again before
                    // setting its result, so only the latest task for a view can fill it.
                    final ImageLoader.BitmapWorkerTask task = imageLoader.new BitmapWorkerTask(photoView);
                    photoView.setImageDrawable(new ImageLoader.AsyncDrawable(
                            imageLoader.resources, imageLoader.loadingBitmap, task));
                    task.execute(photoUri);
                }
            }
        }
    }

    /* SectionIndexer methods */

    @Override
    public final Object[] getSections()
    {
        return alphabetIndexer.getSections();
    }

    @Override
    public final int getSectionForPosition(int position)
    {
        try
        {
            // Any exception from the indexer is swallowed, and section 0 is returned.
            return mCursor == null ? 0 : alphabetIndexer.getSectionForPosition(position);
        }
        catch (Exception e)
        {
        }
        return 0;
    }

    @Override
    public final int getPositionForSection(int sectionIndex)
    {
        return mCursor == null ? 0 : alphabetIndexer.getPositionForSection(sectionIndex);
    }

    /**
     * Caches the three child views of a row; newView fills it and bindView reads it.
     */
    public final class ContactViewHolder
    {
        public TextView nameView;
        public TextView numberView;
        public ImageView photoView;
    }

    @Override
    public final int getCount()
    {
        // Without a cursor the list reports no rows rather than calling the superclass.
        if (mCursor == null)
            return 0;
        else
            return super.getCount();
    }
}
