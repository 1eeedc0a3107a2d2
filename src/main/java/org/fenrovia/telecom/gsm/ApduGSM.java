/*
 * Factory methods that each return a CApdu for one GSM SIM command, with fixed INS and P1/P2
 * values and a description label. Overloads that take hex strings or CTLV structures convert them
 * with Binary.Bin or toBin() and then call the Binary form. That form alone fills in the CApdu.
 * Commands that return data ask for 0x100 (256) bytes or a given length. Commands that only send
 * data pass 0 as the expected length.
 */
package org.fenrovia.telecom.gsm;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.Int;
import org.fenrovia.format.BerTLV;
import org.fenrovia.smartcard.CApdu;
import org.fenrovia.telecom.CTLVList;
import org.fenrovia.telecom.cat.TerminalResponse;

/**
 * GSM SIM commands, CLA 0xA0.
 */
public class ApduGSM 
{
    // select by FID
    public static CApdu Select(Binary fid)
    {   return new CApdu(0xA0, 0xA4, 0x00, 0x00, fid, 0x100,
            "{GSM} SELECT by FID");
    }
    
    /**
     * Hex string is converted by Binary.Bin, e.g. "7F20" gives the two FID bytes.
     */
    public static CApdu Select(String fid)
    {   return Select(Binary.Bin(fid));
    }
        
    
    // select by path from MF
    public static CApdu SelectByPath(Binary path)
    {   return new CApdu(0xA0, 0xA4, 0x08, 0x00, path, 0x100, 
            "{GSM} SELECT by path");
    }
    
    /**
     * P1 0x08 instead of 0x00 tells the card that the data is a path, not a single FID.
     */
    public static CApdu SelectByPath(String path)
    {   return SelectByPath(Binary.Bin(path));
    }

    
    /**
     * len is used as the expected response length; the no-argument form asks for 0x100.
     */
    public static CApdu Status(int len)
    {   return new CApdu(0xA0, 0xF2, 0x00, 0x00, Binary.Bin(), len, 
            "{GSM} STATUS");
    }
    
    public static CApdu Status()
    {   return Status(0x100);
    }
    

    /**
     * The offset is split across P1 (high byte) and P2 (low byte), e.g. 0x1234 gives P1 0x12, P2
     * 0x34. The U16 check keeps P1 within one byte.
     */
    public static CApdu ReadBinary(int offset, int len)
    {   Ex.MUST(Int.isU16(offset), "offset must be U16");
        return new CApdu(0xA0, 0xB0, (offset >> 8), offset & 0xFF,
            Binary.Bin(), len, "{GSM} READ BINARY");
    }
    
    public static CApdu ReadBinary(int offset)
    {   return ReadBinary(offset, 0x100);
    }
    
    public static CApdu ReadBinary()
    {   return ReadBinary(0,0x100);
    }

    
    /**
     * Same offset split as ReadBinary. Expected length 0, since only a status word comes back.
     */
    public static CApdu UpdateBinary(int offset, Binary data)
    {   Ex.MUST(Int.isU16(offset), "'offset' must be U16");
        return new CApdu(0xA0, 0xD6, (offset >> 8), offset & 0xFF,
            data, 0, "{GSM} UPDATE BINARY");
    }
    
    public static CApdu UpdateBinary(int offset, String data)
    {   return UpdateBinary(offset, Binary.Bin(data));
    }
    
    public static CApdu UpdateBinary(Binary data)
    {   return UpdateBinary(0, data);
    }
    
    public static CApdu UpdateBinary(String data)
    {   return UpdateBinary(0, Binary.Bin(data));
    }

    
    /**
     * recNo goes into P1 and mode into P2; both must fit a byte.
     */
    public static CApdu ReadRecord(int recNo, int mode, int len)
    {   Ex.MUST(Int.isU8(recNo) && Int.isU8(mode), "'recNo' and 'mode' must be U8");
        return new CApdu(0xA0, 0xB2, recNo, mode, Binary.Bin(), len, 
                "{GSM} READ RECORD");
    }
    
    public static CApdu ReadRecordAbs(int recNo, int len)
    {   return ReadRecord(recNo, RecordMode.ABS, len);
    }

    public static CApdu ReadRecordAbs(int recNo)
    {   return ReadRecord(recNo, RecordMode.ABS, 0x100);
    }

    /**
     * P1 is 0, so only the mode in P2 picks the record.
     */
    public static CApdu ReadRecordMode(int recordMode, int len)
    {   return ReadRecord(0, recordMode, len); 
    }

    public static CApdu ReadRecordMode(int recordMode)
    {   return ReadRecord(0, recordMode, 0x100); 
    }
            
    // UPDATE RECORD (2G SIM)
    public static CApdu UpdateRecord(int recNo, int mode, Binary data)
    {   Ex.MUST(Int.isU8(recNo) && Int.isU8(mode), "'recNo' and 'mode' must be U8");
        return new CApdu(0xA0, 0xDC, recNo, mode, data, 0,
                "{GSM} UPDATE RECORD");
    }

