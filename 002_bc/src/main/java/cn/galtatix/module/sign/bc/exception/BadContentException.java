/*
 * Checked exception for content that cannot be converted. The constructors without a message use a
 * fixed Chinese text, and the others take the caller's message.
 */
package cn.galtatix.module.sign.bc.exception;

/**
 * 不可转换的内容
 */
public class BadContentException extends Exception {

    public BadContentException() {
        super("不可转换的内容");
    }

    public BadContentException(Exception e) {
        super("不可转换的内容", e);
    }

    public BadContentException(String msg) {
        super(msg);
    }

    public BadContentException(String msg, Exception e) {
        super(msg, e);
    }
}
