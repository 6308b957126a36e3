/*
 * Adds SM2 operations on raw, non-DER data, plus an envelope scheme, on top of BcSM2. Encryption
 * and decryption pick BouncyCastle's built-in C1C2C3 cipher or the registered C1C3C2 one on each
 * call. Signatures are converted from and to DER around the inherited sign and verify. Envelopes
 * pair a fresh SM4 key with the inherited DER-producing SM2 encryption.
 */
package cn.galtatix.module.encrypt.bc;

import cn.galtatix.module.encrypt.ISM2Cipher;
import cn.galtatix.module.encrypt.bc.bean.Sm2Envelop;
import cn.galtatix.module.encrypt.bc.bean.Sm2SignData;
import cn.galtatix.module.encrypt.enums.CipherMode;
import cn.galtatix.module.encrypt.exception.BadKeyException;
import cn.galtatix.module.encrypt.exception.BadTextException;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class BcSm2Cipher extends BcSM2 implements ISM2Cipher {

    /**
     * BouncyCastle's standard SM2 cipher, used for the C1C2C3 layout.
     */
    protected static final ThreadLocalSupplier<Cipher> sm2C1C2C3 = new ThreadLocalSupplier<>(() -> BcProvider.BC_PROVIDER.getCipher("SM2"));

    protected final BcSM4 sm4 = new BcSM4();

    public byte[] encryptCipher(PublicKey publicKey, byte[] text, CipherMode mode) {
        Cipher cipher;
        // Any mode other than C1C2C3 falls back to the C1C3C2 cipher from BcSM2.
        if (mode == CipherMode.C1C2C3) {
            cipher = sm2C1C2C3.get();
        } else {
            cipher = sm2.get();
        }
        SecureRandom random = getRandom();
        try {
            // The per-thread cipher is re-initialised on every call, so state from an earlier use
            // on the same thread does not carry over.
            cipher.init(Cipher.ENCRYPT_MODE, publicKey, random);
        } catch (InvalidKeyException e) {
            throw new BadKeyException(e);
        }
        try {
            // Returns the cipher bytes as they are, without the DER wrapping that the inherited
            // encrypt adds.
            return cipher.doFinal(text);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new BadTextException(e);
        }
    }

    public byte[] decryptCipher(PrivateKey privateKey, byte[] text, CipherMode mode) {
        Cipher cipher;
        if (mode == CipherMode.C1C2C3) {
            cipher = sm2C1C2C3.get();
        } else {
            cipher = sm2.get();
        }
        SecureRandom random = getRandom();
        try {
            cipher.init(Cipher.DECRYPT_MODE, privateKey, random);
        } catch (InvalidKeyException e) {
            throw new BadKeyException(e);
        }
        try {
            return cipher.doFinal(text);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new BadTextException(e);
        }
    }

    public byte[] signCipher(PrivateKey privateKey, byte[] text) {
        // The inherited signature is DER, and it is converted to the form that
        // Sm2SignData.toCipher produces.
        byte[] sign = super.sign(privateKey, text);
        return Sm2SignData.fromDer(sign).toCipher();
    }

    public boolean verifyCipher(PublicKey publicKey, byte[] text, byte[] sign) {
        byte[] derSign = Sm2SignData.fromCipher(sign).toDer();
        return super.verify(publicKey, text, derSign);
    }

    public byte[] encryptEnvelope(PublicKey publicKey, byte[] text) {
        Key key = BcKeyFactory.KEY_FACTORY.genSm4Key();
        // A new 128-bit SM4 key is made for each envelope and encrypts the data in ECB mode with
        // PKCS5 padding, so no IV is passed.
        byte[] encData = sm4.encrypt(key, text, null, "ECB", "PKCS5PADDING");
        // Only the 16 key bytes go through SM2, using the inherited DER-encoded encryption.
        byte[] encKey = super.encrypt(publicKey, key.getEncoded());
        Sm2Envelop envelop = new Sm2Envelop(encKey, encData);
        return envelop.getEncoded();
    }

    public byte[] decryptEnvelope(PrivateKey privateKey, byte[] text) {
        Sm2Envelop envelop = Sm2Envelop.from(text);
        byte[] encKey = envelop.getEncKey().getEnc();
        byte[] encData = envelop.getEncData().getEnc();
        // Reverses encryptEnvelope: the SM4 key is recovered with SM2 first, then the data is
        // decrypted with the same ECB and padding settings.
        byte[] key = super.decrypt(privateKey, encKey);
        Key sm4Key = BcKeyFactory.KEY_FACTORY.parseSm4Key(key);
        return sm4.decrypt(sm4Key, encData, null, "ECB", "PKCS5PADDING");
    }

}
