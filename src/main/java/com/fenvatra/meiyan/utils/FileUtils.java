/*
 * Deletes regular files and checks for a non-empty local image file; the shared instance holds no
 * state.
 */
package com.fenvatra.meiyan.utils;

import android.content.Context;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {
    private static FileUtils instance;

    public static synchronized FileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /**
     * 删除文件, 成功返回true
     */
    public boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false for a missing path or a directory without trying to delete it.
        return file.isFile() && file.delete();
    }

    /**
     * 本地是否已有该图片
     */
    public static boolean isHaveImage(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }
}
