/*
 * Builds SM2 keys on the sm2p256v1 curve and converts them between key objects and byte or Base64
 * forms. A static block resolves the curve parameters once and prepares one key pair generator and
 * one key factory from the shared provider, and every method reuses them. Public keys travel as a
 * raw curve point, as separate X and Y coordinates, or as X.509 bytes, while private keys travel
 * as the scalar d or as PKCS#8 bytes. Each decode method rebuilds the key through the key factory
 * with the SM2 spec, so the encode and decode methods for one form round-trip.
 */
package cn.galtatix.module.sign.bc.util;

import cn.galtatix.module.sign.bc.std.BCConstant;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;
import org.bouncycastle.math.ec.ECCurve;

/**
 * SM2 的密钥对工具类，提供{@link KeyFactory}
 *
 */
public class SM2KeyUtil {
    private static final X9ECParameters ecParameters;
    private static final ECNamedCurveSpec sm2Spec;
    private static final BouncyCastleProvider bcProvider;
    private static final KeyPairGenerator keyGenerator;
    private static final KeyFactory keyFactory;
    private static final ECCurve curve;

    static {
        try {
            // The named curve supplies the field, the generator G and the order N, which the spec
            // below wraps for the JCA API.
            ecParameters = GMNamedCurves.getByName("sm2p256v1");
            sm2Spec = new ECNamedCurveSpec(GMObjectIdentifiers.sm2p256v1.toString(), ecParameters.getCurve(), ecParameters.getG(), ecParameters.getN());
            bcProvider = BCConstant.bcProvider;
            keyGenerator = KeyPairGenerator.getInstance("EC", bcProvider);
            // Initialising with the SM2 spec fixes the curve for every pair that genKeyPair
            // returns.
            keyGenerator.initialize(sm2Spec, new SecureRandom());
            keyFactory = KeyFactory.getInstance("EC", bcProvider);
            curve = ecParameters.getCurve();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            // Any failure here aborts class initialisation, so no method of this class can run
            // afterwards.
            throw new RuntimeException("无法提供SM2算法", e);
        }
    }

    /**
     * 生成sm2公私钥对
     *
     * @return KeyPair
     */
    public static KeyPair genKeyPair() {
        return keyGenerator.generateKeyPair();
    }

    public static byte[] encodeWithPoint(BCECPublicKey pub) {
        // Uncompressed SEC 1 encoding is one 0x04 byte followed by a 32-byte X and a 32-byte Y,
        // which makes 65 bytes in all for this 256-bit curve.
        return pub.getQ().getEncoded(false);
    }

    public static BCECPublicKey decodeWithPoint(byte[] data) throws InvalidKeySpecException {
        // decodePoint accepts the encoding that encodeWithPoint writes and rejects bytes that do
        // not form a point on the curve. EC5Util turns the BC point into the java.security form
        // that ECPublicKeySpec needs.
        ECPoint point = EC5Util.convertPoint(curve.decodePoint(data));
        return (BCECPublicKey) keyFactory.generatePublic(new ECPublicKeySpec(point, sm2Spec));
    }

    public static String encodeStrWithPoint(BCECPublicKey pub) {
        return Base64.encode(encodeWithPoint(pub));
    }

    public static BCECPublicKey decodeWithPoint(String base64) throws InvalidKeySpecException {
        return decodeWithPoint(Base64.decode(base64));
    }

    public static String getX64(BCECPublicKey pub) {
        // The field element encoding is fixed-length big-endian, 32 bytes here, so leading zero
        // bytes are kept.
        return Base64.encode(pub.getQ().getXCoord().getEncoded());
    }

    public static String getY64(BCECPublicKey pub) {
        return Base64.encode(pub.getQ().getYCoord().getEncoded());
    }

    /**
     * 通过x坐标和y坐标生成公钥，sm2公钥的本质是一个{@link ECPoint}对象，是椭圆上的一个点
     */
    public static BCECPublicKey fromXY(String x64, String y64) throws InvalidKeySpecException {
        return fromXY(Base64.decode(x64), Base64.decode(y64));
    }

