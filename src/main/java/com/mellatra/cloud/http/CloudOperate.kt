/*
 * Gson model of an app-operation response; result lists per-pad entries with a task id and pad
 * code, while the repository reads only success.
 */
package com.mellatra.cloud.http

import com.baidu.boosterhttp.BaseResponse
import java.io.Serializable

class CloudOperate: BaseResponse(){

    var result: MutableList<CloudOperateResult>? = null

    fun getCloudResult(): MutableList<CloudOperateResult>? {
        return result
    }

    class CloudOperateResult : Serializable {
        private var taskId: String? = null

        private var padCode: String? = null
    }

}
