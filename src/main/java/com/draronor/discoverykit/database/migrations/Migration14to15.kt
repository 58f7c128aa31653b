/*
 * Moves the schema from 14 to 15 by adding two nullable pairing columns to ChronosMetadata;
 * existing rows hold NULL in both.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration14to15 : Migration(14, 15) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN pairingId TEXT")
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN pairedBeforeStartRecording INTEGER")
    }
}
