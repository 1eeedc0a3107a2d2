package org.fenrovia;

/**
 * Mutable int holder, used for parse offsets.
 */
public class Int {
    public int val;

    public Int(int val) {
        this.val = val;
    }

    public static boolean isU8(int v) {
        return v >= 0 && v <= 0xFF;
    }

    public static boolean isU16(int v) {
        return v >= 0 && v <= 0xFFFF;
    }
}
