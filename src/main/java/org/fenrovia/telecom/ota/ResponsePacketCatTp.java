package org.fenrovia.telecom.ota;

/**
 * OTA packet response - RFM or RAM
 * <p> Cat TP
 * <p> other details - see parent
 * @see ResponsePacketBer
 */
public class ResponsePacketCatTp extends ResponsePacketBer {

	public ResponsePacketCatTp() {
		// RPI 0x02 is the first byte of every CAT_TP PoR built or parsed here.
		super(0x02);
	}

}
