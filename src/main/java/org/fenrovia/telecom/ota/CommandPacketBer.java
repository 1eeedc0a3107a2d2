package org.fenrovia.telecom.ota;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.Int;
import org.fenrovia.format.BerTLV;

/**
 * CPL and CHL are BER-TLV lengths, so the header size varies with their values. The cpi byte comes
 * first.
 */
public abstract class CommandPacketBer extends CommandPacket {
    protected final int cpi;

    protected CommandPacketBer(int cpi) {
        this.cpi = cpi;
    }

    /**
     * @param keyKic KIC key used in calcSign and maybe encrypt;
     *               if KIC must use separate key - redefine
     * @param keyKid KID key used in calcSign with CC
     * @param ccLen CC Sign length (if needed)
     * @return Command packet with encrypted securedData and calculated sign
     */
    public Binary toBin(Binary keyKic, Binary keyKid, int ccLen) {
        return toBin(KIC.getAlg(kic), keyKic, KID.getAlg(kid), keyKid, ccLen);
    }

    /**
     * @param cipherAlg KIC cipher algorithm
     * @param keyKic KIC key used in calcSign and maybe encrypt;
     *               if KIC must use separate key - redefine
     * @param signAlg KID sign algorithm
     * @param keyKid KID key used in calcSign with CC
     * @param ccLen CC Sign length (if needed)
     * @return Command packet with encrypted securedData and calculated sign
     */
    public Binary toBin(int cipherAlg, Binary keyKic,
                        int signAlg, Binary keyKid, int ccLen) {
        Ex.MUST(cntr.size() == 5, "CommandPacketBer: Wrong size of 'cntr'");
        Ex.MUST(tar.size() == 3, "CommandPacketBer: Wrong size of 'tar'");

        int signLen = getSignLen(signAlg, ccLen);
        Binary pad = padding != null ? padding : Binary.Bin(calcPadCounter(cipherAlg, signLen));
        int padLen = pad.size();
        int pcntrVal = pcntr != null ? pcntr : padLen;
        int chlVal = chl != null ? chl : 13 + signLen;
        Binary chlField = Binary.Bin();
        BerTLV.appendTlvLen(chlField, chlVal);
        // CPL counts everything after its own field. Example: sign 8, data 20, padding 4 gives a
        // 1-byte CHL field (21), so CPL = 1+21+20+4 = 46.
        int cplVal = cpl != null ? cpl : chlField.size() + (13+signLen) + securedData.size() + padLen;
        Binary cplField = Binary.Bin();
        BerTLV.appendTlvLen(cplField, cplVal);
        Binary head = Binary.Bin()
            .add(cpi).add(cplField).add(chlField)
            .add(spi1).add(spi2).add(kic).add(kid).add(tar);
        Binary padded = Binary.Bin()
            .add(securedData).add(pad);
        // The sign is computed over the plaintext header, CNTR, PCNTR, data and padding, without
        // the sign itself. It is computed before encryption.
        Binary forSign = Binary.Bin()
            .add(head).add(cntr).add(pcntrVal).add(padded);
        Binary signVal = calcSign(forSign, signAlg, keyKic, keyKid, ccLen);
        Binary secured = Binary.Bin()
            .add(cntr).add(pcntrVal).add(signVal).add(padded);
        // Only the part from CNTR onward is encrypted. CPI, the lengths, SPI, KIc, KID and TAR
        // stay in clear.
        if (SPI1.isCipher(spi1)) {
            secured = KIC.encrypt(cipherAlg, keyKic, secured);
        }
        return Binary.Bin().add(head).add(secured);
    }

    /**
     * @param keyKic KIC key used in checkSign and maybe decrypt;
     *               if KIC must use separate key - redefine
     */
    public CommandPacketBer fromBin(Binary bin, Binary keyKic) {
        return fromBin(bin, null, keyKic);
    }

    /**
     * @param cipherAlg KIC cipher algorithm
     * @param keyKic KIC key used in checkSign and maybe decrypt;
     *               if KIC must use separate key - redefine
     */
    public CommandPacketBer fromBin(Binary bin, Integer cipherAlg, Binary keyKic) {
        Ex.MUST(bin.size() >= 1 && bin.get(0) == cpi, "CommandPacketBer: wrong CPI");
        Int offset = new Int(1);
        Int len = new Int(0);
        Ex.MUST(BerTLV.parseLength(bin, offset, len), "CommandPacketBer: wrong CPL");
        cpl = len.val;
        // end counts from the byte after the CPL field. Input bytes beyond it are ignored.
        int end = offset.val + cpl;
        Ex.MUST(bin.size() >= end, "CommandPacketBer: shorter than CPL");
        Ex.MUST(BerTLV.parseLength(bin, offset, len), "CommandPacketBer: wrong CHL");
        chl = len.val;
        // offset now points past the CHL field, at SPI1.
        parseBody(bin.first(end), offset.val, cipherAlg, keyKic);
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
        Ex.MUST(!SPI1.isDS(spi1), "CommandPacketBer: DS check not supported");
        // The header is rebuilt from the parsed cpl and chl, so this needs a prior fromBin or
        // preset values.
        Binary head = Binary.Bin().add(cpi);
        BerTLV.appendTlvLen(head, cpl);
        BerTLV.appendTlvLen(head, chl);
        head.add(spi1).add(spi2).add(kic).add(kid).add(tar);
        Binary forSign = Binary.Bin()
                .add(head).add(cntr).add(pcntr).add(securedData).add(padding);
        Binary expected = Binary.Bin();
        if (SPI1.isRC(spi1)) {
            expected = KID.calcRC(signAlg, forSign);
        } else if (SPI1.isCC(spi1)) {
            expected = KID.calcCC(signAlg, keyKic, keyKid, forSign, sign.size());
        }
        // With neither RC nor CC, expected is empty, so the result is true only for an empty sign.
        return expected.equals(sign);
    }
}
