/*
 * Subtype of BadContentException for an unusable signature, so handlers of the parent also catch
 * it. Constructors without a message use a fixed text.
 */
package cn.galtatix.module.sign.bc.exception;

/**
 * 不可用的签名
 */
public class BadSignatureException extends BadContentException {
    public BadSignatureException() {
        super("无法使用的签名");
    }

    public BadSignatureException(Exception e) {
        super("无法使用的签名", e);
    }

    public BadSignatureException(String msg) {
        super(msg);
    }

    public BadSignatureException(String msg, Exception e) {
        super(msg, e);
    }
}
