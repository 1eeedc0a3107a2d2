/*
 * P2 values marking a data block as first, next, or retransmitted.
 */
package org.fenrovia.telecom.uicc;

public class DataP2 {
    public static final int FIRST_BLOCK = 0x80;
    public static final int NEXT_BLOCK = 0x00;
    public static final int RETRANSMIT = 0x40;
}
