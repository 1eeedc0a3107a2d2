package org.fenrovia.crypt.blockcipher;

import org.fenrovia.Binary;
import org.fenrovia.Ex;

/**
 * AES with a 16, 24 or 32-byte key.
 */
public class AES extends JceBlockCipher {

    public static final int BLOCK_SIZE = 16;

    public AES(Binary key) {
        super("AES", BLOCK_SIZE, 16, key);
    }

    @Override
    public void setKey(Binary key) {
        Ex.MUST(key.size() == 16 || key.size() == 24 || key.size() == 32, "AES: key must be 16, 24 or 32 bytes");
        setJceKey(key, key);
    }

    @Override
    public AES clone() {
        return new AES(key);
    }

    /**
     * AES-CMAC of NIST SP 800-38B / RFC 4493.
     * @param iv start value, null - zero block
     * @return the full 16-byte MAC
     */
    public Binary calcCMAC(Binary data, Binary iv) {
        Binary k1 = Binary.Bin(BLOCK_SIZE);
        encryptBlock(k1);
        k1 = doubleBlock(k1);
        Binary k2 = doubleBlock(k1);

        int n = Math.max(1, (data.size() + BLOCK_SIZE - 1) / BLOCK_SIZE);
        boolean isComplete = data.size() > 0 && data.size() % BLOCK_SIZE == 0;
        Binary last = data.slice((n - 1) * BLOCK_SIZE, data.size() - (n - 1) * BLOCK_SIZE);
        if (isComplete) {
            xor(last, k1);
        } else {
            last.add(0x80).resize(BLOCK_SIZE);
            xor(last, k2);
        }
        Binary msg = data.first((n - 1) * BLOCK_SIZE).add(last);
        return calcMAC(msg, AlignMode.NONE, iv);
    }

    /**
     * Multiplies by x in GF(2^128): shift left by one bit, xor 0x87 into the last byte on carry.
     */
    private static Binary doubleBlock(Binary b) {
        Binary res = Binary.Bin(BLOCK_SIZE);
        byte[] r = res.getDataRef();
        for (int i = 0; i < BLOCK_SIZE; i++) {
            int next = i + 1 < BLOCK_SIZE ? b.get(i + 1) : 0;
            r[i] = (byte) ((b.get(i) << 1) | (next >> 7));
        }
        if ((b.get(0) & 0x80) != 0) {
            r[BLOCK_SIZE - 1] ^= (byte) 0x87;
        }
        return res;
    }
}
