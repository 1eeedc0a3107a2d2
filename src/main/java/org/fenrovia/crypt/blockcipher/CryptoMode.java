/*
 * Selects per-block ECB or chained CBC for BlockCipher encrypt and decrypt.
 */
package org.fenrovia.crypt.blockcipher;

public enum CryptoMode {
    ECB, CBC
}
