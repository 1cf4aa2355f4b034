/*
 * Application-wide entry point that holds one repository and forwards both backend calls to it
 * unchanged.
 */
package com.mellatra.cloud.http

object CloudEngine {

    private val cloudAppRepository = CloudAppRepository()

    suspend fun getServerToken(uuid: String?, instanceCodes: Array<String>?, onlineTime: Long, grantControl: String?): String? {
        return cloudAppRepository.getServerToken( uuid, instanceCodes, onlineTime, grantControl)
    }

    suspend fun appOperate(packageName: String?, padCodes: Array<String>?, operateType: String?) : Boolean{
        return cloudAppRepository.appOperate(packageName, padCodes, operateType)
    }
}
