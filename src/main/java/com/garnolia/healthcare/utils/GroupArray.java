/*
 * Stores an ordered list of start/end pairs and tracks the lowest and highest indexes whose value
 * is non-negative; -1 or below marks an empty slot. add appends an entry and may raise the last
 * valid index. set and reset change an entry in place and may also lower the first valid index.
 * Neither index moves back when an entry is later set below zero, and both stay null until a
 * non-negative value arrives.
 */
package com.garnolia.healthcare.utils;

import java.util.ArrayList;

public class GroupArray {

    private Integer lastValidGroup = null;
    private Integer firstValidGroup = null;

    public static class Group {
        private Integer start;
        private Integer end;

        public Group(Integer start) {
            // Chained assignment gives a one-point group whose end equals its start.
            this.start = end = start;
        }

        public Group(Integer start, Integer end) {
            this.start = start;
            this.end = end;
        }

        private void setStart(Integer start) {
            this.start = start;
        }

        private void setEnd(Integer end) {
            this.end = end;
        }

        public Integer getStart() {
            return start;
        }

        public Integer getEnd() {
            return end;
        }

        @Override
        public String toString() {
            return "{[start]:" + start + ", [end]:" + end + "}";
        }


    }

    protected final ArrayList<Group> arrayList;

    public GroupArray() {
        arrayList = new ArrayList<Group>();
    }

    public boolean add(Integer val) {
        boolean ret = arrayList.add(new Group(val));
        int size = arrayList.size();
        // The new entry has the highest index, so any non-negative value makes it the last valid
        // one. For example, add(5), add(-1), add(3) leave it at 0, then 0, then 2.
        if ((val > -1) && ((lastValidGroup == null) || (lastValidGroup < (size -1)))) {
            lastValidGroup = size -1;
        }
        return ret;
    }

    public boolean add(Integer start, Integer end) {
        boolean ret = arrayList.add(new Group(start, end));
        int size = arrayList.size();
        if ((start > -1) && ((lastValidGroup == null) || (lastValidGroup < (size -1)))) {
            lastValidGroup = size -1;
        }

        return ret;
    }

    public Integer get(int index) {
        return getStart(index);
    }

    public Integer getStart(int index) {
        return getGroup(index).getStart();
    }

    public Integer getEnd(int index) {
        return getGroup(index).getEnd();
    }

    public Group getGroup(int index) {
        return arrayList.get(index);
    }

    /**
     * Shortcut that writes the start value.
     */
    public void set(int index, int val) {
        set(index, val, true);
    }

    /**
     * reset true writes start and false writes end. Either way, a non-negative val updates both
     * validity indexes, so a valid end alone can mark an entry valid.
     */
    public void set(int index, int val, boolean reset) {
        if (reset) {
            arrayList.get(index).setStart(val);
        } else {
            arrayList.get(index).setEnd(val);
        }

        if ((val > -1) && ((lastValidGroup == null) || (lastValidGroup < index))) {
            lastValidGroup = index;
        }

        // With the first valid index at 4, set(2, 7) lowers it to 2, while set(6, 7) leaves it at
        // 4 and raises the last valid index to 6.
        if ((val > -1) && ((firstValidGroup == null) || (firstValidGroup > index))) {
            firstValidGroup = index;
        }

    }

    /**
     * Only start decides validity here; end is written regardless.
     */
    public void set(int index, int start, int end) {
        Group group = arrayList.get(index);

        group.setStart(start);
        group.setEnd(end);

        if ((start > -1) && ((lastValidGroup == null) || (lastValidGroup < index))) {
            lastValidGroup = index;
        }

        if ((start > -1) && ((firstValidGroup == null) || (firstValidGroup > index))) {
            firstValidGroup = index;
        }

    }

    /**
     * Unlike set, this replaces the Group object itself, so a Group fetched earlier through
     * getGroup keeps its old values.
     */
    public void reset(int index, int start, int end) {
        arrayList.set(index, new Group(start, end));
        if ((start > -1) && ((lastValidGroup == null) || (lastValidGroup < index))) {
            lastValidGroup = index;
        }

        if ((start > -1) && ((firstValidGroup == null) || (firstValidGroup > index))) {
            firstValidGroup = index;
        }
    }

    public int size() {
        return arrayList.size();
    }

    @Override
    public String toString() {
        // Starts from Object's class-name-and-hash string, then lists only the entries whose start
        // is non-negative, each with its index.
        String ret = super.toString();

        int size = size();

        ret += "size : " + size + "\n";
        ret += "{\n";
        for (int i = 0; i < size; i++) {
            Group item = arrayList.get(i);
            if (item.getStart().intValue() > -1) {
                ret += "    ";
                ret += "[" + i + "]";
                ret += item;
                ret+= "\n";
            }
        }
        ret += "}";

        return ret;
    }

    public Integer getLastValidIndex() {
        return  lastValidGroup;
    }

    public Integer getFirstValidIndex() {
        return firstValidGroup;
    }

}
