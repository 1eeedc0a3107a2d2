/*
 * Holds a GlobalPlatform privilege set as a 24-bit mask in value. It can be built from an int,
 * from a 1- or 3-byte Binary, or from a string passed to Binary. It converts back to 1 or 3 bytes
 * or to readable names. Each constant is a single bit. Those from SECURITY_DOMAIN to
 * MANDATED_DAP_VERIFICATION sit in the top byte, and that byte is the only one the 1-byte form
 * carries.
 */
package org.fenrovia.smartcard.gp;

import java.util.LinkedHashMap;
import java.util.Map;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;

public class GPPrivileges {
	/**
	 * Only bits 0 to 23 carry privileges. The int constructor and toBin3 both check that the byte
	 * above them is zero.
	 */
	public int value = 0;

	public static final int SECURITY_DOMAIN = 0x800000;
	public static final int DAP_VERIFICATION = 0x400000;
	public static final int DELEGATED_MANAGEMENT = 0x200000;
	public static final int CARD_LOCK = 0x100000;
	public static final int CARD_TERMINATE = 0x80000;
	public static final int CARD_RESET = 0x40000;
	public static final int CVM_MANAGEMENT = 0x20000;
	public static final int MANDATED_DAP_VERIFICATION = 0x10000;
	public static final int TRUSTED_PATH = 0x8000;
	public static final int AUTHORIZED_MANAGEMENT = 0x4000;
	public static final int TOKEN_MANAGEMENT = 0x2000;
	public static final int GLOBAL_DELETE = 0x1000;
	public static final int GLOBAL_LOCK = 0x800;
	public static final int GLOBAL_REGISTRY = 0x400;
	public static final int FINAL_APPLICATION = 0x200;
	public static final int GLOBAL_SERVICE = 0x100;
	public static final int RECEIPT_GENERATION = 0x80;
	public static final int CIPHERED_LOAD_FILE_DATA_BLOCK = 0x40;
	public static final int CONTACTLESS_ACTIVATION = 0x20;
	public static final int CONTACTLESS_SELF_ACTIVATION = 0x10;

	/**
	 * Maps each single-bit constant to its display name. LinkedHashMap keeps insertion order,
	 * highest bit first, so toStringArray lists names in that order.
	 */
	public static final Map<Integer, String> PrivilegesNames = new LinkedHashMap<>();

	static {
		PrivilegesNames.put(SECURITY_DOMAIN, "Security Domain");
		PrivilegesNames.put(DAP_VERIFICATION, "DAP Verification");
		PrivilegesNames.put(DELEGATED_MANAGEMENT, "Delegated Management");
		PrivilegesNames.put(CARD_LOCK, "Card Lock");
		PrivilegesNames.put(CARD_TERMINATE, "Card Terminate");
		PrivilegesNames.put(CARD_RESET, "Card Reset");
		PrivilegesNames.put(CVM_MANAGEMENT, "CVM Management");
		PrivilegesNames.put(MANDATED_DAP_VERIFICATION, "Mandated DAP Verification");
		PrivilegesNames.put(TRUSTED_PATH, "Trusted Path");
		PrivilegesNames.put(AUTHORIZED_MANAGEMENT, "Authorized Management");
		PrivilegesNames.put(TOKEN_MANAGEMENT, "Token Management");
		PrivilegesNames.put(GLOBAL_DELETE, "Global Delete");
		PrivilegesNames.put(GLOBAL_LOCK, "Global Lock");
		PrivilegesNames.put(GLOBAL_REGISTRY, "Global Registry");
		PrivilegesNames.put(FINAL_APPLICATION, "Final Application");
		PrivilegesNames.put(GLOBAL_SERVICE, "Global Service");
		PrivilegesNames.put(RECEIPT_GENERATION, "Receipt Generation");
		PrivilegesNames.put(CIPHERED_LOAD_FILE_DATA_BLOCK, "Ciphered Load File Data Block");
		PrivilegesNames.put(CONTACTLESS_ACTIVATION, "Contactless Activation");
		PrivilegesNames.put(CONTACTLESS_SELF_ACTIVATION, "Contactless Self-Activation");
	}

	public static String name(int privilege) {
		String res = PrivilegesNames.get(privilege);
		// Lookup is by exact key, so a combined mask such as 0xC00000, or zero, is rejected even
		// though its bits are known.
		Ex.MUST(res != null, "Unknown GP privilege: 0x" + Binary.Num_Bin(privilege, 3).Hex());
		return res;
	}

	public GPPrivileges(int privileges) {
		// Rejects any bit above bit 23, such as 0x1000000, so the value fits the 3-byte encoding.
		Ex.MUST((privileges & 0xFF000000) == 0, "Wrong privileges");
		value = privileges;
	}

	public GPPrivileges(Binary privileges) {
		// A single byte is the top privilege byte. For example, 0x80 becomes 0x800000 (Security
		// Domain), with the two lower bytes zero.
		if (privileges.size() == 1)
			value = privileges.get(0) << 16;
		else if (privileges.size() == 3)
			value = privileges.getU24(0);
		else
			throw new Ex("Privileges length should be 1 or 3 byte(s)");
	}

	public GPPrivileges(String privileges) {
		this(new Binary(privileges));
	}

	public boolean isSet(int privilege) {
		// True only when every bit of the argument is set. A multi-bit mask needs all of its bits,
		// and zero is always reported as set.
		if ((value & privilege) == privilege)
			return true;
		return false;
	}

	public Binary toBin1() {
		// Only the top byte may be non-zero. For example, 0xC00000 encodes as 0xC0, while any
		// lower-byte privilege such as TRUSTED_PATH makes this fail.
		Ex.MUST((value & ~0xFF0000) == 0, "Privileges have bits outside Byte 1, can't encode in 1 byte");
		return Binary.Num_Bin(value >> 16, 1);
	}

	public Binary toBin3() {
		Ex.MUST((value & 0xFF000000) == 0, "Wrong privileges");
		return Binary.Num_Bin(value, 3);
	}

	public Arr<String> toStringArray() {
		Arr<String> res = new Arr<String>();
		// Walks the named constants rather than the bits, so a set bit with no name is left out.
		for (var e : PrivilegesNames.entrySet()) {
			if (isSet(e.getKey()))
				res.add(e.getValue());
		}
		return res;
	}

	public String toStr() {
		return String.join(", ", toStringArray());
	}

	@Override
	public boolean equals(Object other) {
		// Two instances are equal when their masks match; nothing else is compared.
		if (!(other instanceof GPPrivileges))
			return false;
		if (value == ((GPPrivileges) other).value)
			return true;
		return false;
	}
}
