/*
 * Provides SM3 hashing through a per-thread JCA digest, and SM3-HMAC through BouncyCastle's
 * lightweight HMac, because getMac is unsupported here.
 */
package cn.galtatix.module.encrypt.bc;

import cn.galtatix.module.encrypt.exception.EncryptException;
import cn.galtatix.module.encrypt.impl.SM3;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Mac;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * 基于{@link BouncyCastleProvider}实现的SM3摘要算法
 */
public class BcSM3 extends SM3 {

    private static final ThreadLocalSupplier<MessageDigest> digest = new ThreadLocalSupplier<>(() -> BcProvider.BC_PROVIDER.getMessageDigest("SM3"));

    private static final ThreadLocalSupplier<HMac> mac = new ThreadLocalSupplier<>(() -> new HMac(new SM3Digest()));

    protected MessageDigest getDigest() {
        return digest.get();
    }

    public byte[] hmac(Key key, byte[] text) {
        KeyParameter keyParameter = new KeyParameter(key.getEncoded());
        HMac hMac = mac.get();
        // The output length is the SM3 digest size, 32 bytes.
        byte[] result = new byte[hMac.getMacSize()];
        // init runs on every call with the caller's key, which also resets any state left by the
        // thread's previous use.
        hMac.init(keyParameter);
        hMac.update(text, 0, text.length);
        hMac.doFinal(result, 0);
        return result;
    }

    protected Mac getMac() {
        // Always throws, so HMAC must go through hmac.
        throw new EncryptException("不支持该操作");
    }

}
