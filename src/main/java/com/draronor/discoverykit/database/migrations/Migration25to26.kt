/*
 * Moves the schema from 25 to 26 by adding one nullable text column to IrisUser.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration25to26 : Migration(25, 26) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE IrisUser ADD COLUMN salesArea TEXT")
    }

}
