package org.fenrovia.telecom.uicc;

import org.fenrovia.Binary;
import org.fenrovia.format.BerTLV;

import static org.fenrovia.Binary.Bin;
import static org.fenrovia.Binary.Num_Bin;
import static org.fenrovia.Ex.MUST;

/** Access rule stored as a record of EF ARR, with references to it from MF, DF and EF. */
public class AccessRule {
	/** Reference to the access rule from MF: EF ARR id 2F06 and record number. */
	public final String arrMF;
	/** Reference to the access rule from a DF: EF ARR id 6F06 and record number. */
	public final String arrDF;
	/** Reference to the access rule with EF ARR id EF06 and record number. */
	public final String arrSys;
	
	/**
	 * Kept as hex text and converted on each rec call, so one rule can fill records of different
	 * lengths.
	 */
	private final String rule;
		
	// usage qualifier for PIN verification in SC DO
	private static final int USAGE_PIN_VERIFICATION = 0x08;
	
	// and/or template for security conditions
	private static final int TAG_TEMPLATE_OR = 0xA0;
	private static final int TAG_TEMPLATE_AND = 0xAF;
	
	public AccessRule(int recId, String rule) {
		// The record number is one hex byte, so recId 5 gives "05" and arrMF becomes "2F06 05".
		final String recNum = Num_Bin(recId, 1).Hex();
		
		this.arrMF = "2F06 " + recNum;
		this.arrDF = "6F06 " + recNum;
		this.arrSys = "EF06 " + recNum;
		
		this.rule = rule;
	}
	
	/** Returns contents of recLen sized record for Ef ARR, padding with 0xFF.
	 *  AccessRule objects can be reused for multiple EF ARRs.
	 */
	public Binary rec(int recLen) {
		Binary rec = Binary.Bin(rule);
		// A longer rule fails rather than being cut. A shorter one is padded with 0xFF up to
		// recLen; for example, 10 rule bytes in a 16-byte record leave 6 FF bytes.
		MUST(rec.size() <= recLen, "Access rule longer than EF ARR record");
		return rec.resize(recLen, 0xFF);
	}
	
	
	/** Arr record for pin verification with pin access mode reference keyRef.
	 * Does not specify the value of other AM bits, the administrator can add them if needs be */
	public static String ArrKey(int keyRef, int amByte) {
		// The AM DO comes first so that the security condition after it applies to the access
		// modes it names.
		return AmDO(amByte).add(ScPin(keyRef)).Hex();
	}
	
	/** Arr record for access requiring no security conditions */
	public static String ArrAlways(int amByte) {
		// An empty 90 DO means always allowed, while ArrNever uses an empty 97 DO for never.
		return AmDO(amByte).add(BerTLV.Tlv(0x90, Bin())).Hex();
	}
	
	/** Arr record denying specified access to any access modes */
	public static String ArrNever(int amByte) {
		return AmDO(amByte).add(BerTLV.Tlv(0x97, Bin())).Hex();
	}
	
	/** Arr record for pin verification with key reference keyRef for a specified instruction. */
	public static String ArrIns(int ins, int keyRef) {
		return InsDO(ins).add(ScPin(keyRef)).Hex();
	}

	public static String ArrInsAlways(int ins) {
		return InsDO(ins).add(BerTLV.Tlv(0x90, Bin())).Hex();
	}
	
	public static String ArrInsNever(int ins) {
		return InsDO(ins).add(BerTLV.Tlv(0x97, Bin())).Hex();
	}
	
	/** Arr record for access modes with an OR template for several pins */ 
	public static String ArrOr(int amByte, int... keyRefs) {
		return AmDO(amByte).add(ScTemplate(TAG_TEMPLATE_OR, keyRefs)).Hex();
	}
	
	/** Arr record for access modes with an AND template for several pins */ 
	public static String ArrAnd(int amByte, int... keyRefs) {
		return AmDO(amByte).add(ScTemplate(TAG_TEMPLATE_AND, keyRefs)).Hex();
	}
	
	/** Arr record for given instruction with an OR security condition template */
	public static String ArrInsOr(int ins, int... keyRefs) {
		return InsDO(ins).add(ScTemplate(TAG_TEMPLATE_OR, keyRefs)).Hex();
	}
	
	/** Arr record for given instruction with an AND security condition template */
	public static String ArrInsAnd(int ins, int... keyRefs) {
		return InsDO(ins).add(ScTemplate(TAG_TEMPLATE_AND, keyRefs)).Hex();
	}

	
	/** AM DO tag */
	private static Binary AmDO(int amByte) {
		return BerTLV.Tlv(0x80, Bin().add(amByte));
	}
	
	/** INS DO tag */
	private static Binary InsDO(int ins) {
		return BerTLV.Tlv(0x84, Bin().add(ins));
	}

	/** SC DO tag for security condition with pin method. */
	private static Binary ScPin(int keyRef) {	
		// A key reference DO (83) plus usage qualifier 08 marks this condition as PIN
		// verification.
		return BerTLV.Tlv(0xA4, 
			BerTLV.Tlv(0x83, Bin().add(keyRef)),
			BerTLV.Tlv(0x95, Bin().add(USAGE_PIN_VERIFICATION))
		);
	}
	
	/** SC DO for a security condition template
	 * @param templateTag Can be OR or AND
	 */
	private static Binary ScTemplate(int templateTag, int[] keyRefs) {
		// Fewer than two keys fail here; for a single key use ArrKey or ArrIns instead.
		MUST(keyRefs.length >= 2, "Template needs at least two security conditions");
		
		Binary scList = Bin();
		for(int keyRef: keyRefs) {
			scList.add(ScPin(keyRef));
		}
		
		return BerTLV.Tlv(templateTag, scList);
	}
}
