/*
 * Moves the schema from 23 to 24 by adding three columns to ChronosMetadata.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration23to24 : Migration(23, 24) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // The two NOT NULL columns need DEFAULT 0 so existing rows stay valid, while sso is
        // nullable and starts NULL.
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN manualUpload INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN uploadedToNewReflection INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN sso TEXT")
    }

}
