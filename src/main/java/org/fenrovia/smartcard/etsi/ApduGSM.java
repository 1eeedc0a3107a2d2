/*
 * Builds GSM SIM command APDUs as new CApdu objects from static factory methods. Each sets class
 * byte 0xA0 and a fixed instruction byte, then supplies P1, P2, a data field, an expected-length
 * value and a "{GSM}" label. The String overloads convert their argument with Binary.Bin and
 * delegate to the Binary form, so range checks and byte layout live only in the Binary overloads.
 * The class keeps no state.
 */
package org.fenrovia.smartcard.etsi;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.Int;
import org.fenrovia.smartcard.CApdu;

// Apdu commands for GSM cards see GSM 11.11 "Digital cellular telecommunications system (Phase 2+); Specification of the Subscriber Identity Module - Mobile Equipment (SIM - ME) interface"

public class ApduGSM {
  /**
   * The file identifier is the data field and P1 and P2 are zero. Expected length is 256 here, as
   * it is for STATUS, RUN GSM ALGORITHM, ENVELOPE and FETCH, while commands that only send data
   * pass 0.
   */
  public static CApdu Select(Binary fid)               { return new CApdu(0xA0, 0xA4, 0x00, 0x00, fid, 256, "{GSM} SELECT by FID"); }
  public static CApdu Select(String fid)               { return ApduGSM.Select(Binary.Bin(fid)); }

  public static CApdu Status()                         { return new CApdu(0xA0, 0xF2, 0x00, 0x00, Binary.Bin(), 256, "{GSM} STATUS");}

  /**
   * The 16-bit offset is split into P1 (high byte) and P2 (low byte): offset 300 (0x012C) gives P1
   * 0x01 and P2 0x2C. The Ex.MUST U16 check runs before the split, so P1 is meant to stay within
   * one byte.
   */
  public static CApdu ReadBinary(int offset,int len)   { Ex.MUST(Int.isU16(offset),"offset must be U16");return new CApdu(0xA0, 0xB0, offset >> 8, offset & 0xFF, Binary.Bin(), len, "{GSM} READ BINARY"); }

  /**
   * Uses the same P1/P2 offset split as ReadBinary, sends the data bytes as the body and passes 0
   * as the expected length.
   */
  public static CApdu UpdateBinary(int offset,Binary data) { Ex.MUST(Int.isU16(offset), "'offset' must be U16");return new CApdu(0xA0, 0xD6, offset >> 8, offset & 0xFF, data, 0,"{GSM} UPDATE BINARY"); }
  public static CApdu UpdateBinary(int offset,String data) { return ApduGSM.UpdateBinary(offset,Binary.Bin(data)); }
  /**
   * Writes starting at offset 0.
   */
  public static CApdu UpdateBinary(Binary data)            { return ApduGSM.UpdateBinary(0,data); }
  public static CApdu UpdateBinary(String data)            { return ApduGSM.UpdateBinary(0,Binary.Bin(data)); }

  /**
   * recNo goes into P1 and mode into P2 unchanged, each checked to fit one byte; len is passed
   * through as the expected length without a check.
   */
  public static CApdu ReadRecord(int recNo, int mode,int len) { Ex.MUST(Int.isU8(recNo) && Int.isU8(mode), "'recNo' and 'mode' must be U8");return new CApdu(0xA0, 0xB2, recNo, mode, Binary.Bin(), len,"{GSM} READ RECORD"); }

  public static CApdu UpdateRecord(int recNo, int mode, Binary data) { Ex.MUST(Int.isU8(recNo) && Int.isU8(mode), "'recNo' and 'mode' must be U8"); return new CApdu(0xA0, 0xDC, recNo, mode, data, 0,"{GSM} UPDATE RECORD");}
  public static CApdu UpdateRecord(int recNo, int mode, String data) { return ApduGSM.UpdateRecord(recNo, mode, Binary.Bin(data)); }

  /**
   * P1 is fixed at 0 and the single type/mode byte goes into P2, with the pattern as the data
   * field.
   */
  public static CApdu Seek(int typeMode,Binary pattern) { Ex.MUST(Int.isU8(typeMode), "'typeMode' must be U8");return new CApdu(0xA0, 0xA2, 0x00, typeMode, pattern, 0,"{GSM} SEEK");}
  public static CApdu Seek(int typeMode,String pattern) { return ApduGSM.Seek(typeMode,Binary.Bin(pattern)); }

  public static CApdu Increase(Binary addVal)          { return new CApdu(0xA0, 0x32, 0x00, 0x00, addVal, 0,"{GSM} INCREASE"); }
  public static CApdu Increase(String addVal)          { return ApduGSM.Increase(Binary.Bin(addVal)); }

