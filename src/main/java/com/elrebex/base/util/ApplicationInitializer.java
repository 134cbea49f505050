/*
 * Runs post-consent setup at most once per process: init is synchronized and sets the flag before
 * its work, so repeat and concurrent calls return early.
 */
package com.elrebex.base.util;

import android.app.Application;

/**
 * 用户同意隐私协议后执行的初始化，重复调用只生效一次
 */
public class ApplicationInitializer {
    private static boolean initialized;

    public static synchronized void init(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        // 同意协议后才生成设备id
        DeviceUtils.getDeviceId();
    }

    static boolean isInitialized() {
        return initialized;
    }
}
