/*
 * Holds a growable byte string as a backing array plus a used length: only the first size bytes
 * count, and the array may be longer. Appends grow the array through ensure, readers check bounds
 * through check and throw Ex when out of range, and slices and clones copy bytes into a new
 * object. getDataRef trims the array to size and hands it out, so the static big-endian helpers
 * and cipher code can read and write it in place.
 */
package org.fenrovia;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Growable byte string. Every getter returns bytes as unsigned ints.
 */
public class Binary {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Capacity may exceed size after growth or clear; bytes past size are left over and are never
     * read by the getters.
     */
    private byte[] data = new byte[0];
    private int size;

    public Binary() {
    }

    /**
     * @param hex hex digits in either case, spaces allowed
     */
    public Binary(String hex) {
        String s = hex.replace(" ", "");
        // Spaces are removed first, so "0102 03" gives three bytes; an odd digit count or any
        // non-hex character throws Ex.
        Ex.MUST(s.length() % 2 == 0, "Binary: odd length of hex string");
        data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) ((hexDigit(s.charAt(2 * i)) << 4) | hexDigit(s.charAt(2 * i + 1)));
        }
        size = data.length;
    }

    private static int hexDigit(char c) {
        int d = Character.digit(c, 16);
        Ex.MUST(d >= 0, "Binary: wrong hex char '" + c + "'");
        return d;
    }

    public static Binary Bin() {
        return new Binary();
    }

    public static Binary Bin(String hex) {
        return new Binary(hex);
    }

    /**
     * @return n zero bytes
     */
    public static Binary Bin(int n) {
        return new Binary().resize(n);
    }

    /**
     * @return value big-endian in len bytes
     */
    public static Binary Num_Bin(int value, int len) {
        Binary b = Bin(len);
        // Only the low four bytes of value can be written. For len 6 and value 0x01020304 the
        // result is 000001020304; for len 2 the top bytes are dropped and the result is 0304.
        for (int i = 0; i < len && i < 4; i++) {
            b.data[len - 1 - i] = (byte) (value >>> (8 * i));
        }
        return b;
    }

    private void ensure(int capacity) {
        if (data.length < capacity) {
            data = Arrays.copyOf(data, Math.max(capacity, 2 * data.length));
        }
    }

    // ---------------------------------------------------------------- appending

    public Binary add(int b) {
        ensure(size + 1);
        // Only the low eight bits of b are kept, which addU16 and addInt rely on when they pass
        // shifted values.
        data[size++] = (byte) b;
        return this;
    }

    public Binary add(Binary bin) {
        int n = bin.size;
        ensure(size + n);
        System.arraycopy(bin.data, 0, data, size, n);
        size += n;
        return this;
    }

    public Binary addU16(int v) {
        return add(v >> 8).add(v);
    }

    public Binary addInt(int v) {
        return add(v >> 24).add(v >> 16).add(v >> 8).add(v);
    }

    // ---------------------------------------------------------------- reading

    public int size() {
        return size;
    }

    public boolean empty() {
        return size == 0;
    }

    private void check(int off, int len) {
        Ex.MUST(off >= 0 && len >= 0 && off + len <= size, "Binary: index out of range");
    }

    public int get(int i) {
        check(i, 1);
        return data[i] & 0xFF;
    }

    public int getU16(int i) {
        return (get(i) << 8) | get(i + 1);
    }

    public int getU24(int i) {
        return (get(i) << 16) | getU16(i + 1);
    }

    public int getIntBE(int i) {
        check(i, 4);
        return getIntBE(data, i);
    }

    /**
     * @return the whole content as an unsigned big-endian number
     */
    public long asNum() {
        // Each byte shifts the previous ones up, so 01 02 gives 0x0102; past eight bytes the
        // leading ones are shifted out of the long.
        long v = 0;
        for (int i = 0; i < size; i++) {
            v = (v << 8) | (data[i] & 0xFF);
        }
        return v;
    }

    /**
     * @return upper case hex without spaces
     */
    public String Hex() {
        StringBuilder sb = new StringBuilder(2 * size);
        for (int i = 0; i < size; i++) {
            sb.append(Character.toUpperCase(Character.forDigit((data[i] >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(data[i] & 0xF, 16)));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- copies

    public Binary slice(int off, int len) {
        check(off, len);
        Binary b = new Binary();
        // The copy owns new storage exactly len long, so changes to the slice never reach this
        // object.
        b.data = Arrays.copyOfRange(data, off, off + len);
        b.size = len;
        return b;
    }

    public Binary first(int n) {
        return slice(0, n);
    }

    public Binary last(int n) {
        return slice(size - n, n);
    }

    @Override
    public Binary clone() {
        return slice(0, size);
    }

    // ---------------------------------------------------------------- in place

    public void clear() {
        // Storage is kept, so later appends overwrite the old bytes.
        size = 0;
    }

    public Binary resize(int n) {
        return resize(n, 0);
    }

    /**
     * New bytes get fill.
     */
    public Binary resize(int n, int fill) {
        ensure(n);
        // Fill is written from the old size, so shrinking to 2 and growing back to 4 turns the
        // dropped bytes into fill rather than restoring them.
        if (n > size) {
            Arrays.fill(data, size, n, (byte) fill);
        }
        size = n;
        return this;
    }

    /**
     * Copies len bytes of src from srcOff to pos of this.
     */
    public void set(int pos, Binary src, int srcOff, int len) {
        // Both ranges are checked first, so set never grows this object; pos + len must already
        // fit within size.
        src.check(srcOff, len);
        check(pos, len);
        System.arraycopy(src.data, srcOff, data, pos, len);
    }

    /**
     * The content becomes len bytes of src from off.
     */
    public void assign(Binary src, int off, int len) {
        Binary part = src.slice(off, len);
        // This object takes the slice's fresh array, so later changes to src do not show here.
        data = part.data;
        size = len;
    }

    public void setIntBE(int i, int v) {
        check(i, 4);
        setIntBE(data, i, v);
    }

    /**
     * Bit 0 is 0x01, so setBit(0, 7) sets 0x80 in byte 0.
     */
    public void setBit(int byteIdx, int bitIdx) {
        check(byteIdx, 1);
        data[byteIdx] |= (byte) (1 << bitIdx);
    }

    /**
     * Adds 1 to the whole big-endian value, carrying.
     */
    public void increment() {
        for (int i = size - 1; i >= 0; i--) {
            // A byte that wraps to zero carries into the one before it: 00 FF becomes 01 00, and
            // all FF becomes all zero.
            if (++data[i] != 0) {
                return;
            }
        }
    }

    /**
     * The content becomes n random bytes.
     */
    public Binary randomSecure(int n) {
        data = new byte[n];
        RANDOM.nextBytes(data);
        size = n;
        return this;
    }

    /**
     * @return the live storage, exactly size() bytes long
     */
    public byte[] getDataRef() {
        if (data.length != size) {
            // Trimming makes the array length equal size, so callers can use arr.length; writes
            // into the returned array change this object until it next grows.
            data = Arrays.copyOf(data, size);
        }
        return data;
    }

    // ---------------------------------------------------------------- byte array helpers

    public static int getIntBE(byte[] a, int off) {
        return ((a[off] & 0xFF) << 24) | ((a[off + 1] & 0xFF) << 16) | ((a[off + 2] & 0xFF) << 8) | (a[off + 3] & 0xFF);
    }

    public static void setIntBE(byte[] a, int off, int v) {
        for (int i = 0; i < 4; i++) {
            a[off + i] = (byte) (v >>> (24 - 8 * i));
        }
    }

    public static long getLongBE(byte[] a, int off) {
        return ((long) getIntBE(a, off) << 32) | (getIntBE(a, off + 4) & 0xFFFFFFFFL);
    }

    public static void setLongBE(byte[] a, int off, long v) {
        setIntBE(a, off, (int) (v >>> 32));
        setIntBE(a, off + 4, (int) v);
    }

    // ---------------------------------------------------------------- comparing

    /**
     * Same bytes; a String argument is read as hex.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof String) {
            // A String is parsed as hex, so equals("0A0b") matches bytes 0A 0B, and a malformed
            // string throws Ex rather than returning false.
            other = new Binary((String) other);
        }
        if (!(other instanceof Binary)) {
            return false;
        }
        Binary b = (Binary) other;
        return Arrays.equals(data, 0, size, b.data, 0, b.size);
    }

    @Override
    public int hashCode() {
        int h = 1;
        for (int i = 0; i < size; i++) {
            h = 31 * h + data[i];
        }
        return h;
    }

    /**
     * @param mask hex where '?' matches any nibble, e.g. "9F??"; lengths must agree
     */
    public boolean equalsMasked(String mask) {
        String m = mask.replace(" ", "");
        // Each mask character lines up with one digit of the upper-case Hex(), and the mask is
        // upper-cased before comparing, so "9f??" matches 9F00 through 9FFF.
        if (m.length() != 2 * size) {
            return false;
        }
        String hex = Hex();
        for (int i = 0; i < m.length(); i++) {
            char c = m.charAt(i);
            if (c != '?' && Character.toUpperCase(c) != hex.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
