/*
 * Moves the schema from 21 to 22 by adding nullable columns to IrisReflection and IrisVideo.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration21to22 : Migration(21, 22) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE IrisReflection ADD COLUMN comments TEXT")
        // Every existing video starts with idVideo NULL, which is the condition
        // VideoDao.videosNotUploaded selects on.
        database.execSQL("ALTER TABLE IrisVideo ADD COLUMN idVideo INTEGER")
        database.execSQL("ALTER TABLE IrisVideo ADD COLUMN audioFiles TEXT")
    }
}
