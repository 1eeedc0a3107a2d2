package org.fenrovia.format;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.Int;

/**
 * BER-TLV of ISO/IEC 8825-1. A multi-byte tag is held as one int, for example 0x9F70.
 * <p> The object made by {@code new BerTLV()} stands for an absent TLV: tag 0, empty value.
 */
public class BerTLV {
    public int tag;
    public Binary value = Binary.Bin();

    public BerTLV() {
    }

    public BerTLV(int tag, Binary value) {
        this.tag = tag;
        this.value = value;
    }

    /**
     * Parses the first TLV of encoded.
     */
    public BerTLV(Binary encoded) {
        Ex.MUST(parseTLV(encoded, new Int(0), this), "BerTLV: wrong TLV");
    }

    public BerTLV(String hex) {
        this(Binary.Bin(hex));
    }

    public boolean exists() {
        return tag != 0;
    }

    /**
     * @return the first direct child with the tag, else an absent BerTLV
     */
    public BerTLV find(int tag) {
        Int offset = new Int(0);
        BerTLV child = new BerTLV();
        while (offset.val < value.size() && parseTLV(value, offset, child)) {
            if (child.tag == tag) {
                return child;
            }
        }
        return new BerTLV();
    }

    public Binary toBin() {
        return Tlv(tag, value);
    }

    @Override
    public BerTLV clone() {
        return new BerTLV(tag, value.clone());
    }

    /**
     * @return tag, BER length and the values joined
     */
    public static Binary Tlv(int tag, Binary... values) {
        Binary body = Binary.Bin();
        for (Binary v : values) {
            body.add(v);
        }
        Binary bin = Binary.Bin();
        for (int shift = 24; shift > 0; shift -= 8) {
            if ((tag >>> shift) != 0) {
                bin.add(tag >>> shift);
            }
        }
        bin.add(tag);
        appendTlvLen(bin, body.size());
        return bin.add(body);
    }

    public static Binary Tlv(int tag, String hex) {
        return Tlv(tag, Binary.Bin(hex));
    }

    /**
     * Appends a definite BER length: 0..127 in one byte, then '81 xx', '82 xx xx', '83 xx xx xx'.
     */
    public static void appendTlvLen(Binary bin, int len) {
        Ex.MUST(len >= 0 && len <= 0xFFFFFF, "BerTLV: wrong length " + len);
        if (len > 0xFFFF) {
            bin.add(0x83).add(len >> 16).addU16(len);
        } else if (len > 0xFF) {
            bin.add(0x82).addU16(len);
        } else if (len > 0x7F) {
            bin.add(0x81).add(len);
        } else {
            bin.add(len);
        }
    }

    /**
     * Reads a definite BER length at offset and moves offset past it.
     * @return false when cut short, '80' or longer than '83'
     */
    public static boolean parseLength(Binary bin, Int offset, Int len) {
        int pos = offset.val;
        if (pos >= bin.size()) {
            return false;
        }
        int first = bin.get(pos++);
        int value = first;
        if (first > 0x7F) {
            int n = first & 0x7F;
            if (n == 0 || n > 3 || pos + n > bin.size()) {
                return false;
            }
            value = 0;
            for (int i = 0; i < n; i++) {
                value = (value << 8) | bin.get(pos++);
            }
        }
        len.val = value;
        offset.val = pos;
        return true;
    }

    /**
     * Reads one TLV at offset into out and moves offset past it.
     * @return false when malformed or the value runs past the end
     */
    public static boolean parseTLV(Binary bin, Int offset, BerTLV out) {
        int pos = offset.val;
        if (pos >= bin.size()) {
            return false;
        }
        int first = bin.get(pos++);
        int tag = first;
        if ((first & 0x1F) == 0x1F) {
            int b;
            do {
                if (pos >= bin.size() || tag > 0xFFFFFF) {
                    return false;
                }
                b = bin.get(pos++);
                tag = (tag << 8) | b;
            } while ((b & 0x80) != 0);
        }
        Int at = new Int(pos);
        Int len = new Int(0);
        if (!parseLength(bin, at, len) || at.val + len.val > bin.size()) {
            return false;
        }
        out.tag = tag;
        out.value = bin.slice(at.val, len.val);
        offset.val = at.val + len.val;
        return true;
    }
}
