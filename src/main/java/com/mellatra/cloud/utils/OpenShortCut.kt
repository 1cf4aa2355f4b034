/*
 * Pins a home-screen shortcut that reopens the app on a given cloud machine and game. openShortCut
 * validates input, then open builds a launcher intent carrying a deep-link URL and, when an icon
 * URL is given, downloads the icon on an IO thread before continuing on the main thread.
 * createShortcutForVersion then uses ShortcutManager pin requests on Android 8.0 and later, or the
 * legacy launcher install broadcast before that. Whenever no bitmap is available it falls back to
 * the app launcher icon.
 */
package com.mellatra.cloud.utils

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Icon
import android.os.Build
import android.text.TextUtils
import com.mellatra.cloud.CloudMainActivity
import com.mellatra.cloud.R
import com.mellatra.cloud.ShortcutResultReceiver
import io.flutter.embedding.android.FlutterActivity
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object OpenShortCut {

    fun openShortCut(
        machineName: String?,
        gameName: String?,
        packageName: String?,
        iconUrl: String?,
        context: FlutterActivity?,
    ) {
        if (TextUtils.isEmpty(machineName)) {
            return
        }
        // isEmpty already rejects a null name, but repeating the check lets the compiler treat
        // machineName as non-null when calling open. A null activity also ends here.
        if (machineName == null || context == null) {
            return
        }
        open(machineName, gameName, packageName, iconUrl, context)
    }

    private fun open(
        machineName: String,
        gameName: String?,
        packageName: String?,
        iconUrl: String?,
        context: FlutterActivity
    ) {
        // 1. 构造快捷方式要指向的目标页面URL
        val shortcutUrl = "yunyouxia://playCloud?game=${packageName ?: ""}&machine=${machineName}"

        // 2. 创建目标Intent（用于处理 URL）
        val targetIntent = Intent(context, CloudMainActivity::class.java).apply {
            // The deep link rides along as the shortcut_url extra. With a null packageName and
            // machine m1 it ends in ?game=&machine=m1.
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            // NEW_TASK is needed because the launcher starts the shortcut outside any app task.
            // MAIN with LAUNCHER makes the start look like a normal app launch.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            // 将URL放入Intent的extras中
            putExtra("shortcut_url", shortcutUrl)
        }

        // 3. 下载icon
        if (!iconUrl.isNullOrEmpty()) {
            // The download runs on IO and the shortcut is created back on Main. If opening or
            // reading the URL throws, the catch still creates the shortcut with the default icon,
            // so a bad icon URL does not stop pinning.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val bitmap = withContext(Dispatchers.IO) {
                        URL(iconUrl).openStream().use {
                            // decodeStream yields null for data it cannot decode, which also leads
                            // to the launcher icon.
                            BitmapFactory.decodeStream(it)
                        }
                    }
                    createShortcutForVersion(
                        context,
                        machineName,
                        gameName,
                        targetIntent,
                        bitmap,
                        shortcutUrl
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    createShortcutForVersion(
                        context,
                        machineName,
                        gameName,
                        targetIntent,
                        null,
                        shortcutUrl
                    )
                }
            }
        } else {
            createShortcutForVersion(
                context,
                machineName,
                gameName,
                targetIntent,
                null,
                shortcutUrl
            )
        }
    }

    private fun createShortcutForVersion(
        context: FlutterActivity,
        machineName: String,
        gameName: String?,
        intent: Intent,
        bitmap: Bitmap?,
        schemeUrl: String
    ) {
        // requestPinShortcut exists only from API 26, hence the split between pinning and the
        // older broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 方法一：使用ShortcutManager (Android 8.0+)
            val shortcutManager = context.getSystemService(android.content.Context.SHORTCUT_SERVICE) as ShortcutManager

            // 创建Icon
            val icon = bitmap?.let {
                Icon.createWithBitmap(it)
            } ?: Icon.createWithResource(context, R.mipmap.ic_launcher)
            // The id comes from the machine name, so the same machine always maps to the same id,
            // for example shortcut_id_m1. Both labels use the game name when present, else the
            // machine name.
            val shortcut = ShortcutInfo.Builder(context, "shortcut_id_$machineName")
                .setShortLabel(gameName ?: machineName)
                .setLongLabel(gameName ?: machineName)
                .setIcon(icon)
                .setIntent(intent)   // 必须设置
                .build()
            val resultIntent = Intent(context, ShortcutResultReceiver::class.java).apply {
                putExtra("cloud_key", "")
            }

            // The launcher sends this broadcast to ShortcutResultReceiver only after the shortcut
            // is actually pinned.
            val pendingIntent = PendingIntent.getBroadcast(
                context, 0, resultIntent,
                PendingIntent.FLAG_IMMUTABLE // 建议加上FLAG_IMMUTABLE
            )
            // 请求固定快捷方式到Launcher
            if (shortcutManager.isRequestPinShortcutSupported) {
                // When the launcher does not support pin requests, nothing is created and no error
                // is reported to the caller.
                shortcutManager.requestPinShortcut(shortcut, pendingIntent.intentSender)
            }
        } else {
            // 方法二：使用广播 (Android 7.1 及以下)
            // 通过广播发送快捷方式信息
            Intent("com.android.launcher.action.INSTALL_SHORTCUT").apply {
                // 关键参数1: 指定启动intent
                putExtra(
                    Intent.EXTRA_SHORTCUT_INTENT,
                    intent
                )

                // 关键参数2: 快捷方式名称
                putExtra(Intent.EXTRA_SHORTCUT_NAME, gameName ?: machineName)

                // 关键参数3: 是否允许重复创建
                putExtra("duplicate", false)

                // 关键参数4: 图标
                bitmap?.let {
                    // A downloaded bitmap is sent directly. Otherwise the app launcher icon is
                    // referenced as a resource.
                    putExtra(Intent.EXTRA_SHORTCUT_ICON, it)
                } ?: run {
                    putExtra(
                        Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher)
                    )
                }

                // 发送广播
                context.sendBroadcast(this)
            }
        }
    }

}
