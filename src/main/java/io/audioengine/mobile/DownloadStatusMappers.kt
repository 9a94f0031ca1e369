package io.audioengine.mobile

import android.database.Cursor
import rx.functions.Func1

/**
 * Reads the one downloadStatus row of a chapter.
 */
class ChapterDownloadStatusMapper : Func1<Cursor, DownloadStatus> {
    override fun call(cursor: Cursor): DownloadStatus =
            Db.getString(cursor, 0)?.let { DownloadStatus.valueOf(it) } ?: DownloadStatus.NOT_DOWNLOADED
}

/**
 * Folds the distinct chapter statuses of a content into one, reading every row (so the query
 * yields one value): DOWNLOADED only when every chapter is; else DOWNLOADING, QUEUED or PAUSED
 * when any chapter is, in that order; else NOT_DOWNLOADED.
 */
class ContentDownloadStatusMapper : Func1<Cursor, DownloadStatus> {
    override fun call(cursor: Cursor): DownloadStatus {
        val statuses = HashSet<DownloadStatus>()
        if (cursor.moveToFirst()) {
            do {
                statuses.add(Db.getString(cursor, 0)?.let { DownloadStatus.valueOf(it) }
                        ?: DownloadStatus.NOT_DOWNLOADED)
            } while (cursor.moveToNext())
        }
        return when {
            statuses == setOf(DownloadStatus.DOWNLOADED) -> DownloadStatus.DOWNLOADED
            DownloadStatus.DOWNLOADING in statuses -> DownloadStatus.DOWNLOADING
            DownloadStatus.QUEUED in statuses -> DownloadStatus.QUEUED
            DownloadStatus.PAUSED in statuses -> DownloadStatus.PAUSED
            else -> DownloadStatus.NOT_DOWNLOADED
        }
    }
}
