/*
 * Moves the schema from 22 to 23 by adding one nullable integer column to IrisUser.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration22to23 : Migration(22, 23) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE IrisUser ADD COLUMN isTeachstone INTEGER")
    }

}
