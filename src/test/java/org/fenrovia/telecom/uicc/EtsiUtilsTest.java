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
        BerTLVList app = EtsiUtils.parseEfDirRecord(Binary.Bin("610F 4F07A0000000871002 500455534D49 FFFF"));
        assertEquals("A0000000871002", app.find(0x4F).value.Hex());
        assertEquals("55534D49", app.find(0x50).value.Hex());
        assertNull(EtsiUtils.parseEfDirRecord(Binary.Bin("FFFFFFFF")));
        assertNull(EtsiUtils.parseEfDirRecord(Binary.Bin()));
        assertThrows(Ex.class, () -> EtsiUtils.parseEfDirRecord(Binary.Bin("6106 500455534D49")));
        assertThrows(Ex.class, () -> EtsiUtils.parseEfDirRecord(Binary.Bin("6209 4F07A0000000871002")));
    }

    @Test
    void pinEnabledFromPsTemplate() {
        Binary fcp = Binary.Bin(FCPTest.DF);
        assertTrue(EtsiUtils.isPinEnabled(fcp, KeyRef.pin01));
        assertFalse(EtsiUtils.isPinEnabled(fcp, KeyRef.pin11));
        assertTrue(EtsiUtils.isPinEnabled(fcp, KeyRef.adm0A));
        assertThrows(Ex.class, () -> EtsiUtils.isPinEnabled(fcp, KeyRef.pin02));
    }

    @Test
    void loadCommands() {
        Binary cap = Binary.Bin(50);
        // one block holding everything: P1 80, DAP block first, then C4 and the length
        Arr<CApdu> one = EtsiUtils.buildLoadCommands(cap, 108, Binary.Bin("E2020102"));
        assertEquals(1, one.size());
        ApduEtsiTest.check("80E8800038 E2020102 C432" + cap.Hex(), one.get(0));

        Binary big = Binary.Bin(300);
        big.getDataRef()[299] = 0x7E;
        Arr<CApdu> two = EtsiUtils.buildLoadCommands(big, 240, Binary.Bin());
        assertEquals(2, two.size());
        ApduEtsiTest.check("80E80000F0 C482012C" + big.first(236).Hex(), two.get(0));
        ApduEtsiTest.check("80E8800140" + big.last(64).Hex(), two.get(1));
    }
}
