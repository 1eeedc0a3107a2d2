package org.fenrovia.format;

import org.fenrovia.Binary;

/**
 * Simple TLV: one-byte tag, one-byte length (an information element of an SMS user data header).
 */
public class TLV {
    public int tag;
    public Binary value;

    public TLV(int tag, Binary value) {
        this.tag = tag;
        this.value = value;
    }
}
