package org.fenrovia.crypt;

import org.fenrovia.Binary;

/**
 * CRC-16 of ISO/IEC 13239.
 */
public class CRC16 {

    /**
     * Polynomial 0x1021 reflected, initial value FFFF, final complement.
     */
    public static int calcIso13239(Binary data) {
        int crc = 0xFFFF;
        for (int i = 0; i < data.size(); i++) {
            crc ^= data.get(i);
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
        }
        return ~crc & 0xFFFF;
    }
}
