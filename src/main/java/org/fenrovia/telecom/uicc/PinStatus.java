package org.fenrovia.telecom.uicc;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.format.BerTLV;

public class PinStatus
{
    private final static int USAGE_PIN_VERIFICATION=0x08; // Tag 95
    /**
     * Tag 90 gets one bit per key reference, from the top bit down; three refs give E0, nine give
     * FF 80.
     */
    public static String build(int ... keyRefs)
    {
	Ex.MUST(keyRefs.length>0,"PIN status template needs at least one key reference");
	Binary status=Binary.Bin((keyRefs.length+7)/8); // 1 per each PIN rounded up to a byte
	for(int i=0;i<keyRefs.length;i++)
	    status.setBit(i/8,7-(i%8));
	Binary res=BerTLV.Tlv(0x90,status); // PS DO
	for(int keyRef : keyRefs)
	{
	    // The 95 qualifier goes right before the 83 of the key it qualifies.
	    if(keyRef==KeyRef.pin11)
		res.add(BerTLV.Tlv(0x95,Binary.Bin().add(USAGE_PIN_VERIFICATION))); // usage qualifier
	    res.add(BerTLV.Tlv(0x83,Binary.Bin().add(keyRef))); // Key reference tag
	}
	return res.Hex();
    }
}
