/*
 * Builds the Room schema at version 29 in memory and reads its table and index SQL from
 * sqlite_master. It strips the columns named in addedAfter10 and creates what is left in a plain
 * SQLite file "old", with one linked row per table and user_version 10. Room then opens that file
 * by the same name with every migration, runs 10to11 through 28to29, and checks the result against
 * its schema. The asserts check that the old rows survive and that the new columns hold the
 * expected values.
 */
package com.draronor.discoverykit.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.test.core.app.ApplicationProvider
import com.draronor.discoverykit.database.migrations.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A database of version 10 (the Impl's tables less the columns that migrations 11-29 add) opens at 29 through the
 * app's migrations; Room then checks it against the Impl's schema and throws on any difference. (AppDatabase's own
 * instance can't be used: Room migrates only on a helper's first open, and the app's start opens it first.)
 */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseMigrationTest {

    /**
     * Each column is removed from its CREATE TABLE text with the pattern ", `name` …" up to the
     * next comma or closing parenthesis. For example, ", `salesArea` TEXT" is dropped whole,
     * leaving the statement valid.
     */
    private val addedAfter10 = mapOf(
        "IrisUser" to "anonymisedRequired platformAccess authMode authSsoKey isTeachstone salesArea",
        "IrisReflection" to "isPrimary pairingUuid comments metadataObject",
        "IrisVideo" to "idVideo audioFiles trimSeconds",
        "ChronosMetadata" to "totalRecordingsThisAppSession pairedDevice pairedAfterStartRecording internetConnection " +
            "pairingId pairedBeforeStartRecording useNewRecorder isPersonalMode timeoutPassword_triggered " +
            "timeoutPassword_passwordEntered bluetoothMicAddress btMicDisconnections irisAppDeviceUUID manualUpload " +
            "uploadedToNewReflection sso isDualAudio isDualAudioOnStop startedBy anonymised reached1Mb btMic audioOnly"
    ).mapValues { it.value.split(" ") }

    @Test
    fun version10MigratesTo29KeepingItsRows() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // the Impl's tables and indices, as Room makes them at 29
        val schema = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).addConverters().build().let { fresh ->
            fresh.openHelper.writableDatabase
                .query("SELECT tbl_name, sql FROM sqlite_master WHERE sql IS NOT NULL AND tbl_name IN ('IrisUser', 'IrisReflection', 'IrisVideo', 'ChronosMetadata') ORDER BY type DESC")
                .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toList() }
                .also { fresh.close() }
        }
        // The query sorts by type descending, so "table" rows come before "index" rows and each
        // index is created after its table. getDatabasePath("old") is the file that Room's builder
        // opens later under the name "old".
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old"), null).use { old ->
            schema.forEach { (table, sql) -> old.execSQL(addedAfter10[table]!!.fold(sql) { s, column -> s.replace(Regex(", `$column` [^,)]*"), "") }) }
            // The rows are linked: the reflection's user 1 and metadata 1 point at the IrisUser
            // and ChronosMetadata rows with local id 1, and the video points at reflection 1.
            old.execSQL("INSERT INTO IrisUser (idLocal, userId, username, password) VALUES (1, 7, 'ana', 'pw')")
            old.execSQL("INSERT INTO ChronosMetadata (id, camera) VALUES (1, 'back')")
            old.execSQL("INSERT INTO IrisReflection (localId, title, user, metadata) VALUES (1, 'Lesson', 1, 1)")
            old.execSQL("INSERT INTO IrisVideo (localPath, reflection) VALUES ('/v.mp4', 1)")
            // Setting user_version to 10 is what makes Room choose the migration path from 10
            // rather than create a new database.
            old.version = 10
        }

        // the migrations that AppDatabase registers
        val database = Room.databaseBuilder(context, AppDatabase::class.java, "old").addConverters().addMigrations(
            Migration1to3(), Migration3to4(), Migration4to5(), Migration5to6(), Migration6to7(), Migration7to8(),
            Migration8to9(), Migration9to10(), Migration10to11(), Migration11to12(), Migration12to13(), Migration13to14(),
            Migration14to15(), Migration15to16(), Migration16to17(), Migration17to18(), Migration18to19(),
            Migration19to20(), Migration20to21(), Migration21to22(), Migration22to23(), Migration23to24(),
            Migration24to25(), Migration25to26(), Migration26to27(), Migration27to28(), Migration28to29()
        ).build()
        // The migrated user must keep its userId. platformAccess true and anonymisedRequired false
        // are the values the test expects the migrations to give rows written before those columns
        // existed.
        val user = runBlocking { database.userDao().loadUserByName("ana") }!!
        assertEquals(7, user.userId)
        assertTrue(user.platformAccess)
        assertFalse(user.anonymisedRequired)
        // The reflection written at 10 must keep its title and links and come out with isPrimary
        // 1.
        database.openHelper.readableDatabase.query("SELECT title, user, metadata, isPrimary FROM IrisReflection").use {
            assertTrue(it.moveToFirst())
            assertEquals(listOf("Lesson", 1, 1, 1), listOf(it.getString(0), it.getInt(1), it.getInt(2), it.getInt(3)))
        }
        assertEquals(1, database.openHelper.readableDatabase.query("SELECT count(*) FROM IrisVideo WHERE reflection = 1").use { it.moveToFirst(); it.getInt(0) })
        // The database is closed, releasing the "old" file that Room opened.
        database.close()
    }

    /**
     * Both builders get these converter instances: the in-memory one that yields the schema and
     * the one that migrates.
     */
    private fun <T : RoomDatabase> RoomDatabase.Builder<T>.addConverters() =
        addTypeConverter(StringArrayConverter()).addTypeConverter(ModeConverter()).addTypeConverter(CommentsConverter())
}
