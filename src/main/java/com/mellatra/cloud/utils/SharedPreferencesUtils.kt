/*
 * Keeps one SharedPreferences instance for the "cloud_mobile" file and wraps typed reads and
 * writes around it. init must run before the getters or setters do any real work. Until then
 * preferences is null, so reads return a fallback and writes are dropped without notice. The only
 * public key is the home JSON, written through setKeyValue and read through getStringValue with an
 * empty-string default.
 */
package com.mellatra.cloud.utils

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesUtils {
    private var preferences: SharedPreferences? = null
    private const val NAME = "cloud_mobile"
    //home json
    private const val HOME_JSON = "home_json"


    /**
     * 初始化 SharedPreferences
     *
     * @param context
     * @return
     */
    fun init(context: Context): SharedPreferences {
        // Double-checked: the outer test skips the lock once the instance exists, and the inner
        // test stops two threads that both saw null from each opening the file. The lock is the
        // SharedPreferences class object, which any other code locking on that class also contends
        // for.
        if (null == preferences) {
            synchronized(SharedPreferences::class.java) {
                if (null == preferences)
                    preferences =
                        context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
            }
        }
        // Either the earlier check or the block above has assigned it by now.
        return preferences!!
    }

    /**
     * 首页 json
     * @param json String
     */
    fun setHomeJson(json: String) {
        setKeyValue(HOME_JSON, json)
    }

    /**
     * 首页 json
     * @return get homeJson from SharedPreferences
     */
    fun getHomeJson() = getStringValue(HOME_JSON)

    /**
     * 从SharedPreferences获取布尔类型键值
     *
     * @param key
     * @param defaultValue
     * @return
     */
    private fun getBooleanValue(key: String, defaultValue: Boolean = false): Boolean {
        return preferences?.getBoolean(key, defaultValue) ?: false
    }

    /**
     * 从SharedPreferences获取字符串类型键值
     *
     * @param key
     * @param defaultValue
     * @return
     */
    private fun getStringValue(key: String, defaultValue: String = ""): String {
        // If init has not run, the caller's default comes back, so getHomeJson then yields an
        // empty string.
        return preferences?.getString(key, defaultValue) ?: defaultValue
    }

    /**
     * 从SharedPreferences获取长整型键值
     *
     * @param key
     * @param defaultValue
     * @return
     */
    private fun getLongValue(key: String, defaultValue: Long = 0L): Long {
        return preferences?.getLong(key, defaultValue) ?: defaultValue
    }

    /**
     * 从SharedPreferences获取整型键值
     *
     * @param key
     * @param defaultValue
     * @return
     */
    private fun getIntValue(key: String, defaultValue: Int = 0): Int {
        return preferences?.getInt(key, defaultValue) ?: 0
    }

    /**
     * 向SharedPreferences写入键值
     *
     * @param key
     * @param value Int,Long,String,Boolean,Float
     */
    private fun setKeyValue(key: String, value: Any) {
        // Any exception from edit or a put is swallowed, so the caller gets no signal that a write
        // failed.
        try {
            preferences?.edit()?.let {
                // A value of any type not listed reaches apply with no put, so nothing is stored
                // for that key.
                when (value) {
                    is Boolean -> it.putBoolean(key, value)
                    is Int -> it.putInt(key, value)
                    is Long -> it.putLong(key, value)
                    is String -> it.putString(key, value)
                    is Float -> it.putFloat(key, value)
                }
                // apply writes to disk asynchronously, but the new value is visible to the next
                // get straight away.
                it.apply()
            }
        } catch (ignore: Exception) {
        }
    }

}
