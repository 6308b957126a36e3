/*
 * Gives each thread its own lazily created SecureRandom, used for key generation and cipher setup
 * in this package.
 */
package cn.galtatix.module.encrypt.bc;

import java.security.SecureRandom;

/**
 * 为各个线程获提供安全随机数
 */
public class LocalSecureRandom {

    private static final ThreadLocalSupplier<SecureRandom> local = new ThreadLocalSupplier<>(SecureRandom::new);

    public static SecureRandom get() {
        return local.get();
    }

}
