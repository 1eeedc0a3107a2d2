package org.fenrovia.telecom.gsm;

/**
 * Default: <b>P2</b> = {@code TYPE1 | FROM_BEGIN}
 */
public class SeekMode {
    /**
     * Type and direction occupy separate bits and are combined with OR. For example, TYPE2 |
     * FROM_END = 0x11.
     */
    public static final int TYPE1 = 0x00;
    public static final int TYPE2 = 0x10;

    public static final int FROM_BEGIN = 0x00; // Default: search from begin
    public static final int FROM_END = 0x01;
    public static final int NEXT = 0x02;
    public static final int PREV = 0x03;
}