    public static byte[] getX(BCECPublicKey pub) {
        return pub.getQ().getXCoord().getEncoded();
    }

    public static byte[] getY(BCECPublicKey pub) {
        return pub.getQ().getYCoord().getEncoded();
    }

    /**
     * 通过x坐标和y坐标生成公钥，sm2公钥的本质是一个{@link ECPoint}对象，是椭圆上的一个点
     */
    public static BCECPublicKey fromXY(byte[] x, byte[] y) throws InvalidKeySpecException {
        // Coordinates are read as unsigned big-endian, so the fixed 32-byte form from getX/getY
        // and a shorter form without leading zeros give the same point.
        ECPoint point = EC5Util.convertPoint(curve.createPoint(new BigInteger(1, x), new BigInteger(1, y)));
        return (BCECPublicKey) keyFactory.generatePublic(new ECPublicKeySpec(point, sm2Spec));
    }

    /**
     * 将私钥的{@link BigInteger}数据，编码成byte数组，sm2私钥是一个大数，所以可以用此方法编码
     */
    public static byte[] encodeWithBigInteger(BCECPrivateKey pri) {
        // toByteArray is signed two's complement and has no fixed length. A d whose top bit is set
        // gives 33 bytes with a leading 0x00, and a d below 2^248 gives 31 bytes or fewer.
        return pri.getD().toByteArray();
    }

    public static BCECPrivateKey decodeWithBigInteger(byte[] data) throws InvalidKeySpecException {
        // Reading the bytes as unsigned undoes either length change from encodeWithBigInteger. A
        // 33-byte input that starts with 0x00 yields the same d as its 32-byte form.
        return (BCECPrivateKey) keyFactory.generatePrivate(new ECPrivateKeySpec(new BigInteger(1, data), sm2Spec));
    }

    public static String encodeStrWithBigInteger(BCECPrivateKey pri) {
        return Base64.encode(encodeWithBigInteger(pri));
    }

    public static BCECPrivateKey decodeWithBigInteger(String base64) throws InvalidKeySpecException {
        return decodeWithBigInteger(Base64.decode(base64));
    }

    public static byte[] encodeWithKey(Key key) {
        // For the keys built here, getEncoded yields X.509 SubjectPublicKeyInfo for a public key
        // and PKCS#8 for a private key, the forms that decodeWithX509 and decodeWithPKCS8 read.
        return key.getEncoded();
    }

    public static BCECPublicKey decodeWithX509(byte[] data) throws InvalidKeySpecException {
        return (BCECPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(data));
    }

    public static BCECPrivateKey decodeWithPKCS8(byte[] data) throws InvalidKeySpecException {
        return (BCECPrivateKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(data));
    }

    public static String encodeStrWithKey(Key key) {
        return Base64.encode(encodeWithKey(key));
    }

    /**
     * 将sm2公钥的pem格式，转换成{@link BCECPublicKey}
     *
     * @param base64 sm2公钥的pem格式
     */
    public static BCECPublicKey decodeWithX509(String base64) throws InvalidKeySpecException {
        // The regex removes each -----BEGIN/END ...----- marker. Because . does not match line
        // breaks, markers on separate lines are removed one at a time and the Base64 body between
        // them stays.
        return decodeWithX509(Base64.decode(base64.replaceAll("-----.*-----", "")));
    }

    /**
     * 将sm2私钥的pem格式，转换成{@link BCECPrivateKey}
     *
     * @param base64 sm2私钥的pem格式
     */
    public static BCECPrivateKey decodeWithPKCS8(String base64) throws InvalidKeySpecException {
        // This applies the same marker stripping as decodeWithX509, here to a PKCS#8 private key
        // PEM.
        return decodeWithPKCS8(Base64.decode(base64.replaceAll("-----.*-----", "")));
    }
}
