/*
 * Encrypts and decrypts 16-byte blocks in place with a 32-byte key. The byte substitution and the
 * linear mixing step are merged into precomputed lookup tables. The static block builds the
 * inverse substitution, the per-byte tables LS and LS_INV, and the 32 round constants once, using
 * the byte-level routines applyL, applyLInv and calcC. setKey expands the key into ten 128-bit
 * round keys, each held as a hi/lo pair of longs, and derives a variant for decryption.
 * encryptBlock and decryptBlock then treat the block as two big-endian longs and transform it
 * through applyTable.
 */
package org.fenrovia.crypt.blockcipher;

import java.util.Arrays;

import org.fenrovia.Binary;
import org.fenrovia.Ex;

/**
 * Implements {@link BlockCipher} on base of the "Kuznyechik" algorithm
 */

public class Kuznyechik extends BlockCipher {
    private static final int BLOCK_SIZE = 16;
    private static final int KEY_SIZE = 32;

    /**
     * Indexed by an input byte taken as unsigned 0..255, so every reader masks with 0xFF first.
     */
    public static final byte[] PI = { //Substitution table
        (byte) 0xFC, (byte) 0xEE, (byte) 0xDD, (byte) 0x11, (byte) 0xCF, (byte) 0x6E, (byte) 0x31, (byte) 0x16,
        (byte) 0xFB, (byte) 0xC4, (byte) 0xFA, (byte) 0xDA, (byte) 0x23, (byte) 0xC5, (byte) 0x04, (byte) 0x4D,
        (byte) 0xE9, (byte) 0x77, (byte) 0xF0, (byte) 0xDB, (byte) 0x93, (byte) 0x2E, (byte) 0x99, (byte) 0xBA,
        (byte) 0x17, (byte) 0x36, (byte) 0xF1, (byte) 0xBB, (byte) 0x14, (byte) 0xCD, (byte) 0x5F, (byte) 0xC1,
        (byte) 0xF9, (byte) 0x18, (byte) 0x65, (byte) 0x5A, (byte) 0xE2, (byte) 0x5C, (byte) 0xEF, (byte) 0x21,
        (byte) 0x81, (byte) 0x1C, (byte) 0x3C, (byte) 0x42, (byte) 0x8B, (byte) 0x01, (byte) 0x8E, (byte) 0x4F,
        (byte) 0x05, (byte) 0x84, (byte) 0x02, (byte) 0xAE, (byte) 0xE3, (byte) 0x6A, (byte) 0x8F, (byte) 0xA0,
        (byte) 0x06, (byte) 0x0B, (byte) 0xED, (byte) 0x98, (byte) 0x7F, (byte) 0xD4, (byte) 0xD3, (byte) 0x1F,
        (byte) 0xEB, (byte) 0x34, (byte) 0x2C, (byte) 0x51, (byte) 0xEA, (byte) 0xC8, (byte) 0x48, (byte) 0xAB,
        (byte) 0xF2, (byte) 0x2A, (byte) 0x68, (byte) 0xA2, (byte) 0xFD, (byte) 0x3A, (byte) 0xCE, (byte) 0xCC,
        (byte) 0xB5, (byte) 0x70, (byte) 0x0E, (byte) 0x56, (byte) 0x08, (byte) 0x0C, (byte) 0x76, (byte) 0x12,
        (byte) 0xBF, (byte) 0x72, (byte) 0x13, (byte) 0x47, (byte) 0x9C, (byte) 0xB7, (byte) 0x5D, (byte) 0x87,
        (byte) 0x15, (byte) 0xA1, (byte) 0x96, (byte) 0x29, (byte) 0x10, (byte) 0x7B, (byte) 0x9A, (byte) 0xC7,
        (byte) 0xF3, (byte) 0x91, (byte) 0x78, (byte) 0x6F, (byte) 0x9D, (byte) 0x9E, (byte) 0xB2, (byte) 0xB1,
        (byte) 0x32, (byte) 0x75, (byte) 0x19, (byte) 0x3D, (byte) 0xFF, (byte) 0x35, (byte) 0x8A, (byte) 0x7E,
        (byte) 0x6D, (byte) 0x54, (byte) 0xC6, (byte) 0x80, (byte) 0xC3, (byte) 0xBD, (byte) 0x0D, (byte) 0x57,
        (byte) 0xDF, (byte) 0xF5, (byte) 0x24, (byte) 0xA9, (byte) 0x3E, (byte) 0xA8, (byte) 0x43, (byte) 0xC9,
        (byte) 0xD7, (byte) 0x79, (byte) 0xD6, (byte) 0xF6, (byte) 0x7C, (byte) 0x22, (byte) 0xB9, (byte) 0x03,
        (byte) 0xE0, (byte) 0x0F, (byte) 0xEC, (byte) 0xDE, (byte) 0x7A, (byte) 0x94, (byte) 0xB0, (byte) 0xBC,
        (byte) 0xDC, (byte) 0xE8, (byte) 0x28, (byte) 0x50, (byte) 0x4E, (byte) 0x33, (byte) 0x0A, (byte) 0x4A,
        (byte) 0xA7, (byte) 0x97, (byte) 0x60, (byte) 0x73, (byte) 0x1E, (byte) 0x00, (byte) 0x62, (byte) 0x44,
        (byte) 0x1A, (byte) 0xB8, (byte) 0x38, (byte) 0x82, (byte) 0x64, (byte) 0x9F, (byte) 0x26, (byte) 0x41,
        (byte) 0xAD, (byte) 0x45, (byte) 0x46, (byte) 0x92, (byte) 0x27, (byte) 0x5E, (byte) 0x55, (byte) 0x2F,
        (byte) 0x8C, (byte) 0xA3, (byte) 0xA5, (byte) 0x7D, (byte) 0x69, (byte) 0xD5, (byte) 0x95, (byte) 0x3B,
        (byte) 0x07, (byte) 0x58, (byte) 0xB3, (byte) 0x40, (byte) 0x86, (byte) 0xAC, (byte) 0x1D, (byte) 0xF7,
        (byte) 0x30, (byte) 0x37, (byte) 0x6B, (byte) 0xE4, (byte) 0x88, (byte) 0xD9, (byte) 0xE7, (byte) 0x89,
        (byte) 0xE1, (byte) 0x1B, (byte) 0x83, (byte) 0x49, (byte) 0x4C, (byte) 0x3F, (byte) 0xF8, (byte) 0xFE,
        (byte) 0x8D, (byte) 0x53, (byte) 0xAA, (byte) 0x90, (byte) 0xCA, (byte) 0xD8, (byte) 0x85, (byte) 0x61,
        (byte) 0x20, (byte) 0x71, (byte) 0x67, (byte) 0xA4, (byte) 0x2D, (byte) 0x2B, (byte) 0x09, (byte) 0x5B,
        (byte) 0xCB, (byte) 0x9B, (byte) 0x25, (byte) 0xD0, (byte) 0xBE, (byte) 0xE5, (byte) 0x6C, (byte) 0x52,
        (byte) 0x59, (byte) 0xA6, (byte) 0x74, (byte) 0xD2, (byte) 0xE6, (byte) 0xF4, (byte) 0xB4, (byte) 0xC0,
        (byte) 0xD1, (byte) 0x66, (byte) 0xAF, (byte) 0xC2, (byte) 0x39, (byte) 0x4B, (byte) 0x63, (byte) 0xB6
    };
    /**
     * Filled in the static block so that PI_INV[PI[x] & 0xFF] == x for each x.
     */
    public static final byte[] PI_INV = new byte[256]; //Inverted substitution table
    /**
     * Weights of the 16 block bytes in ell; the last weight is 1, and applyLInv relies on that to
     * recover a dropped byte.
     */
    private static final int[] L_COEFS = new int[]{148, 32, 133, 16, 194, 192, 1, 251, 1, 192, 194, 16, 133, 32, 148, 1};
    /**
     * LS[i][x] holds, as big-endian hi and lo longs, L applied to a block that is zero except for
     * PI[x] at byte i; because L is linear over XOR, XORing LS[i][b_i] over all 16 bytes gives
     * L(S(b)).
     */
    private static final long[][][] LS = new long[16][256][2]; //Lookup table for L(S())
    private static final long[][][] LS_INV = new long[16][256][2]; //Lookup table for L^-1(S^-1())
    /**
     * Constant n (counted from 1) is stored at C[2(n-1)] and C[2(n-1)+1].
     */
    private static final long[] C = new long[64];

