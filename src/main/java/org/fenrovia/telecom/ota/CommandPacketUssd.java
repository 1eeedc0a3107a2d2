package org.fenrovia.telecom.ota;

/**
 * Command packet for USSD (no USSD specifics yet)
 */
public class CommandPacketUssd extends CommandPacketBer {
    public CommandPacketUssd() {
        // CPI 3 is the first byte written by toBin and required by fromBin.
        super(3);
    }
}
