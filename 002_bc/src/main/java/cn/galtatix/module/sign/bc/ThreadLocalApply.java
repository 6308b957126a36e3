/*
 * Caches one value per lookup key per thread: get finds or creates the ThreadLocal for the key,
 * then computes the value with the function on that thread's first request for that key.
 */
package cn.galtatix.module.sign.bc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * 按查找项缓存的线程内实例
 * 
 */
public class ThreadLocalApply<T, R> {
    private final Function<T, R> apply;
    private final Map<T, ThreadLocal<R>> localInstMap;

    public ThreadLocalApply(Function<T, R> apply) {
        this.apply = apply;
        this.localInstMap = new ConcurrentHashMap<>();
    }

    public ThreadLocalApply(Function<T, R> apply, Map<T, ThreadLocal<R>> map) {
        this.apply = apply;
        this.localInstMap = map;
    }

    /**
     * 查找缓存值
     * 
     * @param t
     *            查找项
     * @return 查找结果
     */
    public R get(T t) {

        ThreadLocal<R> localInst = this.localInstMap.get(t);

        if (null == localInst) {
            // The second lookup inside the lock stops two threads that both missed from installing
            // different ThreadLocals for the same key.
            synchronized (localInstMap) {
                localInst = localInstMap.get(t);
                if (null == localInst) {
                    localInst = new ThreadLocal<>();
                    localInstMap.put(t, localInst);
                }
            }
        }

        R val = localInst.get();
        // A null result from the function is not kept as a cached value, so it is computed again
        // on the next call.
        if (null == val) {
            val = apply.apply(t);
            localInst.set(val);
        }
        return val;
    }

}
