/*
 * Holds TP user data as a list of header information elements plus the short-message body. It
 * converts to and from octets, where a header is UDHL followed by tag, length and value triples.
 * split breaks oversized user data into parts, each tagged with an 8- or 16-bit concatenation
 * element holding reference, part count and sequence number. join reverses this by ordering the
 * parts on that sequence number. buildCommandPacket wraps a packet with an empty command-packet
 * element, and parseResponsePacket requires a response-packet element.
 */
package org.fenrovia.telecom.sms;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.format.TLV;

/**
 * {@code TP-UD} 3GPP TS 23.040 Section 9.2.3.24.
 */
public class TPUserData {
    // IEI
    public static final int IEI_CONCAT_8 = 0x00;
    public static final int IEI_CONCAT_16 = 0x08;
    public static final int IEI_COMMAND_PACKET = 0x70;
    public static final int IEI_RESPONSE_PACKET = 0x71;

    /**
     * Upper bound in octets for one part's encoded user data, header included.
     */
    public static final int MAX_SIZE = 140;

    public Arr<TLV> header = new Arr<>();
    public Binary sm = Binary.Bin();

    public static TPUserData buildCommandPacket(Binary packet) {
        TPUserData ud = new TPUserData();
        // The command-packet element is sent with an empty value; the packet itself becomes the
        // body.
        ud.addElement(IEI_COMMAND_PACKET, Binary.Bin());
        ud.sm = packet.clone();
        return ud;
    }

    public static TPUserData parseResponsePacket(Binary ud) {
        TPUserData userData = new TPUserData().fromBin(ud, true);
        Ex.MUST(userData.findElement(IEI_RESPONSE_PACKET) != null, "TPUserData: no RPI '71'");
        return userData;
    }

    public TPUserData addElement(int iei, Binary value) {
        header.add(new TLV(iei, value));
        return this;
    }

    /**
     * Returns the value of the first element with this tag, or null when none matches.
     */
    public Binary findElement(int iei) {
        for (TLV e : header) {
            if (e.tag == iei) {
                return e.value;
            }
        }
        return null;
    }

    public boolean hasHeader() {
        return !header.isEmpty();
    }

    public Binary toBin() {
        Binary bin = Binary.Bin();

        if (this.hasHeader()) {

            Binary elements = Binary.Bin();
            for (TLV e : header) {
                elements
                    .add(e.tag)
                    .add(e.value.size())
                    .add(e.value)
                    ;
            }
            // UDHL counts only the element octets, not itself.
            bin.add(elements.size()).add(elements);
        }
        bin.add(sm);

        return bin;
    }

    public TPUserData fromBin(Binary ud, boolean hasHeader) {
        header = new Arr<>();

        int pos = 0;
        if (hasHeader) {
            Ex.MUST(ud.size() >= 1, "TPUserData: no UDHL");
            int udhl = ud.get(0);
            pos += 1;

            int headerEnd = pos + udhl;
            Ex.MUST(ud.size() >= headerEnd, "TPUserData: shorter than UDHL");

            // Each element needs its tag and length octets plus its value inside the header. An
            // element running past UDHL fails rather than reading into the body.
            while (pos < headerEnd) {
                Ex.MUST(pos + 2 <= headerEnd, "TPUserData: wrong Information Element");
                int iei = ud.get(pos);
                int iedl = ud.get(pos + 1);
                Ex.MUST(pos + 2 + iedl <= headerEnd, "TPUserData: wrong IEDL");

                addElement(iei, ud.slice(pos + 2, iedl));
                pos += 2 + iedl;
            }
        }

        sm = ud.slice(pos, ud.size() - pos);

        return this;
    }

