/*
 * Hands out one shared attribute mapper per class, keyed by class name, so each index is built
 * once. Soft references let the garbage collector drop instances under memory pressure; the next
 * call then builds a new one.
 */
package com.bralavo.pro;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Keeps one instance per attribute class,
 * held by soft references.
 */
@SuppressWarnings("unchecked")
public final class InstanceCache
{
    private static final HashMap<String, SoftReference<AttributeMapper>> cache;

    static
    {
        cache = new HashMap<String, SoftReference<AttributeMapper>>();
    }

    public static <T extends AttributeMapper> T getInstance(final Class<T> type)
    {
        final String key = type.getName();
        final SoftReference<AttributeMapper> ref = cache.get(key);

        AttributeMapper instance = ref != null ? ref.get() : null;

        if (instance == null)
        {
            try
            {
                instance = type.newInstance();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // A failed creation leaves the cache unchanged and returns null, so the next call
            // tries again.
            if (instance != null)
                cache.put(key, new SoftReference<AttributeMapper>(instance));
        }

        return (T) instance;
    }
}
