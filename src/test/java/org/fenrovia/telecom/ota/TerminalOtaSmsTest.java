/*
 * Checks TerminalOtaSms end to end against stub card readers. It covers building SMS-PP ENVELOPEs
 * for UICC and GSM, splitting a long command packet over concatenated messages, checking a PoR
 * returned in the ENVELOPE response or sent by the card as proactive SEND SHORT MESSAGE commands,
 * and the GlobalPlatform load, install and delete commands sent over OTA. Card plays the card
 * side: it collects the SMS parts from each ENVELOPE, deciphers the joined packet, records the
 * compact-script commands, and answers with a signed PoR. terminal() sets the security, keys,
 * counter and addresses that the tests share.
 */
package org.fenrovia.telecom.ota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.format.BerTLV;
import org.fenrovia.smartcard.CApdu;
import org.fenrovia.smartcard.CardReader;
import org.fenrovia.smartcard.RApdu;
import org.fenrovia.smartcard.cap.CapFile;
import org.fenrovia.telecom.CTLVList;
import org.fenrovia.telecom.sms.SmsAddress;
import org.fenrovia.telecom.sms.SmsDeliver;
import org.fenrovia.telecom.sms.SmsSubmit;
import org.fenrovia.telecom.sms.TPUserData;
import org.fenrovia.telecom.uicc.ApduEtsi;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.ScriptedCardReader;

class TerminalOtaSmsTest {

    static final Binary KEY_KIC = CommandPacketSmsTest.KEY_KIC;
    static final Binary KEY_KID = CommandPacketSmsTest.KEY_KID;
    static final CApdu READ_BINARY = ApduEtsi.ReadBinary(0, 4);

    /**
     * As SPITest decodes them, 0x16 is SPI1 CC with ciphering and a higher counter, and 0x39 is
     * SPI2 asking for a ciphered CC PoR sent by SMS-SUBMIT.
     */
    static TerminalOtaSms terminal(CardReader cr) {
        TerminalOtaSms t = new TerminalOtaSms(cr)
            .setSecurity(0x16, 0x39, 0x15, 0x15)
            .setKeys(KEY_KIC, KEY_KID)
            .setCounter("0000000001", true)
            .setOriginAddress(0x91, "123456")
            .setScts("21102131000000");
        t.tar = Binary.Bin("B00010");
        return t;
    }

    /** The SMS TPDU in an ENVELOPE (SMS-PP download). */
    static Binary smsTpdu(CApdu envelope) {
        // The ENVELOPE header is 5 bytes and byte 4 is Lc, so the body is parsed as BER-TLV and
        // the value of tag 8B, the TPDU, is returned.
        Binary apdu = envelope.toBin();
        return new BerTLV(apdu.slice(5, apdu.get(4))).find(0x8B).value;
    }

    /** The PoR a card answers to cmd, ciphered and signed as SPI2 asks. */
    static Binary por(CommandPacket cmd, int status, Binary data, Binary keyKid) {
        ResponsePacketSms por = new ResponsePacketSms();
        // The PoR copies the command's TAR and counter, so checkHeader on the terminal side
        // matches. keyKid lets a test sign with the wrong key.
        por.tar = cmd.tar;
        por.cntr = cmd.cntr;
        por.status = status;
        por.data = data;
        return por.toBin(cmd, KEY_KIC, keyKid, 8);
    }

    /** TP-UD carrying a PoR: '02 71 00' then the response packet. */
    static TPUserData porUd(Binary por) {
        // An empty response-packet element gives the header '02 71 00', and sm then carries the
        // packet bytes.
        TPUserData ud = new TPUserData().addElement(TPUserData.IEI_RESPONSE_PACKET, Binary.Bin());
        ud.sm = por;
        return ud;
    }

    /** Card side of OTA over SMS: joins the SMS parts, reads the command packet, answers with a PoR. */
    static class Card implements Function<CApdu, RApdu> {
        /**
         * parts holds the SMS parts of the message being received; received keeps every command
         * seen across all calls for the test to check.
         */
        final Arr<TPUserData> parts = new Arr<>();
        final Arr<CApdu> received = new Arr<>();
        /**
         * status and sw go into every PoR, so a test can change them to force a failure.
         */
        int status = ResponsePacket.POR_OK;
        int sw = 0x9000;

