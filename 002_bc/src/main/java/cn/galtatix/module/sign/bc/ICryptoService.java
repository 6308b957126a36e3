package cn.galtatix.module.sign.bc;

import cn.galtatix.module.sign.bc.exception.BadContentException;
import cn.galtatix.module.sign.bc.exception.BadCrypttextException;
import cn.galtatix.module.sign.bc.exception.BadKeyException;
import cn.galtatix.module.sign.bc.exception.BadSignatureException;

/**
 * 上级体系加密抽象
 * 
 */
public interface ICryptoService {
    /**
     * 使用公钥加密
     * 
     * @param pubKey
     *            公钥
     * @param content
     *            内容
     * @return 密文
     * @throws BadKeyException
     *             验证密钥错误
     * @throws BadContentException
     *             内容错误
     */
    byte[] encrypt(String pubKey, byte[] content) throws BadKeyException, BadContentException;

    /**
     * 使用私钥解密
     * 
     * @param priKey
     *            私钥
     * @param content
     *            内容
     * @return 明文
     * @throws BadCrypttextException
     *             密文错误
     * @throws BadKeyException
     *             密钥错误
     */
    byte[] decrypt(String priKey, byte[] content) throws BadCrypttextException, BadKeyException;

    /**
     * 对sign值进行验签
     * 
     * @param pubKey
     *            验签公钥
     * @param sign
     *            签名数据
     * @param content
     *            验签内容
     * @return 验签结果
     * @throws BadSignatureException
     *             签名数据错误
     * @throws BadKeyException
     *             签名公钥错误
     */
    boolean verifySign(String pubKey, byte[] sign, byte[] content) throws BadKeyException, BadSignatureException;

    /**
     * 对内容进行签名
     * 
     * @param priKey
     *            私钥
     * @param content
     *            内容
     * @return 签名结果
     * @throws BadSignatureException
     *             签名数据错误
     * @throws BadKeyException
     *             签名私钥错误
     */
    byte[] sign(String priKey, byte[] content) throws BadKeyException, BadSignatureException;
}
