/*
 * Performs RSA encryption, decryption, signing and verification with keys given as Base64 strings.
 * Each operation first turns the string into a FactorKeyStore through prepareKeyStore, which
 * decodes it once, as X.509 for public use or PKCS#8 for private use, and caches it per instance.
 * Encryption and decryption then run through one Cipher reused per thread, while signing and
 * verification build a fresh SHA256withRSA Signature from the store's mode. Key parse failures
 * become BadKeyException, bad cipher input BadCrypttextException, and signature errors
 * BadSignatureException.
 */
package cn.galtatix.module.sign.bc.asymmetric;

import cn.galtatix.module.sign.bc.IEasyAsymmetric;
import cn.galtatix.module.sign.bc.LocalSecureRandom;
import cn.galtatix.module.sign.bc.exception.BadCrypttextException;
import cn.galtatix.module.sign.bc.exception.BadKeyException;
import cn.galtatix.module.sign.bc.exception.BadSignatureException;
import cn.galtatix.module.sign.bc.std.Asymmetric;
import cn.galtatix.module.sign.bc.std.Constant;
import cn.galtatix.module.sign.bc.util.Base64;
import cn.galtatix.module.sign.bc.util.RSAKeyUtil;

import com.sun.crypto.provider.SunJCE;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * RSA算法实现，按Base64密钥缓存解析后的密钥
 * 
 */
public class RSA implements IEasyAsymmetric {
    private final static String SYSTEM_CIPHER_ALGORITHM = "RSA"; // 默认的加密算法
    private final static String SYSTEM_SIGNATURE_ALGORITHM = "SHA256withRSA"; // 默认签名算法

    /**
     * Decoded keys are cached by their Base64 text; public and private keys are held in separate
     * maps because the same text is parsed with a different format for each.
     */
    private final Map<String, FactorKeyStore> priKeyMap = new ConcurrentHashMap<>(Constant.DEFAULT_KEY_SPACE);
    private final Map<String, FactorKeyStore> pubKeyMap = new ConcurrentHashMap<>(Constant.DEFAULT_KEY_SPACE);
    /**
     * Static, so all RSA instances on one thread share a single Cipher; doCrypt re-initializes it
     * on each call, so no key or mode carries over between calls.
     */
    private static final ThreadLocal<Cipher> cipherLocal = new ThreadLocal<>();
    private final Asymmetric ASYM;

