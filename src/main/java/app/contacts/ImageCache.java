package app.contacts;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Simple memory backed cache that stores bitmaps.
 */
public final class ImageCache
{

    public BitmapLruCache bitmapCache;

    /**
     * The limit is in KB, to match BitmapLruCache.sizeOf. A 64 MB heap gives 0.10 * 67108864 /
     * 1024 = 6553.6, which rounds to 6554 KB.
     */
    public ImageCache()
    {
        // Use a tenth of the available memory for this memory cache.
        final int cacheSize = Math.round(0.10f * Runtime.getRuntime()
                .maxMemory() / 1024);
        bitmapCache = new BitmapLruCache(cacheSize);
    }
    
    /**
     * A simple non-UI Fragment that stores a single Object and is retained over
     * configuration changes.
     */
    public static class RetainedCacheFragment extends Fragment
    {

        /**
         * Kept across configuration changes because the instance is retained.
         */
        public Object retainedData;
        
        @Override
        public final void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Make sure this Fragment is retained over a configuration change
            setRetainInstance(true);
        }
    }
}
