package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration5to6 : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Links each video to its reflection. Added with REFERENCES, the column carries a foreign
        // key with NO ACTION on update and delete; existing videos read null.
        database.execSQL("ALTER TABLE IrisVideo ADD COLUMN reflection INTEGER REFERENCES IrisReflection(localId)")
    }
}
