/*
 * Tests the ranged (array, start, length) calls of the RSA, SM2 and symmetric classes against
 * their whole-array calls, plus RSA's key cache, alone and under four threads. Each case reads the
 * same 32 content bytes from the middle of BUFFER, so a wrong offset or length shows up as a
 * mismatch.
 */
package cn.galtatix.module.sign.bc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.galtatix.module.sign.bc.asymmetric.RSA;
import cn.galtatix.module.sign.bc.asymmetric.SM2P128;
import cn.galtatix.module.sign.bc.asymmetric.SM2P129;
import cn.galtatix.module.sign.bc.std.Asymmetric;
import cn.galtatix.module.sign.bc.symmetric.AES;
import cn.galtatix.module.sign.bc.symmetric.SM4;
import cn.galtatix.module.sign.bc.util.RSAKeyUtil;
import cn.galtatix.module.sign.bc.util.SM2KeyUtil;
import cn.galtatix.module.sign.bc.util.SymmetricUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.junit.jupiter.api.Test;

class CiphersTest {

    /** 32 bytes of content, such as the key and IV of a MixCryptoService, between 4 bytes either side */
    private static final byte[] BUFFER = "....0123456789abcdef0123456789ABCDEF....".getBytes(StandardCharsets.US_ASCII);

    /**
     * Bytes 4 to 35 of BUFFER, the slice the ranged calls are told to read.
     */
    private static final byte[] CONTENT = Arrays.copyOfRange(BUFFER, 4, 36);

    @Test
    void rsaRangedCallsAndKeyCache() throws Exception {
        KeyPair pair = RSAKeyUtil.genKeyPair();
        String pub = RSAKeyUtil.encodeStrWithKey(pair.getPublic());
        String pri = RSAKeyUtil.encodeStrWithKey(pair.getPrivate());
        RSA rsa = new RSA(Asymmetric.RSA);

        byte[] enc = rsa.encrypt(pub, BUFFER, 4, 32);
        // 128 bytes of RSA output means a 1024-bit modulus.
        assertEquals(128, enc.length);
        assertArrayEquals(CONTENT, rsa.decrypt(pri, enc));
        byte[] sign = rsa.sign(pri, BUFFER, 4, 32);
        assertTrue(rsa.verifySign(pub, sign, CONTENT));
        // The same signature must verify against the whole CONTENT array and against the matching
        // slice of BUFFER.
        assertTrue(rsa.verifySign(pub, sign, BUFFER, 4, 32));

        // The cache is looked up by text and key type: the public text is found as PUBLIC_KEY but
        // not as PRIVATE_KEY.
        assertEquals(pair.getPublic(), rsa.findKeyStore(pub, Cipher.PUBLIC_KEY).getKey());
        assertNotNull(rsa.findKeyStore(pri, Cipher.PRIVATE_KEY));
        assertNull(rsa.findKeyStore(pub, Cipher.PRIVATE_KEY));
        // clear empties the cache; decryption still succeeds afterwards with the key text passed
        // again.
        rsa.clear();
        assertNull(rsa.findKeyStore(pub, Cipher.PUBLIC_KEY));
        assertNull(rsa.findKeyStore(pri, Cipher.PRIVATE_KEY));
        assertArrayEquals(CONTENT, rsa.decrypt(pri, enc));
    }

    @Test
    void rsaKeyCacheSharedByThreads() throws Exception {
        String pub = RSAKeyUtil.encodeStrWithKey(RSAKeyUtil.genKeyPair().getPublic());
        RSA rsa = new RSA(Asymmetric.RSA);
        // one key under 4000 texts, told apart by blanks and line breaks that Base64 skips
        List<String> texts = new ArrayList<>();
        for (int i = 1; i <= 4000; i++) {
            // i in binary with 0 as a space and 1 as a newline gives 4000 distinct prefixes; for
            // example, i = 5 (101) becomes newline, space, newline.
            texts.add(Integer.toBinaryString(i).replace('0', ' ').replace('1', '\n') + pub);
        }
        List<Callable<Boolean>> calls = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            // Four workers of 1000 texts each, with no text shared between workers.
            List<String> part = texts.subList(t * 1000, t * 1000 + 1000);
            calls.add(() -> {
                for (String text : part) {
                    // An all-zero signature only drives key parsing and caching; the result is
                    // ignored.
                    rsa.verifySign(text, new byte[128], CONTENT);
                }
                return true;
            });
        }
        ExecutorService pool = Executors.newFixedThreadPool(4);
        for (Future<Boolean> done : pool.invokeAll(calls)) {
            // get rethrows any exception from a worker, so a failure in any thread fails the test.
            done.get();
        }
        pool.shutdown();
        // Every one of the 4000 texts must be in the cache after the concurrent run.
        for (String text : texts) {
            assertNotNull(rsa.findKeyStore(text, Cipher.PUBLIC_KEY));
        }
    }

    @Test
    void sm2RangedCallsAndPaddings() throws Exception {
        KeyPair pair = SM2KeyUtil.genKeyPair();
        String pub = SM2KeyUtil.encodeStrWithKey(pair.getPublic());
        String pri = SM2KeyUtil.encodeStrWithKey(pair.getPrivate());
        SM2P129 p129 = new SM2P129();
        SM2P128 p128 = new SM2P128();

        byte[] enc129 = p129.encrypt(pub, BUFFER, 4, 32);
        byte[] enc128 = p128.encrypt(pub, BUFFER, 4, 32);
        // SM2P129 gives 65 + 32 + 32 = 129 bytes starting with 0x04; SM2P128 gives 128 bytes for
        // the same content.
        assertEquals(129, enc129.length);
        assertEquals(0x04, enc129[0]);
        assertEquals(128, enc128.length);
        assertArrayEquals(CONTENT, p129.decrypt(pri, enc129));
        // enc128 sits at offset 1 with one spare byte on each side, so only a correct ranged
        // decrypt recovers the content.
        byte[] framed = new byte[enc128.length + 2];
        System.arraycopy(enc128, 0, framed, 1, enc128.length);
        assertArrayEquals(CONTENT, p128.decrypt(pri, framed, 1, enc128.length));

        // Signatures from either class must verify with the other.
        assertTrue(p128.verifySign(pub, p129.sign(pri, BUFFER, 4, 32), CONTENT));
        assertTrue(p129.verifySign(pub, p128.sign(pri, CONTENT), BUFFER, 4, 32));
    }

    @Test
    void symmetricCbcRangedCalls() throws Exception {
        for (ISymmetric sym : new ISymmetric[] {new AES(), new SM4()}) {
            SecretKey key = SymmetricUtil.genKey(sym.getMetric());
            IvParameterSpec iv = SymmetricUtil.randomIv();

            byte[] enc = sym.encrypt(key, iv, BUFFER, 4, 32);
            // CBC/PKCS5: 32 bytes take a third block of padding
            assertEquals(48, enc.length);
            // Ranged and whole-array encryption with the same key and IV must give identical
            // bytes.
            assertArrayEquals(enc, sym.encrypt(key, iv, CONTENT));
            assertArrayEquals(CONTENT, sym.decrypt(key, iv, enc));
            // Three spare bytes in front, so the ranged decrypt must start at offset 3.
            byte[] framed = new byte[enc.length + 3];
            System.arraycopy(enc, 0, framed, 3, enc.length);
            assertArrayEquals(CONTENT, sym.decrypt(key, iv, framed, 3, enc.length));
        }
    }

}
