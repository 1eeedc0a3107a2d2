/*
 * Round-trips EF SMS records through toBin and fromBin. A used record is a status byte, the RP
 * service-centre address, the TPDU, then FF padding up to SIZE. A free record is status 00
 * followed by FF only, whatever its fields hold.
 */
package org.fenrovia.telecom.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.junit.jupiter.api.Test;

class EfSmsRecordTest {

    @Test
    void usedAndFreeRecordsBothWays() {
        EfSmsRecord rec = new EfSmsRecord();
        rec.status = EfSmsRecord.RECEIVED_TO_BE_READ;
        rec.sc = new SmsAddress(true, 0x91, "4477");
        rec.tpdu = Binary.Bin("0401810004");
        Binary bin = rec.toBin();
        assertEquals(EfSmsRecord.SIZE, bin.size());
        // 1 status + 4 address + 5 TPDU + 166 FF = 176 bytes.
        assertEquals("03 03914477 0401810004".replace(" ", "") + "FF".repeat(166), bin.Hex());

        EfSmsRecord back = new EfSmsRecord().fromBin(bin);
        assertEquals(EfSmsRecord.RECEIVED_TO_BE_READ, back.status);
        assertEquals("4477", back.sc.digits);
        // fromBin cannot tell padding from TPDU, so the padding comes back inside tpdu.
        assertEquals("0401810004" + "FF".repeat(166), back.tpdu.Hex());

        EfSmsRecord free = new EfSmsRecord();
        free.tpdu = Binary.Bin("0102");
        // The TPDU 0102 is not written, because status FREE forces all-FF content.
        assertEquals("00" + "FF".repeat(175), free.toBin().Hex());
        EfSmsRecord freeBack = new EfSmsRecord().fromBin(free.toBin());
        assertEquals(EfSmsRecord.FREE, freeBack.status);
        assertEquals(0, freeBack.tpdu.size());
    }

    @Test
    void tooLongGivesEx() {
        EfSmsRecord rec = new EfSmsRecord();
        rec.status = EfSmsRecord.SENT_REPORT_STORED;
        rec.sc = new SmsAddress(true, 0x91, "4477");
        // 1 + 4 + 173 = 178 bytes, which is over the 176-byte record.
        rec.tpdu = Binary.Bin(173);
        assertThrows(Ex.class, rec::toBin);
        // An empty input is not a record, so fromBin throws.
        assertThrows(Ex.class, () -> new EfSmsRecord().fromBin(Binary.Bin()));
    }
}
