/*
 * Checks that each ApduEtsi factory returns exactly the expected command APDU bytes. check parses
 * the expected hex, whose spaces only separate fields, and compares it with toBin, using the
 * APDU's description as the failure message. Out-of-range offsets, lengths, channels and empty
 * data must throw Ex.
 */
package org.fenrovia.telecom.uicc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.smartcard.CApdu;
import org.fenrovia.telecom.wib.WibFID;
import org.junit.jupiter.api.Test;

class ApduEtsiTest {

    static void check(String expected, CApdu apdu) {
        assertEquals(Binary.Bin(expected).Hex(), apdu.toBin().Hex(), apdu.description);
    }

    @Test
    void selectFamilyAndStatus() {
        check("00A4000402 2F00 00", ApduEtsi.SelectFile(EtsiFID.EF_DIR));
        // P2 0C asks for no response data, so Le is left out.
        check("00A4000C02 6F07", ApduEtsi.SelectFile(EtsiFID.EF_IMSI, SelectP2.NO_DATA, 0));
        check("00A4040407 A0000000871002 00", ApduEtsi.SelectAID("A0000000871002"));
        // P2 06 combines FCP with AID_NEXT.
        check("00A4040607 A0000000871002 00", ApduEtsi.SelectAID(Binary.Bin("A0000000871002"), SelectP2.FCP | SelectP2.AID_NEXT));
        check("00A4030400", ApduEtsi.SelectParentDF());
        // The two file identifiers are concatenated as strings into the path 7F10 2700.
        check("00A4080404 7F102700 00", ApduEtsi.SelectPathFromMF(EtsiFID.DF_TELECOM + WibFID.DF_WIB));
        check("00A4080C02 7F10", ApduEtsi.SelectPathFromMF(EtsiFID.DF_TELECOM, SelectP2.NO_DATA));
        check("00A4090402 6F1A 00", ApduEtsi.SelectPathFromCurDF(WibFID.EF_TAR, SelectP2.FCP));
        check("00A4" + Binary.Num_Bin(SelectP1.PATH_FROM_CUR_DF, 1).Hex() + "0402 6F1A 00", ApduEtsi.SelectPathFromCurDF(WibFID.EF_TAR));
        assertTrue(ApduEtsi.SelectFile(EtsiFID.MF).isTlvData);
        // An expected length of 0x100 is encoded as Le 00.
        check("80F2010C00", ApduEtsi.Status(StatusP1.APP_INITIALIZED, StatusP2.NO_DATA, 0x100));
        check("0070000001", ApduEtsi.ManageChannelOpen());
        check("00708003", ApduEtsi.ManageChannelClose(3));
        // Channel 4 cannot be closed with this encoding.
        assertThrows(Ex.class, () -> ApduEtsi.ManageChannelClose(4));
    }

    @Test
    void binaryRecordSearchAndIncrease() {
        check("00B0123404", ApduEtsi.ReadBinary(0x1234, 4));
        // The SFI goes into P1 as 80 | 5, so the offset is limited to one byte, and 0x100 becomes
        // Le 00.
        check("00B0851000", ApduEtsi.ReadBinary(5, 0x10, 0x100));
        check("00D6000202 AABB", ApduEtsi.UpdateBinary(2, "AABB"));
        check("00D6851002 AABB", ApduEtsi.UpdateBinary(5, 0x10, "AABB"));
        // SFI 3, record 2: P2 = 3<<3 | 4
        check("00B2021C1C", ApduEtsi.ReadRecordAbs(3, 2, 0x1C));
        check("00B2000200", ApduEtsi.ReadRecordMode(RecordMode.NEXT));
        check("00DC010403 112233", ApduEtsi.UpdateRecordAbs(1, "112233"));
        // P2 1B is SFI 3 shifted left by 3 (18) plus mode PREV 03.
        check("00DC001B01 11", ApduEtsi.UpdateRecordMode(3, RecordMode.PREV, Binary.Bin("11")));
        // P1 is the record number 01 and P2 14 is SFI 2 shifted left by 3 plus mode 04; Le 00
        // follows the pattern.
        check("00A2011402 AABB 00", ApduEtsi.SearchRecord(2, 1, SearchMode.SIMPLE_FORWARD, "AABB"));
        // Increase always asks for Le 06.
        check("8032000003 000001 06", ApduEtsi.Increase("000001"));
        // Each call below has a value that does not fit its field: an offset over 16 bits, an
        // offset over one byte with an SFI, and a one-byte field given 0x100. Increase also throws
        // with no data.
        assertThrows(Ex.class, () -> ApduEtsi.ReadBinary(0x10000, 1));
        assertThrows(Ex.class, () -> ApduEtsi.ReadBinary(5, 0x100, 1));
        assertThrows(Ex.class, () -> ApduEtsi.ReadRecordAbs(0x100, 1, 1));
        assertThrows(Ex.class, () -> ApduEtsi.SearchRecord(1, 0x100, "00"));
        assertThrows(Ex.class, () -> ApduEtsi.Increase(""));
    }

