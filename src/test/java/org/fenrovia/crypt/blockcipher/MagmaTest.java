/*
 * Checks the Magma block cipher against the GOST example vectors. It takes one 8-byte block both
 * ways and four blocks through ECB both ways, then rebuilds CBC with a given IV block by block
 * with encryptBlock. It also requires calcMAC over the same data and IV to equal the last CBC
 * block, and wrong key, data or block sizes to throw Ex.
 */
package org.fenrovia.crypt.blockcipher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class MagmaTest {

    // GOST R 34.12-2015 / 34.13-2015 examples
    static final Binary KEY = Binary.Bin("FFEEDDCCBBAA99887766554433221100F0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF");
    static final String PLAIN = "92DEF06B3C130A59 DB54C704F8189D20 4A98FB2E67A8024C 8912409B17B57E41";
    static final String ECB = "2B073F0494F372A0 DE70E715D3556E48 11D8D9E9EACFBC1E 7C68260996C67EFB";

    @Test
    void standardVectorBothWays() {
        Magma m = new Magma(KEY);
        Binary block = Binary.Bin("FEDCBA9876543210");
        m.encryptBlock(block);
        assertEquals("4EE901E5C2D8CA3D", block.Hex());
        m.decryptBlock(block);
        assertEquals("FEDCBA9876543210", block.Hex());
    }

    @Test
    void ecbAndCbcOverSeveralBlocks() {
        BlockCipher m = new Magma(KEY);
        Binary plain = Binary.Bin(PLAIN);
        assertEquals(Binary.Bin(ECB).Hex(), m.encrypt(plain, CryptoMode.ECB, AlignMode.NONE, null).Hex());
        assertEquals(plain.Hex(), m.decrypt(Binary.Bin(ECB), CryptoMode.ECB, AlignMode.NONE, null).Hex());

        // CBC: C1 = E(P1 ^ IV), C2 = E(P2 ^ C1)
        Binary iv = Binary.Bin("1234567890ABCDEF");
        Binary cbc = m.encrypt(plain, CryptoMode.CBC, AlignMode.NONE, iv);
        // c holds the previous ciphertext block and starts at the IV, so each pass computes Ci =
        // E(Pi ^ Ci-1) and compares it with the matching 8 bytes of cbc.
        Binary c = iv;
        for (int off = 0; off < plain.size(); off += 8) {
            Binary b = plain.slice(off, 8);
            for (int i = 0; i < 8; i++) b.getDataRef()[i] ^= (byte) c.get(i);
            m.encryptBlock(b);
            assertEquals(b.Hex(), cbc.slice(off, 8).Hex());
            c = b;
        }
        assertEquals(plain.Hex(), m.clone().decrypt(cbc, CryptoMode.CBC, AlignMode.NONE, iv).Hex());
        // The MAC must equal the last CBC block under the same IV, so calcMAC and CBC encrypt have
        // to chain the same way.
        assertEquals(cbc.last(8).Hex(), m.calcMAC(plain, AlignMode.NONE, iv).Hex());
    }

    @Test
    void wrongSizesGiveEx() {
        // A 16-byte key, 4 bytes of CBC data and a 16-byte block for this 8-byte cipher must all
        // throw Ex.
        assertThrows(Ex.class, () -> new Magma(KEY.first(16)));
        BlockCipher m = new Magma(KEY);
        assertThrows(Ex.class, () -> m.encrypt(Binary.Bin("00112233"), CryptoMode.CBC, AlignMode.NONE, null));
        assertThrows(Ex.class, () -> m.decryptBlock(Binary.Bin(16)));
    }
}
