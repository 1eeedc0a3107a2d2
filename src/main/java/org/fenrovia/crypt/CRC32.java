/*
 * Computes a standard CRC-32 with java.util.zip.CRC32 over exactly size() bytes, returning its 32
 * bits as a signed int.
 */
package org.fenrovia.crypt;

import org.fenrovia.Binary;

/**
 * CRC-32 of ISO 3309.
 */
public class CRC32 {

    public static int calc(Binary data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(data.getDataRef());
        return (int) crc.getValue();
    }
}
