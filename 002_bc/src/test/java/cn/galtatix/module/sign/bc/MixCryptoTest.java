/*
 * Drives the services from MixCryptoFactory for each Asymmetric and Symmetric pairing. Text
 * encrypted with the public key text must decrypt with the private key text. Signatures must
 * verify only against the unchanged text. Unparseable keys and altered ciphertext must raise the
 * library's own exceptions. Key pairs are made once in the static block and shared by all tests
 * through KEYS, and FastCrypto is checked with the fixed SM2 pair.
 */
package cn.galtatix.module.sign.bc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.galtatix.module.sign.bc.exception.BadCrypttextException;
import cn.galtatix.module.sign.bc.exception.BadKeyException;
import cn.galtatix.module.sign.bc.mix.MixCryptoFactory;
import cn.galtatix.module.sign.bc.mix.MixCryptoService;
import cn.galtatix.module.sign.bc.std.Asymmetric;
import cn.galtatix.module.sign.bc.std.Symmetric;
import cn.galtatix.module.sign.bc.util.RSAKeyUtil;
import cn.galtatix.module.sign.bc.util.SM2KeyUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MixCryptoTest {

    /**
     * 21 UTF-8 bytes: four CJK characters at three bytes each, a space and eight letters.
     */
    private static final byte[] TEXT = "信封加密 envelope".getBytes(StandardCharsets.UTF_8);

    /** Base64 public and private key of each Asymmetric */
    private static final Map<Asymmetric, String[]> KEYS = new EnumMap<>(Asymmetric.class);

    static {
        // One SM2 pair serves each non-RSA constant, while each RSA constant gets a pair of its
        // own size. Both kinds are encoded with the RSAKeyUtil encoder, index 0 public and index 1
        // private, so the SM2 services must read that Base64 text.
        KeyPair sm2 = SM2KeyUtil.genKeyPair();
        for (Asymmetric asym : Asymmetric.values()) {
            KeyPair pair = asym.toString().startsWith("RSA") ? RSAKeyUtil.genKeyPair(asym) : sm2;
            KEYS.put(asym, new String[] {
                RSAKeyUtil.encodeStrWithKey(pair.getPublic()), RSAKeyUtil.encodeStrWithKey(pair.getPrivate())
            });
        }
    }

    @Test
    void hybridEncryptionForEveryPair() throws Exception {
        for (Asymmetric asym : Asymmetric.values()) {
            for (Symmetric sym : Symmetric.values()) {
                MixCryptoService service = MixCryptoFactory.getInstance(asym, sym);
                // enc is the asymmetric key+IV block followed by the symmetric ciphertext; with
                // the 21-byte TEXT the ciphertext is 32 bytes, two 16-byte blocks.
                byte[] enc = service.encrypt(KEYS.get(asym)[0], TEXT);

                // the key+IV block takes exactly the padding of the Asymmetric
                assertEquals(asym.getPadding() + 32, enc.length, asym + "/" + sym);
                assertArrayEquals(TEXT, service.decrypt(KEYS.get(asym)[1], enc), asym + "/" + sym);
            }
        }
    }

    @Test
    void signAndVerify() throws Exception {
        // Signing is checked only with the plain RSA and SM2 constants, with SM4 on the symmetric
        // side.
        for (Asymmetric asym : new Asymmetric[] {Asymmetric.RSA, Asymmetric.SM2}) {
            MixCryptoService service = MixCryptoFactory.getInstance(asym, Symmetric.SM4);
            byte[] sign = service.sign(KEYS.get(asym)[1], TEXT);

            assertTrue(service.verifySign(KEYS.get(asym)[0], sign, TEXT), asym.toString());
        }
    }

    @Test
    void fastCryptoWithFixedKeys() throws Exception {
        String[] keys = KEYS.get(Asymmetric.SM2);
        // FastCrypto binds the public and private key text to one service, so its string methods
        // take no key argument.
        FastCrypto crypto = new FastCrypto(keys[0], keys[1], MixCryptoFactory.getInstance(Asymmetric.SM2, Symmetric.AES));

        String enc = crypto.encrypt("plain text");
        // Two encryptions of the same text differ, so encryption is randomised per call.
        assertNotEquals(enc, crypto.encrypt("plain text"));
        assertEquals("plain text", crypto.decrypt(enc));
        assertTrue(crypto.verifySign(crypto.sign("plain text"), "plain text"));
        assertFalse(crypto.verifySign(crypto.sign("plain text"), "plain text!"));
    }

    @Test
    void keyTextThatDoesNotParseIsBadKey() {
        // Key text that does not parse as a key must raise BadKeyException from each operation.
        // For decrypt the key error is reported even though the 300 zero bytes are no valid
        // ciphertext either.
        String notAKey = "bm90IGEga2V5";
        for (Asymmetric asym : new Asymmetric[] {Asymmetric.RSA, Asymmetric.SM2}) {
            MixCryptoService service = MixCryptoFactory.getInstance(asym, Symmetric.AES);

            assertThrows(BadKeyException.class, () -> service.encrypt(notAKey, TEXT), asym.toString());
            assertThrows(BadKeyException.class, () -> service.decrypt(notAKey, new byte[300]), asym.toString());
            assertThrows(BadKeyException.class, () -> service.sign(notAKey, TEXT), asym.toString());
            // the private key text is no X.509 public key
            assertThrows(BadKeyException.class, () -> service.verifySign(KEYS.get(asym)[1], new byte[64], TEXT));
        }
    }

    @Test
    void changedCiphertextIsBadCrypttext() throws Exception {
        for (Asymmetric asym : Asymmetric.values()) {
            MixCryptoService service = MixCryptoFactory.getInstance(asym, Symmetric.SM4);
            // inside the asymmetric block: in the SM2 point C1, and past it
            for (int index : new int[] {10, 100}) {
                // A fresh ciphertext is made for each index, so only one bit differs from a valid
                // encryption.
                byte[] enc = service.encrypt(KEYS.get(asym)[0], TEXT);
                // Flipping the lowest bit of one byte must surface as BadCrypttextException, not
                // as wrong plaintext or another exception type.
                enc[index] ^= 1;

                assertThrows(BadCrypttextException.class, () -> service.decrypt(KEYS.get(asym)[1], enc), asym + "@" + index);
            }
        }
    }

    @Test
    void changedTextFailsVerification() throws Exception {
        // other differs from TEXT only in the lowest bit of its first byte.
        byte[] other = TEXT.clone();
        other[0] ^= 1;
        for (Asymmetric asym : new Asymmetric[] {Asymmetric.RSA, Asymmetric.SM2}) {
            MixCryptoService service = MixCryptoFactory.getInstance(asym, Symmetric.AES);

            assertFalse(service.verifySign(KEYS.get(asym)[0], service.sign(KEYS.get(asym)[1], TEXT), other));
        }
    }

}
