/*
 * Models one stored listening event, adding a playlist token and playback speed to the base event.
 * cursorMapper turns the current cursor row into an event, ValuesBuilder assembles ContentValues
 * under the same column names for writes, and matches decides whether a new end position continues
 * this event. The field mapping is shifted: startPosition and endPosition hold the part and
 * chapter numbers, while startTime and endTime hold the start and end positions. The columns are
 * the ones ListeningDbHelper's table defines.
 */
package io.audioengine.mobile;

import android.content.ContentValues;
import android.database.Cursor;

import rx.functions.Func1;

class ListenedEvent2 extends ListenedEvent {

    /**
     * Maps the current row without moving the cursor. Column pathToEar goes to uuid and
     * screenState goes to sessionId, and any missing column throws.
     */
    static final Func1<Cursor, ListenedEvent2> cursorMapper = new Func1<Cursor, ListenedEvent2>() {
        @Override
        public ListenedEvent2 call(Cursor cursor) {
            ListenedEvent2 event = new ListenedEvent2();
            event.id = CursorHelper.getIntColumn(cursor, "id");
            event.playlistToken = CursorHelper.getStringColumn(cursor, "playlistToken");
            event.startPosition = CursorHelper.getIntColumn(cursor, "partNumber");
            event.endPosition = CursorHelper.getIntColumn(cursor, "chapterNumber");
            event.startTime = CursorHelper.getLongColumn(cursor, "startPosition");
            event.endTime = CursorHelper.getLongColumn(cursor, "endPosition");
            event.timestamp = CursorHelper.getStringColumn(cursor, "timestamp");
            event.uuid = CursorHelper.getStringColumn(cursor, "pathToEar");
            event.sessionId = CursorHelper.getStringColumn(cursor, "screenState");
            event.speedControl = CursorHelper.getFloatColumn(cursor, "speedControl");
            return event;
        }
    };

    ListenedEvent2() {
        super();
    }

    ListenedEvent2(String playlistToken, int partNumber, int chapterNumber, long startPosition) {
        super(partNumber, chapterNumber, startPosition);
        this.playlistToken = playlistToken;
    }

    String playlistToken;
    Float speedControl;

    /**
     * True when the token, part and chapter match and the stored endTime trails newEndPosition by
     * 0, 1 or 2. For example, with endTime 100, a newEndPosition of 100, 101 or 102 matches but
     * 103 does not. A null playlistToken argument throws.
     */
    boolean matches(String playlistToken, int partNumber, int chapterNumber, long newEndPosition) {
        return playlistToken.equals(this.playlistToken)
                && this.startPosition == partNumber
                && this.endPosition == chapterNumber
                && (endTime == newEndPosition - 1 || endTime == newEndPosition - 2 || endTime == newEndPosition);

    }

    /**
     * Passes the session id and path to the base stamp, then records the playback speed on this
     * event.
     */
    void init(String sessionId, String pathToEar, Float speedControl) {
        super.stamp(sessionId, pathToEar);
        this.speedControl = speedControl;
    }

    /**
     * Prints startPosition as the part and endPosition as the chapter, in line with the field
     * mapping the mapper uses.
     */
    @Override
    public String toString() {
        return "id: " + id + " playlist token: " + playlistToken
                + " part " + startPosition + " chapter " + endPosition;
    }

    /**
     * Each setter puts one value under the column name cursorMapper reads and returns the builder
     * for chaining. Setting the same key twice keeps the last value. getValues returns the
     * builder's own ContentValues, so later setter calls still change it.
     */
    static final class ValuesBuilder {

        private final ContentValues values;

        public ValuesBuilder() {
            values = new ContentValues();
        }

        public ContentValues getValues() {
            return values;
        }

        public ValuesBuilder setChapterNumber(Integer t) {
            values.put("chapterNumber", t);
            return this;
        }

        public ValuesBuilder setEndPosition(Long t) {
            values.put("endPosition", t);
            return this;
        }


        public ValuesBuilder setId(Integer t) {
            values.put("id", t);
            return this;
        }


        public ValuesBuilder setPartNumber(Integer t) {
            values.put("partNumber", t);
            return this;
        }


        public ValuesBuilder setPathToEar(String t) {
            values.put("pathToEar", t);
            return this;
        }


        public ValuesBuilder setPlaylistToken(String t) {
            values.put("playlistToken", t);
            return this;
        }


        public ValuesBuilder setScreenState(String t) {
            values.put("screenState", t);
            return this;
        }


        public ValuesBuilder setSpeedControl(Float t) {
            values.put("speedControl", t);
            return this;
        }


        public ValuesBuilder setStartPosition(Long t) {
            values.put("startPosition", t);
            return this;
        }


        public ValuesBuilder setTimestamp(String t) {
            values.put("timestamp", t);
            return this;
        }
    }
}
