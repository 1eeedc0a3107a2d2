/*
 * Round-trips VRCU units through encode and decode, and checks that decode returns false and
 * empties data when the frame is shorter than its header or its declared data length.
 */
package org.fenrovia.vrcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.fenrovia.Binary;
import org.junit.jupiter.api.Test;

class VRCUTest {

    @Test
    void encodeThenDecode() {
        Binary frame = new Binary("FFFF");
        // encode replaces the frame's earlier FFFF content instead of appending to it.
        new VRCU(1, VRCU.ENUM_COMMANDS, Binary.Bin("0102030405")).encode(frame);
        // index, command code, length, data
        assertEquals("00000001 C0000001 00000005 0102030405".replace(" ", ""), frame.Hex());

        VRCU unit = new VRCU();
        assertTrue(unit.decode(frame));
        assertEquals(1, unit.index);
        assertEquals(VRCU.ENUM_COMMANDS, unit.commandCode);
        assertEquals("0102030405", unit.data.Hex());

        // The static form writes the same layout, and empty data gives a length of 0 and a 12-byte
        // frame.
        VRCU.encode(2, VRCU.STOP_SERVER, Binary.Bin(), frame);
        assertEquals("00000002 C0FFFFFF 00000000".replace(" ", ""), frame.Hex());
        // Decoding into the same unit replaces its earlier five data bytes with the new empty
        // data.
        assertTrue(unit.decode(frame));
        assertEquals(0, unit.data.size());
    }

    @Test
    void wrongLengthGivesFalseAndEmptyData() {
        VRCU unit = new VRCU(1, 2, Binary.Bin("01"));
        // The length field says 3, but only 2 data bytes follow.
        assertFalse(unit.decode(Binary.Bin("00000001 00000002 00000003 0102")));
        assertEquals(0, unit.data.size());
        // data is refilled so that the next check shows decode empties it again.
        unit.data = Binary.Bin("01");
        // The header is cut to 11 bytes, leaving the length field one byte short.
        assertFalse(unit.decode(Binary.Bin("00000001 00000002 000000")));
        assertEquals(0, unit.data.size());
    }
}
