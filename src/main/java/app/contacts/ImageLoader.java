package app.contacts;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.calllog.ContactListFragment;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import common.AppSettings;

/**
 * A class that wraps up image loading and memory caching logic using an
 * LRU cache. Loads images in the background using an AsyncTask to avoid
 * blocking the UI thread
 */
public abstract class ImageLoader
{

    /**
     * May be null. Readers and writers check it before using bitmapCache.
     */
    public ImageCache cache;

    /**
     * Placeholder shown while a photo loads.
     */
    public Bitmap loadingBitmap;
    public boolean paused = false;

    /**
     * Guards paused. Paused tasks wait on it and are woken through it.
     */
    public final Object lock = new Object();

    public final Resources resources;
    /**
     * Width and height of the desired image.
     */
    public final int imageSize;

    /**
     * @param activity
     *            An activity used to retrieve resources
     * @param imageSize
     *            The desired dimension of your final image in pixels, used
     *            for both height and width
     */
    public ImageLoader(FragmentActivity activity, int imageSize)
    {
        resources = activity.getResources();
        this.imageSize = imageSize;
    }

    /**
     * Given a FileDescriptor, and the desired dimensions, return a [scaled]
     * Bitmap which will best fit. A good decode fills the sized box as closely
     * as possible.
     * 
     * @param fileDescriptor
     *            FileDescriptor read into bitmap.
     * @param reqWidth
     *            Desired width
     * @param reqHeight
     *            Desired height
     * @return A sampled Bitmap for input dimensions
     */
    public static Bitmap decodeSampledBitmap(FileDescriptor fileDescriptor,
            int reqWidth, int reqHeight)
    {

        // First decode only the bounds of the Bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;

        // Source height or width is larger than requested
        if (height > reqHeight || width > reqWidth)
        {
            // Calculate ratios of source height to requested height and
            // source width to requested width
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee final image dimensions which are at least equal to or
            // large than the requested dimensions
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            // Increase sample size until decoded image size is no more than
            // twice the requested number of pixels
            final float totalPixels = width * height;
            // For that example the cap is 96*96*2 = 18432. 800000/64 = 12500 is under the cap, so
            // 8 stays and the decode is about 125x100.
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap)
            {
                inSampleSize++;
            }
        }

