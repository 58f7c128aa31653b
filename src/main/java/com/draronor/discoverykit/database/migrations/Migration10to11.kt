/*
 * Moves the schema from 10 to 11 by handing the IrisReflection table to
 * DbMigrationsHelper.alterTable, together with its column definitions and new foreign keys.
 */
package com.draronor.discoverykit.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.draronor.discoverykit.database.migrations.DbMigrationsHelper.toExisting

class Migration10to11 : Migration(10, 11) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Each column definition is wrapped by toExisting. The foreign key text links user to
        // IrisUser and metadata to ChronosMetadata, and deleting either parent sets the link to
        // NULL.
        DbMigrationsHelper.alterTable(database,"IrisReflection", mapOf(
                "localId INTEGER PRIMARY KEY AUTOINCREMENT".toExisting(),
                "title TEXT".toExisting(),
                "video INTEGER".toExisting(),
                "reflectionId INTEGER".toExisting(),
                "user INTEGER".toExisting(),
                "metadata INTEGER".toExisting(),
                "lessonCode TEXT".toExisting()
        ), "FOREIGN KEY (user) REFERENCES IrisUser(idLocal) ON DELETE SET NULL ON UPDATE NO ACTION, " +
                "FOREIGN KEY (metadata) REFERENCES ChronosMetadata(id) ON DELETE SET NULL ON UPDATE NO ACTION", null)
    }

}
