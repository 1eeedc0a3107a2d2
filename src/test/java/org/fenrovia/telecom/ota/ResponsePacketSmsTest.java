/*
 * Checks SMS PoR packets, which have a two-byte RPL and a one-byte RHL. A ciphered 3DES CC PoR to
 * the command from CommandPacketSmsTest.cipheredCc must match CIPHERED_POR and parse back.
 * checkHeader must refuse a PoR whose TAR, counter or status differs from what is expected. An
 * unsecured refusal is accepted, but a secured PoR with a refusal status is not. An RC PoR with
 * CRC16 and several truncated packets exercise the length checks.
 */
package org.fenrovia.telecom.ota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class ResponsePacketSmsTest {

    static final Binary KEY_KIC = CommandPacketSmsTest.KEY_KIC;
    static final Binary KEY_KID = CommandPacketSmsTest.KEY_KID;

    /**
     * PoR to the ciphered CC packet (SPI2 39, 3DES 2 keys): data 01 9000, CC of 8: 5+1+1+8+3 = 18
     * ciphered bytes need 6 padding bytes, RHL 10+8 = 12h, RPL 1+18+3+6 = 001Ch. CC: openssl
     * des-ede-cbc MAC (KID key) over '02 71 00', header, CNTR, PCNTR, status, data, padding;
     * the part from CNTR on: openssl des-ede-cbc with the KIc key.
     */
    static final String CIPHERED_POR = "001C 12 B00010 D2DB95CCE1F4EC41F670F66E2376DBF2EE409A4EC5802FD7";

    /**
     * All fields come from hex strings, so each test line can change one field at a time.
     */
    static ResponsePacketSms por(String tar, String cntr, int status, String data) {
        ResponsePacketSms por = new ResponsePacketSms();
        por.tar = Binary.Bin(tar);
        por.cntr = Binary.Bin(cntr);
        por.status = status;
        por.data = Binary.Bin(data);
        return por;
    }

    @Test
    void cipheredPorRoundTrip() {
        CommandPacketSms cmd = CommandPacketSmsTest.cipheredCc();
        // The command's SPI2 decides that the PoR is ciphered and carries an 8-byte CC.
        Binary bin = por("B00010", "0000000001", 0, "019000").toBin(cmd, KEY_KIC, KEY_KID, 8);
        assertTrue(bin.equals(CIPHERED_POR));

        ResponsePacketSms back = new ResponsePacketSms().fromBin(bin, cmd, KEY_KIC);
        assertEquals(0x1C, back.rpl);
        assertEquals(0x12, back.rhl);
        assertEquals("0000000001", back.cntr.Hex());
        // 6 padding bytes take the 18 ciphered bytes to 24, a multiple of the 8-byte 3DES block.
        assertEquals(6, back.pcntr);
        assertEquals("F2B14697989885EE", back.sign.Hex());
        assertEquals("019000", back.data.Hex());
        assertFalse(back.isUnsecured());
        assertTrue(back.checkSign(cmd, KEY_KIC, KEY_KID));
        back.checkHeader(cmd, ResponsePacket.POR_OK);

        // Changing one data byte after parsing must break the checksum.
        back.data = Binary.Bin("019001");
        assertFalse(back.checkSign(cmd, KEY_KIC, KEY_KID));
    }

    @Test
    void checkHeaderRejectsEachWrongField() {
        CommandPacketSms cmd = CommandPacketSmsTest.cipheredCc();
        // Each of the first three cases differs in one field: TAR B00011, counter 2, or status
        // CNTR_LOW when 0 is expected. The last case passes because the expected status matches.
        assertThrows(Ex.class, () -> por("B00011", "0000000001", 0, "").checkHeader(cmd, 0));
        assertThrows(Ex.class, () -> por("B00010", "0000000002", 0, "").checkHeader(cmd, 0));
        assertThrows(Ex.class, () -> por("B00010", "0000000001", ResponsePacket.CNTR_LOW, "").checkHeader(cmd, 0));
        por("B00010", "0000000001", ResponsePacket.CNTR_LOW, "").checkHeader(cmd, ResponsePacket.CNTR_LOW);
    }

    @Test
    void unsecuredRefusalPor() {
        CommandPacketSms cmd = CommandPacketSmsTest.cipheredCc();
        // RPL 0B, RHL 0A, zero CNTR to a ciphered command, status 01: parsed in clear
        ResponsePacketSms refusal = new ResponsePacketSms().fromBin(Binary.Bin("000B 0A B00010 0000000000 00 01"), cmd, KEY_KIC);
        assertTrue(refusal.isUnsecured());
        // With no checksum present, checkSign accepts the packet, and checkHeader accepts it for
        // the refusal status given.
        assertTrue(refusal.checkSign(cmd, KEY_KIC, KEY_KID));
        refusal.checkHeader(cmd, ResponsePacket.RC_CC_DS_FAILED);

        // a refusal status must not come secured
        ResponsePacketSms secured = por("B00010", "0000000000", ResponsePacket.TAR_UNKNOWN, "");
        // RPL 13h and RHL 12h describe a header with an 8-byte checksum, which checkHeader refuses
        // together with the TAR_UNKNOWN status.
        secured.rpl = 0x13;
        secured.rhl = 0x12;
        assertThrows(Ex.class, () -> secured.checkHeader(cmd, ResponsePacket.TAR_UNKNOWN));
    }

    @Test
    void rcPorAndWrongLengths() {
        // SPI2 05: PoR with RC; KID 01: CRC16
        ResponsePacketSms p = por("B00010", "0000000003", 0, "01900000");
        // The explicit form passes SPI2 0x05 and the CRC16 algorithm directly and uses no keys.
        Binary bin = p.toBin(0x05, 0, null, KID.CRC16_2, null, 0);
        // RHL 10+2, RPL 1+12+4
        assertEquals("00110CB00010", bin.first(6).Hex());
        ResponsePacketSms back = new ResponsePacketSms().fromBin(bin, 0x05, 0, null);
        assertTrue(back.checkSign(0x05, KID.CRC16_2, null, null));

        // A packet one byte shorter than its RPL throws, and so does a single byte that cannot
        // hold the two-byte RPL.
        assertThrows(Ex.class, () -> new ResponsePacketSms().fromBin(bin.first(bin.size() - 1), 0x05, 0, null));
        assertThrows(Ex.class, () -> new ResponsePacketSms().fromBin(Binary.Bin("00"), 0x05, 0, null));
        // RHL 09
        assertThrows(Ex.class, () -> new ResponsePacketSms().fromBin(Binary.Bin("000B 09 B00010 0000000000 00 01"), 0, 0, null));
        // PCNTR past the data
        assertThrows(Ex.class, () -> new ResponsePacketSms().fromBin(Binary.Bin("000C 0A B00010 0000000000 02 00 01"), 0, 0, null));
    }
}
