package org.fenrovia.telecom.ota;

import org.fenrovia.Binary;
import org.fenrovia.Ex;

/**
 * Base class Response Packet
 * <p> TS 102 225, TS 102 226
 * <p> important - order calculate
 * <p> important - order see packet of Response
 */
public abstract class ResponsePacket {

	// card received message
	public static final int POR_OK = 0;

	// RC or CC verification failed
	public static final int RC_CC_DS_FAILED = 1;

	// counter value is too low
	public static final int CNTR_LOW = 2;

	// counter value is too high
	public static final int CNTR_HIGH = 3;

	// seq counter retries have been reached 
	public static final int CNTR_BLOCKED = 4;

	// ciphering error (proof of receipt shall not be ciphered)
	public static final int CIPHERING_ERROR = 5;

	// unidentified security error
	public static final int UNIDENTIFIED_SECURITY_ERROR = 6;

	// insufficient memory to process the entire immediate action
	// part of the SCP 02 script
	public static final int INSUFFICIENT_MEMORY = 7;

	// ardware is busy, more time is needed; Applicable to RFM only
	public static final int MORE_TIME = 8;

	// no application identified for the target address
	public static final int TAR_UNKNOWN = 9;

	// insufficient security level
	public static final int INSUFFICIENT_SECURITY_LEVEL = 10;

	// SMS Submit transport mechanism for uplink;
	// may be used by applications that can react to this status
	public static final int SMS_SUBMIT = 11;

	//  USSD transport mechanism for uplink;
	// may be used by applications that can react to this status
	public static final int USSD = 12;

	/**
	 * TAR and CNTR of PoR must be equal to those
	 * of the corresponding Command Packet.
	 */
	public Binary tar = Binary.Bin();
	/**
	 * 5-byte counter
	 */
	public Binary cntr = Binary.Bin();
	/**
	 * status code
	 */
	public int status;
	/**
	 * response data
	 * <p> may be empty
	 */
	public Binary data = Binary.Bin();

	// <p> all fields - calculated automatically
	// <p> rpl - Response Packet Length
	public Integer rpl;
	// <p> rhl - Response Header Length
	public Integer rhl;
	// padding Counter
	public Integer pcntr;
	/**
	 * When set, sign and padding are used as is by toBin. After parsing they hold the received
	 * values.
	 */
	public Binary sign;
	public Binary padding;

	// PoR without signature and data (RPL '0B', RHL '0A')
	public boolean isUnsecured() {

		// rpl and rhl are unboxed here, so a null field throws. Call this only after they are
		// parsed or assigned. RPL 0x0B means the RHL byte plus a 10-byte header, with no sign,
		// data or padding.
		if (rpl == 0x0B && rhl == 10) return true;
		else return false;

	}

