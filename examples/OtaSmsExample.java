// Sends SELECT + READ BINARY in a 3DES-ciphered, CC-signed OTA SMS to the card stand-in, whose
// responder answers with a PoR built by the library; checks the PoR and prints both.
import org.fenrovia.Binary;
import org.fenrovia.format.BerTLV;
import org.fenrovia.smartcard.CApdu;
import org.fenrovia.smartcard.RApdu;
import org.fenrovia.telecom.ota.*;
import org.fenrovia.telecom.sms.SmsDeliver;
import org.fenrovia.telecom.sms.TPUserData;
import org.fenrovia.telecom.uicc.ApduEtsi;
import stub.ScriptedCardReader;

public class OtaSmsExample {
    static final Binary KIC = Binary.Bin("0102030405060708 1112131415161718");
    static final Binary KID = Binary.Bin("2122232425262728 3132333435363738");

    public static void main(String[] args) {
        // The scripted card answers each ENVELOPE by deciphering the command packet with KIC and
        // returning a PoR for the same TAR and counter.
        ScriptedCardReader card = new ScriptedCardReader(envelope -> {
            Binary apdu = envelope.toBin();
            // Byte 4 is Lc and the data starts at byte 5; the TPDU is the value of tag 8B inside
            // the outer TLV.
            Binary tpdu = new BerTLV(apdu.slice(5, apdu.get(4))).find(0x8B).value;
            CommandPacketSms cmd = new CommandPacketSms().fromBin(new SmsDeliver().fromBin(tpdu).ud.sm, KIC);
            ResponsePacketSms por = new ResponsePacketSms();
            // TAR and counter are copied from the command so the PoR can be matched to it.
            por.tar = cmd.tar;
            por.cntr = cmd.cntr;
            // Count 2, status 9000 and data 1122 line up with the 0290001122 that checkPor expects
            // below.
            por.data = new CompactResponse(2, 0x9000, Binary.Bin("1122")).toBin();
            TPUserData ud = new TPUserData().addElement(TPUserData.IEI_RESPONSE_PACKET, Binary.Bin());
            ud.sm = por.toBin(cmd, KIC, KID, 8);
            return new RApdu(ud.toBin().addU16(0x9000));
        });

        TerminalOtaSms ota = new TerminalOtaSms(card)
            .setSecurity(0x16, 0x39, 0x15, 0x15) // CC, ciphered, counter higher; PoR CC ciphered
            .setKeys(KIC, KID)
            .setCounter("0000000001", true)
            .setOriginAddress(0x91, "123456")
            .setScts("21102131000000");
        ota.tar = Binary.Bin("B00010");

        CommandPacketSms packet = ota.buildPacket(ApduEtsi.SelectFile("2FE2"), ApduEtsi.ReadBinary(0, 2));
        CApdu envelope = ota.buildEnvelope(packet);
        RApdu resp = card.Cmd(envelope);
        // checkPor is given the packet that was sent, together with the expected PoR status and
        // data.
        ota.checkPor(packet, resp.response, ResponsePacket.POR_OK, "0290001122");

        System.out.println("envelope: " + envelope.toBin().Hex());
        System.out.println("PoR:      " + resp.response.Hex());
    }
}
