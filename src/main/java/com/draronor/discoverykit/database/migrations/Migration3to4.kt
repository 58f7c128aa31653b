package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration3to4 : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Each recording keeps its file hash and the app version it was recorded with.
        database.execSQL("ALTER TABLE IrisVideo ADD COLUMN sha256 TEXT")
        database.execSQL("ALTER TABLE IrisVideo ADD COLUMN versionRecorded TEXT")
    }
}