    private long[] encKeys;
    /**
     * The first and last keys equal encKeys; the eight middle keys already have L^-1 applied, so
     * decryptBlock can keep its state in the L^-1 domain.
     */
    private final long[] decKeys = new long[20];
    /**
     * Scratch 128-bit state written by setKey, encryptBlock and decryptBlock, so calls on one
     * instance must not overlap.
     */
    private final long[] s = new long[2];

    static {
        // Must run before the loop below, which reads PI_INV.
        for (int x = 0; x < 256; x++) {
            PI_INV[PI[x] & 0xFF] = (byte) x;
        }

        final byte[] buf = new byte[16];
        for (int i = 0; i < 16; i++) {
            for (int x = 0; x < 256; x++) {
                // buf is cleared for every entry because applyL and applyLInv rewrite it in place.
                Arrays.fill(buf, (byte) 0);
                buf[i] = PI[x];
                applyL(buf);
                LS[i][x][0] = Binary.getLongBE(buf, 0);
                LS[i][x][1] = Binary.getLongBE(buf, 8);

                Arrays.fill(buf, (byte) 0);
                buf[i] = PI_INV[x];
                applyLInv(buf);
                LS_INV[i][x][0] = Binary.getLongBE(buf, 0);
                LS_INV[i][x][1] = Binary.getLongBE(buf, 8);
            }
        }

        // 32 constants cover the 4 passes of 8 steps in calcRoundKeys.
        for (int i = 1; i <= 32; i++) {
            byte[] c = calcC(i);
            C[2 * (i - 1)] = Binary.getLongBE(c, 0);
            C[2 * (i - 1) + 1] = Binary.getLongBE(c, 8);
        }
    }

