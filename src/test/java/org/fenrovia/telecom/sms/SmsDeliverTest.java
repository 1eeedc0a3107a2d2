/*
 * Round-trips SMS-DELIVER and SMS-SUBMIT TPDUs, SmsAddress values and user data through toBin and
 * fromBin, comparing exact hex. It also checks that unsupported coding, a wrong message type and
 * truncated or over-long fields throw Ex. Finally it checks the DCS group helpers and the TON/NPI
 * byte packing.
 */
package org.fenrovia.telecom.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.Int;
import org.junit.jupiter.api.Test;

class SmsDeliverTest {

    /**
     * The first byte of udh is taken as the element identifier and the rest as its data; an empty
     * udh gives no header.
     */
    static TPUserData ud(String udh, String sm) {
        TPUserData ud = new TPUserData();
        if (!udh.isEmpty()) ud.addElement(Binary.Bin(udh).get(0), Binary.Bin(udh).slice(1, Binary.Bin(udh).size() - 1));
        ud.sm = Binary.Bin(sm);
        return ud;
    }

    @Test
    void deliverBothWays() {
        // The arguments are the originating address, PID 00, DCS 04, the seven-byte SCTS and the
        // user data.
        SmsDeliver sms = new SmsDeliver(new SmsAddress(false, TonNpi.INTERNATIONAL_ISDN, "12345"), 0x00, 0x04,
            Binary.Bin("21102131000000"), ud("00 2A0201", "AABB"));
        sms.flags = SmsDeliver.MMS;
        // MMS|UDHI, OA of 5 digits, PID, DCS, SCTS, UDL 8: UDHL 05, concat 00 03 2A0201, AABB
        String hex = "44 05912143F5 00 04 21102131000000 08 05 00032A0201 AABB".replace(" ", "");
        assertEquals(hex, sms.toBin().Hex());

        SmsDeliver back = new SmsDeliver().fromBin(Binary.Bin(hex));
        assertEquals(SmsDeliver.MMS, back.flags);
        assertEquals("12345", back.oa.digits);
        assertEquals(0x91, back.oa.tonNpi);
        assertEquals(0x04, back.dcs);
        assertEquals("2A0201", back.ud.findElement(0).Hex());
        assertEquals("AABB", back.ud.sm.Hex());

        // no UDH: no UDHI
        sms.ud = ud("", "AABB");
        sms.flags = SmsDeliver.RP;
        // First octet 80 is only the RP bit: no UDHI because ud has no header, and UDL is just the
        // two message bytes.
        assertEquals("80 05912143F5 00 04 21102131000000 02 AABB".replace(" ", ""), sms.toBin().Hex());
        assertFalse(new SmsDeliver().fromBin(sms.toBin()).ud.hasHeader());
    }

    @Test
    void submitBothWaysWithAndWithoutVp() {
        SmsSubmit sms = new SmsSubmit();
        sms.flags = SmsSubmit.SRR;
        sms.mr = 5;
        sms.da = new SmsAddress(false, TonNpi.build(TonNpi.TON_UNKNOWN, TonNpi.NPI_ISDN), "1234");
        sms.dcs = 0xF6;
        sms.vpf = SmsSubmit.VPF_RELATIVE;
        sms.vp = Binary.Bin("A7");
        sms.ud = ud("70", "0102");
        // 71 is 01 SUBMIT, 10 relative VPF, 20 SRR and 40 UDHI. The UDL of 05 counts UDHL 02,
        // element 70 00 and 0102.
        String hex = "71 05 04812143 00 F6 A7 05 02 7000 0102".replace(" ", "");
        assertEquals(hex, sms.toBin().Hex());

        SmsSubmit back = new SmsSubmit().fromBin(Binary.Bin(hex));
        assertEquals(SmsSubmit.SRR, back.flags);
        assertEquals(SmsSubmit.VPF_RELATIVE, back.vpf);
        assertEquals("A7", back.vp.Hex());
        assertEquals("1234", back.da.digits);
        assertEquals("0102", back.ud.sm.Hex());

        sms.vpf = SmsSubmit.VPF_NONE;
        sms.vp = Binary.Bin();
        sms.ud = ud("", "0102");
        // 21 is SUBMIT plus SRR, and VP is absent when VPF is none.
        assertEquals("21 05 04812143 00 F6 02 0102".replace(" ", ""), sms.toBin().Hex());
        sms.vpf = SmsSubmit.VPF_ABSOLUTE;
        // Absolute VPF with an empty VP cannot be encoded.
        assertThrows(Ex.class, sms::toBin);
        // First octet 00 is not a SUBMIT message type.
        assertThrows(Ex.class, () -> new SmsSubmit().fromBin(Binary.Bin("00 05 04812143 00 F6 02 0102")));
        // UDL 03 claims more bytes than the two that follow.
        assertThrows(Ex.class, () -> new SmsSubmit().fromBin(Binary.Bin("01 05 04812143 00 F6 03 0102")));
    }

