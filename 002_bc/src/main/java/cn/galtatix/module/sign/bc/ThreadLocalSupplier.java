/*
 * Lazily creates one instance per thread from the supplier and returns that thread's instance on
 * later get calls; a null from the supplier is retried on the next call.
 */
package cn.galtatix.module.sign.bc;

import java.util.function.Supplier;

/**
 * 线程安全的实现类
 * 
 * @param <T>
 *            实例类型
 */
public class ThreadLocalSupplier<T> {
    private final ThreadLocal<T> local = new ThreadLocal<>();
    private final Supplier<T> supplier;

    public ThreadLocalSupplier(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    /**
     * @return T
     */
    public T get() {
        T val = local.get();
        if (val == null) {
            val = supplier.get();
            local.set(val);
        }
        return val;
    }
}
