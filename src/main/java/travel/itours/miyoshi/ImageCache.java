/*
 * A process-wide, static in-memory cache of bitmaps keyed by string, holding each one through a
 * SoftReference so the garbage collector may reclaim it under memory pressure. getImage returns
 * null both for unknown keys and for bitmaps that have already been reclaimed.
 */
package travel.itours.miyoshi;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache {

    /**
     * Entries stay in the map after their bitmap is reclaimed, until they are overwritten or
     * clear() runs.
     */
    private static HashMap<String, SoftReference<Bitmap>> cache =
            new HashMap<String, SoftReference<Bitmap>>();
    /**
     * キャッシュに画像が登録されているかチェックし、
     * 登録されていればBitmapを、なければnullを返す
     */
    public static Bitmap getImage(String key) {
        if (!cache.containsKey(key)) {
            return null;
        }
        SoftReference<Bitmap> sr = cache.get(key);
        if (sr == null) {
            return null;
        }
        Bitmap b = sr.get();
        if (b == null) {
            return null;
        }

        return b;
    }

    /**
     * HashMapのキャッシュにBitmap画像を格納する。
     */
    public static void setImage(String key, Bitmap bmp) {
        // Replaces any earlier entry for the same key.
        cache.put(key, new SoftReference<Bitmap>(bmp));
    }

    /**
     * 格納されたキャッシュをチェックします。 指定したkeyのキャッシュがあれば「true」なければ「false」を返す
     */
    public static boolean hasImage(String key) {
        // Checks the key only, so it can return true while getImage returns null for a reclaimed
        // bitmap.
        return cache.containsKey(key);
    }

    public static void clear() {
        cache.clear();
    }
}
