/*
 * Checks the OTA command packets with a CPI byte and a BER-coded CPL, USSD (CPI 03) and CAT_TP
 * (CPI 01). It builds a packet with AES ciphering and an 8-byte CMAC, reads it back with the KIc
 * key, checks the signature, and makes sure wrong CPIs and lengths throw Ex. fill sets SPI, KIc,
 * KID, TAR, CNTR and 150 data bytes and returns the same packet, so calls can chain on it.
 */
package org.fenrovia.telecom.ota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class CommandPacketBerTest {

    static final Binary KEY_KIC = Binary.Bin("000102030405060708090A0B0C0D0E0F");
    static final Binary KEY_KID = Binary.Bin("101112131415161718191A1B1C1D1E1F");

    /**
     * 150 data bytes push CPL above 127, so the length takes the two-byte '81 xx' form.
     */
    static Binary data150() {
        Binary d = Binary.Bin();
        for (int i = 0; i < 150; i++) d.add(i);
        return d;
    }

    static <T extends CommandPacketBer> T fill(T p) {
        p.spi1 = 0x16;
        p.spi2 = 0x39;
        p.kic = 0x12; // AES CBC
        p.kid = 0x12; // AES CMAC
        p.tar = Binary.Bin("B00010");
        p.cntr = Binary.Bin("0000000005");
        p.securedData = data150();
        return p;
    }

    /**
     * USSD, AES, CC of 8: 5+1+8+150 = 164 ciphered bytes need 12 padding bytes; CHL 15h,
     * CPL 1+21+150+12 = 184 = '81 B8'. CC: first 8 bytes of openssl CMAC over header, CNTR,
     * PCNTR 0C, data, padding; ciphering: openssl aes-128-cbc, last block given here.
     */
    @Test
    void ussdPacketWithTwoByteLength() {
        Binary bin = fill(new CommandPacketUssd()).toBin(KEY_KIC, KEY_KID, 8);
        // 11 header bytes (CPI, 81 B8, CHL, SPI, KIc, KID, TAR) plus 5+1+8+150+12 = 176 ciphered
        // bytes, eleven AES blocks.
        assertEquals(11 + 176, bin.size());
        assertEquals("0381B81516391212B00010", bin.first(11).Hex());
        assertEquals("93CB54B13851855EAFFC330E206BE2D2", bin.last(16).Hex());

        // fromBin is given only the KIc key to decipher and split CNTR, PCNTR, CC and data;
        // checkSign then takes both keys.
        CommandPacketBer p = new CommandPacketUssd().fromBin(bin, KEY_KIC);
        assertEquals(184, p.cpl);
        assertEquals(21, p.chl);
        assertEquals(12, p.pcntr);
        assertEquals("A43F6157F2311004", p.sign.Hex());
        assertEquals(data150().Hex(), p.securedData.Hex());
        assertEquals("0000000005", p.cntr.Hex());
        assertTrue(p.checkSign(KEY_KIC, KEY_KID));
        // Flipping one data bit through the backing array makes checkSign fail, so it recomputes
        // the CC from the current fields.
        p.securedData.getDataRef()[0] ^= 1;
        assertFalse(p.checkSign(KEY_KIC, KEY_KID));
    }

    @Test
    void catTpPacketStartsWithCpi1AndComesBack() {
        CommandPacketCatTp p = fill(new CommandPacketCatTp());
        // With no ciphering and a 2-byte checksum, toBin and fromBin run with null keys and CC
        // length 0.
        p.spi1 = 0x01; // RC, no ciphering
        p.kid = 0x01;  // CRC16
        Binary bin = p.toBin(null, null, 0);
        // CPL 1+15+150 = A6: '81 A6', CHL 13+2 = 0F
        assertEquals("0181A60F01391201B00010", bin.first(11).Hex());
        CommandPacketBer back = new CommandPacketCatTp().fromBin(bin, null);
        assertEquals(2, back.sign.size());
        assertTrue(back.checkSign(null, null));
    }

    @Test
    void wrongCpiOrLengthsGiveEx() {
        Binary bin = fill(new CommandPacketUssd()).toBin(KEY_KIC, KEY_KID, 8);
        // A USSD packet starts with CPI 03, so the CAT_TP reader rejects it; dropping the last
        // byte leaves fewer bytes than CPL.
        assertThrows(Ex.class, () -> new CommandPacketCatTp().fromBin(bin, KEY_KIC));
        assertThrows(Ex.class, () -> new CommandPacketUssd().fromBin(bin.first(bin.size() - 1), KEY_KIC));
        // '80' is no definite length
        assertThrows(Ex.class, () -> new CommandPacketUssd().fromBin(Binary.Bin("0380"), KEY_KIC));
        // CPL 02 with nothing after it throws.
        assertThrows(Ex.class, () -> new CommandPacketUssd().fromBin(Binary.Bin("0302"), KEY_KIC));
        // CHL 0C
        assertThrows(Ex.class, () -> new CommandPacketUssd().fromBin(
            Binary.Bin("0315 0C 0000 00 00 000000 0000000000 00 A0A40000023F00"), null));
    }
}
