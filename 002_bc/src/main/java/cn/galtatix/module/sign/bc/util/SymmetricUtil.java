/*
 * Creates, encodes and decodes AES and SM4 secret keys and IVs, and draws random IVs and random
 * strings. Key generation goes through two generator holders, each filled by a lambda that takes a
 * key size and the random source from LocalSecureRandom. SM4 comes from the shared provider, and
 * AES comes from the default providers. A Symmetric type picks the algorithm name: SM4 is the only
 * special case, and every other type is treated as AES.
 */
package cn.galtatix.module.sign.bc.util;

import cn.galtatix.module.sign.bc.LocalSecureRandom;
import cn.galtatix.module.sign.bc.ThreadLocalApply;
import cn.galtatix.module.sign.bc.std.BCConstant;
import cn.galtatix.module.sign.bc.std.Symmetric;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * 实现aes key和iv的简单编码和解码
 *
 */
public class SymmetricUtil {
    public static final int IV_SIZE = 16;
    public static final String AES_ALGORITHM = "AES";
    public static final String SM4_ALGORITHM = "SM4";
    private static final ThreadLocalApply<Integer, KeyGenerator> aesGen = new ThreadLocalApply<>(
            keySize -> {
                try {
                    KeyGenerator aesGenerator = KeyGenerator.getInstance(AES_ALGORITHM);
                    aesGenerator.init(keySize, LocalSecureRandom.getSR());
                    return aesGenerator;
                } catch (NoSuchAlgorithmException e) {
                    throw new RuntimeException("无法提供" + AES_ALGORITHM + "算法");
                }
            }
    );

    private static final ThreadLocalApply<Integer, KeyGenerator> sm4Gen = new ThreadLocalApply<>(
            keySize -> {
                try {
                    // The SM4 generator is looked up in the shared provider, while the AES
                    // generator above uses the default providers.
                    KeyGenerator sm4Generator = KeyGenerator.getInstance(SM4_ALGORITHM, BCConstant.bcProvider);
                    sm4Generator.init(keySize, LocalSecureRandom.getSR());
                    return sm4Generator;
                } catch (NoSuchAlgorithmException e) {
                    throw new RuntimeException("无法提供" + SM4_ALGORITHM + "算法", e);
                }
            }
    );

    /**
     * 按类型生成对称密钥
     *
     * @return 对称密钥
     */
    public static SecretKey genKey(Symmetric type) {
        if (type == Symmetric.SM4) {
            return sm4Gen.get(type.getKeyBit()).generateKey();
        }
        // Any type other than SM4 falls through to AES, and a null type reaches getKeyBit and
        // throws NullPointerException.
        return aesGen.get(type.getKeyBit()).generateKey();
    }

    public static byte[] encodeWithKey(Key key) {
        return key.getEncoded();
    }

    /**
     * 解码byte为对称秘钥
     *
     * @param data byte数据编码
     * @param type 类型
     */
    public static SecretKey decodeWithKey(byte[] data, int from, int len, Symmetric type) {
        // SecretKeySpec copies len bytes starting at from, and it throws IllegalArgumentException
        // when data holds fewer than from+len bytes.
        return new SecretKeySpec(data, from, len, getAlgorithm(type));
    }

    /**
     * 解码byte为对称秘钥
     *
     * @param data byte数据编码
     * @param type 类型
     */
    public static SecretKey decodeWithKey(byte[] data, Symmetric type) {
        return decodeWithKey(data, 0, data.length, type);
    }

    public static String encodeStrWithKey(Key key) {
        return Base64.encode(encodeWithKey(key));
    }

    /**
     * 直接解析字节，尽管aes，sm4的key和iv，一般都能转成utf-8字符，但是仍然不建议使用string和之后的转bytes方法
     *
     * @param bytes  秘钥或者iv的byte[]
     * @param start  起始位置
     * @param length 待读取长度
     * @param type   Symmetric类型
     * @return 对称密钥
     */
    public static SecretKey parseKey(byte[] bytes, int start, int length, Symmetric type) {
        // This builds the same key as decodeWithKey. The length must match the algorithm's key
        // size before a cipher accepts the key, for example 16 bytes for AES-128.
        return new SecretKeySpec(bytes, start, length, getAlgorithm(type));
    }

    public static IvParameterSpec parseIv(byte[] bytes, int start, int length) {
        // The range is copied, so later changes to bytes do not affect the returned spec.
        return new IvParameterSpec(bytes, start, length);
    }

    public static IvParameterSpec randomIv() {
        // 16 random bytes, the IV size that AES and SM4 use
        byte[] iv = new byte[IV_SIZE];
        LocalSecureRandom.getSR().nextBytes(iv);
        return parseIv(iv, 0, IV_SIZE);
    }

    public static String randomString(int length) {
        // With start and end both 0 and a character array given, every character is drawn from
        // these 27 symbols, so each position carries about 4.75 bits. A length of 0 gives an empty
        // string.
        return RandomStringUtils.random(length, 0, 0, false, false,
                "1234567890abcdefABCDEF-/=+_".toCharArray(), LocalSecureRandom.getSR());
    }

    /**
     * 使用base64方式解码为对称密钥
     *
     * @param base64 密钥的base64编码
     * @param type   对称类型
     */
    public static SecretKey decodeWithKey(String base64, Symmetric type) {
        return decodeWithKey(Base64.decode(base64), type);
    }

    private static String getAlgorithm(Symmetric type) {
        // A null type or any type other than SM4 yields "AES".
        return type == Symmetric.SM4 ? SM4_ALGORITHM : AES_ALGORITHM;
    }
}
