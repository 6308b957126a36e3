/*
 * Exercises the Bouncy Castle-backed SM2, SM3 and SM4 classes end to end. It covers key parsing
 * and rebuilding, DER and raw layouts of ciphertext and signatures, envelope round trips, and a
 * published SM3 vector. It also checks that wrong keys and altered ciphertext surface as
 * BadKeyException and BadTextException. JUnit creates one instance per test method by default, so
 * each test gets its own SM2 key pair.
 */
package cn.galtatix.module.encrypt.bc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.galtatix.module.encrypt.bc.bean.SM2EncData;
import cn.galtatix.module.encrypt.bc.bean.Sm2Envelop;
import cn.galtatix.module.encrypt.bc.bean.Sm2SignData;
import cn.galtatix.module.encrypt.enums.CipherMode;
import cn.galtatix.module.encrypt.exception.BadKeyException;
import cn.galtatix.module.encrypt.exception.BadTextException;
import cn.galtatix.module.encrypt.exception.EncryptException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.junit.jupiter.api.Test;

class BcCryptoTest {

    private static final BcKeyFactory FACTORY = BcKeyFactory.KEY_FACTORY;

    /**
     * 18 bytes in UTF-8: 2 three-byte Chinese characters, a space and 11 ASCII characters. This
     * length fixes the expected raw ciphertext size.
     */
    private static final byte[] TEXT = "国密 SM2/SM3/SM4".getBytes(StandardCharsets.UTF_8);

    private final KeyPair keys = FACTORY.genSm2Key();

    private final BcSm2Cipher cipher = new BcSm2Cipher();

    @Test
    void sm2KeysParseAndRebuild() {
        // Round trip through the encoded forms: X.509 for the public key and PKCS#8 for the
        // private key.
        PublicKey pub = FACTORY.parseSm2PublicKey(keys.getPublic().getEncoded());
        PrivateKey pri = FACTORY.parseSm2PrivateKey(keys.getPrivate().getEncoded());
        // getEncoded(false) gives the 65-byte uncompressed point 0x04‖X‖Y; dropping byte 0 leaves
        // the 64-byte X‖Y that constructSm2PublicKey expects.
        byte[] point = ((BCECPublicKey) keys.getPublic()).getQ().getEncoded(false);
        PublicKey rebuilt = FACTORY.constructSm2PublicKey(Arrays.copyOfRange(point, 1, 65));

        assertEquals(keys.getPublic(), pub);
        // Only the private scalar d is compared, not the key objects as a whole.
        assertEquals(((BCECPrivateKey) keys.getPrivate()).getD(), ((BCECPrivateKey) pri).getD());
        // Signing with the parsed private key and verifying with the rebuilt public key shows that
        // both belong to the generated pair.
        assertTrue(cipher.verify(rebuilt, TEXT, cipher.sign(pri, TEXT)));
        assertTrue(cipher.verify(pub, TEXT, cipher.sign(keys.getPrivate(), TEXT)));
    }

    @Test
    void privateKeyWithoutOptionalFields() throws Exception {
        // Neither [0] parameters nor [1] public key is present
        BigInteger d = new BigInteger("80" + "11".repeat(31), 16);
        // Borrows the algorithm identifier, and with it the curve, from a real key.
        // ECPrivateKey(256, d) writes only the version and the key, so no tagged field follows.
        // d's first byte 0x80 checks that the value is read as unsigned.
        PrivateKeyInfo full = PrivateKeyInfo.getInstance(keys.getPrivate().getEncoded());
        byte[] bare = new PrivateKeyInfo(full.getPrivateKeyAlgorithm(), new ECPrivateKey(256, d)).getEncoded();

        PrivateKey pri = FACTORY.parseSm2PrivateKey(bare);

        assertEquals(d, ((BCECPrivateKey) pri).getD());
        // With no public key in the encoding, the matching one is computed as G·d, normalised to
        // affine coordinates, encoded uncompressed and trimmed to X‖Y.
        PublicKey pub = FACTORY.constructSm2PublicKey(Arrays.copyOfRange(
            BcKeyFactory.ecParameters.getG().multiply(d).normalize().getEncoded(false), 1, 65));
        assertTrue(cipher.verify(pub, TEXT, cipher.sign(pri, TEXT)));
    }

