package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration4to5 : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Encrypted recordings keep their key; both columns read null on existing videos.
        database.execSQL("ALTER TABLE IrisVideo ADD COLUMN encryptionKey TEXT")
        database.execSQL("ALTER TABLE IrisVideo ADD COLUMN isEncrypted TEXT")
    }
}
