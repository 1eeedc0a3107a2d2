package org.fenrovia.telecom.ota;

import org.fenrovia.Binary;
import org.fenrovia.Ex;

/**
 * OTA packet response - SMS
 * <p> TS 102 225
 * @see ResponsePacket
 */
public class ResponsePacketSms extends ResponsePacket {

	// UDH prefix included in the signature input
	private static final Binary UDH_FOR_SIGN = Binary.Bin("02 71 00");

	//===========================================================================
	/**
	 * Get binary, packet response
 	* <p> TS 102 225
 	* @param cmd - CommandPacket
 	* @param keyKic - KIc key
 	* @param keyKid - KID key
	 */
	public Binary toBin(CommandPacket cmd, Binary keyKic, Binary keyKid, int ccLen) {
		return toBin(cmd.spi2, KIC.getAlg(cmd.kic), keyKic, KID.getAlg(cmd.kid), keyKid, ccLen);
	}
	//===========================================================================
	/**
	 * Get binary, packet response
 	* <p> TS 102 225
 	* @param keyKic - KIc key
 	* @param keyKid - KID key
 	* @param ccLen - MacLen in octed
	 */
	public Binary toBin(int spi2, int cipherAlg, Binary keyKic, int signAlg, Binary keyKid, int ccLen) {

		Ex.MUST(cntr.size() == 5, "ResponsePacketSms: Wrong size of 'cntr'");
		Ex.MUST(tar.size() == 3, "ResponsePacketSms: Wrong size of 'tar'");

		final int signLen = getSignLen(spi2, signAlg, ccLen);

		// padding after data
		Binary pad = padding != null ? padding : Binary.Bin(calcPadCounter(spi2, cipherAlg, signLen));
		final int padLen = pad.size();

		// padding counter
		final int pcntrVal = pcntr != null ? pcntr : padLen;

		final int rhlVal = rhl != null ? rhl : 10 + signLen;
		// RPL counts the RHL byte, header, sign, data and padding, not its own 2 bytes. For
		// example, signLen 8, data 4 and pad 2 give 25.
		final int rplVal = rpl != null ? rpl : 1 + (10 + signLen) + data.size() + padLen;

		Binary head = Binary.Bin().addU16(rplVal).add(rhlVal).add(tar);

		Binary padded = Binary.Bin().add(data).add(pad);
		// The UDH prefix enters the signature but is not part of the output.
		Binary forSign = Binary.Bin().add(UDH_FOR_SIGN).add(head).add(cntr).add(pcntrVal).add(status).add(padded);
		Binary signVal = calcSign(forSign, spi2, signAlg, keyKic, keyKid, ccLen);

		// encrypt [CNTR] + PCNTR + Status + Sign + data + padding
		Binary secured = Binary.Bin().add(cntr).add(pcntrVal).add(status).add(signVal).add(padded);
		if (SPI2.isPorCipher(spi2)) {
			secured = KIC.encrypt(cipherAlg, keyKic, secured);
		}

		// The returned bytes start with RPL. The UDH prefix is not included.
		return Binary.Bin().add(head).add(secured);

	}
	//===========================================================================
	/**
 	* Parse binary (cmd.spi2 and cmd.kic)
	 */
	public ResponsePacketSms fromBin(Binary bin, CommandPacket cmd, Binary keyKic) {
		return fromBin(bin, cmd, null, keyKic);
	}
	//===========================================================================
	/**
 	* Parse binary (cmd.spi2 and cmd.kic)
 	* @param cipherAlg - if null, taken from 'cmd.kic'
	 */
	public ResponsePacketSms fromBin(Binary bin, CommandPacket cmd, Integer cipherAlg, Binary keyKic) {
		// Lets the caller decipher with an algorithm other than the one in cmd.kic.
		int cipher = cipherAlg != null ? cipherAlg : KIC.getAlg(cmd.kic);
		return fromBin(bin, cmd.spi2, cipher, keyKic);
	}
	//===========================================================================
	/**
 	* Parse binary 
	 */
	public ResponsePacketSms fromBin(Binary bin, int spi2, int cipherAlg, Binary keyKic) {

		Ex.MUST(bin.size() >= 3, "ResponsePacketSms: too short");

		// RPL takes 2 bytes and RHL 1 byte, so the body starts at offset 3.
		rpl = bin.getU16(0);
		rhl = bin.get(2);

		// not enough received data
		Ex.MUST(bin.size() >= 2 + rpl, "ResponsePacketSms: shorter than RPL");

		// A PoR with unsecured lengths gets bit 4 of SPI2 cleared, so its body is parsed as sent
		// in clear.
		final int porSpi2 = isUnsecured() ? (spi2 & ~SPI2.POR_CIPHER) : spi2;
		parseBody(bin.first(2 + rpl), 3, porSpi2, cipherAlg, keyKic);

		return this;

	}
	//===========================================================================
	/**
 	* Check signature
 	* @param keyKic - required only for WIB L1 CC
 	* @param keyKid - KID key
	 */
	public boolean checkSign(CommandPacket cmd, Binary keyKic, Binary keyKid) {
		return checkSign(cmd, null, keyKic, keyKid);
	}
	//===========================================================================
	/**
 	* Check signature
 	* @param signAlg - if null, taken from 'cmd.kid'
 	* @param keyKic - required only for WIB L1 CC
 	* @param keyKid - KID key
	 */
	public boolean checkSign(CommandPacket cmd, Integer signAlg, Binary keyKic, Binary keyKid) {
		// An explicit signAlg allows KID.WIB_L1, which getAlg can never return.
		int alg = signAlg != null ? signAlg : KID.getAlg(cmd.kid);
		return checkSign(cmd.spi2, alg, keyKic, keyKid);
	}
	//===========================================================================
	/**
 	* Check signature
	 */
	public boolean checkSign(int spi2, int signAlg, Binary keyKic, Binary keyKid) {

		// nothing to check
		if (isUnsecured()) return true;

		// отсутствие sign для DS вполне допустимо (не всегда)
		Ex.MUST(!SPI2.isPorDS(spi2), "ResponsePacketSms: DS check not supported");

		// The header is rebuilt from the parsed values. rpl, rhl and pcntr must be set, or
		// unboxing throws.
		Binary head = Binary.Bin().addU16(rpl).add(rhl).add(tar);
		Binary forSign = Binary.Bin().add(UDH_FOR_SIGN).add(head).add(cntr).add(pcntr).add(status).add(data).add(padding);

		Binary expected = Binary.Bin();
		if (SPI2.isPorRC(spi2)) {
			expected = KID.calcRC(signAlg, forSign);
		}
		else if (SPI2.isPorCC(spi2)) {
			// The CC length is taken from the received sign.
			expected = KID.calcCC(signAlg, keyKic, keyKid, forSign, sign.size());
		}

		// With neither RC nor CC, the expected value is empty, so the check passes only if sign is
		// empty.
		return expected.equals(sign);

	}

}
