package org.fenrovia.telecom.ota;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.crypt.CRC16;
import org.fenrovia.crypt.CRC32;
import org.fenrovia.crypt.blockcipher.AES;
import org.fenrovia.crypt.blockcipher.AlignMode;
import org.fenrovia.crypt.blockcipher.BlockCipher;
import org.fenrovia.crypt.blockcipher.CryptoMode;
import org.fenrovia.crypt.blockcipher.DES;
import org.fenrovia.crypt.blockcipher.TripleDES;

/**
 * Key Identifier
 * <p> TS 102 225, TS 102 226
 */
public class KID {

    public static final int IMPLICIT = 0;
	public static final int DES_CBC = 1;
	public static final int TDES_2KEYS = 5;
	public static final int TDES_3KEYS = 9;
	public static final int AES_CMAC = 2;
	/**
	 * 0x100 lies outside the 4-bit algorithm field, so getAlg never returns it. It must be passed
	 * to calcCC explicitly.
	 */
	public static final int WIB_L1 = 0x100;

	// Redundancy Check algorithms
	public static final int CRC16_2 = 1;
	/**
	 * CRC16_2 and CRC32_2 equal DES_CBC and TDES_2KEYS numerically, which are the cases calcRC
	 * switches on.
	 */
	public static final int CRC32_2 = 5;

	//===========================================================================
	/**
	 * Build KID
	 */
	public static int build(int kvn, int alg) {
			// Same nibble layout as KIC.build.
			return (kvn << 4) | alg;
	}
	//===========================================================================
	/**
	 * Get KVN from KID
	 */
	public static int getKvn(int kid) {
			return kid >> 4;
	}
	//===========================================================================
	/**
	 * Get algorithm
	 */
	public static int getAlg(int kid) {
			return kid & 0x0F;
	}
	//===========================================================================
	/**
	 * Calculate cryptographic checksum
	 * <p> TS 102 225, TS 102 226
	 * <p> DES / 3DES - zero padding, returns first ccLen bytes
	 * <p> for WIB L1 use key KID and KIc
	 */
	public static Binary calcCC(int alg, Binary keyKic, Binary keyKid, Binary data, int ccLen) {

		Binary mac;
		switch (alg) {
		
			// DES, MAC - all bytes of last block
			case DES_CBC:
				Ex.MUST(keyKid.size() == 8, "KID: DES key must be 8 bytes");
				// Zero-padded to 8-byte blocks before the MAC, for example 13 bytes become 16.
				mac = new DES(keyKid).calcMAC(BlockCipher.padZero(data, 8), AlignMode.NONE, null);
				break;

			/**
			 * AES-CMAC
			 */
			case AES_CMAC:
				Ex.MUST(
					keyKid.size() == 16 || keyKid.size() == 24 || keyKid.size() == 32,
					"KID: wrong AES key size"
				);
				// The data goes to CMAC without zero padding, unlike the DES cases.
				mac = new AES(keyKid).calcCMAC(data, null);
				break;

			// 3DES three keys
			case TDES_3KEYS:
				Ex.MUST(keyKid.size() == 24, "KID: 3DES three keys - key must be 24 bytes");
				mac = new TripleDES(keyKid).calcMAC(BlockCipher.padZero(data, 8), AlignMode.NONE, null);
				break;

			// 3DES two keys
			case TDES_2KEYS:
				Ex.MUST(keyKid.size() == 16, "KID: 3DES two keys - key must be 16 bytes");
				mac = new TripleDES(keyKid).calcMAC(BlockCipher.padZero(data, 8), AlignMode.NONE, null);
				break;
		
			/**
			 * WIB L1
			 * <p> key k1 = KID - DES, ICV - all '00'
			 * <p> key k2 = Kic - 3DES two keys
			 * <p> all blocks except last - DES MAC with k1, last block - 3DES with k2
			 */
			case WIB_L1:
				Ex.MUST(keyKid.size() == 8, "KID: WIB L1 - KID key must be 8 bytes");
				Ex.MUST(keyKic.size() == 16, "KID: WIB L1 - KIc key must be 16 bytes");
				Binary padMessage = BlockCipher.padZero(data, 8);
				// last block encrypted with KIc, IV - MAC of preceding blocks
				int headLen = padMessage.size() - 8;
				// A single-block message has no head to MAC, so the IV is 8 zero bytes.
				Binary iv = Binary.Bin(8); // if headLen == 0;
				if (headLen != 0) {
					iv = new DES(keyKid).calcMAC(padMessage.first(headLen), AlignMode.NONE, null);
				}
				// The last block uses the KIc key, so WIB L1 needs both keys.
				mac = new TripleDES(keyKic).encrypt(padMessage.last(8), CryptoMode.CBC, AlignMode.NONE, iv);
				break;
		
			default:
				throw new Ex("KID: CC algorithm not defined - " + alg);

		}

		// ccLen is checked only after the MAC exists. For example, an 8-byte DES MAC with ccLen 4
		// keeps the first 4 bytes.
		Ex.MUST(ccLen > 0 && ccLen <= mac.size(), "KID: wrong CC length");
		return mac.first(ccLen);

	}
	//===========================================================================
	/**
	 * Calculate Redundancy Check
	 * <p> TS 102 225, TS 102 226
	 * <p> returns 2 byte (ISO 13239) or 4 byte (ISO 3309)
	 */
	public static Binary calcRC(int alg, Binary data) {

		switch (alg) {

		case DES_CBC:
			// DES_CBC gives a 2-byte CRC16 and TDES_2KEYS a 4-byte CRC32. getSignLen relies on
			// these sizes.
			return Binary.Bin().addU16(CRC16.calcIso13239(data));

		case TDES_2KEYS:
			return Binary.Bin().addInt(CRC32.calc(data));

		default:
			throw new Ex("KID: RC algorithm not defined - " + alg);

		}

	}

}
