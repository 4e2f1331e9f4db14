/*
 * Bundles a message, location, number and a list of Image objects into one mutable event object,
 * filled by its only constructor.
 */
package com.le4.photovault.event

import com.le4.photovault.bean.Image

import java.util.ArrayList

class AddFileEvent {
    var message = ""
    var location = ""
    var number = ""
    var filePath = ArrayList<Image>()

    constructor(message: String, location: String, number: String, filePath: ArrayList<Image>) {
        this.message = message
        this.location = location
        this.number = number
        this.filePath = filePath
    }

    override fun toString(): String {
        // There are no separators, so message "a" and location "b" begin the text as
        // "messagealocationb".
        return """message${this.message}location${this.location}number${this.number}filePath${this.filePath}"""
    }

}
