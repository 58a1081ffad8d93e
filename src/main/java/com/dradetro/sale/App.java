/*
 * Stores the running Application in a static field during onCreate, so getInstance returns null
 * until the app has been created.
 */
package com.dradetro.sale;

import android.app.Application;

/**
 * 应用入口，供ToastUtil取得全局Context
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
