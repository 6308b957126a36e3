/*
 * Marks failures caused by the input bytes rather than by the key.
 */
package cn.galtatix.module.encrypt.exception;

/**
 * 不可用的原文、密文或签名
 */
public class BadTextException extends EncryptException {

    public BadTextException(Throwable cause) {
        super(cause);
    }

}
