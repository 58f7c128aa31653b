/*
 * Moves the schema from 15 to 16. Existing users get platformAccess 1, because the NOT NULL column
 * needs a default.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration15to16 : Migration(15, 16) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE IrisUser ADD COLUMN platformAccess INTEGER NOT NULL DEFAULT 1")
    }
}
