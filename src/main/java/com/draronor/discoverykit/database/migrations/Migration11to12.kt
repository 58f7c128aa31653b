/*
 * Moves the schema from 11 to 12 by adding a nullable counter column to ChronosMetadata, which is
 * 0 on existing rows.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration11to12 : Migration(11, 12) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN totalRecordingsThisAppSession INTEGER DEFAULT 0")
    }

}
