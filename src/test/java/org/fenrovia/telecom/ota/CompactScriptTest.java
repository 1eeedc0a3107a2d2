/*
 * Checks CompactScript, which joins command APDUs as bare TPDUs and splits them back. It also
 * checks CompactResponse, read as a count byte, a two-byte status word and data. On reading, a
 * TPDU whose P3 cannot be met by the bytes left throws Ex.
 */
package org.fenrovia.telecom.ota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.telecom.gsm.ApduGSM;
import org.junit.jupiter.api.Test;

class CompactScriptTest {

    @Test
    void apdusToTpdusAndBack() {
        CompactScript script = new CompactScript()
            .add(ApduGSM.Select("7F10"))
            .add(ApduGSM.UpdateBinary(2, "1122"))
            .add(ApduGSM.ReadBinary(0, 10));
        Binary bin = script.toBin();
        // Commands enter the script without the trailing 00 that ApduGSM.Select carries on its
        // own, so each TPDU ends after its data.
        assertEquals("A0A40000027F10" + "A0D60002021122" + "A0B000000A", bin.Hex());

        CompactScript back = new CompactScript().fromBin(bin);
        assertEquals(3, back.commands.size());
        // data TPDUs: P3 is Lc, no Le
        assertEquals("A0A40000027F10", back.commands.get(0).toBin().Hex());
        assertEquals("A0D60002021122", back.commands.get(1).toBin().Hex());
        // the last TPDU without data: P3 is Le
        assertEquals("A0B000000A", back.commands.get(2).toBin().Hex());
        // Writing the parsed commands again gives the same bytes.
        assertEquals(bin.Hex(), back.toBin().Hex());
        // P3 00 as Le stands for 256
        assertEquals("A0C0000000", new CompactScript().fromBin(Binary.Bin("A0C0000000")).commands.get(0).toBin().Hex());
    }

    @Test
    void cutTpdusGiveEx() {
        // A three-byte header, P3 02 with one data byte, and a second TPDU of two bytes each
        // throw.
        assertThrows(Ex.class, () -> new CompactScript().fromBin(Binary.Bin("A0A400")));
        assertThrows(Ex.class, () -> new CompactScript().fromBin(Binary.Bin("A0A4000002 3F")));
        assertThrows(Ex.class, () -> new CompactScript().fromBin(Binary.Bin("A0A40000023F00 A0B0")));
    }

    @Test
    void responseCountSwAndData() {
        // The first byte is the count, the next two the status word, the rest data; "0190" has no
        // full status word and throws.
        CompactResponse r = new CompactResponse().fromBin(Binary.Bin("02 9000 0102"));
        assertEquals(2, r.count);
        assertEquals(0x9000, r.sw);
        assertEquals("0102", r.data.Hex());
        // The constructor takes count, SW and data, and toBin writes them in that order.
        assertEquals("019F14", new CompactResponse(1, 0x9F14, Binary.Bin()).toBin().Hex());
        assertThrows(Ex.class, () -> new CompactResponse().fromBin(Binary.Bin("0190")));
    }
}
