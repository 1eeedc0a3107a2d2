package org.fenrovia.telecom.gsm;

/**
 * Record mode in <b>P2</b>.
 * <br>Note: {@code 4} = {@code ABSOLUTE}
 */
public class RecordMode {
    public static final int NEXT = 0x02; // Next record
    public static final int PREV = 0x03; // Previous record
    public static final int ABS = 0x04; // absolute record in <b>P1</b>
    /**
     * CUR has the same value 0x04 as ABS, so P2 cannot tell them apart.
     */
    public static final int CUR = 0x04; // Current record
}
