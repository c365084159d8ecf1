package com.huawei.agconnect;

import android.content.Context;

/**
 * Stand-in for Huawei's AppGallery Connect SDK (not served here). There is no Huawei
 * configuration on these machines, so every option reads as null.
 */
public class AGConnectOptionsBuilder {

    public AGConnectOptions build(Context context) {
        return path -> null;
    }

    public interface AGConnectOptions {
        String getString(String path);
    }
}
