/*
 * Turns backend response objects into plain results: the first server token from a token request,
 * and the success flag of an app operation.
 */
package com.mellatra.cloud.http

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.sync.Mutex

class CloudAppRepository {

    suspend fun getServerToken(uuid: String?, instanceCodes: Array<String>?, onlineTime: Long, grantControl: String?): String? {
        val cloudMobileServiceToken = CloudBackend.getServerToken(uuid, instanceCodes, onlineTime, grantControl)
        // Null when result or successList is missing or empty; with two success entries, only the
        // first one's token is returned.
        return cloudMobileServiceToken.getCusData()?.getCusSuccessList()?.firstOrNull()?.getCusServerToken()
    }

    suspend fun appOperate(packageName: String?, padCodes: Array<String>?, operateType: String?) : Boolean{
        val cloudOperate = CloudBackend.appOperate(packageName, padCodes, operateType)
        return cloudOperate.success
    }

    private object CloudCache {
        val dataMutex = Mutex() // 用于同步的锁

        val codeList: MutableList<String> = CopyOnWriteArrayList()

    }
}
