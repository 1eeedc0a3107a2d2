/*
 * Mutable pair of tag and value for one COMPREHENSION-TLV, with no checks.
 */
package org.fenrovia.telecom;

import org.fenrovia.Binary;

/**
 * COMPREHENSION-TLV of ETSI TS 102 223.
 */
public class CTLV {
    public int tag;
    public Binary val;

    public CTLV(int tag, Binary val) {
        this.tag = tag;
        this.val = val;
    }
}
