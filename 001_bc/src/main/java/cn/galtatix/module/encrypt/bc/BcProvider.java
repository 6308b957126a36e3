/*
 * Wraps one BouncyCastleProvider instance; BC_PROVIDER is the shared copy from which the classes
 * here obtain ciphers, digests and key factories.
 */
package cn.galtatix.module.encrypt.bc;

import cn.galtatix.module.encrypt.AlgProvider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 获取{@link BouncyCastleProvider}实例
 */
public class BcProvider extends AlgProvider {

    public static final BcProvider BC_PROVIDER = new BcProvider();

    public BcProvider() {
        super(new BouncyCastleProvider());
    }

}
