package com.bralavo.pro;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.Arrays;

/**
 * This class serves as a base
 * for custom attribute objects;
 * it contains the basic implementation for mapping
 * keys to attributes and provides the index lookup
 * which is needed by the reader methods of the
 * implementing classes.
 * <p/>
 * Simply get the attribute object whenever it is needed
 * and supply its reader methods with the TypedArray object.
 * If the attributes are set, they will return with the
 * user-specified values; otherwise the values will be the
 * defaults as defined by the reader method.
 */
public abstract class AttributeMapper
{
    /**
     * Maps each key to the name of its attribute
     */
    private final SparseArray<String> names;

    private final SparseIntArray indexMap, intMappings;

    private int[] indices;

    /**
     * Constructor. Will call addStringMappings and
     * addIntMappings to fill the key maps, then builds the index
     */
    AttributeMapper()
    {
        // Subclass overrides run here, before the subclass's own instance fields are set, so they
        // may use only the passed map and static data.
        final SparseArray<String> stringMap = new SparseArray<String>();
        final SparseIntArray intMap = new SparseIntArray();
        this.addStringMappings(stringMap);
        this.addIntMappings(intMap);

        if (stringMap.size() == 0 && intMap.size() == 0)
            throw new IllegalStateException("Attributes mappings may not be empty!!!");

        names = stringMap;
        intMappings = intMap;
        indexMap = new SparseIntArray();
        // One slot per mapping; buildIndex() fills every slot, string mappings first, then
        // framework ids.
        indices = new int[names.size() + intMap.size()];
        this.buildIndex();
    }

    // resolves all attributes, sorts them and stores each key's position in the sorted array
    private void buildIndex()
    {
        final int[] array = indices;
        final SparseIntArray map = new SparseIntArray();
        int counter = 0;

        for (int i = 0; i < names.size(); i++)
        {
            final int key = names.keyAt(i);
            final int index = DisplayUtils.getAttrResourceId(names.valueAt(i));

            map.put(key, index);
            array[counter++] = index;
        }

        for (int i = 0; i < intMappings.size(); i++)
        {
            final int key = intMappings.keyAt(i);
            final int index = intMappings.valueAt(i);

            map.put(key, index);
            array[counter++] = index;
        }

        // Example: keys 1000→30, 1001→10, 1100→20 sort to [10, 20, 30], so getIndex(1000) is 2.
        Arrays.sort(array);

        for (int i = 0; i < map.size(); i++)
        {
            final int key = map.keyAt(i);
            final int index = map.valueAt(i);

            // If two keys name the same attribute id, both get the same matching position.
            final int idx = Arrays.binarySearch(array, index);
            indexMap.put(key, idx);
        }
    }

    /**
     * This is the method internally invoked by the
     * constructor to gather the data in which the
     * string-int array will consist. Users shall call
     * the put() method of the array with the integer
     * constant and the string counterpart as the
     * attribute-name
     *
     * @param mappings The array to fill
     */
    void addStringMappings(SparseArray<String> mappings)
    {

    }

    // fills the map of keys to framework attribute ids
    void addIntMappings(SparseIntArray mappings)
    {

    }

    /**
     * Every key a reader passes must be registered; SparseIntArray.get() yields 0 for an unknown
     * key.
     */
    public int getIndex(final int key)
    {
        return indexMap.get(key);
    }

    /**
     * Returns the internal array, not a copy; reordering it would invalidate every stored
     * position.
     */
    public int[] getIndices()
    {
        return indices;
    }
}
