/*
 * Gives fragments a base that inflates a layout supplied by the subclass and turns runtime
 * permission requests and activity-result launches into suspend calls. Each suspend call stores
 * callback objects in fields and then starts the platform request. The matching override,
 * onRequestPermissionsResult or onActivityResult, invokes a stored callback to resume the waiting
 * coroutine and then clears the fields. Only one request of each kind is tracked at a time,
 * because a new call overwrites the stored callbacks and request code.
 */
package com.mellatra.cloud.base

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

abstract class BaseFragment : Fragment() {
    private lateinit var mRootView: View
    private var mGranted: RequestGranted? = null
    private var mDenied: RequestDenied? = null
    private var mSuccess: Granted? = null
    private var mFailed: Denied? = null
    private var requestPermission: List<String>? = null
    /**
     * Fixed request code that marks permission requests started by requestUserPermission.
     */
    private val REQUEST_CODE = 10001
    /**
     * Zero means no activity-result launch is pending, and it is reset to zero after each matching
     * result is handled.
     */
    private var resultRequestCode = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(attachLayoutRes(), container, false)
        initView(mRootView)
        return mRootView
    }

    /**
     * Throws UninitializedPropertyAccessException if called before onCreateView has assigned the
     * view.
     */
    protected fun getRootView(): View {
        return mRootView
    }

    /**
     * 解析布局
     */
    protected abstract fun attachLayoutRes(): Int

    protected abstract fun initView(rootView: View)

    /**
     * Suspends until onRequestPermissionsResult reports back, then resumes with true only if every
     * permission in the list is held when it is rechecked.
     */
    suspend fun requestUserPermission( permissions: List<String>):Boolean = suspendCoroutine { continuation ->
        requestPermission = permissions
        mGranted = object : RequestGranted {
            override fun granted() {
                continuation.resume(true)
                mGranted = null
            }

        }
        mDenied = object : RequestDenied {
            override fun denied() {
                continuation.resume(false)
                mDenied = null
            }

        }
        requestPermissions(permissions.toTypedArray(), REQUEST_CODE)
    }

    data class Result(val ok: Boolean, val resultIntent: Intent?)

    /**
     * Suspends until onActivityResult sees the same requestCode, then resumes with the returned
     * Intent on RESULT_OK, or with Result(false, null) otherwise.
     */
    suspend fun customStartActivityForResult(intent: Intent, requestCode: Int): Result = suspendCoroutine { continuation ->
        mSuccess = object : Granted {
            override fun success(intent: Intent?) {
                continuation.resume(Result(true, intent))
            }

        }
        mFailed = object : Denied {
            override fun failed() {
                continuation.resume(Result(false, null))
                mFailed = null
            }
        }
        resultRequestCode = requestCode
        startActivityForResult(intent, requestCode)
    }

    /**
     * Returns the permissions the context does not currently hold, in input order, so an empty
     * input gives an empty list. requireContext throws if the fragment is detached.
     */
    open fun getUnGrantedPermission(permissions: List<String>): List<String> {
        val unGrantedPermissions = ArrayList<String>()
        for (permission in permissions) {
            val result = ContextCompat.checkSelfPermission(requireContext(), permission)
            if (result != PackageManager.PERMISSION_GRANTED) {
                unGrantedPermissions.add(permission)
            }
        }
        return unGrantedPermissions
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE) {
            // Only the first entry of grantResults decides whether the settings hint toast
            // appears.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                mDenied?.denied()
                Toast.makeText(context, "请在设置中手动打开权限", Toast.LENGTH_LONG)
                    .show()
            }
            val requestPermission = requestPermission
            // The outcome comes from rechecking the stored list rather than from grantResults. For
            // example, after a request for [A, B] where only A is granted, getUnGrantedPermission
            // returns [B], so denied is called.
            if (requestPermission == null || requestPermission.isEmpty() || getUnGrantedPermission(requestPermission).isNotEmpty()) {
                mDenied?.denied()
            } else {
                mGranted?.granted()
            }
            // Clearing the fields makes the next requestUserPermission call start from fresh
            // callbacks and a fresh list.
            mGranted = null
            mDenied = null
            this.requestPermission = null
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results carrying any other request code are left to the superclass. For example, with
        // requestCode 5 and resultRequestCode 7, the method returns here.
        if (requestCode != resultRequestCode) {
            return
        }
        // Any result code other than RESULT_OK, including RESULT_CANCELED, goes to failed, and the
        // returned data is dropped.
        if (resultCode != Activity.RESULT_OK) {
            mFailed?.failed()
        } else {
            mSuccess?.success(data)
        }
        mFailed = null
        mSuccess = null
        resultRequestCode = 0
    }



    interface RequestGranted {
        fun granted()
    }

    interface RequestDenied {
        fun denied()
    }

    interface Granted {
        fun success(intent: Intent?)
    }

    interface Denied {
        fun failed()
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {

        }
    }
}
