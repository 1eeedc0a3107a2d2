package org.fenrovia.telecom.wib;

//! Constants for addressing WIB file locations
public class WibFID
{
    /**
     * Each ID is four hex digits, that is, two bytes.
     */
    public final static String DF_WIB="2700";

    /**
     * IDs are grouped by function, not sorted by value, so check for duplicates when adding one.
     */
    public final static String EF_TAR="6F1A"; // Toolkit Application Reference
    public final static String EF_ERROR_TEXT="6F02";
    public final static String EF_BYTECODE="6F03";
    public final static String EF_SMS_HEADER="6F04"; // SMS Header Identifier
    public final static String EF_SC="6F1B"; // Service Centre Address
    public final static String EF_COUNTER="6F06"; // Counters applet data cell
    public final static String EF_VERSION_INFO="6F07";
    public final static String EF_CONFIG="6F08"; // WIB applet configuration
    public final static String EF_EVENT_CONFIG="6F0B";
    public final static String EF_TEXT="6F1C"; // String table
    public final static String EF_MENU="6F18"; // The main menu. Root menu
    public final static String EF_SCRIPT_ADDRESS="6F1D"; // Start addresses of scripts
    public final static String EF_MENU_TITLE="6F1E";

    /**
     * Pad files use 6F30 and 6F31, away from the other EF IDs.
     */
    public final static String EF_PAD_STORAGE="6F30"; // Activation flags for user pads
    public final static String EF_PAD_AREAS="6F31"; //  WIB pad areas


}
