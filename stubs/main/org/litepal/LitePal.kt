// Stand-in for the unserved library LitePal (org.litepal): a small store on Android's SQLite for
// the calls the app makes (initialize, getDatabase, where(...).find, deleteAll, LitePalSupport.save).
package org.litepal

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Each model class is a table named after its simple name, with an id column and one column per
 * declared String, Int, Long or Boolean field. Tables are created on first use.
 */
object LitePal {
    private const val DB_NAME = "photovault.db"
    private var helper: SQLiteOpenHelper? = null

    @JvmStatic
    fun initialize(context: Context) {
        helper?.close()
        helper = object : SQLiteOpenHelper(context.applicationContext, DB_NAME, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    @JvmStatic
    fun getDatabase(): SQLiteDatabase =
        (helper ?: throw IllegalStateException("LitePal.initialize was not called")).writableDatabase

    /** conditions[0] is the where clause with ? placeholders, the rest are its values. */
    @JvmStatic
    fun where(vararg conditions: String): FluentQuery = FluentQuery(conditions)

    /** Deletes the rows matching the conditions (all rows when none) and returns how many. */
    @JvmStatic
    fun deleteAll(modelClass: Class<*>, vararg conditions: String): Int =
        tableFor(modelClass).delete(modelClass.simpleName, conditions.firstOrNull(), bindArgs(conditions))

    internal fun insert(model: Any): Long {
        val values = ContentValues()
        for (field in columns(model.javaClass)) {
            when (val value = field.get(model)) {
                null -> values.putNull(field.name)
                is String -> values.put(field.name, value)
                is Int -> values.put(field.name, value)
                is Long -> values.put(field.name, value)
                is Boolean -> values.put(field.name, if (value) 1 else 0)
            }
        }
        return tableFor(model.javaClass).insert(model.javaClass.simpleName, null, values)
    }

    /** Opens the database and makes sure the model's table exists. */
    internal fun tableFor(modelClass: Class<*>): SQLiteDatabase {
        val db = getDatabase()
        val cols = columns(modelClass).joinToString("") { ", ${it.name} ${sqlType(it)}" }
        db.execSQL("CREATE TABLE IF NOT EXISTS ${modelClass.simpleName} (id INTEGER PRIMARY KEY AUTOINCREMENT$cols)")
        return db
    }

    internal fun columns(modelClass: Class<*>): List<Field> = modelClass.declaredFields.filter {
        !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic &&
                it.name != "id" && sqlType(it) != null
    }.onEach { it.isAccessible = true }

    internal fun bindArgs(conditions: Array<out String>): Array<String> =
        conditions.drop(1).toTypedArray()

    private fun sqlType(field: Field): String? = when (field.type) {
        String::class.java -> "TEXT"
        Int::class.java, Int::class.javaObjectType, Long::class.java, Long::class.javaObjectType,
        Boolean::class.java, Boolean::class.javaObjectType -> "INTEGER"
        else -> null
    }
}