        // Now set the inSampleSize and decode the Bitmap using the underlying
        // FileDescriptor
        options.inSampleSize = inSampleSize;
        // Without clearing this flag the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
                options);
    }
    
    /**
     * Only unpausing wakes the waiting tasks. Pausing lets tasks already past the wait run on.
     */
    public final void setPaused(boolean pause)
    {
        synchronized (lock)
        {
            paused = pause;
            if (!paused)
            {
                lock.notifyAll();
            }
        }
    }
    
    /**
     * A custom Drawable that will be attached to the imageView. This is done so
     * that we can keep a reference to the scaling task associated with a
     * particular ImageView. In this case, it will be used to keep track of
     * which images have already been loaded
     */
    public static final class AsyncDrawable extends BitmapDrawable
    {
        /**
         * Weak, so the placeholder does not keep a task alive. The view's drawable records which
         * task currently owns that view.
         */
        public final WeakReference<BitmapWorkerTask> task;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                BitmapWorkerTask workerTask)
        {
            super(res, bitmap);
            task = new WeakReference<BitmapWorkerTask>(workerTask);
        }
    }
    
    public final class BitmapWorkerTask extends AsyncTask
    {

        /**
         * Compared in ContactListAdapter.bindView to avoid restarting a load for the same URI.
         */
        public Object data;

        public final WeakReference<ImageView> imageViewReference;
        
        public BitmapWorkerTask(ImageView imageView)
        {
            // Use a WeakReference to ensure the ImageView can be garbage
            // collected
            imageViewReference = new WeakReference<ImageView>(imageView);
        }
        
        
        @Override
        public final Object doInBackground(Object[] params)
        {
            data = params[0];
            // Same string as the photo URI that bindView looks up in the cache.
            final String key = String.valueOf(data);

            Bitmap bitmap = null;
            // Wait here if work is paused and the task is not cancelled
            synchronized (lock)
            {
                while (paused && !isCancelled())
                {
                    try
                    {
                        // cancel(true) interrupts this wait. The loop then sees isCancelled() and
                        // exits.
                        lock.wait();
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }

            if (!isCancelled())
            {
                final ImageView imageView = imageViewReference.get();
                BitmapWorkerTask bitmapWorkerTask = null;
                if (imageView != null)
                {
                    final Drawable drawable = imageView.getDrawable();
                    if (drawable instanceof AsyncDrawable)
                    {
                        bitmapWorkerTask = ((AsyncDrawable) drawable).task.get();
                    }
                }
                // Decode only while this task still owns the view. A recycled row may since have
                // been bound to another photo.
                if (this == bitmapWorkerTask && imageView != null)
                {
                    // The actual process of loading the image
                    final String uriString = (String) params[0];
                    // The enclosing loader must be a ContactListFragment.ContactPhotoLoader, or
                    // this cast throws.
                    final Context context = ((ContactListFragment.ContactPhotoLoader) ImageLoader.this)
                            .getContext();
                    if (context != null)
                    {
                        AssetFileDescriptor descriptor = null;
                        try
                        {
                            descriptor = context.getContentResolver()
                                    .openAssetFileDescriptor(Uri.parse(uriString), "r");
                            // A missing photo leaves bitmap null, and nothing is cached or shown.
                            final FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                            if (fileDescriptor != null)
                            {
                                bitmap = decodeSampledBitmap(fileDescriptor,
                                        imageSize, imageSize);
                            }
                        }
                        catch (FileNotFoundException e)
                        {
                            if (AppSettings.debug)
                            {
                                e.toString();
                            }
                        }
                        finally
                        {
                            // Closed on every path, including a failed decode.
                            if (descriptor != null)
                            {
                                try
                                {
                                    descriptor.close();
                                }
                                catch (IOException e)
                                {
                                }
                            }
                        }
                    }
                }
            }

            if (bitmap != null && cache != null)
            {
                // An entry that is already cached is not replaced.
                if (cache.bitmapCache != null
                        && cache.bitmapCache.get(key) == null)
                {
                    cache.bitmapCache.put(key, bitmap);
                }
            }

            return bitmap;
        }

        @Override
        public final void onPostExecute(Object object)
        {
            Bitmap bitmap = (Bitmap) object;
            // A cancelled task never draws, even if it decoded a bitmap.
            if (isCancelled())
            {
                bitmap = null;
            }

            final ImageView imageView = imageViewReference.get();
            BitmapWorkerTask bitmapWorkerTask = null;
            if (imageView != null)
            {
                final Drawable drawable = imageView.getDrawable();
                if (drawable instanceof AsyncDrawable)
                {
                    bitmapWorkerTask = ((AsyncDrawable) drawable).task.get();
                }
            }
            // Checked again here because the view may have been rebound during the decode.
            if (this == bitmapWorkerTask && imageView != null && bitmap != null)
            {
                Drawable[] array = new Drawable[2];
                array[0] = new ColorDrawable(Color.TRANSPARENT);
                array[1] = new BitmapDrawable(resources, bitmap);
                TransitionDrawable transitionDrawable = new TransitionDrawable(
                        array);
                // The old drawable stays as background so the 200 ms fade-in has something behind
                // it.
                imageView.setBackgroundDrawable(imageView.getDrawable());
                imageView.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(200);
            }
        }

        @Override
        public final void onCancelled(Object object)
        {
            Bitmap bitmap = (Bitmap) object;
            super.onCancelled(bitmap);
            // Wakes a paused task so that, once cancelled, it leaves the wait loop. Others still
            // paused go back to waiting.
            synchronized (lock)
            {
                // Wake up tasks waiting while work is paused
                lock.notifyAll();
            }
        }

    }
}
