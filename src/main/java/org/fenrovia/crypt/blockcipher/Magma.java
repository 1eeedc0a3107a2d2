/*
 * Encrypts and decrypts 8-byte blocks in place with a 32-byte key, using 32 Feistel rounds on two
 * 32-bit halves. setKey splits the key into eight big-endian subkeys. The static block merges each
 * pair of 4-bit substitution tables with the 11-bit left rotation into four 256-entry tables, so
 * the round function g is just four lookups ORed together. encryptBlock uses the subkeys in order
 * three times and then in reverse; decryptBlock uses the mirror order.
 */
package org.fenrovia.crypt.blockcipher;

import org.fenrovia.Binary;
import org.fenrovia.Ex;

/**
 * Implements {@link BlockCipher} on base of the "Magma" algorithm
 */
public class Magma extends BlockCipher {
    public static final int BLOCK_SIZE = 8;
    public static final int KEY_SIZE = 32;

    /**
     * key0 comes from key bytes 0..3, and so on up to key7 from bytes 28..31.
     */
    private int key0;
    private int key1;
    private int key2;
    private int key3;
    private int key4;
    private int key5;
    private int key6;
    private int key7;

    /**
     * 4-bit substitution tables.
     */
    private static final byte[] pi0 = {12, 4, 6, 2, 10, 5, 11, 9, 14, 8, 13, 7, 0, 3, 15, 1};
    private static final byte[] pi1 = {6, 8, 2, 3, 9, 10, 5, 12, 1, 14, 4, 7, 11, 13, 0, 15};
    private static final byte[] pi2 = {11, 3, 5, 8, 2, 15, 10, 13, 14, 1, 7, 4, 12, 9, 6, 0};
    private static final byte[] pi3 = {12, 8, 2, 1, 13, 4, 15, 6, 7, 0, 10, 5, 3, 14, 9, 11};
    private static final byte[] pi4 = {7, 15, 5, 10, 8, 1, 6, 13, 0, 9, 3, 14, 11, 4, 2, 12};
    private static final byte[] pi5 = {5, 13, 15, 6, 9, 2, 12, 10, 11, 7, 8, 1, 4, 3, 14, 0};
    private static final byte[] pi6 = {8, 14, 2, 5, 6, 9, 1, 12, 15, 4, 11, 0, 13, 10, 3, 7};
    private static final byte[] pi7 = {1, 7, 14, 13, 0, 5, 8, 3, 4, 15, 10, 6, 9, 12, 11, 2};

    /**
     * pi10 serves the low byte of g's input and pi76 the high byte; each entry is the substituted
     * byte already shifted into its position and rotated left by 11.
     */
    private static final int[] pi76;
    private static final int[] pi54;
    private static final int[] pi32;
    private static final int[] pi10;

    static {
        pi76 = new int[256];
        pi54 = new int[256];
        pi32 = new int[256];
        pi10 = new int[256];

        // For example, i=0x3A gives iHi=3 and iLo=0xA; the odd-numbered table substitutes the high
        // nibble.
        for (int i = 0; i < 256; i++) {
            final int iLo = i & 0xF;
            final int iHi = i >> 4;

            // The four unrotated values occupy disjoint bytes, and rotation moves each bit to a
            // distinct place, so ORing the rotated entries in g equals rotating the whole
            // substituted word.
            pi10[i] = Integer.rotateLeft((pi1[iHi] << 4) | pi0[iLo], 11);
            pi32[i] = Integer.rotateLeft(((pi3[iHi] << 4) | pi2[iLo]) << 8, 11);
            pi54[i] = Integer.rotateLeft(((pi5[iHi] << 4) | pi4[iLo]) << 16, 11);
            pi76[i] = Integer.rotateLeft(((pi7[iHi] << 4) | pi6[iLo]) << 24, 11);
        }
    }

    public Magma() {
        this(Binary.Bin(KEY_SIZE));
    }

