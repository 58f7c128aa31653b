/*
 * Moves the schema from 17 to 18 by adding two nullable columns to ChronosMetadata whose names
 * carry a timeoutPassword_ prefix. Existing rows read NULL.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration17to18 : Migration(17, 18) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN timeoutPassword_triggered INTEGER")
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN timeoutPassword_passwordEntered INTEGER")
    }
}
