// Stand-in for the unserved library LitePal (org.litepal): the base class of the models.
package org.litepal.crud

import org.litepal.LitePal

open class LitePalSupport {

    /** Inserts this object as a new row of its table; true when the row was written. */
    open fun save(): Boolean = LitePal.insert(this) != -1L
}
