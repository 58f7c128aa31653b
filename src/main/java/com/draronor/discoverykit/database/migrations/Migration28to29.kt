/*
 * Moves the schema from 28 to 29 by adding one nullable text column to IrisReflection.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration28to29 : Migration(28, 29) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE IrisReflection ADD COLUMN metadataObject TEXT")
    }

}
