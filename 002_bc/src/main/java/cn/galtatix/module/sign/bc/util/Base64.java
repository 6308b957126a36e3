/*
 * Thin static wrapper over java.util.Base64: encoding uses the basic encoder and decoding the MIME
 * decoder.
 */
package cn.galtatix.module.sign.bc.util;

/**
 * Base64编解码，标准字母表，带填充
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * 解码时忽略换行等字母表以外的字符，可直接读取PEM正文
     */
    public static byte[] decode(String base64) {
        return java.util.Base64.getMimeDecoder().decode(base64);
    }
}
