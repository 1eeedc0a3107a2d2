/*
 * Decodes and adjusts the second security parameter byte of a command packet, which sets whether a
 * proof of receipt (PoR) is returned and how it is protected. Each predicate masks one bit field
 * and compares it with the matching constant. capBySpi1 lowers the PoR signature and cipher
 * requests so they never exceed what SPI1 requests for the command packet itself.
 */
package org.fenrovia.telecom.ota;

/**
 * SPI2 of command packets and PoR
 */




public class SPI2 {


	// SPI2-b1b2 (Por) masks/values
	public final static int POR          = 0b00000001;
	/**
	 * b1b2 is a two-bit field, so 0b00 and 0b11 satisfy neither isPor nor isPorOnError.
	 */
	public final static int POR_ON_ERROR = 0b00000010;

	// SPI2-b3b4 (PoR RC/CC/DS) mask/values
	public final static int POR_RC     = 0b00000100;
	public final static int POR_CC     = 0b00001000;
	/**
	 * POR_DS equals the whole b3b4 mask, so the field must be compared by equality after masking,
	 * not tested for nonzero.
	 */
	public final static int POR_DS     = 0b00001100;

	// SPI2-b5 (PoR cipher)
	public final static int POR_CIPHER = 0b00010000;

	// SPI2-b6 (PoR submit)
	public final static int POR_SUBMIT = 0b00100000;



	/* SPI2-b1b2 */

	public static boolean isPor(int spi2 )        { if( (spi2 & 0b00000011) == POR         ) return true; return false; }
	public static boolean isPorOnError(int spi2 ) { if( (spi2 & 0b00000011) == POR_ON_ERROR) return true; return false; }



	/* SPI2-b3b4 */

	public static boolean isPorRC(int spi2 ) { if( (spi2 & 0b00001100) == POR_RC     ) return true; return false; }
	public static boolean isPorCC(int spi2 ) { if( (spi2 & 0b00001100) == POR_CC     ) return true; return false; }
	public static boolean isPorDS(int spi2 ) { if( (spi2 & 0b00001100) == POR_DS     ) return true; return false; }

	/* SPI2-b5 */

	public static boolean isPorCipher(int spi2 ) { if( (spi2 & 0b00010000) != 0) return true; return false; }

	/* SPI2-b6 */

	public static boolean isPorSubmit(int spi2 ) { if( (spi2 & 0b00100000) != 0) return true; return false; }

	/* Cap current SPI2 by SPI1 */

	public static int capBySpi1( int spi2, int spi1 ) {
		// The min works because RC < CC < DS numerically; e.g. spi2 asking DS (0b1100) with an
		// SPI1 sign value of 1 (shifted to 0b0100) yields RC.
		int sign = Math.min(spi2 & 0b00001100, SPI1.getSign(spi1)<<2);
		int cipher = SPI1.isCipher(spi1)? spi2 & 0b00010000 : 0 ;

		// Only b3 to b5 are replaced; b1b2, b6 and any higher bits of spi2 are kept.
		return (spi2 & ~0b00011100) | sign | cipher;
	}



}
