package com.heytap.nearx.cloudconfig.plugin

import com.heytap.nearx.cloudconfig.bean.ConfigStatus
import com.heytap.nearx.cloudconfig.service.DirConfig
import com.heytap.nearx.cloudconfig.service.Task
import com.heytap.nearx.cloudconfig.task.StatusListener
import com.heytap.nearx.cloudconfig.util.ErrorUtils
import java.io.File

/** Puts a files config in place: its payload is a zip, unpacked into the directory of that config version. */
class DirectoryCopyTask(
        private val dirConfig: DirConfig,
        private val data: SourceDownResult,
        private val listener: StatusListener?
) : Task {
    override fun execute(): File? {
        val config = data.updateConfig!!
        val temp = File(data.tempConfigFile!!)
        val dir = File(dirConfig.filePath(config.configId, config.configVersion, 2))
        val pass = ErrorUtils.unzip(temp, dir, listener)
        // The temporary zip is deleted whether or not the unzip passed.
        temp.delete()
        // After a failed unzip no READY is sent and null is returned.
        if (!pass) {
            return null
        }
        listener?.notifyStatus(ConfigStatus.READY, dir.path)
        return dir
    }
}
