/*
 * Composes and splits the type-of-address octet: bit 7 is set by build and by the combined
 * constants, type of number sits in bits 6-4 and numbering plan in bits 3-0. The TON_ and NPI_
 * constants are already shifted into place. They are ORed directly and compared unshifted against
 * the results of getTon and getNpi.
 */
package org.fenrovia.telecom.sms;

/**
 * {@code Type-of-number, Numbering-plan-identification} 3GPP TS 24.011 Section 8.
 */
public class TonNpi {
    // Type-of-number
    public static final int TON_UNKNOWN = 0b000 << 4;
    public static final int TON_INTERNATIONAL = 0b001 << 4;
    public static final int TON_NATIONAL = 0b010 << 4;
    public static final int TON_NETWORK = 0b011 << 4;
    public static final int TON_SUBSCRIBER = 0b100 << 4;
    public static final int TON_ALPHANUMERIC = 0b101 << 4;
    public static final int TON_ABBREVIATED = 0b110 << 4;

    // Numbering-plan-identification
    public static final int NPI_UNKNOWN = 0b0000;
    public static final int NPI_ISDN = 0b0001;
    public static final int NPI_DATA = 0b0011;
    public static final int NPI_TELEX = 0b0100;
    public static final int NPI_SC_SPECIFIC_1 = 0b0101;
    public static final int NPI_SC_SPECIFIC_2 = 0b0110;
    public static final int NPI_NATIONAL = 0b1000;
    public static final int NPI_PRIVATE = 0b1001;
    public static final int NPI_ERMES = 0b1010;

    public static final int UNKNOWN_ISDN = 0b1000_0000 | TON_UNKNOWN | NPI_ISDN;
    /**
     * Example: 0x80 | 0x10 | 0x01 = 0x91.
     */
    public static final int INTERNATIONAL_ISDN = 0b1000_0000 | TON_INTERNATIONAL | NPI_ISDN;
    public static final int NATIONAL_ISDN = 0b1000_0000 | TON_NATIONAL | NPI_ISDN;

    public static int build(int ton, int npi) {
        return 0b1000_0000 | ton | npi;
    }

    public static int getTon(int tonNpi) {
        // Bit 7 is masked off so the result matches a TON_ constant whatever the top bit holds.
        return tonNpi & 0b0111_0000;
    }

    public static int getNpi(int tonNpi) {
        return tonNpi & 0b0000_1111;
    }
}
