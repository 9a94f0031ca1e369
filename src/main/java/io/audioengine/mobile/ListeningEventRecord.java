/*
 * Defines a listening-event record that adds content, account and checkout ids to the
 * ListenedEvent fields, plus a mapper that builds a record from a database cursor. Each call to
 * the mapper creates a new record and fills it from named columns through CursorHelper. It is
 * declared as a raw Func1, so callers see an Object result unless they cast it.
 */
package io.audioengine.mobile;

import android.database.Cursor;

import rx.functions.Func1;

class ListeningEventRecord extends ListenedEvent {

  static final Func1 FROM_CURSOR = new Func1<Cursor, ListeningEventRecord>() {

    @Override public ListeningEventRecord call(Cursor cursor) {
      ListeningEventRecord eventRecord = new ListeningEventRecord();
      eventRecord.id = CursorHelper.getIntColumn(cursor, "id");
      eventRecord.contentId = CursorHelper.getStringColumn(cursor, "contentId");
      eventRecord.accountId = CursorHelper.getStringColumn(cursor, "accountId");
      eventRecord.checkoutId = CursorHelper.getStringColumn(cursor, "checkoutId");
      eventRecord.startPosition = CursorHelper.getIntColumn(cursor, "partNumber");
      eventRecord.endPosition = CursorHelper.getIntColumn(cursor, "chapterNumber");
      eventRecord.startTime = CursorHelper.getLongColumn(cursor, "startPosition");
      eventRecord.endTime = CursorHelper.getLongColumn(cursor, "endPosition");
      eventRecord.timestamp = CursorHelper.getStringColumn(cursor, "timestamp");
      eventRecord.uuid = CursorHelper.getStringColumn(cursor, "pathToEar");
      eventRecord.sessionId = CursorHelper.getStringColumn(cursor, "screenState");
      return eventRecord;
    }
  };
  /**
   * Extra ids kept beside the inherited fields; within this class only FROM_CURSOR sets them.
   */
  String contentId;
  String accountId;
  String checkoutId;
}