        @Override
        public RApdu apply(CApdu envelope) {
            TPUserData ud = new SmsDeliver().fromBin(smsTpdu(envelope)).ud;
            parts.add(ud);
            Binary concat = ud.findElement(TPUserData.IEI_CONCAT_8);
            // Byte 1 of the concatenation element is the total part count; until that many parts
            // have arrived, the card answers a plain 9000 without a PoR.
            if (concat != null && parts.size() < concat.get(1)) {
                return new RApdu(Binary.Bin("9000"));
            }
            CommandPacketSms cmd = new CommandPacketSms().fromBin(TPUserData.join(parts).sm, KEY_KIC);
            // Clearing parts after joining lets the next message start fresh.
            parts.clear();
            received.addAll(new CompactScript().fromBin(cmd.securedData).commands);
            // The compact response reports 1 executed command once any command has been received,
            // then the status word sw, with no data.
            Binary data = new CompactResponse(received.isEmpty() ? 0 : 1, sw, Binary.Bin()).toBin();
            // The PoR goes in the TP-UD and the status word 9000 is appended, which forms the
            // ENVELOPE response.
            return new RApdu(porUd(por(cmd, status, data, KEY_KID)).toBin().addU16(0x9000));
        }
    }

    // 80C2 0000 30, D1 2E: device identities 82 02 8381, SMS TPDU 8B 28: SMS-DELIVER with UDHI,
    // OA 06 91 214365, PID 7F, DCS F6, SCTS, UDL 18, '02 70 00', packet CPL 0013 CHL 0D, SPI 0000,
    // KIc 00, KID 00, TAR, CNTR, PCNTR 00, compact READ BINARY; Le 00
    static final String PLAIN_ENVELOPE = "80C2000030 D12E 82028381 8B28 40 0691214365 7F F6 21102131000000 18 027000"
        + "0013 0D 0000 00 00 B00010 0000000001 00 00B0000004 00";

    @Test
    void buildsEnvelopesForUiccAndGsm() {
        // With all security set to 0 the packet goes in clear, and building it moves the counter
        // from 1 to 2.
        TerminalOtaSms t = terminal(null).setSecurity(0, 0, 0, 0);
        assertEquals(Binary.Bin(PLAIN_ENVELOPE).Hex(), t.buildEnvelope(READ_BINARY).toBin().Hex());
        assertEquals("0000000002", t.cntr.Hex());

        // GSM class byte and the SMSC address '86 03 91 4477'
        CApdu gsm = t.setGsm(true).setSmsCentre("4477").buildEnvelope(READ_BINARY);
        // setGsm changes the class byte to A0, and the SMSC address TLV '86 03 91 4477' adds 5
        // bytes, taking Lc from 30h to 35h.
        assertEquals("A0C2000035D1338202838186039144778B28", gsm.toBin().first(18).Hex());
        // CNTR sits at offset 29 of this TPDU: first octet 1, address 5, PID 1, DCS 1, SCTS 7, UDL
        // 1, header 3, CPL 2, CHL 1, SPI 2, KIc 1, KID 1, TAR 3. The second envelope carries
        // counter 2.
        assertEquals("0000000002", smsTpdu(gsm).slice(29, 5).Hex());
    }

    @Test
    void longPacketSplitsIntoConcatenatedEnvelopes() {
        Card card = new Card();
        TerminalOtaSms t = terminal(new ScriptedCardReader(card));
        // A 205-byte APDU, a 5-byte header and 200 data bytes, does not fit one SMS, so
        // buildEnvelopes gives two parts, and buildEnvelope with the same data throws.
        String data = "00D60000C8" + "11".repeat(200);
        Arr<CApdu> envs = t.buildEnvelopes(data);
        assertEquals(2, envs.size());
        for (CApdu env : envs) card.apply(env);
        // Feeding both parts to the card must rebuild the original command.
        assertEquals("00D60000C8" + "11".repeat(200), card.received.get(0).toBin().Hex());
        assertThrows(Ex.class, () -> t.buildEnvelope(Binary.Bin(data)));
    }

    @Test
    void porInTheEnvelopeResponse() {
        ScriptedCardReader cr = new ScriptedCardReader(new Card());
        TerminalOtaSms t = terminal(cr);
        CommandPacketSms cp = t.buildPacket(READ_BINARY);
        RApdu r = cr.Cmd(t.buildEnvelope(cp));
        assertEquals(0x9000, r.status);
        t.checkPor(cp, r.response, ResponsePacket.POR_OK, Binary.Bin("019000"));
        // In a string pattern, ?? stands for any byte, so 0190?? matches 019000 and 016A?? does
        // not.
        t.checkPor(cp, r.response, ResponsePacket.POR_OK, "0190??");
        assertEquals("019000", t.parsePor(cp, r.response).data.Hex());
        assertThrows(Ex.class, () -> t.checkPor(cp, r.response, ResponsePacket.POR_OK, Binary.Bin("016A82")));
        assertThrows(Ex.class, () -> t.checkPor(cp, r.response, ResponsePacket.POR_OK, "016A??"));
        // The expected status CNTR_LOW differs from the POR_OK the card sent, so the check throws.
        assertThrows(Ex.class, () -> t.checkPor(cp, r.response, ResponsePacket.CNTR_LOW, "0190??"));

        // a PoR signed with another key
        Binary wrongSign = porUd(por(cp, 0, Binary.Bin("019000"), KEY_KIC)).toBin();
        assertThrows(Ex.class, () -> t.parsePor(cp, wrongSign));
    }

