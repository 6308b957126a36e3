/*
 * Supplies the SM4 cipher, in CBC mode with PKCS#5 padding, to the shared encrypt and decrypt path
 * of AbsSymmetricCrypto.
 */
package cn.galtatix.module.sign.bc.symmetric;

import cn.galtatix.module.sign.bc.ThreadLocalSupplier;
import cn.galtatix.module.sign.bc.std.BCConstant;
import cn.galtatix.module.sign.bc.std.Symmetric;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class SM4 extends AbsSymmetricCrypto {
    private final static String SM4_ALGORITHM_PADDING = "SM4/CBC/PKCS5Padding";
    private final static ThreadLocalSupplier<Cipher> tlCipher = new ThreadLocalSupplier<>(() -> {
        try {
            // The transformation is requested from the provider in BCConstant.bcProvider rather
            // than from the default provider list as AES does, so the lookup depends on that
            // provider offering SM4. A failure surfaces as an unchecked RuntimeException.
            return Cipher.getInstance(SM4_ALGORITHM_PADDING, BCConstant.bcProvider);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("未找到SM4算法供应商");
        }
    });

    public SM4() {
    }

    @Override
    protected Cipher getCipher() {
        return tlCipher.get();
    }

    @Override
    public Symmetric getMetric() {
        return Symmetric.SM4;
    }
}
