/*
 * Declares SM2 operations on raw byte layouts: ciphertext as C1, C2 and C3 concatenated in a
 * chosen order, signatures as fixed-width r‖s, and an envelope in which SM2 protects an SM4 key.
 */
package cn.galtatix.module.encrypt;

import cn.galtatix.module.encrypt.enums.CipherMode;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * SM2裸密文、裸签名及数字信封
 */
public interface ISM2Cipher {

    /**
     * 按指定顺序输出C1、C2、C3拼接的密文
     */
    byte[] encryptCipher(PublicKey publicKey, byte[] text, CipherMode mode);

    /**
     * The mode must match the order used when the text was encrypted.
     */
    byte[] decryptCipher(PrivateKey privateKey, byte[] text, CipherMode mode);

    /**
     * 签名结果为r‖s，各32字节
     */
    byte[] signCipher(PrivateKey privateKey, byte[] text);

    boolean verifyCipher(PublicKey publicKey, byte[] text, byte[] sign);

    /**
     * 数据以SM4加密，SM4密钥以SM2加密
     */
    byte[] encryptEnvelope(PublicKey publicKey, byte[] text);

    byte[] decryptEnvelope(PrivateKey privateKey, byte[] text);

}
