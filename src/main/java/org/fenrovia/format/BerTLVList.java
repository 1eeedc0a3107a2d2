/*
 * Parses a whole byte string into consecutive top-level TLVs and throws Ex on the first malformed
 * one. find then looks up a tag by occurrence.
 */
package org.fenrovia.format;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.Int;

/**
 * A sequence of BER-TLVs.
 */
public class BerTLVList {
    public Arr<BerTLV> recs = new Arr<>();

    public BerTLVList(Binary bin) {
        Int offset = new Int(0);
        while (offset.val < bin.size()) {
            BerTLV rec = new BerTLV();
            Ex.MUST(BerTLV.parseTLV(bin, offset, rec), "BerTLVList: wrong TLV");
            recs.add(rec);
        }
    }

    public BerTLV find(int tag) {
        return find(tag, 1);
    }

    /**
     * @param n occurrence counted from 1
     */
    public BerTLV find(int tag, int n) {
        for (BerTLV rec : recs) {
            // Only matching tags decrement n, so n = 2 returns the second record with that tag;
            // with n of 0 or less none matches and an absent BerTLV is returned.
            if (rec.tag == tag && --n == 0) {
                return rec;
            }
        }
        return new BerTLV();
    }
}
