/*
 * Checks that ExpandedScript and ExpandedResponse encode to, and parse back from, both the
 * definite-length and the indefinite-length template forms, and that malformed input throws Ex.
 * The script() helper builds a two-command script, SELECT 3F00 and READ BINARY of 4 bytes, which
 * the round-trip test encodes both ways and then parses back. The response tests fill count and
 * rapdus by hand and compare exact hex. They also show that an inner tag the parser does not know
 * goes into badFormat instead of rapdus.
 */
package org.fenrovia.telecom.ota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.smartcard.RApdu;
import org.fenrovia.telecom.uicc.ApduEtsi;
import org.junit.jupiter.api.Test;

class ExpandedScriptTest {

    static ExpandedScript script() {
        return new ExpandedScript()
            .add(ApduEtsi.SelectFile("3F00"))
            .add(ApduEtsi.ReadBinary(0, 4));
    }

    @Test
    void definiteAndIndefiniteScriptBothWays() {
        // '22' C-APDUs: 00A4 0004 02 3F00 00 and 00B0 0000 04
        String cmds = "22 08 00A40004023F0000" + "22 05 00B0000004";
        // The definite form has tag AA and length 11h = 17, the 10 bytes of the first C-APDU TLV
        // plus the 7 of the second.
        Binary definite = script().toBin(false);
        assertEquals(Binary.Bin("AA 11" + cmds).Hex(), definite.Hex());
        // The indefinite form has tag AE, length byte 80, and a closing two-byte end-of-content
        // 0000.
        Binary indefinite = script().toBin(true);
        assertEquals(Binary.Bin("AE 80" + cmds + "0000").Hex(), indefinite.Hex());

        // Both encodings must parse to the same two commands; the second one is checked by its tag
        // and value.
        for (Binary bin : new Binary[] {definite, indefinite}) {
            ExpandedScript back = new ExpandedScript().fromBin(bin);
            assertEquals(2, back.commands.size());
            assertEquals(ExpandedScript.TAG_C_APDU, back.commands.get(1).tag);
            assertEquals("00B0000004", back.commands.get(1).value.Hex());
        }
        // a 200-byte body takes 'AA 81 C8'
        ExpandedScript big = new ExpandedScript().add(ExpandedScript.TAG_IMMEDIATE_ACTION, Binary.Bin(197));
        // The inner TLV is 1 tag byte (81), '81 C5' because 197 is above 127, and 197 value bytes,
        // 200 in all, so the outer length also takes the two-byte form '81 C8'.
        assertEquals("AA81C88181C5", big.toBin(false).first(6).Hex());
    }

    @Test
    void malformedScriptsGiveEx() {
        // no end of content
        assertThrows(Ex.class, () -> new ExpandedScript().fromBin(Binary.Bin("AE 80 22 05 00B0000004")));
        // AB is the response template tag and is refused here; the next two lines show that each
        // script tag is tied to one length form, since AE with a definite length and AA with 80
        // both throw.
        assertThrows(Ex.class, () -> new ExpandedScript().fromBin(Binary.Bin("AB 07 22 05 00B0000004")));
        assertThrows(Ex.class, () -> new ExpandedScript().fromBin(Binary.Bin("AE 07 22 05 00B0000004")));
        assertThrows(Ex.class, () -> new ExpandedScript().fromBin(Binary.Bin("AA 80 22 05 00B0000004 0000")));
        // template length shorter than its TLV
        assertThrows(Ex.class, () -> new ExpandedScript().fromBin(Binary.Bin("AA 06 22 05 00B0000004")));
        // A lone tag byte with no length throws instead of giving an empty script.
        assertThrows(Ex.class, () -> new ExpandedScript().fromBin(Binary.Bin("AA")));
    }

    @Test
    void responseBothWays() {
        ExpandedResponse r = new ExpandedResponse();
        r.count = 2;
        r.rapdus.add(new RApdu(Binary.Bin("6F00")));
        r.rapdus.add(new RApdu(Binary.Bin("0102 9000")));
        // The length 0D = 13 counts the count TLV 80 01 02 (3), 23 02 6F00 (4) and 23 04 01029000
        // (6); a status-only R-APDU such as 6F00 encodes as just its status word.
        Binary definite = r.toBin(false);
        assertEquals("AB0D" + "800102" + "23026F00" + "230401029000", definite.Hex());
        // the indefinite form has no count
        assertEquals("AF80" + "23026F00" + "230401029000" + "0000", r.toBin(true).Hex());

        ExpandedResponse back = new ExpandedResponse().fromBin(definite);
        assertEquals(2, back.count);
        // On parsing, the last two bytes of each 23 value become status and the rest becomes
        // response.
        assertEquals(0x9000, back.rapdus.get(1).status);
        assertEquals("0102", back.rapdus.get(1).response.Hex());
        assertNull(back.badFormat);
        // Parsing again into the same object leaves no rapdus from the earlier parse, and the
        // value of the unknown tag 90 lands in badFormat.
        back.fromBin(Binary.Bin("AF 80 90 02 0102 0000"));
        assertEquals(0, back.rapdus.size());
        assertEquals("0102", back.badFormat.Hex());
    }

    @Test
    void malformedResponsesGiveEx() {
        // Each case breaks one rule: unknown tag 99, a 23 value too short for a status word, AF
        // without end-of-content, the script tag AA, and AF with a definite length.
        assertThrows(Ex.class, () -> new ExpandedResponse().fromBin(Binary.Bin("AB 03 99 01 00")));
        assertThrows(Ex.class, () -> new ExpandedResponse().fromBin(Binary.Bin("AB 03 23 01 90")));
        assertThrows(Ex.class, () -> new ExpandedResponse().fromBin(Binary.Bin("AF 80 23 02 9000")));
        assertThrows(Ex.class, () -> new ExpandedResponse().fromBin(Binary.Bin("AA 04 23 02 9000")));
        assertThrows(Ex.class, () -> new ExpandedResponse().fromBin(Binary.Bin("AF 04 23 02 9000")));
    }
}
