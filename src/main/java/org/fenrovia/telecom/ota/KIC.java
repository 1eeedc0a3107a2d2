/*
 * Packs and unpacks the KIc byte, with the key version in the high nibble and the algorithm in the
 * low nibble. It also maps the algorithm to a block size and to a DES, 3DES or AES cipher for
 * encrypt and decrypt. Both directions pass AlignMode.NONE, so callers must supply data already
 * padded to the block size.
 */
package org.fenrovia.telecom.ota;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.crypt.blockcipher.AES;
import org.fenrovia.crypt.blockcipher.AlignMode;
import org.fenrovia.crypt.blockcipher.BlockCipher;
import org.fenrovia.crypt.blockcipher.CryptoMode;
import org.fenrovia.crypt.blockcipher.DES;
import org.fenrovia.crypt.blockcipher.TripleDES;

/**
 * Key Information Cipher
 * <p> see TS 102 225, TS 102 226
 */
public class KIC {

	public static final int IMPLICIT = 0;
	public static final int DES_CBC = 1;
	public static final int TDES_2KEYS = 5;
	public static final int TDES_3KEYS = 9;
	public static final int DES_ECB = 13; // '0D'
	public static final int AES_CBC = 2;

	//===========================================================================
	/**
	 * Build KIC
	 */
	public static int build(int kvn, int alg) {
			// Example: build(1, TDES_2KEYS) = 0x15. Nothing is masked, so alg must fit in four
			// bits or it overwrites kvn bits.
			return (kvn << 4) | alg;
	}
	//===========================================================================
	/**
	 * Get KVN from KIC
	 */
	public static int getKvn(int kic) {
			// 0x15 gives 1.
			return kic >> 4;
	}
	//===========================================================================
	/**
	 * Get algorithm
	 */
	public static int getAlg(int kic) {
			// 0x15 gives 5.
			return kic & 0x0F;
	}
	//===========================================================================
	/**
	 * Cipher block size
	 */
	public static int blockSize(int alg) {
		// Only AES_CBC gets 16; every other value, including undefined ones, gets 8.
		if (alg == AES_CBC) return 16;
		else return 8;
	}
	//===========================================================================
	/**
	 * TS 102 225, TS 102 226 - ECB for DES_ECB, otherwise CBC mode
	 */
	public static Binary encrypt(int alg, Binary key, Binary data) {

		// ECB applies only to DES_ECB ('0D'); every other algorithm uses CBC.
		CryptoMode mode = alg == DES_ECB ? CryptoMode.ECB : CryptoMode.CBC;

		BlockCipher cipher = getCipher(alg, key);
		Binary crypt = cipher.encrypt(data, mode, AlignMode.NONE, null);
		return crypt;

	}
	//===========================================================================
	/**
	 * TS 102 225, TS 102 226
	 */
	public static Binary decrypt(int alg, Binary key, Binary data) {

		// The same mode choice as encrypt, so decrypt reverses encrypt for any given algorithm.
		CryptoMode mode = alg == DES_ECB ? CryptoMode.ECB : CryptoMode.CBC;

		BlockCipher cipher = getCipher(alg, key);		
		Binary plain = cipher.decrypt(data, mode, AlignMode.NONE, null);
		return plain;

	}
	//===========================================================================
	private static BlockCipher getCipher(int alg, Binary key) {

		BlockCipher cipher;
		// IMPLICIT and any other unlisted value reach the default branch and throw.
		switch (alg) {

			// DES CBC or DES ECB, block - 8 bytes
			case DES_CBC:
			case DES_ECB:
				// The key length is checked before the cipher is built, so a wrong size fails with
				// a message that names the algorithm.
				Ex.MUST(key.size() == 8, "KIc: DES key must be 8 bytes");
				cipher = new DES(key);
				break;

			// AES CBC, block - 16 bytes
			case AES_CBC:
				Ex.MUST(
					key.size() == 16 || key.size() == 24 || key.size() == 32,
					"KIc: wrong AES key size"
				);
				cipher = new AES(key);
				break;

			// 3DES two keys, block - 8 bytes
			case TDES_2KEYS:
				Ex.MUST(key.size() == 16, "KIc: 3DES two keys - key must be 16 bytes");
				cipher = new TripleDES(key);
				break;

			case TDES_3KEYS:
				Ex.MUST(key.size() == 24, "KIc: 3DES three keys - key must be 24 bytes");
				// Both 3DES cases build the same TripleDES class; only the required key length (16
				// or 24 bytes) tells them apart.
				cipher = new TripleDES(key);
				break;

			default:
				throw new Ex("KIc: algorithm not defined - " + alg);

		}

		return cipher;

	}

}
