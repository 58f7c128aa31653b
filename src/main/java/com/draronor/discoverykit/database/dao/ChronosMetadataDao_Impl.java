/*
 * Stores recording metadata rows in the ChronosMetadata SQLite table through Room and reads them
 * back as IrisChronosMetadata objects. The constructor builds two statement adapters that turn
 * each object into numbered parameters. Flags are stored as 1 or 0, nested objects and lists
 * become strings through the shared ModeConverter, and the timeout password object is split into
 * two prefixed columns. insertAll and updateMetadata run those adapters inside a transaction on
 * Room's coroutine executor. loadMetadataById runs a one-row SELECT and rebuilds the object column
 * by column using the reverse conversions. All three paths fetch the converter lazily from the
 * database and share one instance.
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

import com.draronor.android_sdk.model.ChronosMetadata;
import com.draronor.discoverykit.database.ModeConverter;
import com.draronor.discoverykit.model.IrisChronosMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChronosMetadataDao_Impl implements ChronosMetadataDao {
  // Database handle used by both adapters and by every query; transactions and the converter
  // lookup also go through it.
  private final RoomDatabase __db;

  // Insert adapter. The statement text from createQuery and the indexes used in its bind method
  // must stay in step, because bind fills placeholders by number.
  private final EntityInsertionAdapter<IrisChronosMetadata> __insertionAdapterOfIrisChronosMetadata;

  // Update adapter. handleMultiple runs its UPDATE once for each element of the array it is given.
  private final EntityDeletionOrUpdateAdapter<IrisChronosMetadata> __updateAdapterOfIrisChronosMetadata;

  // Stays null until __modeConverter() fills it on first use, so code should call that method
  // rather than read this field directly.
  private ModeConverter __modeConverter;

  // The adapters only call __modeConverter() when they bind, so the converter does not have to be
  // available until the first write.
  public ChronosMetadataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIrisChronosMetadata = new EntityInsertionAdapter<IrisChronosMetadata>(__db) {
      @Override
      protected String createQuery() {
        // Column order here fixes the placeholder numbers: id is 1 and
        // timeoutPassword_passwordEntered is 31, and bind below uses exactly those indexes. OR
        // ABORT makes a constraint conflict abort this statement and surface as an exception in
        // insertAll, whose transaction is then rolled back.
        return "INSERT OR ABORT INTO `ChronosMetadata` (`id`,`stoppedBy`,`recordedDate`,`camera`,`videoQuality`,`bluetoothMic`,`resolution`,`audioGain`,`totalRecordingsThisAppSession`,`pairedDevice`,`pairedAfterStartRecording`,`internetConnection`,`pairingId`,`pairedBeforeStartRecording`,`useNewRecorder`,`isPersonalMode`,`bluetoothMicAddress`,`btMicDisconnections`,`irisAppDeviceUUID`,`manualUpload`,`uploadedToNewReflection`,`sso`,`isDualAudio`,`isDualAudioOnStop`,`startedBy`,`anonymised`,`reached1Mb`,`btMic`,`audioOnly`,`timeoutPassword_triggered`,`timeoutPassword_passwordEntered`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, IrisChronosMetadata value) {
        // The Integer id is widened to a long for SQLite; when it is null the id column receives
        // NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getStoppedBy() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStoppedBy());
        }
        if (value.getRecordedDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecordedDate());
        }
        if (value.getCamera() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCamera());
        }
        if (value.getVideoQuality() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVideoQuality());
        }
        if (value.getBluetoothMic() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBluetoothMic());
        }
        if (value.getResolution() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getResolution());
        }
        if (value.getAudioGain() == null) {
          stmt.bindNull(8);
        } else {
          // The gain is written with bindDouble, but loadMetadataById reads it back with getFloat.
          // For example, a stored 0.25 comes back as 0.25f.
          stmt.bindDouble(8, value.getAudioGain());
        }
        if (value.getTotalRecordingsThisAppSession() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getTotalRecordingsThisAppSession());
        }
        if (value.getPairedDevice() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPairedDevice());
        }
        // Nullable flags use a three-way mapping: null stays NULL, true becomes 1 and false
        // becomes 0. This lets loadMetadataById tell an unset flag apart from false.
        final Integer _tmp;
        if (value.getPairedAfterStartRecording() == null) {
          _tmp = null;
        } else {
          _tmp = value.getPairedAfterStartRecording() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        final int _tmp_1;
        // This flag has no null check and is always written as 1 or 0. The same holds for
        // manualUpload, uploadedToNewReflection, isDualAudio, isDualAudioOnStop, anonymised and
        // reached1Mb.
        _tmp_1 = value.getInternetConnection() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        if (value.getPairingId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPairingId());
        }
        final Integer _tmp_2;
        if (value.getPairedBeforeStartRecording() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getPairedBeforeStartRecording() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_2);
        }
        final Integer _tmp_3;
        if (value.getUseNewRecorder() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getUseNewRecorder() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_3);
        }
        final Integer _tmp_4;
        if (value.isPersonalMode() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.isPersonalMode() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_4);
        }
        if (value.getBluetoothMicAddress() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getBluetoothMicAddress());
        }
        // The converter flattens the disconnection list into one string. If the converter returns
        // null, the column gets NULL, and loadMetadataById later hands the stored text back to
        // fromString.
        final String _tmp_5 = __modeConverter().fromArrayList(value.getBtMicDisconnections());
        if (_tmp_5 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_5);
        }
        if (value.getIrisAppDeviceUUID() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getIrisAppDeviceUUID());
        }
        final int _tmp_6;
        _tmp_6 = value.getManualUpload() ? 1 : 0;
        stmt.bindLong(20, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.getUploadedToNewReflection() ? 1 : 0;
        stmt.bindLong(21, _tmp_7);
        // fromChronosSso stores the Sso object as text, and fromJsonToSsoObject rebuilds it on
        // read, so the two methods must agree on the format.
        final String _tmp_8 = __modeConverter().fromChronosSso(value.getSso());
        if (_tmp_8 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_8);
        }
        final int _tmp_9;
        _tmp_9 = value.isDualAudio() ? 1 : 0;
        stmt.bindLong(23, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.isDualAudioOnStop() ? 1 : 0;
        stmt.bindLong(24, _tmp_10);
        if (value.getStartedBy() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getStartedBy());
        }
        final int _tmp_11;
        _tmp_11 = value.getAnonymised() ? 1 : 0;
        stmt.bindLong(26, _tmp_11);
        final int _tmp_12;
        _tmp_12 = value.getReached1Mb() ? 1 : 0;
        stmt.bindLong(27, _tmp_12);
        // btMic follows the same pattern: fromChronosBtMic here and fromJsonToBtMicObject when
        // loading.
        final String _tmp_13 = __modeConverter().fromChronosBtMic(value.getBtMic());
        if (_tmp_13 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_13);
        }
        final Integer _tmp_14;
        if (value.getAudioOnly() == null) {
          _tmp_14 = null;
        } else {
          _tmp_14 = value.getAudioOnly() ? 1 : 0;
        }
        if (_tmp_14 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, _tmp_14);
        }
        // The timeout password object has no column of its own; its two fields go to the prefixed
        // columns at positions 30 and 31.
        final IrisChronosMetadata.TimeoutPassword _tmp_15 = value.getTimeoutPassword();
        if (_tmp_15 != null) {
          final Integer _tmp_16;
          if (_tmp_15.getTriggered() == null) {
            _tmp_16 = null;
          } else {
            _tmp_16 = _tmp_15.getTriggered() ? 1 : 0;
          }
          if (_tmp_16 == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindLong(30, _tmp_16);
          }
          final Integer _tmp_17;
          if (_tmp_15.getPasswordEntered() == null) {
            _tmp_17 = null;
          } else {
            _tmp_17 = _tmp_15.getPasswordEntered() ? 1 : 0;
          }
          if (_tmp_17 == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindLong(31, _tmp_17);
          }
        } else {
          // A missing timeout password writes NULL to both columns, which is exactly the state
          // loadMetadataById reads back as a null object.
          stmt.bindNull(30);
          stmt.bindNull(31);
        }
      }
    };
    // Reuses the insert bindings one for one and adds a 32nd parameter for the WHERE clause.
    this.__updateAdapterOfIrisChronosMetadata = new EntityDeletionOrUpdateAdapter<IrisChronosMetadata>(__db) {
      @Override
      protected String createQuery() {
        // SET includes id itself, bound from the same getter as the WHERE id, so the key of a
        // matched row is rewritten with its own value. Only a row whose stored id equals the
        // object's id changes; matching no rows is not an error.
        return "UPDATE OR ABORT `ChronosMetadata` SET `id` = ?,`stoppedBy` = ?,`recordedDate` = ?,`camera` = ?,`videoQuality` = ?,`bluetoothMic` = ?,`resolution` = ?,`audioGain` = ?,`totalRecordingsThisAppSession` = ?,`pairedDevice` = ?,`pairedAfterStartRecording` = ?,`internetConnection` = ?,`pairingId` = ?,`pairedBeforeStartRecording` = ?,`useNewRecorder` = ?,`isPersonalMode` = ?,`bluetoothMicAddress` = ?,`btMicDisconnections` = ?,`irisAppDeviceUUID` = ?,`manualUpload` = ?,`uploadedToNewReflection` = ?,`sso` = ?,`isDualAudio` = ?,`isDualAudioOnStop` = ?,`startedBy` = ?,`anonymised` = ?,`reached1Mb` = ?,`btMic` = ?,`audioOnly` = ?,`timeoutPassword_triggered` = ?,`timeoutPassword_passwordEntered` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, IrisChronosMetadata value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getStoppedBy() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStoppedBy());
        }
        if (value.getRecordedDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecordedDate());
        }
        if (value.getCamera() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCamera());
        }
        if (value.getVideoQuality() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVideoQuality());
        }
        if (value.getBluetoothMic() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBluetoothMic());
        }
        if (value.getResolution() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getResolution());
        }
        if (value.getAudioGain() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getAudioGain());
        }
        if (value.getTotalRecordingsThisAppSession() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getTotalRecordingsThisAppSession());
        }
        if (value.getPairedDevice() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPairedDevice());
        }
        final Integer _tmp;
        if (value.getPairedAfterStartRecording() == null) {
          _tmp = null;
        } else {
          _tmp = value.getPairedAfterStartRecording() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        final int _tmp_1;
        _tmp_1 = value.getInternetConnection() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        if (value.getPairingId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPairingId());
        }
        final Integer _tmp_2;
        if (value.getPairedBeforeStartRecording() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getPairedBeforeStartRecording() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_2);
        }
        final Integer _tmp_3;
        if (value.getUseNewRecorder() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getUseNewRecorder() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_3);
        }
        final Integer _tmp_4;
        if (value.isPersonalMode() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.isPersonalMode() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_4);
        }
        if (value.getBluetoothMicAddress() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getBluetoothMicAddress());
        }
        final String _tmp_5 = __modeConverter().fromArrayList(value.getBtMicDisconnections());
        if (_tmp_5 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_5);
        }
        if (value.getIrisAppDeviceUUID() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getIrisAppDeviceUUID());
        }
        final int _tmp_6;
        _tmp_6 = value.getManualUpload() ? 1 : 0;
        stmt.bindLong(20, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.getUploadedToNewReflection() ? 1 : 0;
        stmt.bindLong(21, _tmp_7);
        final String _tmp_8 = __modeConverter().fromChronosSso(value.getSso());
        if (_tmp_8 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_8);
        }
        final int _tmp_9;
        _tmp_9 = value.isDualAudio() ? 1 : 0;
        stmt.bindLong(23, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.isDualAudioOnStop() ? 1 : 0;
        stmt.bindLong(24, _tmp_10);
        if (value.getStartedBy() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getStartedBy());
        }
        final int _tmp_11;
        _tmp_11 = value.getAnonymised() ? 1 : 0;
        stmt.bindLong(26, _tmp_11);
        final int _tmp_12;
        _tmp_12 = value.getReached1Mb() ? 1 : 0;
        stmt.bindLong(27, _tmp_12);
        final String _tmp_13 = __modeConverter().fromChronosBtMic(value.getBtMic());
        if (_tmp_13 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_13);
        }
        final Integer _tmp_14;
        if (value.getAudioOnly() == null) {
          _tmp_14 = null;
        } else {
          _tmp_14 = value.getAudioOnly() ? 1 : 0;
        }
        if (_tmp_14 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, _tmp_14);
        }
        final IrisChronosMetadata.TimeoutPassword _tmp_15 = value.getTimeoutPassword();
        if (_tmp_15 != null) {
          final Integer _tmp_16;
          if (_tmp_15.getTriggered() == null) {
            _tmp_16 = null;
          } else {
            _tmp_16 = _tmp_15.getTriggered() ? 1 : 0;
          }
          if (_tmp_16 == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindLong(30, _tmp_16);
          }
          final Integer _tmp_17;
          if (_tmp_15.getPasswordEntered() == null) {
            _tmp_17 = null;
          } else {
            _tmp_17 = _tmp_15.getPasswordEntered() ? 1 : 0;
          }
          if (_tmp_17 == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindLong(31, _tmp_17);
          }
        } else {
          stmt.bindNull(30);
          stmt.bindNull(31);
        }
        // Index 32 is the WHERE id. A null id here compares as id = NULL, which is never true in
        // SQL, so such an object updates no row.
        if (value.getId() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindLong(32, value.getId());
        }
      }
    };
  }

  // CoroutinesRoom.execute suspends the caller until the callable finishes on Room's executor,
  // following the Continuation-and-Object shape of a Kotlin suspend function seen from Java. The
  // result is the row id of the newly inserted row.
  @Override
  public Object insertAll(final IrisChronosMetadata metadata,
      final Continuation<? super Long> $continuation) {
    // Passing true selects Room's transaction executor, so this write is serialized with other
    // Room transactions.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped. endTransaction in the
        // finally block then rolls the insert back before the exception propagates.
        __db.beginTransaction();
        try {
          // insertAndReturnId binds the entity through the insert adapter, executes it and returns
          // the new row id as a Long.
          Long _result = __insertionAdapterOfIrisChronosMetadata.insertAndReturnId(metadata);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $continuation);
  }

  // Applies every object in the array within one transaction, so all updates commit together, or
  // none do if any statement throws. An empty array runs no statement and commits an empty
  // transaction.
  @Override
  public Object updateMetadata(final IrisChronosMetadata[] metadata,
      final Continuation<? super Unit> $continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple binds and executes the UPDATE once per element and counts affected
          // rows. That count is dropped here, and callers receive only Unit.
          __updateAdapterOfIrisChronosMetadata.handleMultiple(metadata);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $continuation);
  }

  // Reads at most one row by id and returns the rebuilt object, or null through the continuation
  // when no row matches. The statement is prepared and bound before execute is called, so the id
  // is captured when the method is called.
  @Override
  public Object loadMetadataById(final int id,
      final Continuation<? super IrisChronosMetadata> $continuation) {
    final String _sql = "SELECT * from ChronosMetadata where id = ? LIMIT 1";
    // acquire takes a query object from Room's shared pool, sized for one argument. The release in
    // the finally block returns it to the pool after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to a long for SQLite's integer binding at placeholder 1.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false means no transaction is opened for this read; the cancellation signal is
    // handed to execute together with the callable.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<IrisChronosMetadata>() {
      @Override
      public IrisChronosMetadata call() throws Exception {
        // DBUtil.query runs the bound SELECT and returns a cursor positioned before the first row.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, not position, because the SELECT uses *.
          // getColumnIndexOrThrow throws if a column is absent, so a renamed column fails here
          // instead of being silently misread.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStoppedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "stoppedBy");
          final int _cursorIndexOfRecordedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recordedDate");
          final int _cursorIndexOfCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "camera");
          final int _cursorIndexOfVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "videoQuality");
          final int _cursorIndexOfBluetoothMic = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetoothMic");
          final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
          final int _cursorIndexOfAudioGain = CursorUtil.getColumnIndexOrThrow(_cursor, "audioGain");
          final int _cursorIndexOfTotalRecordingsThisAppSession = CursorUtil.getColumnIndexOrThrow(_cursor, "totalRecordingsThisAppSession");
          final int _cursorIndexOfPairedDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "pairedDevice");
          final int _cursorIndexOfPairedAfterStartRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "pairedAfterStartRecording");
          final int _cursorIndexOfInternetConnection = CursorUtil.getColumnIndexOrThrow(_cursor, "internetConnection");
          final int _cursorIndexOfPairingId = CursorUtil.getColumnIndexOrThrow(_cursor, "pairingId");
          final int _cursorIndexOfPairedBeforeStartRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "pairedBeforeStartRecording");
          final int _cursorIndexOfUseNewRecorder = CursorUtil.getColumnIndexOrThrow(_cursor, "useNewRecorder");
          final int _cursorIndexOfIsPersonalMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isPersonalMode");
          final int _cursorIndexOfBluetoothMicAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetoothMicAddress");
          final int _cursorIndexOfBtMicDisconnections = CursorUtil.getColumnIndexOrThrow(_cursor, "btMicDisconnections");
          final int _cursorIndexOfIrisAppDeviceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "irisAppDeviceUUID");
          final int _cursorIndexOfManualUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "manualUpload");
          final int _cursorIndexOfUploadedToNewReflection = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadedToNewReflection");
          final int _cursorIndexOfSso = CursorUtil.getColumnIndexOrThrow(_cursor, "sso");
          final int _cursorIndexOfIsDualAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "isDualAudio");
          final int _cursorIndexOfIsDualAudioOnStop = CursorUtil.getColumnIndexOrThrow(_cursor, "isDualAudioOnStop");
          final int _cursorIndexOfStartedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "startedBy");
          final int _cursorIndexOfAnonymised = CursorUtil.getColumnIndexOrThrow(_cursor, "anonymised");
          final int _cursorIndexOfReached1Mb = CursorUtil.getColumnIndexOrThrow(_cursor, "reached1Mb");
          final int _cursorIndexOfBtMic = CursorUtil.getColumnIndexOrThrow(_cursor, "btMic");
          final int _cursorIndexOfAudioOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "audioOnly");
          final int _cursorIndexOfTriggered = CursorUtil.getColumnIndexOrThrow(_cursor, "timeoutPassword_triggered");
          final int _cursorIndexOfPasswordEntered = CursorUtil.getColumnIndexOrThrow(_cursor, "timeoutPassword_passwordEntered");
          final IrisChronosMetadata _result;
          // LIMIT 1 leaves at most one row. moveToFirst returning false means no id matched, and
          // the result is null.
          if(_cursor.moveToFirst()) {
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              // The isNull check comes first so that a NULL id stays null instead of becoming 0
              // through getInt.
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpStoppedBy;
            if (_cursor.isNull(_cursorIndexOfStoppedBy)) {
              _tmpStoppedBy = null;
            } else {
              _tmpStoppedBy = _cursor.getString(_cursorIndexOfStoppedBy);
            }
            final String _tmpRecordedDate;
            if (_cursor.isNull(_cursorIndexOfRecordedDate)) {
              _tmpRecordedDate = null;
            } else {
              _tmpRecordedDate = _cursor.getString(_cursorIndexOfRecordedDate);
            }
            final String _tmpCamera;
            if (_cursor.isNull(_cursorIndexOfCamera)) {
              _tmpCamera = null;
            } else {
              _tmpCamera = _cursor.getString(_cursorIndexOfCamera);
            }
            final String _tmpVideoQuality;
            if (_cursor.isNull(_cursorIndexOfVideoQuality)) {
              _tmpVideoQuality = null;
            } else {
              _tmpVideoQuality = _cursor.getString(_cursorIndexOfVideoQuality);
            }
            final String _tmpBluetoothMic;
            if (_cursor.isNull(_cursorIndexOfBluetoothMic)) {
              _tmpBluetoothMic = null;
            } else {
              _tmpBluetoothMic = _cursor.getString(_cursorIndexOfBluetoothMic);
            }
            final String _tmpResolution;
            if (_cursor.isNull(_cursorIndexOfResolution)) {
              _tmpResolution = null;
            } else {
              _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
            }
            final Float _tmpAudioGain;
            if (_cursor.isNull(_cursorIndexOfAudioGain)) {
              _tmpAudioGain = null;
            } else {
              // Read with getFloat although it was written with bindDouble, so the object's Float
              // field receives the narrowed value.
              _tmpAudioGain = _cursor.getFloat(_cursorIndexOfAudioGain);
            }
            final Integer _tmpTotalRecordingsThisAppSession;
            if (_cursor.isNull(_cursorIndexOfTotalRecordingsThisAppSession)) {
              _tmpTotalRecordingsThisAppSession = null;
            } else {
              _tmpTotalRecordingsThisAppSession = _cursor.getInt(_cursorIndexOfTotalRecordingsThisAppSession);
            }
            final String _tmpPairedDevice;
            if (_cursor.isNull(_cursorIndexOfPairedDevice)) {
              _tmpPairedDevice = null;
            } else {
              _tmpPairedDevice = _cursor.getString(_cursorIndexOfPairedDevice);
            }
            // Nullable flags reverse the write mapping: NULL gives null, 0 gives false and any
            // nonzero integer gives true. For example, a stored 1 becomes true.
            final Boolean _tmpPairedAfterStartRecording;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfPairedAfterStartRecording)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfPairedAfterStartRecording);
            }
            if (_tmp == null) {
              _tmpPairedAfterStartRecording = null;
            } else {
              _tmpPairedAfterStartRecording = _tmp != 0;
            }
            final boolean _tmpInternetConnection;
            final int _tmp_1;
            // Non-null flags are read without an isNull check and converted with != 0, matching
            // the write side, which always stores 1 or 0.
            _tmp_1 = _cursor.getInt(_cursorIndexOfInternetConnection);
            _tmpInternetConnection = _tmp_1 != 0;
            final String _tmpPairingId;
            if (_cursor.isNull(_cursorIndexOfPairingId)) {
              _tmpPairingId = null;
            } else {
              _tmpPairingId = _cursor.getString(_cursorIndexOfPairingId);
            }
            final Boolean _tmpPairedBeforeStartRecording;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfPairedBeforeStartRecording)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfPairedBeforeStartRecording);
            }
            if (_tmp_2 == null) {
              _tmpPairedBeforeStartRecording = null;
            } else {
              _tmpPairedBeforeStartRecording = _tmp_2 != 0;
            }
            final Boolean _tmpUseNewRecorder;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfUseNewRecorder)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfUseNewRecorder);
            }
            if (_tmp_3 == null) {
              _tmpUseNewRecorder = null;
            } else {
              _tmpUseNewRecorder = _tmp_3 != 0;
            }
            final Boolean _tmpIsPersonalMode;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsPersonalMode)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsPersonalMode);
            }
            if (_tmp_4 == null) {
              _tmpIsPersonalMode = null;
            } else {
              _tmpIsPersonalMode = _tmp_4 != 0;
            }
            final String _tmpBluetoothMicAddress;
            if (_cursor.isNull(_cursorIndexOfBluetoothMicAddress)) {
              _tmpBluetoothMicAddress = null;
            } else {
              _tmpBluetoothMicAddress = _cursor.getString(_cursorIndexOfBluetoothMicAddress);
            }
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfBtMicDisconnections)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfBtMicDisconnections);
            }
            // The converter receives the raw text, which may be null, and decides what a missing
            // list becomes.
            final ArrayList<ChronosMetadata.Disconnection> _tmpBtMicDisconnections = __modeConverter().fromString(_tmp_5);
            final String _tmpIrisAppDeviceUUID;
            if (_cursor.isNull(_cursorIndexOfIrisAppDeviceUUID)) {
              _tmpIrisAppDeviceUUID = null;
            } else {
              _tmpIrisAppDeviceUUID = _cursor.getString(_cursorIndexOfIrisAppDeviceUUID);
            }
            final boolean _tmpManualUpload;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfManualUpload);
            _tmpManualUpload = _tmp_6 != 0;
            final boolean _tmpUploadedToNewReflection;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfUploadedToNewReflection);
            _tmpUploadedToNewReflection = _tmp_7 != 0;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfSso)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfSso);
            }
            // As with the list, a null sso column is passed to fromJsonToSsoObject unchanged.
            final ChronosMetadata.Sso _tmpSso = __modeConverter().fromJsonToSsoObject(_tmp_8);
            final boolean _tmpIsDualAudio;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsDualAudio);
            _tmpIsDualAudio = _tmp_9 != 0;
            final boolean _tmpIsDualAudioOnStop;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIsDualAudioOnStop);
            _tmpIsDualAudioOnStop = _tmp_10 != 0;
            final String _tmpStartedBy;
            if (_cursor.isNull(_cursorIndexOfStartedBy)) {
              _tmpStartedBy = null;
            } else {
              _tmpStartedBy = _cursor.getString(_cursorIndexOfStartedBy);
            }
            final boolean _tmpAnonymised;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfAnonymised);
            _tmpAnonymised = _tmp_11 != 0;
            final boolean _tmpReached1Mb;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfReached1Mb);
            _tmpReached1Mb = _tmp_12 != 0;
            final String _tmp_13;
            if (_cursor.isNull(_cursorIndexOfBtMic)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getString(_cursorIndexOfBtMic);
            }
            // A null btMic column is likewise passed straight to fromJsonToBtMicObject.
            final ChronosMetadata.BtMic _tmpBtMic = __modeConverter().fromJsonToBtMicObject(_tmp_13);
            final Boolean _tmpAudioOnly;
            final Integer _tmp_14;
            if (_cursor.isNull(_cursorIndexOfAudioOnly)) {
              _tmp_14 = null;
            } else {
              _tmp_14 = _cursor.getInt(_cursorIndexOfAudioOnly);
            }
            if (_tmp_14 == null) {
              _tmpAudioOnly = null;
            } else {
              _tmpAudioOnly = _tmp_14 != 0;
            }
            final IrisChronosMetadata.TimeoutPassword _tmpTimeoutPassword;
            // The nested object is rebuilt only when at least one of its two columns holds a
            // value. As a result, a TimeoutPassword whose fields are both null is written as two
            // NULLs and reads back as a null object, not as an empty one.
            if (_cursor.isNull(_cursorIndexOfTriggered) && _cursor.isNull(_cursorIndexOfPasswordEntered)) {
              _tmpTimeoutPassword = null;
            } else {
              final Boolean _tmpTriggered;
              final Integer _tmp_15;
              if (_cursor.isNull(_cursorIndexOfTriggered)) {
                _tmp_15 = null;
              } else {
                _tmp_15 = _cursor.getInt(_cursorIndexOfTriggered);
              }
              if (_tmp_15 == null) {
                _tmpTriggered = null;
              } else {
                _tmpTriggered = _tmp_15 != 0;
              }
              final Boolean _tmpPasswordEntered;
              final Integer _tmp_16;
              if (_cursor.isNull(_cursorIndexOfPasswordEntered)) {
                _tmp_16 = null;
              } else {
                _tmp_16 = _cursor.getInt(_cursorIndexOfPasswordEntered);
              }
              if (_tmp_16 == null) {
                _tmpPasswordEntered = null;
              } else {
                _tmpPasswordEntered = _tmp_16 != 0;
              }
              // With one column set and the other NULL, for example triggered 1 and
              // passwordEntered NULL, this builds TimeoutPassword(true, null).
              _tmpTimeoutPassword = new IrisChronosMetadata.TimeoutPassword(_tmpTriggered,_tmpPasswordEntered);
            }
            // The constructor takes 29 values in the column order used by the write path. The
            // timeout password is not a constructor argument and is set on the next line.
            _result = new IrisChronosMetadata(_tmpId,_tmpStoppedBy,_tmpRecordedDate,_tmpCamera,_tmpVideoQuality,_tmpBluetoothMic,_tmpResolution,_tmpAudioGain,_tmpTotalRecordingsThisAppSession,_tmpPairedDevice,_tmpPairedAfterStartRecording,_tmpInternetConnection,_tmpPairingId,_tmpPairedBeforeStartRecording,_tmpUseNewRecorder,_tmpIsPersonalMode,_tmpBluetoothMicAddress,_tmpBtMicDisconnections,_tmpIrisAppDeviceUUID,_tmpManualUpload,_tmpUploadedToNewReflection,_tmpSso,_tmpIsDualAudio,_tmpIsDualAudioOnStop,_tmpStartedBy,_tmpAnonymised,_tmpReached1Mb,_tmpBtMic,_tmpAudioOnly);
            _result.setTimeoutPassword(_tmpTimeoutPassword);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor and the pooled query are both released here, whether building the object
          // succeeded or threw.
          _cursor.close();
          _statement.release();
        }
      }
    }, $continuation);
  }

  // Lists the type converters this class needs, here only ModeConverter, so the database can check
  // that an instance is registered for __modeConverter() to fetch.
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.<Class<?>>asList(ModeConverter.class);
  }

  // Fetches the database's ModeConverter once and caches it. It is synchronized because bind and
  // load can run on executor threads at the same time, so the null check and the assignment happen
  // as one step. Later calls return the cached instance.
  private synchronized ModeConverter __modeConverter() {
    if (__modeConverter == null) {
      __modeConverter = __db.getTypeConverter(ModeConverter.class);
    }
    return __modeConverter;
  }
}
