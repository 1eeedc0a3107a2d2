/*
 * Holds an ordered list of BER-TLV commands and turns it into a script template, or reads one back
 * into that list. The template uses tag AA with a definite length, or tag AE with the length byte
 * '80' and content closed by '00 00'. add() appends either a C-APDU wrapped under tag 22 or any
 * tag and value. toBin and fromBin hand the work to the static buildTemplate and parseTemplate,
 * which are package-visible. fromBin checks that the tag and length form match before
 * parseTemplate replaces the list.
 */
package org.fenrovia.telecom.ota;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.Int;
import org.fenrovia.format.BerTLV;
import org.fenrovia.smartcard.CApdu;

/**
 * Card Application Toolkit (CAT)
 * SCP02 Expanded Script
 * <p> class Expanded Script (definite or indefinite length)
 */
public class ExpandedScript {

	public static final int TAG_DEFINITE = 0xAA;
	public static final int TAG_INDEFINITE = 0xAE;
	public static final int TAG_C_APDU = 0x22;
	public static final int TAG_IMMEDIATE_ACTION = 0x81;
	public static final int TAG_ERROR_ACTION = 0x82;
	public static final int TAG_SCRIPT_CHAINING = 0x83;

	/**
	 * Commands in script order; fromBin replaces this list instead of appending to it.
	 */
	public Arr<BerTLV> commands = new Arr<BerTLV>();

	//===========================================================================
	public void clear() {
		commands.clear();
	}
	//===========================================================================
	/**
	 * Add command C-Apdu
	 */
	public ExpandedScript add(CApdu capdu) {
		commands.add(new BerTLV(TAG_C_APDU, capdu.toBin()));
		return this;
	}
	//===========================================================================
	/**
	 * Add command with the given tag
   */
  public ExpandedScript add(int tag, Binary value) {
		commands.add(new BerTLV(tag, value));
		return this;
  }
	//===========================================================================
	/**
	 * Expanded Script, binary
	 * <p> isIndefinite - indefinite: end of content - '00 00' or definite length
	 */
  public Binary toBin(boolean isIndefinite) {

		// The tag follows the length form: AE for indefinite, AA for definite.
		int tag = isIndefinite ? TAG_INDEFINITE : TAG_DEFINITE;
		return buildTemplate(tag, isIndefinite, commands);

  }
	//===========================================================================
	/**
	 * Parse binary
	 */
  public ExpandedScript fromBin(Binary bin) {

		// Both the tag and the first length byte are read below, so two bytes are the minimum.
		Ex.MUST(bin.size() >= 2, "ExpandedScript: too short");

		final int tag = bin.get(0);
		if (tag == TAG_INDEFINITE) {
			// parseTemplate picks the length form from byte 1 alone, so a tag that does not match
			// its length form is rejected here.
			Ex.MUST(bin.get(1) == 0x80, "ExpandedScript: 'AE' without indefinite length '80'");
		}
		else {
			Ex.MUST(tag == TAG_DEFINITE, "ExpandedScript: wrong template tag");
			Ex.MUST(bin.get(1) != 0x80, "ExpandedScript: 'AA' with indefinite length '80'");
		}

		// Assigned only after every check has passed; if any check throws, the previous list is
		// kept.
		commands = parseTemplate(bin);

		return this;

  }
	//===========================================================================
	//===========================================================================
  static Binary buildTemplate(int tag, boolean isIndefinite, Arr<BerTLV> objects) {

		Binary body = Binary.Bin();
		for (BerTLV o : objects) body.add(o.toBin());

		Binary bin = Binary.Bin().add(tag);

		// Example: a body of 22 02 80 CA gives AE 80 22 02 80 CA 00 00 here, or AA 04 22 02 80 CA
		// in the definite branch.
		if (isIndefinite) bin.add(0x80).add(body).add(0x00).add(0x00);
		else {
			BerTLV.appendTlvLen(bin, body.size());
			bin.add(body);
		}
		return bin;

  }
	//===========================================================================
	// indefinite length - returns commands up to end of content '00 00'
  static Arr<BerTLV> parseTemplate(Binary bin) {

		// 1 byte tag, then '80' or template length
		final boolean isIndefinite = (bin.get(1) == 0x80);

		int end;
		Int offset = new Int(1);
		if (isIndefinite) {
			// Skips the tag and '80'; since the length is unknown, the scan may run to the end of
			// the buffer.
			offset.val = 2;
			end = bin.size();
		}
		// definite length
		else {
			Int len = new Int(0);
			// parseLength moves offset past the length bytes, so for AA 04 … offset becomes 2 and
			// end becomes 6.
			Ex.MUST(BerTLV.parseLength(bin, offset, len), "Expanded: wrong template length");
			end = offset.val + len.val;
			// Any bytes after end are ignored.
			Ex.MUST(bin.size() >= end, "Expanded: shorter than template length");
		}

		Arr<BerTLV> list = new Arr<BerTLV>(); while (offset.val < end) {
			// indefinite length - check end of content '00 00'
			if (isIndefinite && offset.val + 2 <= end && bin.getU16(offset.val) == 0) return list;
			BerTLV rec = new BerTLV();
			// The offset check stops a TLV whose length runs past the declared template end.
			Ex.MUST(BerTLV.parseTLV(bin, offset, rec) && offset.val <= end, "Expanded: wrong TLV");
			list.add(rec.clone());
		}

		// no end of content '00 00', always insufficient array of bytes
		Ex.MUST(!isIndefinite, "Expanded: no end of content '00 00'");

		return list;

  }

}
