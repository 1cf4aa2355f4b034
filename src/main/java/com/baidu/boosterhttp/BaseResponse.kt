package com.baidu.boosterhttp

import java.io.Serializable

open class BaseResponse : Serializable {

    //    名字	        类型	    默认	必选	描述
    //    success	    boolean	    N/A	    true	业务请求是否成功
    var success = false

    //    code	        int	        N/A	    false	错误码，仅在业务请求异常时返回
    //    message	    string	    N/A	    false	错误信息，仅在业务请求异常时返回
    //    message_cn	string	    N/A	    false	错误信息中文描述，仅在业务请求异常时返回
    var errors: Error? = null

    //    request_uuid	string	    N/A	    true	请求ID
    var request_uuid: String? = null

    //    server_time	long	    N/A	    true	当前时间戳
    var server_time: Long = 0

    class Error {
        var code = 0
        var message: String? = null
        var message_cn: String? = null
    }
}
