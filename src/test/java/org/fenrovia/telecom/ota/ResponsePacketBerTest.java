/*
 * Checks PoR response packets with BER-style lengths over USSD and CAT_TP. A ciphered AES PoR to a
 * USSD command must match USSD_POR byte for byte and parse back. A CAT_TP PoR with a CRC32 check
 * and a 150-byte payload needs a two-byte length. An unsecured refusal is read in clear. Wrong
 * packet identifiers and bad lengths throw Ex. The por helper fills TAR, counter, status and data
 * on either subclass, and the command and keys come from CommandPacketBerTest.
 */
package org.fenrovia.telecom.ota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class ResponsePacketBerTest {

    static final Binary KEY_KIC = CommandPacketBerTest.KEY_KIC;
    static final Binary KEY_KID = CommandPacketBerTest.KEY_KID;

    /**
     * USSD PoR, AES, CC of 8, data 01 9000: 5+1+1+8+3 = 18 ciphered bytes need 14 padding bytes,
     * RHL 12h, RPL 1+18+3+14 = 24h. CC: first 8 bytes of openssl CMAC over header, CNTR, PCNTR,
     * status, data, padding; ciphering: openssl aes-128-cbc with the KIc key.
     */
    static final String USSD_POR = "04 24 12 B00010 40A4107B253D3FF75FA45A3F5F06204D9B40D5B27BAF1F291E27E6485C63BA33";

    /**
     * The helper is generic so that the caller keeps the subclass type for the toBin and fromBin
     * calls that follow.
     */
    static <T extends ResponsePacketBer> T por(T por, int status, Binary data) {
        por.tar = Binary.Bin("B00010");
        por.cntr = Binary.Bin("0000000005");
        por.status = status;
        por.data = data;
        return por;
    }

    @Test
    void ussdCipheredPorRoundTrip() {
        CommandPacketUssd cmd = CommandPacketBerTest.fill(new CommandPacketUssd());
        // toBin takes its security settings from the command packet, then the KIc and KID keys and
        // a checksum length of 8.
        Binary bin = por(new ResponsePacketUssd(), 0, Binary.Bin("019000")).toBin(cmd, KEY_KIC, KEY_KID, 8);
        assertTrue(bin.equals(USSD_POR));

        // Parsing needs only the KIc key to decipher; the checksum check below needs both keys.
        ResponsePacketBer back = new ResponsePacketUssd().fromBin(bin, cmd, KEY_KIC);
        assertEquals(0x24, back.rpl);
        assertEquals(0x12, back.rhl);
        // 18 ciphered bytes padded up to the next multiple of the 16-byte AES block, 32, give the
        // 14 padding bytes.
        assertEquals(14, back.pcntr);
        assertEquals("8DC3253CB9F4A7FA", back.sign.Hex());
        assertEquals("019000", back.data.Hex());
        assertTrue(back.checkSign(cmd, KEY_KIC, KEY_KID));
        back.checkHeader(cmd, ResponsePacket.POR_OK);
        // Changing status after parsing breaks the checksum, which shows that the status byte is
        // covered by it.
        back.status = 1;
        assertFalse(back.checkSign(cmd, KEY_KIC, KEY_KID));
    }

    @Test
    void catTpPorWithTwoByteLength() {
        Binary data = CommandPacketBerTest.data150();
        // SPI2 05: RC; CRC32: RHL 10+4 = 0E, RPL 1+14+150 = A5
        Binary bin = por(new ResponsePacketCatTp(), 0, data).toBin(0x05, 0, null, KID.CRC32_2, null, 0);
        // 02 starts the CAT_TP packet where USSD uses 04; RPL A5 = 165 is above 127, so it takes
        // '81 A5'; then come RHL 0E and the TAR.
        assertEquals("0281A50EB00010", bin.first(7).Hex());
        ResponsePacketBer back = new ResponsePacketCatTp().fromBin(bin, 0x05, 0, null);
        assertEquals(data.Hex(), back.data.Hex());
        assertTrue(back.checkSign(0x05, KID.CRC32_2, null, null));

        // unsecured refusal PoR
        ResponsePacketBer refusal = new ResponsePacketCatTp().fromBin(Binary.Bin("02 0B 0A B00010 0000000000 00 09"), 0x39, 2, KEY_KIC);
        assertTrue(refusal.isUnsecured());
        assertTrue(refusal.checkSign(0x39, KID.AES_CMAC, KEY_KIC, KEY_KID));
        assertEquals(ResponsePacket.TAR_UNKNOWN, refusal.status);
    }

    @Test
    void wrongRpiOrLengthsGiveEx() {
        Binary bin = Binary.Bin(USSD_POR);
        // The CAT_TP parser refuses a packet that starts with the USSD identifier 04; the lines
        // after it show a packet one byte short, an indefinite length 80, and a header cut off
        // after its length.
        assertThrows(Ex.class, () -> new ResponsePacketCatTp().fromBin(bin, 0x39, 2, KEY_KIC));
        assertThrows(Ex.class, () -> new ResponsePacketUssd().fromBin(bin.first(bin.size() - 1), 0x39, 2, KEY_KIC));
        assertThrows(Ex.class, () -> new ResponsePacketUssd().fromBin(Binary.Bin("0480"), 0, 0, null));
        assertThrows(Ex.class, () -> new ResponsePacketUssd().fromBin(Binary.Bin("04 0B 81"), 0, 0, null));
    }
}
