/*
 * Supplies the SM2 cipher, signature and randomness for the inherited SM2 operations, and converts
 * ciphertext between raw C1C3C2 bytes and DER. A cipher named SM2C132 is registered on the shared
 * provider when the class initialises. Per-thread Cipher and Signature objects are then looked up
 * by name.
 */
package cn.galtatix.module.encrypt.bc;

import cn.galtatix.module.encrypt.bc.bean.SM2EncData;
import cn.galtatix.module.encrypt.enums.CipherMode;
import cn.galtatix.module.encrypt.exception.BadTextException;
import cn.galtatix.module.encrypt.impl.SM2;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.jcajce.provider.asymmetric.ec.GMCipherSpi;

public class BcSM2 extends SM2 {

    // 注册C1C3C2模式的SM2密码实现
    static {
        Provider provider = BcProvider.BC_PROVIDER.provider;
        // Maps the name to the nested SM2C132 class; getCipher("SM2C132") on BC_PROVIDER can
        // resolve only once this has run.
        provider.put("Cipher.SM2C132", BcSM2.class.getName() + "$" + "SM2C132");
    }

    /**
     * Kept per thread because a Cipher holds state between init and doFinal.
     */
    protected static final ThreadLocalSupplier<Cipher> sm2 = new ThreadLocalSupplier<>(() -> BcProvider.BC_PROVIDER.getCipher("SM2C132"));

    protected static final ThreadLocalSupplier<Signature> signature = new ThreadLocalSupplier<>(() -> BcProvider.BC_PROVIDER.getSignature("SM3WithSM2"));

    @Override
    public byte[] encrypt(PublicKey publicKey, byte[] text) {
        byte[] enc = super.encrypt(publicKey, text);
        return SM2EncData.fromCipher(enc, CipherMode.C1C3C2).toDer();
    }

    @Override
    public byte[] decrypt(PrivateKey privateKey, byte[] text) {
        byte[] enc;
        try {
            // Any failure to parse or convert the DER input is reported as BadTextException before
            // decryption starts.
            enc = SM2EncData.fromDer(text).toCipher(CipherMode.C1C3C2);
        } catch (Exception e) {
            throw new BadTextException(e);
        }
        return super.decrypt(privateKey, enc);
    }

    protected Cipher getCipher() {
        return sm2.get();
    }

    protected Signature getSignature() {
        return signature.get();
    }

    protected SecureRandom getRandom() {
        return LocalSecureRandom.get();
    }

    public static class SM2C132 extends GMCipherSpi {

        public SM2C132() {
            super(new SM2Engine(SM2Engine.Mode.C1C3C2));
        }

    }

}
