/*
 * Moves the schema from 27 to 28 by adding one nullable integer column to ChronosMetadata.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration27to28 : Migration(27, 28) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN audioOnly INTEGER")
    }

}
