/*
 * Parses a GSM file-information response into public fields. Byte 6 picks the layout: value 4 goes
 * to the EF parser, and any other value goes to the MF/DF parser. Each parser fills only its own
 * group of fields and leaves the other group at zero or null. The whole response is also kept in
 * raw. The accessors then decode the file type, the nibbles of the access-condition bytes and the
 * status bit; the access-condition getters need an EF, because accessConditions stays null on the
 * MF/DF path.
 */
package org.fenrovia.telecom.gsm;

import org.fenrovia.Binary;
import org.fenrovia.Ex;

public class GsmFileInfo {

    /**
     * File-type codes compared against byte 6 of the response.
     */
    public static final int FILE_TYPE_RFU = 0;
    public static final int FILE_TYPE_MF = 1;
    public static final int FILE_TYPE_DF = 2;
    public static final int FILE_TYPE_EF = 4;

    public static final int EF_STRUCT_TRANSPARENT = 0;
    public static final int EF_STRUCT_LINEAR_FIXED = 1;
    public static final int EF_STRUCT_CYCLIC = 3;

    /**
     * Access-condition nibble values; any value from 4 to 14 is an ADM level.
     */
    public static final int AC_ALWAYS = 0;
    public static final int AC_CHV1 = 1;
    public static final int AC_CHV2 = 2;
    public static final int AC_RFU = 3;
    public static final int AC_ADM_MIN = 4;
    public static final int AC_ADM_MAX = 14;
    public static final int AC_NEVER = 15;

    public Binary raw;

    public Binary fileId;
    public int fileType;

    public int freeMemory;
    public int fileCharacteristics;
    public int childDFNum;
    public int childEFNum;
    public int codesNum;
    public int chv1Status;
    public int unblockChv1Status;
    public int chv2Status;
    public int unblockChv2Status;

    public int fileSize;
    public int incByte;
    public Binary accessConditions;
    public int fileStatus;
    public int efStructure;
    public int recordLength;

    /**
     * Byte 6 is read only after at least 7 bytes are confirmed; unknown type values fall through
     * to the MF/DF layout.
     */
    public GsmFileInfo(Binary resp) {
        raw = resp.clone();
        Ex.MUST(resp.size() >= 7, "GSM file info too short");
        fileType = resp.get(6);
        if (fileType == FILE_TYPE_EF) {
            parseEF(resp);
        } else {
            parseMFDF(resp);
        }
    }

    public GsmFileInfo(String respHex) {
        this(new Binary(respHex));
    }

    private void parseMFDF(Binary r) {
        // The last field read is at index 21, hence the 22-byte minimum.
        Ex.MUST(r.size() >= 22, "GSM file info (MF/DF) too short, expected >= 22 bytes");
        freeMemory = r.getU16(2);
        fileId = r.slice(4, 2);
        // Byte 12 gives the number of bytes after the first 13, and the total must match exactly,
        // so trailing bytes are rejected. For example, a value of 9 requires exactly 22 bytes.
        Ex.MUST(r.size() == r.get(12) + 13, "Wrong byte 13 in FileInfo");
        fileCharacteristics = r.get(13);
        childDFNum = r.get(14);
        childEFNum = r.get(15);
        codesNum = r.get(16);
        // Index 17 is skipped.
        chv1Status = r.get(18);
        unblockChv1Status = r.get(19);
        chv2Status = r.get(20);
        unblockChv2Status = r.get(21);
    }

    private void parseEF(Binary r) {
        // min 14 bytes: transparent EF without record length
        Ex.MUST(r.size() >= 14, "GSM file info (EF) too short, expected >= 14 bytes");
        // On an EF, bytes 2 and 3 hold the file size, where an MF/DF holds free memory.
        fileSize = r.getU16(2);
        fileId = r.slice(4, 2);
        // byte 6: fileType already parsed
        incByte = r.get(7);
        // Three access-condition bytes are kept whole; the getters below split them into nibbles.
        accessConditions = r.slice(8, 3);
        fileStatus = r.get(11);
        // Index 12 is not read for an EF.
        efStructure = r.get(13);
        // linear fixed and cyclic EFs MUST have 15 bytes
        if (efStructure == EF_STRUCT_LINEAR_FIXED || efStructure == EF_STRUCT_CYCLIC) {
            Ex.MUST(r.size() >= 15, "GSM file info (LF/cyclic EF): missing record length (byte 15)");
            recordLength = r.get(14);
            Ex.MUST(recordLength != 0, "GSM file info (LF/cyclic EF): record length must be non-zero");
        } else if (r.size() >= 15) {
            // other EFs may have optional record length byte
            recordLength = r.get(14);
            // For any other structure a 15th byte is optional but must be zero, so recordLength
            // stays 0 either way.
            Ex.MUST(recordLength == 0, "GSM file info (transparent EF): byte 15 must be '00'");
        }
    }

    public boolean isMF() {
        return fileType == FILE_TYPE_MF;
    }

    public boolean isDF() {
        return fileType == FILE_TYPE_DF;
    }

    public boolean isEF() {
        return fileType == FILE_TYPE_EF;
    }

    public int getAcRead() {
        // High nibble of the first byte. For example, 0x14 gives read 1 (CHV1) and update 4.
        return accessConditions.get(0) >> 4;
    }

    public int getAcUpdate() {
        return accessConditions.get(0) & 0x0f;
    }

    public int getAcIncrease() {
        // Only the high nibble of the second byte is decoded; its low nibble is ignored.
        return accessConditions.get(1) >> 4;
    }

    public int getAcRehabilitate() {
        return accessConditions.get(2) >> 4;
    }

    public int getAcInvalidate() {
        return accessConditions.get(2) & 0x0f;
    }

    public boolean isInvalidated() {
        // Bit 0 clear means invalidated: status 0x04 is invalidated, and 0x05 is not.
        return (fileStatus & 0x01) == 0;
    }

}
