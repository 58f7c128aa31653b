/*
 * Stores, finds and removes IrisVideo rows in a Room database. The constructor builds three
 * statement adapters once. They turn an entity into bound parameters for an insert, a delete by id
 * and a full-row update. Four query methods run SELECT statements and rebuild IrisVideo objects
 * column by column from a cursor. Every public method gives a Callable to CoroutinesRoom.execute,
 * so the caller suspends on its Continuation until the database work is done. Writing and reading
 * both go through one lazily fetched StringArrayConverter, which maps the audioFiles list to and
 * from a single text column.
 */
package com.draronor.discoverykit.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.draronor.discoverykit.database.StringArrayConverter;
import com.draronor.discoverykit.model.IrisVideo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each instance is tied to the RoomDatabase passed to its constructor. Apart from the cached
 * converter, no state changes after construction, so one instance can serve every call made on
 * that database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoDao_Impl implements VideoDao {
  // Database used for every transaction, query and converter lookup in this class.
  private final RoomDatabase __db;

  // Uses INSERT OR ABORT, so a row that breaks a table constraint makes the statement throw
  // instead of being skipped or replacing the existing row.
  private final EntityInsertionAdapter<IrisVideo> __insertionAdapterOfIrisVideo;

  // Deletes by primary key only; every other field of the passed IrisVideo is ignored when
  // matching.
  private final EntityDeletionOrUpdateAdapter<IrisVideo> __deletionAdapterOfIrisVideo;

  // Rewrites all sixteen columns of the row whose id equals the entity's id.
  private final EntityDeletionOrUpdateAdapter<IrisVideo> __updateAdapterOfIrisVideo;

  // Not final because __stringArrayConverter() fills it on first use; read it only through that
  // method, since the field is null until then.
  private StringArrayConverter __stringArrayConverter;

  // Only stores the database and creates the adapters; no statement is executed here, so building
  // the DAO has no effect on stored data.
  public VideoDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIrisVideo = new EntityInsertionAdapter<IrisVideo>(__db) {
      @Override
      protected String createQuery() {
        // Sixteen placeholders in the same order as the column list; bind() fills them by 1-based
        // position, so adding or reordering a column means changing this string and bind()
        // together.
        return "INSERT OR ABORT INTO `IrisVideo` (`localPath`,`recordStartTime`,`id`,`recordStopTime`,`isRecorded`,`sha256`,`durationSeconds`,`versionRecorded`,`encryptionKey`,`isEncrypted`,`reflection`,`isUploaded`,`uploadedTime`,`idVideo`,`audioFiles`,`trimSeconds`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final IrisVideo value) {
        // Each nullable getter is checked before binding so that a null field is stored as SQL
        // NULL rather than turned into a default such as 0 or an empty string.
        if (value.getLocalPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocalPath());
        }
        if (value.getRecordStartTime() == null) {
          stmt.bindNull(2);
        } else {
          // Unboxing happens only in this branch, after the null check, so a missing start time
          // cannot throw here.
          stmt.bindLong(2, value.getRecordStartTime());
        }
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getId());
        }
        if (value.getRecordStopTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getRecordStopTime());
        }
        // The Boolean is stored as an integer with three states: true becomes 1, false becomes 0
        // and null stays NULL.
        final Integer _tmp;
        if (value.isRecorded() == null) {
          _tmp = null;
        } else {
          _tmp = value.isRecorded() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        if (value.getSha256() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSha256());
        }
        if (value.getDurationSeconds() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getDurationSeconds());
        }
        if (value.getVersionRecorded() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVersionRecorded());
        }
        if (value.getEncryptionKey() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEncryptionKey());
        }
        // getEncrypted() returns text, so isEncrypted is bound as a string, unlike isRecorded,
        // which goes through the 0/1 conversion above.
        if (value.getEncrypted() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEncrypted());
        }
        if (value.getReflectionId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getReflectionId());
        }
        // The number held by the entity is stored unchanged; videos() sorts on it and
        // videosNotUploaded() compares it with 1.
        if (value.getUploaded() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getUploaded());
        }
        if (value.getUploadedTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getUploadedTime());
        }
        if (value.getIdVideo() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getIdVideo());
        }
        // The audio file list is flattened into one string by the shared converter; if the
        // converter returns null, the column gets NULL.
        final String _tmp_1 = __stringArrayConverter().fromArrayList(value.getAudioFiles());
        if (_tmp_1 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_1);
        }
        if (value.getTrimSeconds() == null) {
          stmt.bindNull(16);
        } else {
          // This is the only REAL binding, so a fractional trim such as 2.5 is kept as 2.5 rather
          // than cut to 2.
          stmt.bindDouble(16, value.getTrimSeconds());
        }
      }
    };
    // handleMultiple runs this statement once per entity and adds up the row counts it reports,
    // which delete() then returns.
    this.__deletionAdapterOfIrisVideo = new EntityDeletionOrUpdateAdapter<IrisVideo>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `IrisVideo` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final IrisVideo value) {
        // With a null id the statement becomes WHERE id = NULL, which matches no row in SQL, so
        // that entity adds 0 to the deleted total.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfIrisVideo = new EntityDeletionOrUpdateAdapter<IrisVideo>(__db) {
      @Override
      protected String createQuery() {
        // Seventeen placeholders: the sixteen SET values in the same order as the insert, then the
        // id for the WHERE clause at position 17.
        return "UPDATE OR ABORT `IrisVideo` SET `localPath` = ?,`recordStartTime` = ?,`id` = ?,`recordStopTime` = ?,`isRecorded` = ?,`sha256` = ?,`durationSeconds` = ?,`versionRecorded` = ?,`encryptionKey` = ?,`isEncrypted` = ?,`reflection` = ?,`isUploaded` = ?,`uploadedTime` = ?,`idVideo` = ?,`audioFiles` = ?,`trimSeconds` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final IrisVideo value) {
        if (value.getLocalPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocalPath());
        }
        if (value.getRecordStartTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getRecordStartTime());
        }
        // id is also written in the SET list at position 3; it comes from the same getter as
        // position 17, so the matched row keeps its current key.
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getId());
        }
        if (value.getRecordStopTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getRecordStopTime());
        }
        // Same three-state conversion as on insert, so an update never changes how isRecorded is
        // encoded.
        final Integer _tmp;
        if (value.isRecorded() == null) {
          _tmp = null;
        } else {
          _tmp = value.isRecorded() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        if (value.getSha256() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSha256());
        }
        if (value.getDurationSeconds() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getDurationSeconds());
        }
        if (value.getVersionRecorded() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVersionRecorded());
        }
        if (value.getEncryptionKey() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEncryptionKey());
        }
        if (value.getEncrypted() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEncrypted());
        }
        if (value.getReflectionId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getReflectionId());
        }
        if (value.getUploaded() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getUploaded());
        }
        if (value.getUploadedTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getUploadedTime());
        }
        if (value.getIdVideo() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getIdVideo());
        }
        // Uses the same converter instance as the insert and read paths, so the text written here
        // is the form fromString() parses back.
        final String _tmp_1 = __stringArrayConverter().fromArrayList(value.getAudioFiles());
        if (_tmp_1 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_1);
        }
        if (value.getTrimSeconds() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.getTrimSeconds());
        }
        // Rows are found by the entity's current id; a null id matches nothing, and the update
        // then changes no row without raising an error.
        if (value.getId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getId());
        }
      }
    };
  }

  // Inserts a single entity, whatever the method name suggests, and returns the rowid SQLite
  // reports for the new row. It passes true to CoroutinesRoom.execute so the write is treated as a
  // transaction.
  @Override
  public Object insertAll(final IrisVideo user, final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Order matters: if insertAndReturnId throws, for example on a constraint violation under
        // OR ABORT, setTransactionSuccessful is skipped and endTransaction in finally rolls the
        // insert back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfIrisVideo.insertAndReturnId(user);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Deletes each passed entity by id inside one transaction and returns the total number of rows
  // removed. An empty array removes nothing and returns 0.
  @Override
  public Object delete(final IrisVideo[] videos, final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // Example: ids 3, 3 and null give 1, because the second delete finds the row already
          // gone and the null id matches nothing. If any single delete throws, the earlier ones in
          // this call are rolled back too.
          final int _total = __deletionAdapterOfIrisVideo.handleMultiple(videos);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Updates each passed entity by id inside one transaction. The affected row count from
  // handleMultiple is dropped, and the caller only receives Unit.
  @Override
  public Object updateVideos(final IrisVideo[] users, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An entity whose id matches no row is skipped silently, so the call can succeed while
          // changing fewer rows than were passed.
          __updateAdapterOfIrisVideo.handleMultiple(users);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Returns at most limit videos, ordered first by isUploaded ascending and then, within each
  // isUploaded value, by the newest recordStartTime first.
  @Override
  public Object videos(final int limit, final Continuation<? super List<IrisVideo>> continuation) {
    // SQLite sorts NULL before numbers in ascending order, so rows come in the order isUploaded
    // NULL, 0, 1. Example: with limit 2 and rows (0, t=5), (1, t=9), (0, t=7), the result is t=7
    // then t=5. A negative limit means no limit in SQLite.
    final String _sql = "SELECT * FROM IrisVideo ORDER BY isUploaded, recordStartTime DESC LIMIT ?";
    // Taken from Room's shared statement pool. It is released only in the finally block inside
    // call(), so it stays bound until the query has run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The only placeholder is index 1; the int limit is widened to long for the bind.
    _statement.bindLong(_argIndex, limit);
    // Passed to execute so that cancelling the calling coroutine can cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means a plain read that is not wrapped in a transaction, unlike the three write
    // methods.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<IrisVideo>>() {
      @Override
      public List<IrisVideo> call() throws Exception {
        // false means the cursor is read in place rather than copied into memory first.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before the loop, so each row reads by
          // index only. A column missing from the result makes getColumnIndexOrThrow throw rather
          // than silently read the wrong data.
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfRecordStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordStartTime");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRecordStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordStopTime");
          final int _cursorIndexOfIsRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecorded");
          final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
          final int _cursorIndexOfVersionRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "versionRecorded");
          final int _cursorIndexOfEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptionKey");
          final int _cursorIndexOfEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncrypted");
          final int _cursorIndexOfReflectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "reflection");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
          final int _cursorIndexOfUploadedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadedTime");
          final int _cursorIndexOfIdVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "idVideo");
          final int _cursorIndexOfAudioFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFiles");
          final int _cursorIndexOfTrimSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "trimSeconds");
          // Sized from the row count so the list does not grow while filling. No rows gives an
          // empty list, never null.
          final List<IrisVideo> _result = new ArrayList<IrisVideo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final IrisVideo _item;
            final String _tmpLocalPath;
            // Every column is checked with isNull first because the primitive getters cannot
            // express NULL; this keeps a stored NULL as null in the entity.
            if (_cursor.isNull(_cursorIndexOfLocalPath)) {
              _tmpLocalPath = null;
            } else {
              _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            }
            final Long _tmpRecordStartTime;
            if (_cursor.isNull(_cursorIndexOfRecordStartTime)) {
              _tmpRecordStartTime = null;
            } else {
              _tmpRecordStartTime = _cursor.getLong(_cursorIndexOfRecordStartTime);
            }
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              // id is read with getInt into an Integer, although the write path stored it with
              // bindLong.
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Long _tmpRecordStopTime;
            if (_cursor.isNull(_cursorIndexOfRecordStopTime)) {
              _tmpRecordStopTime = null;
            } else {
              _tmpRecordStopTime = _cursor.getLong(_cursorIndexOfRecordStopTime);
            }
            final Boolean _tmpIsRecorded;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsRecorded)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsRecorded);
            }
            if (_tmp == null) {
              _tmpIsRecorded = null;
            } else {
              // Any nonzero integer reads back as true: 1 gives true, 0 gives false, and a stored
              // 5 would also give true.
              _tmpIsRecorded = _tmp != 0;
            }
            final String _tmpSha256;
            if (_cursor.isNull(_cursorIndexOfSha256)) {
              _tmpSha256 = null;
            } else {
              _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
            }
            final Long _tmpDurationSeconds;
            if (_cursor.isNull(_cursorIndexOfDurationSeconds)) {
              _tmpDurationSeconds = null;
            } else {
              _tmpDurationSeconds = _cursor.getLong(_cursorIndexOfDurationSeconds);
            }
            final String _tmpVersionRecorded;
            if (_cursor.isNull(_cursorIndexOfVersionRecorded)) {
              _tmpVersionRecorded = null;
            } else {
              _tmpVersionRecorded = _cursor.getString(_cursorIndexOfVersionRecorded);
            }
            final String _tmpEncryptionKey;
            if (_cursor.isNull(_cursorIndexOfEncryptionKey)) {
              _tmpEncryptionKey = null;
            } else {
              _tmpEncryptionKey = _cursor.getString(_cursorIndexOfEncryptionKey);
            }
            final String _tmpEncrypted;
            if (_cursor.isNull(_cursorIndexOfEncrypted)) {
              _tmpEncrypted = null;
            } else {
              // isEncrypted is read back as text, matching the bindString used when writing.
              _tmpEncrypted = _cursor.getString(_cursorIndexOfEncrypted);
            }
            final Integer _tmpReflectionId;
            if (_cursor.isNull(_cursorIndexOfReflectionId)) {
              _tmpReflectionId = null;
            } else {
              _tmpReflectionId = _cursor.getInt(_cursorIndexOfReflectionId);
            }
            final Integer _tmpUploaded;
            if (_cursor.isNull(_cursorIndexOfUploaded)) {
              _tmpUploaded = null;
            } else {
              // isUploaded keeps its raw integer, so values other than 0 and 1 reach the entity
              // unchanged.
              _tmpUploaded = _cursor.getInt(_cursorIndexOfUploaded);
            }
            final Long _tmpUploadedTime;
            if (_cursor.isNull(_cursorIndexOfUploadedTime)) {
              _tmpUploadedTime = null;
            } else {
              _tmpUploadedTime = _cursor.getLong(_cursorIndexOfUploadedTime);
            }
            final Integer _tmpIdVideo;
            if (_cursor.isNull(_cursorIndexOfIdVideo)) {
              _tmpIdVideo = null;
            } else {
              _tmpIdVideo = _cursor.getInt(_cursorIndexOfIdVideo);
            }
            final ArrayList<String> _tmpAudioFiles;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAudioFiles)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAudioFiles);
            }
            // The converter is called even when the column is NULL, so what audioFiles holds for
            // such a row depends on how fromString treats a null input.
            _tmpAudioFiles = __stringArrayConverter().fromString(_tmp_1);
            final Double _tmpTrimSeconds;
            if (_cursor.isNull(_cursorIndexOfTrimSeconds)) {
              _tmpTrimSeconds = null;
            } else {
              // Read as a double, matching bindDouble on write.
              _tmpTrimSeconds = _cursor.getDouble(_cursorIndexOfTrimSeconds);
            }
            // The constructor arguments follow the same sixteen-column order as the INSERT list.
            _item = new IrisVideo(_tmpLocalPath,_tmpRecordStartTime,_tmpId,_tmpRecordStopTime,_tmpIsRecorded,_tmpSha256,_tmpDurationSeconds,_tmpVersionRecorded,_tmpEncryptionKey,_tmpEncrypted,_tmpReflectionId,_tmpUploaded,_tmpUploadedTime,_tmpIdVideo,_tmpAudioFiles,_tmpTrimSeconds);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the statement returned to the pool even when reading a row
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns every video whose isUploaded is anything but 1, with no ordering and no limit.
  @Override
  public Object videosNotUploaded(final Continuation<? super List<IrisVideo>> continuation) {
    // IS NOT, unlike !=, treats NULL as a comparable value. Rows with isUploaded NULL, 0 or 2 all
    // match, and only rows holding exactly 1 are left out.
    final String _sql = "SELECT * FROM IrisVideo WHERE isUploaded IS NOT 1";
    // Zero arguments, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<IrisVideo>>() {
      @Override
      public List<IrisVideo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfRecordStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordStartTime");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRecordStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordStopTime");
          final int _cursorIndexOfIsRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecorded");
          final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
          final int _cursorIndexOfVersionRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "versionRecorded");
          final int _cursorIndexOfEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptionKey");
          final int _cursorIndexOfEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncrypted");
          final int _cursorIndexOfReflectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "reflection");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
          final int _cursorIndexOfUploadedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadedTime");
          final int _cursorIndexOfIdVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "idVideo");
          final int _cursorIndexOfAudioFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFiles");
          final int _cursorIndexOfTrimSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "trimSeconds");
          final List<IrisVideo> _result = new ArrayList<IrisVideo>(_cursor.getCount());
          // Row order is whatever SQLite returns, since the query has no ORDER BY.
          while(_cursor.moveToNext()) {
            final IrisVideo _item;
            final String _tmpLocalPath;
            if (_cursor.isNull(_cursorIndexOfLocalPath)) {
              _tmpLocalPath = null;
            } else {
              _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            }
            final Long _tmpRecordStartTime;
            if (_cursor.isNull(_cursorIndexOfRecordStartTime)) {
              _tmpRecordStartTime = null;
            } else {
              _tmpRecordStartTime = _cursor.getLong(_cursorIndexOfRecordStartTime);
            }
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Long _tmpRecordStopTime;
            if (_cursor.isNull(_cursorIndexOfRecordStopTime)) {
              _tmpRecordStopTime = null;
            } else {
              _tmpRecordStopTime = _cursor.getLong(_cursorIndexOfRecordStopTime);
            }
            final Boolean _tmpIsRecorded;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsRecorded)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsRecorded);
            }
            if (_tmp == null) {
              _tmpIsRecorded = null;
            } else {
              _tmpIsRecorded = _tmp != 0;
            }
            final String _tmpSha256;
            if (_cursor.isNull(_cursorIndexOfSha256)) {
              _tmpSha256 = null;
            } else {
              _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
            }
            final Long _tmpDurationSeconds;
            if (_cursor.isNull(_cursorIndexOfDurationSeconds)) {
              _tmpDurationSeconds = null;
            } else {
              _tmpDurationSeconds = _cursor.getLong(_cursorIndexOfDurationSeconds);
            }
            final String _tmpVersionRecorded;
            if (_cursor.isNull(_cursorIndexOfVersionRecorded)) {
              _tmpVersionRecorded = null;
            } else {
              _tmpVersionRecorded = _cursor.getString(_cursorIndexOfVersionRecorded);
            }
            final String _tmpEncryptionKey;
            if (_cursor.isNull(_cursorIndexOfEncryptionKey)) {
              _tmpEncryptionKey = null;
            } else {
              _tmpEncryptionKey = _cursor.getString(_cursorIndexOfEncryptionKey);
            }
            final String _tmpEncrypted;
            if (_cursor.isNull(_cursorIndexOfEncrypted)) {
              _tmpEncrypted = null;
            } else {
              _tmpEncrypted = _cursor.getString(_cursorIndexOfEncrypted);
            }
            final Integer _tmpReflectionId;
            if (_cursor.isNull(_cursorIndexOfReflectionId)) {
              _tmpReflectionId = null;
            } else {
              _tmpReflectionId = _cursor.getInt(_cursorIndexOfReflectionId);
            }
            final Integer _tmpUploaded;
            if (_cursor.isNull(_cursorIndexOfUploaded)) {
              _tmpUploaded = null;
            } else {
              _tmpUploaded = _cursor.getInt(_cursorIndexOfUploaded);
            }
            final Long _tmpUploadedTime;
            if (_cursor.isNull(_cursorIndexOfUploadedTime)) {
              _tmpUploadedTime = null;
            } else {
              _tmpUploadedTime = _cursor.getLong(_cursorIndexOfUploadedTime);
            }
            final Integer _tmpIdVideo;
            if (_cursor.isNull(_cursorIndexOfIdVideo)) {
              _tmpIdVideo = null;
            } else {
              _tmpIdVideo = _cursor.getInt(_cursorIndexOfIdVideo);
            }
            final ArrayList<String> _tmpAudioFiles;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAudioFiles)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAudioFiles);
            }
            // Same converter step as in videos(); a NULL column is still passed through
            // fromString.
            _tmpAudioFiles = __stringArrayConverter().fromString(_tmp_1);
            final Double _tmpTrimSeconds;
            if (_cursor.isNull(_cursorIndexOfTrimSeconds)) {
              _tmpTrimSeconds = null;
            } else {
              _tmpTrimSeconds = _cursor.getDouble(_cursorIndexOfTrimSeconds);
            }
            _item = new IrisVideo(_tmpLocalPath,_tmpRecordStartTime,_tmpId,_tmpRecordStopTime,_tmpIsRecorded,_tmpSha256,_tmpDurationSeconds,_tmpVersionRecorded,_tmpEncryptionKey,_tmpEncrypted,_tmpReflectionId,_tmpUploaded,_tmpUploadedTime,_tmpIdVideo,_tmpAudioFiles,_tmpTrimSeconds);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Released in finally so the pooled statement is returned on both success and failure.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Looks up one video by primary key id and resumes the caller with null when no row has that id.
  @Override
  public Object loadVideoById(final int id, final Continuation<? super IrisVideo> continuation) {
    // LIMIT 1 stops the scan after the first match.
    final String _sql = "SELECT * from IrisVideo where id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<IrisVideo>() {
      @Override
      public IrisVideo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfRecordStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordStartTime");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRecordStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordStopTime");
          final int _cursorIndexOfIsRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecorded");
          final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
          final int _cursorIndexOfVersionRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "versionRecorded");
          final int _cursorIndexOfEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptionKey");
          final int _cursorIndexOfEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncrypted");
          final int _cursorIndexOfReflectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "reflection");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
          final int _cursorIndexOfUploadedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadedTime");
          final int _cursorIndexOfIdVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "idVideo");
          final int _cursorIndexOfAudioFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFiles");
          final int _cursorIndexOfTrimSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "trimSeconds");
          final IrisVideo _result;
          // moveToFirst returns false only on an empty cursor, which is the one case where the
          // result becomes null.
          if (_cursor.moveToFirst()) {
            final String _tmpLocalPath;
            if (_cursor.isNull(_cursorIndexOfLocalPath)) {
              _tmpLocalPath = null;
            } else {
              _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            }
            final Long _tmpRecordStartTime;
            if (_cursor.isNull(_cursorIndexOfRecordStartTime)) {
              _tmpRecordStartTime = null;
            } else {
              _tmpRecordStartTime = _cursor.getLong(_cursorIndexOfRecordStartTime);
            }
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Long _tmpRecordStopTime;
            if (_cursor.isNull(_cursorIndexOfRecordStopTime)) {
              _tmpRecordStopTime = null;
            } else {
              _tmpRecordStopTime = _cursor.getLong(_cursorIndexOfRecordStopTime);
            }
            final Boolean _tmpIsRecorded;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsRecorded)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsRecorded);
            }
            if (_tmp == null) {
              _tmpIsRecorded = null;
            } else {
              _tmpIsRecorded = _tmp != 0;
            }
            final String _tmpSha256;
            if (_cursor.isNull(_cursorIndexOfSha256)) {
              _tmpSha256 = null;
            } else {
              _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
            }
            final Long _tmpDurationSeconds;
            if (_cursor.isNull(_cursorIndexOfDurationSeconds)) {
              _tmpDurationSeconds = null;
            } else {
              _tmpDurationSeconds = _cursor.getLong(_cursorIndexOfDurationSeconds);
            }
            final String _tmpVersionRecorded;
            if (_cursor.isNull(_cursorIndexOfVersionRecorded)) {
              _tmpVersionRecorded = null;
            } else {
              _tmpVersionRecorded = _cursor.getString(_cursorIndexOfVersionRecorded);
            }
            final String _tmpEncryptionKey;
            if (_cursor.isNull(_cursorIndexOfEncryptionKey)) {
              _tmpEncryptionKey = null;
            } else {
              _tmpEncryptionKey = _cursor.getString(_cursorIndexOfEncryptionKey);
            }
            final String _tmpEncrypted;
            if (_cursor.isNull(_cursorIndexOfEncrypted)) {
              _tmpEncrypted = null;
            } else {
              _tmpEncrypted = _cursor.getString(_cursorIndexOfEncrypted);
            }
            final Integer _tmpReflectionId;
            if (_cursor.isNull(_cursorIndexOfReflectionId)) {
              _tmpReflectionId = null;
            } else {
              _tmpReflectionId = _cursor.getInt(_cursorIndexOfReflectionId);
            }
            final Integer _tmpUploaded;
            if (_cursor.isNull(_cursorIndexOfUploaded)) {
              _tmpUploaded = null;
            } else {
              _tmpUploaded = _cursor.getInt(_cursorIndexOfUploaded);
            }
            final Long _tmpUploadedTime;
            if (_cursor.isNull(_cursorIndexOfUploadedTime)) {
              _tmpUploadedTime = null;
            } else {
              _tmpUploadedTime = _cursor.getLong(_cursorIndexOfUploadedTime);
            }
            final Integer _tmpIdVideo;
            if (_cursor.isNull(_cursorIndexOfIdVideo)) {
              _tmpIdVideo = null;
            } else {
              _tmpIdVideo = _cursor.getInt(_cursorIndexOfIdVideo);
            }
            final ArrayList<String> _tmpAudioFiles;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAudioFiles)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAudioFiles);
            }
            _tmpAudioFiles = __stringArrayConverter().fromString(_tmp_1);
            final Double _tmpTrimSeconds;
            if (_cursor.isNull(_cursorIndexOfTrimSeconds)) {
              _tmpTrimSeconds = null;
            } else {
              _tmpTrimSeconds = _cursor.getDouble(_cursorIndexOfTrimSeconds);
            }
            // Only the first row is read; no loop is needed because the query returns at most one
            // row.
            _result = new IrisVideo(_tmpLocalPath,_tmpRecordStartTime,_tmpId,_tmpRecordStopTime,_tmpIsRecorded,_tmpSha256,_tmpDurationSeconds,_tmpVersionRecorded,_tmpEncryptionKey,_tmpEncrypted,_tmpReflectionId,_tmpUploaded,_tmpUploadedTime,_tmpIdVideo,_tmpAudioFiles,_tmpTrimSeconds);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The statement is released here as in the other queries, whether a row was found or
          // not.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns the videos linked to reflections of the given user. The id parameter is matched
  // against IrisReflection.user, not against the video's own id.
  @Override
  public Object loadVideosByUserId(final int id,
      final Continuation<? super List<IrisVideo>> continuation) {
    // The INNER JOIN leaves out videos whose reflection is NULL or points to no
    // IrisReflection.localId. A video appears once for each matching reflection row.
    final String _sql = "SELECT * FROM IrisVideo INNER JOIN IrisReflection ON IrisReflection.localId = IrisVideo.reflection WHERE IrisReflection.user = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder is the user value in the WHERE clause.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<IrisVideo>>() {
      @Override
      public List<IrisVideo> call() throws Exception {
        // The joined row also carries IrisReflection's columns; only the sixteen IrisVideo
        // columns, looked up by name below, are used to build each entity.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfRecordStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordStartTime");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRecordStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recordStopTime");
          final int _cursorIndexOfIsRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecorded");
          final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
          final int _cursorIndexOfVersionRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "versionRecorded");
          final int _cursorIndexOfEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptionKey");
          final int _cursorIndexOfEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncrypted");
          final int _cursorIndexOfReflectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "reflection");
          final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
          final int _cursorIndexOfUploadedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadedTime");
          final int _cursorIndexOfIdVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "idVideo");
          final int _cursorIndexOfAudioFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFiles");
          final int _cursorIndexOfTrimSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "trimSeconds");
          // An empty list is returned when the user has no matching reflections.
          final List<IrisVideo> _result = new ArrayList<IrisVideo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final IrisVideo _item;
            final String _tmpLocalPath;
            if (_cursor.isNull(_cursorIndexOfLocalPath)) {
              _tmpLocalPath = null;
            } else {
              _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            }
            final Long _tmpRecordStartTime;
            if (_cursor.isNull(_cursorIndexOfRecordStartTime)) {
              _tmpRecordStartTime = null;
            } else {
              _tmpRecordStartTime = _cursor.getLong(_cursorIndexOfRecordStartTime);
            }
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Long _tmpRecordStopTime;
            if (_cursor.isNull(_cursorIndexOfRecordStopTime)) {
              _tmpRecordStopTime = null;
            } else {
              _tmpRecordStopTime = _cursor.getLong(_cursorIndexOfRecordStopTime);
            }
            final Boolean _tmpIsRecorded;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsRecorded)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsRecorded);
            }
            if (_tmp == null) {
              _tmpIsRecorded = null;
            } else {
              _tmpIsRecorded = _tmp != 0;
            }
            final String _tmpSha256;
            if (_cursor.isNull(_cursorIndexOfSha256)) {
              _tmpSha256 = null;
            } else {
              _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
            }
            final Long _tmpDurationSeconds;
            if (_cursor.isNull(_cursorIndexOfDurationSeconds)) {
              _tmpDurationSeconds = null;
            } else {
              _tmpDurationSeconds = _cursor.getLong(_cursorIndexOfDurationSeconds);
            }
            final String _tmpVersionRecorded;
            if (_cursor.isNull(_cursorIndexOfVersionRecorded)) {
              _tmpVersionRecorded = null;
            } else {
              _tmpVersionRecorded = _cursor.getString(_cursorIndexOfVersionRecorded);
            }
            final String _tmpEncryptionKey;
            if (_cursor.isNull(_cursorIndexOfEncryptionKey)) {
              _tmpEncryptionKey = null;
            } else {
              _tmpEncryptionKey = _cursor.getString(_cursorIndexOfEncryptionKey);
            }
            final String _tmpEncrypted;
            if (_cursor.isNull(_cursorIndexOfEncrypted)) {
              _tmpEncrypted = null;
            } else {
              _tmpEncrypted = _cursor.getString(_cursorIndexOfEncrypted);
            }
            final Integer _tmpReflectionId;
            if (_cursor.isNull(_cursorIndexOfReflectionId)) {
              _tmpReflectionId = null;
            } else {
              _tmpReflectionId = _cursor.getInt(_cursorIndexOfReflectionId);
            }
            final Integer _tmpUploaded;
            if (_cursor.isNull(_cursorIndexOfUploaded)) {
              _tmpUploaded = null;
            } else {
              _tmpUploaded = _cursor.getInt(_cursorIndexOfUploaded);
            }
            final Long _tmpUploadedTime;
            if (_cursor.isNull(_cursorIndexOfUploadedTime)) {
              _tmpUploadedTime = null;
            } else {
              _tmpUploadedTime = _cursor.getLong(_cursorIndexOfUploadedTime);
            }
            final Integer _tmpIdVideo;
            if (_cursor.isNull(_cursorIndexOfIdVideo)) {
              _tmpIdVideo = null;
            } else {
              _tmpIdVideo = _cursor.getInt(_cursorIndexOfIdVideo);
            }
            final ArrayList<String> _tmpAudioFiles;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAudioFiles)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAudioFiles);
            }
            _tmpAudioFiles = __stringArrayConverter().fromString(_tmp_1);
            final Double _tmpTrimSeconds;
            if (_cursor.isNull(_cursorIndexOfTrimSeconds)) {
              _tmpTrimSeconds = null;
            } else {
              _tmpTrimSeconds = _cursor.getDouble(_cursorIndexOfTrimSeconds);
            }
            // Each joined row becomes a new IrisVideo, so a video matched through two reflections
            // yields two equal entries.
            _item = new IrisVideo(_tmpLocalPath,_tmpRecordStartTime,_tmpId,_tmpRecordStopTime,_tmpIsRecorded,_tmpSha256,_tmpDurationSeconds,_tmpVersionRecorded,_tmpEncryptionKey,_tmpEncrypted,_tmpReflectionId,_tmpUploaded,_tmpUploadedTime,_tmpIdVideo,_tmpAudioFiles,_tmpTrimSeconds);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cleanup runs in the same order as in the other queries: first the cursor, then the
          // pooled statement.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Lists the converter classes this DAO needs the database to provide. StringArrayConverter, used
  // for audioFiles, is the only one.
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.<Class<?>>asList(StringArrayConverter.class);
  }

  // Fetches the converter registered with the database on first call and caches it in the field.
  // It is synchronized so concurrent first calls from different database threads set the field
  // only once and see it fully assigned.
  private synchronized StringArrayConverter __stringArrayConverter() {
    if (__stringArrayConverter == null) {
      __stringArrayConverter = __db.getTypeConverter(StringArrayConverter.class);
    }
    return __stringArrayConverter;
  }
}
