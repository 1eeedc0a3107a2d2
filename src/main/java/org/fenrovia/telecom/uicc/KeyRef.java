package org.fenrovia.telecom.uicc;

//! UICC numeric values of key references for VERIFY and related commands.
public class KeyRef
{
    // Global PIN, may be used by all apps on the card
    public final static int pin01=0x01;
    /**
     * Each value fits one byte, as PinStatus.build writes a key reference as a single byte.
     */
    public final static int pin02=0x02;

    // Local PINs
    public final static int pin03=0x03;
    public final static int pin04=0x04;
    public final static int pin05=0x05;
    public final static int pin06=0x06;
    public final static int pin07=0x07;
    public final static int pin08=0x08;

    /**
     * Key reference 0x11 makes PinStatus.build add a usage qualifier tag 95.
     */
    public final static int pin11=0x11;
    // Universal PIN
    public final static int pin81=0x81;

    // Second local PINs
    public final static int pin82=0x82;
    /**
     * Second local PINs 82..88 match 02..08 with only the top bit set.
     */
    public final static int pin83=0x83;
    public final static int pin84=0x84;
    public final static int pin85=0x85;
    public final static int pin86=0x86;
    public final static int pin87=0x87;
    public final static int pin88=0x88;

    // Global ADM and local.
    public final static int adm0A=0x0A;
    public final static int adm0B=0x0B;
    public final static int adm0C=0x0C;
    public final static int adm0D=0x0D;
    public final static int adm0E=0x0E;

    // Local ADMs.
    public final static int adm8A=0x8A;
    /**
     * Local ADMs 8A..8E match 0A..0E with only the top bit set.
     */
    public final static int adm8B=0x8B;
    public final static int adm8C=0x8C;
    public final static int adm8D=0x8D;
    public final static int adm8E=0x8E;



}
