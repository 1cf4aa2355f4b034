// Stand-in for the update SDK, which cannot be had here.
package com.baidu.clientupdate;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;

import org.json.JSONObject;

public interface IClientUpdaterCallback {
    void onCompleted(ClientUpdateInfo downloadInfo, RuleInfo ruleInfo);

    void onException(JSONObject e);

    void onError(JSONObject e);

    void onFetched(JSONObject e);
}
