package cn.galtatix.module.sign.bc.util;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

public class PemUtil {
    /**
     * 格式化私钥到PEM格式
     */
    public static String format(PrivateKey key) {
        StringWriter sw = new StringWriter();
        try {
            // getEncoded gives PKCS#8 bytes, so the label is the PKCS#8 one, as in save(PrivateKey).
            writePem("PRIVATE KEY", key.getEncoded(), sw);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sw.toString();
    }

    /**
     * 格式化公钥到PEM格式
     */
    public static String format(PublicKey key) {
        StringWriter sw = new StringWriter();
        try {
            writePem("PUBLIC KEY", key.getEncoded(), sw);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sw.toString();
    }

    /**
     * 将base64字符格式化成pem
     *
     * @param base64      base64字符串
     * @param isPublicKey 是否为公钥
     * @return pem文本
     */
    public static String format(String base64, boolean isPublicKey) {
        StringWriter sw = new StringWriter();
        try {
            writePem(isPublicKey ? "PUBLIC KEY" : "PRIVATE KEY", Base64.decode(base64), sw);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sw.toString();
    }

    /**
     * 将公钥保存到PEM格式
     */
    public static void save(PublicKey key, String filename) throws IOException {
        // If writePem throws, fw is not closed by this method.
        FileWriter fw = new FileWriter(filename);
        writePem("PUBLIC KEY", key.getEncoded(), fw);
        fw.close();
    }

    /**
     * 将私钥保存到PEM格式
     */
    public static void save(PrivateKey key, String filename) throws IOException {
        FileWriter fw = new FileWriter(filename);
        // getEncoded gives PKCS#8 bytes, written under the PKCS#8 label.
        writePem("PRIVATE KEY", key.getEncoded(), fw);
        fw.close();
    }

    /**
     * 以base64公钥/私钥保存到PEM格式
     *
     * @param base64      base64公钥/私钥
     * @param filename    文件地址
     * @param isPublicKey 是否为公钥
     * @throws IOException if error
     */
    public static void save(String base64, String filename, boolean isPublicKey) throws IOException {
        try (FileWriter fw = new FileWriter(filename)) {
            // For private keys the base64 is written as-is under the PKCS#1 label, so
            // PKCS1Util.fromBase64 can only parse input that is already PKCS#1.
            writePem(isPublicKey ? "PUBLIC KEY" : "RSA PRIVATE KEY", Base64.decode(base64), fw);
        }
    }

    /**
     * 写入PEM格式文件
     *
     * @param type   PEM格式
     * @param data   数据
     * @param writer 输出器
     */
    public static void writePem(String type, byte[] data, Writer writer) throws IOException {
        PemWriter pemWriter = new PemWriter(writer);
        pemWriter.writeObject(new PemObject(type, data));
        // Closing the PemWriter also closes the passed writer, so callers cannot write to it
        // afterwards.
        pemWriter.close();
    }

    /**
     * 从pem中获取base64字符
     * @param path 文件路径
     * @return pem base64
     */
    public static String readFromFile(String path) throws IOException{
        try(PemReader reader = new PemReader(new FileReader(path))){
            // readPemObject returns null when no PEM block is found, which fails with
            // NullPointerException on the next step.
            PemObject pemObject = reader.readPemObject();
            return Base64.encode(pemObject.getContent());
        }
    }
}
