/*
 * Checked exception for an unusable key, outside the content exception hierarchy. Constructors
 * without a message fall back to a fixed text.
 */
package cn.galtatix.module.sign.bc.exception;

/**
 * 不可用的密钥
 */
public class BadKeyException extends Exception {

    public BadKeyException() {
        super("无法使用的秘钥");
    }

    public BadKeyException(Exception e) {
        super("无法使用的秘钥", e);
    }

    public BadKeyException(String msg) {
        super(msg);
    }

    public BadKeyException(String msg, Exception e) {
        super(msg, e);
    }
}
