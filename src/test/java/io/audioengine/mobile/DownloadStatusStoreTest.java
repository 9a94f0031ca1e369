/*
 * Exercises the engine's SQLite chapter table through DatabaseHelper. Rows go in through
 * ChapterBuilder and come back through CHAPTER_MAPPER. ContentDownloadStatusMapper folds chapter
 * statuses into one status for the whole content, and LongCountMapper sums a column. Each test
 * writes under contentIds no other test uses, so its queries see only its own rows.
 */
package io.audioengine.mobile;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The engine's chapter store: statuses saved per chapter and folded into one per content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadStatusStoreTest {

  /**
   * getWritableDatabase on the helper for the Robolectric application opens the database, creating
   * it if needed.
   */
  private final SQLiteDatabase db =
      DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();

  private void saveChapter(String contentId, int chapter, long duration, DownloadStatus status) {
    db.insert("chapters", null, new DatabaseHelper.ChapterBuilder().contentId(contentId)
        .partNumber(0).chapterNumber(chapter).url("file:///audio/" + contentId + "-0-" + chapter)
        .duration(duration).size(100).key("k" + chapter).downloadStatus(status).build());
  }

  /**
   * The query yields one row per distinct status of the content; the mapper gets the cursor on its
   * first row and folds those rows into one status.
   */
  private DownloadStatus contentStatus(String contentId) {
    try (Cursor cursor = db.rawQuery(
        "SELECT DISTINCT downloadStatus FROM chapters WHERE contentId = ?", new String[] {contentId})) {
      cursor.moveToFirst();
      return new ContentDownloadStatusMapper().call(cursor);
    }
  }

  @Test
  public void contentIsDownloadedOnlyWhenEveryChapterIs() {
    saveChapter("a", 1, 60, DownloadStatus.DOWNLOADED);
    saveChapter("a", 2, 90, DownloadStatus.DOWNLOADED);
    assertEquals(DownloadStatus.DOWNLOADED, contentStatus("a"));

    saveChapter("b", 1, 60, DownloadStatus.DOWNLOADED);
    saveChapter("b", 2, 60, DownloadStatus.NOT_DOWNLOADED);
    // A single NOT_DOWNLOADED chapter among DOWNLOADED ones makes the whole content
    // NOT_DOWNLOADED.
    assertEquals(DownloadStatus.NOT_DOWNLOADED, contentStatus("b"));

    saveChapter("b", 3, 60, DownloadStatus.PAUSED);
    saveChapter("b", 4, 60, DownloadStatus.DOWNLOADING);
    // With DOWNLOADED, NOT_DOWNLOADED, PAUSED and DOWNLOADING all present, the fold gives
    // DOWNLOADING.
    assertEquals(DownloadStatus.DOWNLOADING, contentStatus("b"));
  }

  @Test
  public void chapterReadsBackAsSavedAndDurationsAddUp() {
    saveChapter("c", 1, 60, DownloadStatus.QUEUED);
    saveChapter("c", 2, 90, DownloadStatus.DOWNLOADED);
    try (Cursor cursor = db.rawQuery(
        "SELECT * FROM chapters WHERE contentId = ? AND chapterNumber = 2", new String[] {"c"})) {
      cursor.moveToFirst();
      Chapter chapter = DatabaseHelper.CHAPTER_MAPPER.call(cursor);
      assertEquals(2, chapter.getChapter());
      assertEquals(90, chapter.getDuration());
      assertEquals(DownloadStatus.DOWNLOADED, chapter.getDownloadStatus());
      assertEquals("k2", chapter.getKey());
      assertEquals("file:///audio/c-0-2", chapter.getUrl());
    }
    try (Cursor cursor = db.rawQuery(
        "SELECT duration FROM chapters WHERE contentId = ?", new String[] {"c"})) {
      // LongCountMapper adds the duration column over every row: 60 + 90 = 150.
      assertEquals(Long.valueOf(150), new LongCountMapper().call(cursor));
    }
  }

  @Test
  public void aSumMapperRunAgainGivesTheNewSum() {
    // A live query maps each of its runs with the one mapper it was given.
    LongCountMapper durations = new LongCountMapper();
    saveChapter("d", 1, 60, DownloadStatus.DOWNLOADED);
    try (Cursor cursor = db.rawQuery("SELECT duration FROM chapters WHERE contentId = ?", new String[] {"d"})) {
      // The first run over one chapter gives 60.
      assertEquals(Long.valueOf(60), durations.call(cursor));
    }
    saveChapter("d", 2, 90, DownloadStatus.DOWNLOADED);
    try (Cursor cursor = db.rawQuery("SELECT duration FROM chapters WHERE contentId = ?", new String[] {"d"})) {
      // The same instance must not carry its earlier total: the second run gives 60 + 90 = 150,
      // not 60 + 150 = 210.
      assertEquals(Long.valueOf(150), durations.call(cursor));
    }
  }
}
