/*
 * Helpers shared by the Robolectric tests: testCtrl builds a controller for one product in the
 * test environment with the given default config classes, and await polls a condition until it
 * holds.
 */
package com.heytap.nearx.cloudconfig

import android.os.Looper
import com.heytap.nearx.tap.RequestHandlerImpl
import com.heytap.okhttp.extension.RequestExecutor
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun testCtrl(productId: String, vararg defaults: Class<*>): CloudConfigCtrl = CloudConfigCtrl.Builder()
        .productId(productId).apiEnv(CloudEnv.TEST).setHttpClient(RequestExecutor(RequestHandlerImpl()))
        .setDefaultConfigs(null, *defaults).build(RuntimeEnvironment.getApplication())

/** Waits up to 20 s for [condition], running what is posted to the main looper meanwhile. */
fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Main-looper work runs only when idled here, so callbacks posted from other threads can
        // make the condition true; once 20 s pass the check throws.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
