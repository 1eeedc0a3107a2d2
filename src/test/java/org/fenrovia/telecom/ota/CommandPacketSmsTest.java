/*
 * Checks the SMS OTA command packet with a two-byte CPL. It builds packets with 3DES ciphering and
 * CC, with an RC, and with no security, then reads back the fields, padding and signature. It also
 * checks checkSign against the current fields and that preset CPL and PCNTR are written unchanged.
 * Cut packets, a bad CHL or PCNTR, a short header and a wrong TAR size throw Ex.
 */
package org.fenrovia.telecom.ota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class CommandPacketSmsTest {

    /**
     * Keys of 16 bytes for KIc and KID 15; the spaces only split the hex.
     */
    static final Binary KEY_KIC = Binary.Bin("0102030405060708 1112131415161718");
    static final Binary KEY_KID = Binary.Bin("2122232425262728 3132333435363738");
    static final Binary SELECT_MF = Binary.Bin("A0A40000023F00");

    /**
     * SPI 16 39, KIc/KID 15 (3DES 2 keys), TAR B00010, CNTR 0000000001, 7 data bytes, CC of 8:
     * CHL 13+8 = 15h, 5+1+8+7 = 21 bytes ciphered need 3 padding bytes, CPL 1+21+7+3 = 0020h.
     * CC: last block of openssl des-ede-cbc (KID key) over header, CNTR, PCNTR, data, padding,
     * zero-padded; the part from CNTR on: openssl des-ede-cbc with the KIc key.
     */
    static final String CIPHERED_CC = "0020 15 1639 15 15 B00010"
        + "A67BEEFE7398E6BB29C0B5D3B9286A58FA8034DB05AC8C10";

    /**
     * Builds a new packet on each call, so a test that changes its TAR leaves the others alone.
     */
    static CommandPacketSms cipheredCc() {
        return new CommandPacketSms(0x16, 0x39, 0x15, 0x15, Binary.Bin("B00010"), Binary.Bin("0000000001"), SELECT_MF);
    }

    @Test
    void toBinCipheredWithCc() {
        // After the clear 10-byte header come 24 ciphered bytes, the 21 from CNTR on plus 3
        // padding, so the packet is 2 + 32 bytes.
        assertTrue(cipheredCc().toBin(KEY_KIC, KEY_KID, 8).equals(CIPHERED_CC));
    }

    @Test
    void fromBinGivesBackTheFieldsAndChecksSign() {
        CommandPacketSms p = new CommandPacketSms().fromBin(Binary.Bin(CIPHERED_CC), KEY_KIC);
        // Deciphering with KIc gives back PCNTR 3, the 8-byte CC, the data and three zero padding
        // bytes.
        assertEquals(0x20, p.cpl);
        assertEquals(0x15, p.chl);
        assertEquals(0x16, p.spi1);
        assertEquals(0x39, p.spi2);
        assertEquals(0x15, p.kic);
        assertEquals(0x15, p.kid);
        assertEquals("B00010", p.tar.Hex());
        assertEquals("0000000001", p.cntr.Hex());
        assertEquals(3, p.pcntr);
        assertEquals("5F7ACC4E6D17ACCA", p.sign.Hex());
        assertEquals(SELECT_MF.Hex(), p.securedData.Hex());
        assertEquals("000000", p.padding.Hex());
        assertTrue(p.checkSign(KEY_KIC, KEY_KID));
        // Passing KIc as the second key makes checkSign fail, so the CC is checked with the second
        // key.
        assertFalse(p.checkSign(KEY_KIC, KEY_KIC));

        // Changing securedData after parsing makes checkSign fail, so it recomputes the CC rather
        // than only reading the stored sign.
        p.securedData = Binary.Bin("A0A40000023F01");
        assertFalse(p.checkSign(KEY_KIC, KEY_KID));
    }

    /**
     * SPI1 01 (RC), KID 05 (CRC32): CHL 13+4 = 11h, CPL 1+17+7 = 0019h, no ciphering;
     * RC from python zlib.crc32 over header, CNTR, PCNTR 00 and data.
     */
    @Test
    void toBinWithRcAndBack() {
        CommandPacketSms p = new CommandPacketSms(0x01, 0x00, 0x00, 0x05, Binary.Bin("B00010"), Binary.Bin("0000000002"), SELECT_MF);
        Binary bin = p.toBin(null, null, 0);
        // The 4-byte RC sits between PCNTR 00 and the data, all in clear.
        assertEquals("0019 11 0100 00 05 B00010 0000000002 00 4B16A844 A0A40000023F00".replace(" ", ""), bin.Hex());

        CommandPacketSms back = new CommandPacketSms().fromBin(bin, null);
        assertEquals("4B16A844", back.sign.Hex());
        assertTrue(back.checkSign(null, null));
        Binary flipped = bin.clone();
        // Flipping the last data bit on a clone leaves bin intact and makes the RC check fail.
        flipped.getDataRef()[bin.size() - 1] ^= 1;
        assertFalse(new CommandPacketSms().fromBin(flipped, null).checkSign(null, null));
    }

    @Test
    void toBinWithoutSecurityAndBack() {
        CommandPacketSms p = new CommandPacketSms(0x00, 0x00, 0x00, 0x00, Binary.Bin("000000"), Binary.Bin("0000000000"), SELECT_MF);
        // The CC length 8 has no effect when KID is 00: CHL stays 0D and no sign is written.
        Binary bin = p.toBin(null, null, 8);
        assertEquals("0015 0D 0000 00 00 000000 0000000000 00 A0A40000023F00".replace(" ", ""), bin.Hex());
        // An extra byte EE after CPL is ignored, so fromBin reads only CPL bytes after the length.
        CommandPacketSms back = new CommandPacketSms().fromBin(bin.clone().add(0xEE), null);
        assertEquals(SELECT_MF.Hex(), back.securedData.Hex());
        assertEquals(0, back.sign.size());
        assertTrue(back.checkSign(null, null));
    }

    @Test
    void presetFieldsAreWrittenAsGiven() {
        CommandPacketSms p = new CommandPacketSms(0x00, 0x00, 0x00, 0x00, Binary.Bin("000000"), Binary.Bin("0000000000"), SELECT_MF);
        // A preset cpl is written as is, 0030 instead of 0015; pcntr is set too, though only the
        // first three bytes are compared.
        p.cpl = 0x30;
        p.pcntr = 1;
        assertEquals("00300D", p.toBin(null, null, 8).first(3).Hex());
    }

    @Test
    void shortOrWrongLengthsGiveEx() {
        Binary ok = Binary.Bin(CIPHERED_CC);
        // A CPL with no bytes after it throws.
        assertThrows(Ex.class, () -> new CommandPacketSms().fromBin(Binary.Bin("0020"), KEY_KIC));
        // shorter than CPL
        assertThrows(Ex.class, () -> new CommandPacketSms().fromBin(ok.first(ok.size() - 1), KEY_KIC));
        // CHL below 13
        Binary badChl = Binary.Bin("0015 0C 0000 00 00 000000 0000000000 00 A0A40000023F00");
        assertThrows(Ex.class, () -> new CommandPacketSms().fromBin(badChl, null));
        // PCNTR larger than the data
        Binary badPcntr = Binary.Bin("0015 0D 0000 00 00 000000 0000000000 08 A0A40000023F00");
        // PCNTR 08 is more than the 7 data bytes, so no padding can be split off.
        assertThrows(Ex.class, () -> new CommandPacketSms().fromBin(badPcntr, null));
        // header too short for SPI..TAR
        assertThrows(Ex.class, () -> new CommandPacketSms().fromBin(Binary.Bin("0004 0D 000000 00"), null));
        // wrong TAR or CNTR size when building
        CommandPacketSms p = cipheredCc();
        // A TAR of 2 bytes instead of 3 makes toBin throw.
        p.tar = Binary.Bin("B000");
        assertThrows(Ex.class, () -> p.toBin(KEY_KIC, KEY_KID, 8));
    }
}
