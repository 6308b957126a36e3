/*
 * Runs both modules on the same text. First comes an SM2 with SM4 hybrid round trip, with a sign
 * and verify, through MixCryptoService; then an SM2 envelope round trip through BcSm2Cipher. Each
 * step prints the ciphertext size and the recovered text.
 */
package cn.galtatix.module.example;

import cn.galtatix.module.encrypt.bc.BcKeyFactory;
import cn.galtatix.module.encrypt.bc.BcSm2Cipher;
import cn.galtatix.module.sign.bc.mix.MixCryptoFactory;
import cn.galtatix.module.sign.bc.mix.MixCryptoService;
import cn.galtatix.module.sign.bc.std.Asymmetric;
import cn.galtatix.module.sign.bc.std.Symmetric;
import cn.galtatix.module.sign.bc.util.SM2KeyUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

/**
 * 同时使用两个模块：002_bc的SM2+SM4混合加密与签名，001_bc的SM2数字信封
 */
public class Example {

    public static void main(String[] args) throws Exception {
        byte[] text = "hello, SM2".getBytes(StandardCharsets.UTF_8);

        // The mix service takes keys as Base64 text, so the pair is encoded first; the public text
        // encrypts and verifies, and the private text decrypts and signs.
        KeyPair pair = SM2KeyUtil.genKeyPair();
        String pub = SM2KeyUtil.encodeStrWithKey(pair.getPublic());
        String pri = SM2KeyUtil.encodeStrWithKey(pair.getPrivate());
        MixCryptoService mix = MixCryptoFactory.getInstance(Asymmetric.SM2, Symmetric.SM4);
        byte[] enc = mix.encrypt(pub, text);
        System.out.println("002_bc SM2+SM4: " + enc.length + " bytes -> "
            + new String(mix.decrypt(pri, enc), StandardCharsets.UTF_8));
        System.out.println("002_bc SM2 signature verified: " + mix.verifySign(pub, mix.sign(pri, text), text));

        // The envelope module takes key objects directly and uses its own freshly generated pair,
        // separate from the first one.
        KeyPair keys = BcKeyFactory.KEY_FACTORY.genSm2Key();
        BcSm2Cipher cipher = new BcSm2Cipher();
        byte[] envelope = cipher.encryptEnvelope(keys.getPublic(), text);
        System.out.println("001_bc SM2 envelope: " + envelope.length + " bytes -> "
            + new String(cipher.decryptEnvelope(keys.getPrivate(), envelope), StandardCharsets.UTF_8));
    }

}
