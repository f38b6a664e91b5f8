/*
 * Singleton over named SharedPreferences files: it reads a whole file as a map and writes a map
 * back, keeping Boolean, Integer, Long, Float and string-set values typed. clearData builds on
 * both methods by taking a snapshot of the file, clearing it, then writing back only the kept
 * keys.
 */
package com.fenvatra.meiyan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences读写工具, 值保持原来的类型
 */
public class SPUtils {
    private static SPUtils instance;
    private Context mContext;

    private SPUtils(Context context) {
        mContext = context;
    }

    public static synchronized SPUtils getInstance(Context context) {
        // The application context is kept when there is one, so the singleton holds no activity; a
        // different context creates a new instance.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.mContext != app) {
            instance = new SPUtils(app);
        }
        return instance;
    }

    private SharedPreferences getSp(String name) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 读取name文件中的全部数据
     */
    public Map<String, ?> readData(String name) {
        // Returns a copy, so changing the map never changes the stored values.
        return new HashMap<String, Object>(getSp(name).getAll());
    }

    /**
     * 写入数据, 不在map中的键保持不变; 值为null时删除该键
     */
    @SuppressWarnings("unchecked")
    public void writeData(String name, Map<String, ?> map) {
        SharedPreferences.Editor editor = getSp(name).edit();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            } else {
                // Any other type, such as Double, is stored as its toString text and reads back as
                // a String.
                editor.putString(key, value.toString());
            }
        }
        // commit writes before returning, so a readData that follows sees the change.
        editor.commit();
    }

    /**
     * 清空name文件, 只保留keepKeys中的键
     */
    public void clearData(String name, String... keepKeys) {
        // The snapshot must come before clear. Kept keys with no stored value are skipped, so
        // calling with no keepKeys empties the file.
        Map<String, ?> old = readData(name);
        getSp(name).edit().clear().commit();
        Map<String, Object> keep = new HashMap<String, Object>();
        for (String key : keepKeys) {
            if (old.get(key) != null) {
                keep.put(key, old.get(key));
            }
        }
        writeData(name, keep);
    }
}
