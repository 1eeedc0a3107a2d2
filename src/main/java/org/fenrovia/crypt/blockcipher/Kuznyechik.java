package org.fenrovia.crypt.blockcipher;

import java.util.Arrays;

import org.fenrovia.Binary;
import org.fenrovia.Ex;

/**
 * Implements {@link BlockCipher} on base of the "Kuznyechik" algorithm
 */

public class Kuznyechik extends BlockCipher {
    /**
     * Blocks are 16 bytes held as two big-endian longs, index 0 holding bytes 0..7. A 32-byte key
     * yields ten 16-byte round keys.
     */
    private static final int BLOCK_SIZE = 16;
    private static final int KEY_SIZE = 32;

    public static final byte[] PI = new byte[256]; //Substitution table
    public static final byte[] PI_INV = new byte[256]; //Inverted substitution table
    /**
     * Coefficient i multiplies block byte i in ell. The last one is 1, and applyLInv relies on
     * that to recover the byte that R dropped.
     */
    private static final int[] L_COEFS = new int[]{148, 32, 133, 16, 194, 192, 1, 251, 1, 192, 194, 16, 133, 32, 148, 1};
    /**
     * LS[i][x] is L applied to a block whose only non-zero byte is PI[x] at position i. Since L is
     * linear over XOR, L(S(block)) is the XOR of LS[i][byte i] over all 16 positions.
     */
    private static final long[][][] LS = new long[16][256][2]; //Lookup table for L(S())
    /**
     * Built the same way from PI_INV and L^-1, so a table pass yields L^-1(S^-1(block)).
     */
    private static final long[][][] LS_INV = new long[16][256][2]; //Lookup table for L^-1(S^-1())
    /**
     * Holds the constants C_n for n = 1..32, high half at 2(n-1) and low half at 2(n-1)+1. For
     * example, C_9 sits at indexes 16 and 17.
     */
    private static final long[] C = new long[64];

    private long[] encKeys;
    /**
     * Ten round keys as hi/lo pairs. Pairs 1..8 hold L^-1 of the encryption key, so decryptBlock
     * can XOR them after its L^-1 pass.
     */
    private final long[] decKeys = new long[20];
    /**
     * Scratch state shared by setKey, encryptBlock and decryptBlock, so one instance must not be
     * used by several threads at once.
     */
    private final long[] s = new long[2];