    /** SEND SHORT MESSAGE of an SMS-SUBMIT to 123456 carrying ud. */
    static Binary sendSm(TPUserData ud) {
        SmsSubmit sms = new SmsSubmit();
        sms.da = new SmsAddress(false, 0x91, "123456");
        sms.pid = 0x7F;
        sms.dcs = 0xF6;
        sms.ud = ud;
        // Tag 81 holds the command details with type 13, tag 82 the device identities, and tag 8B
        // the SMS-SUBMIT TPDU.
        return BerTLV.Tlv(0xD0, new CTLVList().add(0x81, "011300").add(0x82, "8183").add(0x8B, sms.toBin()).toBin());
    }

    /** A card with proactive commands pending: 91xx, FETCH gives the next one, TERMINAL RESPONSE drops it. */
    static ScriptedCardReader proactiveCard(Arr<Binary> pending) {
        return new ScriptedCardReader(apdu -> {
            int ins = apdu.toBin().get(1);
            // FETCH (INS 12) returns the first pending command plus 9000, and TERMINAL RESPONSE
            // (INS 14) removes it. Every answer then gives 91 with the next command's length as
            // one byte, or 9000 when none is left.
            if (ins == 0x12) return new RApdu(pending.get(0).clone().addU16(0x9000));
            if (ins == 0x14) pending.remove(0);
            return new RApdu(pending.isEmpty() ? Binary.Bin("9000") : Binary.Bin("91").add(pending.get(0).size()));
        });
    }

    @Test
    void porBySendShortMessage() {
        Arr<Binary> pending = new Arr<>();
        ScriptedCardReader cr = proactiveCard(pending);
        TerminalOtaSms t = terminal(cr);
        CommandPacketSms cp = t.buildPacket(READ_BINARY);
        // 3 bytes plus 150 more make a PoR too long for one SMS, so it is used for the
        // concatenated case.
        Binary data = Binary.Bin("01 9000").add(Binary.Bin(150));

        // one part
        pending.add(sendSm(porUd(por(cp, 0, Binary.Bin("019000"), KEY_KID))));
        // The ENVELOPE answer is 91xx, so fetchSendSm goes on with FETCH and TERMINAL RESPONSE and
        // returns one entry for each SEND SHORT MESSAGE.
        Arr<Binary> sendSms = t.fetchSendSm(cr.Cmd(t.buildEnvelope(cp)));
        assertEquals(1, sendSms.size());
        t.checkPorSubmit(cp, sendSms, ResponsePacket.POR_OK, Binary.Bin("019000"));
        t.checkPorSubmit(cp, sendSms, ResponsePacket.POR_OK, "01????");
        // FETCH and TERMINAL RESPONSE went to the card
        assertEquals("80120000" + Binary.Num_Bin(sendSms.get(0).size(), 1).Hex(), cr.sent.get(1).toBin().Hex());
        assertEquals("801400000C 8103011300 82028281 830100".replace(" ", ""), cr.sent.get(2).toBin().Hex());

        // two concatenated parts, the first behind a DISPLAY TEXT that is skipped
        for (TPUserData part : TPUserData.split(porUd(por(cp, 0, data, KEY_KID)), 7, false)) pending.add(sendSm(part));
        // A DISPLAY TEXT, type 21, is put ahead of the SMS parts. With true, fetchSendSm skips it;
        // without that flag, a pending non-SMS command throws, as the last lines show.
        pending.add(0, BerTLV.Tlv(0xD0, Binary.Bin("810301210082028102 8D0104")));
        Arr<Binary> parts = t.fetchSendSm(new RApdu(Binary.Bin("91").add(pending.get(0).size())), true);
        assertEquals(2, parts.size());
        assertEquals(data.Hex(), t.parsePorSubmit(cp, parts).data.Hex());

        Arr<Binary> reversed = new Arr<>();
        reversed.add(parts.get(1));
        reversed.add(parts.get(0));
        // Parts joined in the wrong order do not form a valid packet, and different expected data
        // also throws.
        assertThrows(Ex.class, () -> t.parsePorSubmit(cp, reversed));
        assertThrows(Ex.class, () -> t.checkPorSubmit(cp, sendSms, ResponsePacket.POR_OK, Binary.Bin("019001")));

        pending.add(BerTLV.Tlv(0xD0, Binary.Bin("810301210082028102 8D0104")));
        assertThrows(Ex.class, () -> t.fetchSendSm(new RApdu(Binary.Bin("91").add(pending.get(0).size()))));
    }

