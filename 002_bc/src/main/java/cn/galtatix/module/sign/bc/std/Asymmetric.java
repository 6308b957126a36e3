/*
 * Envelope-mode asymmetric choices, each tagged with a padding length. The factory picks
 * implementations by constant, not by this number.
 */
package cn.galtatix.module.sign.bc.std;

/**
 * 信封模式使用的秘钥（非对称加密应用）
 */
public enum Asymmetric {

    RSA(128),
    RSA_WITH_PADDING_256(256),

    SM2(129),
    SM2_WITH_PADDING_128(128);

    int padding;

    Asymmetric(int padding) {
        this.padding = padding;
    }

    public int getPadding() {
        return padding;
    }
}
