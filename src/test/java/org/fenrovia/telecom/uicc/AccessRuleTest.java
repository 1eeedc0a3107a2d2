/*
 * Checks byte-exact expanded access rule forms built by AccessRule and the records and EF ARR
 * references of an AccessRule. An AM byte or an instruction (tag 84) is followed by either a key
 * template A4, always 90 00, never 97 00, or an OR (A0) or AND (AF) of key templates.
 */
package org.fenrovia.telecom.uicc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class AccessRuleTest {

    /**
     * Key template A4 with key reference 83 01 01 and usage qualifier 95 01 08.
     */
    static final String PIN01 = "A406 830101 950108";

    @Test
    void arrFormsByteExact() {
        // 80 01 then the AM byte: read | update gives 03.
        assertEquals("800103" + PIN01.replace(" ", ""), AccessRule.ArrKey(KeyRef.pin01, AmBit.read | AmBit.update));
        assertEquals("8001019000", AccessRule.ArrAlways(AmBit.read));
        assertEquals("8001069700", AccessRule.ArrNever(AmBit.update | AmBit.write));
        assertEquals("8401B0" + PIN01.replace(" ", ""), AccessRule.ArrIns(0xB0, KeyRef.pin01));
        assertEquals("8401D69000", AccessRule.ArrInsAlways(0xD6));
        assertEquals("8401D69700", AccessRule.ArrInsNever(0xD6));
        String two = "A010 A406830101950108 A40683010A950108";
        // ArrOr wraps the key templates in A0 and ArrAnd wraps them in AF, with the same length
        // 10.
        assertEquals(("800103" + two).replace(" ", ""), AccessRule.ArrOr(0x03, KeyRef.pin01, KeyRef.adm0A));
        assertEquals(("800140" + two.replace("A010", "AF10")).replace(" ", ""),
            AccessRule.ArrAnd(AmBit.deleteSelf, KeyRef.pin01, KeyRef.adm0A));
        assertEquals(("8401A2" + two).replace(" ", ""), AccessRule.ArrInsOr(0xA2, KeyRef.pin01, KeyRef.adm0A));
        assertEquals(("8401A2" + two.replace("A010", "AF10")).replace(" ", ""),
            AccessRule.ArrInsAnd(0xA2, KeyRef.pin01, KeyRef.adm0A));
    }

    @Test
    void recordsAndReferences() {
        AccessRule rule = new AccessRule(5, AccessRule.ArrAlways(AmBit.read));
        // The reference is a file identifier followed by the record number 05 given to the
        // constructor.
        assertEquals("2F06 05", rule.arrMF);
        assertEquals("6F06 05", rule.arrDF);
        assertEquals("EF06 05", rule.arrSys);
        // rec(n) pads the 5-byte rule with FF to n bytes, and a size below the rule's length
        // throws.
        assertEquals("8001019000" + "FF".repeat(11), rule.rec(16).Hex());
        assertEquals("8001019000", rule.rec(5).Hex());
        assertThrows(Ex.class, () -> rule.rec(4));
        // An OR or AND needs at least two keys.
        assertThrows(Ex.class, () -> AccessRule.ArrOr(0x03, KeyRef.pin01));
        assertThrows(Ex.class, () -> AccessRule.ArrInsAnd(0xA2, KeyRef.pin01));
    }
}
