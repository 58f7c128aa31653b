/*
 * Moves the schema from 20 to 21 by adding one nullable text column to ChronosMetadata.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration20to21 : Migration(20, 21) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN irisAppDeviceUUID TEXT")
    }
}
