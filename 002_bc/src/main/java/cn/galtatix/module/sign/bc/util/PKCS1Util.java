package cn.galtatix.module.sign.bc.util;

import cn.galtatix.module.sign.bc.std.BCConstant;

import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * JavaToPKCS1工具
 */
public class PKCS1Util {

    /**
     * 根据PKCS1格式的私钥文件获取对应的PrivateKey
     * @param path  文件路径
     * @return  PrivateKey
     * @throws IOException  IO异常
     */
    public static PrivateKey fromPem(String path) throws IOException,InvalidKeyException{
        // The file must hold a PEM key pair block; the FileReader uses the platform default
        // charset.
        try (PEMParser pemParser = new PEMParser(new FileReader(path))) {
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider(BCConstant.bcProvider);
            Object object = pemParser.readObject();
            // An empty file or any other PEM object type, such as a PKCS#8 key, is no PKCS#1 key.
            if (!(object instanceof PEMKeyPair)){
                throw new InvalidKeyException("not PCKS1-type key");
            }

            KeyPair kp = converter.getKeyPair((PEMKeyPair)object);

            return kp.getPrivate();
        }
    }

    /**
     * 根据PKCS1格式的base64文本获取对应的PrivateKey(已自动填充起止行)
     * @param base64    base64字符串
     * @return  PrivateKey
     * @throws IOException  IO异常
     */
    public static PrivateKey fromBase64(String base64) throws IOException, InvalidKeyException {
        // The key is written to a temporary file of this call's own and read back; the file is
        // deleted once read.
        Path temp = Files.createTempFile("pkcs1", ".pem");
        try {
            PemUtil.save(base64,temp.toString(),false);
            try (PEMParser pemParser = new PEMParser(new FileReader(temp.toFile()))) {
                JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider(BCConstant.bcProvider);
                Object object = pemParser.readObject();
                if (null == object){
                    throw new InvalidKeyException("not PCKS1-type key");
                }

                KeyPair kp = converter.getKeyPair((PEMKeyPair)object);

                // Prints the public key to standard output on every call.
                System.out.println(kp.getPublic());

                return kp.getPrivate();
            }
        } finally {
            Files.delete(temp);
        }
    }

    /**
     * 将PKCS1格式的私钥字节数组转换为PrivateKey
     * @param data  原始的字节数组
     * @return      PrivateKey
     */
    public static PrivateKey fromBytes(byte[] data) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        // Expects a bare PKCS#1 RSAPrivateKey sequence, not a PKCS#8 wrapper.
        RSAPrivateKey asn1PriKey = RSAPrivateKey.getInstance(ASN1Sequence.fromByteArray(data));
        // Only modulus and private exponent are kept, so the CRT parameters in the input are not
        // carried into the result.
        RSAPrivateKeySpec rsaPriKeySpec = new RSAPrivateKeySpec(asn1PriKey.getModulus(),asn1PriKey.getPrivateExponent());
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(rsaPriKeySpec);
    }

    /**
     * JavaPrivateKey转换到PCKS1
     * @param pkcs8Key  源秘钥
     * @return      目标秘钥
     * @throws IOException  IO异常
     * @throws InvalidKeySpecException      RSAKeySpec异常
     * @throws NoSuchAlgorithmException     算法提供异常
     */
    public static PrivateKey fromPKCS8(PrivateKey pkcs8Key) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {
        byte[] pkcs8data = pkcs8Key.getEncoded();

        // Unwraps the PKCS#8 structure to its inner PKCS#1 key; only RSA keys give bytes that
        // fromBytes can read.
        PrivateKeyInfo pkInfo = PrivateKeyInfo.getInstance(pkcs8data);
        ASN1Encodable encodable = pkInfo.parsePrivateKey();
        ASN1Primitive primitive = encodable.toASN1Primitive();
        byte[] data = primitive.getEncoded();
        return fromBytes(data);
    }
}