    @Test
    void pinFamily() {
        String pin = "31323334FFFFFFFF";
        check("0020000108" + pin, ApduEtsi.VerifyPIN(KeyRef.pin01, pin));
        // P2 is the key reference, and a change carries the old and new values, 16 bytes in all.
        check("0024008110" + pin + pin, ApduEtsi.ChangePIN(KeyRef.pin81, pin, pin));
        check("0026000108" + pin, ApduEtsi.DisablePIN(KeyRef.pin01, pin));
        check("0028000A08" + pin, ApduEtsi.EnablePIN(KeyRef.adm0A, pin));
        // Unblock carries the unblock code followed by the new PIN.
        check("002C000110 3132333435363738" + pin, ApduEtsi.UnblockPIN(KeyRef.pin01, "3132333435363738", pin));
    }

    @Test
    void toolkitAndEnvelopeDownloads() {
        check("8010000002 FFFF", ApduEtsi.TerminalProfile("FFFF"));
        // SMS-PP download is D1 with device identities 82 02 83 81 and TPDU 8B; the address 86
        // appears only when it is not empty.
        check("80C200000A D108 82028381 8B020102 00", ApduEtsi.EnvelopeSmsPPDownload(Binary.Bin("0102"), Binary.Bin()));
        check("80C200000F D10D 82028381 8603914477 8B020102 00", ApduEtsi.EnvelopeSmsPPDownload(Binary.Bin("0102"), Binary.Bin("914477")));
        check("80C2000009 D207 82028381 8C0101 00", ApduEtsi.EnvelopeCBDownload(Binary.Bin("01")));
        // USSD download puts the DCS in front of the string inside tag 8A.
        check("80C200000A D908 82028381 8A029601 00", ApduEtsi.EnvelopeUssdDownload(0x96, Binary.Bin("01")));
        check("80C2000003 D30100 00", ApduEtsi.Envelope(0xD3, "00"));
        check("801200001A", ApduEtsi.Fetch(0x1A));
        // Fetch(0) sends Le 00, and 0x100 does not fit.
        check("8012000000", ApduEtsi.Fetch(0));
        check("8014000003 830100", ApduEtsi.TerminalResponse("830100"));
        check("00C0000000", ApduEtsi.GetResponse(0x100));
        check("0084000008", ApduEtsi.GetChallenge(8));
        check("80AA000002 A900", ApduEtsi.TerminalCapability(Binary.Bin("A900")));
        assertThrows(Ex.class, () -> ApduEtsi.Fetch(0x100));
        // GetResponse(0x100) encodes as Le 00, but 0 throws.
        assertThrows(Ex.class, () -> ApduEtsi.GetResponse(0));
    }

    @Test
    void authenticateFilesAndData() {
        String rand = "00112233445566778899AABBCCDDEEFF";
        // Each challenge is prefixed by its length 10, so Lc 22 is 2 × 17. An empty second value
        // is left out, giving Lc 11.
        check("0088008122 10" + rand + "10" + rand + "00", ApduEtsi.Authenticate(0x81, rand, rand));
        check("0088008011 10" + rand + "00", ApduEtsi.Authenticate(0x80, rand, ""));
        // P2 84 with tag DD or DE, followed by the two values, each prefixed with its length.
        check("0088008405 DD 0101 0102 00", ApduEtsi.AuthenticateGbaBootstrap(Binary.Bin("01"), Binary.Bin("02")));
        check("0088008405 DE 0101 0102 00", ApduEtsi.AuthenticateGbaNafDerivation(Binary.Bin("01"), Binary.Bin("02")));
        check("0004000002 6F07", ApduEtsi.DeactivateFile(EtsiFID.EF_IMSI));
        // P1 08 addresses by path from MF and 09 from the current DF.
        check("0004080002 6F07", ApduEtsi.DeactivatePathFromMF("6F07"));
        check("0044090002 6F07", ApduEtsi.ActivatePathFromCurDF("6F07"));
        check("00440000", ApduEtsi.ActivateFile());
        // A string argument is sent as data with Le 00, while an int argument is the Le itself.
        check("80CB000102 5F50 00", ApduEtsi.RetrieveData(1, "5F50"));
        check("80CB000110", ApduEtsi.RetrieveData(1, 0x10));
        check("80DB008003 800101", ApduEtsi.SetData(DataP2.FIRST_BLOCK, "800101"));
        check("00E4000002 6F07", ApduEtsi.DeleteFile(EtsiFID.EF_IMSI));
        // The body is 62 with file identifier 83 and new size 80 02 012C (300); 0x10000 does not
        // fit two bytes.
        check("80D400000A 6208 83026F07 8002012C", ApduEtsi.ResizeFile("6F07", 300));
        check("00E60000", ApduEtsi.TerminateDF());
        check("00E80000", ApduEtsi.TerminateEF());
        assertThrows(Ex.class, () -> ApduEtsi.ResizeFile("6F07", 0x10000));
    }
}
