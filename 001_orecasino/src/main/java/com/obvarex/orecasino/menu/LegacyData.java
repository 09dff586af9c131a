/*
 * Describes a fixed-size block of int properties addressed by slot 0 to getCount() - 1, with Array
 * keeping them in a plain zero-filled int array.
 */
package com.obvarex.orecasino.menu;

public interface LegacyData {
    int get(int slot);
    void set(int slot, int value);
    int getCount();

    final class Array implements LegacyData {
        private final int[] values;

        public Array(int count) { values = new int[count]; }
        @Override public int get(int slot) { return values[slot]; }
        @Override public void set(int slot, int value) { values[slot] = value; }
        @Override public int getCount() { return values.length; }
    }
}