    public Kuznyechik() {
        this(Binary.Bin(KEY_SIZE));
    }

    public Kuznyechik(final Binary key) {
        super.initialize(BLOCK_SIZE);
        setKey(key);
    }

    @Override
    public Kuznyechik clone() {
        // The new instance rebuilds its own round-key arrays and scratch state from the stored key
        // copy.
        return new Kuznyechik(key);
    }

    @Override
    public String getAlgName() {
        return "Kuznyechik";
    }

    @Override
    public Binary generateKey() {
        final Binary k = new Binary().randomSecure(KEY_SIZE);
        setKey(k);
        return k;
    }

    /**
     * @param key KEY_SIZE size binary
     */
    @Override
    public void setKey(final Binary key) {
        Ex.MUST(key.size() == KEY_SIZE, "Invalid key size");
        this.key = key.clone();

        encKeys = calcRoundKeys(key);

        decKeys[0] = encKeys[0];
        decKeys[1] = encKeys[1];
        // For keys 2..9 (long pairs 2..17), applyLInvByTable gives L^-1(k): it substitutes with
        // PI, and the LS_INV table undoes that with PI_INV before applying L^-1.
        for (int i = 2; i < 18; i += 2) {
            s[0] = encKeys[i];
            s[1] = encKeys[i + 1];
            applyLInvByTable(s);
            decKeys[i] = s[0];
            decKeys[i + 1] = s[1];
        }
        // Key 10 is XORed in decryptBlock before any inverse layer, so it is used unchanged.
        decKeys[18] = encKeys[18];
        decKeys[19] = encKeys[19];
    }

