/*
 * Loads fonts from assets at fonts/name.ttf and caches each Typeface by name, so later calls with
 * the same name reuse it.
 */
package mic.app.gastosdiarios.datetime;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;

public class TypefaceHelper {

    private static final SimpleArrayMap<String, Typeface> cache = new SimpleArrayMap<>();

    public static Typeface get(final Context c, final String name) {
        // Locking the shared map makes the check and the put one atomic step, so concurrent
        // callers create each font only once.
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                final Typeface t = Typeface.createFromAsset(c.getAssets(),
                        String.format("fonts/%s.ttf", name));
                cache.put(name, t);
            }

            return cache.get(name);
        }
    }

}
