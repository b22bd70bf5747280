/*
 * Builds a string from pieces while keeping each piece, so a caller can find where a piece starts
 * in the joined text and how long it is. strings holds the pieces in order and sb holds their
 * concatenation; append adds to the end of both and appendStart to the front of both, so sb always
 * equals the pieces joined in order.
 */
package com.garnolia.healthcare.utils;

import java.util.LinkedList;

public class StringArray {
    private final LinkedList<String> strings = new LinkedList<>();
    private StringBuilder sb = new StringBuilder();

    public StringArray append(int num)    {
        strings.add(String.valueOf(num));
        sb.append(num);
        return this;
    }

    public StringArray append(float num)    {
        strings.add(String.valueOf(num));
        sb.append(num);
        return this;
    }

    public StringArray append(double num)    {
        strings.add(String.valueOf(num));
        sb.append(num);
        return this;
    }

    public StringArray append(String str)   {
        strings.add(str);
        sb.append(str);
        return this;
    }

    public StringArray appendStart(int num)    {
        strings.addFirst(String.valueOf(num));
        // Rebuilds the builder, so each prepend copies all the text built so far.
        sb = new StringBuilder().append(num).append(sb);
        return this;
    }

    public StringArray appendStart(float num)    {
        strings.addFirst(String.valueOf(num));
        sb = new StringBuilder().append(num).append(sb);
        return this;
    }

    public StringArray appendStart(double num)    {
        strings.addFirst(String.valueOf(num));
        sb = new StringBuilder().append(num).append(sb);
        return this;
    }

    public StringArray appendStart(String str)   {
        strings.addFirst(str);
        sb = new StringBuilder(str).append(sb);
        return this;
    }

    /**
     * Sums the lengths of the earlier pieces; LinkedList.get walks the list, so the cost grows
     * with the square of the index. For "12", "/", "80", pos(2) is 3, and an out-of-range index
     * such as pos(5) returns the total length, 5.
     */
    public int pos (int pos)  {
        if (pos < 0 || pos >= strings.size())    {
            return sb.length();
        }
        int ret = 0;
        for (int i = 0; i < pos; i++)   {
            ret += length(i);
        }

        return ret;
    }

    public int length() {
        return sb.length();
    }

    /**
     * Out-of-range indexes give 0 rather than an exception.
     */
    public int length(int pos)  {
        if (pos < 0 || pos >= strings.size())    {
            return 0;
        }

        return strings.get(pos).length();
    }

    /**
     * Unlike pos and length, an invalid index throws IndexOutOfBoundsException.
     */
    public String get(int pos)   {
        return strings.get(pos);
    }

    public int size() {
        return strings.size();
    }

    @Override
    public String toString()    {
        return sb.toString();
    }
}
