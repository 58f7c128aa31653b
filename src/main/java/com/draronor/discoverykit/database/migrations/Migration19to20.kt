/*
 * Moves the schema from 19 to 20 by adding nullable text columns to IrisUser and ChronosMetadata;
 * existing rows read NULL.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration19to20 : Migration(19, 20) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE IrisUser ADD COLUMN authSsoKey TEXT")
        database.execSQL("ALTER TABLE ChronosMetadata ADD COLUMN btMicDisconnections TEXT")
    }
}
