package org.fenrovia.smartcard;

import org.fenrovia.Binary;
import org.fenrovia.Ex;

/**
 * Command APDU of ISO/IEC 7816-4, short form.
 */
public class CApdu {
    private final int cla;
    private final int ins;
    private final int p1;
    private final int p2;
    private final Binary data;
    private int ne;

    public String description;
    public boolean isTlvData;

    /**
     * @param ne expected response length, 0 - none, 256 - any (Le 00)
     */
    public CApdu(int cla, int ins, int p1, int p2, Binary data, int ne, String description) {
        Ex.MUST(data.size() <= 255, "CApdu: data longer than 255 bytes");
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.data = data.clone();
        this.description = description;
        setNe(ne);
    }

    /**
     * @param header4 CLA INS P1 P2
     */
    public CApdu(Binary header4, Binary data, int ne) {
        this(header4.get(0), header4.get(1), header4.get(2), header4.get(3), data, ne, "");
    }

    public void setNe(int ne) {
        Ex.MUST(ne >= 0 && ne <= 256, "CApdu: Ne out of range");
        this.ne = ne;
    }

    private Binary header() {
        return Binary.Bin().add(cla).add(ins).add(p1).add(p2);
    }

    /**
     * @return CLA INS P1 P2 [Lc data] [Le]
     */
    public Binary toBin() {
        Binary bin = header();
        if (!data.empty()) {
            bin.add(data.size()).add(data);
        }
        if (ne != 0) {
            bin.add(ne);
        }
        return bin;
    }

    /**
     * @return T=0 TPDU CLA INS P1 P2 P3 [data], P3 = Lc when there is data, else Le
     */
    public Binary serializeT0() {
        return header().add(data.empty() ? ne : data.size()).add(data);
    }
}
