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
     * The 32-byte key as eight big-endian ints, with key0 taken from bytes 0..3.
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
     * 4-bit substitution tables. Entries never assigned keep the 0 they get at allocation, and
     * that is their value.
     */
    private static final byte[] pi0;
    private static final byte[] pi1;
    private static final byte[] pi2;
    private static final byte[] pi3;
    private static final byte[] pi4;
    private static final byte[] pi5;
    private static final byte[] pi6;
    private static final byte[] pi7;

    /**
     * Each table maps one input byte through two 4-bit tables, places the result at that byte's
     * position and rotates left by 11. The four results cover disjoint bits, so OR-ing them in g
     * gives the rotated substitution of the whole word.
     */
    private static final int[] pi76;
    private static final int[] pi54;
    private static final int[] pi32;
    private static final int[] pi10;

    static {
        pi0 = new byte[16];
        pi0[0] = (byte) 12;
        pi0[1] = (byte) 4;
        pi0[2] = (byte) 6;
        pi0[3] = (byte) 2;
        pi0[4] = (byte) 10;
        pi0[5] = (byte) 5;
        pi0[6] = (byte) 11;
        pi0[7] = (byte) 9;
        pi0[8] = (byte) 14;
        pi0[9] = (byte) 8;
        pi0[10] = (byte) 13;
        pi0[11] = (byte) 7;
        pi0[13] = (byte) 3;
        pi0[14] = (byte) 15;
        pi0[15] = (byte) 1;

        pi1 = new byte[16];
        pi1[0] = (byte) 6;
        pi1[1] = (byte) 8;
        pi1[2] = (byte) 2;
        pi1[3] = (byte) 3;
        pi1[4] = (byte) 9;
        pi1[5] = (byte) 10;
        pi1[6] = (byte) 5;
        pi1[7] = (byte) 12;
        pi1[8] = (byte) 1;
        pi1[9] = (byte) 14;
        pi1[10] = (byte) 4;
        pi1[11] = (byte) 7;
        pi1[12] = (byte) 11;
        pi1[13] = (byte) 13;
        pi1[15] = (byte) 15;

        pi2 = new byte[16];
        pi2[0] = (byte) 11;
        pi2[1] = (byte) 3;
        pi2[2] = (byte) 5;
        pi2[3] = (byte) 8;
        pi2[4] = (byte) 2;
        pi2[5] = (byte) 15;
        pi2[6] = (byte) 10;
        pi2[7] = (byte) 13;
        pi2[8] = (byte) 14;
        pi2[9] = (byte) 1;
        pi2[10] = (byte) 7;
        pi2[11] = (byte) 4;
        pi2[12] = (byte) 12;
        pi2[13] = (byte) 9;
        pi2[14] = (byte) 6;

        pi3 = new byte[16];
        pi3[0] = (byte) 12;
        pi3[1] = (byte) 8;
        pi3[2] = (byte) 2;
        pi3[3] = (byte) 1;
        pi3[4] = (byte) 13;
        pi3[5] = (byte) 4;
        pi3[6] = (byte) 15;
        pi3[7] = (byte) 6;
        pi3[8] = (byte) 7;
        pi3[10] = (byte) 10;
        pi3[11] = (byte) 5;
        pi3[12] = (byte) 3;
        pi3[13] = (byte) 14;
        pi3[14] = (byte) 9;
        pi3[15] = (byte) 11;

        pi4 = new byte[16];
        pi4[0] = (byte) 7;
        pi4[1] = (byte) 15;
        pi4[2] = (byte) 5;
        pi4[3] = (byte) 10;
        pi4[4] = (byte) 8;
        pi4[5] = (byte) 1;
        pi4[6] = (byte) 6;
        pi4[7] = (byte) 13;
        pi4[9] = (byte) 9;
        pi4[10] = (byte) 3;
        pi4[11] = (byte) 14;
        pi4[12] = (byte) 11;
        pi4[13] = (byte) 4;
        pi4[14] = (byte) 2;
        pi4[15] = (byte) 12;

        pi5 = new byte[16];
        pi5[0] = (byte) 5;
        pi5[1] = (byte) 13;
        pi5[2] = (byte) 15;
        pi5[3] = (byte) 6;
        pi5[4] = (byte) 9;
        pi5[5] = (byte) 2;
        pi5[6] = (byte) 12;
        pi5[7] = (byte) 10;
        pi5[8] = (byte) 11;
        pi5[9] = (byte) 7;
        pi5[10] = (byte) 8;
        pi5[11] = (byte) 1;
        pi5[12] = (byte) 4;
        pi5[13] = (byte) 3;
        pi5[14] = (byte) 14;

        pi6 = new byte[16];
        pi6[0] = (byte) 8;
        pi6[1] = (byte) 14;
        pi6[2] = (byte) 2;
        pi6[3] = (byte) 5;
        pi6[4] = (byte) 6;
        pi6[5] = (byte) 9;
        pi6[6] = (byte) 1;
        pi6[7] = (byte) 12;
        pi6[8] = (byte) 15;
        pi6[9] = (byte) 4;
        pi6[10] = (byte) 11;
        pi6[12] = (byte) 13;
        pi6[13] = (byte) 10;
        pi6[14] = (byte) 3;
        pi6[15] = (byte) 7;

        pi7 = new byte[16];
        pi7[0] = (byte) 1;
        pi7[1] = (byte) 7;
        pi7[2] = (byte) 14;
        pi7[3] = (byte) 13;
        pi7[5] = (byte) 5;
        pi7[6] = (byte) 8;
        pi7[7] = (byte) 3;
        pi7[8] = (byte) 4;
        pi7[9] = (byte) 15;
        pi7[10] = (byte) 10;
        pi7[11] = (byte) 6;
        pi7[12] = (byte) 9;
        pi7[13] = (byte) 12;
        pi7[14] = (byte) 11;
        pi7[15] = (byte) 2;

        pi76 = new int[256];
        pi54 = new int[256];
        pi32 = new int[256];
        pi10 = new int[256];

        for (int i = 0; i < 256; i++) {
            // The low nibble goes through the even-numbered table and the high nibble through the
            // odd-numbered one.
            final int iLo = i & 0xF;
            final int iHi = i >> 4;

            pi10[i] = Integer.rotateLeft((pi1[iHi] << 4) | pi0[iLo], 11);
            // The value is shifted to its byte's position before rotating. For example, pi32
            // covers bits 8..15 of the word before the rotation.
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

    /**
     * g substitutes all 8 nibbles, then rotates left by 11. The & 0xFF masks make the
     * sign-extending >> harmless.
     */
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

        int n2 = Binary.getIntBE(arr, 0);
        int n1 = Binary.getIntBE(arr, 4);

        // 32 rounds: key0..key7 three times, then key7..key0 once. The halves are updated
        // alternately instead of being swapped.
        for (int i = 0; i < 3; i++) {
            // The int addition wraps, so n1 + key is taken modulo 2^32.
            n2 ^= g(n1 + key0);
            n1 ^= g(n2 + key1);
            n2 ^= g(n1 + key2);
            n1 ^= g(n2 + key3);
            n2 ^= g(n1 + key4);
            n1 ^= g(n2 + key5);
            n2 ^= g(n1 + key6);
            n1 ^= g(n2 + key7);
        }

        n2 ^= g(n1 + key7);
        n1 ^= g(n2 + key6);
        n2 ^= g(n1 + key5);
        n1 ^= g(n2 + key4);
        n2 ^= g(n1 + key3);
        n1 ^= g(n2 + key2);
        n2 ^= g(n1 + key1);
        n1 ^= g(n2 + key0);

        // The halves are written in the opposite order from how they were read. decryptBlock
        // relies on this, so running the rounds with the reversed key order undoes them.
        Binary.setIntBE(arr, 0, n1);
        Binary.setIntBE(arr, 4, n2);
    }

    @Override
    public void decryptBlock(final Binary block) {
        Ex.MUST(block.size() == BLOCK_SIZE, "Incorrect block size");
        byte[] arr = block.getDataRef();

        int n2 = Binary.getIntBE(arr, 0);
        int n1 = Binary.getIntBE(arr, 4);

        // Mirror of encryptBlock: key0..key7 once, then key7..key0 three times.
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
