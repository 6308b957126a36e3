/*
 * Runs SM2 encryption, decryption, signing and verification directly on Bouncy Castle's
 * lightweight SM2Engine and SM2Signer, each over a slice of an array given by start and length.
 * Keys enter as JCA keys and become CipherParameters through forParameters; forRandom attaches a
 * random source where one is needed. Every method calls init on the engine or signer taken from
 * its ThreadLocalSupplier field before using it, so nothing from an earlier call's key or
 * direction carries over.
 */
package cn.galtatix.module.sign.bc.asymmetric;

import cn.galtatix.module.sign.bc.LocalSecureRandom;
import cn.galtatix.module.sign.bc.ThreadLocalSupplier;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;

/**
 * SM2的Bouncy Castle轻量级实现，各线程使用各自的引擎和签名器
 * 
 */
public class SM2C {
    private final ThreadLocalSupplier<SM2Engine> engine = new ThreadLocalSupplier<>(SM2Engine::new);
    private final ThreadLocalSupplier<SM2Signer> signer = new ThreadLocalSupplier<>(SM2Signer::new);

    /**
     * 获取SM2公钥或私钥的EC参数
     * 
     * @param key
     *            SM2公钥或私钥
     * @return EC参数
     * @throws InvalidKeyException
     *             不可识别的密钥
     */
    static CipherParameters forParameters(Key key) throws InvalidKeyException {
        if (key instanceof PublicKey) {
            return ECUtil.generatePublicKeyParameter((PublicKey) key);
        }
        // Any key that is not a PublicKey is handled as a private key.
        return ECUtil.generatePrivateKeyParameter((PrivateKey) key);
    }

    static ParametersWithRandom forRandom(CipherParameters param) {
        // Binds the key parameters to the random source from LocalSecureRandom; SM2 encryption
        // needs fresh random values on each call.
        return new ParametersWithRandom(param, LocalSecureRandom.getSR());
    }

    /**
     * 公钥加密，结果为C1C2C3排列的裸密文，C1为65字节（0x04开头），C3为32字节
     */
    byte[] encrypt(ParametersWithRandom param, byte[] content, int start, int length)
            throws InvalidCipherTextException {
        // SM2Engine's no-argument constructor selects the C1C2C3 order. The output is 65 + 32 +
        // length bytes, for example 129 for 32 bytes of content.
        SM2Engine sm2 = engine.get();
        // init must come before processBlock on every call, because the thread's engine may last
        // have been set up for decryption or for another key.
        sm2.init(true, param);
        return sm2.processBlock(content, start, length);
    }

    /**
     * A hash mismatch already raises InvalidCipherTextException. The catch below maps a bad point
     * to the same type, so callers handle one exception.
     */
    byte[] decrypt(CipherParameters param, byte[] content, int start, int length) throws InvalidCipherTextException {
        SM2Engine sm2 = engine.get();
        sm2.init(false, param);
        try {
            return sm2.processBlock(content, start, length);
        } catch (IllegalArgumentException e) {
            // C1不是曲线上的点
            throw new InvalidCipherTextException("invalid cipher text", e);
        }
    }

    /**
     * SM3WithSM2签名，DER编码
     */
    byte[] sign(CipherParameters param, byte[] content, int start, int length) throws CryptoException {
        // init(true, …) puts the thread's signer into signing mode with the given private-key
        // parameters before update.
        SM2Signer sm2 = signer.get();
        sm2.init(true, param);
        sm2.update(content, start, length);
        return sm2.generateSignature();
    }

    boolean verifySign(CipherParameters param, byte[] sign, byte[] content, int start, int length) {
        SM2Signer sm2 = signer.get();
        // init(false, …) switches the thread's signer to verification with public-key parameters
        // before update.
        sm2.init(false, param);
        sm2.update(content, start, length);
        return sm2.verifySignature(sign);
    }
}