    @Test
    void sm4KeysAndIv() {
        Key key = FACTORY.genSm4Key();
        IvParameterSpec iv = FACTORY.genSm4Iv();
        // Encrypts with the generated objects; decryption below uses only copies rebuilt from
        // their raw bytes.
        byte[] enc = new BcSM4().encrypt(key, TEXT, iv, "CBC", "PKCS5Padding");

        // SM4 has 128-bit keys and 16-byte blocks, hence 16 for both key and IV.
        assertEquals(16, key.getEncoded().length);
        assertEquals(16, iv.getIV().length);
        Key parsed = FACTORY.parseSm4Key(key.getEncoded());
        IvParameterSpec parsedIv = FACTORY.parseIv(iv.getIV());
        assertArrayEquals(TEXT, new BcSM4().decrypt(parsed, enc, parsedIv, "CBC", "PKCS5Padding"));
    }

    @Test
    void encryptionIsDerOfC1C3C2() {
        // The output is expected to be DER, because SM2EncData.fromDer reads it below.
        byte[] der = new BcSM2().encrypt(keys.getPublic(), TEXT);

        assertArrayEquals(TEXT, new BcSM2().decrypt(keys.getPrivate(), der));
        byte[] raw = SM2EncData.fromDer(der).toCipher(CipherMode.C1C3C2);
        // Raw length is 65 for C1 + 32 for C3 + 18 for C2 = 115, since C2 is as long as the
        // plaintext.
        assertEquals(65 + 32 + TEXT.length, raw.length);
        assertArrayEquals(TEXT, cipher.decryptCipher(keys.getPrivate(), raw, CipherMode.C1C3C2));
    }

    @Test
    void derSignature() {
        BcSM2 sm2 = new BcSM2();
        byte[] sign = sm2.sign(keys.getPrivate(), TEXT);

        // 0x30 is the DER SEQUENCE tag, so the JCA signature is DER { r, s } rather than raw.
        assertEquals(0x30, sign[0]);
        assertTrue(sm2.verify(keys.getPublic(), TEXT, sign));
    }

    @Test
    void rawEncryptionInEitherOrder() {
        // Both orders must round-trip, and each output must start with the uncompressed point
        // marker 0x04.
        for (CipherMode mode : CipherMode.values()) {
            byte[] raw = cipher.encryptCipher(keys.getPublic(), TEXT, mode);
            assertEquals(0x04, raw[0]);
            assertArrayEquals(TEXT, cipher.decryptCipher(keys.getPrivate(), raw, mode));
        }
    }

    @Test
    void ordersDifferOnlyInPlaceOfC3() {
        byte[] c1c2c3 = cipher.encryptCipher(keys.getPublic(), TEXT, CipherMode.C1C2C3);
        // Reordering is pure byte shuffling through SM2EncData and needs no key.
        byte[] c1c3c2 = SM2EncData.fromCipher(c1c2c3, CipherMode.C1C2C3).toCipher(CipherMode.C1C3C2);

        assertArrayEquals(TEXT, cipher.decryptCipher(keys.getPrivate(), c1c3c2, CipherMode.C1C3C2));
        // Converting back must reproduce the original bytes exactly, so the two layouts differ
        // only in where C3 sits.
        assertArrayEquals(c1c2c3, SM2EncData.fromCipher(c1c3c2, CipherMode.C1C3C2).toCipher(CipherMode.C1C2C3));
    }

    @Test
    void rawSignature() {
        byte[] sign = cipher.signCipher(keys.getPrivate(), TEXT);

        // Raw r‖s is 64 bytes whatever the values, unlike DER.
        assertEquals(64, sign.length);
        assertTrue(cipher.verifyCipher(keys.getPublic(), TEXT, sign));
    }

    @Test
    void rawSignatureKeepsLeadingZeros() {
        // r = 1 (31 zero bytes, then 0x01) and s = 2·256^30 (a leading zero byte). DER drops those
        // zeros, and toCipher must restore all of them for the arrays to match.
        byte[] raw = new byte[64];
        raw[31] = 1;
        raw[33] = 2;

        assertArrayEquals(raw, Sm2SignData.fromDer(Sm2SignData.fromCipher(raw).toDer()).toCipher());
    }

    @Test
    void envelope() {
        // The envelope must open with the private key alone.
        byte[] envelope = cipher.encryptEnvelope(keys.getPublic(), TEXT);

        assertArrayEquals(TEXT, cipher.decryptEnvelope(keys.getPrivate(), envelope));
    }

    @Test
    void digestAndHmac() {
        BcSM3 sm3 = new BcSM3();
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);

