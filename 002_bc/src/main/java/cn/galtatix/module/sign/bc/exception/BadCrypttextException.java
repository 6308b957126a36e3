/*
 * Subtype of BadContentException for unusable ciphertext, so code catching the parent also catches
 * it. Without a message it supplies its own fixed text.
 */
package cn.galtatix.module.sign.bc.exception;

/**
 * 不可转换的密文
 */
public class BadCrypttextException extends BadContentException {
    public BadCrypttextException() {
        super("密文文本无法使用");
    }

    public BadCrypttextException(Exception e) {
        super("密文文本无法使用", e);
    }

    public BadCrypttextException(String msg) {
        super(msg);
    }

    public BadCrypttextException(String msg, Exception e) {
        super(msg, e);
    }
}
