/*
 * Wraps SM2 encryption and SM3WithSM2 signing in JCA calls and maps their checked exceptions to
 * the module's unchecked ones. Subclasses supply the Cipher, the Signature and the SecureRandom.
 * Each call takes an instance from getCipher or getSignature and initialises it before use, and
 * this class keeps no fields. Key problems at init become BadKeyException, and problems while
 * processing the data become BadTextException.
 */
package cn.galtatix.module.encrypt.impl;

import cn.galtatix.module.encrypt.exception.BadKeyException;
import cn.galtatix.module.encrypt.exception.BadTextException;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * SM2加解密及SM3WithSM2签名，算法实例由子类提供
 */
public abstract class SM2 {

    public byte[] encrypt(PublicKey publicKey, byte[] text) {
        return doCrypt(Cipher.ENCRYPT_MODE, publicKey, text);
    }

    public byte[] decrypt(PrivateKey privateKey, byte[] text) {
        return doCrypt(Cipher.DECRYPT_MODE, privateKey, text);
    }

    public byte[] sign(PrivateKey privateKey, byte[] text) {
        Signature signature = getSignature();
        try {
            // Signing is given the subclass's random source because SM2 signing consumes random
            // values; verification needs none.
            signature.initSign(privateKey, getRandom());
        } catch (InvalidKeyException e) {
            throw new BadKeyException(e);
        }
        try {
            signature.update(text);
            return signature.sign();
        } catch (SignatureException e) {
            throw new BadTextException(e);
        }
    }

    public boolean verify(PublicKey publicKey, byte[] text, byte[] sign) {
        Signature signature = getSignature();
        try {
            signature.initVerify(publicKey);
        } catch (InvalidKeyException e) {
            throw new BadKeyException(e);
        }
        try {
            signature.update(text);
            // A signature that simply does not match returns false; a SignatureException, for
            // example on bytes the Signature cannot read, becomes BadTextException.
            return signature.verify(sign);
        } catch (SignatureException e) {
            throw new BadTextException(e);
        }
    }

    /**
     * Shared by encrypt and decrypt; the mode argument picks the direction. init must precede
     * doFinal, and the two try blocks keep key errors and data errors reported separately.
     */
    private byte[] doCrypt(int mode, Key key, byte[] text) {
        Cipher cipher = getCipher();
        try {
            cipher.init(mode, key, getRandom());
        } catch (InvalidKeyException e) {
            throw new BadKeyException(e);
        }
        try {
            return cipher.doFinal(text);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new BadTextException(e);
        }
    }

    protected abstract Cipher getCipher();

    protected abstract Signature getSignature();

    protected abstract SecureRandom getRandom();

}
