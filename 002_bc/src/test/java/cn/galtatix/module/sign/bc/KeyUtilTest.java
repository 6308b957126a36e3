/*
 * Checks the key generation and encoding helpers by round trips. Each key is encoded to bytes,
 * Base64 or PEM text, decoded back, and must equal the original. RSA keys are also checked for
 * modulus size, SM2 keys for point, coordinate, scalar and X.509/PKCS#8 forms, and symmetric keys
 * and IVs for length, offsets into a larger buffer and randomness. Each test builds its own keys,
 * so the tests share no state.
 */
package cn.galtatix.module.sign.bc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.galtatix.module.sign.bc.std.Asymmetric;
import cn.galtatix.module.sign.bc.std.Symmetric;
import cn.galtatix.module.sign.bc.util.PemUtil;
import cn.galtatix.module.sign.bc.util.RSAKeyUtil;
import cn.galtatix.module.sign.bc.util.SM2KeyUtil;
import cn.galtatix.module.sign.bc.util.SymmetricUtil;

import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.SecretKey;

import javafx.util.Pair;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.junit.jupiter.api.Test;

class KeyUtilTest {

    @Test
    void rsaKeys() throws Exception {
        KeyPair pair = RSAKeyUtil.genKeyPair();
        // With no Asymmetric given, the modulus is 1024 bits; RSA_WITH_PADDING_256 gives 2048
        // bits, and 2048 / 8 is 256 bytes.
        assertEquals(1024, ((RSAPublicKey) pair.getPublic()).getModulus().bitLength());
        KeyPair wide = RSAKeyUtil.genKeyPair(Asymmetric.RSA_WITH_PADDING_256);
        assertEquals(2048, ((RSAPublicKey) wide.getPublic()).getModulus().bitLength());

        // Public keys come back through X.509 and private keys through PKCS#8; raw bytes and
        // Base64 text go through the same decoders.
        assertEquals(pair.getPublic(), RSAKeyUtil.decodeWithX509(RSAKeyUtil.encodeWithKey(pair.getPublic())));
        assertEquals(pair.getPrivate(), RSAKeyUtil.decodeWithPKCS8(RSAKeyUtil.encodeWithKey(pair.getPrivate())));
        assertEquals(pair.getPublic(), RSAKeyUtil.decodeWithX509(RSAKeyUtil.encodeStrWithKey(pair.getPublic())));
        // PEM text, its body broken into lines
        assertEquals(pair.getPublic(), RSAKeyUtil.decodeWithX509(PemUtil.format(pair.getPublic())));
        assertEquals(pair.getPrivate(), RSAKeyUtil.decodeWithPKCS8(PemUtil.format(pair.getPrivate())));

        // genKeyForBase64 returns the public key as the pair's key and the private key as its
        // value; equal moduli show both halves come from one key pair.
        Pair<String, String> keys = RSAKeyUtil.genKeyForBase64();
        RSAPublicKey pub = RSAKeyUtil.decodeWithX509(keys.getKey());
        RSAPrivateKey pri = RSAKeyUtil.decodeWithPKCS8(keys.getValue());
        assertEquals(pub.getModulus(), pri.getModulus());
    }

    @Test
    void rsaKeysRefuseSm2Asymmetric() {
        // An SM2 constant, with or without padding, is refused with IllegalArgumentException
        // instead of yielding a key.
        assertThrows(IllegalArgumentException.class, () -> RSAKeyUtil.genKeyPair(Asymmetric.SM2));
        assertThrows(IllegalArgumentException.class, () -> RSAKeyUtil.genKeyPair(Asymmetric.SM2_WITH_PADDING_128));
    }

