/*
 * Wraps the base context with CamLocaleManager.apply before the Application attaches it, so the
 * app starts with the chosen language settings.
 */
package com.brivetia.cam;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.brivetia.cam.util.CamLocaleManager;

/**
 * 应用入口：在 attachBaseContext 中应用语言设置。
 */
public class CamApp extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CamLocaleManager.apply(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
