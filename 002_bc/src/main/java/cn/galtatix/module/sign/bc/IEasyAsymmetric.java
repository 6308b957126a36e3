/*
 * Lets an asymmetric implementation supply only the ranged encrypt, decrypt, sign and verify
 * methods plus getMetric; each whole-array default forwards to its ranged counterpart with start 0
 * and length content.length, so a 32-byte array is processed as bytes 0 to 31.
 */
package cn.galtatix.module.sign.bc;

import cn.galtatix.module.sign.bc.exception.BadCrypttextException;
import cn.galtatix.module.sign.bc.exception.BadKeyException;
import cn.galtatix.module.sign.bc.exception.BadSignatureException;

/**
 * 不对称算法，整段处理的方法委托给带起始和长度的方法
 * 
 */
public interface IEasyAsymmetric extends IAsymmetric {
    /**
     * {@inheritDoc}
     * 
     */
    @Override
    default byte[] encrypt(String pubKey, byte[] content) throws BadCrypttextException, BadKeyException {
        // content.length is read before delegating, so a null content throws NullPointerException
        // here rather than inside the implementation.
        return encrypt(pubKey, content, 0, content.length);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    default byte[] decrypt(String priKey, byte[] content) throws BadCrypttextException, BadKeyException {
        return decrypt(priKey, content, 0, content.length);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    default byte[] sign(String priKey, byte[] content) throws BadSignatureException, BadKeyException {

        return sign(priKey, content, 0, content.length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    default boolean verifySign(String pubKey, byte[] sign, byte[] content) throws BadSignatureException,
            BadKeyException {
        return verifySign(pubKey, sign, content, 0, content.length);
    }
}
