/*
 * Defines the SQLite schema for four tables (IrisUser, IrisReflection, IrisVideo, ChronosMetadata)
 * and lets the database layer create, check and open them. On open, the helper built in
 * createOpenHelper compares a stored identity hash with the expected one. It creates tables on a
 * fresh file, drops them on a destructive migration, and checks every column and foreign key
 * against the live database before use. The invalidation tracker watches the same four tables, and
 * clearAllTables empties them inside one transaction. Each DAO is built lazily, at most once per
 * database instance, and shares this object for its connection and transactions.
 */
package com.draronor.discoverykit.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.draronor.discoverykit.database.dao.ChronosMetadataDao;
import com.draronor.discoverykit.database.dao.ChronosMetadataDao_Impl;
import com.draronor.discoverykit.database.dao.ReflectionDao;
import com.draronor.discoverykit.database.dao.ReflectionDao_Impl;
import com.draronor.discoverykit.database.dao.UserDao;
import com.draronor.discoverykit.database.dao.UserDao_Impl;
import com.draronor.discoverykit.database.dao.VideoDao;
import com.draronor.discoverykit.database.dao.VideoDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database that ties the table definitions to the open helper, invalidation tracking and
 * DAO instances. Table names and column layouts must stay identical across createAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, or opening the database fails
 * validation.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAO. It is volatile so the unsynchronized null check in userDao() sees a fully built
  // instance published by another thread.
  private volatile UserDao _userDao;

  // Cached DAO, filled lazily by reflectionDao() under the same double-checked locking as the
  // other DAO fields.
  private volatile ReflectionDao _reflectionDao;

  // Cached DAO, filled lazily by videoDao().
  private volatile VideoDao _videoDao;

  // Cached DAO, filled lazily by chronosMedatadaDao().
  private volatile ChronosMetadataDao _chronosMetadataDao;

  // Builds the platform open helper. The delegate receives the schema version 29, and
  // RoomOpenHelper receives the expected identity hash plus a second legacy hash. On open,
  // RoomOpenHelper reads the hash from room_master_table. A match means the file is used as is; a
  // mismatch leads to migrations or an error, so the hash string must change whenever the schema
  // does.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(29) {
      // Runs only when the database file is new. IrisReflection names ChronosMetadata in a foreign
      // key before that table exists, which SQLite accepts because the target is only looked up
      // when rows are written.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // anonymisedRequired and platformAccess are NOT NULL with defaults 0 and 1. An insert that
        // omits them therefore gets those values instead of failing. onValidateSchema expects
        // exactly these defaults as the strings "0" and "1".
        _db.execSQL("CREATE TABLE IF NOT EXISTS `IrisUser` (`userId` INTEGER, `idLocal` INTEGER PRIMARY KEY AUTOINCREMENT, `username` TEXT, `firstName` TEXT, `lastName` TEXT, `password` TEXT, `authStatus` INTEGER, `organizationId` INTEGER, `maxVideoQuality` TEXT, `videoQuality` TEXT, `lessonCodeRequired` TEXT, `anonymisedRequired` INTEGER NOT NULL DEFAULT 0, `platformAccess` INTEGER NOT NULL DEFAULT 1, `authMode` TEXT, `authSsoKey` TEXT, `isTeachstone` INTEGER, `salesArea` TEXT)");
        // Deleting an IrisUser or ChronosMetadata row sets user or metadata to NULL here rather
        // than blocking the delete. That only happens while foreign keys are switched on in
        // onOpen.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `IrisReflection` (`title` TEXT, `video` INTEGER, `localId` INTEGER PRIMARY KEY AUTOINCREMENT, `user` INTEGER, `reflectionId` INTEGER, `metadata` INTEGER, `lessonCode` TEXT, `isPrimary` INTEGER NOT NULL, `comments` TEXT, `metadataObject` TEXT, `pairingUuid` TEXT, FOREIGN KEY(`user`) REFERENCES `IrisUser`(`idLocal`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`metadata`) REFERENCES `ChronosMetadata`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )");
        // The foreign key to IrisReflection uses NO ACTION on delete. A reflection that still has
        // videos pointing at it cannot be deleted while the check is enforced. clearAllTables
        // therefore defers checks until commit.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `IrisVideo` (`localPath` TEXT, `recordStartTime` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `recordStopTime` INTEGER, `isRecorded` INTEGER, `sha256` TEXT, `durationSeconds` INTEGER, `versionRecorded` TEXT, `encryptionKey` TEXT, `isEncrypted` TEXT, `reflection` INTEGER, `isUploaded` INTEGER, `uploadedTime` INTEGER, `idVideo` INTEGER, `audioFiles` TEXT, `trimSeconds` REAL, FOREIGN KEY(`reflection`) REFERENCES `IrisReflection`(`localId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChronosMetadata` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `stoppedBy` TEXT, `recordedDate` TEXT, `camera` TEXT, `videoQuality` TEXT, `bluetoothMic` TEXT, `resolution` TEXT, `audioGain` REAL, `totalRecordingsThisAppSession` INTEGER, `pairedDevice` TEXT, `pairedAfterStartRecording` INTEGER, `internetConnection` INTEGER NOT NULL, `pairingId` TEXT, `pairedBeforeStartRecording` INTEGER, `useNewRecorder` INTEGER, `isPersonalMode` INTEGER, `bluetoothMicAddress` TEXT, `btMicDisconnections` TEXT, `irisAppDeviceUUID` TEXT, `manualUpload` INTEGER NOT NULL, `uploadedToNewReflection` INTEGER NOT NULL, `sso` TEXT, `isDualAudio` INTEGER NOT NULL, `isDualAudioOnStop` INTEGER NOT NULL, `startedBy` TEXT, `anonymised` INTEGER NOT NULL, `reached1Mb` INTEGER NOT NULL, `btMic` TEXT, `audioOnly` INTEGER, `timeoutPassword_triggered` INTEGER, `timeoutPassword_passwordEntered` INTEGER)");
        // Bookkeeping table holding the schema identity hash. RoomOpenHelper compares this hash on
        // each open to detect a schema that differs from the expected one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 keeps a single row: INSERT OR REPLACE overwrites it rather than adding a
        // second hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c906402205eaf78a3e5579b42814cc71')");
      }

      // Called for destructive migration. The tables are dropped before the registered callbacks
      // hear about it, so a callback sees an empty schema. The caller then recreates the tables
      // through createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `IrisUser`");
        _db.execSQL("DROP TABLE IF EXISTS `IrisReflection`");
        _db.execSQL("DROP TABLE IF EXISTS `IrisVideo`");
        _db.execSQL("DROP TABLE IF EXISTS `ChronosMetadata`");
        // mCallbacks is null when no callbacks were registered, so the loop is skipped rather than
        // failing.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once, after createAllTables, when the file is first created. It only forwards the
      // event to registered callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, including after create or migrate. mDatabase must be set first,
      // because the invalidation tracker and callbacks reach the database through it.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite disables foreign-key enforcement by default on each connection. Without this
        // line, ON DELETE SET NULL would not fire and dangling references would be accepted.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Installs the tracking table and triggers for the four observed tables on this
        // connection. After this, writes to those tables can notify observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step. It removes any FTS synchronisation triggers so migrations
      // do not fire them while they rewrite tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Intentionally empty: no work is needed after migrations.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks the live schema table by table and stops at the first mismatch. It returns a
      // failing result whose message shows the expected and found descriptions, and RoomOpenHelper
      // turns that result into an error. A table missing or differing in any column type,
      // nullability, primary-key position, default or foreign key fails here.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity 17 equals the IrisUser column count. Each Column takes the name,
        // affinity, NOT NULL flag, primary-key position (0 means not part of the key) and default
        // value.
        final HashMap<String, TableInfo.Column> _columnsIrisUser = new HashMap<String, TableInfo.Column>(17);
        _columnsIrisUser.put("userId", new TableInfo.Column("userId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Primary-key position 1 marks idLocal as the sole key column. notNull is false, matching
        // INTEGER PRIMARY KEY AUTOINCREMENT in the CREATE statement, which declares no NOT NULL.
        _columnsIrisUser.put("idLocal", new TableInfo.Column("idLocal", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("authStatus", new TableInfo.Column("authStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("organizationId", new TableInfo.Column("organizationId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("maxVideoQuality", new TableInfo.Column("maxVideoQuality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("videoQuality", new TableInfo.Column("videoQuality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("lessonCodeRequired", new TableInfo.Column("lessonCodeRequired", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull true with default "0" must match the DDL DEFAULT 0 exactly. A database created
        // without the default would fail validation even if its stored data were fine.
        _columnsIrisUser.put("anonymisedRequired", new TableInfo.Column("anonymisedRequired", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("platformAccess", new TableInfo.Column("platformAccess", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("authMode", new TableInfo.Column("authMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("authSsoKey", new TableInfo.Column("authSsoKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("isTeachstone", new TableInfo.Column("isTeachstone", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisUser.put("salesArea", new TableInfo.Column("salesArea", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIrisUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIrisUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIrisUser = new TableInfo("IrisUser", _columnsIrisUser, _foreignKeysIrisUser, _indicesIrisUser);
        // Reads the table's actual columns, foreign keys and indices from the open database, so
        // the comparison reflects the file on disk.
        final TableInfo _existingIrisUser = TableInfo.read(_db, "IrisUser");
        // TableInfo equality compares name, columns, foreign keys and indices. This single
        // comparison therefore catches any drift from the CREATE statement.
        if (!_infoIrisUser.equals(_existingIrisUser)) {
          return new RoomOpenHelper.ValidationResult(false, "IrisUser(com.draronor.discoverykit.model.IrisUser).\n"
                  + " Expected:\n" + _infoIrisUser + "\n"
                  + " Found:\n" + _existingIrisUser);
        }
        // Capacity 11 matches the IrisReflection column count.
        final HashMap<String, TableInfo.Column> _columnsIrisReflection = new HashMap<String, TableInfo.Column>(11);
        _columnsIrisReflection.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisReflection.put("video", new TableInfo.Column("video", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisReflection.put("localId", new TableInfo.Column("localId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisReflection.put("user", new TableInfo.Column("user", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisReflection.put("reflectionId", new TableInfo.Column("reflectionId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisReflection.put("metadata", new TableInfo.Column("metadata", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisReflection.put("lessonCode", new TableInfo.Column("lessonCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isPrimary is the only NOT NULL column in IrisReflection, and it has no default, so every
        // insert must supply it.
        _columnsIrisReflection.put("isPrimary", new TableInfo.Column("isPrimary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisReflection.put("comments", new TableInfo.Column("comments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisReflection.put("metadataObject", new TableInfo.Column("metadataObject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisReflection.put("pairingUuid", new TableInfo.Column("pairingUuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIrisReflection = new HashSet<TableInfo.ForeignKey>(2);
        // Arguments are the referenced table, ON DELETE action, ON UPDATE action, local columns
        // and referenced columns. This key therefore means user → IrisUser.idLocal with delete SET
        // NULL and update NO ACTION, as in the DDL.
        _foreignKeysIrisReflection.add(new TableInfo.ForeignKey("IrisUser", "SET NULL", "NO ACTION", Arrays.asList("user"), Arrays.asList("idLocal")));
        // metadata → ChronosMetadata.id, with delete SET NULL and update NO ACTION.
        _foreignKeysIrisReflection.add(new TableInfo.ForeignKey("ChronosMetadata", "SET NULL", "NO ACTION", Arrays.asList("metadata"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesIrisReflection = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIrisReflection = new TableInfo("IrisReflection", _columnsIrisReflection, _foreignKeysIrisReflection, _indicesIrisReflection);
        final TableInfo _existingIrisReflection = TableInfo.read(_db, "IrisReflection");
        if (!_infoIrisReflection.equals(_existingIrisReflection)) {
          return new RoomOpenHelper.ValidationResult(false, "IrisReflection(com.draronor.discoverykit.model.IrisReflection).\n"
                  + " Expected:\n" + _infoIrisReflection + "\n"
                  + " Found:\n" + _existingIrisReflection);
        }
        // Capacity 16 matches the IrisVideo column count.
        final HashMap<String, TableInfo.Column> _columnsIrisVideo = new HashMap<String, TableInfo.Column>(16);
        _columnsIrisVideo.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("recordStartTime", new TableInfo.Column("recordStartTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("recordStopTime", new TableInfo.Column("recordStopTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("isRecorded", new TableInfo.Column("isRecorded", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("sha256", new TableInfo.Column("sha256", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("durationSeconds", new TableInfo.Column("durationSeconds", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("versionRecorded", new TableInfo.Column("versionRecorded", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("encryptionKey", new TableInfo.Column("encryptionKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isEncrypted is declared with TEXT affinity, both here and in the DDL, so the two agree
        // even though the name reads like a flag.
        _columnsIrisVideo.put("isEncrypted", new TableInfo.Column("isEncrypted", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("reflection", new TableInfo.Column("reflection", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("isUploaded", new TableInfo.Column("isUploaded", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("uploadedTime", new TableInfo.Column("uploadedTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("idVideo", new TableInfo.Column("idVideo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIrisVideo.put("audioFiles", new TableInfo.Column("audioFiles", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // trimSeconds is the only REAL column in IrisVideo. Changing its type in either place
        // causes a validation failure on open.
        _columnsIrisVideo.put("trimSeconds", new TableInfo.Column("trimSeconds", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIrisVideo = new HashSet<TableInfo.ForeignKey>(1);
        // reflection → IrisReflection.localId, with NO ACTION on both delete and update.
        _foreignKeysIrisVideo.add(new TableInfo.ForeignKey("IrisReflection", "NO ACTION", "NO ACTION", Arrays.asList("reflection"), Arrays.asList("localId")));
        final HashSet<TableInfo.Index> _indicesIrisVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIrisVideo = new TableInfo("IrisVideo", _columnsIrisVideo, _foreignKeysIrisVideo, _indicesIrisVideo);
        final TableInfo _existingIrisVideo = TableInfo.read(_db, "IrisVideo");
        if (!_infoIrisVideo.equals(_existingIrisVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "IrisVideo(com.draronor.discoverykit.model.IrisVideo).\n"
                  + " Expected:\n" + _infoIrisVideo + "\n"
                  + " Found:\n" + _existingIrisVideo);
        }
        // Capacity 31 matches the ChronosMetadata column count. The table has no foreign keys or
        // indices, so only columns are compared.
        final HashMap<String, TableInfo.Column> _columnsChronosMetadata = new HashMap<String, TableInfo.Column>(31);
        _columnsChronosMetadata.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("stoppedBy", new TableInfo.Column("stoppedBy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("recordedDate", new TableInfo.Column("recordedDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("camera", new TableInfo.Column("camera", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("videoQuality", new TableInfo.Column("videoQuality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("bluetoothMic", new TableInfo.Column("bluetoothMic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("audioGain", new TableInfo.Column("audioGain", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("totalRecordingsThisAppSession", new TableInfo.Column("totalRecordingsThisAppSession", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("pairedDevice", new TableInfo.Column("pairedDevice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("pairedAfterStartRecording", new TableInfo.Column("pairedAfterStartRecording", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // internetConnection and the other notNull-true columns below have no default. Inserts
        // must always provide them, or SQLite rejects the row.
        _columnsChronosMetadata.put("internetConnection", new TableInfo.Column("internetConnection", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("pairingId", new TableInfo.Column("pairingId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("pairedBeforeStartRecording", new TableInfo.Column("pairedBeforeStartRecording", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("useNewRecorder", new TableInfo.Column("useNewRecorder", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("isPersonalMode", new TableInfo.Column("isPersonalMode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("bluetoothMicAddress", new TableInfo.Column("bluetoothMicAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("btMicDisconnections", new TableInfo.Column("btMicDisconnections", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("irisAppDeviceUUID", new TableInfo.Column("irisAppDeviceUUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("manualUpload", new TableInfo.Column("manualUpload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("uploadedToNewReflection", new TableInfo.Column("uploadedToNewReflection", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("sso", new TableInfo.Column("sso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("isDualAudio", new TableInfo.Column("isDualAudio", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("isDualAudioOnStop", new TableInfo.Column("isDualAudioOnStop", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("startedBy", new TableInfo.Column("startedBy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("anonymised", new TableInfo.Column("anonymised", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("reached1Mb", new TableInfo.Column("reached1Mb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("btMic", new TableInfo.Column("btMic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("audioOnly", new TableInfo.Column("audioOnly", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("timeoutPassword_triggered", new TableInfo.Column("timeoutPassword_triggered", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChronosMetadata.put("timeoutPassword_passwordEntered", new TableInfo.Column("timeoutPassword_passwordEntered", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChronosMetadata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChronosMetadata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChronosMetadata = new TableInfo("ChronosMetadata", _columnsChronosMetadata, _foreignKeysChronosMetadata, _indicesChronosMetadata);
        final TableInfo _existingChronosMetadata = TableInfo.read(_db, "ChronosMetadata");
        if (!_infoChronosMetadata.equals(_existingChronosMetadata)) {
          return new RoomOpenHelper.ValidationResult(false, "ChronosMetadata(com.draronor.discoverykit.model.IrisChronosMetadata).\n"
                  + " Expected:\n" + _infoChronosMetadata + "\n"
                  + " Found:\n" + _existingChronosMetadata);
        }
        // Reached only when all four tables matched; a null message means success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c906402205eaf78a3e5579b42814cc71", "93e02bc13a1cce414c8e62590acf764f");
    // Passes the database name and the callback above to the configured open-helper factory. A
    // null name in the configuration gives an in-memory database in the SQLite support library.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Observers are notified on writes to exactly these four tables. There are no FTS shadow tables
  // or views to map, so both maps are empty.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "IrisUser","IrisReflection","IrisVideo","ChronosMetadata");
  }

  // Deletes all rows from the four tables in one transaction, then shrinks the file.
  // assertNotMainThread throws when called on the main thread unless the database was built to
  // allow main-thread queries.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Foreign-key checks wait until commit, so the delete order cannot fail on an intermediate
      // state. For example, a video still pointing at a reflection is only checked once every
      // table is already empty.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Deleting IrisUser rows runs ON DELETE SET NULL on IrisReflection.user straight away.
      // Actions are not deferred, only constraint checks.
      _db.execSQL("DELETE FROM `IrisUser`");
      _db.execSQL("DELETE FROM `IrisVideo`");
      _db.execSQL("DELETE FROM `IrisReflection`");
      _db.execSQL("DELETE FROM `ChronosMetadata`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a delete threw. The transaction is always closed, and without
      // setTransactionSuccessful it is rolled back.
      super.endTransaction();
      // A full WAL checkpoint copies the deleted state into the main file before VACUUM rebuilds
      // it. The returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller is inside an outer transaction, the
      // file is left uncompacted rather than raising an error.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type converters its implementation requires. The database
  // checks this map against the converters supplied at build time, so a DAO that needs a missing
  // converter fails early.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ReflectionDao.class, ReflectionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VideoDao.class, VideoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChronosMetadataDao.class, ChronosMetadataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are declared, so the set is empty.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No auto-migrations exist. Schema changes must come from migrations added to the builder, or
  // from destructive migration.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked locking: the fast path returns the cached DAO without locking. The synchronized
  // block checks again, so two threads racing here still create only one UserDao_Impl.
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        // Second check inside the lock. Another thread may have built the DAO between the first
        // check and acquiring the monitor.
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  // Same lazy, single-instance pattern as userDao(), locking on this database object.
  @Override
  public ReflectionDao reflectionDao() {
    if (_reflectionDao != null) {
      return _reflectionDao;
    } else {
      synchronized(this) {
        if(_reflectionDao == null) {
          _reflectionDao = new ReflectionDao_Impl(this);
        }
        return _reflectionDao;
      }
    }
  }

  // Same lazy, single-instance pattern, producing one VideoDao_Impl per database instance.
  @Override
  public VideoDao videoDao() {
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        if(_videoDao == null) {
          _videoDao = new VideoDao_Impl(this);
        }
        return _videoDao;
      }
    }
  }

  // Same lazy, single-instance pattern. The DAO shares this database for connections and
  // transactions.
  @Override
  public ChronosMetadataDao chronosMedatadaDao() {
    if (_chronosMetadataDao != null) {
      return _chronosMetadataDao;
    } else {
      synchronized(this) {
        if(_chronosMetadataDao == null) {
          _chronosMetadataDao = new ChronosMetadataDao_Impl(this);
        }
        return _chronosMetadataDao;
      }
    }
  }
}
