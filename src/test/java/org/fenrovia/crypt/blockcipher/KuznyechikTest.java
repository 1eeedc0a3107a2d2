/*
 * Checks the Kuznyechik block cipher against the GOST example vectors. It encrypts and decrypts a
 * single 16-byte block in place, and runs four blocks through ECB both ways. It rebuilds CBC by
 * hand from encryptBlock and checks that wrong sizes throw Ex. The CBC case passes a null IV, and
 * the test expects the first CBC block to equal the first ECB block, so null has to act as a zero
 * IV.
 */
package org.fenrovia.crypt.blockcipher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class KuznyechikTest {

    // GOST R 34.12-2015 / 34.13-2015 examples
    static final Binary KEY = Binary.Bin("8899AABBCCDDEEFF0011223344556677FEDCBA98765432100123456789ABCDEF");
    static final String PLAIN = "1122334455667700FFEEDDCCBBAA9988 00112233445566778899AABBCCEEFF0A"
        + "112233445566778899AABBCCEEFF0A00 2233445566778899AABBCCEEFF0A0011";
    static final String ECB = "7F679D90BEBC24305A468D42B9D4EDCD B429912C6E0032F9285452D76718D08B"
        + "F0CA33549D247CEEF3F5A5313BD4B157 D0B09CCDE830B9EB3A02C4C5AA8ADA98";

    @Test
    void standardVectorBothWays() {
        Kuznyechik k = new Kuznyechik(KEY);
        Binary block = Binary.Bin("1122334455667700FFEEDDCCBBAA9988");
        k.encryptBlock(block);
        assertEquals("7F679D90BEBC24305A468D42B9D4EDCD", block.Hex());
        k.decryptBlock(block);
        assertEquals("1122334455667700FFEEDDCCBBAA9988", block.Hex());
    }

    @Test
    void ecbAndCbcOverSeveralBlocks() {
        BlockCipher k = new Kuznyechik(KEY);
        Binary plain = Binary.Bin(PLAIN);
        assertEquals(Binary.Bin(ECB).Hex(), k.encrypt(plain, CryptoMode.ECB, AlignMode.NONE, null).Hex());
        assertEquals(plain.Hex(), k.decrypt(Binary.Bin(ECB), CryptoMode.ECB, AlignMode.NONE, null).Hex());

        // CBC with a zero IV: C1 = E(P1) = the ECB block, C2 = E(P2 ^ C1)
        Binary cbc = k.encrypt(plain, CryptoMode.CBC, AlignMode.NONE, null);
        assertEquals(Binary.Bin(ECB).first(16).Hex(), cbc.first(16).Hex());
        Binary p2 = plain.slice(16, 16);
        // XORs P2 with the first ciphertext block through the backing array, so p2 becomes P2 ^ C1
        // and a single encryptBlock must give the second CBC block.
        for (int i = 0; i < 16; i++) p2.getDataRef()[i] ^= (byte) cbc.get(i);
        k.encryptBlock(p2);
        assertEquals(p2.Hex(), cbc.slice(16, 16).Hex());
        // Decrypts through a clone, so the copy must carry the same key schedule as k.
        assertEquals(plain.Hex(), k.clone().decrypt(cbc, CryptoMode.CBC, AlignMode.NONE, null).Hex());
    }

    @Test
    void wrongSizesGiveEx() {
        // A 16-byte key, 20 bytes of data that are not whole 16-byte blocks under AlignMode.NONE,
        // and an 8-byte block must each throw Ex.
        assertThrows(Ex.class, () -> new Kuznyechik(KEY.first(16)));
        BlockCipher k = new Kuznyechik(KEY);
        assertThrows(Ex.class, () -> k.encrypt(Binary.Bin(PLAIN).first(20), CryptoMode.ECB, AlignMode.NONE, null));
        assertThrows(Ex.class, () -> k.encryptBlock(Binary.Bin(8)));
    }
}
