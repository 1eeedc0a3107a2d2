/*
 * Integer P1 codes for SELECT: by file ID, child or parent DF, AID, or a path from MF or the
 * current DF.
 */
package org.fenrovia.telecom.uicc;

//! Selection mode for UICC::select
public class SelectP1
{
    public final static int FID=0;
    public final static int CHILD_DF=1;
    public final static int PARENT_DF=3;
    public final static int AID=4;
    public final static int PATH_FROM_MF=8;
    public final static int PATH_FROM_CUR_DF=9;

}
