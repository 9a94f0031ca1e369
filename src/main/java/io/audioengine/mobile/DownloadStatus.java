package io.audioengine.mobile;

/**
 * Download state of a chapter or content, stored by name in the downloadStatus column.
 */
public enum DownloadStatus {
  NOT_DOWNLOADED,
  QUEUED,
  DOWNLOADING,
  PAUSED,
  DOWNLOADED
}
