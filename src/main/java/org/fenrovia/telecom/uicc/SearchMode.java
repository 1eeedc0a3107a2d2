package org.fenrovia.telecom.uicc;

//! Search mode for EF SEEK and SEARCH RECORD
public class SearchMode
{
    /**
     * Forward and backward simple modes differ only in the lowest bit.
     */
    public final static int SIMPLE_FORWARD=4;
    public final static int SIMPLE_BACKWARD=5;
    public final static int ENHANCED_FORWARD=6;
    public final static int PROPRIETARY=7;
}
