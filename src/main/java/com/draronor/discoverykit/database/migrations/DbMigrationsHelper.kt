package com.draronor.discoverykit.database.migrations

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * SQLite cannot change a column or a constraint in place, so a table is rebuilt instead.
 */
object DbMigrationsHelper {

    /**
     * Rebuilds table with the given column definitions, each filled from the existing column it
     * maps to, followed by the foreignKeys and other constraints clauses (either may be null).
     * Columns left out are dropped with their data. Room runs migrations with foreign keys off, so
     * rows of other tables keep pointing at the rebuilt table by name.
     */
    fun alterTable(
        database: SupportSQLiteDatabase,
        table: String,
        columns: Map<String, String>,
        foreignKeys: String?,
        constraints: String?
    ) {
        val definitions = (columns.keys + listOfNotNull(foreignKeys, constraints)).joinToString(", ")
        database.execSQL("CREATE TABLE `${table}_new` ($definitions)")
        val newColumns = columns.keys.joinToString(", ") { it.substringBefore(' ') }
        database.execSQL("INSERT INTO `${table}_new` ($newColumns) SELECT ${columns.values.joinToString(", ")} FROM `$table`")
        database.execSQL("DROP TABLE `$table`")
        database.execSQL("ALTER TABLE `${table}_new` RENAME TO `$table`")
    }

    /**
     * Pairs a column definition with the existing column of the same name, e.g. "title TEXT" with
     * "title".
     */
    fun String.toExisting(): Pair<String, String> = this to substringBefore(' ')
}
