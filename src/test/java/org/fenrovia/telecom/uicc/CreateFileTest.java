/*
 * Checks the CREATE FILE APDUs produced by each CreateFile builder, whose chained setters fill an
 * FCP template 62 with descriptor 82, identifier 83, life cycle 8A, security 8B, size 80 or 81,
 * SFI 88 and proprietary A5 data. PinStatus.build and the error cases for a missing PIN status, a
 * short file identifier and an out-of-range SFI are checked too.
 */
package org.fenrovia.telecom.uicc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class CreateFileTest {

    @Test
    void fcpOfEachBuilder() {
        // Transparent EF: descriptor 41 21, size 0009, and SFI 7 encoded as 88 01 38 (7 shifted
        // left by 3).
        ApduEtsiTest.check("00E0000019 6217 82024121 83026F07 8A0105 8B032F0605 80020009 880138",
            CreateFile.TR(EtsiFID.EF_IMSI, "2F0605").sfi(7).size(9).apdu());
        // not shareable, record length 28, 10 records, SFI from FID, fill pattern
        ApduEtsiTest.check("00E000001D 621B 82040221001C 83026F40 8A0105 8B036F0601 80020118 A503C101FF",
            CreateFile.LF("6F40", "6F0601").sfiFromFid().recLen(28).recCount(10).notShareable().fillPattern("FF").apdu());
        // Cyclic EF: size 000C is 4 × 3. 88 00 means no SFI, and highUpdate sets C0 80.
        ApduEtsiTest.check("00E000001F 621D 820446210004 83026F41 8A0104 8B036F0602 8002000C 8800 A503C00180",
            CreateFile.CY("6F41", "6F0602").recLen(4).recCount(3).highUpdate().lifeCycle(4).apdu());
        // BER-TLV EF: size 0064 (100), with proprietary data holding maximum size 86 02 00C8 (200)
        // and 84 01 01 from internalEf.
        ApduEtsiTest.check("00E0000021 621F 82027921 83026F50 8A0105 8B036F0603 80020064 8800 A507860200C8840101",
            CreateFile.BER("6F50", "6F0603").size(100).maxSize(200).internalEf().apdu());
        // Link EF: size 0000, SFI 2 as 88 01 10, and the path under DE 04.
        ApduEtsiTest.check("00E0000021 621F 82024121 83026F60 8A0105 8B036F0604 80020000 880110 A506DE043F007F10",
            CreateFile.Link("6F60", "6F0604").path("3F007F10").sfi(2).apdu());
        // flags(...) replaces the single-bit setters called before it; C0 keeps bits C5 only
        ApduEtsiTest.check("00E000001D 621B 82024121 83026F07 8A0105 8B032F0605 80020009 8800 A503C00185",
            CreateFile.TR(EtsiFID.EF_IMSI, "2F0605").highUpdate().flags(0xA5).size(9).apdu());
    }

    @Test
    void dfWithPinStatus() {
        // PS DO E0 for three keys; usage qualifier 95 08 before key reference 11
        ApduEtsiTest.check("00E0000030 622E 82027821 83027F30 8407A0000000871002 8A0105 8B036F0605 81020000"
                + "C60F 9001E0 830101 950108 830111 83010A",
            CreateFile.DF("7F30", "6F0605").aid(org.fenrovia.Binary.Bin("A0000000871002"))
                .pinStatus(KeyRef.pin01, KeyRef.pin11, KeyRef.adm0A).apdu());
        // Nine keys need two PS_DO bytes, FF 80, followed by one 83 01 reference per key.
        assertEquals("9002FF80 830101 830102 830103 830104 830105 830106 830107 830108 830181".replace(" ", ""),
            PinStatus.build(1, 2, 3, 4, 5, 6, 7, 8, 0x81));
        // A DF without a PIN status cannot be built, and neither can a PIN status with no keys.
        assertThrows(Ex.class, () -> CreateFile.DF("7F30", "6F0605").apdu());
        assertThrows(Ex.class, PinStatus::build);
        // A one-byte file identifier and SFI 32 are refused.
        assertThrows(Ex.class, () -> CreateFile.TR("6F", "2F0605").apdu());
        assertThrows(Ex.class, () -> CreateFile.TR("6F07", "2F0605").sfi(32).apdu());
    }
}
