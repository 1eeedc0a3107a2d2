/*
 * Builds and parses an SMS-DELIVER TPDU. Its fields run: first octet, originating address, PID,
 * DCS, seven-octet timestamp, user-data length and user data. On output the UDHI bit comes from
 * whether ud has header elements; on input it tells TPUserData whether to parse a header. split
 * turns one long delivery into several that share address, PID, DCS, timestamp and flags, each
 * carrying one piece of user data. GSM 7-bit codings are refused, so the length octet counts
 * octets.
 */
package org.fenrovia.telecom.sms;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.Int;

/**
 * {@code SMS-DELIVER} 3GPP TS 23.040 Section 9.2.2.1.
 */
public class SmsDeliver {
    // bits
    public static final int MMS = 1 << 2;
    public static final int LP = 1 << 3;
    public static final int SRI = 1 << 5;
    public static final int RP = 1 << 7;

    // PID
    public static final int PID_SM_TYPE_0 = 0x40;
    public static final int PID_SIM_DATA_DOWNLOAD = 0x7f;

    // values
    private static final int MTI_DELIVER = 0b00;

    // flags
    private static final int UDHI = 1 << 6;


    // fields
    public int flags; // MMS | LP | SRI | RP
    public SmsAddress oa = new SmsAddress(false);
    public int pid; // 3GPP TS 23.040 Section 9.2.3.9
    public int dcs; // 3GPP TS 23.038 Section 4
    public Binary scts = Binary.Bin();  // 3GPP TS 23.040 Section 9.2.3.11
    public TPUserData ud = new TPUserData();

    public SmsDeliver() {
    }

    public SmsDeliver(SmsAddress oa, int pid, int dcs, Binary scts, TPUserData ud) {
        // The address is rebuilt from its fields so that parts do not share one SmsAddress object;
        // ud is kept as passed.
        this.oa = new SmsAddress(oa.isRp, oa.tonNpi, oa.digits);
        this.pid = pid;
        this.dcs = dcs;
        this.scts = scts.clone();
        this.ud = ud;
    }

    public Arr<SmsDeliver> split(int ref, boolean isRef16) {
        Arr<SmsDeliver> parts = new Arr<>();
        // TPUserData.split checks that ref fits 8 or 16 bits and returns a single part when the
        // whole user data fits.
        for (TPUserData partUd : TPUserData.split(ud, ref, isRef16)) {
            SmsDeliver part = new SmsDeliver(oa, pid, dcs, scts, partUd);
            part.flags = flags;
            parts.add(part);
        }
        return parts;
    }

    public Binary toBin() {
        Ex.MUST(scts.size() == 7, "SmsDeliver: Wrong size of 'scts'");
        Ex.MUST(!DCS.isGsm7(dcs), "SmsDeliver: GSM 7 bit not supported");

        // The MTI for SMS-DELIVER is zero, so the first octet is just the stored flags plus UDHI.
        int fo = flags;
        if (ud.hasHeader()){
            fo |= UDHI;
        }

        Binary udBin = ud.toBin();

        Binary bin = Binary.Bin();

        bin.add(fo);
        bin.add(oa.toBin());
        bin.add(pid);
        bin.add(dcs);
        bin.add(scts);
        bin.add(udBin.size());
        bin.add(udBin);

        return bin;
    }

    public SmsDeliver fromBin(Binary tpdu) {
        Ex.MUST(tpdu.size() >= 1, "SmsDeliver: empty");
        int fo = tpdu.get(0);
        Ex.MUST((fo & 0b11) == MTI_DELIVER, "SmsDeliver: TP-MTI is not SMS-DELIVER");

        // Keeps RP, SRI, LP and MMS; MTI and UDHI are dropped because toBin rebuilds them.
        flags = fo & 0b1010_1100;

        Int offset = new Int(1);
        oa = new SmsAddress(false).fromBin(tpdu, offset);
        int pos = offset.val;

        // PID, DCS, seven timestamp octets and UDL must all be present, which is ten octets after
        // the address.
        Ex.MUST(tpdu.size() >= pos + 1 + 1 + 7 + 1, "SmsDeliver: too short");

        pid = tpdu.get(pos);
        dcs = tpdu.get(pos + 1);
        scts = tpdu.slice(pos + 2, 7);
        int udl = tpdu.get(pos + 2 + 7);

        Ex.MUST(!DCS.isGsm7(dcs), "SmsDeliver: GSM 7 bit not supported");

        pos += 2 + 7 + 1;
        Ex.MUST(tpdu.size() >= pos + udl, "SmsDeliver: shorter than TP-UDL");

        ud = new TPUserData().fromBin(tpdu.slice(pos, udl), (fo & UDHI) != 0);

        return this;
    }

}
