package org.fenrovia.telecom.uicc;

//! Parameter P1 for the command STATUS
public class StatusP1
{
    /**
     * Exactly one of these values is passed as P1 of STATUS.
     */
    public final static int NO_INDICATION=0;
    public final static int APP_INITIALIZED=1;
    public final static int APP_TERMINATION=2;
}
