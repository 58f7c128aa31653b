/*
 * Implements UserDao on top of Room. Three statement adapters are built once in the constructor
 * and turn an IrisUser into bound SQL parameters for insert, for delete by idLocal and for update
 * by idLocal. The query methods read rows back by column name into new IrisUser objects. Writes
 * and one-shot reads go through CoroutinesRoom.execute, which suspends the caller, while the two
 * usersInDatabase overloads return LiveData that the invalidation tracker refreshes whenever the
 * IrisUser table changes. Each write runs inside an explicit begin, mark-successful, end
 * transaction, and the lazily fetched ModeConverter maps the mode enum to and from its text column
 * for every binder and reader.
 */
package com.draronor.discoverykit.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.draronor.discoverykit.database.ModeConverter;
import com.draronor.discoverykit.model.IrisUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Every method works through the single __db passed to the constructor. The adapters keep their
 * compiled statement per database, so they are built once here rather than on each call.
 */
@SuppressWarnings("unchecked")
public final class UserDao_Impl implements UserDao {
  /**
   * Source of every statement, transaction, type converter and the invalidation tracker that
   * drives the LiveData queries.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insertAll. Its bind method fixes which field goes to each of the 17 placeholders.
   */
  private final EntityInsertionAdapter<IrisUser> __insertionAdapterOfIrisUser;

  /**
   * Deletes by idLocal alone, so every other field of the user passed in is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<IrisUser> __deletionAdapterOfIrisUser;

  /**
   * Rewrites all 17 columns of the row whose idLocal matches. The user passed in must therefore
   * carry every current value, not just the changed ones, or the missing ones are overwritten with
   * NULL or false.
   */
  private final EntityDeletionOrUpdateAdapter<IrisUser> __updateAdapterOfIrisUser;

  /**
   * Null until __modeConverter() first runs, so read it only through that method and never through
   * the field directly.
   */
  private ModeConverter __modeConverter;

