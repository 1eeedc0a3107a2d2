/*
 * Builds and parses an SMS-SUBMIT TPDU. Its fields run: first octet, message reference,
 * destination address, PID, DCS, validity period, user-data length and user data. The
 * validity-period format sits in bits 3-4 of the first octet and, through vpSize, fixes how many
 * vp octets follow, so vpf and vp must agree before toBin. UDHI comes from whether ud has header
 * elements. GSM 7-bit codings are refused.
 */
package org.fenrovia.telecom.sms;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.Int;

/**
 * {@code SMS-SUBMIT} 3GPP TS 23.040 Section 9.2.2.2.
 */
public class SmsSubmit {

    // bits
    public static final int RD = 1 << 2;
    public static final int SRR = 1 << 5;
    public static final int RP = 1 << 7;

    // field values
    public static final int VPF_NONE = 0;
    public static final int VPF_ENHANCED = 0b01 << 3;
    public static final int VPF_RELATIVE = 0b10 << 3;
    public static final int VPF_ABSOLUTE = 0b11 << 3;

    // values
    private static final int MTI_SUBMIT = 0b01;

    // flags
    private static final int UDHI = 1 << 6;


    // fields
    public int flags; // RD, SRR, RP
    public int mr; // TP-MR
    public SmsAddress da = new SmsAddress(false); // TP-DA, 3GPP TS 23.040 Section 9.1.2.5
    public int pid; // 3GPP TS 23.040 Section 9.2.3.9
    public int dcs; // 3GPP TS 23.038 Section 4
    public int vpf = VPF_NONE;
    public Binary vp = Binary.Bin(); // TP-VP, 3GPP TS 23.040 Section 9.2.3.12
    public TPUserData ud = new TPUserData();

    public Binary toBin() {
        Ex.MUST(vp.size() == SmsSubmit.vpSize(vpf),
                "SmsSubmit: size of 'vp' does not match 'vpf'");
        Ex.MUST(!DCS.isGsm7(dcs), "SmsSubmit: GSM 7 bit not supported");

        // Example: RP with relative validity gives 0x01 | 0x80 | 0x10 = 0x91, plus 0x40 when ud
        // has a header.
        int fo = MTI_SUBMIT | flags | vpf;
        if (ud.hasHeader()){
            fo |= UDHI;
        }

        Binary udBin = ud.toBin();

        Binary bin = Binary.Bin();

        bin.add(fo);
        bin.add(mr);
        bin.add(da.toBin());
        bin.add(pid);
        bin.add(dcs);
        bin.add(vp);
        bin.add(udBin.size());
        bin.add(udBin);

        return bin;
    }

    public SmsSubmit fromBin(Binary tpdu) {
        Ex.MUST(tpdu.size() >= 1 + 1, "SmsSubmit: too short");
        int pos = 0;
        int fo = tpdu.get(pos);
        Ex.MUST((fo & 0b11) == MTI_SUBMIT, "SmsSubmit: TP-MTI is not SMS-SUBMIT");

        // Keeps RP, SRR and RD only; MTI, VPF and UDHI are read into their own fields or rebuilt
        // by toBin.
        flags = fo & 0b1010_0100;
        // Shift binds tighter than &, so this masks 0x18 and leaves vpf in the same bit position
        // as the VPF_ constants.
        vpf = fo & 0b11 << 3;

        mr = tpdu.get(1);

        Int offset = new Int(pos + 2);
        da = new SmsAddress(false).fromBin(tpdu, offset);
        pos = offset.val;

        int vpLen = SmsSubmit.vpSize(vpf);

        // PID, DCS, the vp octets and UDL must all fit after the address.
        Ex.MUST(tpdu.size() >= pos + 1 + 1 + vpLen + 1, "SmsSubmit: too short");

        pid = tpdu.get(pos);
        dcs = tpdu.get(pos + 1);
        vp = tpdu.slice(pos + 2, vpLen);
        int udl = tpdu.get(pos + 2 + vpLen);

        Ex.MUST(!DCS.isGsm7(dcs), "SmsSubmit: GSM 7 bit not supported");

        pos += 2 + vpLen + 1;
        Ex.MUST(tpdu.size() >= pos + udl, "SmsSubmit: shorter than TP-UDL");

        ud = new TPUserData().fromBin(tpdu.slice(pos, udl), (fo & UDHI) != 0);

        return this;
    }


    /**
     * After the 0x18 mask, vpf is always one of these four cases; the final return covers any
     * other argument.
     */
    private static int vpSize(int vpf) {
        switch (vpf) {
        case VPF_NONE:
            return 0;
        case VPF_RELATIVE:
            return 1;
        case VPF_ENHANCED:
            return 7;
        case VPF_ABSOLUTE:
            return 7;
        }
        return 0;
    }
}
