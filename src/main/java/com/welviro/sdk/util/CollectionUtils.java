package com.welviro.sdk.util;

import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class CollectionUtils
{
    /**
     * Returns an {@link ArrayList} containing the same data
     * currently stored in the source {@link List} provided. If
     * {@code}list{@code} already is an {@code}ArrayList{@code},
     * it is returned itself; if it is null, a new empty
     * {@code}ArrayList{@code} is returned.
     * @param list The List from which to derive the ArrayList
     * @return An ArrayList containing the same data as list
     */
    public static <T> ArrayList<T> asArrayList(List<T> list)
    {
        if(list == null)
        {
            return new ArrayList<T>();
        }
        else if(list instanceof ArrayList)
        {
            // No copy is made in this case: changes to the returned list also affect the caller's
            // list.
            return (ArrayList<T>)list;
        }

        // Any other List, including an unmodifiable one, is copied into a new mutable ArrayList.
        return new ArrayList<T>(list);
    }

    /**
     * Determines if a {@link java.util.Collection} has items
     * @param collection The collection to check
     * @return True if the collection has items, false otherwise
     */
    public static boolean hasItems(Collection<?> collection)
    {
        return (collection != null
                && 0 < collection.size());
    }

    /**
     * Determines whether a given {@code}Map{@code} has items
     * @param map The {@code}Map{@code} collection to check
     * @return True if the collection has items, false otherwise
     */
    public static boolean hasItems(Map<?, ?> map)
    {
        return map != null
                && map.size() > 0;
    }

    /**
     * Determines whether a given {@link java.util.Collection} is empty.
     * @param collection The {@code}Collection{@code} collection to check
     * @return True if the specified collection is null or empty
     */
    public static boolean isEmpty(Collection<?> collection)
    {
        return !hasItems(collection);
    }

    /**
     * Determines whether the provided {@code}Map{@code} is empty
     * @param map The {@code}Map{@code} to check
     * @return True if the {@code}Map{@code} is null or empty
     */
    public static boolean isEmpty(Map<?, ?> map)
    {
        return !hasItems(map);
    }

    /**
     * Returns the item count for a {@link java.util.Collection}
     * @param collection The {@link java.util.Collection} to check
     * @return The item count of {@code}collection{@code}. If
     * {@code}collection{@code} is null, the result will be 0.
     */
    public static int itemCount(Collection<?> collection)
    {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Updates an {@link ArrayAdapter} with the specified
     * {@link java.util.Collection} of items. The contents
     * of the {@link ArrayAdapter} are first cleared. Then,
     * the {@code}items{@code} are added all together.
     * @param arrayAdapter The {@link ArrayAdapter} to update
     * @param items The {@link java.util.Collection} of items
     * with which to populate the {@code}arrayAdapter{@code}.
     */
    public static <T> void setArrayAdapterItems( ArrayAdapter<T> arrayAdapter, Collection<T> items)
    {
        arrayAdapter.clear();
        // ArrayAdapter.addAll with a null collection will fail, and the adapter has already been
        // cleared by then.
        arrayAdapter.addAll(items);
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items)
    {
        // The result is always a new mutable list, even for a null or empty varargs array.
        ArrayList<T> results = new ArrayList<>();
        if(items != null)
        {
            Collections.addAll(results, items);
        }
        return results;
    }

    public static <T> List<T> mergedList(Collection<T> one, Collection<T> two)
    {
        // Null or empty inputs are skipped; duplicates are kept, and the order of one comes before
        // two.
        List<T> joined = new ArrayList<T>();

        if(hasItems(one))
        {
            joined.addAll(one);
        }

        if(hasItems(two))
        {
            joined.addAll(two);
        }

        return joined;
    }

    public static String toCommaDelimitedString(Collection<?> items)
    {
        StringBuilder builder = new StringBuilder();
        if(items != null)
        {
            boolean addedItem = false;
            for(Object item : items)
            {
                // Null items are skipped without leaving an empty slot, so no ",," appears; an
                // empty or null collection yields "".
                if(item == null) continue;
                if(addedItem)
                {
                    builder.append(',');
                }

                builder.append(item.toString());
                addedItem = true;
            }
        }
        return builder.toString();
    }
}
