/*
 * Writes and reads a compact response as a count byte, a two-byte status word and any remaining
 * bytes as data. fromBin overwrites all three fields and returns the same object.
 */
package org.fenrovia.telecom.ota;

import org.fenrovia.Binary;
import org.fenrovia.Ex;

/**
 * Compact Response
 */
public class CompactResponse {
    public int count;
    /** packed SW1SW2 */
    public int sw;
    public Binary data = Binary.Bin();

    public CompactResponse() {
    }

    public CompactResponse(int count, int sw, Binary data) {
        this.count = count;
        this.sw = sw;
        this.data = data;
    }

    public Binary toBin() {
        return Binary.Bin()
            .add(count).addU16(sw).add(data);
    }

    public CompactResponse fromBin(Binary bin) {
        // count (1 byte) || SW1SW2 (2 bytes) || data
        Ex.MUST(bin.size() >= 3, "CompactResponse: too short");
        count = bin.get(0);
        sw = bin.getU16(1);
        // Exactly three bytes give empty data.
        data = bin.slice(3, bin.size() - 3);
        return this;
    }

}
