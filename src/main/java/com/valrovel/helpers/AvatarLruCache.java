/*
 * LRU cache of bitmaps in which each entry's size is its byte count in whole kilobytes, so the
 * capacity passed in is read as kilobytes too.
 */
package com.valrovel.helpers;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class AvatarLruCache extends LruCache<String, Bitmap> {
    final AvatarLoader owner;

    AvatarLruCache(AvatarLoader owner, int size) { super(size);
        this.owner = owner; }
    @Override protected int sizeOf(String key, Bitmap value) {
        return bitmapSizeKb(key, value);
    }

    protected int bitmapSizeKb(String key, Bitmap value) {
        int sizePerPixel = value.getByteCount();
        // Integer division rounds down, so a bitmap under 1024 bytes counts as zero.
        return sizePerPixel / 1024; // kb
    }
}
