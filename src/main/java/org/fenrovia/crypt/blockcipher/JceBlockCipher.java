/*
 * Implements the single-block steps of BlockCipher with javax.crypto ciphers in ECB mode without
 * padding, so BlockCipher's own loop does any chaining. The constructor records the name and key
 * size and sets the block size, then calls the subclass setKey. That method validates the key and
 * calls setJceKey, which builds a new encrypt and decrypt Cipher on every call.
 */
package org.fenrovia.crypt.blockcipher;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.fenrovia.Binary;
import org.fenrovia.Ex;

/**
 * Block steps handed on to javax.crypto in ECB mode without padding.
 */
abstract class JceBlockCipher extends BlockCipher {

    private final String algName;
    private final int keySize;
    private Cipher enc;
    private Cipher dec;

    JceBlockCipher(String algName, int blockSize, int keySize, Binary key) {
        this.algName = algName;
        this.keySize = keySize;
        initialize(blockSize);
        setKey(key);
    }

    @Override
    public String getAlgName() {
        return algName;
    }

    @Override
    public Binary generateKey() {
        // The random key is keySize bytes long, 24 for TripleDES, and it replaces the current key.
        Binary k = new Binary().randomSecure(keySize);
        setKey(k);
        return k;
    }

    /**
     * @param jceKey the key as javax.crypto takes it
     */
    void setJceKey(Binary key, Binary jceKey) {
        this.key = key.clone();
        try {
            SecretKeySpec spec = new SecretKeySpec(jceKey.getDataRef(), algName);
            enc = Cipher.getInstance(algName + "/ECB/NoPadding");
            enc.init(Cipher.ENCRYPT_MODE, spec);
            dec = Cipher.getInstance(algName + "/ECB/NoPadding");
            dec.init(Cipher.DECRYPT_MODE, spec);
        } catch (GeneralSecurityException e) {
            throw new Ex(algName + ": " + e.getMessage());
        }
    }

    @Override
    public void encryptBlock(Binary block) {
        apply(enc, block);
    }

    @Override
    public void decryptBlock(Binary block) {
        apply(dec, block);
    }

    private static void apply(Cipher cipher, Binary block) {
        // getDataRef trims storage to size, so doFinal sees only the block's bytes, and copying
        // back into arr changes the caller's Binary in place.
        byte[] arr = block.getDataRef();
        try {
            byte[] out = cipher.doFinal(arr);
            System.arraycopy(out, 0, arr, 0, arr.length);
        } catch (GeneralSecurityException e) {
            throw new Ex(cipher.getAlgorithm() + ": " + e.getMessage());
        }
    }
}
