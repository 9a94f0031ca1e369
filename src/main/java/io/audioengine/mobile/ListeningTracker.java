/*
 * Records playback as spans of seconds, stores them in a local SQLite table and uploads them in
 * the background. listenToSecond grows or replaces an in-memory current event and persists it
 * through saveCurrentEvent. start schedules syncAll every five minutes, which posts stored v4 rows
 * to the analytics service and then sends rows from the older listenedEvents table to the migrate
 * call. Rows are deleted only after a 200 or 204 response, so failed uploads stay for the next
 * run.
 */
package io.audioengine.mobile;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

public class ListeningTracker {

  Gson gson;

  BriteDatabase database;

  private ScheduledExecutorService executor;

  private final ListeningSource source;

  private final ListeningService service;

  private ArrayList pendingEvents;

  /**
   * Span being extended second by second; null between saves, and read or changed under this
   * object's lock.
   */
  private ListenedEvent2 currentEvent;

  private ScheduledFuture refreshFuture;

  protected Runnable refreshTask = () -> syncAll();

  public ListeningTracker(Context context, ListeningSource source) {
    DaggerListeningComponent.builder().listeningModule(new ListeningModule(context)).build().inject(this);
    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    // On Android File.separator is a slash, which gives the base URL the trailing slash Retrofit
    // requires.
    Retrofit retrofit =
        new Retrofit.Builder()
            .baseUrl("https://listening.example/v4" + File.separator)
            .client(httpClient.build())
            .addConverterFactory(GsonConverterFactory.create()).build();
    this.executor = Executors.newScheduledThreadPool(1);
    this.source = source;
    pendingEvents = new ArrayList();
    service = retrofit.create(ListeningService.class);
    gson = new Gson();
  }

  private ContentValues toContentValues(ListenedEvent2 ev) {
    return new ListenedEvent2.ValuesBuilder()
        .setId(ev.id)
        .setPlaylistToken(ev.playlistToken)
        .setPartNumber(ev.startPosition)
        .setChapterNumber(ev.endPosition)
        .setStartPosition(ev.startTime)
        .setEndPosition(ev.endTime)
        .setTimestamp(ev.timestamp)
        .setPathToEar(ev.uuid)
        .setScreenState(ev.sessionId)
        .setSpeedControl(ev.speedControl)
        .getValues();
  }

  /**
   * Runs the v4 upload synchronously, then starts the legacy upload, which returns at once and
   * finishes on an I/O thread.
   */
  private void syncAll() {
    uploadListenedEvents();
    uploadLegacyEvents();
  }

  /**
   * Passes the source's path, screen state and speed to init just before inserting, then clears
   * currentEvent; does nothing when there is no current event.
   */
  synchronized void saveCurrentEvent() {
    if (currentEvent != null) {
      currentEvent.init(source.getPathToEar(), source.getScreenState(), source.getSpeed());
      long id = insertEvent(currentEvent);
      timber.log.Timber.d("Saved current event %s with result %s", gson.toJson(currentEvent), id);
      currentEvent = null;
    }
  }

  ArrayList<ListenedEvent2> loadListenedEvents() {
    return (ArrayList<ListenedEvent2>) database.createQuery("listenedEventsv4",
        "SELECT * FROM listenedEventsv4")
        .mapToList(ListenedEvent2.cursorMapper)
        .toBlocking()
        .first();
  }

  /**
   * Deletes by each loaded event's local id, so rows inserted after the list was read remain for a
   * later run.
   */
  void deleteUploadedEvents(List<ListenedEvent2> uploadedEvents) {
    for (ListenedEvent2 event : uploadedEvents) {
      database.delete(
          "listenedEventsv4",
          "ID = ?",
          new String[]{event.id.toString()});
    }
  }

  /**
   * COUNT(*) yields one row; the AssertionError covers a cursor with none, and the finally block
   * closes the cursor on both paths.
   */
  public boolean haveEvents() {
    return database.createQuery("listenedEventsv4",
        "SELECT COUNT(*) FROM listenedEventsv4")
        .map(
            new Func1<SqlBrite.Query, Integer>() {
              @Override
              public Integer call(SqlBrite.Query query) {
                Cursor cursor = query.run();
                try {
                  if (cursor.moveToNext()) {
                    return cursor.getInt(0);
                  }
                  throw new AssertionError("No rows");
                } finally {
                  cursor.close();
                }
              }
            })
        .toBlocking()
        .first() > 0;
  }

  /**
   * The loop compiles only because ListeningEventRecord is a ListenedEvent subtype; rows are
   * removed from the legacy table by id.
   */
  void deleteUploadedLegacyEvents(List<ListeningEventRecord> uploadedEvents) {
    for (ListenedEvent event : uploadedEvents) {
      database.delete(
          "listenedEvents",
          "ID = ?",
          new String[]{event.id.toString()});
    }
  }