	/**
 	* Check PoR header against CommandPacket
 	* @param status - expected
 	*/
	public void checkHeader(CommandPacket packet, int status) {

		// TAR is checked first, so a TAR mismatch is reported before CNTR or status.
		Ex.MUST(tar.equals(packet.tar), "ResponsePacket: TAR of PoR");

		// check status and SPI2|CNTR (TS 102.226)
		final boolean isUnauthenticated =
			this.status == RC_CC_DS_FAILED
			|| this.status == CIPHERING_ERROR
			|| this.status == UNIDENTIFIED_SECURITY_ERROR
			|| this.status == INSUFFICIENT_MEMORY
			|| this.status == TAR_UNKNOWN
			|| this.status == INSUFFICIENT_SECURITY_LEVEL;

		// CHECK - unambiguous status
		Ex.MUST(
			!isUnauthenticated || isUnsecured(),
			"ResponsePacket: PoR of refusal with security"
		);

		// refusal PoR to a ciphered command carries zero CNTR
		Binary cmdCntr = isUnauthenticated && SPI1.isCipher(packet.spi1) ? Binary.Bin(5) : packet.cntr;
		// Refusal statuses must come as an unsecured PoR. When the command was ciphered, the
		// expected CNTR is five zero bytes instead of the command's.
		Ex.MUST(cntr.equals(cmdCntr), "ResponsePacket: CNTR of PoR");

		// CHECK by expected status
		Ex.MUST(this.status == status, "ResponsePacket: PoR status " + Integer.toHexString(this.status));

	}
	//===========================================================================
	/**
 	* Get signature field length
 	* @param signAlg - KID algorithm
 	* @param ccLen - MAC length
 	*/
	protected int getSignLen(int spi2, int signAlg, int ccLen) {

		// An explicitly set sign fixes the length.
		if (sign != null) return sign.size();
		if (SPI2.isPorRC(spi2)) {
			// DES_CBC means CRC16 (2 bytes), anything else 4, matching the two cases calcRC
			// accepts.
			return signAlg == KID.DES_CBC ? 2 : 4;
		}
		else if (SPI2.isPorCC(spi2)) {
			return ccLen;
		}
		else if (SPI2.isPorDS(spi2)) {
			// A DS cannot be computed here, so it has to be supplied through sign.
			throw new Ex("ResponsePacket: DS - only from field sign");
		}

		return 0;

	}
	//===========================================================================
	/**
 	* Calculate padding
 	*/
	protected int calcPadCounter(int spi2, int cipherAlg, int signLen) {
		if (SPI2.isPorCipher(spi2)) {
			int blockSize = KIC.blockSize(cipherAlg);
			// ciphered part: CNTR + PCNTR + Status + Sign + data
			int plainLen = cntr.size() + 1 + 1 + signLen + data.size();
			// For example, 5+1+1+4+3 = 14 bytes with 8-byte blocks gives 2. The outer modulo
			// yields 0, not 8, for aligned data.
			return (blockSize - (plainLen % blockSize)) % blockSize;
		}

		return 0;

	}
	//===========================================================================
	// calc [5]+[1]+[1] + (sign) + data + padding
	protected Binary calcSign(Binary input, int spi2, int signAlg, Binary keyKic, Binary keyKid, int ccLen) {

		if (sign != null) return sign;
		if (SPI2.isPorRC(spi2)) {
			return KID.calcRC(signAlg, input);
		}
		else if (SPI2.isPorCC(spi2)) {
			return KID.calcCC(signAlg, keyKic, keyKid, input, ccLen);
		}

		// DS or no signature - empty
		return Binary.Bin();

	}
	//===========================================================================
	/**
 	* Parse binary
	* @param keyKic - KIc key for deciphering
 	*/
	protected void parseBody(Binary bin, int pos, int spi2, int cipherAlg, Binary keyKic) {

		// At least the 3 TAR bytes must follow pos.
		Ex.MUST(bin.size() >= pos + 3, "ResponsePacket: too short");

		tar = bin.slice(pos, 3);
		// Everything after TAR up to the end of bin is secured. Callers trim bin to the packet end
		// first.
		Binary secured = bin.slice(pos + 3, bin.size() - pos - 3);

		if (SPI2.isPorCipher(spi2)) {
			// TAR stays in clear. CNTR and the fields after it can only be read after deciphering.
			secured = KIC.decrypt(cipherAlg, keyKic, secured);
		}

		// rhl must already be set. It counts TAR 3 + CNTR 5 + PCNTR 1 + status 1 = 10 bytes plus
		// the sign.
		int signLen = rhl - 10;
		Ex.MUST(
			signLen >= 0 && secured.size() >= 7 + signLen,
			"ResponsePacket: wrong RHL"
		);

		cntr = secured.slice(0, 5);
		pcntr = secured.get(5);
		status = secured.get(6);
		sign = secured.slice(7, signLen);

		Binary rest = secured.slice(7 + signLen, secured.size() - 7 - signLen);
		// Padding is the last pcntr bytes. A PCNTR larger than what remains after the sign is
		// rejected.
		Ex.MUST(pcntr <= rest.size(), "ResponsePacket: wrong PCNTR");

		data = rest.first(rest.size() - pcntr);
		padding = rest.last(pcntr);

	}

}
