/*
 * Moves the schema from 13 to 14 by adding pairing columns to IrisReflection and ChronosMetadata.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration13to14 : Migration(13, 14) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Existing reflections get isPrimary 1, while columns added without a default, such as
        // pairingUuid, start as NULL.
        database.execSQL("ALTER TABLE IrisReflection ADD COLUMN isPrimary INTEGER NOT NULL DEFAULT(1)")
        database.execSQL("ALTER TABLE IrisReflection ADD COLUMN pairingUuid TEXT")
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN pairedDevice TEXT")
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN pairedAfterStartRecording INTEGER")
        // NOT NULL needs this default, so existing metadata rows get 0.
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN internetConnection INTEGER NOT NULL DEFAULT(0)")
    }
}