        // GB/T 32905 example 1
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
            HexFormat.of().formatHex(sm3.digest(abc)));
        Key key = new SecretKeySpec("key".getBytes(StandardCharsets.US_ASCII), "HmacSM3");
        byte[] mac = sm3.hmac(key, abc);
        // 32 bytes is the SM3 output size. The same key must give the same MAC, and a different
        // key a different one.
        assertEquals(32, mac.length);
        assertArrayEquals(mac, sm3.hmac(key, abc));
        assertFalse(Arrays.equals(mac, sm3.hmac(new SecretKeySpec(new byte[] {1}, "HmacSM3"), abc)));
    }

    @Test
    void sm4ModesWithAndWithoutIv() {
        BcSM4 sm4 = new BcSM4();
        Key key = FACTORY.genSm4Key();
        IvParameterSpec iv = FACTORY.genSm4Iv();

        // ECB is given a null IV, so SM4 takes its init path without an IV.
        byte[] ecb = sm4.encrypt(key, TEXT, null, "ECB", "PKCS5Padding");
        byte[] cbc = sm4.encrypt(key, TEXT, iv, "CBC", "PKCS5Padding");

        assertArrayEquals(TEXT, sm4.decrypt(key, ecb, null, "ECB", "PKCS5Padding"));
        assertArrayEquals(TEXT, sm4.decrypt(key, cbc, iv, "CBC", "PKCS5Padding"));
        // Same key and text, yet ECB and CBC outputs differ because CBC mixes in the IV.
        assertFalse(Arrays.equals(ecb, cbc));
    }

    @Test
    void badKeysAreRefused() throws Exception {
        // An RSA key has the wrong type for SM2 and must surface as BadKeyException on both the
        // JCA path and the raw path.
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        PublicKey rsaKey = rsa.generateKeyPair().getPublic();

        assertThrows(BadKeyException.class, () -> new BcSM2().encrypt(rsaKey, TEXT));
        assertThrows(BadKeyException.class, () -> cipher.encryptCipher(rsaKey, TEXT, CipherMode.C1C2C3));
        // Bytes that do not form an X.509 key; assertThrows accepts EncryptException or any
        // subclass.
        assertThrows(EncryptException.class, () -> FACTORY.parseSm2PublicKey(new byte[] {0x30, 0x03, 1, 2, 3}));
    }

    @Test
    void changedCiphertextIsBadText() {
        byte[] der = new BcSM2().encrypt(keys.getPublic(), TEXT);
        byte[] changed = der.clone();
        // The last DER byte is the end of the C2 octet string.
        changed[changed.length - 1] ^= 1;
        byte[] raw = cipher.encryptCipher(keys.getPublic(), TEXT, CipherMode.C1C2C3);
        // In C1C2C3 the last byte belongs to the hash C3.
        raw[raw.length - 1] ^= 1;
        byte[] point = cipher.encryptCipher(keys.getPublic(), TEXT, CipherMode.C1C3C2);
        // Byte 10 lies inside X of C1, so the point itself is altered.
        point[10] ^= 1;

        assertThrows(BadTextException.class, () -> new BcSM2().decrypt(keys.getPrivate(), changed));
        // Three bytes are too short to be any SM2 ciphertext.
        assertThrows(BadTextException.class, () -> new BcSM2().decrypt(keys.getPrivate(), new byte[] {1, 2, 3}));
        assertThrows(BadTextException.class, () -> cipher.decryptCipher(keys.getPrivate(), raw, CipherMode.C1C2C3));
        assertThrows(BadTextException.class, () -> cipher.decryptCipher(keys.getPrivate(), point, CipherMode.C1C3C2));
        Sm2Envelop envelope = Sm2Envelop.from(cipher.encryptEnvelope(keys.getPublic(), TEXT));
        byte[] encKey = envelope.getEncKey().getEnc();
        // Alters the SM2-encrypted key rather than the data; this must also be reported as
        // BadTextException.
        encKey[encKey.length - 1] ^= 1;
        // encKey is the array held by the parsed envelope, edited in place and then wrapped again.
        byte[] changedEnvelope = new Sm2Envelop(encKey, envelope.getEncData().getEnc()).getEncoded();
        assertThrows(BadTextException.class, () -> cipher.decryptEnvelope(keys.getPrivate(), changedEnvelope));
    }

    @Test
    void changedTextFailsVerification() {
        // Differs from TEXT only in its last digit.
        byte[] other = "国密 SM2/SM3/SM5".getBytes(StandardCharsets.UTF_8);

        assertFalse(cipher.verify(keys.getPublic(), other, cipher.sign(keys.getPrivate(), TEXT)));
        // Both the DER and the raw signature paths must return false, not throw, when the text
        // does not match.
        assertFalse(cipher.verifyCipher(keys.getPublic(), other, cipher.signCipher(keys.getPrivate(), TEXT)));
    }

}
