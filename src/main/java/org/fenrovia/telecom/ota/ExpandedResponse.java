/*
 * Encodes and decodes an expanded response as a BER-TLV template whose tag marks definite (AB) or
 * indefinite (AF) length. toBin collects the count, one object per response APDU and the three
 * optional blobs in a fixed order, then passes them to ExpandedScript's template builder. fromBin
 * checks the tag against its length byte and parses the template with the matching helper. It
 * resets every field before filling it, so anything absent from the input comes back empty.
 */
package org.fenrovia.telecom.ota;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.format.BerTLV;
import org.fenrovia.smartcard.RApdu;

/**
 * Expanded Response
 */
public class ExpandedResponse {
    public static final int TAG_DEFINITE = 0xab;
    public static final int TAG_INDEFINITE = 0xaf;

    public static final int TAG_COUNT = 0x80;
    public static final int TAG_R_APDU = 0x23;
    public static final int TAG_BAD_FORMAT = 0x90;
    public static final int TAG_IMMEDIATE_ACTION_RESPONSE = 0x81;
    public static final int TAG_SCRIPT_CHAINING_RESPONSE = 0x83;

    public int count;
    public Arr<RApdu> rapdus = new Arr<>();
    public Binary badFormat;
    public Binary immediateActionResponse;
    public Binary scriptChainingResponse;

    public Binary toBin(boolean isIndefinite) {
        Arr<BerTLV> objects = new Arr<>();
        // The count object is written only in the definite form.
        if (!isIndefinite) {
            objects.add(new BerTLV(TAG_COUNT, intToBin(count)));
        }
        for (RApdu r : rapdus) {
            objects.add(new BerTLV(TAG_R_APDU, r.toBin()));
        }
        if (badFormat != null) {
            objects.add(new BerTLV(TAG_BAD_FORMAT, badFormat));
        }
        if (immediateActionResponse != null) {
            objects.add(new BerTLV(TAG_IMMEDIATE_ACTION_RESPONSE, immediateActionResponse));
        }
        if (scriptChainingResponse != null) {
            objects.add(new BerTLV(TAG_SCRIPT_CHAINING_RESPONSE, scriptChainingResponse));
        }

        return ExpandedScript.buildTemplate(isIndefinite ? TAG_INDEFINITE : TAG_DEFINITE, isIndefinite, objects);
    }

    public ExpandedResponse fromBin(Binary bin) {
        Ex.MUST(bin.size() >= 2, "ExpandedResponse: too short");
        int tag = bin.get(0);
        if (tag == TAG_INDEFINITE) {
            // AF must be followed by the indefinite length byte 0x80, and AB must not.
            Ex.MUST(bin.get(1) == 0x80, "ExpandedResponse: 'AF' without indefinite length '80'");
        } else {
            Ex.MUST(tag == TAG_DEFINITE, "ExpandedResponse: wrong template tag");
            Ex.MUST(bin.get(1) != 0x80, "ExpandedResponse: 'AB' with indefinite length '80'");
        }

        Arr<BerTLV> objects = ExpandedScript.parseTemplate(bin);
        count = 0;
        rapdus = new Arr<>();
        badFormat = null;
        immediateActionResponse = null;
        scriptChainingResponse = null;

        // Any unknown tag throws; a repeated count or optional tag keeps the last value.
        for (BerTLV o : objects) {
            if (o.tag == TAG_COUNT) {
                count = binToInt(o.value);
            } else if (o.tag == TAG_R_APDU) {
                // Each R-APDU value needs at least its two status bytes.
                Ex.MUST(o.value.size() >= 2, "ExpandedResponse: R-APDU without status");
                rapdus.add(new RApdu(o.value));
            } else if (o.tag == TAG_BAD_FORMAT) {
                badFormat = o.value;
            } else if (o.tag == TAG_IMMEDIATE_ACTION_RESPONSE) {
                immediateActionResponse = o.value;
            } else if (o.tag == TAG_SCRIPT_CHAINING_RESPONSE) {
                scriptChainingResponse = o.value;
            } else {
                Ex.MUST(false, "ExpandedResponse: unknown tag " + Integer.toHexString(o.tag));
            }
        }
        return this;
    }

    private static Binary intToBin(int value) {
        // Drops up to three leading zero bytes of the four-byte form, so at least one byte
        // remains; zero encodes as a single 00.
        Binary bin = Binary.Bin().addInt(value);
        // Remove leading zeros, keep at least one byte
        int lead = 0;
        while (lead < 3 && bin.get(lead) == 0) {
            lead++;
        }
        return bin.slice(lead, 4 - lead);
    }

    private static int binToInt(Binary bin) {
        int value = 0;
        for (int i = 0; i < bin.size(); i++) {
            // Bytes accumulate most significant first, so 01 02 gives 258; beyond four bytes,
            // earlier bytes are shifted out.
            value = (value << 8) | bin.get(i);
        }
        return value;
    }

}