    static {
        PI[0] = (byte) 0xFC;
        PI[1] = (byte) 0xEE;
        PI[2] = (byte) 0xDD;
        PI[3] = (byte) 0x11;
        PI[4] = (byte) 0xCF;
        PI[5] = (byte) 0x6E;
        PI[6] = (byte) 0x31;
        PI[7] = (byte) 0x16;
        PI[8] = (byte) 0xFB;
        PI[9] = (byte) 0xC4;
        PI[10] = (byte) 0xFA;
        PI[11] = (byte) 0xDA;
        PI[12] = (byte) 0x23;
        PI[13] = (byte) 0xC5;
        PI[14] = (byte) 0x04;
        PI[15] = (byte) 0x4D;
        PI[16] = (byte) 0xE9;
        PI[17] = (byte) 0x77;
        PI[18] = (byte) 0xF0;
        PI[19] = (byte) 0xDB;
        PI[20] = (byte) 0x93;
        PI[21] = (byte) 0x2E;
        PI[22] = (byte) 0x99;
        PI[23] = (byte) 0xBA;
        PI[24] = (byte) 0x17;
        PI[25] = (byte) 0x36;
        PI[26] = (byte) 0xF1;
        PI[27] = (byte) 0xBB;
        PI[28] = (byte) 0x14;
        PI[29] = (byte) 0xCD;
        PI[30] = (byte) 0x5F;
        PI[31] = (byte) 0xC1;
        PI[32] = (byte) 0xF9;
        PI[33] = (byte) 0x18;
        PI[34] = (byte) 0x65;
        PI[35] = (byte) 0x5A;
        PI[36] = (byte) 0xE2;
        PI[37] = (byte) 0x5C;
        PI[38] = (byte) 0xEF;
        PI[39] = (byte) 0x21;
        PI[40] = (byte) 0x81;
        PI[41] = (byte) 0x1C;
        PI[42] = (byte) 0x3C;
        PI[43] = (byte) 0x42;
        PI[44] = (byte) 0x8B;
        PI[45] = (byte) 0x01;
        PI[46] = (byte) 0x8E;
        PI[47] = (byte) 0x4F;
        PI[48] = (byte) 0x05;
        PI[49] = (byte) 0x84;
        PI[50] = (byte) 0x02;
        PI[51] = (byte) 0xAE;
        PI[52] = (byte) 0xE3;
        PI[53] = (byte) 0x6A;
        PI[54] = (byte) 0x8F;
        PI[55] = (byte) 0xA0;
        PI[56] = (byte) 0x06;
        PI[57] = (byte) 0x0B;
        PI[58] = (byte) 0xED;
        PI[59] = (byte) 0x98;
        PI[60] = (byte) 0x7F;
        PI[61] = (byte) 0xD4;
        PI[62] = (byte) 0xD3;
        PI[63] = (byte) 0x1F;
        PI[64] = (byte) 0xEB;
        PI[65] = (byte) 0x34;
        PI[66] = (byte) 0x2C;
        PI[67] = (byte) 0x51;
        PI[68] = (byte) 0xEA;
        PI[69] = (byte) 0xC8;
        PI[70] = (byte) 0x48;
        PI[71] = (byte) 0xAB;
        PI[72] = (byte) 0xF2;
        PI[73] = (byte) 0x2A;
        PI[74] = (byte) 0x68;
        PI[75] = (byte) 0xA2;
        PI[76] = (byte) 0xFD;
        PI[77] = (byte) 0x3A;
        PI[78] = (byte) 0xCE;
        PI[79] = (byte) 0xCC;
        PI[80] = (byte) 0xB5;
        PI[81] = (byte) 0x70;
        PI[82] = (byte) 0x0E;
        PI[83] = (byte) 0x56;
        PI[84] = (byte) 0x08;
        PI[85] = (byte) 0x0C;
        PI[86] = (byte) 0x76;
        PI[87] = (byte) 0x12;
        PI[88] = (byte) 0xBF;
        PI[89] = (byte) 0x72;
        PI[90] = (byte) 0x13;
        PI[91] = (byte) 0x47;
        PI[92] = (byte) 0x9C;
        PI[93] = (byte) 0xB7;
        PI[94] = (byte) 0x5D;
        PI[95] = (byte) 0x87;
        PI[96] = (byte) 0x15;
        PI[97] = (byte) 0xA1;
        PI[98] = (byte) 0x96;
        PI[99] = (byte) 0x29;
        PI[100] = (byte) 0x10;
        PI[101] = (byte) 0x7B;
        PI[102] = (byte) 0x9A;
        PI[103] = (byte) 0xC7;
        PI[104] = (byte) 0xF3;
        PI[105] = (byte) 0x91;
        PI[106] = (byte) 0x78;
        PI[107] = (byte) 0x6F;
        PI[108] = (byte) 0x9D;
        PI[109] = (byte) 0x9E;
        PI[110] = (byte) 0xB2;
        PI[111] = (byte) 0xB1;
        PI[112] = (byte) 0x32;
        PI[113] = (byte) 0x75;
        PI[114] = (byte) 0x19;
        PI[115] = (byte) 0x3D;
        PI[116] = (byte) 0xFF;
        PI[117] = (byte) 0x35;
        PI[118] = (byte) 0x8A;
        PI[119] = (byte) 0x7E;
        PI[120] = (byte) 0x6D;
        PI[121] = (byte) 0x54;
        PI[122] = (byte) 0xC6;
        PI[123] = (byte) 0x80;
        PI[124] = (byte) 0xC3;
        PI[125] = (byte) 0xBD;
        PI[126] = (byte) 0x0D;
        PI[127] = (byte) 0x57;
        PI[128] = (byte) 0xDF;
        PI[129] = (byte) 0xF5;
        PI[130] = (byte) 0x24;
        PI[131] = (byte) 0xA9;
        PI[132] = (byte) 0x3E;
        PI[133] = (byte) 0xA8;
        PI[134] = (byte) 0x43;
        PI[135] = (byte) 0xC9;
        PI[136] = (byte) 0xD7;
        PI[137] = (byte) 0x79;
        PI[138] = (byte) 0xD6;
        PI[139] = (byte) 0xF6;
        PI[140] = (byte) 0x7C;
        PI[141] = (byte) 0x22;
        PI[142] = (byte) 0xB9;
        PI[143] = (byte) 0x03;
        PI[144] = (byte) 0xE0;
        PI[145] = (byte) 0x0F;
        PI[146] = (byte) 0xEC;
        PI[147] = (byte) 0xDE;
        PI[148] = (byte) 0x7A;
        PI[149] = (byte) 0x94;
        PI[150] = (byte) 0xB0;
        PI[151] = (byte) 0xBC;
        PI[152] = (byte) 0xDC;
        PI[153] = (byte) 0xE8;
        PI[154] = (byte) 0x28;
        PI[155] = (byte) 0x50;
        PI[156] = (byte) 0x4E;
        PI[157] = (byte) 0x33;
        PI[158] = (byte) 0x0A;
        PI[159] = (byte) 0x4A;
        PI[160] = (byte) 0xA7;
        PI[161] = (byte) 0x97;
        PI[162] = (byte) 0x60;
        PI[163] = (byte) 0x73;
        PI[164] = (byte) 0x1E;
        PI[165] = (byte) 0x00;
        PI[166] = (byte) 0x62;
        PI[167] = (byte) 0x44;
        PI[168] = (byte) 0x1A;
        PI[169] = (byte) 0xB8;
        PI[170] = (byte) 0x38;
        PI[171] = (byte) 0x82;
        PI[172] = (byte) 0x64;
        PI[173] = (byte) 0x9F;
        PI[174] = (byte) 0x26;
        PI[175] = (byte) 0x41;
        PI[176] = (byte) 0xAD;
        PI[177] = (byte) 0x45;
        PI[178] = (byte) 0x46;
        PI[179] = (byte) 0x92;
        PI[180] = (byte) 0x27;
        PI[181] = (byte) 0x5E;
        PI[182] = (byte) 0x55;
        PI[183] = (byte) 0x2F;
        PI[184] = (byte) 0x8C;
        PI[185] = (byte) 0xA3;
        PI[186] = (byte) 0xA5;
        PI[187] = (byte) 0x7D;
        PI[188] = (byte) 0x69;
        PI[189] = (byte) 0xD5;
        PI[190] = (byte) 0x95;
        PI[191] = (byte) 0x3B;
        PI[192] = (byte) 0x07;
        PI[193] = (byte) 0x58;
        PI[194] = (byte) 0xB3;
        PI[195] = (byte) 0x40;
        PI[196] = (byte) 0x86;
        PI[197] = (byte) 0xAC;
        PI[198] = (byte) 0x1D;
        PI[199] = (byte) 0xF7;
        PI[200] = (byte) 0x30;
        PI[201] = (byte) 0x37;
        PI[202] = (byte) 0x6B;
        PI[203] = (byte) 0xE4;
        PI[204] = (byte) 0x88;
        PI[205] = (byte) 0xD9;
        PI[206] = (byte) 0xE7;
        PI[207] = (byte) 0x89;
        PI[208] = (byte) 0xE1;
        PI[209] = (byte) 0x1B;
        PI[210] = (byte) 0x83;
        PI[211] = (byte) 0x49;
        PI[212] = (byte) 0x4C;
        PI[213] = (byte) 0x3F;
        PI[214] = (byte) 0xF8;
        PI[215] = (byte) 0xFE;
        PI[216] = (byte) 0x8D;
        PI[217] = (byte) 0x53;
        PI[218] = (byte) 0xAA;
        PI[219] = (byte) 0x90;
        PI[220] = (byte) 0xCA;
        PI[221] = (byte) 0xD8;
        PI[222] = (byte) 0x85;
        PI[223] = (byte) 0x61;
        PI[224] = (byte) 0x20;
        PI[225] = (byte) 0x71;
        PI[226] = (byte) 0x67;
        PI[227] = (byte) 0xA4;
        PI[228] = (byte) 0x2D;
        PI[229] = (byte) 0x2B;
        PI[230] = (byte) 0x09;
        PI[231] = (byte) 0x5B;
        PI[232] = (byte) 0xCB;
        PI[233] = (byte) 0x9B;
        PI[234] = (byte) 0x25;
        PI[235] = (byte) 0xD0;
        PI[236] = (byte) 0xBE;
        PI[237] = (byte) 0xE5;
        PI[238] = (byte) 0x6C;
        PI[239] = (byte) 0x52;
        PI[240] = (byte) 0x59;
        PI[241] = (byte) 0xA6;
        PI[242] = (byte) 0x74;
        PI[243] = (byte) 0xD2;
        PI[244] = (byte) 0xE6;
        PI[245] = (byte) 0xF4;
        PI[246] = (byte) 0xB4;
        PI[247] = (byte) 0xC0;
        PI[248] = (byte) 0xD1;
        PI[249] = (byte) 0x66;
        PI[250] = (byte) 0xAF;
        PI[251] = (byte) 0xC2;
        PI[252] = (byte) 0x39;
        PI[253] = (byte) 0x4B;
        PI[254] = (byte) 0x63;
        PI[255] = (byte) 0xB6;

        // This must run before the table loop below, which reads PI_INV.
        for (int x = 0; x < 256; x++) {
            PI_INV[PI[x] & 0xFF] = (byte) x;
        }

        // The LS tables are filled here, before any instance exists, because calcRoundKeys and
        // both block methods read them.
        final byte[] buf = new byte[16];
        for (int i = 0; i < 16; i++) {
            for (int x = 0; x < 256; x++) {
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

        // calcC uses applyL on bytes, not the tables.
        for (int i = 1; i <= 32; i++) {
            byte[] c = calcC(i);
            C[2 * (i - 1)] = Binary.getLongBE(c, 0);
            C[2 * (i - 1) + 1] = Binary.getLongBE(c, 8);
        }
    }

    public Kuznyechik() {
        // Passes a KEY_SIZE Binary so that the size check in setKey passes.
        this(Binary.Bin(KEY_SIZE));
    }

    public Kuznyechik(final Binary key) {
        super.initialize(BLOCK_SIZE);
        setKey(key);
    }

    @Override
    public Kuznyechik clone() {
        // Builds its own round keys and scratch from the stored key instead of sharing arrays with
        // this instance.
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

        // The first and last round keys are used unchanged, because decryptBlock XORs them outside
        // any L^-1.
        decKeys[0] = encKeys[0];
        decKeys[1] = encKeys[1];
        // Pairs 1..8 are replaced by L^-1(K); applyLInvByTable computes plain L^-1 through the
        // tables.
        for (int i = 2; i < 18; i += 2) {
            s[0] = encKeys[i];
            s[1] = encKeys[i + 1];
            applyLInvByTable(s);
            decKeys[i] = s[0];
            decKeys[i + 1] = s[1];
        }
        decKeys[18] = encKeys[18];
        decKeys[19] = encKeys[19];
    }

    /**
     * Returns K1..K10 as 20 longs. K1 is key bytes 0..15 and K2 is bytes 16..31. Each later pair
     * comes from 8 Feistel steps on the previous pair.
     */
    public static long[] calcRoundKeys(final Binary key) {
        Ex.MUST(key.size() == KEY_SIZE, "Invalid key size");

        byte[] k = key.getDataRef();
        long a1Hi = Binary.getLongBE(k, 0);
        long a1Lo = Binary.getLongBE(k, 8);
        long a0Hi = Binary.getLongBE(k, 16);
        long a0Lo = Binary.getLongBE(k, 24);

        final long[] keys = new long[20];
        long[] t = new long[2];

        // The current pair is stored first and the loop stops at i == 4, so five pairs fill all 20
        // slots. Iterations i = 0..3 use all 32 constants.
        for (int i = 0; ; i++) {
            keys[4 * i] = a1Hi;
            keys[4 * i + 1] = a1Lo;
            keys[4 * i + 2] = a0Hi;
            keys[4 * i + 3] = a0Lo;
            if (i == 4) break;

            for (int j = 0; j < 8; j++) {
                // This is the index of C_(8i+j+1). For example, i = 1 and j = 0 give c = 16, the
                // high half of C_9.
                final int c = 2 * (8 * i + j);
                t[0] = a1Hi ^ C[c];
                t[1] = a1Lo ^ C[c + 1];
                applyTable(LS, t);

                // Feistel step: the new a1 is LS(a1 ^ C) ^ a0, and the old a1 becomes a0.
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
        byte[] arr = block.getDataRef();

        s[0] = Binary.getLongBE(arr, 0);
        s[1] = Binary.getLongBE(arr, 8);

        // Nine rounds, each a key XOR followed by S and L in one table pass. K10 is only XORed at
        // the end.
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
        // Decryption runs the rounds backwards: XOR K10, then for each round L^-1, S^-1 and a key
        // XOR.
        s[0] = Binary.getLongBE(arr, 0) ^ decKeys[18];
        s[1] = Binary.getLongBE(arr, 8) ^ decKeys[19];

        // Plain L^-1 for the first round. Each table pass below then does S^-1 for the current
        // round and L^-1 for the next one, which is why the keys in between are stored as L^-1(K).
        applyLInvByTable(s);
        for (int i = 16; i > 0; i -= 2) {
            applyTable(LS_INV, s);
            s[0] ^= decKeys[i];
            s[1] ^= decKeys[i + 1];
        }

        // The final S^-1 has no L^-1 after it, so it is applied byte by byte before XORing K1.
        Binary.setLongBE(arr, 0, subBytes(s[0], PI_INV) ^ decKeys[0]);
        Binary.setLongBE(arr, 8, subBytes(s[1], PI_INV) ^ decKeys[1]);
    }

    /**
     * Computes L(S(s)) with LS, or L^-1(S^-1(s)) with LS_INV. Shift 56 - 8i picks byte i of each
     * long, so hi feeds table rows 0..7 and lo feeds rows 8..15.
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

    /**
     * The S step followed by the LS_INV pass gives L^-1(S^-1(S(s))), which is L^-1(s).
     */
    private static void applyLInvByTable(long[] s) {
        s[0] = subBytes(s[0], PI);
        s[1] = subBytes(s[1], PI);
        applyTable(LS_INV, s);
    }

    /**
     * Substitutes each of the 8 bytes and keeps it at its position.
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
        // Shift-and-add multiplication. With a and b in 0..255, a is reduced after every shift, so
        // the result stays below 256.
        int p = 0;

        while (b != 0) {
            if ((b & 1) != 0) p ^= a;
            a <<= 1;
            // 451 is 0x1C3, the modulus with bit 8 set. The XOR clears bit 8 and folds in the
            // lower terms.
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
        // XOR of a[i]*L_COEFS[i] in GF(2^8). The result is in 0..255, so the byte cast in applyR
        // loses nothing.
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
        // ell is computed on the unshifted block. The bytes then move one place toward the end,
        // and the result goes into byte 0.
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
        // L is 16 rounds of R.
        for (int k = 0; k < 16; k++) applyR(a);
    }

    /**
     * Applies innner transformation L^-1 to the initial block
     *
     * @param a initial block
     */
    public static void applyLInv(byte[] a) {
        for (int k = 0; k < 16; k++) {
            // Inverts R: rotate left by one byte, so byte 15 holds the ell value that R put in
            // byte 0. Since coefficient 15 is 1, ell over this block cancels the other bytes'
            // share and yields the byte R dropped.
            byte a15 = a[0];
            System.arraycopy(a, 1, a, 0, 15);
            a[15] = a15;
            a[15] = (byte) ell(a);
        }
    }

    /**
     * Calculates Cx key generation constant for integer number x
     */
    public static byte[] calcC(int x) {
        byte[] c = new byte[16];
        // x goes into the last byte. The static initializer passes 1..32, which fits in a byte.
        c[15] = (byte) x;
        applyL(c);
        return c;
    }
}
