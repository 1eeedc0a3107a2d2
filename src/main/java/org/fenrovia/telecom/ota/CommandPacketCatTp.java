package org.fenrovia.telecom.ota;

/**
 * Command packet for CAT_TP (no CAT_TP specifics yet)
 */
public class CommandPacketCatTp extends CommandPacketBer {
    public CommandPacketCatTp() {
        // CPI 1 is the first byte written by toBin and required by fromBin.
        super(1);
    }
}
