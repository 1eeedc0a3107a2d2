/*
 * Splits a response into data and status word: the last two bytes become status, big-endian, and
 * the rest is response. toBin rebuilds the same bytes, and input shorter than two bytes throws Ex.
 */
package org.fenrovia.smartcard;

import org.fenrovia.Binary;
import org.fenrovia.Ex;

/**
 * Response APDU: data followed by SW1 SW2.
 */
public class RApdu {
    /** data without SW */
    public Binary response;
    /** SW1SW2 */
    public int status;

    public RApdu(Binary dataAndSw) {
        Ex.MUST(dataAndSw.size() >= 2, "RApdu: no status word");
        response = dataAndSw.first(dataAndSw.size() - 2);
        status = dataAndSw.getU16(dataAndSw.size() - 2);
    }

    public int sw1() {
        return status >> 8;
    }

    public int sw2() {
        return status & 0xFF;
    }

    public Binary toBin() {
        return response.clone().addU16(status);
    }
}
