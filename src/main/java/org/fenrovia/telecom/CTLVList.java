package org.fenrovia.telecom;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;

/**
 * COMPREHENSION-TLVs of ETSI TS 102 223, kept in the order added.
 */
public class CTLVList {
    private final Arr<CTLV> items = new Arr<>();

    public CTLVList add(int tag, Binary val) {
        items.add(new CTLV(tag, val));
        return this;
    }

    public CTLVList add(int tag, String hex) {
        return add(tag, Binary.Bin(hex));
    }

    /**
     * @return tag byte, length (one byte up to 127, else '81 xx'), value, for each object
     */
    public Binary toBin() {
        Binary bin = Binary.Bin();
        for (CTLV o : items) {
            int len = o.val.size();
            Ex.MUST(len <= 0xFF, "CTLVList: value longer than 255 bytes");
            bin.add(o.tag);
            if (len > 0x7F) {
                bin.add(0x81);
            }
            bin.add(len).add(o.val);
        }
        return bin;
    }
}
