/*
 * Sets up process-wide libraries at app start: xUtils gets the application, then the shared
 * ImageLoader singleton gets a default configuration built from it.
 */
package com.fenvatra.meiyan;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * 初始化xUtils和图片加载器
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
