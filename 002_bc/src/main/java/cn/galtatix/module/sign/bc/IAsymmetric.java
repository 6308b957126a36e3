package cn.galtatix.module.sign.bc;

import cn.galtatix.module.sign.bc.exception.BadCrypttextException;
import cn.galtatix.module.sign.bc.exception.BadKeyException;
import cn.galtatix.module.sign.bc.exception.BadSignatureException;
import cn.galtatix.module.sign.bc.std.Asymmetric;

/**
 * 不对称算法
 * 
 */
public interface IAsymmetric {
    /**
     * 使用公钥执行加密
     * 
     * @param pubKey
     *            公钥
     * @param content
     *            加密内容
     * @return 密文
     * @throws BadKeyException
     *             加密密钥错误
     * @throws BadCrypttextException
     *             不合法的密文
     */
    byte[] encrypt(String pubKey, byte[] content) throws BadKeyException, BadCrypttextException;

    /**
     * 使用公钥执行加密
     * 
     * @param pubKey
     *            公钥
     * @param content
     *            加密内容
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
    byte[] encrypt(String pubKey, byte[] content, int start, int length) throws BadKeyException, BadCrypttextException;

    /**
     * 使用私钥执行解密
     * 
     * @param priKey
     *            私钥
     * @param content
     *            密文
     * @return 明文
     * @throws BadKeyException
     *             解密私钥错误
     * @throws BadCrypttextException
     *             不合法的密文
     */
    byte[] decrypt(String priKey, byte[] content) throws BadKeyException, BadCrypttextException;

    /**
     * 使用私钥执行解密
     * 
     * @param priKey
     *            私钥
     * @param content
     *            密文
     * @param start
     *            起始
     * @param length
     *            解密长度
     * @return 明文
     * @throws BadKeyException
     *             解密私钥错误
     * @throws BadCrypttextException
     *             不合法的密文
     */
    byte[] decrypt(String priKey, byte[] content, int start, int length) throws BadKeyException, BadCrypttextException;

    /**
     * 使用签名算法执行签名
     * 
     * @param priKey
     *            签名私钥
     * @param content
     *            需要签名的数据
     * @return 签名结果
     * @throws BadSignatureException
     *             签名数据错误
     * @throws BadKeyException
     *             签名私钥错误
     */
    byte[] sign(String priKey, byte[] content) throws BadKeyException, BadSignatureException;

    /**
     * 使用签名算法执行签名
     * 
     * @param priKey
     *            签名私钥
     * @param content
     *            需要签名的数据
     * @param start
     *            起始
     * @param length
     *            签名数据长度
     * @return 签名结果
     * @throws BadSignatureException
     *             签名数据错误
     * @throws BadKeyException
     *             签名私钥错误
     */
    byte[] sign(String priKey, byte[] content, int start, int length) throws BadKeyException, BadSignatureException;

    /**
     * 对sign值进行验签
     * 
     * @param pubKey
     *            验签公钥
     * @param content
     *            验签内容
     * @param sign
     *            签名数据
     * @return 验签结果
     * @throws BadSignatureException
     *             签名数据错误
     * @throws BadKeyException
     *             签名公钥错误
     */
    boolean verifySign(String pubKey, byte[] sign, byte[] content) throws BadKeyException, BadSignatureException;

    /**
     * 对sign值进行验签
     * 
     * @param pubKey
     *            验签公钥
     * @param content
     *            验签内容
     * @param sign
     *            签名数据
     * @param start
     *            起始
     * @param length
     *            验签内容长度
     * @return 验签结果
     * @throws BadSignatureException
     *             签名数据错误
     * @throws BadKeyException
     *             签名公钥错误
     */
    boolean verifySign(String pubKey, byte[] sign, byte[] content, int start, int length) throws BadKeyException,
            BadSignatureException;

    /**
     * 获取加密方案
     * 
     * @return 获取加密方案
     */
    Asymmetric getMetric();

}
