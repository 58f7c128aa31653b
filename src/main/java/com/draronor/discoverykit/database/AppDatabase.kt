/*
 * Declares the app's Room database over four entity tables and builds it through a SingletonHolder
 * companion. The builder lambda takes a Context, registers three converter instances and a chain
 * of schema migrations, then builds the file named "irisdb". Callers reach the tables only through
 * the four abstract DAO getters, whose bodies Room generates. The converters let entity fields
 * holding lists, enums and nested objects be stored as text columns.
 */
package com.draronor.discoverykit.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.draronor.discoverykit.database.dao.ChronosMetadataDao
import com.draronor.discoverykit.database.dao.ReflectionDao
import com.draronor.discoverykit.database.dao.UserDao
import com.draronor.discoverykit.database.dao.VideoDao
import com.draronor.discoverykit.database.migrations.Migration10to11
import com.draronor.discoverykit.database.migrations.Migration11to12
import com.draronor.discoverykit.database.migrations.Migration12to13
import com.draronor.discoverykit.database.migrations.Migration13to14
import com.draronor.discoverykit.database.migrations.Migration14to15
import com.draronor.discoverykit.database.migrations.Migration15to16
import com.draronor.discoverykit.database.migrations.Migration16to17
import com.draronor.discoverykit.database.migrations.Migration17to18
import com.draronor.discoverykit.database.migrations.Migration18to19
import com.draronor.discoverykit.database.migrations.Migration19to20
import com.draronor.discoverykit.database.migrations.Migration1to3
import com.draronor.discoverykit.database.migrations.Migration20to21
import com.draronor.discoverykit.database.migrations.Migration21to22
import com.draronor.discoverykit.database.migrations.Migration22to23
import com.draronor.discoverykit.database.migrations.Migration23to24
import com.draronor.discoverykit.database.migrations.Migration24to25
import com.draronor.discoverykit.database.migrations.Migration25to26
import com.draronor.discoverykit.database.migrations.Migration26to27
import com.draronor.discoverykit.database.migrations.Migration27to28
import com.draronor.discoverykit.database.migrations.Migration28to29
import com.draronor.discoverykit.database.migrations.Migration3to4
import com.draronor.discoverykit.database.migrations.Migration4to5
import com.draronor.discoverykit.database.migrations.Migration5to6
import com.draronor.discoverykit.database.migrations.Migration6to7
import com.draronor.discoverykit.database.migrations.Migration7to8
import com.draronor.discoverykit.database.migrations.Migration8to9
import com.draronor.discoverykit.database.migrations.Migration9to10
import com.draronor.discoverykit.model.IrisChronosMetadata
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.android_sdk.utils.SingletonHolder

/**
 * Version 29 must equal the end of the last registered migration. Raising it without appending a
 * matching migration leaves existing files with no upgrade path.
 */
@Database(
    entities = [
        IrisUser::class,
        IrisReflection::class,
        IrisVideo::class,
        IrisChronosMetadata::class,
    ], version = 29
)
/**
 * These converter classes are listed so Room can map the entities' non-primitive fields. The same
 * instances are also registered on the builder below.
 */
@TypeConverters(StringArrayConverter::class, ModeConverter::class, CommentsConverter::class)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Room generates each DAO implementation, bound to this database instance.
     */
    abstract fun userDao(): UserDao

    abstract fun reflectionDao(): ReflectionDao

    abstract fun chronosMedatadaDao(): ChronosMetadataDao

    abstract fun videoDao(): VideoDao


    companion object : SingletonHolder<AppDatabase, Context>({
        /**
         * Using applicationContext keeps the database from holding on to whatever Context the
         * caller passed in.
         */
        Room.databaseBuilder(it.applicationContext, AppDatabase::class.java, "irisdb")
            .addTypeConverter(StringArrayConverter())
            .addTypeConverter(ModeConverter())
            .addTypeConverter(CommentsConverter())
            .addMigrations(
                Migration1to3(),
                Migration3to4(),
                Migration4to5(),
                Migration5to6(),
                Migration6to7(),
                Migration7to8(),
                Migration8to9(),
                Migration9to10(),
                Migration10to11(),
                Migration11to12(),
                Migration12to13(),
                Migration13to14(),
                Migration14to15(),
                Migration15to16(),
                Migration16to17(),
                Migration17to18(),
                Migration18to19(),
                Migration19to20(),
                Migration20to21(),
                Migration21to22(),
                Migration22to23(),
                Migration23to24(),
                Migration24to25(),
                Migration25to26(),
                Migration26to27(),
                Migration27to28(),
                Migration28to29(),
            )
            .build()
    })

}
