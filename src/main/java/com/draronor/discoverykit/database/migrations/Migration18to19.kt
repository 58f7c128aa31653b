/*
 * Moves the schema from 18 to 19 by adding one nullable text column each to ChronosMetadata and
 * IrisUser.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration18to19 : Migration(18, 19) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN bluetoothMicAddress TEXT")
        database.execSQL("ALTER TABLE IrisUser ADD COLUMN authMode TEXT")
    }
}
