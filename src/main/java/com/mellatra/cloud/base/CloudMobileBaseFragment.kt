/*
 * Base fragment that caches its host activity, builds its view from subclass hooks and loads data
 * once the fragment is started. The activity reference is set in onAttach, filled in onCreate and
 * onViewCreated if still needed, and fetched lazily by baseActivity, which finishActivity uses.
 * onCreateView asks the three-argument initView first and inflates getLayoutRes only when that
 * returns null. Cloud callbacks forward to abstract hooks, and connect success is posted to the UI
 * thread.
 */
package com.mellatra.cloud.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.mellatra.cloud.utils.LogUtils

abstract class CloudMobileBaseFragment: BaseFragment() {

    private var mActivity: FragmentActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A context that is not a FragmentActivity throws here; the catch leaves mActivity
            // null for the later lifecycle steps to fill.
            mActivity = context as FragmentActivity
        } catch (ex: Exception) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (null == mActivity) {
            try {
                mActivity = activity
            } catch (ex: Exception) {

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A null from the subclass hook selects the layout-resource path below, which reaches
        // getLayoutRes through attachLayoutRes.
        var view: View? = initView(inflater, container, false)
        if (null == view) {
            view = inflater.inflate(attachLayoutRes(), container, false)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils.debug(TAG, "onViewCreated")
        try {
            mActivity = requireActivity()
        } catch (ex: Exception) {

        }
        // The block suspends until the lifecycle reaches STARTED, so fillData runs after onStart,
        // once per view creation.
        lifecycleScope.launchWhenStarted {
            LogUtils.debug(TAG, "onStarted")
            fillData()
        }
    }

    override fun onStart() {
        super.onStart()
        LogUtils.debug(TAG, "onStart")
    }

    abstract fun fillData()

    abstract fun getLayoutRes(): Int

    abstract fun getPage(): String

    abstract fun initView(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean): View?

    val baseActivity: FragmentActivity?
        get() {
            // Returns the cached activity; otherwise fetches and caches it only while the fragment
            // is added, and returns null when it is detached or the lookup throws.
            try {
                if (null != mActivity) {
                    return mActivity
                }
                if (isAdded) {
                    mActivity = requireActivity()
                    return mActivity
                }
            } catch (e: Exception) {

            }
            return null
        }

    override fun attachLayoutRes(): Int {
        return getLayoutRes()
    }

    /**
     * Left empty; this class builds its view through the three-argument initView overload instead.
     */
    override fun initView(rootView: View) {
    }

    companion object{
        private const val TAG = "BaseNewFragment"
    }

    override fun onResume() {
        super.onResume()
        getPage()
    }

    override fun onPause() {
        super.onPause()
        getPage()
    }

    fun finishActivity() {
        baseActivity?.finish()
    }

    /**
     * 云端初始化成功回调
     */
    fun onInitSuccess() {
        // Unlike connect success, this runs on the caller's thread.
        onCloudInitSuccess()
    }

    /**
     * 初始化成功回调
     */
    abstract fun onCloudInitSuccess()

    /**
     * 初始化失败回调
     *
     * @param code 初始化过程中发生的错误码
     * @param msg  初始化过程中发生的错误信息
     */
    fun onInitFail(code: Int, msg: String?) {}

    /**
     * 连接成功回调
     */
    fun onConnectSuccess() {
        handleConnectSuccess()
    }

    private fun handleConnectSuccess() {
        // Uses the live activity, so the hook is dropped once the fragment is detached; otherwise
        // it runs on the main thread, whatever thread reported the connection.
        activity?.runOnUiThread { onConnectSuccessHandler() }
    }

    /**
     * 连接成功实现类
     */
    protected abstract fun onConnectSuccessHandler()

    /**
     * 断开连接回调
     *
     * @param errorCode 发生的错误码
     * @param msg       错误描述
     */

    fun onDisconnected(errorCode: Int, msg: String?) {}

    /**
     * 结束回调
     */
    fun onStopped() {
        onCloudStopped()
    }

    abstract fun onCloudStopped()

    /**
     * 权限请求回调
     *
     * @param permission 权限消息
     */
    fun onRequestPermission(permission: String?) {
        onCloudRequestPermission(permission)
    }

    abstract fun onCloudRequestPermission(permission: String?)

}
