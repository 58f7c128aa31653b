/*
 * Room migration from schema version 6 to 7 that adds the nullable text columns camera and
 * videoQuality to ChronosMetadata.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration6to7 : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN camera TEXT")
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN videoQuality TEXT")
    }
}
