/*
 * Lazily creates one value per thread from the supplier and returns that same value on later calls
 * from the thread.
 */
package cn.galtatix.module.encrypt.bc;

import java.util.function.Supplier;

/**
 * 为各个线程获提供实例
 */
public class ThreadLocalSupplier<T> {

    private final ThreadLocal<T> local = new ThreadLocal<>();

    private final Supplier<T> supplier;

    public ThreadLocalSupplier(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public T get() {
        T val = local.get();
        // A null from the supplier is not cached, so the supplier runs again on the next call.
        if (val == null) {
            val = supplier.get();
            local.set(val);
        }
        return val;
    }

}
