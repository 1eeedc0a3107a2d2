/*
 * Checks EtsiUtils helpers. An EF DIR record parses to its 61 template's contents, or null for
 * empty or all-FF data. PIN state is read from the PS template of an FCP. buildLoadCommands splits
 * a load file into LOAD APDUs, putting an optional DAP block and the C4 length header into the
 * first block only.
 */
package org.fenrovia.telecom.uicc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.format.BerTLVList;
import org.fenrovia.smartcard.CApdu;
import org.junit.jupiter.api.Test;

class EtsiUtilsTest {

    @Test
    void efDirRecords() {
        // The FF bytes after the 61 template are padding and are ignored.
        BerTLVList app = EtsiUtils.parseEfDirRecord(Binary.Bin("610F 4F07A0000000871002 500455534D49 FFFF"));
        assertEquals("A0000000871002", app.find(0x4F).value.Hex());
        assertEquals("55534D49", app.find(0x50).value.Hex());
        assertNull(EtsiUtils.parseEfDirRecord(Binary.Bin("FFFFFFFF")));
        assertNull(EtsiUtils.parseEfDirRecord(Binary.Bin()));
        // A template without AID 4F, or a template other than 61, throws.
        assertThrows(Ex.class, () -> EtsiUtils.parseEfDirRecord(Binary.Bin("6106 500455534D49")));
        assertThrows(Ex.class, () -> EtsiUtils.parseEfDirRecord(Binary.Bin("6209 4F07A0000000871002")));
    }

    @Test
    void pinEnabledFromPsTemplate() {
        Binary fcp = Binary.Bin(FCPTest.DF);
        // Only key references listed in the FCP's PS template can be queried; pin02 is not there
        // and throws.
        assertTrue(EtsiUtils.isPinEnabled(fcp, KeyRef.pin01));
        assertFalse(EtsiUtils.isPinEnabled(fcp, KeyRef.pin11));
        assertTrue(EtsiUtils.isPinEnabled(fcp, KeyRef.adm0A));
        assertThrows(Ex.class, () -> EtsiUtils.isPinEnabled(fcp, KeyRef.pin02));
    }

    @Test
    void loadCommands() {
        // the DAP block goes in front of C4 and the length, so the first block's data is
        // maxBlockLen bytes in all: 22 + 3 + 75 = 100, then 22 + 4 + 214 = 240
        String dap = "E2144F08A000000003000000C3080102030405060708";
        Binary cap = Binary.Bin(150);
        // The last byte is set so that the head and tail slices of the file have different
        // contents.
        cap.getDataRef()[149] = 0x5A;
        Arr<CApdu> one = EtsiUtils.buildLoadCommands(cap, 100, Binary.Bin(dap));
        assertEquals(2, one.size());
        // The first block has P1 00 and the last block P1 80, and P2 counts blocks from 00.
        ApduEtsiTest.check("80E8000064" + dap + "C48196" + cap.first(75).Hex(), one.get(0));
        // The second block holds the remaining 150 − 75 = 75 bytes.
        ApduEtsiTest.check("80E880014B" + cap.last(75).Hex(), one.get(1));

        Binary big = Binary.Bin(300);
        big.getDataRef()[299] = 0x7E;
        Arr<CApdu> two = EtsiUtils.buildLoadCommands(big, 240, Binary.Bin(dap));
        assertEquals(2, two.size());
        // 300 is 012C, so the length takes C4 82 and leaves 240 − 22 − 4 = 214 bytes.
        ApduEtsiTest.check("80E80000F0" + dap + "C482012C" + big.first(214).Hex(), two.get(0));
        // The rest is 300 − 214 = 86 bytes (Lc 56).
        ApduEtsiTest.check("80E8800156" + big.last(86).Hex(), two.get(1));

        // a load file of 64 KiB or more has the four-byte length '83 xx xx xx'
        Binary huge = Binary.Bin(0x10000);
        // With no DAP, 100 − 5 = 95 file bytes follow C4 83 010000.
        ApduEtsiTest.check("80E8000064C483010000" + huge.first(95).Hex(),
            EtsiUtils.buildLoadCommands(huge, 100, Binary.Bin()).get(0));
    }
}