  /**
   * Only builds the adapter objects; no SQL is compiled or run until one of them is first used.
   */
  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Passing __db lets the adapter acquire one compiled statement from this database and reuse it
    // across inserts.
    this.__insertionAdapterOfIrisUser = new EntityInsertionAdapter<IrisUser>(__db) {
      @Override
      protected String createQuery() {
        // Placeholders follow this column list, from 1 for userId to 17 for salesArea. Several
        // column names differ from their getters: authStatus holds getAuthStatusdb,
        // lessonCodeRequired holds getLessonCodeSetting, authMode holds getMode and authSsoKey
        // holds getAuthorizationSsoKey. OR ABORT makes a constraint clash, such as a duplicate
        // key, throw and undo this statement.
        return "INSERT OR ABORT INTO `IrisUser` (`userId`,`idLocal`,`username`,`firstName`,`lastName`,`password`,`authStatus`,`organizationId`,`maxVideoQuality`,`videoQuality`,`lessonCodeRequired`,`anonymisedRequired`,`platformAccess`,`authMode`,`authSsoKey`,`isTeachstone`,`salesArea`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, IrisUser value) {
        // Each nullable field binds SQL NULL when it is absent, because passing a null boxed
        // Integer to bindLong would unbox it and throw a NullPointerException.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUserId());
        }
        if (value.getIdLocal() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getIdLocal());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUsername());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastName());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPassword());
        }
        // The auth status number is stored in the column named authStatus.
        if (value.getAuthStatusdb() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getAuthStatusdb());
        }
        if (value.getOrganizationId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getOrganizationId());
        }
        if (value.getMaxVideoQuality() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMaxVideoQuality());
        }
        if (value.getVideoQuality() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getVideoQuality());
        }
        // getLessonCodeSetting feeds the column named lessonCodeRequired, so the column and
        // property names do not match here.
        if (value.getLessonCodeSetting() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLessonCodeSetting());
        }
        // These two flags are non-null booleans stored as 1 or 0, so positions 12 and 13 never
        // receive NULL.
        final int _tmp = value.getAnonymisedRequired() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1 = value.getPlatformAccess() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        // The mode enum is stored as the text the converter returns. If the converter returns
        // null, position 14 gets NULL.
        final String _tmp_2 = __modeConverter().ModeToString(value.getMode());
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_2);
        }
        if (value.getAuthorizationSsoKey() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAuthorizationSsoKey());
        }
        // Three-way flag: null stays NULL, true becomes 1 and false becomes 0, so a reader can
        // tell an unset value from false.
        final Integer _tmp_3 = value.isTeachstone() == null ? null : (value.isTeachstone() ? 1 : 0);
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_3);
        }
        if (value.getSalesArea() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSalesArea());
        }
      }
    };
    // Shares __db the same way, but its statement binds a single key.
    this.__deletionAdapterOfIrisUser = new EntityDeletionOrUpdateAdapter<IrisUser>(__db) {
      @Override
      protected String createQuery() {
        // Only idLocal is bound. A user whose idLocal is null matches no row, because = NULL is
        // never true in SQL, and the delete then reports 0.
        return "DELETE FROM `IrisUser` WHERE `idLocal` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, IrisUser value) {
        if (value.getIdLocal() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getIdLocal());
        }
      }
    };
    // Built like the deletion adapter, but its statement needs all 17 values plus the key.
    this.__updateAdapterOfIrisUser = new EntityDeletionOrUpdateAdapter<IrisUser>(__db) {
      @Override
      protected String createQuery() {
        // Positions 1 to 17 mirror the insert column list and 18 is the WHERE key. Because the SET
        // writes the same idLocal that the WHERE selects, this statement cannot move a row to a
        // different idLocal.
        return "UPDATE OR ABORT `IrisUser` SET `userId` = ?,`idLocal` = ?,`username` = ?,`firstName` = ?,`lastName` = ?,`password` = ?,`authStatus` = ?,`organizationId` = ?,`maxVideoQuality` = ?,`videoQuality` = ?,`lessonCodeRequired` = ?,`anonymisedRequired` = ?,`platformAccess` = ?,`authMode` = ?,`authSsoKey` = ?,`isTeachstone` = ?,`salesArea` = ? WHERE `idLocal` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, IrisUser value) {
        // Positions 1 to 17 bind exactly as in the insertion adapter, so both must change together
        // when a column is added, removed or renamed.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUserId());
        }
        if (value.getIdLocal() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getIdLocal());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUsername());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastName());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPassword());
        }
        if (value.getAuthStatusdb() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getAuthStatusdb());
        }
        if (value.getOrganizationId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getOrganizationId());
        }
        if (value.getMaxVideoQuality() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMaxVideoQuality());
        }
        if (value.getVideoQuality() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getVideoQuality());
        }
        if (value.getLessonCodeSetting() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLessonCodeSetting());
        }
        final int _tmp = value.getAnonymisedRequired() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1 = value.getPlatformAccess() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        final String _tmp_2 = __modeConverter().ModeToString(value.getMode());
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_2);
        }
        if (value.getAuthorizationSsoKey() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAuthorizationSsoKey());
        }
        final Integer _tmp_3 = value.isTeachstone() == null ? null : (value.isTeachstone() ? 1 : 0);
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_3);
        }
        if (value.getSalesArea() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSalesArea());
        }
        // Key for the WHERE clause. A null idLocal makes this update touch no row, and it raises
        // no error.
        if (value.getIdLocal() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getIdLocal());
        }
      }
    };
  }

  /**
   * Inserts one user and resumes the caller with the new rowid. Passing true asks CoroutinesRoom
   * to run the callable in a transaction context, and the callable also opens its own transaction
   * around the insert.
   */
  @Override
  public Object insertAll(final IrisUser user, Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // setTransactionSuccessful must run after the insert and before endTransaction. If
        // insertAndReturnId throws, the finally ends the transaction without that mark and SQLite
        // rolls the insert back.
        __db.beginTransaction();
        try {
          // Returns the rowid SQLite gave the new row. Under OR ABORT a conflict throws instead of
          // returning a value.
          Long _result = __insertionAdapterOfIrisUser.insertAndReturnId(user);
          __db.setTransactionSuccessful();
          // The result is taken before finally runs endTransaction, so the caller only sees it
          // once the commit has finished.
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes the row whose idLocal matches user and resumes with the number of rows removed: 1 on a
   * match, or 0 when the user's idLocal is null or that row is already gone.
   */
  @Override
  public Object delete(final IrisUser user, Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          // handle binds the key, runs the DELETE and returns the affected row count. _total
          // starts at 0, so it ends up equal to that count.
          _total +=__deletionAdapterOfIrisUser.handle(user);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Updates each user in array order within one transaction, so if any update throws, none of them
   * stay applied. An empty array runs no statement and commits an empty transaction, and the
   * number of rows changed is not reported.
   */
  @Override
  public Object updateUsers(final IrisUser[] users, Continuation<? super kotlin.Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<kotlin.Unit>() {
      @Override
      public kotlin.Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple rebinds the shared statement for each element and executes it. Users
          // whose idLocal matches no row are passed over without an error.
          __updateAdapterOfIrisUser.handleMultiple(users);
          __db.setTransactionSuccessful();
          // Unit only signals completion to the suspended caller.
          return kotlin.Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Returns an observable list of every user row. The query runs when the LiveData gains an active
   * observer and again each time a write such as insertAll, delete or updateUsers invalidates the
   * IrisUser table, so observers receive a fresh list after each change.
   */
  @Override
  public LiveData<List<IrisUser>> usersInDatabase() {
    // The query object is acquired once and reused on every refresh, which is why it is released
    // in finalize below and not after each run.
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM IrisUser", 0);
    // The table name array tells the invalidation tracker which writes trigger a rerun. false
    // means the refresh read is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"IrisUser"}, false, new Callable<List<IrisUser>>() {
      @Override
      public List<IrisUser> call() throws Exception {
        // Each refresh opens a new cursor and closes it in finally, while _sql stays bound for the
        // next run.
        final Cursor _cursor = DBUtil.query(__db, _sql, false, null);
        try {
          // Columns are found by name, so the order of the SELECT * columns does not matter. A
          // missing column makes getColumnIndexOrThrow throw an IllegalArgumentException.
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "idLocal");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfAuthStatusdb = CursorUtil.getColumnIndexOrThrow(_cursor, "authStatus");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organizationId");
          final int _cursorIndexOfMaxVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "maxVideoQuality");
          final int _cursorIndexOfVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "videoQuality");
          final int _cursorIndexOfLessonCodeSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonCodeRequired");
          final int _cursorIndexOfAnonymisedRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "anonymisedRequired");
          final int _cursorIndexOfPlatformAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "platformAccess");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "authMode");
          final int _cursorIndexOfAuthorizationSsoKey = CursorUtil.getColumnIndexOrThrow(_cursor, "authSsoKey");
          final int _cursorIndexOfIsTeachstone = CursorUtil.getColumnIndexOrThrow(_cursor, "isTeachstone");
          final int _cursorIndexOfSalesArea = CursorUtil.getColumnIndexOrThrow(_cursor, "salesArea");
          // Sized from the cursor's row count. An empty table therefore yields an empty list,
          // never null.
          final List<IrisUser> _result = new ArrayList<IrisUser>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final IrisUser _item;
            final Integer _tmpUserId;
            // Every nullable column is checked with isNull first, because getInt and getString
            // cannot report a missing value as null.
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final Integer _tmpIdLocal;
            if (_cursor.isNull(_cursorIndexOfIdLocal)) {
              _tmpIdLocal = null;
            } else {
              _tmpIdLocal = _cursor.getInt(_cursorIndexOfIdLocal);
            }
            final String _tmpUsername;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _tmpUsername = null;
            } else {
              _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            }
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpPassword;
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            final Integer _tmpAuthStatusdb;
            if (_cursor.isNull(_cursorIndexOfAuthStatusdb)) {
              _tmpAuthStatusdb = null;
            } else {
              _tmpAuthStatusdb = _cursor.getInt(_cursorIndexOfAuthStatusdb);
            }
            final Integer _tmpOrganizationId;
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getInt(_cursorIndexOfOrganizationId);
            }
            final String _tmpMaxVideoQuality;
            if (_cursor.isNull(_cursorIndexOfMaxVideoQuality)) {
              _tmpMaxVideoQuality = null;
            } else {
              _tmpMaxVideoQuality = _cursor.getString(_cursorIndexOfMaxVideoQuality);
            }
            final String _tmpVideoQuality;
            if (_cursor.isNull(_cursorIndexOfVideoQuality)) {
              _tmpVideoQuality = null;
            } else {
              _tmpVideoQuality = _cursor.getString(_cursorIndexOfVideoQuality);
            }
            final String _tmpLessonCodeSetting;
            if (_cursor.isNull(_cursorIndexOfLessonCodeSetting)) {
              _tmpLessonCodeSetting = null;
            } else {
              _tmpLessonCodeSetting = _cursor.getString(_cursorIndexOfLessonCodeSetting);
            }
            final boolean _tmpAnonymisedRequired;
            final int _tmp;
            // Read without a null check: any nonzero value counts as true, so a stored 2 gives
            // true and 0 gives false.
            _tmp = _cursor.getInt(_cursorIndexOfAnonymisedRequired);
            _tmpAnonymisedRequired = _tmp != 0;
            final boolean _tmpPlatformAccess;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPlatformAccess);
            _tmpPlatformAccess = _tmp_1 != 0;
            final IrisUser.Mode _tmpMode;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfMode);
            }
            // The converter receives the raw text, null included, and decides which mode a NULL
            // column becomes.
            _tmpMode = __modeConverter().StringToMode(_tmp_2);
            final String _tmpAuthorizationSsoKey;
            if (_cursor.isNull(_cursorIndexOfAuthorizationSsoKey)) {
              _tmpAuthorizationSsoKey = null;
            } else {
              _tmpAuthorizationSsoKey = _cursor.getString(_cursorIndexOfAuthorizationSsoKey);
            }
            final Boolean _tmpIsTeachstone;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIsTeachstone)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsTeachstone);
            }
            // Restores the three-way flag written by the binders: NULL becomes null, 0 becomes
            // false and any other integer becomes true.
            _tmpIsTeachstone = _tmp_3 == null ? null : _tmp_3 != 0;
            final String _tmpSalesArea;
            if (_cursor.isNull(_cursorIndexOfSalesArea)) {
              _tmpSalesArea = null;
            } else {
              _tmpSalesArea = _cursor.getString(_cursorIndexOfSalesArea);
            }
            // Arguments follow the IrisUser constructor order, which is the same 17-field order
            // the binders use.
            _item = new IrisUser(_tmpUserId,_tmpIdLocal,_tmpUsername,_tmpFirstName,_tmpLastName,_tmpPassword,_tmpAuthStatusdb,_tmpOrganizationId,_tmpMaxVideoQuality,_tmpVideoQuality,_tmpLessonCodeSetting,_tmpAnonymisedRequired,_tmpPlatformAccess,_tmpMode,_tmpAuthorizationSsoKey,_tmpIsTeachstone,_tmpSalesArea);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even if a column lookup or conversion throws
          // partway through the rows.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query returns to RoomSQLiteQuery's shared pool only when this callable is collected,
        // since every refresh reuses the same bound query.
        _sql.release();
      }
    });
  }

  /**
   * Observable list of users whose authMode matches the given mode's text under LIKE, together
   * with users that have no mode stored. In SQLite, LIKE ignores ASCII letter case and treats %
   * and _ in the bound text as wildcards, so text that differs only in case also matches.
   */
  @Override
  public LiveData<List<IrisUser>> usersInDatabase(final IrisUser.Mode mode) {
    // One placeholder, filled from the converted mode just below.
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM IrisUser where authMode LIKE ? or authMode IS NULL", 1);
    int _argIndex = 1;
    // The mode is converted and bound once, when this method is called, and every later refresh
    // reuses that binding. If the converter returns null, LIKE NULL is never true, so only rows
    // whose authMode IS NULL come back.
    final String _tmp = __modeConverter().ModeToString(mode);
    if (_tmp == null) {
      _sql.bindNull(_argIndex);
    } else {
      _sql.bindString(_argIndex, _tmp);
    }
    // Refreshes on the same IrisUser invalidations as the unfiltered overload, each time
    // re-filtering with the mode bound above.
    return __db.getInvalidationTracker().createLiveData(new String[]{"IrisUser"}, false, new Callable<List<IrisUser>>() {
      @Override
      public List<IrisUser> call() throws Exception {
        // Each run re-executes the bound query, and each row's mode is read back through the same
        // converter that produced the filter text.
        final Cursor _cursor = DBUtil.query(__db, _sql, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "idLocal");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfAuthStatusdb = CursorUtil.getColumnIndexOrThrow(_cursor, "authStatus");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organizationId");
          final int _cursorIndexOfMaxVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "maxVideoQuality");
          final int _cursorIndexOfVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "videoQuality");
          final int _cursorIndexOfLessonCodeSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonCodeRequired");
          final int _cursorIndexOfAnonymisedRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "anonymisedRequired");
          final int _cursorIndexOfPlatformAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "platformAccess");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "authMode");
          final int _cursorIndexOfAuthorizationSsoKey = CursorUtil.getColumnIndexOrThrow(_cursor, "authSsoKey");
          final int _cursorIndexOfIsTeachstone = CursorUtil.getColumnIndexOrThrow(_cursor, "isTeachstone");
          final int _cursorIndexOfSalesArea = CursorUtil.getColumnIndexOrThrow(_cursor, "salesArea");
          // Mapping matches the unfiltered overload: one new IrisUser per matching row, in cursor
          // order, and an empty list when nothing matches.
          final List<IrisUser> _result = new ArrayList<IrisUser>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final IrisUser _item;
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final Integer _tmpIdLocal;
            if (_cursor.isNull(_cursorIndexOfIdLocal)) {
              _tmpIdLocal = null;
            } else {
              _tmpIdLocal = _cursor.getInt(_cursorIndexOfIdLocal);
            }
            final String _tmpUsername;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _tmpUsername = null;
            } else {
              _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            }
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpPassword;
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            final Integer _tmpAuthStatusdb;
            if (_cursor.isNull(_cursorIndexOfAuthStatusdb)) {
              _tmpAuthStatusdb = null;
            } else {
              _tmpAuthStatusdb = _cursor.getInt(_cursorIndexOfAuthStatusdb);
            }
            final Integer _tmpOrganizationId;
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getInt(_cursorIndexOfOrganizationId);
            }
            final String _tmpMaxVideoQuality;
            if (_cursor.isNull(_cursorIndexOfMaxVideoQuality)) {
              _tmpMaxVideoQuality = null;
            } else {
              _tmpMaxVideoQuality = _cursor.getString(_cursorIndexOfMaxVideoQuality);
            }
            final String _tmpVideoQuality;
            if (_cursor.isNull(_cursorIndexOfVideoQuality)) {
              _tmpVideoQuality = null;
            } else {
              _tmpVideoQuality = _cursor.getString(_cursorIndexOfVideoQuality);
            }
            final String _tmpLessonCodeSetting;
            if (_cursor.isNull(_cursorIndexOfLessonCodeSetting)) {
              _tmpLessonCodeSetting = null;
            } else {
              _tmpLessonCodeSetting = _cursor.getString(_cursorIndexOfLessonCodeSetting);
            }
            final boolean _tmpAnonymisedRequired;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAnonymisedRequired);
            _tmpAnonymisedRequired = _tmp != 0;
            final boolean _tmpPlatformAccess;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPlatformAccess);
            _tmpPlatformAccess = _tmp_1 != 0;
            final IrisUser.Mode _tmpMode;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfMode);
            }
            _tmpMode = __modeConverter().StringToMode(_tmp_2);
            final String _tmpAuthorizationSsoKey;
            if (_cursor.isNull(_cursorIndexOfAuthorizationSsoKey)) {
              _tmpAuthorizationSsoKey = null;
            } else {
              _tmpAuthorizationSsoKey = _cursor.getString(_cursorIndexOfAuthorizationSsoKey);
            }
            final Boolean _tmpIsTeachstone;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIsTeachstone)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsTeachstone);
            }
            _tmpIsTeachstone = _tmp_3 == null ? null : _tmp_3 != 0;
            final String _tmpSalesArea;
            if (_cursor.isNull(_cursorIndexOfSalesArea)) {
              _tmpSalesArea = null;
            } else {
              _tmpSalesArea = _cursor.getString(_cursorIndexOfSalesArea);
            }
            _item = new IrisUser(_tmpUserId,_tmpIdLocal,_tmpUsername,_tmpFirstName,_tmpLastName,_tmpPassword,_tmpAuthStatusdb,_tmpOrganizationId,_tmpMaxVideoQuality,_tmpVideoQuality,_tmpLessonCodeSetting,_tmpAnonymisedRequired,_tmpPlatformAccess,_tmpMode,_tmpAuthorizationSsoKey,_tmpIsTeachstone,_tmpSalesArea);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only at collection because the bound filter serves every refresh of this
        // LiveData.
        _sql.release();
      }
    });
  }

  /**
   * Suspends until the row whose idLocal equals id has been read, and resumes with null when no
   * such row exists. The long argument is compared with idLocal, which the reader maps back into
   * an Integer.
   */
  @Override
  public Object loadUserById(final long id, Continuation<? super IrisUser> $completion) {
    final String _sql = "SELECT * from IrisUser where idLocal = ? LIMIT 1";
    // Single placeholder for the id, bound as a long right away.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Lets cancelling the calling coroutine cancel the running query. false below means this read
    // opens no transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<IrisUser>() {
      @Override
      public IrisUser call() throws Exception {
        // The statement is used once here, so it goes back to the pool in finally right after the
        // cursor closes, unlike the reusable LiveData queries.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "idLocal");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfAuthStatusdb = CursorUtil.getColumnIndexOrThrow(_cursor, "authStatus");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organizationId");
          final int _cursorIndexOfMaxVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "maxVideoQuality");
          final int _cursorIndexOfVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "videoQuality");
          final int _cursorIndexOfLessonCodeSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonCodeRequired");
          final int _cursorIndexOfAnonymisedRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "anonymisedRequired");
          final int _cursorIndexOfPlatformAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "platformAccess");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "authMode");
          final int _cursorIndexOfAuthorizationSsoKey = CursorUtil.getColumnIndexOrThrow(_cursor, "authSsoKey");
          final int _cursorIndexOfIsTeachstone = CursorUtil.getColumnIndexOrThrow(_cursor, "isTeachstone");
          final int _cursorIndexOfSalesArea = CursorUtil.getColumnIndexOrThrow(_cursor, "salesArea");
          final IrisUser _result;
          // moveToFirst is false when nothing matched, which leads to the null result. LIMIT 1
          // means the cursor holds at most one row in any case.
          if (_cursor.moveToFirst()) {
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final Integer _tmpIdLocal;
            if (_cursor.isNull(_cursorIndexOfIdLocal)) {
              _tmpIdLocal = null;
            } else {
              _tmpIdLocal = _cursor.getInt(_cursorIndexOfIdLocal);
            }
            final String _tmpUsername;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _tmpUsername = null;
            } else {
              _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            }
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpPassword;
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            final Integer _tmpAuthStatusdb;
            if (_cursor.isNull(_cursorIndexOfAuthStatusdb)) {
              _tmpAuthStatusdb = null;
            } else {
              _tmpAuthStatusdb = _cursor.getInt(_cursorIndexOfAuthStatusdb);
            }
            final Integer _tmpOrganizationId;
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getInt(_cursorIndexOfOrganizationId);
            }
            final String _tmpMaxVideoQuality;
            if (_cursor.isNull(_cursorIndexOfMaxVideoQuality)) {
              _tmpMaxVideoQuality = null;
            } else {
              _tmpMaxVideoQuality = _cursor.getString(_cursorIndexOfMaxVideoQuality);
            }
            final String _tmpVideoQuality;
            if (_cursor.isNull(_cursorIndexOfVideoQuality)) {
              _tmpVideoQuality = null;
            } else {
              _tmpVideoQuality = _cursor.getString(_cursorIndexOfVideoQuality);
            }
            final String _tmpLessonCodeSetting;
            if (_cursor.isNull(_cursorIndexOfLessonCodeSetting)) {
              _tmpLessonCodeSetting = null;
            } else {
              _tmpLessonCodeSetting = _cursor.getString(_cursorIndexOfLessonCodeSetting);
            }
            final boolean _tmpAnonymisedRequired;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAnonymisedRequired);
            _tmpAnonymisedRequired = _tmp != 0;
            final boolean _tmpPlatformAccess;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPlatformAccess);
            _tmpPlatformAccess = _tmp_1 != 0;
            final IrisUser.Mode _tmpMode;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfMode);
            }
            _tmpMode = __modeConverter().StringToMode(_tmp_2);
            final String _tmpAuthorizationSsoKey;
            if (_cursor.isNull(_cursorIndexOfAuthorizationSsoKey)) {
              _tmpAuthorizationSsoKey = null;
            } else {
              _tmpAuthorizationSsoKey = _cursor.getString(_cursorIndexOfAuthorizationSsoKey);
            }
            final Boolean _tmpIsTeachstone;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIsTeachstone)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsTeachstone);
            }
            _tmpIsTeachstone = _tmp_3 == null ? null : _tmp_3 != 0;
            final String _tmpSalesArea;
            if (_cursor.isNull(_cursorIndexOfSalesArea)) {
              _tmpSalesArea = null;
            } else {
              _tmpSalesArea = _cursor.getString(_cursorIndexOfSalesArea);
            }
            // Built with the same field mapping the list readers use.
            _result = new IrisUser(_tmpUserId,_tmpIdLocal,_tmpUsername,_tmpFirstName,_tmpLastName,_tmpPassword,_tmpAuthStatusdb,_tmpOrganizationId,_tmpMaxVideoQuality,_tmpVideoQuality,_tmpLessonCodeSetting,_tmpAnonymisedRequired,_tmpPlatformAccess,_tmpMode,_tmpAuthorizationSsoKey,_tmpIsTeachstone,_tmpSalesArea);
          } else {
            // A missing row gives null rather than an exception, so callers must handle the absent
            // case.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Finds the first user whose username matches the argument under LIKE. Letters that differ only
   * in ASCII case still match, and % or _ in the argument act as wildcards, so "a%" returns some
   * user whose name starts with a. With no ORDER BY, SQLite decides which of several matches comes
   * back.
   */
  @Override
  public Object loadUserByName(final String username, Continuation<? super IrisUser> $completion) {
    final String _sql = "SELECT * from IrisUser where username LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null username binds NULL. Because username LIKE NULL is never true, the result is then
    // null.
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    // Ties the query to coroutine cancellation in the same way as loadUserById.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<IrisUser>() {
      @Override
      public IrisUser call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "idLocal");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfAuthStatusdb = CursorUtil.getColumnIndexOrThrow(_cursor, "authStatus");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organizationId");
          final int _cursorIndexOfMaxVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "maxVideoQuality");
          final int _cursorIndexOfVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "videoQuality");
          final int _cursorIndexOfLessonCodeSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonCodeRequired");
          final int _cursorIndexOfAnonymisedRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "anonymisedRequired");
          final int _cursorIndexOfPlatformAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "platformAccess");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "authMode");
          final int _cursorIndexOfAuthorizationSsoKey = CursorUtil.getColumnIndexOrThrow(_cursor, "authSsoKey");
          final int _cursorIndexOfIsTeachstone = CursorUtil.getColumnIndexOrThrow(_cursor, "isTeachstone");
          final int _cursorIndexOfSalesArea = CursorUtil.getColumnIndexOrThrow(_cursor, "salesArea");
          final IrisUser _result;
          // Returns null through the continuation when no username matched.
          if (_cursor.moveToFirst()) {
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final Integer _tmpIdLocal;
            if (_cursor.isNull(_cursorIndexOfIdLocal)) {
              _tmpIdLocal = null;
            } else {
              _tmpIdLocal = _cursor.getInt(_cursorIndexOfIdLocal);
            }
            final String _tmpUsername;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _tmpUsername = null;
            } else {
              _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            }
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpPassword;
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            final Integer _tmpAuthStatusdb;
            if (_cursor.isNull(_cursorIndexOfAuthStatusdb)) {
              _tmpAuthStatusdb = null;
            } else {
              _tmpAuthStatusdb = _cursor.getInt(_cursorIndexOfAuthStatusdb);
            }
            final Integer _tmpOrganizationId;
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getInt(_cursorIndexOfOrganizationId);
            }
            final String _tmpMaxVideoQuality;
            if (_cursor.isNull(_cursorIndexOfMaxVideoQuality)) {
              _tmpMaxVideoQuality = null;
            } else {
              _tmpMaxVideoQuality = _cursor.getString(_cursorIndexOfMaxVideoQuality);
            }
            final String _tmpVideoQuality;
            if (_cursor.isNull(_cursorIndexOfVideoQuality)) {
              _tmpVideoQuality = null;
            } else {
              _tmpVideoQuality = _cursor.getString(_cursorIndexOfVideoQuality);
            }
            final String _tmpLessonCodeSetting;
            if (_cursor.isNull(_cursorIndexOfLessonCodeSetting)) {
              _tmpLessonCodeSetting = null;
            } else {
              _tmpLessonCodeSetting = _cursor.getString(_cursorIndexOfLessonCodeSetting);
            }
            final boolean _tmpAnonymisedRequired;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAnonymisedRequired);
            _tmpAnonymisedRequired = _tmp != 0;
            final boolean _tmpPlatformAccess;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPlatformAccess);
            _tmpPlatformAccess = _tmp_1 != 0;
            final IrisUser.Mode _tmpMode;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfMode);
            }
            _tmpMode = __modeConverter().StringToMode(_tmp_2);
            final String _tmpAuthorizationSsoKey;
            if (_cursor.isNull(_cursorIndexOfAuthorizationSsoKey)) {
              _tmpAuthorizationSsoKey = null;
            } else {
              _tmpAuthorizationSsoKey = _cursor.getString(_cursorIndexOfAuthorizationSsoKey);
            }
            final Boolean _tmpIsTeachstone;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIsTeachstone)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsTeachstone);
            }
            _tmpIsTeachstone = _tmp_3 == null ? null : _tmp_3 != 0;
            final String _tmpSalesArea;
            if (_cursor.isNull(_cursorIndexOfSalesArea)) {
              _tmpSalesArea = null;
            } else {
              _tmpSalesArea = _cursor.getString(_cursorIndexOfSalesArea);
            }
            _result = new IrisUser(_tmpUserId,_tmpIdLocal,_tmpUsername,_tmpFirstName,_tmpLastName,_tmpPassword,_tmpAuthStatusdb,_tmpOrganizationId,_tmpMaxVideoQuality,_tmpVideoQuality,_tmpLessonCodeSetting,_tmpAnonymisedRequired,_tmpPlatformAccess,_tmpMode,_tmpAuthorizationSsoKey,_tmpIsTeachstone,_tmpSalesArea);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Releasing after the cursor is closed returns the statement to the pool once its single
          // use is over.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Suspends until the number of rows in IrisUser is known. COUNT(*) always produces exactly one
   * row, so an empty table gives 0 rather than null, and the null branches below only guard
   * against a cursor with no row.
   */
  @Override
  public Object usersCount(Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) from IrisUser";
    // No arguments, so the query is acquired with zero placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // Column 0 is the only column and holds the count itself.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released in finally so the pooled statement returns even if reading the count throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Lists the converter classes this DAO obtains from the database. ModeConverter is the only one,
   * used for the authMode column in every binder, reader and filter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.<Class<?>>asList(ModeConverter.class);
  }

  /**
   * Fetches ModeConverter from the database on first use and caches it in the field. synchronized
   * stops two threads, such as a LiveData refresh and a coroutine write, from racing on that first
   * fetch, and every later call returns the cached instance.
   */
  private synchronized ModeConverter __modeConverter() {
    if (__modeConverter == null) {
      __modeConverter = __db.getTypeConverter(ModeConverter.class);
    }
    return __modeConverter;
  }
}
