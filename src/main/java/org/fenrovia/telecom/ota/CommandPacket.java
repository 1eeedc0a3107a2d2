/*
 * Holds the fields of a secured command packet and provides the length, signature, padding and
 * parsing steps shared by the subclasses that frame it. Callers may preset sign, padding, pcntr,
 * chl or cpl; any left null is derived from spi1 and the chosen algorithms. parseBody needs chl
 * set by the subclass's header parser beforehand.
 */
package org.fenrovia.telecom.ota;

import org.fenrovia.Binary;
import org.fenrovia.Ex;

public abstract class CommandPacket {

    public int spi1;
    public int spi2;
    public int kic;
    public int kid;
    public Binary tar = Binary.Bin();
    public Binary cntr = Binary.Bin();
    public Binary securedData = Binary.Bin();

    /**
     * Null means the value is computed when the packet is built; fromBin and parseBody set these
     * from received bytes.
     */
    public Integer cpl;
    public Integer chl;
    public Integer pcntr;

    public Binary sign;
    public Binary padding;

    /**
     * A preset sign always wins. Otherwise RC gives 2 bytes for CRC16_2 and 4 for other
     * algorithms, CC gives ccLen, DS requires a preset sign, and no signing gives 0.
     */
    protected int getSignLen(int signAlg, int ccLen) {
        if (sign != null) {
            return sign.size();
        }
        if (SPI1.isRC(spi1)) {
            // RC length depends on the algorithm
            return signAlg == KID.CRC16_2 ? 2 : 4;
        }
        if (SPI1.isCC(spi1)) {
            return ccLen;
        }
        if (SPI1.isDS(spi1)) {
            throw new Ex("CommandPacket: DS - only from field sign");
        }
        return 0;
    }

    protected Binary calcSign(Binary input, int signAlg, Binary keyKic, Binary keyKid, int ccLen) {
        if (sign != null) {
            return sign;
        }
        if (SPI1.isRC(spi1)) {
            return KID.calcRC(signAlg, input);
        }
        if (SPI1.isCC(spi1)) {
            return KID.calcCC(signAlg, keyKic, keyKid, input, ccLen);
        }
        return Binary.Bin();
    }

    protected int calcPadCounter(int cipherAlg, int signLen) {
        if (SPI1.isCipher(spi1)) {
            int blockSize = KIC.blockSize(cipherAlg);
            int plainLen = cntr.size() + 1 + signLen + securedData.size();
            // Plain length counts CNTR, the PCNTR byte, the signature and the data. The outer
            // modulo turns an exact multiple into 0 instead of a full block. With block 8,
            // 5+1+8+11 = 25 gives 7.
            return (blockSize - plainLen % blockSize) % blockSize;
        } else {
            return 0;
        }
    }

    /**
     * pos is the index of SPI1, just after the length header.
     */
    protected void parseBody(Binary bin, int pos, Integer cipherAlg, Binary keyKic) {
        Ex.MUST(bin.size() >= pos + 7, "CommandPacket: too short");
        spi1 = bin.get(pos + 0);
        spi2 = bin.get(pos + 1);
        kic = bin.get(pos + 2);
        kid = bin.get(pos + 3);
        tar = bin.slice(pos + 4, 3);
        // Everything after TAR to the end of bin is taken, so callers pass bin already cut to the
        // CPL length.
        Binary secured = bin.slice(pos + 7, bin.size() - pos - 7);
        if (SPI1.isCipher(spi1)) {
            int alg = cipherAlg != null ? cipherAlg : KIC.getAlg(kic);
            secured = KIC.decrypt(alg, keyKic, secured);
        }
        // CHL covers 13 fixed bytes (SPI 2, KIC, KID, TAR 3, CNTR 5, PCNTR 1) plus the signature,
        // so a CHL of 21 means an 8-byte signature.
        int signLen = chl - 13;
        Ex.MUST(signLen >= 0 && secured.size() >= 6 + signLen, "CommandPacket: wrong CHL");
        cntr = secured.slice(0, 5);
        pcntr = secured.get(5);
        sign = secured.slice(6, signLen);
        Binary data = secured.slice(6 + signLen, secured.size() - 6 - signLen);
        // The pad count cannot exceed what follows the signature; the last pcntr bytes become
        // padding.
        Ex.MUST(pcntr <= data.size(), "CommandPacket: wrong PCNTR");
        securedData = data.first(data.size() - pcntr);
        padding = data.last(pcntr);
    }

}
