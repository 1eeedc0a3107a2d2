/*
 * Checks that FCP, built from the hex of an FCP template, reports the file size, descriptor,
 * record layout, identifiers, SFI, life cycle status, security attributes, AID, PIN status
 * template and UICC characteristics. It also checks that FCP throws Ex when the outer tag is wrong
 * or an object is missing or unusable. Spaces in the hex strings only group the objects.
 */
package org.fenrovia.telecom.uicc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class FCPTest {

    // linear fixed EF: 10 records of 28 bytes, FID 6F3A, LC 05, ARR 6F06 05, size 280, SFI 7
    static final String EF = "621A 82054221001C0A 83026F3A 8A0105 8B036F0605 80020118 880138";
    // ADF: FID 7FF0, AID, PS template for keys 01 (enabled), 11, 0A (enabled), UICC characteristics 71
    static final String DF = "622F 82027821 83027FF0 8407A0000000871002 8A0105 8B036F0601"
        + "C60F 9001A0 830101 950108 830111 83010A A503800171";

    @Test
    void efQueries() {
        FCP fcp = new FCP(EF);
        // Tag 80 holds 0118, which is 280, or 10 records of 28 bytes.
        assertEquals(280, fcp.getFileSize());
        assertEquals(0x42, fcp.getFileDescriptorByte());
        // The low three bits of 42 give the file structure, here linear fixed.
        assertEquals(FCP.FD_EF_LF, fcp.getFileDescriptorByte() & 0x07);
        assertEquals(28, fcp.getRecLen());
        assertEquals(10, fcp.getNumberOfRecords());
        assertEquals("6F3A", fcp.getFileID().Hex());
        // Tag 88 holds 38, and its top five bits give 7.
        assertEquals(7, fcp.getSFI());
        assertEquals(FCP.LC_ACTIVATED, fcp.getLCStatus());
        assertEquals(0x8B, fcp.getSecurityAttributes().tag);
        assertEquals("6F0605", fcp.getSecurityAttributes().value.Hex());
        // 88 empty: no SFI; 88 absent: low 5 bits of the FID
        assertEquals(0, new FCP(EF.replace("621A", "6219").replace("880138", "8800")).getSFI());
        // Removing three bytes takes 1A to 17, and 6F3A masked to five bits gives 1A.
        assertEquals(0x1A, new FCP(EF.replace("621A", "6217").replace(" 880138", "")).getSFI());
    }

    @Test
    void dfQueries() {
        FCP fcp = new FCP(DF);
        // The descriptor byte here is 78.
        assertEquals(FCP.FD_DF | FCP.FD_SHAREABLE, fcp.getFileDescriptorByte());
        assertEquals("A0000000871002", fcp.getAID().Hex());
        assertEquals("A0", fcp.getPSTemplate().find(0x90).value.Hex());
        // C6 holds three 83 key references, 01, 11 and 0A, and asking with 3 returns the third,
        // 0A.
        assertEquals("0A", fcp.getPSTemplate().find(0x83, 3).value.Hex());
        // A5 nests 800171, and the value 71 comes back as an int.
        assertEquals(0x71, fcp.getUICCCharacteristics());
        assertEquals("6F0601", fcp.getSecurityAttributes().value.Hex());
        // 8C is taken when there is no 8B
        assertEquals(0x8C, new FCP("6207 8C0101 AB020000").getSecurityAttributes().tag);
    }

    @Test
    void wrongOrMissingDataGivesEx() {
        // An outer tag of 6F instead of 62 fails at construction.
        assertThrows(Ex.class, () -> new FCP("6F02 8000"));
        FCP df = new FCP(DF);
        // The DF has no 80 and only a two-byte descriptor, so neither size nor record length
        // exists.
        assertThrows(Ex.class, df::getRecLen);
        assertThrows(Ex.class, df::getFileSize);
        FCP ef = new FCP(EF);
        assertThrows(Ex.class, ef::getAID);
        assertThrows(Ex.class, ef::getPSTemplate);
        assertThrows(Ex.class, ef::getUICCCharacteristics);
        // With only a descriptor there is no FID for getSFI to fall back on.
        FCP empty = new FCP("6203 820141");
        assertThrows(Ex.class, empty::getFileDescriptor);
        assertThrows(Ex.class, empty::getLCStatus);
        assertThrows(Ex.class, empty::getSecurityAttributes);
        assertThrows(Ex.class, empty::getSFI);
        assertThrows(Ex.class, () -> new FCP("6205 82024122").getFileDescriptor());
        // A record count of 00 is rejected.
        assertThrows(Ex.class, () -> new FCP("6207 82054221001C00").getNumberOfRecords());
    }
}
