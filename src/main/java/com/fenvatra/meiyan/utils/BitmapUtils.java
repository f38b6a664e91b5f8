/*
 * Compresses bitmaps to bytes in memory, and decodes image files shrunk by a power-of-two sample
 * size near a requested size.
 */
package com.fenvatra.meiyan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class BitmapUtils {

    public static byte[] Bitmap2Bytes(Bitmap.CompressFormat format, int quality, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /**
     * 按目标宽高缩小采样后读取图片
     */
    public static Bitmap decodeBitmapPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while the halved size still meets both requests. For example, a
        // 4000x3000 image with a 1000x1000 request gets sample 2 and decodes as 2000x1500.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
