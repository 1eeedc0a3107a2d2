package org.fenrovia.telecom.uicc;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.Int;
import org.fenrovia.format.BerTLV;
import org.fenrovia.format.BerTLVList;
import org.fenrovia.smartcard.CApdu;
import org.fenrovia.smartcard.gp.ApduGP;

public class EtsiUtils {

    public static BerTLVList parseEfDirRecord(Binary record) {
        // EF.DIR record content is an application template (BER-TLV 0x61) containing BER-TLVs
        if (record.size() == 0 || record.get(0) == 0xFF) {
            return null;
        }

        BerTLV tlv = new BerTLV();
        Ex.MUST(BerTLV.parseTLV(record, new Int(0), tlv) && tlv.tag == 0x61, "EF.DIR: record must be an application template '61'");

        BerTLVList dos = new BerTLVList(tlv.value);
        Ex.MUST(dos.find(0x4F).exists(), "EF.DIR: application template '61' has no AID '4F'");

        return dos;
    }

    /**
     * Returns whether keyRef's bit is set in the PS DO, and throws if keyRef is not among the 0x83
     * entries.
     */
    public static boolean isPinEnabled(Binary fcpBin, int keyRef)
    {
        BerTLVList ps = new FCP(fcpBin).getPSTemplate();

        // PS DO: bit mask of enabled keys, in the order of the key references
        final Binary psDO = ps.find(0x90).value;

        // Compute key index in PS byte array
        int idx = -1;
        // Occurrences are counted from 1, so the first 0x83 entry gives index 0.
        for (int i = 1; ; i++) {
            BerTLV t = ps.find(0x83, i);
            if (!t.exists()) {
                break;
            }
            if (t.value.get(0) == keyRef) {
                idx = i - 1;
                break;
            }
        }
        Ex.MUST(idx >= 0, "Key reference not found in PS template");

        // Bits run from the top bit down: index 0 is 0x80 of byte 0, and index 9 is 0x40 of byte
        // 1.
        int byteIdx = idx / 8;
        int bitIdx = 7 - (idx % 8);

        if ((psDO.get(byteIdx) & (1 << bitIdx)) != 0) {
            return true;
        }
        return false;
    }

    public static Arr<CApdu> buildLoadCommands(Binary cap, int maxBlockLen, Binary dapVal) {
        Arr<CApdu> arr = new Arr<>();

        // Size of the BER length field encoding the total load file size, as LoadFirstBlock writes it
        Binary lenField = Binary.Bin();
        BerTLV.appendTlvLen(lenField, cap.size());
        int berLen = lenField.size();
        // The first block reserves the DAP blocks, one byte plus the length field, so it holds less
        // data. With 300 bytes, maxBlockLen 240 and no DAP the blocks hold 236, then 64.
        // maxBlockLen must exceed dapVal.size() + 1 + berLen.
        int firstLen = Math.min(cap.size(), maxBlockLen - dapVal.size() - 1 - berLen);
        CApdu ap = ApduGP.LoadFirstBlock(cap.size(), cap.slice(0, firstLen), dapVal);
        ap.setNe(0);
        arr.add(ap);

        int off = firstLen;
        // Block numbers continue from 1, and only the block ending at cap.size() is marked last.
        // If the first block holds everything, no further block is added.
        for(int block=1; off < cap.size(); block++) {
            int len = Math.min(maxBlockLen, cap.size() - off);
            boolean last = (off + len == cap.size());
            ap = ApduGP.LoadNextBlock(block, cap.slice(off, len), last);
            ap.setNe(0);
            arr.add(ap);
            off += len;
        }

        return arr;
    }
}
