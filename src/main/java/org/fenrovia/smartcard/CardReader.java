package org.fenrovia.smartcard;

/**
 * The card in its reader, handed to the library by its caller.
 */
public interface CardReader {

    RApdu Cmd(CApdu cmd);

    RApdu Cmd(CApdu cmd, int option);
}
