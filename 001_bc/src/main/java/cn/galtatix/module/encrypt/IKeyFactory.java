/*
 * Declares how SM2 key pairs and SM4 keys and IVs are made or rebuilt from bytes, for
 * implementations to supply. Only the two default methods have bodies: they wrap the given bytes
 * in JCA spec objects without checking their length, tagging the key with the algorithm name SM4.
 */
package cn.galtatix.module.encrypt;

import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SM2、SM4密钥的生成与解析
 */
public interface IKeyFactory {

    KeyPair genSm2Key();

    /**
     * 解析X.509编码的SM2公钥
     */
    PublicKey parseSm2PublicKey(byte[] publicKey);

    /**
     * 解析PKCS#8编码的SM2私钥
     */
    PrivateKey parseSm2PrivateKey(byte[] privateKey);

    /**
     * 由64字节的X‖Y构造SM2公钥
     */
    PublicKey constructSm2PublicKey(byte[] publicKey);

    Key genSm4Key();

    IvParameterSpec genSm4Iv();

    default IvParameterSpec parseIv(byte[] iv) {
        return new IvParameterSpec(iv);
    }

    default Key parseSm4Key(byte[] key) {
        return new SecretKeySpec(key, "SM4");
    }

}
