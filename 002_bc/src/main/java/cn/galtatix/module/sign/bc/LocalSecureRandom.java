/*
 * Hands each thread its own SecureRandom, made with the default constructor on that thread's first
 * getSR call and reused by every later call on that thread.
 */
package cn.galtatix.module.sign.bc;

import java.security.SecureRandom;

/**
 * 线程安全的随机数生成工具
 * 
 * 
 */
public class LocalSecureRandom {

    private static final ThreadLocalSupplier<SecureRandom> local = new ThreadLocalSupplier<>(SecureRandom::new);

    /**
     * 获取当前线程的随机数生成器
     * 
     * @return SecureRandom
     */
    public static SecureRandom getSR() {
        return local.get();
    }
}
