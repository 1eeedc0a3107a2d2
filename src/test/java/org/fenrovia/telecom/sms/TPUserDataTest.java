/*
 * Checks TP user data with headers. buildCommandPacket adds element 70 and parseResponsePacket
 * requires element 71. split cuts a long message into concatenated parts of at most 140 bytes with
 * an 8- or 16-bit reference, and join reassembles them in any order while rejecting incomplete,
 * duplicated, mixed or non-concatenated sets.
 */
package org.fenrovia.telecom.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class TPUserDataTest {

    static Binary sm(int n) {
        Binary b = Binary.Bin();
        for (int i = 0; i < n; i++) b.add(i);
        return b;
    }

    @Test
    void commandAndResponsePackets() {
        // UDHL 02 covers element 70 with empty data, then the message bytes follow.
        assertEquals("0270000102", TPUserData.buildCommandPacket(Binary.Bin("0102")).toBin().Hex());
        TPUserData por = TPUserData.parseResponsePacket(Binary.Bin("0271000102"));
        assertEquals("", por.findElement(0x71).Hex());
        assertNull(por.findElement(0x70));
        assertEquals("0102", por.sm.Hex());
        // Element 70 is rejected, as are UDHL 05 running past the data and an element length 02
        // with only one byte left.
        assertThrows(Ex.class, () -> TPUserData.parseResponsePacket(Binary.Bin("0270000102")));
        assertThrows(Ex.class, () -> TPUserData.parseResponsePacket(Binary.Bin("05 70000102")));
        assertThrows(Ex.class, () -> TPUserData.parseResponsePacket(Binary.Bin("03 7102 01")));
    }

    @Test
    void splitAndJoinInAnyOrder() {
        TPUserData msg = TPUserData.buildCommandPacket(sm(300));
        // 8-bit ref: part 1 holds 140-1-5-2 = 132 bytes, the others 134
        Arr<TPUserData> parts = TPUserData.split(msg, 0x2A, false);
        assertEquals(3, parts.size());
        // UDHL 07 covers concat element 00 03 (reference 2A, 3 parts, part 1) and element 70 00.
        assertEquals("07 00032A0301 7000".replace(" ", ""), parts.get(0).toBin().first(8).Hex());
        assertEquals(140, parts.get(0).toBin().size());
        // Later parts carry only the concat element, so UDHL is 05 and there is room for 134
        // message bytes.
        assertEquals("05 00032A0302".replace(" ", ""), parts.get(1).toBin().first(6).Hex());
        assertEquals(300 - 132 - 134, parts.get(2).sm.size());

        Arr<TPUserData> shuffled = new Arr<>();
        shuffled.add(parts.get(2));
        shuffled.add(parts.get(0));
        shuffled.add(parts.get(1));
        // join orders parts by their part number, so shuffled input still gives the original
        // packet.
        TPUserData joined = TPUserData.join(shuffled);
        assertEquals(msg.toBin().Hex(), joined.toBin().Hex());

        // 16-bit ref
        Arr<TPUserData> parts16 = TPUserData.split(msg, 0x1234, true);
        // The 16-bit concat element 08 04 takes one byte more, so UDHL is 08.
        assertEquals("08 080412340301 7000".replace(" ", ""), parts16.get(0).toBin().first(9).Hex());
        assertEquals(msg.toBin().Hex(), TPUserData.join(parts16).toBin().Hex());

        // short enough: one part without concatenation
        Arr<TPUserData> one = TPUserData.split(TPUserData.buildCommandPacket(sm(137)), 1, false);
        assertEquals(1, one.size());
        assertEquals(140, one.get(0).toBin().size());
    }

    @Test
    void badPartsGiveEx() {
        // Each set below breaks one join rule: a part missing, a part repeated, a part with
        // reference 8 among reference 7, or a packet without a concat element.
        Arr<TPUserData> parts = TPUserData.split(TPUserData.buildCommandPacket(sm(300)), 7, false);
        Arr<TPUserData> missing = new Arr<>();
        missing.add(parts.get(0));
        missing.add(parts.get(1));
        assertThrows(Ex.class, () -> TPUserData.join(missing));
        Arr<TPUserData> twice = new Arr<>();
        twice.add(parts.get(0));
        twice.add(parts.get(0));
        twice.add(parts.get(1));
        assertThrows(Ex.class, () -> TPUserData.join(twice));
        Arr<TPUserData> mixed = new Arr<>();
        mixed.add(parts.get(0));
        mixed.add(parts.get(1));
        mixed.add(TPUserData.split(TPUserData.buildCommandPacket(sm(300)), 8, false).get(2));
        assertThrows(Ex.class, () -> TPUserData.join(mixed));
        Arr<TPUserData> plain = new Arr<>();
        plain.add(parts.get(0));
        plain.add(TPUserData.buildCommandPacket(sm(3)));
        assertThrows(Ex.class, () -> TPUserData.join(plain));
        assertThrows(Ex.class, () -> TPUserData.join(new Arr<>()));
        // 0x100 does not fit an 8-bit reference.
        assertThrows(Ex.class, () -> TPUserData.split(new TPUserData(), 0x100, false));
    }
}
