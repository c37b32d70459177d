package net.evneza.instapoker.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCache {
	private LruCache<String, Bitmap> cache;

	public MemoryCache() {

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

	}

	public Bitmap get(String sUrlFile) {

		return cache.get(sUrlFile);
	}

	public void put(String sUrlFile, Bitmap b) {
		if (cache != null && sUrlFile != null && sUrlFile.length() > 0 && b != null) {
			cache.put(sUrlFile, b);
		}
	}

	public void clear() {
		cache.evictAll();
	}

}
