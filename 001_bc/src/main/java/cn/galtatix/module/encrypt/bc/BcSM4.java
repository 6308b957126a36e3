/*
 * Builds SM4 ciphers for the inherited SM4 operations from a mode and a padding name, and supplies
 * per-thread randomness.
 */
package cn.galtatix.module.encrypt.bc;

import cn.galtatix.module.encrypt.impl.SM4;

import java.security.SecureRandom;

import javax.crypto.Cipher;

/**
 * 基于{@link BouncyCastleProvider}实现的SM4分组密码算法
 */
public class BcSM4 extends SM4 {

    private static final ThreadLocalSupplier<Cipher> cipher = new ThreadLocalSupplier<>(() -> BcProvider.BC_PROVIDER.getCipher("SM4"));

    protected Cipher getCipher(String mode, String padding) {
        // For example, ECB with PKCS5PADDING gives "SM4/ECB/PKCS5PADDING"; a new Cipher is
        // obtained on each call.
        String alg = "SM4/" + mode + "/" + padding;
        return BcProvider.BC_PROVIDER.getCipher(alg);
    }

    protected SecureRandom getRandom() {
        return LocalSecureRandom.get();
    }
}
