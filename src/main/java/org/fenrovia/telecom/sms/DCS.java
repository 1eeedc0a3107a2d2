/*
 * Classifies a Data Coding Scheme octet by its character set. Both static methods split on bit 7:
 * when it is clear they read the general group's compression and charset bits, and when it is set
 * they read the high-nibble coding group. The SMS encoders call isGsm7 to refuse septet-packed
 * data.
 */
package org.fenrovia.telecom.sms;

/**
 * {@code Data Coding Scheme} 3GPP TS 23.038 Section 4.
 */
public class DCS {
    // bits of single value
    public static final int GENERAL_GROUP = 0b0000_0000;
    public static final int COMPRESSED = 1 << 5;
    public static final int CLASS_MEANING = 1 << 4;
    public static final int CHARSET_GSM7 = 0b0000_0000;
    public static final int CHARSET_8BIT = 0b0000_0100;
    public static final int CHARSET_UCS2 = 0b0000_1000;

    // fields
    public static final int DATA_CODING_GROUP = 0b1111_0000;

    // subfields
    public static final int CODING_8BIT = 0b0000_0100;

    // values of 'Message Class'
    public static final int CLASS_0 = 0b00;
    public static final int CLASS_1 = 0b01;
    public static final int CLASS_2 = 0b10;
    public static final int CLASS_3 = 0b11;

    /**
     * With bit 7 clear this is GSM 7-bit unless compressed or the charset is 8-bit or UCS2, so
     * charset 0b1100 also counts as GSM 7-bit. With bit 7 set, group 1110 is refused and group
     * 1111 depends on bit 2. Every other group counts as GSM 7-bit. Example: 0x08 gives false and
     * 0xF0 gives true.
     */
    public static boolean isGsm7(int dcs) {
        int group = dcs & DATA_CODING_GROUP;
        if ((dcs & 0x80) == 0) {
            int charset = dcs & 0b1100;
            return !((dcs & COMPRESSED) != 0 || charset == CHARSET_8BIT || charset == CHARSET_UCS2);
        }
        // Table 3
        // 1110....   - reserved
        if (group == 0b1110_0000) {
            return false;
        }
        if (group == 0b1111_0000) {
            return (dcs & CODING_8BIT) == 0;
        }
        return true;
    }

    /**
     * Example: 0x04 and 0xF4 give true, while 0x24 is compressed and gives false.
     */
    public static boolean is8bit(int dcs) {
        if ((dcs & 0x80) == 0) {
            return (dcs & COMPRESSED) == 0 && (dcs & 0b1100) == CHARSET_8BIT;
        }
        // Table 3
        // 1111....   - Data coding / message handling group
        if ((dcs & DATA_CODING_GROUP) == 0b1111_0000) {
            return (dcs & CODING_8BIT) != 0;
        }
        return false;
    }
}
