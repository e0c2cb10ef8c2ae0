package com.heytap.nearx.cloudconfig.plugin

import com.heytap.nearx.cloudconfig.bean.ConfigData
import com.heytap.nearx.cloudconfig.bean.ConfigInfo
import com.heytap.nearx.cloudconfig.bean.ConfigStatus
import com.heytap.nearx.cloudconfig.update.ConfigRepository
import java.io.File
import java.io.InputStream
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import okio.ByteString.Companion.decodeHex

/**
 * Reads a config package, shipped or downloaded, and checks its signature. A package is a line
 * `<config code> <type> <version>`, a line with the hex SHA256withECDSA signature of the first line
 * and the payload, then the payload: rows for a database config, a zip for a files config, a
 * gzipped zip for a plugin. A valid payload goes to a temporary file.
 */
internal class LocalConfigLoader(
        private val repo: ConfigRepository,
        private val input: InputStream,
        private val signatureKey: String,
        private val trace: (String) -> ConfigInfo
) {
    fun load(): SourceDownResult {
        val bytes = input.use { it.readBytes() }
        // The header ends at the first newline and the signature at the next; without both there
        // is nothing to check.
        val headerEnd = bytes.indexOf('\n'.code.toByte())
        val signatureEnd = (headerEnd + 1 until bytes.size).firstOrNull { bytes[it] == '\n'.code.toByte() }
        if (headerEnd < 0 || signatureEnd == null) {
            return SourceDownResult(false, null, null)
        }
        val header = String(bytes, 0, headerEnd).split(" ")
        // Header fields are code, type, version: field 2 is the version and field 1 the type; a
        // missing or bad number becomes -1.
        val config = ConfigData(header[0], header.getOrNull(2)?.toIntOrNull() ?: -1, header.getOrNull(1)?.toIntOrNull() ?: -1)
        val payload = bytes.copyOfRange(signatureEnd + 1, bytes.size)
        val valid = try {
            Signature.getInstance("SHA256withECDSA").run {
                initVerify(KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(signatureKey.decodeHex().toByteArray())))
                // The signed data is the header with its newline, then the payload; the signature
                // line is left out.
                update(bytes, 0, headerEnd + 1)
                update(payload)
                // The signature is the hex text between the two newlines.
                verify(String(bytes, headerEnd + 1, signatureEnd - headerEnd - 1).decodeHex().toByteArray())
            }
        } catch (e: Exception) {
            // A malformed key or signature counts as invalid, not as an error.
            false
        }
        if (!valid) {
            trace(config.configId).onFailed(ConfigStatus.FAIL_SIGNATURE, SecurityException("config ${config.configInfo} is not signed with the key"))
            return SourceDownResult(false, null, config)
        }
        // Written under the id with "_temp" added and type 0, apart from the config's own path.
        val temp = File(repo.filePath(config.configId + "_temp", config.configVersion, 0))
        temp.parentFile?.mkdirs()
        temp.writeBytes(payload)
        return SourceDownResult(true, temp.path, config)
    }
}
