/*
 * Hosts a full-screen session. The launch intent's extras are passed unchanged as the arguments of
 * a CloudMobileFragment placed in main_container. Immersive flags are applied again whenever the
 * window regains focus, and Back goes to the fragment first.
 */
package com.mellatra.cloud

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.mellatra.cloud.base.BaseActivity
import com.mellatra.cloud.fragment.other.CloudMobileFragment

class CloudActivity : BaseActivity() {

    private var fragment: CloudMobileFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_cloud_mobile)
        val bundle = intent.extras
        // Without a non-empty "serverToken" or "instanceCode" extra the activity closes before any
        // fragment exists, so fragment stays null. With an instanceCode alone the fragment fetches
        // the server token itself.
        if (bundle == null || (TextUtils.isEmpty(bundle.getString("serverToken"))
                    && TextUtils.isEmpty(bundle.getString("instanceCode")))) {
            finish()
            return
        }
        fragment =
            CloudMobileFragment()
        fragment!!.arguments = bundle
        supportFragmentManager.beginTransaction().replace(
            R.id.main_container, fragment!!
        ).commit()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Setting the flags on every focus gain restores full screen after focus returns, for
        // example once a dialog closes.
        if (hasFocus) {
            //保持全屏
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    override fun onBackPressed() {
        // The activity handles Back itself only when no fragment exists or the fragment returns
        // false, meaning it did not consume the press.
        if (fragment == null || !fragment!!.onBackPressed()) {
            super.onBackPressed()
        }
    }
}
