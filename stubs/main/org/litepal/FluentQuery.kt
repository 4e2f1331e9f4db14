// Stand-in for the unserved library LitePal (org.litepal): the query built by LitePal.where.
package org.litepal

class FluentQuery internal constructor(private val conditions: Array<out String>) {

    /** Rows of the model's table matching the where clause, as new instances of the class. */
    fun <T> find(modelClass: Class<T>): List<T> {
        val db = LitePal.tableFor(modelClass)
        val fields = LitePal.columns(modelClass)
        val result = ArrayList<T>()
        db.query(modelClass.simpleName, null, conditions.firstOrNull(), LitePal.bindArgs(conditions),
            null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                val item = modelClass.getDeclaredConstructor().newInstance()
                for (field in fields) {
                    val i = cursor.getColumnIndex(field.name)
                    if (i < 0 || cursor.isNull(i)) continue
                    when (field.type) {
                        String::class.java -> field.set(item, cursor.getString(i))
                        Int::class.java, Int::class.javaObjectType -> field.set(item, cursor.getInt(i))
                        Long::class.java, Long::class.javaObjectType -> field.set(item, cursor.getLong(i))
                        else -> field.set(item, cursor.getInt(i) != 0)
                    }
                }
                result.add(item)
            }
        }
        return result
    }
}
