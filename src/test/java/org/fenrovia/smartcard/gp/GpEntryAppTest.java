/*
 * Checks GpEntryApp.parseList on GET STATUS response data made of 'E3' records. Fields are read
 * from tags 4F, 9F70, C5, C4 and CC, and a record without C4 gives an empty package AID. A missing
 * privileges tag, a 4-byte AID, an empty LC state, a wrong outer tag or a cut record throws Ex.
 */
package org.fenrovia.smartcard.gp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class GpEntryAppTest {

    @Test
    void getStatusResponseWithTwoRecords() {
        // First record: E3 of 21h bytes with AID, LC state 07, one privilege byte 00, package AID
        // and SD AID; the second, of 13h bytes, has a three-byte C5 and no C4.
        Arr<GpEntryApp> apps = GpEntryApp.parseList(Binary.Bin(
            "E321 4F07A0000000871002 9F700107 C50100 C405A000000087 CC08A000000151000000"
            + "E313 4F08A000000151000000 9F70010F C5039EFE80"));
        assertEquals(2, apps.size());
        GpEntryApp app = apps.get(0);
        assertEquals("A0000000871002", app.aid.Hex());
        assertEquals(7, app.lcState);
        assertEquals(0, app.privileges.value);
        assertEquals("A000000087", app.packageAID.Hex());
        assertEquals("A000000151000000", app.sdAID.Hex());
        GpEntryApp sd = apps.get(1);
        assertEquals(0x0F, sd.lcState);
        assertEquals(0x9EFE80, sd.privileges.value);
        assertEquals("", sd.packageAID.Hex());
    }

    @Test
    void missingOrBadFieldsGiveEx() {
        // no privileges
        assertThrows(Ex.class, () -> GpEntryApp.parseList(Binary.Bin("E30D 4F07A0000000871002 9F700107")));
        // AID of 4 bytes
        assertThrows(Ex.class, () -> GpEntryApp.parseList(Binary.Bin("E30D 4F04A0000000 9F700107 C50100")));
        // empty LC state
        assertThrows(Ex.class, () -> GpEntryApp.parseList(Binary.Bin("E30F 4F07A0000000871002 9F7000 C50100")));
        // not E3
        assertThrows(Ex.class, () -> GpEntryApp.parseList(Binary.Bin("E203 C50100")));
        // The record claims 5 bytes while only 2 follow, and the AID inside is cut as well.
        assertThrows(Ex.class, () -> GpEntryApp.parseList(Binary.Bin("E305 4F07")));
    }
}
