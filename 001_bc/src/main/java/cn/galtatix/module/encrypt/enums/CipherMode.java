/*
 * Names the two orders in which raw SM2 ciphertext places the hash C3 relative to the body C2.
 */
package cn.galtatix.module.encrypt.enums;

/**
 * SM2密文各部分的排列顺序
 */
public enum CipherMode {
    C1C2C3,
    C1C3C2
}