    /** CAP file: package A0000000010203, applets ..01 and ..02, a 300-byte Method component, Debug. */
    static CapFile capFile(Path dir) throws IOException {
        // Each row is a component name and its bytes: tag, two-byte length, then the content. The
        // Method component declares 012C = 300 bytes.
        String[][] components = {
            {"Header", "01 0011 DECAFFED 01 02 04 00 01 07 A0000000010203"},
            {"Directory", "02 0002 0000"},
            {"Applet", "03 0017 02 08 A000000001020301 0010 08 A000000001020302 0020"},
            {"Method", "07 012C" + "5A".repeat(300)},
            {"Descriptor", "0B 0001 00"},
            {"Debug", "0C 0003 010203"},
        };
        Path path = dir.resolve("test.cap");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path.toFile()))) {
            for (String[] c : components) {
                zip.putNextEntry(new ZipEntry("test/javacard/" + c[0] + ".cap"));
                // getDataRef gives the raw bytes written into each zip entry.
                zip.write(Binary.Bin(c[1]).getDataRef());
            }
        }
        return new CapFile(path.toString());
    }

    @Test
    void globalPlatformOverOta(@TempDir Path dir) throws IOException {
        CapFile cap = capFile(dir);
        Binary load = cap.toBinary(false);
        // The load file holds Header 20, Directory 5, Applet 26 and Method 303 bytes, so
        // toBinary(false) leaves out Descriptor and Debug.
        assertEquals(20 + 5 + 26 + 303, load.size());
        Card card = new Card();
        TerminalOtaSms t = terminal(new ScriptedCardReader(card));

        // The 0x1000 ends up as 'C6 02 1000' inside the EF system parameters of the INSTALL for
        // load.
        t.loadPackage(cap, 0x1000);
        // Class index 1 picks the second applet AID, which ends in 02. Privileges 0 and empty
        // parameters give '01 00' and 'C9 00'.
        t.install(cap, 1, Binary.Bin("A0000000010203AA"), 0, Binary.Bin(), Binary.Bin());
        t.delete(cap.packageAID);
        String[] expected = {
            "80E6020012 07A0000000010203 00 00 06EF04C6021000 00",
            // 354 bytes: 'C4 82 0162' and 104 bytes, 108, 108, then the last 34
            "80E800006C C4820162" + load.first(104).Hex(),
            "80E800016C" + load.slice(104, 108).Hex(),
            "80E800026C" + load.slice(212, 108).Hex(),
            "80E8800322" + load.last(34).Hex(),
            "80E60C0020 07A0000000010203 08A000000001020302 08A0000000010203AA 0100 02C900 00",
            "80E4000009 4F07A0000000010203",
        };
        // received keeps the commands from every call, so the seven expected commands come in the
        // order they were sent.
        assertEquals(expected.length, card.received.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(Binary.Bin(expected[i]).Hex(), card.received.get(i).toBin().Hex());
        }

        t.loadPackage(cap, Binary.Bin());
        // Empty load parameters still send a zero length for each field of the INSTALL for load.
        assertEquals("80E602000C 07A0000000010203 00 00 00 00".replace(" ", ""), card.received.get(7).toBin().Hex());
        t.install(cap.packageAID, cap.classAIDs.get(0), cap.classAIDs.get(0), 0x800000, Binary.Bin("01"), Binary.Bin("EF00"));
        assertEquals("80E60C0023 07A0000000010203 08A000000001020301 08A000000001020301 0180 05C90101EF00 00".replace(" ", ""),
            card.received.get(card.received.size() - 1).toBin().Hex());

        // A failing status word in the compact response makes delete throw, and so does a PoR with
        // status CNTR_HIGH.
        card.sw = 0x6A80;
        assertThrows(Ex.class, () -> t.delete(cap.packageAID));
        card.sw = 0x9000;
        card.status = ResponsePacket.CNTR_HIGH;
        assertThrows(Ex.class, () -> t.delete(cap.packageAID));
    }
}
