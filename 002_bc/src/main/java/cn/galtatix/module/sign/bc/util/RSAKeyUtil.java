/*
 * Converts RSA keys between JCA objects, encoded bytes and Base64 text, and generates RSA key
 * pairs. The decode methods share one static KeyFactory created in the static block. The String
 * overloads strip PEM armor lines, decode the Base64 and hand the bytes to the byte[] overloads.
 * Output of encodeWithKey or encodeStrWithKey on a public key feeds decodeWithX509, and on a
 * private key it feeds decodeWithPKCS8.
 */
package cn.galtatix.module.sign.bc.util;

import cn.galtatix.module.sign.bc.std.Asymmetric;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javafx.util.Pair;

public class RSAKeyUtil {

    //选择密钥长度为1024
    public static final int MODE_LENGTH = 1024;

    //定义加密方式为RSA
    private static final String ALGORITHM = "RSA";
    /**
     * Created once when the class loads. If RSA is unavailable, the RuntimeException from the
     * static block surfaces as ExceptionInInitializerError and the class cannot be used.
     */
    private static final KeyFactory keyFactory;

    static {
        try {
            keyFactory = KeyFactory.getInstance(ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("no ALGORITHM for '" + RSAKeyUtil.ALGORITHM + "'");
        }
    }

    /**
     * 使用生成的key进行编码
     *
     * @param key 密钥
     * @return 被编码的byte数组
     */
    public static byte[] encodeWithKey(Key key) {
        // For RSA keys, public keys encode as X.509 SubjectPublicKeyInfo and private keys as
        // PKCS#8. A key that supports no encoding returns null.
        return key.getEncoded();
    }

    /**
     * 已获取X509格式解码公钥
     *
     * @param pubKeyData 字节码new X509EncodedKeySpec
     * @return 公钥
     */
    public static RSAPublicKey decodeWithX509(byte[] pubKeyData) throws InvalidKeySpecException {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(pubKeyData);
        // Bytes that are not a valid X.509 key spec throw InvalidKeySpecException. The cast relies
        // on an RSA KeyFactory yielding RSA keys.
        return (RSAPublicKey) keyFactory.generatePublic(spec);
    }

    /**
     * 已获取PKCS8格式解码私钥
     *
     * @param priKeyData 字节码new PKCS8EncodedKeySpec
     * @return 私钥
     */
    public static RSAPrivateKey decodeWithPKCS8(byte[] priKeyData) throws InvalidKeySpecException {
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(priKeyData);
        return (RSAPrivateKey) keyFactory.generatePrivate(spec);
    }

    /**
     * 已获取密钥经过Base64后的字符串编码数据
     *
     * @param key 密钥
     * @return 用于输出的key字符串
     */
    public static String encodeStrWithKey(Key key) {
        return Base64.encode(encodeWithKey(key));
    }

    /**
     * 已获取密钥的base64,转化为Java的秘钥
     *
     * @param base64 密钥data的base64
     */
    public static RSAPublicKey decodeWithX509(String base64) throws InvalidKeySpecException {
        // The dot stops at line breaks, so the pattern removes each -----BEGIN ...----- and
        // -----END ...----- line on its own and leaves the newlines. The input is expected to keep
        // the armor lines on lines of their own, apart from the Base64 body.
        return RSAKeyUtil.decodeWithX509(Base64.decode(base64.replaceAll("-----.*-----", "")));
    }

    /**
     * PKCS8格式
     * 已获取密钥的base64,转化为Java的秘钥
     *
     * @param base64 密钥data的base64
     */
    public static RSAPrivateKey decodeWithPKCS8(String base64) throws InvalidKeySpecException {
        return RSAKeyUtil.decodeWithPKCS8(Base64.decode(base64.replaceAll("-----.*-----", "")));
    }

    /**
     * 获取RSA秘钥对
     * @return  KeyPair
     */
    public static KeyPair genKeyPair(){
        // Uses a fixed 1024-bit modulus from MODE_LENGTH and a fresh SecureRandom on each call.
        KeyPair keyPair;
        try {
            // 创建密钥对的加密随机数
            SecureRandom secureRandom = new SecureRandom();
            // 实例化密钥生成器
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM);
            // 初始化密钥生成器
            keyPairGenerator.initialize(RSAKeyUtil.MODE_LENGTH, secureRandom);
            // 生成密钥对
            keyPair = keyPairGenerator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("no ALGORITHM for '" + RSAKeyUtil.ALGORITHM + "'");
        }
        return keyPair;
    }

    /**
     * 根据权重获取RSA秘钥对
     * @return  KeyPair
     */
    public static KeyPair genKeyPair(Asymmetric metric){
        // Any metric whose name starts with RSA passes. The key size in bits is getPadding() times
        // eight, so a padding of 256 gives a 2048-bit key.
        if (!metric.toString().startsWith("RSA")){
            throw new IllegalArgumentException("only accept RSA's metric");
        }

        KeyPair keyPair;
        try {
            // 创建密钥对的加密随机数
            SecureRandom secureRandom = new SecureRandom();
            // 实例化密钥生成器
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM);
            // 初始化密钥生成器
            keyPairGenerator.initialize(metric.getPadding() * 8, secureRandom);
            // 生成密钥对
            keyPair = keyPairGenerator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("no ALGORITHM for '" + RSAKeyUtil.ALGORITHM + "'");
        }
        return keyPair;
    }

    /**
     * 获取密钥 <br>
     * for example: <br>
     * Pair<String, String> keys = RSAKeyUtil.genKeyForBase64(); <br>
     * String publicKey = keys.getKey(); <br>
     * String privateKey = keys.getValue(); <br>
     *
     * @return <公钥，私钥>
     */
    public static Pair<String, String> genKeyForBase64() {
        // The pair holds the X.509 public key first and the PKCS#8 private key second, and
        // decodeWithX509(String) and decodeWithPKCS8(String) read them back.
        KeyPair keyPair = RSAKeyUtil.genKeyPair();
        String pubKey = Base64.encode(keyPair.getPublic().getEncoded());
        String priKey = Base64.encode(keyPair.getPrivate().getEncoded());
        return new Pair<>(pubKey, priKey);
    }
}
