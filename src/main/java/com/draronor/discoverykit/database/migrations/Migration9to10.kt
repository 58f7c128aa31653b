/*
 * Room migration from version 9 to 10 that adds a nullable FLOAT column, audioGain, to
 * ChronosMetadata.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration9to10 : Migration(9, 10) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN audioGain FLOAT")
    }
}
