/*
 * Resolves one string parameter by trying each ParamSource constant in declaration order and
 * returning the first non-null read. The result is cached in a volatile static field shared by all
 * callers, and double-checked locking lets only one thread read the sources at a time.
 * checkPermission throws SecurityException when the app lacks the named permission.
 */
package com.pribetra.plugin.e;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pribetra.plugin.b.PaymentException;

public class ParamResolver {
    private static volatile String cachedValue;

    /**
     * 依次尝试各个来源读取参数，读到后缓存；forced 为 true 时不用缓存，重新读取
     *
     * @return
     * @throws PaymentException 如果没有找到任何一个参数，则抛出异常
     */
    public static String resolve(Context context, boolean forced) throws PaymentException {
        // A forced call ignores the cache both here and inside the lock, so it always reads the
        // sources again.
        String value = forced ? null : cachedValue;
        if (value == null) {
            synchronized (ParamResolver.class) {
                value = forced ? null : cachedValue;
                if (value == null) {
                    ParamSource[] values = ParamSource.values();
                    for (ParamSource v : values) {
                        try {
                            value = v.read(context);
                            cachedValue = value;
                        } catch (PaymentException ignored) {
                        }
                        if (value != null) {
                            return value;
                        }
                    }
                    // Reached only when every source threw PaymentException or returned null.
                    throw new PaymentException();
                }
            }
        }
        return value;
    }

    // 未授予权限时抛出 SecurityException
    static void checkPermission(Context context, String permission) {
        if (context.getPackageManager().checkPermission(permission, context.getPackageName())
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission " + permission + " is required");
        }
    }

}
