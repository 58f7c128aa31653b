/*
 * Moves the schema from 12 to 13. SQLite needs a default for an added NOT NULL column, so existing
 * users get 0.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration12to13 : Migration(12, 13) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE IrisUser ADD COLUMN anonymisedRequired INTEGER NOT NULL DEFAULT 0")
    }
}
