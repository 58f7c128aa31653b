/*
 * Room migration from version 8 to 9 that adds the nullable text columns lessonCode to
 * IrisReflection and lessonCodeRequired to IrisUser.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration8to9 : Migration(8, 9) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE IrisReflection ADD COLUMN lessonCode TEXT")
        database.execSQL("ALTER TABLE IrisUser ADD COLUMN lessonCodeRequired TEXT")
    }
}
