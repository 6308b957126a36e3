/*
 * Marks failures caused by an unusable key, as distinct from bad input text.
 */
package cn.galtatix.module.encrypt.exception;

/**
 * 不可用的密钥
 */
public class BadKeyException extends EncryptException {

    public BadKeyException(Throwable cause) {
        super(cause);
    }

}