    public static Arr<TPUserData> split(TPUserData msg, int ref, boolean isRef16) {
        Ex.MUST(isRef16 ? ref <= 0xffff: ref <= 0xff, "TPUserData: ref too big");

        Arr<TPUserData> parts = new Arr<>();

        // Measured on the full encoding, so existing header elements count toward the limit.
        if (msg.toBin().size() <= TPUserData.MAX_SIZE) {
            TPUserData ud = new TPUserData();
            ud.header.addAll(msg.header);
            ud.sm = msg.sm.clone();
            parts.add(ud);
            return parts;
        }

        // The concatenation element is tag, length and value: 2 + 3 octets for 8-bit references, 2
        // + 4 for 16-bit.
        int concatSize = isRef16 ? 6 : 5;

        int otherSize = 0;
        for (TLV e : msg.header) {
            otherSize += 2 + e.value.size();
        }

        // Only the first part also carries the message's own elements, and every part loses one
        // octet to UDHL.
        int capacity1 = TPUserData.MAX_SIZE -1 - concatSize - otherSize;
        int capacity = TPUserData.MAX_SIZE -1 - concatSize;

        Ex.MUST(capacity1 > 0, "TPUserData: header too long for concatenation");

        int smSize = msg.sm.size();

        int rest = smSize - capacity1;
        // Example: 300 body octets, no other elements and an 8-bit ref give both capacities 134
        // and rest 166. Then total is 1 + 299 / 134 = 3, and the parts hold 134, 134 and 32
        // octets.
        int total = 1 + (rest + capacity - 1) / capacity;

        Ex.MUST(total <= 0xff, "TPUserData: too many parts");

        int offset = 0;
        for (int seq = 1; seq <= total; seq++) {
            int cap = seq == 1 ? capacity1 : capacity;
            int len = Math.min(cap, smSize - offset);

            TPUserData ud = new TPUserData();

            if (isRef16) {
                ud.addElement(IEI_CONCAT_16, Binary.Bin().addU16(ref).add(total).add(seq));
            } else {
                ud.addElement(IEI_CONCAT_8, Binary.Bin().add(ref).add(total).add(seq));
            }

            // The extra elements go only in the first part, after its concatenation element.
            if (seq == 1) {
                ud.header.addAll(msg.header);
            }

            ud.sm = msg.sm.slice(offset, len);

            offset += len;

            parts.add(ud);
        }

        return parts;
    }

    public static TPUserData join(Arr<TPUserData> parts) {
        Ex.MUST(!parts.isEmpty(), "TPUserData: no parts");

        TPUserData[] bySeq = null;
        int ref = -1;
        int total = 0;
        for (TPUserData part : parts) {
            Binary concat8 = part.findElement(IEI_CONCAT_8);
            Binary concat16 = part.findElement(IEI_CONCAT_16);
            int r;
            int t;
            int seq;

            if (concat8 != null) {
                Ex.MUST(concat8.size() == 3, "TPUserData: wrong concatenation element");
                r = concat8.get(0);
                t = concat8.get(1);
                seq = concat8.get(2);
            }
            else if (concat16 != null) {
                Ex.MUST(concat16.size() == 4, "TPUserData: wrong concatenation element");
                r = concat16.getU16(0);
                t = concat16.get(2);
                seq = concat16.get(3);
            }
            else {
                // A part without a concatenation element is accepted only as the sole part and is
                // returned as a copy.
                Ex.MUST(parts.size() == 1, "TPUserData: part without concatenation element");
                TPUserData msg = new TPUserData();
                msg.header.addAll(part.header);
                msg.sm = part.sm.clone();
                return msg;
            }

            // The first part fixes reference and count. The array is indexed by sequence number
            // from 1, and slot 0 is unused.
            if (bySeq == null) {
                ref = r;
                total = t;
                bySeq = new TPUserData[total + 1];

            }
            Ex.MUST(r == ref && t == total, "TPUserData: parts of different series");
            Ex.MUST(seq >= 1 && seq <= total && bySeq[seq] == null, "TPUserData: wrong part number");

            bySeq[seq] = part;
        }

        // Duplicates were rejected above, so matching the count means every sequence number from 1
        // to total is present.
        Ex.MUST(parts.size() == total, "TPUserData: not all parts");

        TPUserData msg = new TPUserData();
        // Only the first part's other elements are kept, matching split, which places them there.
        for (TLV e : bySeq[1].header) {
            if (e.tag != IEI_CONCAT_8 && e.tag != IEI_CONCAT_16) {
                msg.header.add(e);
            }
        }
        for (int seq = 1; seq <= total; seq++) {
            msg.sm.add(bySeq[seq].sm);
        }

        return msg;
    }

}
