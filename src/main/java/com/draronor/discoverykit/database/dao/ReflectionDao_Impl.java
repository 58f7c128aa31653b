/*
 * Stores and loads IrisReflection rows in a Room database, implementing ReflectionDao with
 * suspend-style methods that take a Continuation. The insert adapter and the update adapter are
 * built once in the constructor, and each of them binds the same eleven entity fields to their
 * columns in the same order. The two list-valued or object-valued fields go through
 * CommentsConverter and ModeConverter, which are fetched from the database on first use and then
 * cached. The write methods run inside a transaction, and the two query methods map cursor rows
 * back into IrisReflection objects, the single lookup yielding null when no row is found.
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

import com.draronor.discoverykit.database.CommentsConverter;
import com.draronor.discoverykit.database.ModeConverter;
import com.draronor.discoverykit.model.IrisChronosMetadata;
import com.draronor.discoverykit.model.IrisReflection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReflectionDao_Impl implements ReflectionDao {
  // Database handle shared by both adapters, every query and the lazy converter lookups.
  private final RoomDatabase db;

  // Reused for each insert; its bind method fills placeholders 1 to 11 in the column order of its
  // INSERT statement.
  private final EntityInsertionAdapter<IrisReflection> __insertionAdapterOfIrisReflection;

  // Reused for each update; it binds the same eleven values as the insert adapter and then the key
  // for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<IrisReflection> __updateAdapterOfIrisReflection;

  // Null until __commentsConverter() is first called, so always read it through that method rather
  // than directly.
  private CommentsConverter __commentsConverter;

  // Null until __modeConverter() is first called, so always read it through that method rather
  // than directly.
  private ModeConverter __modeConverter;

  public ReflectionDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfIrisReflection = new EntityInsertionAdapter<IrisReflection>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint conflict fail this statement with an exception instead of
        // replacing the existing row. The column order here must match the bind indexes below, so
        // a column added here needs a matching bind at the same position.
        return "INSERT OR ABORT INTO `IrisReflection` (`title`,`video`,`localId`,`user`,`reflectionId`,`metadata`,`lessonCode`,`isPrimary`,`comments`,`metadataObject`,`pairingUuid`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, IrisReflection value) {
        // The title comes from getTittle. Each nullable field binds SQL NULL when absent, because
        // the typed bind calls take non-null values.
        if (value.getTittle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTittle());
        }
        if (value.getVideoId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getVideoId());
        }
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getUserId());
        }
        if (value.getReflectionId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getReflectionId());
        }
        if (value.getChronosMetadataId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getChronosMetadataId());
        }
        if (value.getLessonCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLessonCode());
        }
        // SQLite has no boolean type, so isPrimary is stored as an integer: true binds 1 and false
        // binds 0.
        final int _tmp;
        _tmp = value.isPrimary() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final String _tmp_1;
        // The comment list is serialised to a single string for the comments column; a null result
        // from the converter is stored as NULL.
        _tmp_1 = __commentsConverter().IrisCommentToString(value.getComments());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        final String _tmp_2;
        // The metadata object goes to the metadataObject column as a string from ModeConverter,
        // while the `metadata` column at index 6 holds the numeric chronos metadata id.
        _tmp_2 = __modeConverter().fromMetadataToJson(value.getMetadata());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_2);
        }
        if (value.getPairingUuid() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPairingUuid());
        }
      }
    };
    this.__updateAdapterOfIrisReflection = new EntityDeletionOrUpdateAdapter<IrisReflection>(__db) {
      @Override
      protected String createQuery() {
        // Placeholders 1 to 11 set every column, including localId itself, and placeholder 12
        // selects the row by localId.
        return "UPDATE OR ABORT `IrisReflection` SET `title` = ?,`video` = ?,`localId` = ?,`user` = ?,`reflectionId` = ?,`metadata` = ?,`lessonCode` = ?,`isPrimary` = ?,`comments` = ?,`metadataObject` = ?,`pairingUuid` = ? WHERE `localId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, IrisReflection value) {
        if (value.getTittle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTittle());
        }
        if (value.getVideoId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getVideoId());
        }
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getUserId());
        }
        if (value.getReflectionId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getReflectionId());
        }
        if (value.getChronosMetadataId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getChronosMetadataId());
        }
        if (value.getLessonCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLessonCode());
        }
        final int _tmp;
        _tmp = value.isPrimary() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final String _tmp_1;
        _tmp_1 = __commentsConverter().IrisCommentToString(value.getComments());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __modeConverter().fromMetadataToJson(value.getMetadata());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_2);
        }
        if (value.getPairingUuid() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPairingUuid());
        }
        // The WHERE key is the same id that was bound at index 3. When the id is null, `localId =
        // NULL` is never true in SQL, so such an entity updates no row.
        if (value.getId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getId());
        }
      }
    };
  }

  // Inserts one entity and resumes the caller with the row id that SQLite assigns to the new row.
  @Override
  public Object insertAll(final IrisReflection user, Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Only when setTransactionSuccessful has run does endTransaction in the finally block
        // commit. If the insert throws, for example on an ABORT conflict, the transaction is
        // rolled back and the exception reaches the caller.
        db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfIrisReflection.insertAndReturnId(user);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Updates every entity in the array inside one transaction, so either all of them are applied or
  // none are. An empty array commits without changing anything.
  @Override
  public Object updateReflections(final IrisReflection[] users, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // handleMultiple binds and runs the UPDATE once per element, each time matching a row by
          // that element's localId.
          __updateAdapterOfIrisReflection.handleMultiple(users);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object loadById(final int uid, Continuation<? super IrisReflection> $completion) {
    // LIMIT 1 caps the result at one row, even though localId is used as the lookup key.
    final String _sql = "SELECT * from IrisReflection where localId = ? LIMIT 1";
    // Takes a pooled query object sized for one argument; the finally block in call() releases it
    // back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    // The signal lets cancelling the calling coroutine interrupt the query while it runs.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<IrisReflection>() {
      @Override
      public IrisReflection call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column positions are resolved by name once, before rows are read.
          // getColumnIndexOrThrow throws if a column is missing from the result, which catches
          // schema drift early.
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
          final int _cursorIndexOfReflectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "reflectionId");
          // The `metadata` column holds an integer id here; the JSON metadata is read separately
          // from metadataObject.
          final int _cursorIndexOfChronosMetadataId = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfLessonCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonCode");
          final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrimary");
          final int _cursorIndexOfComments = CursorUtil.getColumnIndexOrThrow(_cursor, "comments");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadataObject");
          final int _cursorIndexOfPairingUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "pairingUuid");
          final IrisReflection _result;
          // If there is no first row, the method resumes with null rather than throwing.
          if(_cursor.moveToFirst()) {
            final String _tmpTittle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTittle = null;
            } else {
              _tmpTittle = _cursor.getString(_cursorIndexOfTitle);
            }
            final Integer _tmpVideoId;
            if (_cursor.isNull(_cursorIndexOfVideoId)) {
              _tmpVideoId = null;
            } else {
              _tmpVideoId = _cursor.getInt(_cursorIndexOfVideoId);
            }
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final Integer _tmpReflectionId;
            if (_cursor.isNull(_cursorIndexOfReflectionId)) {
              _tmpReflectionId = null;
            } else {
              _tmpReflectionId = _cursor.getInt(_cursorIndexOfReflectionId);
            }
            final Integer _tmpChronosMetadataId;
            if (_cursor.isNull(_cursorIndexOfChronosMetadataId)) {
              _tmpChronosMetadataId = null;
            } else {
              _tmpChronosMetadataId = _cursor.getInt(_cursorIndexOfChronosMetadataId);
            }
            final String _tmpLessonCode;
            if (_cursor.isNull(_cursorIndexOfLessonCode)) {
              _tmpLessonCode = null;
            } else {
              _tmpLessonCode = _cursor.getString(_cursorIndexOfLessonCode);
            }
            final boolean _tmpIsPrimary;
            final int _tmp;
            // Reverses the 1/0 encoding used on write: any non-zero value becomes true, so 1 maps
            // to true and 0 maps to false.
            _tmp = _cursor.getInt(_cursorIndexOfIsPrimary);
            _tmpIsPrimary = _tmp != 0;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfComments)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfComments);
            }
            final ArrayList<IrisReflection.IrisComment> _tmpComments;
            // The converter is called even when the column was NULL, so how a null string turns
            // into a list is decided by CommentsConverter.
            _tmpComments = __commentsConverter().StringToIrisComment(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMetadata)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfMetadata);
            }
            final IrisChronosMetadata _tmpMetadata;
            // The metadata object is rebuilt from the metadataObject string through ModeConverter;
            // a NULL column passes null to the converter.
            _tmpMetadata = __modeConverter().fromJsonToMetadata(_tmp_2);
            // The constructor takes ten values. pairingUuid is not among them and is set through
            // its setter just below.
            _result = new IrisReflection(_tmpTittle,_tmpVideoId,_tmpId,_tmpUserId,_tmpReflectionId,_tmpChronosMetadataId,_tmpLessonCode,_tmpIsPrimary,_tmpComments,_tmpMetadata);
            final String _tmpPairingUuid;
            if (_cursor.isNull(_cursorIndexOfPairingUuid)) {
              _tmpPairingUuid = null;
            } else {
              _tmpPairingUuid = _cursor.getString(_cursorIndexOfPairingUuid);
            }
            // Must follow construction, because the constructor does not accept the pairing UUID.
            _result.setPairingUuid(_tmpPairingUuid);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Runs on both success and exception, so the cursor is closed and the pooled query is
          // returned each time.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every row for the given user, in no specified order because the query has no ORDER BY.
  // No matching rows yields an empty list, never null.
  @Override
  public Object loadByUserId(final int userId, Continuation<? super List<IrisReflection>> $completion) {
    final String _sql = "SELECT * from IrisReflection where user = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<IrisReflection>>() {
      @Override
      public List<IrisReflection> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
          final int _cursorIndexOfReflectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "reflectionId");
          final int _cursorIndexOfChronosMetadataId = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfLessonCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonCode");
          final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrimary");
          final int _cursorIndexOfComments = CursorUtil.getColumnIndexOrThrow(_cursor, "comments");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadataObject");
          final int _cursorIndexOfPairingUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "pairingUuid");
          // Sized from the row count so the list does not grow while rows are added; for example,
          // five matching rows give an initial capacity of 5.
          final List<IrisReflection> _result = new ArrayList<IrisReflection>(_cursor.getCount());
          // moveToNext starts before the first row, so each loop pass maps exactly one row into a
          // new IrisReflection.
          while(_cursor.moveToNext()) {
            final IrisReflection _item;
            final String _tmpTittle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTittle = null;
            } else {
              _tmpTittle = _cursor.getString(_cursorIndexOfTitle);
            }
            final Integer _tmpVideoId;
            if (_cursor.isNull(_cursorIndexOfVideoId)) {
              _tmpVideoId = null;
            } else {
              _tmpVideoId = _cursor.getInt(_cursorIndexOfVideoId);
            }
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final Integer _tmpReflectionId;
            if (_cursor.isNull(_cursorIndexOfReflectionId)) {
              _tmpReflectionId = null;
            } else {
              _tmpReflectionId = _cursor.getInt(_cursorIndexOfReflectionId);
            }
            final Integer _tmpChronosMetadataId;
            if (_cursor.isNull(_cursorIndexOfChronosMetadataId)) {
              _tmpChronosMetadataId = null;
            } else {
              _tmpChronosMetadataId = _cursor.getInt(_cursorIndexOfChronosMetadataId);
            }
            final String _tmpLessonCode;
            if (_cursor.isNull(_cursorIndexOfLessonCode)) {
              _tmpLessonCode = null;
            } else {
              _tmpLessonCode = _cursor.getString(_cursorIndexOfLessonCode);
            }
            final boolean _tmpIsPrimary;
            final int _tmp;
            // NULL-free integer read turned into the boolean: non-zero is true.
            _tmp = _cursor.getInt(_cursorIndexOfIsPrimary);
            _tmpIsPrimary = _tmp != 0;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfComments)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfComments);
            }
            final ArrayList<IrisReflection.IrisComment> _tmpComments;
            _tmpComments = __commentsConverter().StringToIrisComment(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMetadata)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfMetadata);
            }
            final IrisChronosMetadata _tmpMetadata;
            _tmpMetadata = __modeConverter().fromJsonToMetadata(_tmp_2);
            // Uses the same ten-argument construction as loadById, with pairingUuid applied
            // afterwards through the setter.
            _item = new IrisReflection(_tmpTittle,_tmpVideoId,_tmpId,_tmpUserId,_tmpReflectionId,_tmpChronosMetadataId,_tmpLessonCode,_tmpIsPrimary,_tmpComments,_tmpMetadata);
            final String _tmpPairingUuid;
            if (_cursor.isNull(_cursorIndexOfPairingUuid)) {
              _tmpPairingUuid = null;
            } else {
              _tmpPairingUuid = _cursor.getString(_cursorIndexOfPairingUuid);
            }
            _item.setPairingUuid(_tmpPairingUuid);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists the converter classes that the database must be able to supply through getTypeConverter
  // for this DAO to work.
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.asList(CommentsConverter.class, ModeConverter.class);
  }

  // Looks up the converter on first call and caches it for later calls. It is synchronized so that
  // concurrent first calls from the adapters or queries do not race on the field.
  private synchronized CommentsConverter __commentsConverter() {
    if (__commentsConverter == null) {
      __commentsConverter = db.getTypeConverter(CommentsConverter.class);
    }
    return __commentsConverter;
  }

  // Same lazy, synchronized caching as __commentsConverter, applied to ModeConverter.
  private synchronized ModeConverter __modeConverter() {
    if (__modeConverter == null) {
      __modeConverter = db.getTypeConverter(ModeConverter.class);
    }
    return __modeConverter;
  }
}