    public static CApdu UpdateRecord(int recNo, int mode, String data)
    {   return UpdateRecord(recNo, mode, Binary.Bin(data));    
    }

    public static CApdu UpdateRecordAbs(int recNo, Binary recordBody)
    {   return UpdateRecord(recNo, RecordMode.ABS, recordBody);
    }

    public static CApdu UpdateRecordAbs(int recNo, String recordBody)
    {   return UpdateRecord(recNo, RecordMode.ABS, Binary.Bin(recordBody));
    }

    public static CApdu UpdateRecordMode(int recordMode, Binary recordBody)
    {   return UpdateRecord(0, recordMode, recordBody);
    }

    public static CApdu UpdateRecordMode(int recordMode, String recordBody)
    {   return UpdateRecord(0, recordMode, Binary.Bin(recordBody));
    }
    
    
    // SEEK(2G SIM)
    public static CApdu Seek(int typeMode, Binary pattern)
    {   Ex.MUST(Int.isU8(typeMode), "'typeMode' must be U8");
        return new CApdu(0xA0, 0xA2, 0x00, typeMode, pattern, 0, 
                "{GSM} SEEK");
    }
    
    public static CApdu Seek(int typeMode, String pattern)
    {   return Seek(typeMode, Binary.Bin(pattern));    
    }
            
    public static CApdu Increase(Binary addVal)
    {   return new CApdu(0xA0, 0x32, 0x00, 0x00, addVal, 0, 
                "{GSM} INCREASE");
    }
    
    public static CApdu Increase(String addVal)
    {   return Increase(Binary.Bin(addVal));
    }
    
    
    // CHV = Card Holder Verification
    public static CApdu VerifyCHV(int chvNo, Binary CHV)
    {   return new CApdu(0xA0, 0x20, 0x00, chvNo, CHV, 0,
                "{GSM} VERIFY CHV");
    }
    
    public static CApdu VerifyCHV(int chvNo, String CHV)
    {   return VerifyCHV(chvNo, Binary.Bin(CHV));
    }

    
    /**
     * Data is oldCHV followed directly by newCHV; any fixed-length padding must already be in the
     * arguments.
     */
    public static CApdu ChangeCHV(int chvNo, Binary oldCHV, 
            Binary newCHV)
    {   return new CApdu(0xA0, 0x24, 0x00, chvNo, 
                Binary.Bin().add(oldCHV).add(newCHV),0,
                "{GSM} CHANGE CHV");
    }
    
    public static CApdu ChangeCHV(int chvNo, String oldCHV, String newCHV)
    {   return ChangeCHV(chvNo, Binary.Bin(oldCHV), Binary.Bin(newCHV));
    }

    
    public static CApdu DisableCHV(int chvNo, Binary CHV)
    {   return new CApdu(0xA0, 0x26, 0x00, chvNo, CHV, 0,
                "{GSM} DISABLE CHV");
    }
    
    public static CApdu DisableCHV(int chvNo, String CHV)
    {   return DisableCHV(chvNo,Binary.Bin(CHV));
    }
    
    /**
     * Without a number, CHV 1 is used; EnableCHV has the same default.
     */
    public static CApdu DisableCHV(Binary CHV)
    {   return DisableCHV(1, CHV);
    }
    
    public static CApdu DisableCHV(String CHV)
    {   return DisableCHV(1, Binary.Bin(CHV));
    }
    
    
    public static CApdu EnableCHV(int chvNo, Binary CHV)
    {   return new CApdu(0xA0, 0x28, 0x00, chvNo, CHV, 0,
                "{GSM} ENABLE CHV");
    }
    
    public static CApdu EnableCHV(int chvNo, String CHV)
    {   return EnableCHV(chvNo, Binary.Bin(CHV));
    }
    
    public static CApdu EnableCHV(Binary CHV)
    {   return EnableCHV(1, CHV);
    }
    
    public static CApdu EnableCHV(String CHV)
    {   return EnableCHV(1, Binary.Bin(CHV));
    }

    
    /**
     * Data is the unblock code followed by the new CHV, in that order.
     */
    public static CApdu UnblockCHV(int chvNo, Binary unblockCHV, 
            Binary newCHV)
    {   return new CApdu(0xA0, 0x2C, 0x00, chvNo, 
                Binary.Bin().add(unblockCHV).add(newCHV), 0,
                "{GSM} UNBLOCK CHV");
    }
    
    public static CApdu UnblockCHV(int chvNo, String unblockCHV,
            String newCHV)
    {   return UnblockCHV(chvNo, Binary.Bin(unblockCHV), Binary.Bin(newCHV));
    }

    
    public static CApdu Invalidate()
    {   return new CApdu(0xA0, 0x04, 0x00, 0x00, Binary.Bin(), 0,
                "{GSM} INVALIDATE");
    }
    
