/*
 * Models the token reply. On top of the shared success and error fields, result holds a list that
 * pairs each instance code with its server token, and the cus-prefixed getters just return the
 * underlying fields.
 */
package com.baidu.boosterhttp

import java.io.Serializable

class CloudMobileServiceTokenResponse : BaseResponse() {

    //    名字	类型	描述
    //    serverToken	string	会话token
    //    instanceCode	string	实例code

    var result: CustomData? = null

    class CustomData : Serializable {

        var successList: List<CloudTokenInfo>? = null

        val cusSuccessList: List<CloudTokenInfo>?
            get() = successList

        class CloudTokenInfo : Serializable {
            var instanceCode: String? = null
            var serverToken: String? = null

            val cusServerToken: String?
                get() = serverToken
        }
    }

    val cusData: CustomData?
        get() = result
}