  /**
   * CONFLICT_IGNORE leaves the table unchanged on a clashing row, and SQLite then reports -1
   * instead of a row id; a null event writes nothing and returns 0.
   */
  long insertEvent(ListenedEvent2 event) {
    if (event != null) {
      return database.insert(
          "listenedEventsv4",
          toContentValues(event),
          SQLiteDatabase.CONFLICT_IGNORE);
    }
    return 0;
  }

  /**
   * Returns true when there is nothing to send or the server answers 200 or 204; returns false
   * after any other status or an IOException, keeping the rows.
   */
  boolean uploadListenedEvents() {
    ArrayList<ListenedEvent2> events = new ArrayList<ListenedEvent2>();
    try {
      if (!haveEvents()) {
        return true;
      }
      events = loadListenedEvents();
      String sessionId = source.getSessionId();
      AnalyticsRequest analytics = new AnalyticsRequest(source.getUuid(),
          source.getAudioEngineInfo(),
          source.getSystemInfo(),
          events);
      Response<Object> response = service.sendAnalytics(sessionId, analytics).execute();
      if (response.code() == 200 ||
          response.code() == 204) {
        deleteUploadedEvents(events);

        return true;
      } else {
        timber.log.Timber.e("Error uploading listened events: %s - %s", response.code(), response.message());
      }
    } catch (IOException e) {
      timber.log.Timber.e("Error getting listening key: %s", e.getMessage());
    }
    return false;
  }

  void uploadLegacyEvents() {
    // Subscribes on the I/O scheduler and takes only the first query snapshot, so each call
    // uploads the legacy table at most once.
    loadLegacyEvents().subscribeOn(Schedulers.io()).take(1)
        .subscribe(new Observer<List<ListeningEventRecord>>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            // Errors mentioning a missing table are not logged, so a device without the old table
            // stays quiet.
            if (e.getMessage() == null || !e.getMessage().contains("no such table")) {
              timber.log.Timber.e("Exception checking v3 events: %s", e.getMessage());
            }
          }

          @Override
          public void onNext(List<ListeningEventRecord> events) {
            try {
              MigrationRequest analytics = new MigrationRequest(source.getUuid(),
                  source.getAudioEngineInfo(),
                  source.getSystemInfo(),
                  events);

              Response<Object> response = service.migrate(source.getSessionId(), analytics).execute();
              if (response.code() == 200 ||
                  response.code() == 204) {
                deleteUploadedLegacyEvents(events);
              } else {
                timber.log.Timber.e("Error uploading listened events: %s - %s", response.code(), response.message());
              }
            } catch (IOException e) {
              timber.log.Timber.e("Error getting listening key: %s", e.getMessage());
            }
          }
        });
  }

  /**
   * Example: an event with startTime 100 and endTime 160 spans 60, so a call for second 161 saves
   * it; currentEvent is then null and the next check starts a new event at 161.
   */
  public synchronized void listenToSecond(String bookId, Content content, Chapter chapter,
      Long second) {
    // Save the current event once it spans a minute or more
    if (currentEvent != null
        && (currentEvent.endTime - currentEvent.startTime) >= (1 * 60)) {
      saveCurrentEvent();
    }
    // The save here does nothing when currentEvent is null, so this branch both flushes an event
    // that matches rejects and starts its replacement.
    if (currentEvent == null
        || !currentEvent.matches(content.getId(), chapter.part(), chapter.chapter(), second)) {
      saveCurrentEvent();
      currentEvent = new ListenedEvent2(bookId, chapter.part(), chapter.chapter(), second);
    } else {
      currentEvent.endTime = second;
    }
  }

  public void listeningEnded() {
    saveCurrentEvent();
  }

  Observable<List<ListeningEventRecord>> loadLegacyEvents() {
    return database.createQuery("listenedEvents",
        "SELECT * FROM listenedEvents")
        .mapToList(ListeningEventRecord.FROM_CURSOR);
  }

  public void start() {
    // Shutting down the old executor drops its periodic task, so repeated start calls do not stack
    // sync jobs.
    executor.shutdown();
    executor = Executors.newScheduledThreadPool(1);
    refreshFuture = executor.scheduleAtFixedRate(refreshTask, 0, 5, TimeUnit.MINUTES);
  }

  public void stop() {
    // Requires an earlier start, since refreshFuture is null until then; cancel(true) interrupts a
    // sync in progress.
    refreshFuture.cancel(true);
    executor.shutdownNow();
  }
}
