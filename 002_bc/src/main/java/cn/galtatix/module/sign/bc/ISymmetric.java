package cn.galtatix.module.sign.bc;

import cn.galtatix.module.sign.bc.exception.BadCrypttextException;
import cn.galtatix.module.sign.bc.exception.BadKeyException;
import cn.galtatix.module.sign.bc.std.Symmetric;

import java.security.Key;

import javax.crypto.spec.IvParameterSpec;

/**
 * 对称加密
 * 
 */
public interface ISymmetric {
    /**
     * 对称加密
     * 
     * @param key
     *            密钥
     * @param iv
     *            IV值
     * @param content
     *            加密原文
     * @return 密文
     * @throws BadKeyException
     *             加密密钥错误
     * @throws BadCrypttextException
     *             不合法的密文
     */
    byte[] encrypt(Key key, IvParameterSpec iv, byte[] content) throws BadKeyException, BadCrypttextException;

    /**
     * @param key
     *            密钥
     * @param iv
     *            IV值
     * @param content
     *            加密原文
     * @param start
     *            起始
     * @param length
     *            加密长度
     * @return 密文
     * @throws BadKeyException
     *             加密密钥错误
     * @throws BadCrypttextException
     *             不合法的密文
     */
    byte[] encrypt(Key key, IvParameterSpec iv, byte[] content, int start, int length) throws BadKeyException,
            BadCrypttextException;

    /**
     * @param key
     *            密钥
     * @param iv
     *            IV值
     * @param content
     *            密文
     * @return 明文
     * @throws BadKeyException
     *             解密密钥错误
     * @throws BadCrypttextException
     *             不合法的密文
     */
    byte[] decrypt(Key key, IvParameterSpec iv, byte[] content) throws BadKeyException, BadCrypttextException;

    /**
     * @param key
     *            密钥
     * @param iv
     *            IV值
     * @param content
     *            密文
     * @param start
     *            起始
     * @param length
     *            解密长度
     * @return 明文
     * @throws BadKeyException
     *             解密密钥错误
     * @throws BadCrypttextException
     *             不合法的密文
     */
    byte[] decrypt(Key key, IvParameterSpec iv, byte[] content, int start, int length) throws BadKeyException,
            BadCrypttextException;

    /**
     * 获取加密方案
     * 
     * @return 加密方案
     */
    Symmetric getMetric();
}