    public static long[] calcRoundKeys(final Binary key) {
        Ex.MUST(key.size() == KEY_SIZE, "Invalid key size");

        byte[] k = key.getDataRef();
        // Key bytes 0..15 form the running half a1 and bytes 16..31 form a0.
        long a1Hi = Binary.getLongBE(k, 0);
        long a1Lo = Binary.getLongBE(k, 8);
        long a0Hi = Binary.getLongBE(k, 16);
        long a0Lo = Binary.getLongBE(k, 24);

        final long[] keys = new long[20];
        long[] t = new long[2];

        // Each pass stores the current pair as two round keys and then runs eight Feistel steps.
        // The break after the fifth store yields exactly 20 longs, and it keeps the constant index
        // inside C, since a sixth pass would need indices up to 79.
        for (int i = 0; ; i++) {
            keys[4 * i] = a1Hi;
            keys[4 * i + 1] = a1Lo;
            keys[4 * i + 2] = a0Hi;
            keys[4 * i + 3] = a0Lo;
            if (i == 4) break;

            for (int j = 0; j < 8; j++) {
                // Steps use the constants 1..32 in order: pass i=1, step j=3 gives c=22, which is
                // the pair for constant 12.
                final int c = 2 * (8 * i + j);
                t[0] = a1Hi ^ C[c];
                t[1] = a1Lo ^ C[c + 1];
                applyTable(LS, t);

                // The new a1 is L(S(a1 ^ C)) ^ a0, and the old a1 moves into a0.
                final long hi = t[0] ^ a0Hi;
                final long lo = t[1] ^ a0Lo;
                a0Hi = a1Hi;
                a0Lo = a1Lo;
                a1Hi = hi;
                a1Lo = lo;
            }
        }

        return keys;
    }

    @Override
    public void encryptBlock(final Binary block) {
        Ex.MUST(block.size() == BLOCK_SIZE, "Incorrect block size");
        // Works on the Binary's own array, so the block is encrypted in place.
        byte[] arr = block.getDataRef();

        s[0] = Binary.getLongBE(arr, 0);
        s[1] = Binary.getLongBE(arr, 8);

        // Nine rounds XOR keys 1..9 and then apply the combined S and L table; key 10 is XORed at
        // the end without a transform.
        for (int i = 0; i < 18; i += 2) {
            s[0] ^= encKeys[i];
            s[1] ^= encKeys[i + 1];
            applyTable(LS, s);
        }
        Binary.setLongBE(arr, 0, s[0] ^ encKeys[18]);
        Binary.setLongBE(arr, 8, s[1] ^ encKeys[19]);
    }

    @Override
    public void decryptBlock(final Binary block) {
        Ex.MUST(block.size() == BLOCK_SIZE, "Incorrect block size");

        byte[] arr = block.getDataRef();
        // Undoes the final key XOR, and the next call moves the state into the L^-1 domain.
        s[0] = Binary.getLongBE(arr, 0) ^ decKeys[18];
        s[1] = Binary.getLongBE(arr, 8) ^ decKeys[19];

        applyLInvByTable(s);
        // By linearity, L^-1(S^-1(u)) ^ L^-1(K) equals L^-1(S^-1(u) ^ K), so each pass needs a
        // single table lookup. The passes use keys 9 down to 2.
        for (int i = 16; i > 0; i -= 2) {
            applyTable(LS_INV, s);
            s[0] ^= decKeys[i];
            s[1] ^= decKeys[i + 1];
        }

        // The state is now L^-1 of a value that still needs S^-1 and key 1, so only the inverse
        // substitution and the untransformed first key remain.
        Binary.setLongBE(arr, 0, subBytes(s[0], PI_INV) ^ decKeys[0]);
        Binary.setLongBE(arr, 8, subBytes(s[1], PI_INV) ^ decKeys[1]);
    }

