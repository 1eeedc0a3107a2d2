/*
 * Checks GsmFileInfo on GSM SELECT response data. For the MF/DF layout it reads free memory,
 * characteristics, child counts and CHV statuses, and for the EF layout size, access conditions,
 * status and structure. Answers that are cut, too long or with a record length that does not fit
 * the structure throw Ex. Other cases are made from the two annotated constants by replacing a few
 * bytes.
 */
package org.fenrovia.telecom.gsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class GsmFileInfoTest {

    // RFU, free memory 1234, 3F00, MF, 5 RFU, 9 bytes: characteristics B3, 2 DFs, 5 EFs, 4 codes, RFU, CHV statuses
    static final String MF = "0000 1234 3F00 01 0000000000 09 B3 02 05 04 00 83 8A 83 8A";
    // RFU, size 000A, 6F07, EF, RFU, access 14 00 44, status 05, 2 more bytes, transparent
    static final String EF_TR = "0000 000A 6F07 04 00 140044 05 02 00";

    @Test
    void mfAndDfResponse() {
        GsmFileInfo mf = new GsmFileInfo(MF);
        assertTrue(mf.isMF());
        assertFalse(mf.isEF());
        assertEquals(0x1234, mf.freeMemory);
        assertEquals("3F00", mf.fileId.Hex());
        assertEquals(0xB3, mf.fileCharacteristics);
        assertEquals(2, mf.childDFNum);
        assertEquals(5, mf.childEFNum);
        assertEquals(4, mf.codesNum);
        assertEquals(0x83, mf.chv1Status);
        assertEquals(0x8A, mf.unblockChv2Status);
        // Changing file ID and type byte from 3F00 01 to 7F20 02 turns the MF answer into a DF.
        assertTrue(new GsmFileInfo(MF.replace("3F00 01", "7F20 02")).isDF());
    }

    @Test
    void transparentAndLinearEf() {
        GsmFileInfo ef = new GsmFileInfo(EF_TR);
        assertTrue(ef.isEF());
        assertEquals(10, ef.fileSize);
        assertEquals("6F07", ef.fileId.Hex());
        assertEquals(GsmFileInfo.EF_STRUCT_TRANSPARENT, ef.efStructure);
        // Access bytes 14 00 44 give one nibble each: read 1 (CHV1), update 4 (ADM minimum),
        // increase 0 (always), then 4 for rehabilitate and invalidate.
        assertEquals(GsmFileInfo.AC_CHV1, ef.getAcRead());
        assertEquals(GsmFileInfo.AC_ADM_MIN, ef.getAcUpdate());
        assertEquals(GsmFileInfo.AC_ALWAYS, ef.getAcIncrease());
        assertEquals(4, ef.getAcRehabilitate());
        assertEquals(4, ef.getAcInvalidate());
        assertFalse(ef.isInvalidated());
        // Status byte 04 instead of 05 clears the low bit, and isInvalidated becomes true.
        assertTrue(new GsmFileInfo(EF_TR.replace("44 05", "44 04")).isInvalidated());

        // Linear fixed EF: structure byte 01 is followed by record length 1C, and access byte F0
        // gives increase F, never.
        GsmFileInfo lf = new GsmFileInfo("0000 00B0 6F3A 04 00 11F044 05 02 01 1C");
        assertEquals(GsmFileInfo.EF_STRUCT_LINEAR_FIXED, lf.efStructure);
        assertEquals(0x1C, lf.recordLength);
        assertEquals(GsmFileInfo.AC_NEVER, lf.getAcIncrease());
    }

    @Test
    void shortOrWrongAnswersGiveEx() {
        // A cut header, an MF answer one byte short of or beyond its 09 count, a cut EF, a linear
        // fixed EF without record length, structure 03 with record length 00, and a transparent EF
        // with a record length all throw.
        assertThrows(Ex.class, () -> new GsmFileInfo("0000 1234 3F00"));
        assertThrows(Ex.class, () -> new GsmFileInfo(MF.substring(0, MF.length() - 2)));
        assertThrows(Ex.class, () -> new GsmFileInfo(MF + "00"));
        assertThrows(Ex.class, () -> new GsmFileInfo(EF_TR.substring(0, EF_TR.length() - 2)));
        assertThrows(Ex.class, () -> new GsmFileInfo("0000 00B0 6F3A 04 00 11F044 05 02 01"));
        assertThrows(Ex.class, () -> new GsmFileInfo("0000 00B0 6F3A 04 00 11F044 05 02 03 00"));
        assertThrows(Ex.class, () -> new GsmFileInfo(EF_TR + "1C"));
    }
}
