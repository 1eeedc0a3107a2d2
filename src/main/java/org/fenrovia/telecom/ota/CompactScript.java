/*
 * Writes and reads a compact script as back-to-back T=0 headers, each followed by optional data.
 * toBin concatenates each command's T=0 form, and fromBin replaces the list and walks the bytes
 * with one position.
 */
package org.fenrovia.telecom.ota;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.smartcard.CApdu;

/**
 * Compact Script: sequence of T0 TPDUs
 * <pre>{@code
 *  CLA INS P1 P2 P3 [Data[P3]]
 * }</pre>
 */
public class CompactScript {

    public Arr<CApdu> commands = new Arr<>();

    public CompactScript add(CApdu cmd) {
        commands.add(cmd);
        return this;
    }

    public Binary toBin() {
        Binary bin = Binary.Bin();
        for (CApdu cmd : commands) {
            bin.add(cmd.serializeT0());
        }
        return bin;
    }

    public CompactScript fromBin(Binary bin) {
        commands = new Arr<>();
        int pos = 0;
        while (pos < bin.size()) {
            Ex.MUST(pos + 5 <= bin.size(), "CompactScript: wrong TPDU");
            Binary header = bin.slice(pos, 4);
            int p3 = bin.get(pos + 4);
            pos += 5;

            // P3 is treated as Le only when the header ends the input, and there 0 means 256.
            // Elsewhere P3 is the data length and Le is 0, so a command in the middle with no data
            // needs P3 = 0.
            if (pos == bin.size()) {
                // Last TPDU without data: P3 is Le
                commands.add(new CApdu(header, Binary.Bin(), p3 == 0 ? 256 : p3));
            } else {
                Ex.MUST(pos + p3 <= bin.size(), "CompactScript: wrong TPDU");
                // P3 is Lc
                commands.add(new CApdu(header, bin.slice(pos, p3), 0));
                pos += p3;
            }
        }
        return this;
    }

}
