/*
 * Gives each symmetric algorithm one encrypt and decrypt path. The four public methods pass a mode
 * and a byte range to doCrypt, which takes a cipher from the subclass's getCipher, initialises it
 * with key, IV and a SecureRandom, and finishes it in one doFinal. Subclasses only choose the
 * cipher and the metric. Because init runs before every doFinal, an earlier call leaves no state
 * behind in a cipher that is handed out again.
 */
package cn.galtatix.module.sign.bc.symmetric;

import cn.galtatix.module.sign.bc.ISymmetric;
import cn.galtatix.module.sign.bc.LocalSecureRandom;
import cn.galtatix.module.sign.bc.exception.BadCrypttextException;
import cn.galtatix.module.sign.bc.exception.BadKeyException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;

/**
 * 对称加密的基本类
 */
public abstract class AbsSymmetricCrypto implements ISymmetric {

    @Override
    public byte[] encrypt(Key key, IvParameterSpec iv, byte[] content)
            throws BadKeyException, BadCrypttextException {
        // The whole array is used, so a null content throws NullPointerException here, before any
        // cipher work.
        return doCrypt(key, Cipher.ENCRYPT_MODE, iv, content, 0, content.length);
    }

    @Override
    public byte[] encrypt(Key key, IvParameterSpec iv, byte[] content, int start, int length)
            throws BadKeyException, BadCrypttextException {
        return doCrypt(key, Cipher.ENCRYPT_MODE, iv, content, start, length);
    }

    @Override
    public byte[] decrypt(Key key, IvParameterSpec iv, byte[] content)
            throws BadKeyException, BadCrypttextException {
        return doCrypt(key, Cipher.DECRYPT_MODE, iv, content, 0, content.length);
    }

    @Override
    public byte[] decrypt(Key key, IvParameterSpec iv, byte[] content, int start, int length)
            throws BadKeyException, BadCrypttextException {
        return doCrypt(key, Cipher.DECRYPT_MODE, iv, content, start, length);
    }

    /**
     * 加解密的具体实现
     *
     * @param key     密钥
     * @param mode    有Cipher提供的变量<br>
     *                - Cipher.ENCRYPT_MODE <br>
     *                - Cipher.DECRYPT_MODE
     * @param iv      偏移向量
     * @param content 数据
     * @param start   数据开始偏移量
     * @param length  偏移长度
     * @return 加解密后的数据
     * @throws BadKeyException        Key异常
     * @throws BadCrypttextException  数据加解密异常
     */
    private byte[] doCrypt(Key key, int mode, IvParameterSpec iv, byte[] content, int start, int length)
            throws BadKeyException, BadCrypttextException {
        // For the AES and SM4 ciphers shown, CBC with PKCS#5 padding over 16-byte blocks adds 1 to
        // 16 bytes on encryption: 20 plain bytes give 32, and 16 plain bytes also give 32.
        Cipher cipher = getCipher();
        try {
            cipher.init(mode, key, iv, LocalSecureRandom.getSR());
        } catch (InvalidAlgorithmParameterException e) {
            // An IV the cipher rejects, such as one that is not 16 bytes long for a 16-byte-block
            // CBC cipher, is thrown unchecked as a programming error.
            throw new RuntimeException("un expect algorithm-parameter", e);
        } catch (InvalidKeyException e) {
            throw new BadKeyException(e);
        }
        try {
            return cipher.doFinal(content, start, length);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            // On decrypt, this is reached by a length that is not a multiple of the block size, or
            // by a wrong key or IV that spoils the padding.
            throw new BadCrypttextException(e);
        }
    }

    protected abstract Cipher getCipher();
}
