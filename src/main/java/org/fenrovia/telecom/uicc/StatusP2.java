package org.fenrovia.telecom.uicc;

//! Parameter P2 for the command STATUS
public class StatusP2
{
    public final static int SELECT_ANSWER=0; //$ Return data uses the select answer format
    public final static int DF_NAME=1; //$ Return data uses tag 84 of Application Template
    /**
     * Same value as SelectP2.NO_DATA, 0xC.
     */
    public final static int NO_DATA=0xC;
}
