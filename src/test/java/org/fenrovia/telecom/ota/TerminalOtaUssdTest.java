/*
 * Tests the USSD OTA terminal end to end. It builds a command packet for a READ BINARY, wraps it
 * in USSD strings and ENVELOPE commands, and checks the proof of receipt in two ways: first in the
 * envelope response, then in SEND USSD proactive commands fetched from a scripted card. On the
 * card side, answer decodes the envelope back into a command packet and replies with a PoR built
 * by por. This only works because terminal, answer and por all use the same KIc and KID keys.
 */
package org.fenrovia.telecom.ota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.format.BerTLV;
import org.fenrovia.smartcard.CApdu;
import org.fenrovia.smartcard.CardReader;
import org.fenrovia.smartcard.RApdu;
import org.fenrovia.telecom.CTLVList;
import org.junit.jupiter.api.Test;

import stub.ScriptedCardReader;

class TerminalOtaUssdTest {

    static final Binary KEY_KIC = CommandPacketBerTest.KEY_KIC;
    static final Binary KEY_KID = CommandPacketBerTest.KEY_KID;

    /**
     * Every test starts from this setup: security bytes 0x16, 0x39, 0x12, 0x12, the keys shared
     * with CommandPacketBerTest, counter 0000000001, and TAR B00010 set on the field.
     */
    static TerminalOtaUssd terminal(CardReader cr) {
        TerminalOtaUssd t = new TerminalOtaUssd(cr)
            .setSecurity(0x16, 0x39, 0x12, 0x12)
            .setKeys(KEY_KIC, KEY_KID)
            .setCounter("0000000001", true);
        t.tar = Binary.Bin("B00010");
        return t;
    }

    /**
     * The PoR echoes the command's TAR and counter, so the terminal's check of the PoR against cp
     * matches.
     */
    static Binary por(CommandPacket cmd, Binary data) {
        ResponsePacketUssd por = new ResponsePacketUssd();
        por.tar = cmd.tar;
        por.cntr = cmd.cntr;
        por.data = data;
        return por.toBin(cmd, KEY_KIC, KEY_KID, 8);
    }

    /** Card side: reads the command packet of a single USSD string, answers PFI 01 and a PoR. */
    static RApdu answer(CApdu envelope) {
        // apdu.get(4) is Lc, so the slice is exactly the envelope's BER-TLV body without header or
        // Le.
        Binary apdu = envelope.toBin();
        Binary str = new BerTLV(apdu.slice(5, apdu.get(4))).find(0x8A).value;
        // The 8A value starts with DCS 96 and PFI 01; dropping those two bytes and the trailing
        // two leaves the command packet.
        CommandPacketBer cmd = new CommandPacketUssd().fromBin(str.slice(2, str.size() - 2), KEY_KIC);
        // The reply is PFI 01, then the PoR, then status word 9000, which is the shape parsePor
        // reads.
        return new RApdu(Binary.Bin("01").add(por(cmd, Binary.Bin("019000"))).addU16(0x9000));
    }

    /**
     * Builds a D0 proactive command with command details 01 12 00, device identities 81 83, and a
     * USSD string with DCS 96 followed by the given hex.
     */
    static Binary sendUssd(String str) {
        return BerTLV.Tlv(0xD0, new CTLVList().add(0x81, "011200").add(0x82, "8183").add(0x8A, "96" + str).toBin());
    }

    @Test
    void ussdStringsAndEnvelopes() {
        TerminalOtaUssd t = terminal(null);
        CommandPacketUssd cp = t.buildPacket(TerminalOtaSmsTest.READ_BINARY);
        Binary um = cp.toBin(KEY_KIC, KEY_KID, 8);
        Arr<Binary> strings = t.buildUssdStrings(cp);
        assertEquals(1, strings.size());
        // A packet that fits in one string carries only the PFI byte 01 in front of it.
        assertEquals("01" + um.Hex(), strings.get(0).Hex());
        // D9: device identities, USSD string '8A' with DCS 96, PFI 01 and the packet
        Binary env = t.buildEnvelope(cp).toBin();
        // Lc is um+10: D9 and its length (2), 82 02 83 81 (4), 8A and its length (2), then 96 01
        // (2). The trailing 00 is Le.
        assertEquals("80C20000" + Binary.Num_Bin(um.size() + 10, 1).Hex() + "D9" + Binary.Num_Bin(um.size() + 8, 1).Hex()
            + "82028381" + "8A" + Binary.Num_Bin(um.size() + 2, 1).Hex() + "9601" + um.Hex() + "00", env.Hex());

        // The reference 07 appears as the second byte of each part header 05 07 02 0n, where 02 is
        // the part count and 0n the part number.
        t.concatRef = 7;
        CommandPacketUssd longCp = t.buildPacket("00D60000C8" + "11".repeat(200));
        Binary longUm = longCp.toBin(KEY_KIC, KEY_KID, 8);
        Arr<Binary> parts = t.buildUssdStrings(longCp);
        assertEquals(2, parts.size());
        assertEquals("05070201" + longUm.first(156).Hex(), parts.get(0).Hex());
        assertEquals("05070202" + longUm.slice(156, longUm.size() - 156).Hex(), parts.get(1).Hex());
        assertEquals(2, t.buildEnvelopes(longCp).size());
        // A packet that needs more than one string can only go out through buildEnvelopes.
        assertThrows(Ex.class, () -> t.buildEnvelope(longCp));
    }

