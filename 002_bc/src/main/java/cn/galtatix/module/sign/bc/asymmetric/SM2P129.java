/*
 * Performs SM2 encryption, decryption, signing and verification for keys given as Base64 strings,
 * handing the work to one shared SM2C instance. findKeyStore decodes each key string once, as
 * X.509 for public use or PKCS#8 for private use, and caches an SM2KeyStore that holds the cipher
 * parameters built from it. Encryption uses the store's parameters with randomness; decryption,
 * signing and verification use the plain parameters. Library errors become BadCrypttextException
 * or BadSignatureException, and key parse failures become BadKeyException.
 */
package cn.galtatix.module.sign.bc.asymmetric;

import cn.galtatix.module.sign.bc.IEasyAsymmetric;
import cn.galtatix.module.sign.bc.exception.BadCrypttextException;
import cn.galtatix.module.sign.bc.exception.BadKeyException;
import cn.galtatix.module.sign.bc.exception.BadSignatureException;
import cn.galtatix.module.sign.bc.std.Asymmetric;
import cn.galtatix.module.sign.bc.std.Constant;
import cn.galtatix.module.sign.bc.util.SM2KeyUtil;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.params.ParametersWithRandom;

/**
 * SM2算法实现，按Base64密钥缓存解析后的参数
 * 
 */
public class SM2P129 implements IEasyAsymmetric {
    /**
     * Static, so all instances and threads call the same SM2C object.
     */
    private final static SM2C sm2 = new SM2C();
    /**
     * One map serves both key kinds, keyed by the Base64 text; the pubKey flag only matters on the
     * first lookup of a string, after which the cached store is returned whatever the flag.
     */
    private final Map<String, SM2KeyStore> keyMap = new ConcurrentHashMap<>(Constant.DEFAULT_KEY_SPACE);

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public byte[] encrypt(String pubKey, byte[] content, int start, int length) throws BadKeyException,
            BadCrypttextException {

        SM2KeyStore ks = findKeyStore(pubKey, true);

        // Only stores built from a PublicKey have random parameters; for any other store this is
        // null.
        ParametersWithRandom randomParam = ks.getRandom();
        try {
            return sm2.encrypt(randomParam, content, start, length);
        } catch (InvalidCipherTextException e) {
            throw new BadCrypttextException(e);
        }

    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public byte[] decrypt(String priKey, byte[] content, int start, int length) throws BadKeyException,
            BadCrypttextException {

        SM2KeyStore ks = findKeyStore(priKey, false);

        CipherParameters param = ks.getCommon();
        try {
            return sm2.decrypt(param, content, start, length);
        } catch (InvalidCipherTextException e) {
            throw new BadCrypttextException(e);
        }
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public byte[] sign(String priKey, byte[] content, int start, int length) throws BadKeyException,
            BadSignatureException {

        SM2KeyStore ks = findKeyStore(priKey, false);

        CipherParameters param = ks.getCommon();
        try {
            return sm2.sign(param, content, start, length);
        } catch (CryptoException e) {
            throw new BadSignatureException(e);
        }

    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public boolean verifySign(String pubKey, byte[] sign, byte[] content, int start, int length) throws BadKeyException {
        SM2KeyStore ks = findKeyStore(pubKey, true);

        CipherParameters param = ks.getCommon();
        return sm2.verifySign(param, sign, content, start, length);
    }

    private SM2KeyStore findKeyStore(String base64, boolean pubKey) throws BadKeyException {
        SM2KeyStore keyStore = keyMap.get(base64);
        // Check and put are not locked together, so concurrent first lookups of one string may
        // both decode it, and the later put wins.
        if (null == keyStore) {
            try {
                Key key;
                if (pubKey) {
                    key = SM2KeyUtil.decodeWithX509(base64);
                } else {
                    key = SM2KeyUtil.decodeWithPKCS8(base64);
                }
                keyStore = new SM2KeyStore(key);
                keyMap.put(base64, keyStore);
            } catch (InvalidKeyException | InvalidKeySpecException e) {
                // Both parse failures map to the same BadKeyException, which carries a fixed
                // message rather than the cause.
                throw new BadKeyException("无法转化为SM2秘钥");
            }
        }
        return keyStore;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public Asymmetric getMetric() {
        return Asymmetric.SM2;
    }

    /**
     * Parameters are built once per key at construction and reused by every later operation on
     * that key.
     */
    private static class SM2KeyStore {
        private ParametersWithRandom random;
        private final CipherParameters common;

        private SM2KeyStore(Key key) throws InvalidKeyException {
            common = SM2C.forParameters(key);
            if (key instanceof PublicKey) {
                // Random parameters are derived only for a PublicKey, and only encrypt reads them.
                this.random = SM2C.forRandom(common);
            }
        }

        public ParametersWithRandom getRandom() {
            return random;
        }

        public CipherParameters getCommon() {
            return common;
        }

    }

}