    public static CApdu Rehabilitate()
    {   return new CApdu(0xA0, 0x44, 0x00, 0x00, Binary.Bin(), 0,
                "{GSM} REHABILITATE");
    }
    
    
    /**
     * Sends the RAND challenge and asks for up to 256 response bytes.
     */
    public static CApdu RunGSMAlgorithm(Binary rand)
    {   return new CApdu(0xA0, 0x88, 0x00, 0x00, rand, 0x100,
                "{GSM} RUN GSM ALGORITHM");
    }
    
    public static CApdu RunGSMAlgorithm(String rand)
    {   return RunGSMAlgorithm(Binary.Bin(rand));
    }
            
    
    public static CApdu Sleep()
    {   return new CApdu(0xA0, 0xFA,0x00, 0x00, Binary.Bin(), 0,
                "{GSM} SLEEP");
    }
    
    
    /**
     * len must be 1..0x100, so a GET RESPONSE never asks for 0 bytes.
     */
    public static CApdu GetResponse(int len)
    {   Ex.MUST(len >= 1 && len <= 0x100, "GetResponse: 'len' out of range");
        return new CApdu(0xA0, 0xC0, 0x00, 0x00, Binary.Bin(), len,
                "{GSM} GET RESPONSE");
    }
            

    public static CApdu TerminalProfile(Binary data)
    {   return new CApdu(0xA0, 0x10, 0x00, 0x00, data, 0,
                "{GSM} TERMINAL PROFILE");
    }
    
    public static CApdu TerminalProfile(String data)
    {   return TerminalProfile(Binary.Bin(data));
    }


    /**
     * Expects up to 0x100 bytes back. The overloads below wrap event data in a BER-TLV with the
     * given event tag before sending.
     */
    public static CApdu Envelope(Binary data)
    {   return new CApdu(0xA0, 0xC2, 0x00, 0x00, data, 0x100,
                "{GSM} ENVELOPE");
    }
    
    public static CApdu Envelope(String data)
    {   return Envelope(Binary.Bin(data));
    }
    
    public static CApdu Envelope(int eventTag, Binary eventData)
    {   return Envelope(BerTLV.Tlv(eventTag, eventData));
    }
    
    public static CApdu Envelope(int eventTag, CTLVList ctlvs)
    {   return Envelope(BerTLV.Tlv(eventTag, ctlvs.toBin()));
    }

    
    /**
     * Builds tag 0xD1 containing CTLVs in this order: 0x82, then 0x86 only when scAddress is
     * non-null and non-empty, then 0x8B with the TPDU.
     */
    public static CApdu EnvelopeSmsPPDownload(Binary smsTpdu, Binary scAddress)
    {   CTLVList ctlvs = new CTLVList();
        ctlvs.add(0x82, "8381");
        if (scAddress != null && !scAddress.empty()) // sc address optional
            ctlvs.add(0x86, scAddress);
        ctlvs.add(0x8B, smsTpdu);
        return Envelope(0xD1, ctlvs);
    }
            
    /**
     * Builds tag 0xD2 with the same 0x82 CTLV, followed by 0x8C holding the page.
     */
    public static CApdu EnvelopeCBDownload(Binary page)
    {   CTLVList ctlvs = new CTLVList();
        ctlvs.add(0x82, "8381");
        ctlvs.add(0x8C, page);
        return Envelope(0xD2, ctlvs);
    }
    

    public static CApdu Fetch()
    {   return new CApdu(0xA0, 0x12, 0x00, 0x00, Binary.Bin(), 0x100,
                "{GSM} FETCH");
    }
    
    /**
     * Uses the SW2 of the previous status as the expected length: 0 maps to 0x100, and e.g. 0x1A
     * asks for 26 bytes.
     */
    public static CApdu Fetch(int sw2)
    {   Ex.MUST(sw2 >= 0 && sw2 <= 0xFF, "Fetch: 'sw2' out of range");
        int ne = (sw2 == 0)? 0x100 : sw2;
        return new CApdu(0xA0, 0x12, 0x00, 0x00, Binary.Bin(), ne,
                "{GSM} FETCH");
    }
            
        
    public static CApdu TerminalResponse(Binary data)
    {   return new CApdu(0xA0, 0x14, 0x00, 0x00, data, 0,
                "{GSM} TERMINAL RESPONSE");
    }
    
    public static CApdu TerminalResponse(String data)
    {   return TerminalResponse(Binary.Bin(data));
    }
            
    /**
     * The CTLV list is serialized with toBin() and sent as-is.
     */
    public static CApdu TerminalResponse(CTLVList ctlvs)
    {   return TerminalResponse(ctlvs.toBin()); 
    }
            
    public static CApdu TerminalResponse(TerminalResponse tr)
    {   return TerminalResponse(tr.toBin());
    }
}
