/*
 * Runs SM4 encryption or decryption for a caller-named mode and padding, taking the Cipher and the
 * random source from the subclass. Both public methods share one path: init with or without an IV,
 * then doFinal. Key errors become BadKeyException, parameter errors plain EncryptException, and
 * data errors BadTextException.
 */
package cn.galtatix.module.encrypt.impl;

import cn.galtatix.module.encrypt.exception.BadKeyException;
import cn.galtatix.module.encrypt.exception.BadTextException;
import cn.galtatix.module.encrypt.exception.EncryptException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;

/**
 * SM4分组密码，按模式和填充由子类提供算法实例；iv为null时不带IV初始化（如ECB）
 */
public abstract class SM4 {

    public byte[] encrypt(Key key, byte[] text, IvParameterSpec iv, String mode, String padding) {
        return doCrypt(Cipher.ENCRYPT_MODE, key, text, iv, mode, padding);
    }

    public byte[] decrypt(Key key, byte[] text, IvParameterSpec iv, String mode, String padding) {
        return doCrypt(Cipher.DECRYPT_MODE, key, text, iv, mode, padding);
    }

    private byte[] doCrypt(int opmode, Key key, byte[] text, IvParameterSpec iv, String mode, String padding) {
        Cipher cipher = getCipher(mode, padding);
        try {
            // Null selects init without an IV, as the tests do for ECB; a non-null IV is passed
            // along with the random source.
            if (iv == null) {
                cipher.init(opmode, key, getRandom());
            } else {
                cipher.init(opmode, key, iv, getRandom());
            }
        } catch (InvalidKeyException e) {
            throw new BadKeyException(e);
        } catch (InvalidAlgorithmParameterException e) {
            // An IV the cipher rejects is reported as a general setup error, not as a key or text
            // error.
            throw new EncryptException(e);
        }
        try {
            return cipher.doFinal(text);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            // Wrong input length for an unpadded mode, or bad padding after decryption, ends up
            // here.
            throw new BadTextException(e);
        }
    }

    protected abstract Cipher getCipher(String mode, String padding);

    protected abstract SecureRandom getRandom();

}
