package org.fenrovia.telecom.uicc;

//! Controls the way a record is read or updated
public class RecordMode
{
    /**
     * These are record-mode codes given to record read and update commands.
     */
    public final static int NEXT=2;
    public final static int PREV=3;
    public final static int ABS=4;
    public final static int CUR=4;
}