    @Test
    void sm2KeyEncodings() throws Exception {
        KeyPair pair = SM2KeyUtil.genKeyPair();
        BCECPublicKey pub = (BCECPublicKey) pair.getPublic();
        BCECPrivateKey pri = (BCECPrivateKey) pair.getPrivate();

        // 65 bytes is the uncompressed point form: one prefix byte, then the 32-byte X and the
        // 32-byte Y of the 256-bit curve.
        assertEquals(65, SM2KeyUtil.encodeWithPoint(pub).length);
        assertEquals(pub, SM2KeyUtil.decodeWithPoint(SM2KeyUtil.encodeWithPoint(pub)));
        assertEquals(pub, SM2KeyUtil.decodeWithPoint(SM2KeyUtil.encodeStrWithPoint(pub)));
        // Both coordinate forms, the ...64 getters and the plain ones, must rebuild an equal
        // public key through fromXY.
        assertEquals(pub, SM2KeyUtil.fromXY(SM2KeyUtil.getX64(pub), SM2KeyUtil.getY64(pub)));
        assertEquals(pub, SM2KeyUtil.fromXY(SM2KeyUtil.getX(pub), SM2KeyUtil.getY(pub)));
        // After the BigInteger round trip only the private scalar d is compared, not the whole key
        // object.
        assertEquals(pri.getD(), SM2KeyUtil.decodeWithBigInteger(SM2KeyUtil.encodeWithBigInteger(pri)).getD());
        assertEquals(pri.getD(), SM2KeyUtil.decodeWithBigInteger(SM2KeyUtil.encodeStrWithBigInteger(pri)).getD());
        assertEquals(pub, SM2KeyUtil.decodeWithX509(SM2KeyUtil.encodeWithKey(pub)));
        assertEquals(pri, SM2KeyUtil.decodeWithPKCS8(SM2KeyUtil.encodeWithKey(pri)));
        assertEquals(pub, SM2KeyUtil.decodeWithX509(SM2KeyUtil.encodeStrWithKey(pub)));
        assertEquals(pub, SM2KeyUtil.decodeWithX509(PemUtil.format(pub)));
        assertEquals(pri, SM2KeyUtil.decodeWithPKCS8(PemUtil.format(pri)));
    }

    @Test
    void symmetricKeysAndIvs() {
        SecretKey aes = SymmetricUtil.genKey(Symmetric.AES);
        SecretKey sm4 = SymmetricUtil.genKey(Symmetric.SM4);
        assertEquals("AES", aes.getAlgorithm());
        assertEquals("SM4", sm4.getAlgorithm());
        // SM4 keys are 128 bits, so there are 16 encoded bytes.
        assertEquals(16, sm4.getEncoded().length);

        assertEquals(sm4, SymmetricUtil.decodeWithKey(SymmetricUtil.encodeStrWithKey(sm4), Symmetric.SM4));
        assertEquals(aes, SymmetricUtil.decodeWithKey(SymmetricUtil.encodeWithKey(aes), Symmetric.AES));
        // The key sits at offset 8 of a 40-byte buffer with zeros on both sides (bytes 0-7 and
        // 24-39). A parser that ignored the offset or the length would read zeros and fail the
        // equality.
        byte[] block = new byte[40];
        System.arraycopy(sm4.getEncoded(), 0, block, 8, 16);
        assertEquals(sm4, SymmetricUtil.parseKey(block, 8, 16, Symmetric.SM4));
        // parseIv reads the same 16 bytes as an IV, so its bytes equal the key bytes.
        assertArrayEquals(sm4.getEncoded(), SymmetricUtil.parseIv(block, 8, 16).getIV());

        assertEquals(16, SymmetricUtil.randomIv().getIV().length);
        Set<Byte> ivBytes = new HashSet<>();
        // 64 IVs of 16 bytes give 1024 sampled bytes, plenty to show more than 27 distinct values
        // when the bytes are uniform.
        for (int i = 0; i < 64; i++) {
            for (byte b : SymmetricUtil.randomIv().getIV()) {
                ivBytes.add(b);
            }
        }
        // IV bytes take any of the 256 values, not only the 27 characters of randomString
        assertTrue(ivBytes.size() > 27, "IV bytes take " + ivBytes.size() + " values");
        String random = SymmetricUtil.randomString(64);
        assertEquals(64, random.length());
        // The string keeps the requested length and uses only hex digits and the symbols / = + _
        // -.
        assertTrue(random.matches("[0-9a-fA-F/=+_-]+"), random);
    }

}
