/*
 * Single DES over javax.crypto: the constructor passes block size 8 and key size 8, and setKey
 * rejects any key that is not 8 bytes.
 */
package org.fenrovia.crypt.blockcipher;

import org.fenrovia.Binary;
import org.fenrovia.Ex;

/**
 * DES with an 8-byte key.
 */
public class DES extends JceBlockCipher {

    public DES(Binary key) {
        super("DES", 8, 8, key);
    }

    @Override
    public void setKey(Binary key) {
        Ex.MUST(key.size() == 8, "DES: key must be 8 bytes");
        setJceKey(key, key);
    }

    @Override
    public DES clone() {
        return new DES(key);
    }
}