    @Test
    void porInTheEnvelopeResponse() {
        ScriptedCardReader cr = new ScriptedCardReader(TerminalOtaUssdTest::answer);
        TerminalOtaUssd t = terminal(cr);
        CommandPacketUssd cp = t.buildPacket(TerminalOtaSmsTest.READ_BINARY);
        Binary resp = cr.Cmd(t.buildEnvelope(cp)).response;
        t.checkPor(cp, resp, ResponsePacket.POR_OK, Binary.Bin("019000"));
        // "??" matches any byte, so status bytes 01 xx 00 pass and a different first byte fails.
        t.checkPor(cp, resp, ResponsePacket.POR_OK, "01??00");
        assertThrows(Ex.class, () -> t.checkPor(cp, resp, ResponsePacket.POR_OK, "6A??00"));
        Binary wrongPfi = resp.clone();
        // Changing the PFI from 01 to 05 makes parsePor reject the response before it checks the
        // PoR.
        wrongPfi.getDataRef()[0] = 0x05;
        assertThrows(Ex.class, () -> t.parsePor(cp, wrongPfi));
        Binary wrongSign = resp.clone();
        // Flipping one bit of the last byte breaks the PoR's cryptographic check.
        wrongSign.getDataRef()[resp.size() - 1] ^= 1;
        assertThrows(Ex.class, () -> t.parsePor(cp, wrongSign));
    }

    @Test
    void porBySendUssd() {
        Arr<Binary> pending = new Arr<>();
        ScriptedCardReader cr = TerminalOtaSmsTest.proactiveCard(pending);
        TerminalOtaUssd t = terminal(cr);
        CommandPacketUssd cp = t.buildPacket(TerminalOtaSmsTest.READ_BINARY);
        String porHex = por(cp, Binary.Bin("019000")).Hex();
        // The PoR is split after its first 10 bytes (20 hex digits) into two SEND USSD strings
        // with headers 05 09 02 01 and 05 09 02 02.
        pending.add(sendUssd("05 09 02 01" + porHex.substring(0, 20)));
        pending.add(sendUssd("05 09 02 02" + porHex.substring(20)));

        Arr<Binary> sent = t.fetchSendUssd(cr.Cmd(t.buildEnvelope(cp)));
        assertEquals(2, sent.size());
        // TERMINAL RESPONSE with an empty text string
        assertEquals("801400000E 8103011200 82028281 830100 8D00".replace(" ", ""), cr.sent.get(2).toBin().Hex());
        assertEquals("019000", t.parsePorSendUssd(cp, sent).data.Hex());

        Arr<Binary> wrongCount = new Arr<>();
        wrongCount.add(sent.get(0));
        // Only one of the two parts is given, so the part count in its header cannot be satisfied.
        assertThrows(Ex.class, () -> t.parsePorSendUssd(cp, wrongCount));
        Arr<Binary> wrongPfi = new Arr<>();
        // A string whose first byte is 01 instead of 05 is rejected by parsePorSendUssd.
        wrongPfi.add(sendUssd("01 09 01 01" + porHex));
        assertThrows(Ex.class, () -> t.parsePorSendUssd(cp, wrongPfi));

        pending.add(BerTLV.Tlv(0xD0, Binary.Bin("810301130082028183")));
        // 91 plus a length reports a pending proactive command. The queued D0 carries command type
        // 13 rather than 12, so fetchSendUssd throws.
        assertThrows(Ex.class, () -> t.fetchSendUssd(new RApdu(Binary.Bin("91").add(pending.get(0).size()))));
    }
}
