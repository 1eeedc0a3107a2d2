/*
 * Checks GPPrivileges in several ways: privilege names, reading one or three bytes, writing back
 * one or three bytes, isSet on combined masks, and the comma-joined text. It also checks equality
 * by value, and that unknown bits, wrong lengths and values that do not fit throw Ex.
 */
package org.fenrovia.smartcard.gp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class GPPrivilegesTest {

    @Test
    void namesFormsAndText() {
        assertEquals("Security Domain", GPPrivileges.name(GPPrivileges.SECURITY_DOMAIN));
        assertEquals("Contactless Self-Activation", GPPrivileges.name(GPPrivileges.CONTACTLESS_SELF_ACTIVATION));

        GPPrivileges one = new GPPrivileges("C0");
        assertEquals(GPPrivileges.SECURITY_DOMAIN | GPPrivileges.DAP_VERIFICATION, one.value);
        assertEquals("C0", one.toBin1().Hex());
        // toBin3 of the one-byte form 'C0' gives 'C00000', so a single byte is the first of the
        // three.
        assertEquals("C00000", one.toBin3().Hex());

        GPPrivileges three = new GPPrivileges(Binary.Bin("808040"));
        assertEquals(0x808040, three.value);
        assertEquals("808040", three.toBin3().Hex());
        // isSet needs every bit of the mask: keeping Security Domain but adding Card Lock, which
        // 808040 lacks, makes it false.
        assertTrue(three.isSet(GPPrivileges.SECURITY_DOMAIN | GPPrivileges.TRUSTED_PATH));
        assertFalse(three.isSet(GPPrivileges.SECURITY_DOMAIN | GPPrivileges.CARD_LOCK));
        assertEquals("Security Domain, Trusted Path, Ciphered Load File Data Block", three.toStr());
        assertEquals(three, new GPPrivileges(0x808040));
        // A value of zero gives an empty string, with no separators.
        assertEquals("", new GPPrivileges(0).toStr());
    }

    @Test
    void unknownPrivilegeAndBadLengthGiveEx() {
        // name throws for C00000, which holds two privileges, and for 01.
        assertThrows(Ex.class, () -> GPPrivileges.name(0xC00000));
        assertThrows(Ex.class, () -> GPPrivileges.name(0x01));
        assertThrows(Ex.class, () -> new GPPrivileges("8000"));
        assertThrows(Ex.class, () -> new GPPrivileges(""));
        assertThrows(Ex.class, () -> new GPPrivileges(0x1000000));
        // toBin1 throws once bits outside the first byte are set, as in 800100.
        assertThrows(Ex.class, () -> new GPPrivileges(0x800100).toBin1());
    }
}
