/*
 * Checks ApduGSM factories byte for byte against GSM commands of class A0, and that out-of-range
 * arguments throw Ex. It also checks that the older org.fenrovia.smartcard.etsi.ApduGSM builds the
 * same bytes for the commands both have. check compares hex after Binary.Bin, where spaces in
 * expected strings only separate header, data and the tail, and the APDU description is the
 * failure message.
 */
package org.fenrovia.telecom.gsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.smartcard.CApdu;
import org.junit.jupiter.api.Test;

class ApduGSMTest {

    static final String CHV = "31323334FFFFFFFF";

    static void check(String expected, CApdu apdu) {
        assertEquals(Binary.Bin(expected).Hex(), apdu.toBin().Hex(), apdu.description);
    }

    @Test
    void commandsByteExact() {
        // Select puts P3 02, the file ID and a trailing 00; SelectByPath sets P1 08 and takes the
        // concatenated FIDs as data.
        check("A0A4000002 7F20 00", ApduGSM.Select(GsmFID.DF_GSM));
        check("A0A4080004 7F206F07 00", ApduGSM.SelectByPath(GsmFID.DF_GSM + GsmFID.EF_IMSI));
        check("A0F2000016", ApduGSM.Status(0x16));
        // ReadBinary splits the offset 0102 into P1 and P2 and puts the length 10 in P3 as 0A.
        check("A0B001020A", ApduGSM.ReadBinary(0x0102, 10));
        check("A0D6000202 AABB", ApduGSM.UpdateBinary(2, "AABB"));
        // ReadRecordAbs(3) gives P1 03 and P2 04; the mode forms put the mode in P2, 02 for NEXT
        // and 03 for PREV, with P1 00.
        check("A0B2030400", ApduGSM.ReadRecordAbs(3));
        check("A0B200021C", ApduGSM.ReadRecordMode(RecordMode.NEXT, 0x1C));
        check("A0DC010401 11", ApduGSM.UpdateRecordAbs(1, "11"));
        check("A0DC000301 11", ApduGSM.UpdateRecordMode(RecordMode.PREV, "11"));
        // Seek ORs the mode flags into P2, here 11.
        check("A0A2001101 AB", ApduGSM.Seek(SeekMode.TYPE2 | SeekMode.FROM_END, "AB"));
        check("A032000003 000001", ApduGSM.Increase("000001"));
        check("A020000108" + CHV, ApduGSM.VerifyCHV(1, CHV));
        check("A024000210" + CHV + "35363738FFFFFFFF", ApduGSM.ChangeCHV(2, CHV, "35363738FFFFFFFF"));
        check("A026000108" + CHV, ApduGSM.DisableCHV(CHV));
        check("A028000208" + CHV, ApduGSM.EnableCHV(2, CHV));
        check("A02C000110 3132333435363738" + CHV, ApduGSM.UnblockCHV(1, "3132333435363738", CHV));
        check("A0040000", ApduGSM.Invalidate());
        // RunGSMAlgorithm sends the 16-byte value as data with P3 10 and a trailing 00.
        check("A088000010" + "00".repeat(16) + "00", ApduGSM.RunGSMAlgorithm(Binary.Bin(16)));
        // GetResponse(0x100) writes P3 00 for 256, while 0 throws below.
        check("A0C0000000", ApduGSM.GetResponse(0x100));
        // SMS-PP download: device identities network -> UICC, TPDU
        check("A0C200000A D108 82028381 8B020102 00", ApduGSM.EnvelopeSmsPPDownload(Binary.Bin("0102"), null));
        check("A0C200000F D10D 82028381 8603914477 8B020102 00",
            ApduGSM.EnvelopeSmsPPDownload(Binary.Bin("0102"), Binary.Bin("914477")));
        check("A0C2000009 D207 82028381 8C0101 00", ApduGSM.EnvelopeCBDownload(Binary.Bin("01")));
        check("A01200001A", ApduGSM.Fetch(0x1A));
        // Fetch(0) gives P3 00 while 0x100 throws, the reverse of GetResponse.
        check("A012000000", ApduGSM.Fetch(0));
        check("A01400000C 810301130082028281830100", ApduGSM.TerminalResponse("810301130082028281830100"));
    }

    @Test
    void outOfRangeArgumentsGiveEx() {
        // Offsets beyond 16 bits or below zero, and the argument 100h to ReadRecord, UpdateRecord
        // and Seek, all throw.
        assertThrows(Ex.class, () -> ApduGSM.ReadBinary(0x10000, 1));
        assertThrows(Ex.class, () -> ApduGSM.UpdateBinary(-1, "00"));
        assertThrows(Ex.class, () -> ApduGSM.ReadRecord(0x100, 4, 1));
        assertThrows(Ex.class, () -> ApduGSM.UpdateRecord(1, 0x100, "00"));
        assertThrows(Ex.class, () -> ApduGSM.Seek(0x100, "00"));
        assertThrows(Ex.class, () -> ApduGSM.GetResponse(0));
        assertThrows(Ex.class, () -> ApduGSM.Fetch(0x100));
    }

    @Test
    void olderTwinGivesTheSameBytes() {
        // The older class has fewer forms: Status takes no length and gives P3 00, and
        // UpdateRecord takes the record mode as an argument.
        check("A0A4000002 7F10 00", org.fenrovia.smartcard.etsi.ApduGSM.Select(GsmFID.DF_TELECOM));
        check("A0F2000000", org.fenrovia.smartcard.etsi.ApduGSM.Status());
        check("A0B0000A10", org.fenrovia.smartcard.etsi.ApduGSM.ReadBinary(10, 0x10));
        check("A0DC020401 11", org.fenrovia.smartcard.etsi.ApduGSM.UpdateRecord(2, RecordMode.ABS, "11"));
        check("A026000108" + CHV, org.fenrovia.smartcard.etsi.ApduGSM.DisableCHV(CHV));
        // Its Envelope puts the given bytes as data with no 'D1' object around them.
        check("A0C2000002 0102 00", org.fenrovia.smartcard.etsi.ApduGSM.Envelope("0102"));
        check("A012000000", org.fenrovia.smartcard.etsi.ApduGSM.Fetch());
        check("A014000001 81", org.fenrovia.smartcard.etsi.ApduGSM.TerminalResponse("81"));
        assertThrows(Ex.class, () -> org.fenrovia.smartcard.etsi.ApduGSM.ReadBinary(0x10000, 1));
        assertThrows(Ex.class, () -> org.fenrovia.smartcard.etsi.ApduGSM.ReadRecord(1, 0x100, 1));
    }
}
