/*
 * Checks the bytes ToolkitParams builds in its three forms. sim and sim23048 both use 'CA', and
 * sim23048 has no TARs. uicc uses 'EA' with records under '80', '81' and '82'. Each setter returns
 * the builder, so one chain sets everything before toBin, while setters that belong to another
 * form throw Ex.
 */
package org.fenrovia.telecom.cat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class ToolkitParamsTest {

    @Test
    void simForm() {
        // access domain, priority, timers, menu text length, 1 menu entry, channels, MSL, TARs
        Binary ca = ToolkitParams.sim("00").priority(1).timers(2).menuTextLen(0x10).menu(1, 2)
            .channels(1).msl("01").tar(Binary.Bin("B00010")).toBin();
        assertEquals("CA0F 0100 010210 010102 01 0101 03B00010".replace(" ", ""), ca.Hex());
    }

    @Test
    void sim23048Form() {
        // no TARs; channels and MSL only once set
        assertEquals("CA08 0100 010210 010000".replace(" ", ""),
            ToolkitParams.sim23048("00").priority(1).timers(2).menuTextLen(0x10).menu(1).toBin().Hex());
        // channels adds its bytes only once set: the same chain with channels(2) appends '0200'
        // and grows CA from 08 to 0A.
        assertEquals("CA0A 0100 010210 010000 0200".replace(" ", ""),
            ToolkitParams.sim23048("00").priority(1).timers(2).menuTextLen(0x10).menu(1).channels(2).toBin().Hex());
    }

    @Test
    void uiccFormWithAccessRecords() {
        Binary ea = ToolkitParams.uicc().priority(1).tar(Binary.Bin("B00010")).services(1)
            .access("00").adminAccess(Binary.Bin("A0000000871002"), "01").toBin();
        // '80' holds 0Bh bytes, '81' the access record of 4, and '82' the admin record of 0Bh with
        // the 7-byte AID, so EA totals 13+6+13 = 32 = 20h.
        assertEquals(("EA20 800B 010000 00 0000 03B00010 01" + "8104 00 0100 00" + "820B 07A0000000871002 0101 00")
            .replace(" ", ""), ea.Hex());
        // no access records: '80' alone
        assertEquals("EA0A 8008 000000 00 0000 00 00".replace(" ", ""), ToolkitParams.uicc().toBin().Hex());
    }

    @Test
    void settersOfTheWrongFormGiveEx() {
        // services and access belong to the uicc form, and adminAccess and tar are not accepted by
        // sim23048.
        assertThrows(Ex.class, () -> ToolkitParams.sim("00").services(1));
        assertThrows(Ex.class, () -> ToolkitParams.sim("00").access("00"));
        assertThrows(Ex.class, () -> ToolkitParams.sim23048("00").adminAccess("00"));
        assertThrows(Ex.class, () -> ToolkitParams.sim23048("00").tar(Binary.Bin("B00010")));
    }
}
