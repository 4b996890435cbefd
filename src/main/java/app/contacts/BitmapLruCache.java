package app.contacts;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A simple subclass of a LruCache that provides size in KB instead of arbitrary
 * values
 */
public final class BitmapLruCache extends LruCache
{

    /**
     * maxSize is in kilobytes, because sizeOf reports each bitmap's size in KB.
     */
    public BitmapLruCache(int maxSize)
    {
        super(maxSize);
    }

    @Override
    public final int sizeOf(Object key, Object value)
    {
        // A 100x100 ARGB_8888 bitmap is 40000 bytes, which gives 39 KB. Bitmaps under 1 KB count
        // as 1, so every entry uses part of the limit.
        final int bitmapSize = ((Bitmap) value).getByteCount() / 1024;
        return bitmapSize == 0 ? 1 : bitmapSize;
    }

}
