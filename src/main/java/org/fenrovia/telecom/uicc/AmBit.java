/*
 * Single-bit masks that are ORed into an access mode byte, one set for files and one for
 * directories.
 */
package org.fenrovia.telecom.uicc;

public class AmBit {
	// file AM bits
	public final static int read = 0b00000001;
	public final static int update = 0b00000010;
	public final static int write = 0b00000100;
	
	// directory AM bits
	public final static int deleteChild = 0b00000001;
	/**
	 * Directory bits reuse the file bit positions, so createEf equals update; for example,
	 * createEf | createDf gives 0b00000110.
	 */
	public final static int createEf = 0b00000010;
	public final static int createDf = 0b00000100;
	public final static int deactivate = 0b00001000;
	public final static int activate = 0b00010000;
	public final static int terminate = 0b00100000;
	public final static int deleteSelf = 0b01000000;
}
