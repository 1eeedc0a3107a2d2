package org.fenrovia.crypt.blockcipher;

import org.fenrovia.Binary;
import org.fenrovia.Ex;

/**
 * Triple DES (EDE) with a 16-byte key K1 K2 (used as K1 K2 K1) or a 24-byte key K1 K2 K3.
 */
public class TripleDES extends JceBlockCipher {

    public TripleDES(Binary key) {
        super("DESede", 8, 24, key);
    }

    @Override
    public void setKey(Binary key) {
        Ex.MUST(key.size() == 16 || key.size() == 24, "TripleDES: key must be 16 or 24 bytes");
        setJceKey(key, key.size() == 24 ? key : key.clone().add(key.first(8)));
    }

    @Override
    public TripleDES clone() {
        return new TripleDES(key);
    }
}
