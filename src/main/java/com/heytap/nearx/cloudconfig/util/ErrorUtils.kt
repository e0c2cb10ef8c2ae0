/*
 * Holds two helpers: one builds an IllegalArgumentException that names the method it concerns, the
 * other unpacks a zip archive and reports errors to a listener instead of throwing.
 */
package com.heytap.nearx.cloudconfig.util

import com.heytap.nearx.cloudconfig.task.StatusListener
import java.io.File
import java.lang.reflect.Method
import java.util.zip.ZipInputStream

object ErrorUtils {
    /**
     * The message is formatted with args, then the class and method follow on an indented line,
     * e.g. "bad %s" with "x" on Foo.bar gives "bad x" then "    for method Foo.bar".
     */
    fun newError(method: Method, cause: Throwable, message: String, vararg args: Any?): RuntimeException =
            IllegalArgumentException(String.format(message, *args) + "\n    for method " +
                    method.declaringClass.simpleName + "." + method.name, cause)

    /** Unpacks [zip] into [destDir]; any error fails the whole and goes to the listener. */
    fun unzip(zip: File, destDir: File, listener: StatusListener?): Boolean = try {
        destDir.mkdirs()
        ZipInputStream(zip.inputStream()).use { input ->
            generateSequence { input.nextEntry }.forEach { entry ->
                val target = File(destDir, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    // copyTo reads only the current entry, since ZipInputStream ends its stream at
                    // each entry's end.
                    target.outputStream().use { input.copyTo(it) }
                }
            }
        }
        // Files written before an error stay in destDir; false says only that the unpack did not
        // finish.
        true
    } catch (e: Exception) {
        listener?.onError(e)
        false
    }
}