    /**
     * Block bytes 0..7 are read from hi and bytes 8..15 from lo, at shift 56-8i (i=0 is the top
     * byte). XORing the 16 selected table rows gives the transformed block.
     */
    private static void applyTable(final long[][][] table, long[] s) {
        final long hi = s[0];
        final long lo = s[1];

        long rHi = 0;
        long rLo = 0;
        for (int i = 0; i < 8; i++) {
            final int shift = 56 - 8 * i;
            long[] v = table[i][(int) (hi >>> shift) & 0xFF];
            rHi ^= v[0];
            rLo ^= v[1];

            v = table[8 + i][(int) (lo >>> shift) & 0xFF];
            rHi ^= v[0];
            rLo ^= v[1];
        }

        s[0] = rHi;
        s[1] = rLo;
    }

    private static void applyLInvByTable(long[] s) {
        s[0] = subBytes(s[0], PI);
        s[1] = subBytes(s[1], PI);
        applyTable(LS_INV, s);
    }

    /**
     * Each of the eight bytes is replaced in its own position; the & 0xFF stops a negative table
     * byte from sign-extending over the higher bytes.
     */
    private static long subBytes(final long x, byte[] sbox) {
        long r = 0;
        for (int shift = 56; shift >= 0; shift -= 8) {
            r |= (long) (sbox[(int) (x >>> shift) & 0xFF] & 0xFF) << shift;
        }
        return r;
    }

    /**
     * @return Multiplication in GF(2^8) modulo x^8 + x^7 + x^6 + x + 1
     */
    public static int mulGF(int a, int b) {
        // Shift-and-add: a is doubled each step, and when bit 8 appears, XORing 451 (0x1C3, the
        // modulus including its x^8 bit) clears it. Example: mulGF(0x80, 2) doubles a to 0x100,
        // reduces it to 0xC3, and then adds it on b's next bit, giving 0xC3.
        int p = 0;

        while (b != 0) {
            if ((b & 1) != 0) p ^= a;
            a <<= 1;
            if ((a & 256) != 0) a ^= 451;
            b >>>= 1;
        }

        return p;
    }

    /**
     * Applies ell function to the initial block
     *
     * @param a initial block
     * @return linear combination of the block bytes
     */
    private static int ell(byte[] a) {
        int r = 0;
        for (int i = 0; i < 16; i++) {
            r ^= mulGF(a[i] & 0xFF, L_COEFS[i]);
        }
        return r;
    }

    /**
     * Applies innner transformation R to the initial block
     *
     * @param a initial block
     */
    public static void applyR(byte[] a) {
        // ell is computed before the shift because it needs the whole old block; the overlapping
        // arraycopy moves bytes 0..14 up by one and drops byte 15.
        byte z = (byte) ell(a);
        System.arraycopy(a, 0, a, 1, 15);
        a[0] = z;
    }

    /**
     * Applies innner transformation L to the initial block
     *
     * @param a initial block
     */
    public static void applyL(byte[] a) {
        for (int k = 0; k < 16; k++) applyR(a);
    }

    /**
     * Applies innner transformation L^-1 to the initial block
     *
     * @param a initial block
     */
    public static void applyLInv(byte[] a) {
        // Each step inverts one R. Rotating left puts R's new byte z at index 15. Because
        // L_COEFS[15] is 1, ell of the rotated block cancels every other term against z and leaves
        // exactly the byte R dropped.
        for (int k = 0; k < 16; k++) {
            byte a15 = a[0];
            System.arraycopy(a, 1, a, 0, 15);
            // z has to sit at index 15 while ell runs; ell's result then overwrites it.
            a[15] = a15;
            a[15] = (byte) ell(a);
        }
    }

    /**
     * Calculates Cx key generation constant for integer number x
     */
    public static byte[] calcC(int x) {
        byte[] c = new byte[16];
        // Constant x goes into the last byte of an otherwise zero block and is passed through L;
        // the static block calls this for x = 1..32.
        c[15] = (byte) x;
        applyL(c);
        return c;
    }
}
