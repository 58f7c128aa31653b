/*
 * Moves the schema from 26 to 27 by adding five columns to ChronosMetadata and one to IrisVideo.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration26to27 : Migration(26, 27) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // The three NOT NULL columns added here and below each need DEFAULT 0, so existing rows
        // get 0.
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN isDualAudioOnStop INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN startedBy TEXT")
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN anonymised INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN reached1Mb INTEGER NOT NULL DEFAULT 0")
        // REAL stores a floating-point number, so trimSeconds can hold fractions; existing videos
        // read NULL.
        database.execSQL("ALTER TABLE IrisVideo ADD COLUMN trimSeconds REAL")
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN btMic TEXT")
    }

}
