/*
 * Converts a phone-number address between a digit string and its semi-octet encoding. The encoding
 * is a length octet, the type octet, then two digits per octet with the first digit in the low
 * nibble. isRp decides how the length octet is counted. fromBin advances the caller's shared
 * offset past the address so the caller can read on. Alphanumeric addresses are refused in both
 * directions.
 */
package org.fenrovia.telecom.sms;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.Int;

/**
 * {@code Address} 3GPP TS 24.011 Section 8.
 */
public class SmsAddress {
    public final boolean isRp;
    public int tonNpi;
    public String digits = "";

    public SmsAddress(boolean isRp) {
        this.isRp = isRp;
    }

    public SmsAddress(boolean isRp, int tonNpi, String digits) {
        this.isRp = isRp;
        this.tonNpi = tonNpi;
        this.digits = digits;
    }

    public Binary toBin() {
        Ex.MUST(TonNpi.getTon(tonNpi) != TonNpi.TON_ALPHANUMERIC,
                "SmsAddress: alphanumeric address not supported");

        Binary value = Binary.Bin();
        // Example: "12345" packs as 0x21, 0x43, 0xF5, because an odd digit count is filled with
        // 0xF in the last high nibble.
        for (int i = 0; i < digits.length(); i+=2) {
            int low = digitToCode(digits.charAt(i));
            int high = i + 1 < digits.length() ? digitToCode(digits.charAt(i + 1)) : 0xf;
            value.add((high << 4) | low);
        }

        // The RP length counts octets including the type octet, while the TP length counts digits:
        // for "12345" that is 4 versus 5.
        int length = isRp ? 1 + value.size() : digits.length();

        return Binary.Bin()
            .add(length)
            .add(tonNpi)
            .add(value)
            ;
    }

    public SmsAddress fromBin(Binary bin, Int offset) {
        int pos = offset.val;
        Ex.MUST(bin.size() >= pos + 2, "SmsAddress: too short");

        int length = bin.get(pos);
        tonNpi = bin.get(pos+1);

        Ex.MUST(TonNpi.getTon(tonNpi) != TonNpi.TON_ALPHANUMERIC,
                "SmsAddress: alphanumeric address not supported");

        int valueSize;
        int digitsSize;
        if (isRp) {
            // Table: 9.1
            Ex.MUST(length >= 1, "SmsAddress: wrong length of RP address");
            valueSize = length - 1;
            // An RP length carries no digit count, so both nibbles of every octet are read and the
            // 0xF fillers are dropped below.
            digitsSize = 2*valueSize;
        } else {
            // An odd TP digit count rounds up: length 5 needs 3 octets.
            valueSize = (length + 1) / 2;
            digitsSize = length;
        }


        Ex.MUST(bin.size() >= pos + 2 + valueSize, "SmsAddress: shorter than length");

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digitsSize; i++) {
            int b = bin.get(pos + 2 + i/2);
            int code = (i % 2) == 0 ? b & 0xf : b >> 4;
            if (code != 0xf) {
                sb.append(codeToDigit(code));
            }
        }
        digits = sb.toString();

        offset.val = pos + 2 + valueSize;

        return this;
    }

    private static int digitToCode(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        switch (c) {
        case '*':
            return 0xa;
        case '#':
            return 0xb;
        case 'a':
            return 0xc;
        case 'b':
            return 0xd;
        case 'c':
            return 0xe;
        }
        throw new Ex("SmsAddress: wrong digit '" + c + "'");
    }

    private static char codeToDigit(int code) {
        // Codes 0 to 14 map by index; the caller filters out 0xF before this is reached.
        return "0123456789*#abc".charAt(code);
    }
}