    @Test
    void addressesOddEvenRpAndTp() {
        // A TP address length counts digits (6), and the digits are packed with swapped nibbles.
        assertEquals("0691214365", new SmsAddress(false, 0x91, "123456").toBin().Hex());
        // * and # pack as A and B, and an odd digit count is filled with F.
        assertEquals("0381BAF0", new SmsAddress(false, 0x81, "*#0").toBin().Hex());
        // RP: the length counts TON/NPI and the digit bytes
        assertEquals("04912143F5", new SmsAddress(true, 0x91, "12345").toBin().Hex());

        Int off = new Int(1);
        // The offset starts at 1 to skip EE and moves past the 5-byte address to 6, leaving 99
        // unread.
        SmsAddress rp = new SmsAddress(true).fromBin(Binary.Bin("EE 04912143F5 99"), off);
        assertEquals("12345", rp.digits);
        assertEquals(6, off.val);
        off.val = 0;
        // Semi-octet nibbles C, D and E read back as a, b and c.
        assertEquals("*#0abc", new SmsAddress(false).fromBin(Binary.Bin("0681BAC0ED"), off).digits);

        // TON/NPI D0 is refused in both directions, as is a length needing more bytes than follow
        // and a non-digit character.
        assertThrows(Ex.class, () -> new SmsAddress(false, 0xD0, "12").toBin());
        assertThrows(Ex.class, () -> new SmsAddress(false).fromBin(Binary.Bin("02D021"), new Int(0)));
        assertThrows(Ex.class, () -> new SmsAddress(false).fromBin(Binary.Bin("059121"), new Int(0)));
        assertThrows(Ex.class, () -> new SmsAddress(false, 0x91, "12x").toBin());
    }

    @Test
    void gsm7AndShortTpdusGiveEx() {
        // DCS 00 selects GSM 7-bit, which toBin and fromBin reject.
        SmsDeliver sms = new SmsDeliver(new SmsAddress(false, 0x91, "1"), 0, 0x00, Binary.Bin("21102131000000"), ud("", "41"));
        assertThrows(Ex.class, sms::toBin);
        assertThrows(Ex.class, () -> new SmsDeliver().fromBin(Binary.Bin("00 01911F 00 00 21102131000000 01 41")));
        // First octet 01 is not the DELIVER message type 00.
        assertThrows(Ex.class, () -> new SmsDeliver().fromBin(Binary.Bin("01 01911F 00 04 21102131000000 01 41")));
        // The SCTS is cut off after three bytes.
        assertThrows(Ex.class, () -> new SmsDeliver().fromBin(Binary.Bin("00 01911F 00 04 211021")));
        assertThrows(Ex.class, () -> new SmsDeliver().fromBin(Binary.Bin("00 01911F 00 04 21102131000000 03 41")));
    }

    @Test
    void dcsGroupsAndTonNpi() {
        // Bit 5 marks compressed data, so 0x24 is neither GSM 7-bit nor 8-bit. In group F, bit 2
        // chooses 8-bit (F6) over 7-bit (F2).
        assertTrue(DCS.isGsm7(0x00));
        assertTrue(DCS.is8bit(0x04));
        assertFalse(DCS.isGsm7(0x04));
        assertFalse(DCS.isGsm7(0x08));
        assertFalse(DCS.is8bit(0x08));
        // compressed: neither
        assertFalse(DCS.isGsm7(0x24));
        assertFalse(DCS.is8bit(0x24));
        assertTrue(DCS.isGsm7(0xF2));
        assertTrue(DCS.is8bit(0xF6));
        assertFalse(DCS.isGsm7(0xE0));
        assertTrue(DCS.isGsm7(0xC0));
        assertFalse(DCS.is8bit(0xC4));

        // 0x91 combines TON international and NPI ISDN with the top bit set.
        assertEquals(0x91, TonNpi.build(TonNpi.TON_INTERNATIONAL, TonNpi.NPI_ISDN));
        assertEquals(TonNpi.TON_NATIONAL, TonNpi.getTon(TonNpi.NATIONAL_ISDN));
        assertEquals(TonNpi.NPI_ISDN, TonNpi.getNpi(TonNpi.UNKNOWN_ISDN));
    }
}
