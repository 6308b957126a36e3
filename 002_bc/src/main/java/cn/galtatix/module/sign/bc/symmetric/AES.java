/*
 * Supplies the AES cipher, in CBC mode with PKCS#5 padding and taken from the default providers,
 * to the shared encrypt and decrypt path of AbsSymmetricCrypto.
 */
package cn.galtatix.module.sign.bc.symmetric;

import cn.galtatix.module.sign.bc.ThreadLocalSupplier;
import cn.galtatix.module.sign.bc.std.Symmetric;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class AES extends AbsSymmetricCrypto {
    private final static String AES_ALGORITHM_PADDING = "AES/CBC/PKCS5Padding";
    /**
     * The lambda is the factory given to ThreadLocalSupplier. If the AES/CBC/PKCS5Padding
     * transformation is missing, it throws an unchecked RuntimeException that does not carry the
     * original cause.
     */
    private final static ThreadLocalSupplier<Cipher> tlCipher = new ThreadLocalSupplier<>(() -> {
        try {
            return Cipher.getInstance(AES_ALGORITHM_PADDING);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("未找到AES算法供应商");
        }
    });

    public AES() {

    }

    @Override
    public Cipher getCipher() {
        return tlCipher.get();
    }

    @Override
    public Symmetric getMetric() {
        return Symmetric.AES;
    }
}
