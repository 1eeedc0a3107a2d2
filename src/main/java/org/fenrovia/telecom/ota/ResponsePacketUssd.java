package org.fenrovia.telecom.ota;

/**
 * OTA packet response
 * <p> USSD
 * <p> other details - see parent
 * @see ResponsePacketBer
 */
public class ResponsePacketUssd extends ResponsePacketBer {

	public ResponsePacketUssd() {
		// RPI 0x04 is the first byte of every USSD PoR built or parsed here.
		super(0x04);
	}

}
