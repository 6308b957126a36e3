/*
 * Computes SM3 digests and HMACs with instances taken from subclasses. Only the HMAC path catches
 * an error: an unusable key becomes BadKeyException.
 */
package cn.galtatix.module.encrypt.impl;

import cn.galtatix.module.encrypt.exception.BadKeyException;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Mac;

/**
 * SM3摘要及HMAC，算法实例由子类提供
 */
public abstract class SM3 {

    public byte[] digest(byte[] text) {
        return getDigest().digest(text);
    }

    public byte[] hmac(Key key, byte[] text) {
        Mac mac = getMac();
        try {
            // The key is set on the instance from getMac on every call, before doFinal.
            mac.init(key);
        } catch (InvalidKeyException e) {
            throw new BadKeyException(e);
        }
        return mac.doFinal(text);
    }

    protected abstract MessageDigest getDigest();

    protected abstract Mac getMac();

}
