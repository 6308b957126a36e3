package cn.galtatix.module.sign.bc;

import cn.galtatix.module.sign.bc.exception.BadContentException;
import cn.galtatix.module.sign.bc.exception.BadCrypttextException;
import cn.galtatix.module.sign.bc.exception.BadKeyException;
import cn.galtatix.module.sign.bc.exception.BadSignatureException;
import cn.galtatix.module.sign.bc.util.Base64;

/**
 * 使用固定公私钥的加解密及签名工具，结果以Base64表示
 */
public class FastCrypto {
    private final String pubKey;
    private final String priKey;
    private final ICryptoService mixCryptoService;

    public FastCrypto(String pubKey, String priKey, ICryptoService mixCryptoService) {
        this.pubKey = pubKey;
        this.priKey = priKey;
        this.mixCryptoService = mixCryptoService;
    }

    /**
     * 使用公钥执行加密
     * 
     * @param content
     *            加密原文
     * @return 加密后的字符串
     * @throws BadContentException
     *             加密内容错误
     * @throws BadKeyException
     *             加密密钥错误
     */
    public String encrypt(final String content) throws BadContentException, BadKeyException {
        // The text becomes bytes in the platform default charset, so decrypt must run under the
        // same default charset to get the same text back.
        return Base64.encode(mixCryptoService.encrypt(pubKey, content.getBytes()));
    }

    /**
     * 使用私钥执行解密
     * 
     * @param content
     *            要解密的密文
     * @return 解密的明文
     * @throws BadKeyException
     *             解密私钥错误
     * @throws BadCrypttextException
     *             不合法的密文
     */
    public String decrypt(final String content) throws BadKeyException, BadCrypttextException {
        // The input must be Base64 text as returned by encrypt; the plain bytes become a String in
        // the platform default charset.
        return new String(mixCryptoService.decrypt(priKey, Base64.decode(content)));
    }

    /**
     * 使用签名算法执行签名<br>
     * 使用前请注意体系的签名原文是否进行过哈希
     * 
     * @param content
     *            需要签名的数据
     * @return 签名结果
     * @throws BadSignatureException
     *             签名数据错误
     * @throws BadKeyException
     *             签名私钥错误
     */
    public String sign(final String content) throws BadSignatureException, BadKeyException {
        // The signed bytes depend on the default charset, so verifySign must run under the same
        // charset or the same text will not verify.
        return Base64.encode(mixCryptoService.sign(priKey, content.getBytes()));
    }

    /**
     * 对sign值进行验签
     * 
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
    public boolean verifySign(final String sign, final String content) throws BadSignatureException, BadKeyException {
        // The signature is the Base64 text returned by sign and is decoded before the check.
        return mixCryptoService.verifySign(pubKey, Base64.decode(sign), content.getBytes());
    }
}
