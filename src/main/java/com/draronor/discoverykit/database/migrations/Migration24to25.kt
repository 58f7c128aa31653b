/*
 * Moves the schema from 24 to 25 by adding a NOT NULL column to ChronosMetadata, which is 0 on
 * existing rows.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration24to25 : Migration(24, 25) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN isDualAudio INTEGER NOT NULL DEFAULT 0")
    }

}
