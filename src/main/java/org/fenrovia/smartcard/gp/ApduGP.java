package org.fenrovia.smartcard.gp;

import org.fenrovia.Binary;
import org.fenrovia.format.BerTLV;
import org.fenrovia.smartcard.CApdu;

/**
 * GlobalPlatform Card Specification commands, CLA 0x80.
 */
public class ApduGP {

    private static Binary lv(Binary value) {
        return Binary.Bin().add(value.size()).add(value);
    }

    /**
     * INSTALL [for load]: load file AID, security domain AID, hash, load parameters, empty token.
     */
    public static CApdu InstallForLoad(Binary pkgAid, Binary sdAid, Binary hash, Binary loadParams) {
        Binary data = Binary.Bin().add(lv(pkgAid)).add(lv(sdAid)).add(lv(hash)).add(lv(loadParams)).add(0x00);
        return new CApdu(0x80, 0xE6, 0x02, 0x00, data, 0x100, "{GP} INSTALL [for load]");
    }

    /**
     * INSTALL [for install] with [for make selectable] when isMakeSelectable.
     * @param privileges GPPrivileges value
     */
    public static CApdu InstallForInstall(boolean isMakeSelectable, Binary pkgAid, Binary classAid, Binary instAid,
                                          int privileges, Binary appParams, Binary systemParams, Binary token) {
        GPPrivileges privs = new GPPrivileges(privileges);
        Binary privBin = (privileges & ~0xFF0000) == 0 ? privs.toBin1() : privs.toBin3();
        Binary installParams = BerTLV.Tlv(0xC9, appParams).add(systemParams);
        Binary data = Binary.Bin().add(lv(pkgAid)).add(lv(classAid)).add(lv(instAid))
            .add(lv(privBin)).add(lv(installParams)).add(lv(token));
        return new CApdu(0x80, 0xE6, isMakeSelectable ? 0x0C : 0x04, 0x00, data, 0x100, "{GP} INSTALL [for install]");
    }

    public static CApdu Delete(Binary aid, int p2) {
        return new CApdu(0x80, 0xE4, 0x00, p2, BerTLV.Tlv(0x4F, aid), 0x100, "{GP} DELETE");
    }

    /**
     * First LOAD block: DAP block as given, then 'C4' with the length of the whole load file.
     * @param totalLen size of the whole load file
     */
    public static CApdu LoadFirstBlock(int totalLen, Binary data, Binary dapVal) {
        Binary body = dapVal.clone().add(0xC4);
        BerTLV.appendTlvLen(body, totalLen);
        body.add(data);
        int p1 = data.size() == totalLen ? 0x80 : 0x00;
        return new CApdu(0x80, 0xE8, p1, 0x00, body, 0x100, "{GP} LOAD");
    }

    public static CApdu LoadNextBlock(int blockNo, Binary data, boolean isLast) {
        return new CApdu(0x80, 0xE8, isLast ? 0x80 : 0x00, blockNo, data, 0x100, "{GP} LOAD");
    }
}
