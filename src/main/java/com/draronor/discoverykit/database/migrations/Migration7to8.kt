/*
 * Room migration from version 7 to 8 that adds the nullable text columns bluetoothMic and
 * resolution to ChronosMetadata.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration7to8 : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN bluetoothMic TEXT")
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN resolution TEXT")
    }
}
