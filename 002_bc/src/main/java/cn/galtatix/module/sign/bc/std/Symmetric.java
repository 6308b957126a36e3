/*
 * Symmetric choices, each with a key size in bytes. getKeyBit multiplies by 8, so 16 bytes gives
 * 128 bits.
 */
package cn.galtatix.module.sign.bc.std;

/**
 * 普通对称加密应用
 */
public enum Symmetric {
    AES(16),
    SM4(16);

    Integer keySize;

    public static final int DEFAULT_IV_SIZE = 16;
    public static final int DEFAULT_KEY_SIZE = 16;

    Symmetric(int keySize) {
        this.keySize = keySize;
    }

    public Integer getKeySize() {
        return keySize;
    }

    public int getKeyBit() {
        // 秘钥长度 * 8
        return keySize * 8;
    }
}
