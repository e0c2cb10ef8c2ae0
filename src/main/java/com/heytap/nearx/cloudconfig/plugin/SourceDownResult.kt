/*
 * Carries a download outcome: the validity flag, the temp file path and the config it belongs to,
 * compared by value.
 */
package com.heytap.nearx.cloudconfig.plugin

import com.heytap.nearx.cloudconfig.bean.ConfigData

/**
 * @Description: 资源下载结果
 *
 */
class SourceDownResult(val isDataValid: Boolean, val tempConfigFile: String?,
                       val updateConfig: ConfigData?) {
    /**
     * 无效的实例
     */
    private constructor() : this(false, "", null)

    /**
     * Two results are equal when all three fields match.
     */
    override fun equals(other: Any?) = this === other
            || (other is SourceDownResult
            && isDataValid == other.isDataValid
            && tempConfigFile == other.tempConfigFile
            && updateConfig == other.updateConfig)

    /**
     * Example: valid with both fields null gives 1, then 31, then 961.
     */
    override fun hashCode(): Int {
        var result = if (isDataValid) 1 else 0
        result = 31 * result + (tempConfigFile?.hashCode() ?: 0)
        result = 31 * result + (updateConfig?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SourceDownRet(isDataValid=$isDataValid, tempConfigFile=$tempConfigFile, updateConfig=$updateConfig)"
    }
}