    public Magma(final Binary key) {
        super.initialize(BLOCK_SIZE);
        setKey(key);
    }

    @Override
    public Magma clone() {
        return new Magma(key);
    }

    @Override
    public String getAlgName() {
        return "Magma";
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
        // Subkeys are read from the argument; the cloned copy is kept for clone().
        byte[] k = key.getDataRef();

        key0 = Binary.getIntBE(k, 0);
        key1 = Binary.getIntBE(k, 4);
        key2 = Binary.getIntBE(k, 8);
        key3 = Binary.getIntBE(k, 12);
        key4 = Binary.getIntBE(k, 16);
        key5 = Binary.getIntBE(k, 20);
        key6 = Binary.getIntBE(k, 24);
        key7 = Binary.getIntBE(k, 28);
    }

    private static int g(int m) {
        return pi76[(m >> 24) & 0xFF]
                | pi54[(m >> 16) & 0xFF]
                | pi32[(m >> 8) & 0xFF]
                | pi10[m & 0xFF];
    }

    @Override
    public void encryptBlock(final Binary block) {
        Ex.MUST(block.size() == BLOCK_SIZE, "Incorrect block size");
        byte[] arr = block.getDataRef();

        // The first four bytes form n2 and the last four form n1. Each line is a half-round that
        // XORs one half with g of the other half plus a subkey, using wrapping int addition (mod
        // 2^32). The halves alternate, so no swap is needed.
        int n2 = Binary.getIntBE(arr, 0);
        int n1 = Binary.getIntBE(arr, 4);

        for (int i = 0; i < 3; i++) {
            n2 ^= g(n1 + key0);
            n1 ^= g(n2 + key1);
            n2 ^= g(n1 + key2);
            n1 ^= g(n2 + key3);
            n2 ^= g(n1 + key4);
            n1 ^= g(n2 + key5);
            n2 ^= g(n1 + key6);
            n1 ^= g(n2 + key7);
        }

        // The last eight rounds use the subkeys in reverse, from key7 down to key0.
        n2 ^= g(n1 + key7);
        n1 ^= g(n2 + key6);
        n2 ^= g(n1 + key5);
        n1 ^= g(n2 + key4);
        n2 ^= g(n1 + key3);
        n1 ^= g(n2 + key2);
        n2 ^= g(n1 + key1);
        n1 ^= g(n2 + key0);

        // The halves are written in the opposite order from how they were read. This lets
        // decryptBlock, which reads them the same way, begin by undoing the last half-round with
        // key0.
        Binary.setIntBE(arr, 0, n1);
        Binary.setIntBE(arr, 4, n2);
    }

    @Override
    public void decryptBlock(final Binary block) {
        Ex.MUST(block.size() == BLOCK_SIZE, "Incorrect block size");
        byte[] arr = block.getDataRef();

        int n2 = Binary.getIntBE(arr, 0);
        int n1 = Binary.getIntBE(arr, 4);

        // Mirrors encryption: subkeys 0..7 once, then 7..0 three times.
        n2 ^= g(n1 + key0);
        n1 ^= g(n2 + key1);
        n2 ^= g(n1 + key2);
        n1 ^= g(n2 + key3);
        n2 ^= g(n1 + key4);
        n1 ^= g(n2 + key5);
        n2 ^= g(n1 + key6);
        n1 ^= g(n2 + key7);

        for (int i = 0; i < 3; i++) {
            n2 ^= g(n1 + key7);
            n1 ^= g(n2 + key6);
            n2 ^= g(n1 + key5);
            n1 ^= g(n2 + key4);
            n2 ^= g(n1 + key3);
            n1 ^= g(n2 + key2);
            n2 ^= g(n1 + key1);
            n1 ^= g(n2 + key0);
        }

        Binary.setIntBE(arr, 0, n1);
        Binary.setIntBE(arr, 4, n2);
    }
}
