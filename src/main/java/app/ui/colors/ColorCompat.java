package app.ui.colors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

import android.support.v4.content.res.ColorStateListInflaterCompat;

/**
 * Color and drawable lookups that behave the same across API levels, with a per-context cache of
 * parsed ColorStateLists before API 23.
 */
public final class ColorCompat {

    /**
     * One TypedValue per thread avoids allocating on each lookup without sharing a mutable object
     * across threads.
     */
    private final static ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    /**
     * Cache of ColorStateList instances per context.
     */
    private final static WeakHashMap<Context, SparseArray<ColorCacheEntry>> colorCache = new WeakHashMap<>(0);
    private final static Object cacheLock = new Object();

    private static void cacheColorStateList(@NonNull Context context, @ColorRes int id, @NonNull ColorStateList colors) {
        synchronized (cacheLock) {
            SparseArray<ColorCacheEntry> array = colorCache.get(context);

            if (array == null) {
                array = new SparseArray<>();
                colorCache.put(context, array);
            }

            // The configuration is stored with the entry so a later lookup can reject it after
            // rotation, locale or night-mode changes.
            array.append(id, new ColorCacheEntry(colors, context.getResources().getConfiguration()));
        }
    }

    @Nullable
    private static ColorStateList getCachedColorStateList(@NonNull Context context, @ColorRes int id) {
        synchronized (cacheLock) {
            final SparseArray<ColorCacheEntry> entries = colorCache.get(context);
            if (entries != null && entries.size() > 0) {
                final ColorCacheEntry entry = entries.get(id);

                if (entry != null) {
                    // If the current configuration matches the entry's, then we can return the cached entry
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colors;
                    } else {
                        // Otherwise we'll remove the entry from the cache
                        entries.remove(id);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Create a ColorStateList from a specified resource.
     *
     * @see Resources#getColorStateList(int)
     */
    public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int id) {
        // API 23 and above resolve themed color state lists natively, so the cache is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(id);
        }

        // Try and fetch a cache entry
        ColorStateList csl = getCachedColorStateList(context, id);
        if (csl != null) {
            return csl;
        }

        csl = loadColorStateListFromXml(context, id);
        if (csl != null) {
            // If we reach here then we didn't have a valid cached entry. We'll create one now
            cacheColorStateList(context, id, csl);
            return csl;
        }
        // If we reach here then we couldn't load the ColorStateList from an XML file.
        // We'll get it from ContextCompat and use it.
        return ContextCompat.getColorStateList(context, id);
    }

    @NonNull
    private static TypedValue obtainTypedValue() {
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }
        return tv;
    }

    @Nullable
    private static ColorStateList loadColorStateListFromXml(Context context, int id) {
        // Only continue if the resource is not a color type value
        if (!isColorTypeValue(context, id)) {
            final Resources r = context.getResources();
            final XmlResourceParser parser = r.getXml(id);
            try {
                return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
            } catch (Exception e) {
                // fall through and report that no list could be loaded
            }
        }

        return null;
    }

    private static boolean isColorTypeValue(@NonNull Context context, @ColorRes int id) {
        // Check whether the resource resolves to a color int value
        final Resources r = context.getResources();
        final TypedValue value = obtainTypedValue();
        // resolveRefs is true so a reference to a color is followed down to its final value type.
        r.getValue(id, value, true);
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    /**
     * Return a drawable object associated with a particular resource ID.
     *
     * @param id The desired resource identifier.
     * @return Drawable An object that can be used to draw this resource.
     */
    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int id) {
        return AppCompatDrawableManager.get().getDrawable(context, id);
    }

    private static class ColorCacheEntry {

        final ColorStateList colors;
        final Configuration configuration;

        ColorCacheEntry(@NonNull ColorStateList colors, @NonNull Configuration configuration) {
            this.colors = colors;
            this.configuration = configuration;
        }

    }

}
