/*
 * Moves the schema from 16 to 17 by adding two nullable columns to ChronosMetadata; existing rows
 * read NULL for both.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration16to17 : Migration(16, 17) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN useNewRecorder INTEGER")
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN isPersonalMode INTEGER")
    }
}
