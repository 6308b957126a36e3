/*
 * Unchecked base of the module's errors, so callers can catch a single type for key, text or setup
 * failures.
 */
package cn.galtatix.module.encrypt.exception;

/**
 * 加解密过程中的错误
 */
public class EncryptException extends RuntimeException {

    public EncryptException(String message) {
        super(message);
    }

    public EncryptException(Throwable cause) {
        super(cause);
    }

}
