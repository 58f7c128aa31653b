/*
 * Covers version 1 straight to 3 in one step by adding a nullable metadata column that references
 * ChronosMetadata ids.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration1to3 : Migration(1, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE IrisReflection ADD COLUMN metadata INTEGER REFERENCES ChronosMetadata(id)")
    }
}
