/*
 * Represents one application entry from a GET STATUS response. parseList splits the response into
 * top-level BER-TLV records. parseE3_DO then reads each E3 record's AID, life cycle state,
 * privileges and the two related AIDs by tag, and the constructor checks them.
 */
package org.fenrovia.smartcard.gp;

import org.fenrovia.Arr;
import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.format.BerTLV;
import org.fenrovia.format.BerTLVList;

public class GpEntryApp {
	public Binary aid;
	public int lcState;
	public GPPrivileges privileges;
	public Binary packageAID = Binary.Bin();
	public Binary sdAID = Binary.Bin();

	/**
	 * Copies every Binary and the privileges into new objects, so later changes to the arguments
	 * do not reach the entry. A null package or SD AID leaves an empty Binary.
	 */
	public GpEntryApp(Binary aid, int lcState, GPPrivileges privileges, Binary packageAID, Binary sdAID) {
		Ex.MUST(aid != null, "AID must be defined");
		Ex.MUST(aid.size() >= 5 && aid.size() <= 16, "AID size must be between 5 and 16");

		// The state must be a non-zero value that fits in one byte.
		Ex.MUST(lcState > 0 && lcState <= 0xFF, "Unsuported LC State: " + lcState);
		Ex.MUST(privileges != null, "Privileges must be defined");
		this.aid = aid.clone();
		this.lcState = lcState;
		this.privileges = new GPPrivileges(privileges.value);
		if (packageAID != null)
			this.packageAID = packageAID.clone();
		if (sdAID != null)
			this.sdAID = sdAID.clone();
	}

	/**
	 * E3:<br>
	 * | 4F: AID;<br>
	 * | 9F70: LC;<br>
	 * | C5: PRIVS;<br>
	 * | CC: AID;<br>
	 * | C4: AID;<br>
	 */
	public static GpEntryApp parseE3_DO(BerTLV e3) {
		Ex.MUST(e3.tag == 0xE3, "Wrong GET STATUS record tag, expected 'E3'");
		Binary aid = e3.find(0x4f).value;
		BerTLV lcs = e3.find(0x9f70);
		// An empty 9F70 gives -1 here, and an empty C5 gives null below. The constructor rejects
		// both, so these values must be present.
		int lcState = lcs.value.empty() ? -1 : lcs.value.get(0);
		Binary privs = e3.find(0xC5).value;
		GPPrivileges privileges = privs.empty() ? null : new GPPrivileges(privs);
		Binary sdAID = e3.find(0xCC).value;
		Binary packAID = e3.find(0xC4).value;
		return new GpEntryApp(aid, lcState, privileges, packAID, sdAID);
	}

	/** parses result of GET STATUS */
	public static Arr<GpEntryApp> parseList(Binary getStatusResponse) {
		Arr<GpEntryApp> res = new Arr<>();
		BerTLVList recs = new BerTLVList(getStatusResponse);
		// A record whose tag is not E3 fails in parseE3_DO and aborts the whole list.
		for (BerTLV rec : recs.recs)
			res.add(parseE3_DO(rec));
		return res;
	}
}
