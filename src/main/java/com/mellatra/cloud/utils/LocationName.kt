/*
 * Translates region codes to display names and back through one fixed map, and passes unknown
 * input through unchanged, for example "FR" stays "FR".
 */
package com.mellatra.cloud.utils

object LocationName {

    private val nameMapping = mapOf(
        "TYHK" to "中国香港",
        "TYJP" to "中国香港2",
        "TYKR" to "中国香港3",
        "TYUS" to "中国香港4",
        "AUTO" to "全球",
        "HK" to "中国香港",
        "JP" to "日本",
        "KR" to "韩国",
        "EUR" to "俄罗斯",
        "EU" to "欧洲",
        "SG" to "新加坡",
        "US" to "美国",
        "TW" to "中国台湾",
        "TR" to "HoK专线",
        "AU" to "澳洲",
        "CN" to "中国大陆",
        "NorthCN" to "中国华北",
        "SouthCN" to "中国华南",
        "EastCN" to "中国华东",
        "LB" to "DNF礼包专线"
    )

    fun getName(code: String?): String {
        if (code == null) return ""
        return nameMapping[code] ?: code
    }

    fun getCode(name: String): String {
        // Several codes share a name, so this returns the first match in insertion order: "中国香港"
        // gives "TYHK", not "HK".
        return nameMapping.entries.find { it.value == name }?.key ?: name
    }

}
