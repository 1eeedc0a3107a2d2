package org.fenrovia.crypt.blockcipher;

import org.fenrovia.Binary;
import org.fenrovia.Ex;

/**
 * Block cipher with ECB and CBC modes over whole blocks.
 */
public abstract class BlockCipher {

    protected Binary key;
    private int blockSize;

    protected void initialize(int blockSize) {
        this.blockSize = blockSize;
    }

    public abstract String getAlgName();

    public abstract Binary generateKey();

    public abstract void setKey(Binary key);

    /**
     * Encrypts one block in place.
     */
    public abstract void encryptBlock(Binary block);

    /**
     * Decrypts one block in place.
     */
    public abstract void decryptBlock(Binary block);

    @Override
    public abstract BlockCipher clone();

    /**
     * @param iv CBC start value, null - zero block
     */
    public Binary encrypt(Binary data, CryptoMode mode, AlignMode align, Binary iv) {
        return run(data, mode, align, iv, true);
    }

    /**
     * @param iv CBC start value, null - zero block
     */
    public Binary decrypt(Binary data, CryptoMode mode, AlignMode align, Binary iv) {
        return run(data, mode, align, iv, false);
    }

    /**
     * @return last block of the CBC encryption
     */
    public Binary calcMAC(Binary data, AlignMode align, Binary iv) {
        Binary enc = encrypt(data, CryptoMode.CBC, align, iv);
        return enc.empty() ? startValue(iv) : enc.last(blockSize);
    }

    /**
     * @return a copy with zero bytes added up to a whole number of blocks
     */
    public static Binary padZero(Binary data, int blockSize) {
        Binary res = data.clone();
        int rest = data.size() % blockSize;
        return rest == 0 ? res : res.resize(data.size() + blockSize - rest);
    }

    private Binary startValue(Binary iv) {
        if (iv == null) {
            return Binary.Bin(blockSize);
        }
        Ex.MUST(iv.size() == blockSize, getAlgName() + ": wrong IV size");
        return iv.clone();
    }

    private Binary run(Binary data, CryptoMode mode, AlignMode align, Binary iv, boolean isEncrypt) {
        Ex.MUST(data.size() % blockSize == 0, getAlgName() + ": data is not a whole number of blocks");
        Binary chain = startValue(iv);
        Binary out = Binary.Bin();
        for (int off = 0; off < data.size(); off += blockSize) {
            Binary block = data.slice(off, blockSize);
            if (mode == CryptoMode.ECB) {
                if (isEncrypt) encryptBlock(block);
                else decryptBlock(block);
            } else if (isEncrypt) {
                xor(block, chain);
                encryptBlock(block);
                chain = block.clone();
            } else {
                Binary cipherBlock = block.clone();
                decryptBlock(block);
                xor(block, chain);
                chain = cipherBlock;
            }
            out.add(block);
        }
        return out;
    }

    static void xor(Binary target, Binary other) {
        byte[] t = target.getDataRef();
        for (int i = 0; i < t.length; i++) {
            t[i] ^= (byte) other.get(i);
        }
    }
}
