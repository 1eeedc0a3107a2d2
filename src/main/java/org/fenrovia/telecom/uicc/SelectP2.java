package org.fenrovia.telecom.uicc;

//! Options P2 for "Select"
public class SelectP2
{
    public final static int TERMINATION=0x40;
    /**
     * The leading zero makes this an octal literal, but 04 still equals 4.
     */
    public final static int FCP=04;  //  return FCP tag 62
    public final static int NO_DATA=0xC; // No data is expected

    // Application selection order
    public final static int AID_FIRST=0;
    /**
     * Order values fit the low two bits, clear of FCP (4) and NO_DATA (0xC).
     */
    public final static int AID_LAST=1;
    public final static int AID_NEXT=2;
    public final static int AID_PREV=3;
}
