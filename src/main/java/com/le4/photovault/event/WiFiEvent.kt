/*
 * Pairs a message with an integer state, both set by the only constructor, and toString joins them
 * without separators.
 */
package com.le4.photovault.event

class WiFiEvent {

    var state = 4
    var message = ""
    constructor(message: String, state: Int) {
        this.message = message
        this.state = state
    }

    override fun toString(): String {
        return """message${this.message}state${this.state}"""
    }

}
