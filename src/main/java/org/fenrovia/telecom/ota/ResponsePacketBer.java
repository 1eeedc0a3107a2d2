package org.fenrovia.telecom.ota;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.Int;
import org.fenrovia.format.BerTLV;

/**
 * Base class Response Packet (RFM, RAM)
 * <p> TS 102 225
 * <p> only BER-TLV, indefinite length doesn't support
 * <p> important - order calculate
 * <p> important - order see packet of Response
 */
public abstract class ResponsePacketBer extends ResponsePacket {

	/**
	 * First byte of the packet. The subclasses fix it at 0x02 or 0x04.
	 */
	protected final int rpi;

	protected ResponsePacketBer(int rpi) {
		this.rpi = rpi;
	}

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
	 */
	public Binary toBin(int spi2, int cipherAlg, Binary keyKic, int signAlg, Binary keyKid, int ccLen) {

		// calcPadCounter and the 10-byte header in RHL assume a 5-byte CNTR and a 3-byte TAR.
		Ex.MUST(cntr.size() == 5, "ResponsePacketBer: Wrong size of 'cntr'");
		Ex.MUST(tar.size() == 3, "ResponsePacketBer: Wrong size of 'tar'");

		final int signLen = getSignLen(spi2, signAlg, ccLen);

		// padding after data
		Binary pad = padding != null ? padding : Binary.Bin(calcPadCounter(spi2, cipherAlg, signLen));
		final int padLen = pad.size();

		// padding counter
		final int pcntrVal = pcntr != null ? pcntr : padLen;

		final int rhlVal = rhl != null ? rhl : 10 + signLen;
		Binary rhlField = Binary.Bin();
		BerTLV.appendTlvLen(rhlField, rhlVal);

		// RPL counts the RHL field, header, sign, data and padding, but not RPI or itself. For
		// example, signLen 8, data 4 and pad 2 give 1 + 18 + 4 + 2 = 25.
		final int rplVal = rpl != null ? rpl :
			rhlField.size() + (10 + signLen) + data.size() + padLen;
		Binary rplField = Binary.Bin();
		BerTLV.appendTlvLen(rplField, rplVal);

		// RPI + RPL + RHL + TAR
		Binary head = Binary.Bin().add(rpi).add(rplField).add(rhlField).add(tar);

		Binary padded = Binary.Bin().add(data).add(pad);
		// The signature is computed over the clear header and body without the sign field, before
		// ciphering.
		Binary forSign = Binary.Bin().add(head).add(cntr).add(pcntrVal).add(status).add(padded);
		Binary signVal = calcSign(forSign, spi2, signAlg, keyKic, keyKid, ccLen);

		// encrypt [CNTR] + PCNTR + Status + Sign + data + padding
		Binary secured = Binary.Bin().add(cntr).add(pcntrVal).add(status).add(signVal).add(padded);
		if (SPI2.isPorCipher(spi2)) {
			// Only CNTR onward is ciphered. RPI, RPL, RHL and TAR stay in clear.
			secured = KIC.encrypt(cipherAlg, keyKic, secured);
		}

		return Binary.Bin().add(head).add(secured);

	}
	//===========================================================================
	/**
 	* Parse binary 
	 */
	public ResponsePacketBer fromBin(Binary bin, CommandPacket cmd, Binary keyKic) {
		return fromBin(bin, cmd.spi2, KIC.getAlg(cmd.kic), keyKic);
	}
	//===========================================================================
	/**
 	* Parse binary 
	 */
	public ResponsePacketBer fromBin(Binary bin, int spi2, int cipherAlg, Binary keyKic) {

		// CHECK RPI
		Ex.MUST(bin.size() >= 1 && bin.get(0) == rpi, "ResponsePacketBer: wrong RPI");

		Int offset = new Int(1);
		Int len = new Int(0);
		Ex.MUST(BerTLV.parseLength(bin, offset, len), "ResponsePacketBer: wrong RPL");
		rpl = len.val;

		// position next after packet
		int end = offset.val + rpl;
		Ex.MUST(bin.size() >= end, "ResponsePacketBer: shorter than RPL");

		Ex.MUST(BerTLV.parseLength(bin, offset, len), "ResponsePacketBer: wrong RHL");
		rhl = len.val;

		// A PoR with unsecured lengths gets bit 4 of SPI2 cleared, so its body is parsed as sent
		// in clear.
		final int porSpi2 = isUnsecured() ? (spi2 & ~SPI2.POR_CIPHER) : spi2;
		// The slice stops at end, so trailing bytes never become data or padding.
		parseBody(bin.first(end), offset.val, porSpi2, cipherAlg, keyKic);

		return this;

	}
	//===========================================================================
	/**
 	* Check signature
 	* @param keyKic - required only for WIB L1 CC
 	* @param keyKid - KID key
	 */
	public boolean checkSign(CommandPacket cmd, Binary keyKic, Binary keyKid) {
		return checkSign(cmd.spi2, KID.getAlg(cmd.kid), keyKic, keyKid);
	}
	//===========================================================================
	/**
 	* Check signature
 	* @param keyKic - required only for WIB L1 CC
 	* @param keyKid - KID key
	 */
	public boolean checkSign(int spi2, int signAlg, Binary keyKic, Binary keyKid) {

		// nothing to check
		if (isUnsecured()) return true;

		// отсутствие sign для DS вполне допустимо (не всегда)
		Ex.MUST(!SPI2.isPorDS(spi2), "ResponsePacketBer: DS check not supported");

		// The header is rebuilt from the parsed RPL and RHL, so this must follow fromBin.
		Binary head = Binary.Bin().add(rpi);
		BerTLV.appendTlvLen(head, rpl);
		BerTLV.appendTlvLen(head, rhl);
		head.add(tar);

		// pcntr and padding are read here, so fromBin must have filled them. A null pcntr throws.
		Binary forSign = Binary.Bin().add(head).add(cntr).add(pcntr).add(status).add(data).add(padding);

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
