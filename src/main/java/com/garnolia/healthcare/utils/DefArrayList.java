/*
 * A list of strings that reports at least its initial capacity as its size and returns the index
 * as text for any slot that is empty or past the stored items.
 */
package com.garnolia.healthcare.utils;

import java.util.ArrayList;

public class DefArrayList extends ArrayList<String> {
    int size;

    public DefArrayList(int initialCapacity) {
        super(initialCapacity);
        size = 0;
        if(initialCapacity > -1) size = initialCapacity;
    }
    @Override
    public String get(int index) {
        String val = null;
        try {
            if(super.size() > index) val = super.get(index);
        } catch (IndexOutOfBoundsException ignored) {}
        // For example, new DefArrayList(3) with nothing added has size 3 and get(1) returns "1".
        if(val == null) val = String.valueOf(index);
        return val;
    }

    @Override
    public int size() {
        int size = super.size();
        if(this.size > size) size = this.size;
        return size;
    }
}
