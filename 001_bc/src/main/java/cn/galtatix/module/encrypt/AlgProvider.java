/*
 * Wraps one JCA Provider so that every Cipher, Signature, MessageDigest, KeyPairGenerator,
 * KeyFactory and KeyGenerator this class returns comes from that provider, named explicitly in
 * each getInstance call. Each getter hands a lambda to the shared get helper, which turns checked
 * lookup failures into the unchecked EncryptException.
 */
package cn.galtatix.module.encrypt;

import cn.galtatix.module.encrypt.exception.EncryptException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * 从指定{@link Provider}获取算法实例
 */
public class AlgProvider {

    /**
     * Passed to every getInstance call; the class holds no other state.
     */
    public final Provider provider;

    public AlgProvider(Provider provider) {
        this.provider = provider;
    }

    public Cipher getCipher(String algorithm) {
        return get(() -> Cipher.getInstance(algorithm, provider));
    }

    public Signature getSignature(String algorithm) {
        return get(() -> Signature.getInstance(algorithm, provider));
    }

    public MessageDigest getMessageDigest(String algorithm) {
        return get(() -> MessageDigest.getInstance(algorithm, provider));
    }

    public KeyPairGenerator getKeyPairGenerator(String algorithm) {
        return get(() -> KeyPairGenerator.getInstance(algorithm, provider));
    }

    public KeyFactory getKeyFactory(String algorithm) {
        return get(() -> KeyFactory.getInstance(algorithm, provider));
    }

    public KeyGenerator getKeyGenerator(String algorithm) {
        return get(() -> KeyGenerator.getInstance(algorithm, provider));
    }

    /**
     * Runs the lookup and rethrows any GeneralSecurityException, such as NoSuchAlgorithmException
     * for an unknown name, as EncryptException with the original as cause, so callers need no
     * throws clause.
     */
    private static <T> T get(Lookup<T> lookup) {
        try {
            return lookup.get();
        } catch (GeneralSecurityException e) {
            throw new EncryptException(e);
        }
    }

    /**
     * Like a Supplier, but may throw the checked exceptions that the getInstance factories
     * declare.
     */
    private interface Lookup<T> {
        T get() throws GeneralSecurityException;
    }

}
