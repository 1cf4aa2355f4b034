/*
 * Gson model of the token response: result holds successList, whose entries pair a serverToken
 * with an instanceCode. The getCus methods return the fields as they are and form the chain the
 * repository follows.
 */
package com.mellatra.cloud.http

import com.baidu.boosterhttp.BaseResponse
import java.io.Serializable

class CloudMobileServiceToken: BaseResponse(){

    var result: CustomData? = null

    fun getCusData(): CustomData? {
        return result
    }

    class CustomData : Serializable {
        var successList: MutableList<CloudTokenInfo>? = null

        fun getCusSuccessList(): MutableList<CloudTokenInfo>? {
            return successList
        }

        class CloudTokenInfo : Serializable {
            var serverToken: String? = null

            var instanceCode: String? = null

            fun getCusServerToken(): String? {
                return serverToken
            }
        }
    }
}
