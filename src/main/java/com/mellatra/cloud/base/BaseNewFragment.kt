/*
 * Narrows BaseFragment so that subclasses give a layout through getLayoutRes and may return a
 * ready view from their own initView overload, with inflation used as the fallback. The host
 * FragmentActivity is cached from onAttach, onCreate or onViewCreated, and getBaseActivity and
 * finishActivity read that cache. Once the view exists, fillData is scheduled to run when the
 * fragment reaches the started state.
 */
package com.mellatra.cloud.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.mellatra.cloud.utils.LogUtils

@Suppress("unused")
/**
可以用这个,也可以自行扩展
 */
abstract class BaseNewFragment : BaseFragment() {

    private var mActivity: FragmentActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a FragmentActivity leaves mActivity unchanged, so onCreate can still
        // fill it from activity.
        val activity = context as? FragmentActivity
        if (activity != null) {
            mActivity = activity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (null == mActivity) {
            mActivity = activity
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This override replaces BaseFragment's inflation: a non-null view from the subclass's
        // initView is used as is, and otherwise getLayoutRes is inflated without attaching it to
        // the container.
        return initView(inflater, container, false) ?: inflater.inflate(attachLayoutRes(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils.debug(TAG, "onViewCreated")
        // requireActivity throws when no activity is present, and the empty catch keeps the
        // previously cached value.
        try {
            mActivity = requireActivity()
        } catch (e: Exception) {
        }
        // launchWhenStarted holds the block until the lifecycle is at least STARTED, so fillData
        // runs after onStart rather than during view creation.
        lifecycleScope.launchWhenStarted{
            LogUtils.debug(TAG, "onStarted")
            fillData()
        }
    }

    override fun initView(rootView: View) {
    }




    override fun onStart() {
        super.onStart()
        LogUtils.debug(TAG, "onStart")
    }

    /**
     * Returns the cached activity if there is one. Otherwise it fetches the activity only while
     * isAdded is true and caches it, and any exception produces null.
     */
    fun getBaseActivity(): FragmentActivity? {
        return try {
            if (null != mActivity) mActivity
            else if (isAdded) {
                mActivity = requireActivity()
                mActivity
            } else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 抽象方法，实现 BaseFragment 不再定义
     * @see BaseFragment.initView
     */
    abstract fun initView(inflater: LayoutInflater?, container: ViewGroup?, attachToRoot: Boolean): View?

    /**
     * 布局
     *
     * @return 布局资源 id
     */
    @LayoutRes
    abstract fun getLayoutRes(): Int

    /**
     * 由 [getLayoutRes] 初始化
     *
     * @see BaseFragment.attachLayoutRes
     */
    override fun attachLayoutRes(): Int {
        return getLayoutRes()
    }

    abstract fun fillData()

    override fun onResume() {
        super.onResume()
        getPage()
    }

    override fun onPause() {
        super.onPause()
        getPage()
    }

    /**
     * 页面名称
     */
    abstract fun getPage(): String

    /**
     * 关闭 Activity
     */
    fun finishActivity() {
        // Does nothing when getBaseActivity returns null.
        getBaseActivity()?.finish()
    }

    companion object {
        private const val TAG = "BaseNewFragment"
    }
}
