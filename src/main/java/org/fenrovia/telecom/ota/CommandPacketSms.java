package org.fenrovia.telecom.ota;

import org.fenrovia.Binary;
import org.fenrovia.Ex;

/**
 * The SMS layout has CPL as 2 big-endian bytes and CHL as 1 byte.
 */
public class CommandPacketSms extends CommandPacket {

    public CommandPacketSms() {
    }

    public CommandPacketSms(int spi1, int spi2, int kic, int kid,
                            Binary tar, Binary cntr, Binary securedData) {
        this.spi1 = spi1;
        this.spi2 = spi2;
        this.kic = kic;
        this.kid = kid;
        // Inputs are cloned, so later changes by the caller do not affect the packet.
        this.tar = tar.clone();
        this.cntr = cntr.clone();
        this.securedData = securedData.clone();
    }

    /**
     * @see CommandPacketSms#toBin(Integer, Binary, Integer, Binary, int) 
     */
    public Binary toBin(Binary keyKic, Binary keyKid, int ccLen) {
        return toBin(null, keyKic, null, keyKid, ccLen);
    }

    /**
     * @param cipherAlg KIC cipher algorithm,
     *         {@code null} - determine alg from {@code this.kic}
     * @param keyKic KIC key used in calcSign and maybe encrypt;
     *               if KIC must use separate key - redefine
     * @param signAlg KID sign algorithm,
     *         {@code null} - determine alg from {@code this.kid}
     * @param keyKid KID key used in calcSign with CC
     * @param ccLen CC Sign length (if needed)
     * @return Command packet with encrypted securedData and calculated sign
     */
    public Binary toBin(Integer cipherAlg, Binary keyKic,
                        Integer signAlg, Binary keyKid, int ccLen) {
        Ex.MUST(cntr.size() == 5, "CommandPacketSms: Wrong size of 'cntr'");
        Ex.MUST(tar.size() == 3, "CommandPacketSms: Wrong size of 'tar'");

        int cipher = cipherAlg != null ? cipherAlg : KIC.getAlg(kic);
        // The local sign is the algorithm id and hides the field sign, which getSignLen and
        // calcSign still read as the preset value.
        int sign = signAlg != null ? signAlg : KID.getAlg(kid);
        int signLen = getSignLen(sign, ccLen);
        Binary pad = padding != null ? padding : Binary.Bin(calcPadCounter(cipher, signLen));
        int padLen = pad.size();
        int pcntrVal = pcntr != null ? pcntr : padLen;
        int chlVal = chl != null ? chl : 13 + signLen;
        // The leading 1 is the CHL byte. Example: sign 8, data 20, padding 4 gives 1+21+20+4 = 46.
        int cplVal = cpl != null ? cpl : 1 + (13 + signLen) + securedData.size() + padLen;
        Binary head = Binary.Bin()
            .addU16(cplVal).add(chlVal).add(spi1).add(spi2).add(kic).add(kid).add(tar);
        Binary padded = Binary.Bin()
            .add(securedData).add(pad);
        Binary forSign = Binary.Bin()
            .add(head).add(cntr).add(pcntrVal).add(padded);
        Binary signVal = calcSign(forSign, sign, keyKic, keyKid, ccLen);
        Binary secured = Binary.Bin()
            .add(cntr).add(pcntrVal).add(signVal).add(padded);
        if (SPI1.isCipher(spi1)) {
            secured = KIC.encrypt(cipher, keyKic, secured);
        }
        return Binary.Bin().add(head).add(secured);
    }

    /**
     * @see CommandPacketSms#fromBin(Binary, Integer, Binary)
     */
    public CommandPacketSms fromBin(Binary bin, Binary keyKic) {
        return fromBin(bin, null, keyKic);
    }

    /**
     * @param cipherAlg KIC cipher algorithm,
     *         {@code null} - determine alg from {@code this.kic}
     * @param keyKic KIC key used in checkSign and maybe decrypt;
     *               if KIC must use separate key - redefine
     */
    public CommandPacketSms fromBin(Binary bin, Integer cipherAlg, Binary keyKic) {
        Ex.MUST(bin.size() >= 3, "CommandPacketSms: too short");
        cpl = bin.getU16(0);
        chl = bin.get(2);
        // CPL counts the bytes after its 2-byte field, so the packet ends at 2+cpl. Trailing bytes
        // are dropped.
        Ex.MUST(bin.size() >= 2 + cpl, "CommandPacketSms: shorter than CPL");
        // The body starts at 3, after CPL and CHL.
        parseBody(bin.first(2 + cpl), 3, cipherAlg, keyKic);
        return this;
    }

    /**
     * @param keyKic KIC key used in checkSign and maybe decrypt;
     *               if KIC must use separate key - redefine
     * @param keyKid KID key used in calcSign with CC
     * @return {@code true} if calcSign with determined by {@code spi1} keys
     *         returns the same sign as {@code this.sign}
     */
    public boolean checkSign(Binary keyKic, Binary keyKid) {
        return checkSign(KID.getAlg(kid), keyKic, keyKid);
    }

    /**
     * @param signAlg KID sign algorithm
     * @param keyKic KIC key used in checkSign and maybe decrypt;
     *               if KIC must use separate key - redefine
     * @param keyKid KID key used in calcSign with CC
     * @return {@code true} if calcSign with determined by {@code spi1} keys
     *         returns the same sign as {@code this.sign}
     */
    public boolean checkSign(int signAlg, Binary keyKic, Binary keyKid) {
        Ex.MUST(!SPI1.isDS(spi1), "CommandPacketSms: DS check not supported");
        // This must match the header layout built in toBin, or an RC/CC sign never compares equal.
        Binary head = Binary.Bin()
            .addU16(cpl).add(chl).add(spi1).add(spi2).add(kic).add(kid).add(tar);
        Binary forSign = Binary.Bin()
            .add(head).add(cntr).add(pcntr).add(securedData).add(padding);
        Binary expected = Binary.Bin();
        if (SPI1.isRC(spi1)) {
            expected = KID.calcRC(signAlg, forSign);
        } else if (SPI1.isCC(spi1)) {
            expected = KID.calcCC(signAlg, keyKic, keyKid, forSign, sign.size());
        }
        // With neither RC nor CC, expected is empty and only an empty sign matches.
        return expected.equals(sign);
    }
}