  /**
   * chvNo is placed directly in P2, and the CHV bytes are sent exactly as given, with no padding
   * added here.
   */
  public static CApdu VerifyCHV(int chvNo,Binary CHV)  { return new CApdu(0xA0, 0x20, 0x00, chvNo, CHV, 0,"{GSM} VERIFY CHV"); }
  public static CApdu VerifyCHV(int chvNo,String CHV)  { return ApduGSM.VerifyCHV(chvNo,Binary.Bin(CHV)); }

  /**
   * Starting from an empty Binary, the old CHV and then the new CHV are appended into one data
   * field. The order of the two add calls decides which value is read as old and which as new.
   */
  public static CApdu ChangeCHV(int chvNo,Binary oldCHV,Binary newCHV) { return new CApdu(0xA0, 0x24, 0x00, chvNo, Binary.Bin().add(oldCHV).add(newCHV),0,"{GSM} CHANGE CHV");}
  public static CApdu ChangeCHV(int chvNo,String oldCHV,String newCHV) { return ApduGSM.ChangeCHV(chvNo,Binary.Bin(oldCHV),Binary.Bin(newCHV)); }

  /**
   * DISABLE and ENABLE both fix P2 at 0x01 instead of taking a CHV number.
   */
  public static CApdu DisableCHV(Binary CHV)           { return new CApdu(0xA0, 0x26, 0x00, 0x01, CHV, 0, "{GSM} DISABLE CHV"); }
  public static CApdu DisableCHV(String CHV)           { return ApduGSM.DisableCHV(Binary.Bin(CHV)); }
  public static CApdu EnableCHV(Binary CHV)            { return new CApdu(0xA0, 0x28, 0x00, 0x01, CHV, 0, "{GSM} ENABLE CHV"); }
  public static CApdu EnableCHV(String CHV)            { return ApduGSM.EnableCHV(Binary.Bin(CHV)); }
  /**
   * As in ChangeCHV, the unblock code comes first and the new CHV second in one data field. The
   * String overload on the same line converts both arguments and delegates.
   */
  public static CApdu UnblockCHV(int chvNo,Binary unblockCHV, Binary newCHV) { return new CApdu(0xA0, 0x2C, 0x00, chvNo, Binary.Bin().add(unblockCHV).add(newCHV),0,"{GSM} UNBLOCK CHV");} public static CApdu UnblockCHV(int chvNo,String unblockCHV, String newCHV) { return ApduGSM.UnblockCHV(chvNo,Binary.Bin(unblockCHV),Binary.Bin(newCHV)); }

  public static CApdu Invalidate()                     { return new CApdu(0xA0, 0x04, 0x00, 0x00, Binary.Bin(), 0, "{GSM} INVALIDATE"); }
  public static CApdu Rehabilitate()                   { return new CApdu(0xA0, 0x44, 0x00, 0x00, Binary.Bin(), 0, "{GSM} REHABILITATE"); }

  public static CApdu RunGSMAlgorithm(Binary rand)     { return new CApdu(0xA0, 0x88, 0x00, 0x00, rand, 256,"{GSM} RUN GSM ALGORITHM"); }
  public static CApdu RunGSMAlgorithm(String rand)     { return ApduGSM.RunGSMAlgorithm(Binary.Bin(rand)); }

  public static CApdu Sleep()                          { return new CApdu(0xA0, 0xFA, 0x00, 0x00, Binary.Bin(), 0, "{GSM} SLEEP"); }
  /**
   * Sends no data and requests exactly len bytes; len is not range-checked.
   */
  public static CApdu GetResponse(int len)             { return new CApdu(0xA0, 0xC0, 0x00, 0x00, Binary.Bin(), len, "{GSM} GET RESPONSE"); }
  /**
   * TERMINAL PROFILE, ENVELOPE and TERMINAL RESPONSE pass the caller's data through unchanged with
   * P1 and P2 zero.
   */
  public static CApdu TerminalProfile(Binary data)     { return new CApdu(0xA0, 0x10, 0x00, 0x00, data, 0, "{GSM} TERMINAL PROFILE"); }
  public static CApdu TerminalProfile(String data)     { return ApduGSM.TerminalProfile(Binary.Bin(data)); }

  public static CApdu Envelope(Binary data)            { return new CApdu(0xA0, 0xC2, 0x00, 0x00, data, 256, "{GSM} ENVELOPE"); }
  public static CApdu Envelope(String data)            { return ApduGSM.Envelope(Binary.Bin(data)); }

  public static CApdu Fetch()                          { return new CApdu(0xA0, 0x12, 0x00, 0x00, Binary.Bin(), 256, "{GSM} FETCH"); }
  public static CApdu TerminalResponse(Binary data)    { return new CApdu(0xA0, 0x14, 0x00, 0x00, data, 0, "{GSM} TERMINAL RESPONSE"); }
  public static CApdu TerminalResponse(String data)    { return ApduGSM.TerminalResponse(Binary.Bin(data)); }
}
