/*
 * Pairs a message with a NetworkInfo.State. State has no default value, so the only constructor
 * must supply it.
 */
package com.le4.photovault.event

import android.net.NetworkInfo

class NetStateEvent {

    var state: NetworkInfo.State
    var message = ""

    constructor(message: String, state: NetworkInfo.State) {
        this.message = message
        this.state = state
    }

    override fun toString(): String {
        return """message${this.message}state${this.state}"""
    }


}