    /**
     * RSA算法
     * 
     * @param ASYM
     *            算法确认
     */
    public RSA(Asymmetric ASYM) {
        this.ASYM = ASYM;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public byte[] encrypt(String pubKey, byte[] content, int start, int length) throws BadCrypttextException,
            BadKeyException {

        // Cipher.ENCRYPT_MODE has the value of Cipher.PUBLIC_KEY, so it sets the cipher mode and
        // also selects the public key map.
        return doCrypt(pubKey, Cipher.ENCRYPT_MODE, content, start, length);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public byte[] decrypt(String priKey, byte[] content, int start, int length) throws BadCrypttextException,
            BadKeyException {

        // Cipher.DECRYPT_MODE has the value of Cipher.PRIVATE_KEY.
        return doCrypt(priKey, Cipher.DECRYPT_MODE, content, start, length);
    }

    /**
     * mode serves twice: as the Cipher mode and, through its equal key-type constant, as the
     * selector of the public or private key map and format.
     */
    private byte[] doCrypt(String key, int mode, byte[] content, int start, int length) throws BadKeyException,
            BadCrypttextException {

        FactorKeyStore store = prepareKeyStore(key, mode);
        Cipher cipher = getCipher();

        try {
            // Init must come before doFinal every time because the thread's cipher may last have
            // been used with another key or mode.
            cipher.init(mode, store.getKey(), LocalSecureRandom.getSR());
            return cipher.doFinal(content, start, length);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new BadCrypttextException(e);
        } catch (InvalidKeyException e) {
            throw new BadKeyException(e);
        }

    }

    /**
     * {@inheritDoc}
     * 
     * @throws BadKeyException
     *             密钥错误
     * @throws BadSignatureException
     *             签名错误
     */
    @Override
    public byte[] sign(String priKey, byte[] content, int start, int length) throws BadKeyException,
            BadSignatureException {

        // The key is read as PKCS#8.
        FactorKeyStore store = prepareKeyStore(priKey, Cipher.PRIVATE_KEY);

        // A new Signature is built on each call, already initialized for signing because this
        // store was prepared with PRIVATE_KEY.
        Signature signature = getSignature(store);
        try {
            signature.update(content, start, length);
            return signature.sign();
        } catch (SignatureException e) {
            throw new BadSignatureException(e);
        }

    }

    /**
     * {@inheritDoc}
     * 
     * @throws BadKeyException
     *             密钥错误
     * @throws BadSignatureException
     *             签名错误
     */
    @Override
    public boolean verifySign(String pubKey, byte[] sign, byte[] content, int start, int length)
            throws BadKeyException, BadSignatureException {

        // The key is read as X.509.
        FactorKeyStore store = prepareKeyStore(pubKey, Cipher.PUBLIC_KEY);
        // Built fresh and initialized with initVerify, since the store was prepared with
        // PUBLIC_KEY.
        Signature signature = getSignature(store);
        try {
            signature.update(content, start, length);
            return signature.verify(sign);
        } catch (SignatureException e) {
            throw new BadSignatureException(e);
        }

    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public Asymmetric getMetric() {
        return ASYM;
    }

    /**
     * Chooses initSign or initVerify from the store's mode; every exception here, including an
     * invalid-key failure during init, is rethrown as a RuntimeException whose message names the
     * signature algorithm.
     */
    protected Signature getSignature(FactorKeyStore store) {
        try {
            Signature signature = Signature.getInstance(SYSTEM_SIGNATURE_ALGORITHM);
            if (store.getMode() == Cipher.PRIVATE_KEY) {
                signature.initSign((PrivateKey) store.getKey());
            } else if (store.getMode() == Cipher.PUBLIC_KEY) {
                signature.initVerify((PublicKey) store.getKey());
            }
            return signature;
        } catch (Exception e) {
            throw new RuntimeException("没有找到" + SYSTEM_SIGNATURE_ALGORITHM + "的签名算法", e);
        }
    }

    /**
     * 获取当前线程的Cipher实例
     * 
     * @return Cipher
     */
    protected Cipher getCipher() {
        try {
            Cipher cipher = cipherLocal.get();
            if (null == cipher) {
                // Created on the thread's first call with a new SunJCE provider instance, so the
                // cipher always comes from that provider rather than from the installed provider
                // list.
                cipher = Cipher.getInstance(SYSTEM_CIPHER_ALGORITHM, new SunJCE());
                cipherLocal.set(cipher);
            }
            return cipher;
        } catch (Exception e) {
            throw new RuntimeException("没有找到" + SYSTEM_CIPHER_ALGORITHM + "的加密算法", e);
        }
    }

    /**
     * Lookup and put are not locked together: two threads missing the same key may both decode it,
     * and the later put replaces the earlier store.
     */
    private FactorKeyStore prepareKeyStore(String key, int mode) throws BadKeyException {
        // Only Cipher.PUBLIC_KEY selects the public map; any other mode is treated as a private
        // key.
        Map<String, FactorKeyStore> storeMap = mode == Cipher.PUBLIC_KEY ? pubKeyMap : priKeyMap;

        FactorKeyStore store = storeMap.get(key);
        try {
            if (null == store) {
                byte[] keyByte = Base64.decode(key);
                Key rsaKey;
                // Example: prepareKeyStore(k, Cipher.PUBLIC_KEY) decodes k as X.509, while
                // DECRYPT_MODE or PRIVATE_KEY both fall through to PKCS#8.
                if (mode == Cipher.PUBLIC_KEY) {
                    rsaKey = RSAKeyUtil.decodeWithX509(keyByte);
                } else {
                    rsaKey = RSAKeyUtil.decodeWithPKCS8(keyByte);
                }
                store = new FactorKeyStore(rsaKey, mode);
                storeMap.put(key, store);
            }
            return store;
        } catch (InvalidKeySpecException e) {
            throw new BadKeyException(e);
        }

    }

    /**
     * 查找Key
     * 
     * @param key
     *            key
     * @param mode
     *            Key
     * @return Key
     */
    public FactorKeyStore findKeyStore(String key, int mode) {
        // Reads the cache only; returns null for a key not yet used in an operation, without
        // decoding it.
        Map<String, FactorKeyStore> storeMap = mode == Cipher.PUBLIC_KEY ? pubKeyMap : priKeyMap;
        return storeMap.get(key);
    }

    /**
     * 清除缓存
     */
    public void clear() {
        // After clearing, the next operation with any key decodes it again.
        pubKeyMap.clear();
        priKeyMap.clear();
    }

    /**
     * Pairs a decoded key with the key-type constant it was decoded for; getSignature uses that
     * mode to pick sign or verify.
     */
    public static class FactorKeyStore {
        private String base64Src;
        private final Key key;
        private final int mode;

        public FactorKeyStore(Key key, int keyType) {
            this.key = key;
            // The result is unused; the call dereferences key, so a null key fails here at
            // construction.
            this.key.getEncoded();
            mode = keyType;
        }

        public Key getKey() {
            return key;
        }

        public int getMode() {
            return mode;
        }

    }

}
