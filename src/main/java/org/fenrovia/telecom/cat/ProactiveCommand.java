package org.fenrovia.telecom.cat;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.Int;
import org.fenrovia.format.BerTLV;
import org.fenrovia.telecom.CTLV;

/**
 * Proactive command of ETSI TS 102 223: 'D0' holding COMPREHENSION-TLVs.
 */
public class ProactiveCommand {
    public int typeOfCommand;
    public int commandQualifier;

    private final Arr<CTLV> objects = new Arr<>();

    /**
     * @param fetchResponse data of the FETCH response
     */
    public ProactiveCommand(Binary fetchResponse) {
        BerTLV d0 = new BerTLV(fetchResponse);
        Ex.MUST(d0.tag == 0xD0, "ProactiveCommand: not 'D0'");
        Binary v = d0.value;
        Int offset = new Int(0);
        while (offset.val < v.size()) {
            int tag = v.get(offset.val);
            offset.val++;
            Int len = new Int(0);
            Ex.MUST(BerTLV.parseLength(v, offset, len) && offset.val + len.val <= v.size(),
                "ProactiveCommand: wrong COMPREHENSION-TLV");
            objects.add(new CTLV(tag, v.slice(offset.val, len.val)));
            offset.val += len.val;
        }
        // command details: number, type, qualifier
        Binary details = find(0x01).val;
        Ex.MUST(details.size() == 3, "ProactiveCommand: wrong command details");
        typeOfCommand = details.get(1);
        commandQualifier = details.get(2);
    }

    /**
     * @return the object with the tag, CR bit ignored, else one with an empty value
     */
    public CTLV find(int tag) {
        for (CTLV o : objects) {
            if ((o.tag & 0x7F) == (tag & 0x7F)) {
                return o;
            }
        }
        return new CTLV(tag, Binary.Bin());
    }
}
