/*
 * Encodes and decodes one fixed-size record of a SIM short-message file. A record holds a status
 * octet and, when status bit 0 is set, the service centre RP address followed by the raw TPDU.
 * toBin pads the record to SIZE octets with 0xFF. fromBin resets both fields before reading, so a
 * reused object keeps nothing from an earlier record.
 */
package org.fenrovia.telecom.sms;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.Int;

/**
 * Short Messages file TS 51.011 Section 10.5.3
 * <p>
 * SIM file path: MF/DF<sub>TELECOM</sub>/EF<sub>SMS</sub>
 */
public class EfSmsRecord {
    public static final int SIZE = 176;

    // status
    public static final int FREE = 0;
    public static final int RECEIVED_READ = 1;
    public static final int RECEIVED_TO_BE_READ = 3;
    public static final int TO_BE_SENT = 7;
    public static final int SENT_NO_REPORT = 5;
    public static final int SENT_REPORT_NOT_RECEIVED = 13;
    public static final int SENT_REPORT_NOT_STORED = 21;
    public static final int SENT_REPORT_STORED = 29;

    // fields
    public int status;
    public SmsAddress sc = new SmsAddress(true);
    public Binary tpdu = Binary.Bin();

    public Binary toBin() {
        Binary bin = Binary.Bin()
                .add(status)
                ;

        // Bit 0 is set in every status constant except FREE, so a free record is the status octet
        // followed only by padding.
        if ((status & RECEIVED_READ) != 0) {
            bin
                .add(sc.toBin())
                .add(tpdu)
                ;
        }

        // A record one octet too long is cut down to SIZE by dropping its last octet; anything
        // longer fails the check below.
        if (bin.size() == EfSmsRecord.SIZE + 1) {
            // The size of a short message shall not exceed 175 octets.
            bin = bin.first(EfSmsRecord.SIZE);
        }

        Ex.MUST(bin.size() <= EfSmsRecord.SIZE, "EfSmsRecord: longer than record");

        while (bin.size() < EfSmsRecord.SIZE) {
            bin.add(0xff);
        }

        return bin;
    }

    public EfSmsRecord fromBin(Binary record) {
        Ex.MUST(record.size() >= 1, "EfSmsRecord: empty");

        status = record.get(0);

        sc = new SmsAddress(true);
        tpdu = Binary.Bin();
        if ((status & RECEIVED_READ) != 0) {
            // The TPDU takes every octet after the address, including any 0xFF padding.
            Int offset = new Int(1);
            sc.fromBin(record, offset);
            tpdu = record.slice(offset.val, record.size() - offset.val);
        }

        return this;
    }
}
