package org.fenrovia.telecom.cat;

import org.fenrovia.Binary;
import org.fenrovia.telecom.sms.SmsAddress;

/**
 * Address object of ETSI TS 102 223: TON/NPI, then the digits two to a byte.
 */
public class CatAddress {
    private final SmsAddress address;

    public CatAddress(int tonNpi, String number) {
        address = new SmsAddress(false, tonNpi, number);
    }

    /**
     * @return the value of the Address object
     */
    public Binary toBin() {
        Binary bin = address.toBin();
        // without the length byte of the SMS address
        return bin.slice(1, bin.size() - 1);
    }
}
