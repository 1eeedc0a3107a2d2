package org.fenrovia.telecom.ota;

/**
 * Security Parameter Indicator 1
 * <p> see TS 102 225, TS 102 226
 * <p> value 0 - no signature, cipher and counter
 */
public class SPI1 {

	// simple Redundancy Check (CRC16 or CRC32)
	public static final int RC = 0x01;

	// Cryptographic checksum
	public static final int CC = 0x02;

	// Digital Signature
	public static final int DS = 0x03;

	/**
	 * The cipher bit is independent of the sign bits 0-1, so it can be combined with RC, CC or DS.
	 */
	public static final int CIPHER = 0x04;

	// no counter
	public static final int CNTR_NONE = 0x00;

	// counter available, no checking
	public static final int CNTR_NO_CHECK = 0x08;

	// higher
	public static final int CNTR_HIGHER = 0x10;

	// one higher
	public static final int CNTR_ONE_HIGHER = 0x18;

	//===========================================================================
	/**
	 * Get algorithm (see SPI1.RC or SPI1.CC or SPI1.DS)
	 */
	public static int getSign(int spi1) {
			// 0 here means no RC, CC or DS.
			return spi1 & 0x03;
	}
	//===========================================================================
	/**
	 * Is algorithm: RC
	 * <p> simple redundancy check
	 */
	public static boolean isRC(int spi1) {
			// For example, spi1 0x16 gives false here, since its low bits are 0x02 (CC).
			if ((spi1 & 0x03) == RC) return true;
			else return false;
	}
	//===========================================================================
	/**
	 * Is algorithm: CC
	 * <p> cryptographic checksum
	 */
	public static boolean isCC(int spi1) {
			if ((spi1 & 0x03) == CC) return true;
			else return false;
	}
	//===========================================================================
	/**
	 * Is algorithm: DS
	 * <p> digital signature
	 */
	public static boolean isDS(int spi1) {
			if ((spi1 & 0x03) == DS) return true;
			else return false;
	}
	//===========================================================================
	/**
	 * Is ciphering
	 */
	public static boolean isCipher(int spi1) {
			if ((spi1 & 0x04) != 0) return true;
			else return false;
	}
	//===========================================================================
	/**
	 * Get counter (see SPI1.CNTR_NONE or SPI1.CNTR_HIGHER)
	 */
	public static int getCntr(int spi1) {
			// The masked value is not shifted, so compare it with the CNTR_ constants directly.
			// For example, 0x16 gives 0x10, CNTR_HIGHER.
			return spi1 & 0x18;
	}

}
