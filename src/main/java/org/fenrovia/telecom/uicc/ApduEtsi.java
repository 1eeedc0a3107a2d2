/*
 * Builds ready-to-send UICC command APDUs (CApdu objects) for file selection, binary and record
 * access, PIN handling, card application toolkit exchanges, authentication and file
 * administration. Every public method is a static factory that checks its arguments with Ex.MUST,
 * then passes class byte, instruction, P1, P2, data field, expected response length Ne and a
 * readable description to the CApdu constructor. Overloads taking hex strings convert them with
 * Binary.Bin and delegate to the Binary form, and shorter overloads fill in defaults such as SFI
 * 0, an FCP response or Ne 0x100. Nested BER-TLV and COMPREHENSION-TLV structures for ENVELOPE and
 * CREATE FILE are assembled by helper methods before being wrapped as command data. No state is
 * shared between calls; each call returns a new command.
 */
package org.fenrovia.telecom.uicc;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.Int;
import org.fenrovia.format.BerTLV;
import org.fenrovia.smartcard.CApdu;
import org.fenrovia.telecom.CTLVList;
import org.fenrovia.telecom.cat.TerminalResponse;

/**
 * ETSI 102.221 [UICC-T1]
 */
public class ApduEtsi 
{

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 9.2 SELECT
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%


//-----------------------------------------------------
public static CApdu Select (int p1, int p2, String data, int Ne)
{
    // The hex string is converted once here, so every SELECT, whatever its input form, is built by
    // the Binary overload below.
    return Select (p1, p2, Binary.Bin(data), Ne);
}

//-----------------------------------------------------
public static CApdu Select (int p1, int p2, Binary data, int Ne)
{
    // Class byte 0 with instruction 0xA4; P1 selects the addressing method and P2 the kind of
    // response the card returns.
    CApdu ap = new CApdu (0, 0xA4, p1, p2, data, Ne, "{ETSI} SELECT");
    // SELECT commands set isTlvData on the built command, as STATUS, CREATE FILE and RESIZE FILE
    // also do; the other builders leave it untouched.
    ap.isTlvData = true;
    return ap;
}

//-----------------------------------------------------
public static CApdu SelectFile (Binary fileID, int p2, int Ne)
{
    CApdu ap = Select (SelectP1.FID, p2, fileID, Ne);
    // The suffix extends the base description, giving for example "{ETSI} SELECT by FileID", so
    // logs show which SELECT variant was sent.
    ap.description += " by FileID";
    return ap;
}

//-----------------------------------------------------
public static CApdu SelectFile (String fileID, int p2, int Ne)
{
    return SelectFile (Binary.Bin(fileID), p2, Ne);
}

//-----------------------------------------------------
public static CApdu SelectFile (Binary fileID)
{
    // Short form: asks for an FCP response with Ne 0x100, i.e. up to 256 response bytes.
    return SelectFile (fileID, SelectP2.FCP, 0x100);
}

//-----------------------------------------------------
public static CApdu SelectFile (String fileID)
{
    return SelectFile (Binary.Bin(fileID), SelectP2.FCP, 0x100);
}

//-----------------------------------------------------
public static CApdu SelectAID (Binary aid, int p2)
{
    // AID selection always uses Ne 0x100 whatever p2 is; use Select directly when a different Ne
    // is needed.
    CApdu ap = Select (SelectP1.AID, p2, aid, 0x100);
    ap.description += " by AID";
    return ap;
}

//-----------------------------------------------------
public static CApdu SelectAID (Binary aid)
{
    return SelectAID (aid, SelectP2.FCP);
}

//-----------------------------------------------------
public static CApdu SelectAID (String aidHex)
{
     return SelectAID (Binary.Bin(aidHex), SelectP2.FCP);
}

//-----------------------------------------------------
public static CApdu SelectParentDF ()
{
    // The data field is empty because selecting the parent DF needs no identifier; only P1 carries
    // the request.
    CApdu ap = Select (SelectP1.PARENT_DF, SelectP2.FCP, Binary.Bin(), /* Ne= */ 0x100);
    ap.description += " (parent DF)";
    return ap;
}

//-----------------------------------------------------
public static CApdu SelectPathFromMF  (Binary path)
{
    CApdu ap = Select (SelectP1.PATH_FROM_MF, SelectP2.FCP, path, /* Ne= */ 0x100);
    ap.description += " by Path from MF";
    return ap;
}

//-----------------------------------------------------
public static CApdu SelectPathFromMF (String pathHex)
{
    return SelectPathFromMF (Binary.Bin(pathHex));
}

//-----------------------------------------------------
public static CApdu SelectPathFromMF (String pathHex, int p2)
{
    // When p2 equals SelectP2.NO_DATA, Ne is set to 0 so no response data is requested; any other
    // p2 keeps Ne 0x100.
    CApdu ap = Select (SelectP1.PATH_FROM_MF, p2, Binary.Bin(pathHex), p2==SelectP2.NO_DATA ? 0 : 0x100);
    ap.description += " by Path from MF";
    return ap;
}

//-----------------------------------------------------
public static CApdu SelectPathFromCurDF  (Binary path)
{
    CApdu ap = Select (SelectP1.PATH_FROM_CUR_DF, SelectP2.FCP, path, /* Ne= */0x100);
    ap.description += " by Path from Current DF";
    return ap;
}

//-----------------------------------------------------
public static CApdu SelectPathFromCurDF (String pathHex)
{
    return SelectPathFromCurDF (Binary.Bin(pathHex));
}

//-----------------------------------------------------
public static CApdu SelectPathFromCurDF (String pathHex, int p2)
{
    // Same Ne rule as the MF-path variant: Ne is 0 only for SelectP2.NO_DATA and 0x100 otherwise.
    CApdu ap = Select (SelectP1.PATH_FROM_CUR_DF, p2, Binary.Bin(pathHex), p2==SelectP2.NO_DATA ? 0 : 0x100);
    ap.description += " by Path from Current DF";
    return ap;
}


// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 9.3 STATUS
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu Status (int p1, int p2)
{
    // Default Ne of 0x100 lets the card return up to 256 bytes of status data.
    return Status (p1, p2, /* Ne= */ 0x100);
}

//-----------------------------------------------------
public static CApdu Status (int p1, int p2, int Ne)
{
    // STATUS uses the proprietary class byte 0x80 and carries no command data; p1 and p2 are
    // passed through unchecked.
    CApdu ap = new CApdu (0x80, 0xF2, p1, p2, Binary.Bin(), Ne, "{ETSI} STATUS");
    ap.isTlvData = true;
    return ap;
}

//-----------------------------------------------------
public static CApdu ManageChannelOpen()
{
    // Opening a channel sends an empty data field with Ne 1, because the card answers with a
    // single byte.
    return new CApdu (0x00, 0x70, 0x00, 0x00, Binary.Bin(), /* Ne= */ 1, "{ETSI} MANAGE CHANNEL (open)");
}

//-----------------------------------------------------
public static CApdu ManageChannelClose (int channel)  // channel from 1 to 3
{
    // Only channels 1 to 3 are accepted; 0 or 4 fail this check before any command is built.
    Ex.MUST ((channel>=1) && (channel<=3), "Wrong channel number");
    // P1 0x80 selects the close operation and P2 carries the channel number; no response data is
    // expected, so Ne is 0.
    return new CApdu (0x00, 0x70, 0x80, channel, Binary.Bin(), 0, "{ETSI} MANAGE CHANNEL (close)");
}


// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 10.1 READ BINARY
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%


//-----------------------------------------------------
public static CApdu ReadBinary (int offset, int len)
{
    // The offset must fit in 16 bits because it is split across P1 and P2.
    Ex.MUST (Int.isU16(offset), "Wrong 'offset' param");
    // P1 gets the high byte and P2 the low byte of the offset, so offset 0x0123 gives P1 0x01 and
    // P2 0x23.
    return new CApdu (0x00, 0xB0, offset>>8, offset&0xFF, Binary.Bin(), len, "{ETSI} READ BINARY");
}

//-----------------------------------------------------
public static CApdu ReadBinary (int sfi, int offset, int len)
{
    // In the SFI form only P2 is left for the offset, so the offset is limited to one byte.
    Ex.MUST (Int.isU8(sfi), "Wrong 'sfi' param");
    Ex.MUST (Int.isU8(offset), "Wrong 'offset' param");
    // Bit 0x80 in P1 marks SFI addressing, with the SFI in the low bits; sfi 5 gives P1 0x85 and
    // offset 0x10 gives P2 0x10.
    return new CApdu (0x00, 0xB0, 0x80|sfi, offset&0xFF, Binary.Bin(), len, "{ETSI} READ BINARY (SFI)");
}

//-----------------------------------------------------
public static CApdu ReadBinary (int offset)
{
    // Defaults the length to 0x100, the largest short Ne, so up to 256 bytes are read.
    return ReadBinary (offset, 0x100);
}

//-----------------------------------------------------
public static CApdu ReadBinary ()
{
    // Reads from the start of the current file with the default 256-byte Ne.
    return ReadBinary (0, 0x100);
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 10.2 UPDATE BINARY
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu UpdateBinary (int offset, Binary data)
{
    // Same P1/P2 offset split as ReadBinary; offsets above 0xFFFF are rejected.
    Ex.MUST (Int.isU16(offset), "Wrong 'offset' param");
    // Write command: the data field carries the new bytes and Ne 0 asks for no response data.
    return new CApdu (0x00, 0xD6, offset>>8, offset&0xFF, data, /* Ne= */ 0, "{ETSI} UPDATE BINARY");
}

//-----------------------------------------------------
public static CApdu UpdateBinary (int offset, String dataHex)
{
    return UpdateBinary (offset, Binary.Bin(dataHex));
}

//-----------------------------------------------------
public static CApdu UpdateBinary (int sfi, int offset, Binary data)
{
    Ex.MUST (Int.isU8(sfi), "Wrong 'sfi' param");
    Ex.MUST (Int.isU8(offset), "Wrong 'offset' param");
    // P1 carries 0x80 ORed with the SFI and P2 the single-byte offset, matching the SFI form of
    // ReadBinary.
    return new CApdu (0x00, 0xD6, 0x80|sfi, offset&0xFF, data, /* Ne= */ 0, "{ETSI} UPDATE BINARY (SFI)");
}

//-----------------------------------------------------
public static CApdu UpdateBinary (int sfi, int offset, String dataHex)
{
    return UpdateBinary (sfi, offset, Binary.Bin(dataHex));
}

//-----------------------------------------------------
public static CApdu UpdateBinary (Binary data)
{
    return UpdateBinary (0, data);
}

//-----------------------------------------------------
public static CApdu UpdateBinary (String dataHex)
{
    return UpdateBinary (0, Binary.Bin(dataHex));
}


// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 10.2 READ RECORD
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu ReadRecordAbs (int sfi, int recordNumber, int len)
{
    // Record number and SFI must each fit in one byte; they fill P1 and the upper bits of P2.
    Ex.MUST (Int.isU8(recordNumber), "Wrong 'recordNumber' param");
    Ex.MUST (Int.isU8(sfi), "Wrong 'sfi' param");
    // P2 packs the SFI into its upper five bits and the mode into the low three; sfi 2 gives 0x10
    // ORed with RecordMode.ABS, and sfi 0 leaves those upper bits clear.
    return new CApdu (0x00, 0xB2, recordNumber, (sfi<<3)|RecordMode.ABS, Binary.Bin(), len, "{ETSI} READ RECORD (abs)");
}

//-----------------------------------------------------
public static CApdu ReadRecordAbs (int recordNumber, int len)
{
    // SFI 0 is passed, so the SFI bits of P2 stay zero.
    return ReadRecordAbs (0, recordNumber, len);
}

//-----------------------------------------------------
public static CApdu ReadRecordAbs (int recordNumber)
{
    return ReadRecordAbs (0, recordNumber, 0x100);
}

//-----------------------------------------------------
public static CApdu ReadRecordMode (int sfi, int recordMode, int len)
{
    Ex.MUST (Int.isU8(sfi), "Wrong 'sfi' param");
    Ex.MUST (Int.isU8(recordMode), "Wrong 'recordMode' param");
    // P1 is fixed at 0 in mode addressing; the record to read is chosen by recordMode in the low
    // bits of P2.
    return new CApdu (0x00, 0xB2, 0x00, (sfi<<3|recordMode), Binary.Bin(), len, "{ETSI} READ RECORD (mode)");
}

//-----------------------------------------------------
public static CApdu ReadRecordMode (int recordMode, int len)
{
    return ReadRecordMode (0, recordMode, len);
}

//-----------------------------------------------------
public static CApdu ReadRecordMode (int recordMode)
{
    return ReadRecordMode (0, recordMode, 0x100);
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 10.3 UPDATE RECORD
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu UpdateRecordAbs (int sfi, int recordNumber, Binary recordBody)
{
    Ex.MUST (Int.isU8(recordNumber), "Wrong 'recordNumber' param");
    Ex.MUST (Int.isU8(sfi), "Wrong 'sfi' param");
    // Same P1/P2 layout as ReadRecordAbs, with the record body as data and Ne 0.
    return new CApdu (0x00, 0xDC, recordNumber, (sfi<<3)|RecordMode.ABS, recordBody, /* Ne= */ 0, "{ETSI} UPDATE RECORD (abs)");
}

//-----------------------------------------------------
public static CApdu UpdateRecordAbs (int recordNumber, Binary recordBody)
{
    return UpdateRecordAbs (0, recordNumber, recordBody);
}

//-----------------------------------------------------
public static CApdu UpdateRecordAbs (int recordNumber, String recordBodyHex)
{
    return UpdateRecordAbs (0, recordNumber, Binary.Bin(recordBodyHex));
}

//-----------------------------------------------------
public static CApdu UpdateRecordMode (int sfi, int recordMode, Binary recordBody)
{
    Ex.MUST (Int.isU8(sfi), "Wrong 'sfi' param");
    Ex.MUST (Int.isU8(recordMode), "Wrong 'recordMode' param");
    // P1 is 0 and P2 combines sfi<<3 with recordMode, as in ReadRecordMode.
    return new CApdu (0x00, 0xDC, 0x00, (sfi<<3)|recordMode, recordBody, /* Ne= */ 0, "{ETSI} UPDATE RECORD (mode)");
}

//-----------------------------------------------------
public static CApdu UpdateRecordMode (int recordMode, Binary recordBody)
{
    return UpdateRecordMode (0, recordMode, recordBody);
}

//-----------------------------------------------------
public static CApdu UpdateRecordMode (int recordMode, String recordBodyHex)
{
    return UpdateRecordMode (0, recordMode, Binary.Bin(recordBodyHex));
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 10.4 SEARCH RECORD
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu SearchRecord (int sfi, int recordNumber, int searchMode, Binary pattern)
{
    // All three one-byte fields are range-checked before packing; searchMode shares P2 with the
    // shifted SFI.
    Ex.MUST (Int.isU8(sfi), "Wrong 'sfi' param");
    Ex.MUST (Int.isU8(recordNumber), "Wrong 'recordNumber' param");
    Ex.MUST (Int.isU8(searchMode), "Wrong 'searchMode' param");
    // The pattern is the data field and Ne 0x100 lets the card return the list of matching record
    // numbers.
    return new CApdu (0x00, 0xA2, recordNumber, (sfi<<3)|searchMode, pattern, /* Ne= */ 0x100, "{ETSI} SEARCH RECORD");
}

//-----------------------------------------------------
public static CApdu SearchRecord (int recordNumber, int searchMode, Binary pattern)
{
    return SearchRecord (0, recordNumber, searchMode, pattern);
}

//-----------------------------------------------------
public static CApdu SearchRecord (int sfi, int recordNumber, int searchMode, String patternHex)
{
    return SearchRecord (sfi, recordNumber, searchMode, Binary.Bin(patternHex));
}

//-----------------------------------------------------
public static CApdu SearchRecord (int recordNumber, int searchMode, String patternHex)
{
    return SearchRecord (0, recordNumber, searchMode, Binary.Bin(patternHex));
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 10.7 INCREASE
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu Increase (Binary value, int Ne)
{
    // An empty value is rejected; INCREASE always needs at least one byte to add.
    Ex.MUST (! value.empty(), "Increase: empty value");
    return new CApdu (0x80, 0x32, 0x00, 0x00, value, Ne, "{ETSI} INCREASE");
}

//-----------------------------------------------------
public static CApdu Increase (String valueHex)
{
    // The hex string is parsed first because its byte length decides Ne.
    Binary value = Binary.Bin(valueHex);
    // Ne is twice the value length; a 3-byte value gives Ne 6.
    return Increase (value, /* Ne= */ value.size()*2);
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 11.1.1 TERMINAL PROFILE
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
/** @param dataField - encoded as BER-TLVs, see clause 8.1.1.3 [2]
*/
public static CApdu TerminalProfile (Binary dataField)
{
    // TERMINAL PROFILE sends the profile bytes and expects no response data.
    return new CApdu (0x80, 0x10, 0x00, 0x00, dataField, /* Ne= */ 0, "{ETSI} TERMINAL PROFILE");
}

//-----------------------------------------------------
public static CApdu TerminalProfile (String dataFieldHex)
{
    return TerminalProfile (Binary.Bin(dataFieldHex));
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 11.1.2 ENVELOPE
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
/** @param data - encoded as BER-TLVs, see clause 8.1 [2]
*/
public static CApdu Envelope (Binary data)
{
    // Every ENVELOPE requests Ne 0x100 so the card can return response data of any short length.
    return new CApdu (0x80, 0xC2, 0x00, 0x00, data, /* Ne= */ 0x100, "{ETSI} ENVELOPE");
}

//-----------------------------------------------------
/** @param dataHex - encoded as BER-TLVs, see clause 8.1 [2]
*/
public static CApdu Envelope (String dataHex)
{
    return Envelope (Binary.Bin(dataHex));
}

//-----------------------------------------------------
/**
  Wraps eventData into a BER-TLV with tag eventTag.
*/
public static CApdu Envelope (int eventTag, Binary eventData)
{
    // eventData becomes the value of one BER-TLV tagged eventTag, and that TLV is the whole data
    // field.
    return Envelope (BerTLV.Tlv (eventTag, eventData));
}

//-----------------------------------------------------
/**
  Wraps the encoded COMPREHENSION-TLVs into a BER-TLV with tag eventTag.
*/
public static CApdu Envelope (int eventTag, CTLVList ctlvs)
{
    // The list is encoded with toBin first, then wrapped under eventTag by the Binary overload.
    return Envelope (eventTag, ctlvs.toBin());
}

//-----------------------------------------------------
public static CApdu Envelope (int eventTag, String eventData)
{
    return Envelope (eventTag, Binary.Bin(eventData));
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 11.10 SMS-PP DOWNLOAD
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
/** @param smsTpdu - TS 23.040. TP = Transport Protocol
    @param scAddress - Address of the Short Message Center. TS 31.111, 8.118. No (header '86')
*/
public static CApdu EnvelopeSmsPPDownload (Binary smsTpdu, Binary scAddress)
{
    // COMPREHENSION-TLVs are appended in the order they are added, and that order becomes their
    // order in the envelope.
    CTLVList ctlvs = new CTLVList();
    // The same fixed tag 0x82 value is added first in all three download builders in this class.
    ctlvs.add(0x82, "8381");
    // The service centre address TLV is added only when scAddress is non-null and non-empty;
    // otherwise the envelope holds just the 0x82 and 0x8B entries.
    if ((scAddress!=null) && !scAddress.empty())
        ctlvs.add(0x86, scAddress);
    // The TPDU is appended last, after the optional address.
    ctlvs.add(0x8B, smsTpdu);
    // The whole list is wrapped under BER tag 0xD1 before being sent as ENVELOPE data.
    return Envelope (0xD1, ctlvs);
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 11.12 CELL BROADCAST DOWNLOAD
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
/** @param page - 88 byte GSM. See TS 23.041 clause 9.4.
*/
public static CApdu EnvelopeCBDownload (Binary page)
{
    // Same layout as the SMS-PP builder but with no optional entries: tag 0x82, then the page
    // under tag 0x8C.
    CTLVList ctlvs = new CTLVList();
    ctlvs.add(0x82, "8381");
    // The page is added as given; its length is not checked here.
    ctlvs.add(0x8C, page);
    // Wrapped under BER tag 0xD2.
    return Envelope (0xD2, ctlvs);
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 11.13 USSD DOWNLOAD
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
/** @param dcs - USSD Data Coding Scheme (TS 23.038 clause 5).
    @param ussdString - coded according the alphabet or scheme indicated in the TLV "USSD Data Coding Scheme"
*/
public static CApdu EnvelopeUssdDownload (int dcs, Binary ussdString)
{
    // USSD download uses the same leading 0x82 entry, then a single 0x8A entry.
    CTLVList ctlvs = new CTLVList();
    ctlvs.add(0x82, "8381");
    // The 0x8A value starts with the DCS as one byte followed by the USSD string, so DCS 0x0F and
    // 5 string bytes give a 6-byte value.
    ctlvs.add(0x8A, Binary.Bin().add(dcs).add(ussdString));
    // Wrapped under BER tag 0xD9.
    return Envelope (0xD9, ctlvs);
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 11.1.3 FETCH
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu Fetch (int sw2)
{
    // sw2 must be a single byte, as taken from the status word of a previous response.
    Ex.MUST ((sw2>=0) && (sw2<=0xFF), "Fetch: 'sw2' out of range");
    // sw2 0 maps to Ne 0x100; any other value is used as is, so sw2 0x1A asks for 26 bytes.
    int ne = (sw2!=0) ? sw2 : 0x100;
    return new CApdu (0x80, 0x12, 0x00, 0x00, Binary.Bin(), ne, "{ETSI} FETCH");
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 11.1.4 TERMINAL RESPONSE
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
/** @param dataField - TLV encoded element of a command.
*/
public static CApdu TerminalResponse (Binary dataField)
{
    // TERMINAL RESPONSE carries its TLV data and expects no response data.
    return new CApdu (0x80, 0x14, 0x00, 0x00, dataField, /* Ne= */ 0, "{ETSI} TERMINAL RESPONSE");
}

//-----------------------------------------------------
public static CApdu TerminalResponse (String dataFieldHex)
{
    return TerminalResponse (Binary.Bin(dataFieldHex));
}

//-----------------------------------------------------
public static CApdu TerminalResponse (CTLVList ctlvs)
{
    // The list is encoded with toBin and sent as the data field unchanged.
    return TerminalResponse (ctlvs.toBin());
}

//-----------------------------------------------------
public static CApdu TerminalResponse (TerminalResponse tr)
{
    // The TerminalResponse object serialises itself through toBin; nothing is added around it.
    return TerminalResponse (tr.toBin());
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 11.1.13 VERIFY PIN
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu VerifyPIN (int p2, Binary val)
{
    // P2 selects the PIN reference; the PIN bytes are sent as given, with no padding or length
    // check here.
    return new CApdu (0x00, 0x20, 0x00, p2, val, /* Ne= */ 0, "{ETSI} VERIFY PIN");
}

//-----------------------------------------------------
public static CApdu VerifyPIN (int p2, String val)
{
    return VerifyPIN (p2, Binary.Bin(val));
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 11.1.14 CHANGE PIN
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu ChangePIN (int p2, Binary oldPIN, Binary newPIN)
{
    // The data field is the old value immediately followed by the new one, with no length
    // prefixes; two 8-byte values make a 16-byte field.
    return new CApdu (0x00, 0x24, 0x00, p2, Binary.Bin().add(oldPIN).add(newPIN), /* Ne= */ 0, "{ETSI} CHANGE PIN");
}

//-----------------------------------------------------
public static CApdu ChangePIN (int p2, String oldPIN, String newPIN)
{
    return ChangePIN (p2, Binary.Bin(oldPIN), Binary.Bin(newPIN));
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 11.1.15 DISABLE PIN
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu DisablePIN (int p2, Binary pin)
{
    // Like VERIFY PIN, the value is sent unchanged with Ne 0.
    return new CApdu (0x00, 0x26, 0x00, p2, pin, 0, "{ETSI} DISABLE PIN");
}

//-----------------------------------------------------
public static CApdu DisablePIN (int p2, String pin)
{
    return DisablePIN (p2, Binary.Bin(pin));
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 11.1.16 ENABLE PIN
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu EnablePIN (int p2, Binary pin)
{
    // Same layout as DISABLE PIN, with instruction 0x28.
    return new CApdu (0x00, 0x28, 0x00, p2, pin, 0, "{ETSI} ENABLE PIN");
}

//-----------------------------------------------------
public static CApdu EnablePIN (int p2, String pin)
{
    return EnablePIN (p2, Binary.Bin(pin));
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 11.1.17 UNBLOCK PIN
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
public static CApdu UnblockPIN (int p2, Binary puk, Binary newPin)
{
    // The unblock key comes first and the new PIN directly after it, concatenated without
    // separators.
    return new CApdu (0x00, 0x2C, 0x00, p2, Binary.Bin().add(puk).add(newPin), /* Ne= */ 0, "{ETSI} UNBLOCK PIN");
}

//-----------------------------------------------------
public static CApdu UnblockPIN (int p2, String puk, String newPin)
{
    return UnblockPIN (p2, Binary.Bin(puk), Binary.Bin(newPin));
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// GET RESPONSE
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu GetResponse (int length)
{
    // Length must be 1 to 0x100; 0 is rejected, and 0x100 requests 256 bytes.
    Ex.MUST ((length>=1) && (length<=0x100), "GetResponse: 'length' out of range");
    // GET RESPONSE has no data field; the requested length is used directly as Ne.
    return new CApdu (0x00, 0xC0, 0x00, 0x00, Binary.Bin(), length, "{ETSI} GET RESPONSE");
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// GET CHALLENGE (ETSI TS 102 221 - clause 10.1.2)
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu GetChallenge (int length)
{
    // The requested length becomes Ne unchecked, unlike GetResponse.
    return new CApdu (0x00, 0x84, 0x00, 0x00, Binary.Bin(), length, "{ETSI} GET CHALLENGE");
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 11.1.19 TERMINAL CAPABILITY
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu TerminalCapability (Binary dataField)
{
    // Terminal capability data is sent with proprietary class 0x80 and Ne 0.
    return new CApdu (0x80, 0xAA, 0x00, 0x00, dataField, 0, "{ETSI} TERMINAL CAPABILITY");
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 7.1.1 AUTHENTICATE(UICC Authentication) TS 102 310
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu Authenticate (int p2, Binary data)
{
    // P1 is fixed at 0 and Ne 0x100 so the card can return its full authentication response.
    return new CApdu (0x00, 0x88, 0x00, p2, data, /* Ne= */ 0x100, "{ETSI} AUTHENTICATE");
}

//-----------------------------------------------------
public static CApdu Authenticate (int p2, Binary rand, Binary autn)
{
    // The data field is built as length-prefixed values: one length byte, then the bytes, for each
    // part.
    Binary data = Binary.Bin();
    // A 16-byte rand gives a first byte 0x10 followed by the 16 bytes.
    data.add(rand.size()).add(rand);
    // The autn part is appended only when non-empty, so a rand-only challenge produces a single
    // length-value pair.
    if (!autn.empty())
        data.add(autn.size()).add(autn);
    return Authenticate (p2, data);
}

//-----------------------------------------------------
public static CApdu Authenticate (int p2, String randHex, String autnHex)
{
    return Authenticate (p2, Binary.Bin(randHex), Binary.Bin(autnHex));
}

//-----------------------------------------------------
public static CApdu AuthenticateGbaBootstrap (Binary rand, Binary autnStar)
{
    // The data field begins with the single byte 0xDD, followed by two length-prefixed values.
    Binary data = Binary.Bin().add(0xDD);
    data.add(rand.size()).add(rand);
    data.add(autnStar.size()).add(autnStar);
    // Both GBA builders call Authenticate with P2 0x84; only their first byte and payload differ.
    return Authenticate (0x84, data);
}

//-----------------------------------------------------
public static CApdu AuthenticateGbaNafDerivation (Binary nafId, Binary impi)
{
    // Same layout as the bootstrap case, but the leading byte is 0xDE and the values are nafId and
    // impi.
    Binary data = Binary.Bin().add(0xDE);
    data.add(nafId.size()).add(nafId);
    data.add(impi.size()).add(impi);
    return Authenticate (0x84, data);
}


// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 7.1 DEACTIVATE FILE
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu DeactivateFile (String fileID)
{
    // The file ID is sent as the data field with P1 0.
    return new CApdu (0x00, 0x04, 0x00, 0x00, Binary.Bin(fileID), 0, "{ETSI} DEACTIVATE FILE");
}

//-----------------------------------------------------
public static CApdu DeactivatePathFromMF (String pathHex)
{
    // P1 0x08 marks the data as a path from the MF; P1 0x09 below marks a path from the current
    // DF.
    return new CApdu (0x00, 0x04, 0x08, 0x00, Binary.Bin(pathHex), 0, "{ETSI} DEACTIVATE FILE (Path from MF)");
}

//-----------------------------------------------------
public static CApdu DeactivatePathFromCurDF (String pathHex)
{
    return new CApdu (0x00, 0x04, 0x09, 0x00, Binary.Bin(pathHex), 0, "{ETSI} DEACTIVATE FILE (Path from Current DF)");
}

//-----------------------------------------------------
public static CApdu DeactivateFile ()
{
    // An empty data field with P1 0 applies the command to the currently selected file.
    return new CApdu (0x00, 0x04, 0x00, 0x00, Binary.Bin(), 0, "{ETSI} DEACTIVATE FILE (current EF)");
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 7.2 ACTIVATE FILE
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu ActivateFile (String fileID)
{
    // ACTIVATE FILE mirrors the DEACTIVATE FILE builders, using instruction 0x44 with the same P1
    // values.
    return new CApdu (0x00, 0x44, 0x00, 0x00, Binary.Bin(fileID), 0, "{ETSI} ACTIVATE FILE");
}

//-----------------------------------------------------
public static CApdu ActivatePathFromMF (String pathHex)
{
    return new CApdu (0x00, 0x44, 0x08, 0x00, Binary.Bin(pathHex), 0, "{ETSI} ACTIVATE FILE (Path from MF)");
}

//-----------------------------------------------------
public static CApdu ActivatePathFromCurDF (String pathHex)
{
    return new CApdu (0x00, 0x44, 0x09, 0x00, Binary.Bin(pathHex), 0, "{ETSI} ACTIVATE FILE (Path from Current DF)");
}

//-----------------------------------------------------
public static CApdu ActivateFile ()
{
    return new CApdu (0x00, 0x44, 0x00, 0x00, Binary.Bin(), 0, "{ETSI} ACTIVATE FILE (current EF)");
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 8.1.2 RETRIEVE DATA
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu RetrieveData (int p2, String tag)
{
    // The tag hex string becomes the data field and Ne is fixed at 0x100.
    return new CApdu (0x80, 0xCB, 0x00, p2, Binary.Bin(tag), /* Ne= */ 0x100, "{ETSI} RETRIEVE DATA");
}

//-----------------------------------------------------
public static CApdu RetrieveData (int p2, int ne)
{
    // This overload sends no data and lets the caller choose Ne.
    return new CApdu (0x80, 0xCB, 0x00, p2, Binary.Bin(), ne, "{ETSI} RETRIEVE DATA");
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 8.1.3 SET DATA
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

public static CApdu SetData (int p2, Binary data)
{
    // Proprietary class 0x80 with Ne 0; data is sent as given.
    return new CApdu (0x80, 0xDB, 0x00, p2, data, /* Ne= */ 0, "{ETSI} SET DATA");
}

public static CApdu SetData (int p2, String data)
{
    return SetData (p2, Binary.Bin(data));
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 9 CREATE FILE commands  TS 102 221
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
/*  @param  fcp - FCP template ('62') with child elements,
    see related clauses in TS 102 221.
*/
public static CApdu CreateFile (Binary fcp)
{
    // The caller supplies the complete 0x62 template, typically built by fcpEF or fcpDF.
    CApdu ap = new CApdu (0x00, 0xE0, 0x00, 0x00, fcp, 0, "{ETSI} CREATE FILE");
    ap.isTlvData = true;
    return ap;
}

/*
Used to compose the value for the CreateFile command
*/
static Binary fcpEF (
    int  fileDescriptor,  // '41' = Linear Fixed SFI, '17' = Cyclic, '21' = Transparent, '39' = BER-TLV 
    String fileID,
    int  sfi,      // 0 = default
    boolean isSfiFromFid,  // true - require `SFI determination from FID` (TS 102 222 clause 3.1 #2.3)
    String arr,
    int  size,
    int  recLen,   // for Linear Fixed or Cyclic files only. Optional for Transparent file (mandatory in some profiles)
    int  flags,    // a combination of EF flags (see class FileCharacteristics).
    String pattern,     // for fileDescriptor='39' = 'E0 00'. Or 'A5 xx', 'C6 xx', 'C7 xx', 'C9 xx', where xx - length of data ?
    int  patternTag,    // 0xA5, 0xC6 etc. Used if (! pattern.isEmpty())
    String pathToMasterFile,
    int  lcStatus,  // file life cycle status byte, default = 0x05 (Operational - activated)
    int  maxSize)  // used for BER-TLV EF: maximum filesize
{
    // The file ID string must decode to exactly two bytes.
    Ex.MUST (Binary.Bin(fileID).size()==2, "Wrong File ID");
    // SFI must be 0 to 31 because it is later shifted left by 3 into one byte.
    Ex.MUST ((sfi>=0)&&(sfi<=31), "Wrong SFI");

    // The descriptor byte ORs fileDescriptor with FCP.FD_SHAREABLE unless flags has NOT_SHAREABLE,
    // and with FCP.FD_INTERNAL_EF when flags has INTERNAL_EF; FCP.DATA_CODING_BYTE follows it.
    Binary fd = Binary.Bin().add (fileDescriptor | (((flags&FCP.NOT_SHAREABLE)!=0) ? 0x00 : FCP.FD_SHAREABLE) | (((flags&FCP.INTERNAL_EF)!=0) ? FCP.FD_INTERNAL_EF : 0x00)).add(FCP.DATA_CODING_BYTE);
    // A non-zero record length is appended as two bytes, so recLen 0x20 adds 00 20 after the
    // coding byte; 0 omits it.
    if (recLen != 0)
        fd.addU16(recLen);
    // The FCP children are appended in a fixed order: 0x82, 0x83, 0x8A, 0x8B, 0x80, then the
    // optional 0x88 and 0xA5.
    Binary b= Binary.Bin();
    b.add(BerTLV.Tlv (0x82, fd));
    b.add(BerTLV.Tlv (0x83, Binary.Bin(fileID)));
    b.add(BerTLV.Tlv (0x8A, Binary.Bin().add(lcStatus)));
    b.add(BerTLV.Tlv (0x8B, Binary.Bin(arr)));
    // The file size is written as two bytes; sizes above 0xFFFF cannot be represented here.
    b.add(BerTLV.Tlv (0x80, Binary.Bin().addU16(size)));
    // When isSfiFromFid is true the 0x88 entry is left out entirely.
    if (! isSfiFromFid)
    {
        // SFI 0 writes an empty 0x88 value; any other SFI is shifted into the upper five bits, so
        // sfi 3 gives 0x18.
        b.add(BerTLV.Tlv (0x88, (sfi==0) ? Binary.Bin() : Binary.Bin().add(sfi<<3)));
    }
    // Proprietary entries are collected separately and only wrapped in 0xA5 if at least one was
    // added.
    Binary proprietaryInfo = Binary.Bin();
    // Only bits present in the 0xC5 mask reach the status byte; the other flag bits have already
    // been used for the descriptor byte above.
    flags = flags & 0xC5;
    if (flags != 0)
        proprietaryInfo.add(BerTLV.Tlv (FCP.TAG_STATUS_BYTE, Binary.Bin().add(flags)));
    // patternTag is used only here, so it has no effect when pattern is empty.
    if (! pattern.isEmpty())
        proprietaryInfo.add(BerTLV.Tlv (patternTag, Binary.Bin(pattern)));
    if (maxSize != 0)
        proprietaryInfo.add(BerTLV.Tlv(FCP.TAG_MAX_FILE_SIZE, Binary.Bin().addU16(maxSize)));
    // Only descriptors equal to FCP.FD_EF_BER get the file details entry, with the fixed value 01.
    if (fileDescriptor == FCP.FD_EF_BER)  // Cyclic BER-TLV file
        proprietaryInfo.add(BerTLV.Tlv(FCP.TAG_FILE_DETAILS, "01"));  // Must be '00' or '01'
    if (! pathToMasterFile.isEmpty())
        proprietaryInfo.add(BerTLV.Tlv(FCP.TAG_LINK, Binary.Bin(pathToMasterFile)));
    // Without any proprietary entries the 0xA5 template is omitted rather than sent empty.
    if (! proprietaryInfo.empty())
        b.add(BerTLV.Tlv(0xA5, proprietaryInfo));
    // All children are wrapped in the outer 0x62 FCP template expected by CreateFile.
    return BerTLV.Tlv(0x62, b);
}

/*
Used to compose the value for the CreateFile command
*/
static Binary fcpDF (
    String fileID,
    Binary aid,         // AID to assign to ADF. May be empty()
    String arr,
    String pinStatus,   // PIN Status Template DO (TS 102 221, 11.1.1.4.7) without FCP tag
    boolean isShareable)  // true = shareable file
{
    // Same two-byte file ID check as fcpEF.
    Ex.MUST (Binary.Bin(fileID).size()==2, "Wrong File ID");

    // The shareable choice only changes the descriptor byte: 0x78 when shareable, 0x38 otherwise.
    int fd = (isShareable) ? 0x78 : 0x38;

    Binary b= Binary.Bin();
    b.add(BerTLV.Tlv (0x82, Binary.Bin().add(fd).add(FCP.DATA_CODING_BYTE)));   // File Descriptor
    // The file ID string is passed straight to BerTLV.Tlv here, unlike fcpEF which converts it
    // first.
    b.add(BerTLV.Tlv (0x83, fileID));                           // File ID
    // The 0x84 entry is included only when an AID is supplied, so plain DFs get no AID.
    if (! aid.empty())
        b.add(BerTLV.Tlv (0x84, aid));                          // AID to assign to ADF
    // The life cycle status is always FCP.LC_ACTIVATED; fcpDF takes no status argument.
    b.add(BerTLV.Tlv (0x8A, Binary.Bin().add(FCP.LC_ACTIVATED)));           // File Life Cycle Status Integer
    b.add(BerTLV.Tlv (0x8B, arr));                              // Access Rule Reference
    // Total file size is always written as the fixed value 0000.
    b.add(BerTLV.Tlv (0x81, "0000"));                           // Total File Size

    // The PIN status entry is added unconditionally under tag 0xC6, after all other children.
    b.add(BerTLV.Tlv(0xC6, pinStatus));   // PIN Status Template DO (TS 102 221, 11.1.1.4.7) without FCP tag

    return BerTLV.Tlv(0x62, b);
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// DELETE FILE commands  TS 102 221
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
public static CApdu DeleteFile (Binary fileID)
{
    // The file ID bytes form the data field; no response data is requested.
    return new CApdu (0x00, 0xE4, 0x00, 0x00, fileID, /* Ne= */ 0, "{ETSI} DELETE FILE");
}

//-----------------------------------------------------
public static CApdu DeleteFile (String fileID)
{
    return DeleteFile (Binary.Bin(fileID));
}

// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
// 12.2 RESIZE FILE TS 102 222
// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

//-----------------------------------------------------
/*  @param  fcp - FCP template ('62') with child elements,
    see related clauses in TS 102 222. Only two child DO are used: '83' and '80'.
*/
public static CApdu ResizeFile (Binary fcp)
{
    // Like CreateFile, the caller passes the complete 0x62 template and isTlvData is set.
    CApdu ap = new CApdu (0x80, 0xD4, 0x00, 0x00, fcp, 0, "{ETSI} RESIZE FILE");
    ap.isTlvData = true;
    return ap;
}

//-----------------------------------------------------
public static CApdu ResizeFile (String fileID, int newFileSize)
{
    // The size must fit in the two-byte 0x80 value.
    Ex.MUST (newFileSize <= 0xFFFF, "Wrong filesize");
    // The template holds only the 0x83 file ID and the 0x80 new size in two bytes, so 0x0200
    // yields an 80 02 entry with value 02 00.
    Binary fcp = BerTLV.Tlv (0x62, BerTLV.Tlv (0x83, fileID), BerTLV.Tlv (0x80, Binary.Num_Bin(newFileSize, /* len= */2)));
    return ResizeFile (fcp);
}

//-----------------------------------------------------
public static CApdu TerminateDF ()
{
    // Applies to the currently selected DF, hence no data and P1/P2 0.
    return new CApdu (0x00, 0xE6, 0x00, 0x00, Binary.Bin(), 0, "{ETSI} TERMINATE DF (current)");
}

//-----------------------------------------------------
public static CApdu TerminateEF ()
{
    // Same empty form as TerminateDF, with instruction 0xE8 for the current EF.
    return new CApdu (0x00, 0xE8, 0x00, 0x00, Binary.Bin(), 0, "{ETSI} TERMINATE EF (current)");
}

}
