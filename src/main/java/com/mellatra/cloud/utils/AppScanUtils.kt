/*
 * Builds AppInfo entries for installed non-system packages and for APK archives in download
 * folders, and renders an app's icon as PNG bytes. Installed apps come from the package manager
 * and are kept in a process-wide cache with its scan time. Uninstalled APKs are found by a
 * recursive walk of two fixed paths, each archive parsed with getPackageArchiveInfo. Icon lookup
 * tries the installed package first, then searches the public Downloads tree for an archive with
 * that package name.
 */
package com.mellatra.cloud.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Environment
import com.mellatra.cloud.model.AppInfo
import java.io.ByteArrayOutputStream
import java.io.File

object AppScanUtils {
    
    // 缓存已安装的应用列表
    private var cachedInstalledApps: List<AppInfo>? = null
    private var lastScanTime: Long = 0
    private const val CACHE_VALID_TIME = 30000L  // 缓存有效时间30秒

    /**
     * 扫描已安装的非系统应用程序
     */
    fun scanInstalledApps(context: Context): List<AppInfo> {
        // 检查缓存
        if (cachedInstalledApps != null && 
            cachedInstalledApps!!.size > 1 &&
            System.currentTimeMillis() - lastScanTime < CACHE_VALID_TIME) {
            // The cache is reused only when it holds more than one entry and is under 30000 ms
            // old; a scan at t=0 serves calls up to t=29999, and a call at t=30000 rescans.
            return cachedInstalledApps!!
        }
        
        val packageManager = context.packageManager
        val installedApps = packageManager.getInstalledPackages(0)
        
        // Packages with FLAG_SYSTEM set are dropped; a missing applicationInfo counts as flags 0
        // and passes, but mapNotNull then drops it.
        val result = installedApps.asSequence()
            .filter { packageInfo ->
                val appInfo = packageInfo.applicationInfo
                ((appInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM) <= 0
            }
            .mapNotNull { packageInfo ->
                packageInfo.applicationInfo?.let { appInfo ->
                    val appName = try {
                        // If loading the label throws, the package name is used instead; a null
                        // label becomes an empty appName.
                        appInfo.loadLabel(packageManager)?.toString()
                    } catch (e: Exception) {
                        packageInfo.packageName
                    }
                    
                    // With a null sourceDir the path is empty, and File.length reports 0 for it.
                    AppInfo(
                        appName = appName ?: "",
                        packageName = packageInfo.packageName,
                        appIcon = packageManager.getApplicationIcon(appInfo),
                        apkSize = File(appInfo.sourceDir ?: "").length(),
                        apkPath = appInfo.sourceDir ?: "",
                        isInstalled = true,
                        versionName = packageInfo.versionName ?: ""
                    )
                }
            }
            .toList()
        
        // 更新缓存
        cachedInstalledApps = result
        lastScanTime = System.currentTimeMillis()
        
        return result
    }

    /**
     * 扫描未安装的APK文件
     */
    fun scanUninstalledApks(context: Context): List<AppInfo> {
        val apkList = mutableListOf<AppInfo>()
        // A path that is missing or not a directory is skipped; an exception escaping a scan is
        // logged and ends that path, while entries already added stay in apkList.
        val targetDirs = listOf(
            "/storage/emulated/0/Download",
            "/storage/emulated/0/Downloads"
        )

        targetDirs.forEach { dirPath ->
            val dir = File(dirPath)
            if (dir.exists() && dir.isDirectory) {
                try {
                    scanDirectory(context, apkList, dir)
                } catch (e: Exception) {
                    LogUtils.error("AppScanUtils", "Error scanning directory: $dirPath")
                }
            }
        }
        
        return apkList
    }

    private fun scanDirectory(context: Context, apkList: MutableList<AppInfo>, 
                            dir: File, depth: Int = 0) {
        // 限制最大递归深度
        if (depth >= 5) {
            // Depth 0 is the download folder itself, so folders down to depth 4 are read and
            // deeper ones are skipped with a log entry.
            LogUtils.error("AppScanUtils", "达到最大递归深度: $depth, 目录: ${dir.absolutePath}", null)
            return
        }

        // listFiles returns null for an unreadable folder, in which case nothing is added.
        dir.listFiles()?.forEach { file ->
            if (file.isDirectory) {
                scanDirectory(context, apkList, file, depth + 1)
            } else if (file.extension.equals("apk", ignoreCase = true)) {
                try {
                    val pm = context.packageManager
                    val packageInfo = pm.getPackageArchiveInfo(
                        file.absolutePath,
                        PackageManager.GET_META_DATA
                    )
                    
                    // An unparsable archive gives a null packageInfo and is skipped; sourceDir and
                    // publicSourceDir are pointed at the file so the label is read from this
                    // archive.
                    packageInfo?.applicationInfo?.let { appInfo ->
                        appInfo.sourceDir = file.absolutePath
                        appInfo.publicSourceDir = file.absolutePath
                        
                        val appName = pm.getApplicationLabel(appInfo)?.toString() ?: ""
                        apkList.add(
                            AppInfo(
                                appName = appName,
                                packageName = packageInfo.packageName,
                                apkSize = file.length(),
                                apkPath = file.absolutePath,
                                isInstalled = false,
                                versionName = packageInfo.versionName ?: ""
                            )
                        )
                    }
                } catch (e: Exception) {
                    // A failure on one archive is logged and the walk continues with the next
                    // file.
                    LogUtils.error("AppScanUtils", "Error scanning APK: ${file.absolutePath}")
                }
            }
        }
    }

    /**
     * 获取应用图标的字节数组
     * @param context 上下文
     * @param packageName 应用包名
     * @return 图标字节数组,如果获取失败返回null
     */
    fun getAppIcon(context: Context, packageName: String): ByteArray? {
        return try {
            // 先尝试获取已安装应用的图标
            try {
                val drawable = context.packageManager.getApplicationIcon(packageName)
                drawableToByteArray(drawable)
            } catch (e: PackageManager.NameNotFoundException) {
                // 如果是未安装的APK,尝试获取APK文件的图标
                val apkFile = findApkByPackageName(context, packageName)
                // Reached only for packages that are not installed; no matching archive yields
                // null.
                apkFile?.let { file ->
                    val packageInfo = context.packageManager.getPackageArchiveInfo(
                        file.absolutePath, 
                        PackageManager.GET_ACTIVITIES
                    )
                    packageInfo?.applicationInfo?.let { appInfo ->
                        appInfo.sourceDir = file.absolutePath
                        appInfo.publicSourceDir = file.absolutePath
                        val drawable = appInfo.loadIcon(context.packageManager)
                        drawableToByteArray(drawable)
                    }
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 通过包名查找APK文件
     */
    private fun findApkByPackageName(context: Context, packageName: String): File? {
        val downloadDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        )
        
        // Walks the whole Downloads tree with no depth limit, takes only files whose extension is
        // exactly lowercase apk, and returns the first whose parsed package name matches; parse
        // errors count as no match.
        return downloadDir.walk()
            .filter { it.isFile && it.extension == "apk" }
            .firstOrNull { file ->
                try {
                    val pm = context.packageManager
                    val packageInfo = pm.getPackageArchiveInfo(
                        file.absolutePath,
                        PackageManager.GET_ACTIVITIES
                    )
                    packageInfo?.packageName == packageName
                } catch (e: Exception) {
                    false
                }
            }
    }

    private fun drawableToByteArray(drawable: Drawable): ByteArray? {
        return try {
            // A drawable without an intrinsic size reports a non-positive width or height,
            // createBitmap then throws and the result is null.
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.toByteArray()
        } catch (e: Exception) {
            null
        }
    }
}
