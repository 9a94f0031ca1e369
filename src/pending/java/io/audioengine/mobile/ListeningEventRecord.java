package io.audioengine.mobile;

import android.database.Cursor;

import rx.functions.Func1;

/**
 * Builds a record from the current cursor row. Each field is read from the column named in its
 * call, not from a column matching the field's name.
 */
class ListeningEventRecord extends ListenedEvent {

  /**
   * Raw Func1 type, so callers get Object and must cast.
   */
  static final Func1 FROM_CURSOR = new Func1<Cursor, ListeningEventRecord>() {

    @Override public ListeningEventRecord call(Cursor cursor) {
      ListeningEventRecord eventRecord = new ListeningEventRecord();
      eventRecord.id = CursorUtils.getIntColumn(cursor, "id");
      eventRecord.contentId = CursorUtils.getStringColumn(cursor, "contentId");
      eventRecord.accountId = CursorUtils.getStringColumn(cursor, "accountId");
      eventRecord.checkoutId = CursorUtils.getStringColumn(cursor, "checkoutId");
      eventRecord.startPosition = CursorUtils.getIntColumn(cursor, "partNumber");
      eventRecord.endPosition = CursorUtils.getIntColumn(cursor, "chapterNumber");
      eventRecord.startTime = CursorUtils.getLongColumn(cursor, "startPosition");
      eventRecord.endTime = CursorUtils.getLongColumn(cursor, "endPosition");
      eventRecord.timestamp = CursorUtils.getStringColumn(cursor, "timestamp");
      eventRecord.uuid = CursorUtils.getStringColumn(cursor, "pathToEar");
      eventRecord.sessionId = CursorUtils.getStringColumn(cursor, "screenState");
      return eventRecord;
    }
  };
  String contentId;
  String accountId;
  String checkoutId;
}
