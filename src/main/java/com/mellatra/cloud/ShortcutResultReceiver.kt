/*
 * Accepts broadcasts with an onReceive that takes no action and leaves the intent unread.
 */
package com.mellatra.cloud

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ShortcutResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }
}
