package com.heytap.nearx.cloudconfig.observable

import com.heytap.nearx.cloudconfig.observable2.OnSubscribe

/** Fires once for each new subscriber, so that it queries the config as it is now. */
class SubjectSubscribe(owner: Any) : OnSubscribe<String> {
    override fun call(subscriber: (String) -> Unit) {
        // Called at once, so a new subscriber queries without waiting for an update.
        subscriber("")
    }
}
