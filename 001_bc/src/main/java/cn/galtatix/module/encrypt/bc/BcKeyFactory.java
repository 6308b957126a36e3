/*
 * Creates, parses and rebuilds SM2 and SM4 keys on the BouncyCastle provider, with every SM2 key
 * bound to the sm2p256v1 curve. The curve parameters are loaded once into static fields, so
 * generated key pairs, raw-point public keys and rebuilt private keys all share the same curve
 * data. Randomness comes from the per-thread generator in LocalSecureRandom, and checked provider
 * errors are rethrown as EncryptException.
 */
package cn.galtatix.module.encrypt.bc;

import cn.galtatix.module.encrypt.IKeyFactory;
import cn.galtatix.module.encrypt.bc.bean.SM2PrivateKey;
import cn.galtatix.module.encrypt.exception.EncryptException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.KeyFactorySpi;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;
import org.bouncycastle.math.ec.ECPoint;

/**
 * 基于{@link BouncyCastleProvider}实现的密钥工厂
 */
public class BcKeyFactory implements IKeyFactory {

    public static final X9ECParameters ecParameters = GMNamedCurves.getByName("sm2p256v1");

    public static final ECDomainParameters DOMAIN_PARAMS = new ECDomainParameters(ecParameters);

    /**
     * JCA-style spec built from the same curve, generator and order as DOMAIN_PARAMS; genSm2Key
     * and constructSm2PublicKey both use it, so their keys carry the named curve.
     */
    public static final ECNamedCurveSpec sm2Spec = new ECNamedCurveSpec(
        GMObjectIdentifiers.sm2p256v1.toString(),
        ecParameters.getCurve(),
        ecParameters.getG(),
        ecParameters.getN()
    );

    public static final BcKeyFactory KEY_FACTORY = new BcKeyFactory();

    public KeyPair genSm2Key() {
        KeyPairGenerator kg = BcProvider.BC_PROVIDER.getKeyPairGenerator("EC");
        try {
            // Binds the generator to sm2p256v1 rather than the provider's default EC curve.
            kg.initialize(sm2Spec, LocalSecureRandom.get());
        } catch (InvalidAlgorithmParameterException e) {
            throw new EncryptException(e);
        }
        return kg.generateKeyPair();
    }

    public PublicKey parseSm2PublicKey(byte[] publicKey) {
        KeyFactory keyFactory = BcProvider.BC_PROVIDER.getKeyFactory("EC");
        try {
            // Expects the X.509 SubjectPublicKeyInfo encoding; malformed bytes surface as
            // EncryptException.
            return keyFactory.generatePublic(new X509EncodedKeySpec(publicKey));
        } catch (InvalidKeySpecException e) {
            throw new EncryptException(e);
        }
    }

    public PrivateKey parseSm2PrivateKey(byte[] privateKey) {
        PrivateKeyInfo info = PrivateKeyInfo.getInstance(privateKey);
        // The private-key field of the PKCS#8 wrapper is itself parsed as an SM2PrivateKey. Its
        // value, public key and parameters are then re-encoded as a SEC1 ECPrivateKey, whose order
        // size comes from the curve and is 256 bits for sm2p256v1.
        SM2PrivateKey key = SM2PrivateKey.getInstance(info.getPrivateKey().getOctets());
        ECPrivateKey ecKey = new ECPrivateKey(
            DOMAIN_PARAMS.getCurve().getOrder().bitLength(),
            key.getKey(), key.getPublicKey(),
            key.getParametersObject()
        );
        KeyFactorySpi keyFactorySpi = new KeyFactorySpi.EC();
        try {
            // Keeps the original algorithm identifier and attributes, so only the inner key
            // structure changes.
            PrivateKeyInfo keyInfo = new PrivateKeyInfo(info.getPrivateKeyAlgorithm(), ecKey, info.getAttributes(), null);
            return keyFactorySpi.generatePrivate(keyInfo);
        } catch (IOException e) {
            throw new EncryptException(e);
        }
    }

    public PublicKey constructSm2PublicKey(byte[] publicKey) {
        // Takes the bare X and Y coordinates and prefixes the SEC1 uncompressed-point marker 0x04,
        // so a 64-byte input becomes a 65-byte encoding.
        byte[] encodedPubKey = new byte[1 + publicKey.length];
        encodedPubKey[0] = 0x4;
        System.arraycopy(publicKey, 0, encodedPubKey, 1, publicKey.length);
        ECPoint point = ecParameters.getCurve().decodePoint(encodedPubKey);
        ECPublicKeyParameters parameters = new ECPublicKeyParameters(point, DOMAIN_PARAMS);
        return new BCECPublicKey("EC", parameters, sm2Spec, BouncyCastleProvider.CONFIGURATION);
    }

    public Key genSm4Key() {
        KeyGenerator kg = BcProvider.BC_PROVIDER.getKeyGenerator("SM4");
        // Keys are always 128 bits, that is 16 bytes.
        kg.init(128, LocalSecureRandom.get());
        return kg.generateKey();
    }

    public IvParameterSpec genSm4Iv() {
        // Uses the 16 random bytes of a fresh SM4 key as the IV material handed to parseIv, which
        // matches the SM4 block size.
        return parseIv(genSm4Key().getEncoded());
    }

}
