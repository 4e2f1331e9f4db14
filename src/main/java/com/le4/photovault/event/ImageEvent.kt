/*
 * Carries a message and a location string as one mutable event, and toString joins them without
 * separators.
 */
package com.le4.photovault.event

class ImageEvent {
    var message = ""
    var location = ""

    constructor(message: String, location: String) {
        this.message = message
        this.location = location
    }

    override fun toString(): String {
        return """message${this.message}location${this.location}"""
    }

}
