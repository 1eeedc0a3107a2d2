/*
 * Checks KID checksums. DES, 3DES and AES-CMAC cryptographic checksums are compared with fixed
 * expected bytes and AES-CMAC with the public test vectors. The WIB_L1 mode uses both keys, and
 * CRC16 and CRC32 run over "123456789". The key version and algorithm must pack into the KID byte.
 * calcCC takes the algorithm, a second key that is null here except for WIB_L1, the KID key, the
 * data, and the number of checksum bytes to keep.
 */
package org.fenrovia.telecom.ota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class KIDTest {

    // 13 bytes: the DES cases zero-pad them to 16
    static final Binary DATA = Binary.Bin("00112233445566778899AABBCC");
    static final Binary KEY_DES = KICTest.KEY_DES;
    static final Binary KEY_3DES2 = KICTest.KEY_3DES2;

    // expected bytes: last block of openssl enc -nopad over the zero-padded data, openssl mac CMAC
    @Test
    void ccMatchesOpenssl() {
        assertEquals("E894F51A85652ECD", KID.calcCC(KID.DES_CBC, null, KEY_DES, DATA, 8).Hex());
        assertEquals("C7649E421C4EB05C", KID.calcCC(KID.TDES_2KEYS, null, KEY_3DES2, DATA, 8).Hex());
        assertEquals("08F1793C40DAF072", KID.calcCC(KID.TDES_3KEYS, null, KICTest.KEY_3DES3, DATA, 8).Hex());
        // AES-CMAC gives a 16-byte block, so ccLen is 16 here, where the DES cases stop at 8.
        assertEquals("727367772EB2E1DBE2E5F936A57305AB", KID.calcCC(KID.AES_CMAC, null, KICTest.KEY_AES, DATA, 16).Hex());
        // ccLen keeps the first bytes
        assertEquals("E894F51A", KID.calcCC(KID.DES_CBC, null, KEY_DES, DATA, 4).Hex());
    }

    @Test
    void aesCmacStandardVectors() {
        Binary key = Binary.Bin("2B7E151628AED2A6ABF7158809CF4F3C");
        // The empty message is valid input and still gives a full 16-byte result.
        assertEquals("BB1D6929E95937287FA37D129B756746", KID.calcCC(KID.AES_CMAC, null, key, Binary.Bin(), 16).Hex());
        assertEquals("070A16B46B4D4144F79BDD9DD04A287C",
            KID.calcCC(KID.AES_CMAC, null, key, Binary.Bin("6BC1BEE22E409F96E93D7E117393172A"), 16).Hex());
    }

    // head block DES-CBC with KID, then the last block 3DES-CBC with KIc and that IV (openssl, step by step)
    @Test
    void wibL1UsesBothKeys() {
        assertEquals("CAD947A99FEA40D4", KID.calcCC(KID.WIB_L1, KEY_3DES2, KEY_DES, DATA, 8).Hex());
        // a single block has a zero IV
        Binary one = Binary.Bin("0011223344556677");
        // With a single block there is no head block for the DES step, so the result equals the
        // first 8 bytes of the 2-key 3DES ciphertext of the same block in KICTest.
        assertEquals("A03C47D98E0C1A62", KID.calcCC(KID.WIB_L1, KEY_3DES2, KEY_DES, one, 8).Hex());
    }

    @Test
    void rcSizesAndValues() {
        Binary check = Binary.Bin("313233343536373839"); // "123456789"
        // CRC16 gives 2 bytes and CRC32 gives 4, the check values over the nine ASCII digits.
        assertEquals("906E", KID.calcRC(KID.CRC16_2, check).Hex());
        assertEquals("CBF43926", KID.calcRC(KID.CRC32_2, check).Hex());
        // calcRC refuses an algorithm that is not a redundancy check.
        assertThrows(Ex.class, () -> KID.calcRC(KID.AES_CMAC, check));
    }

    @Test
    void buildKvnAndAlg() {
        int kid = KID.build(2, KID.AES_CMAC);
        // The key version 2 shows in the high nibble of 22h.
        assertEquals(0x22, kid);
        assertEquals(2, KID.getKvn(kid));
        assertEquals(KID.AES_CMAC, KID.getAlg(kid));
    }

    @Test
    void wrongKeySizeOrCcLenGivesEx() {
        assertThrows(Ex.class, () -> KID.calcCC(KID.DES_CBC, null, KEY_3DES2, DATA, 8));
        assertThrows(Ex.class, () -> KID.calcCC(KID.TDES_2KEYS, null, KEY_DES, DATA, 8));
        assertThrows(Ex.class, () -> KID.calcCC(KID.TDES_3KEYS, null, KEY_3DES2, DATA, 8));
        assertThrows(Ex.class, () -> KID.calcCC(KID.AES_CMAC, null, KEY_DES, DATA, 8));
        // WIB_L1 needs a 2-key 3DES KIc key, so a DES key there throws, and so does the IMPLICIT
        // algorithm on the next line.
        assertThrows(Ex.class, () -> KID.calcCC(KID.WIB_L1, KEY_DES, KEY_DES, DATA, 8));
        assertThrows(Ex.class, () -> KID.calcCC(KID.IMPLICIT, null, KEY_DES, DATA, 8));
        // ccLen must be at least 1 and no larger than the 8-byte DES block, so 0 and 9 throw.
        assertThrows(Ex.class, () -> KID.calcCC(KID.DES_CBC, null, KEY_DES, DATA, 0));
        assertThrows(Ex.class, () -> KID.calcCC(KID.DES_CBC, null, KEY_DES, DATA, 9));
    }
}
