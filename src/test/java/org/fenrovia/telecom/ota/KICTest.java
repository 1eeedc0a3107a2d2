/*
 * Checks KIC ciphering. Each algorithm is run against fixed expected bytes and must decipher back,
 * DES is also checked against a standard vector, and the key version and algorithm must pack into
 * the KIc byte and unpack again. Wrong key lengths, the IMPLICIT algorithm, and input that is not
 * a whole number of blocks must throw Ex. DATA is 16 bytes, two DES blocks or one AES block.
 */
package org.fenrovia.telecom.ota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class KICTest {

    static final Binary DATA = Binary.Bin("00112233445566778899AABBCCDDEEFF");
    static final Binary KEY_DES = Binary.Bin("0102030405060708");
    static final Binary KEY_3DES2 = Binary.Bin("0102030405060708 1112131415161718");
    static final Binary KEY_3DES3 = Binary.Bin("0102030405060708 1112131415161718 2122232425262728");
    static final Binary KEY_AES = Binary.Bin("000102030405060708090A0B0C0D0E0F");

    // expected bytes from openssl enc -nopad with a zero IV
    @Test
    void ciphersMatchOpenssl() {
        // Each row pairs an algorithm with a key of the length it takes. The DES CBC and ECB
        // results share their first 8 bytes, because CBC with a zero IV ciphers the first block
        // exactly as ECB does.
        Object[][] cases = {
            {KIC.DES_CBC, KEY_DES, "26604D88E55BD3E7A174FE8D5019B35A"},
            {KIC.DES_ECB, KEY_DES, "26604D88E55BD3E783E96CD48A9D7151"},
            {KIC.TDES_2KEYS, KEY_3DES2, "A03C47D98E0C1A62752F2349C67707DA"},
            {KIC.TDES_3KEYS, KEY_3DES3, "57B7EC161BFEB4FDA580FCF54972954E"},
            {KIC.AES_CBC, KEY_AES, "69C4E0D86A7B0430D8CDB78070B4C55A"},
        };
        for (Object[] c : cases) {
            // The algorithm constants are ints, boxed into the Object row, so they are unboxed
            // here.
            int alg = (Integer) c[0];
            Binary key = (Binary) c[1];
            Binary crypt = KIC.encrypt(alg, key, DATA);
            assertEquals(c[2], crypt.Hex(), "alg " + alg);
            // Deciphering with the same key must give back the original 16 bytes.
            assertEquals(DATA.Hex(), KIC.decrypt(alg, key, crypt).Hex(), "alg " + alg);
        }
    }

    @Test
    void desStandardVector() {
        Binary crypt = KIC.encrypt(KIC.DES_ECB, Binary.Bin("133457799BBCDFF1"), Binary.Bin("0123456789ABCDEF"));
        assertEquals("85E813540F0AB405", crypt.Hex());
    }

    @Test
    void buildKvnAlgAndBlockSize() {
        int kic = KIC.build(1, KIC.AES_CBC);
        // The key version 1 shows in the high nibble of 12h.
        assertEquals(0x12, kic);
        assertEquals(1, KIC.getKvn(kic));
        assertEquals(KIC.AES_CBC, KIC.getAlg(kic));
        // Key version 0xF, the largest that fits in four bits, must still leave the algorithm
        // readable.
        assertEquals(KIC.TDES_2KEYS, KIC.getAlg(KIC.build(0xF, KIC.TDES_2KEYS)));
        // AES works on 16-byte blocks and every DES variant on 8-byte blocks.
        assertEquals(16, KIC.blockSize(KIC.AES_CBC));
        assertEquals(8, KIC.blockSize(KIC.TDES_3KEYS));
    }

    @Test
    void wrongKeySizeOrAlgorithmGivesEx() {
        // The key lengths do not match the algorithm: 16 bytes to single DES, 16 to DES ECB, 24 to
        // 2-key 3DES, 16 to 3-key 3DES and 8 to AES.
        assertThrows(Ex.class, () -> KIC.encrypt(KIC.DES_CBC, KEY_3DES2, DATA));
        assertThrows(Ex.class, () -> KIC.encrypt(KIC.DES_ECB, KEY_AES, DATA));
        assertThrows(Ex.class, () -> KIC.encrypt(KIC.TDES_2KEYS, KEY_3DES3, DATA));
        assertThrows(Ex.class, () -> KIC.encrypt(KIC.TDES_3KEYS, KEY_3DES2, DATA));
        assertThrows(Ex.class, () -> KIC.encrypt(KIC.AES_CBC, KEY_DES, DATA));
        assertThrows(Ex.class, () -> KIC.decrypt(KIC.IMPLICIT, KEY_DES, DATA));
        // AlignMode.NONE: the caller pads
        assertThrows(Ex.class, () -> KIC.encrypt(KIC.DES_CBC, KEY_DES, DATA.first(15)));
    }
}
